package com.garvitor.bean;

import java.io.Serializable;

public class LimsSkuBean implements Serializable {
    /**
     * skuId : 730287194
     * skuCode : B000000000555
     * skuName : 氨水
     * spuId : 428976115
     * spuCode : B000000000161
     * spuName : 氨水
     * prodnameName : 氨水
     * prodnameId : 10000000091
     * sapProdGroup : test1
     * packageName : 精密
     * materielCode : test-01
     * status : 0
     * materielName :
     */

    public long skuId;
    public String skuCode;
    public String skuName;
    public long spuId;
    public String spuCode;
    public String spuName;
    public String prodnameName;
    /**
     * Held as a String, unlike the long ids beside it, so compare it as text.
     */
    public String prodnameId;
    public String sapProdGroup;
    public String packageName;
    public String materielCode;
    /**
     * Status codes stay strings; compare with "0" and never with the int 0.
     */
    public String status;
    public String materielName;

}
