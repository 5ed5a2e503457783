/*
 * Serializable purchase selection in which each chosen option, such as sku, warehouse, order type,
 * payment and send type, is kept as an id string plus a display name string, with the purchase
 * weight as a BigDecimal.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class ToBuyCheckBean implements Serializable {
    public long spuId;
    public long prodNameId;
    public String prodNameName;
    public String skuId;
    public String skuName;
    public String warehouseId;
    public String warehouseName;
    public String orderType;
    public String orderTypeName;
    public String payFor;
    public String payForName;
    public String sendType;
    public String sendTypeName;
    public String isDangerous;
    public BigDecimal purchaseWeight;
}
