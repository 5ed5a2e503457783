package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * This is one shopping cart line. Prices and weights use BigDecimal so that money and tonnage
 * arithmetic is exact.
 */
public class CartListBean implements Serializable {

    /**
     * skuId : 7716
     * spuId : 1354
     * saleMenId : 1057
     * payTypeId : 002
     * payTypeName : 全款
     * sendTypeId : 001
     * sendTypeName : 送货上门
     * orderTypeId : C
     * orderTypeName : 现货
     * prodnameId : 11
     * prodnameName : 塑料
     * skuName : 普通级(10.2.3.4.5)
     * purchaseWeight : 0.0000
     * warehouseId : 142
     * isDangerous : 1
     * shoppingCode : 201911181810263729
     * isSelect : false
     * status : 0
     * finalPriceNew : 233.25
     * finalPrice : 66
     * finalAmounts : 9.41
     */

    public boolean isSelect;
    public BigDecimal finalPriceNew;
    public BigDecimal finalPrice;
    public BigDecimal finalAmounts;
    /**
     * isDangerous is a flag held as a string such as "1". Compare it by string value, not as a
     * boolean.
     */
    public String isDangerous;
    public String shoppingCode;
    public long shoppingId;
    public long skuId;
    public long saleMenId;
    public String payTypeName;
    public String sendTypeId;
    public String sendTypeName;
    public String orderTypeId;
    public String orderTypeName;
    public String prodnameId;
    public String prodnameName;
    public String saleMenName;
    public String skuName;
    public long spuId;
    public BigDecimal purchaseWeight;
    public String payTypeId;
    public String warehouseId;
    public String warehouseName;
    public String status;
    public String mainImgUrl;
}
