package com.garvitor.bean;

/**
 * Adds string sku fields to ProductTypeBean; the sample skuId 360 is a string here but a long in
 * other beans.
 */
public class PackageTypeBean extends ProductTypeBean {
    /**
     * warehouseId : 174544384
     * warehouseName : vvvvvv
     * skuId : 360
     * skuName : 苯(现货)
     * spuName : 笨
     * sapProdGroup : 1212
     * materielCode : 1212
     */

    public String skuId;
    public String skuName;
    public String spuName;
    public String sapProdGroup;
    public String materielCode;

}
