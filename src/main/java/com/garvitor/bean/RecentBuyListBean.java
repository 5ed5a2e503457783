/*
 * Serializable record of one recently bought item, with ids, names, a picture path, a reference
 * price and two int flags.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class RecentBuyListBean implements Serializable {
public long spuid;
    public String spuname;
    public String productnameid;
    public String productnamename;
    public String spupicturepath;  //图片路径
    public BigDecimal baseprice;  //参考价格
    public String carrierName;  // 承运方式
    public int ispublish;
    public int istender;
}
