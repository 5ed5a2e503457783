/*
 * Serializable record keyed by spuId and spuCode, carrying a three-level type hierarchy as id and
 * name pairs, file names and paths for two documents, and BigDecimal weight limits for single
 * orders, daily orders and order closing.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;

//商品详情
public class SpuInfoBean implements Serializable{
    public String spuName;
    public String prodtypeOneName;
    public String msdsFilePath;
    public String tdsFilePath;
    public long spuId;
    public String spuCode;
    public BigDecimal ordercloseMax;
    public BigDecimal ordercloseMin;
    public long prodnameId;
    public String prodnameName;
    public BigDecimal approveWeight;
    public BigDecimal singleorderMin;
    public String prodtypeThreeName;
    public BigDecimal dayorderWeight;
    public long prodtypeTwoId;
    /**
     * isTender is a String here, unlike the int istender in RecentBuyListBean.
     */
    public String isTender;
    public long prodtypeThreeId;
    public String msdsFileName;
    public BigDecimal singleorderMax;
    public String tdsFileName;
    public long prodtypeOneId;
    public String prodtypeTwoName;
}
