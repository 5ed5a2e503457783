/*
 * Serializable flat record of one order line with public fields: ids as long, amounts, weights,
 * prices and rates as BigDecimal, and codes, types and dates as strings. It holds no logic, so
 * object fields stay null and long fields stay 0 until something assigns them.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class SelectOrderListBean implements Serializable{
    public String orderType;
    public BigDecimal finalPrice;
    public BigDecimal payPrice;
    public String isDefault;
    public long addressId;
    public BigDecimal mileagePricePrice;
    public String operationType;
    public BigDecimal actPassWeight;
    public String distributionType;
    public long warehouseId;
    public BigDecimal exchangeRate;
    public String orderCode;
    public String payType;
    public BigDecimal billApplyWeight;
    public BigDecimal payChangePrice;
    public BigDecimal buyerChangePrice;
    public String transType;
    public String skuName;
    public String biddingCode;
    public BigDecimal detailChangePrice;
    public BigDecimal publishAmounts;
    public BigDecimal systemChangePrice;
    public BigDecimal purchaseWeight;
    public String expireDate;
    public String sourceType;
    public long skuId;
    public long orderDetailId;
    public long salesmanId;
    public BigDecimal payAmounts;
    public long productNameId;
    public String createDate;
    /**
     * afterTaxFinalPrice is stored beside finalPrice and taxReate; nothing in this class derives
     * one from the others.
     */
    public BigDecimal afterTaxFinalPrice;
    public BigDecimal taxReate;
    public long orderId;
    public String salesmanName;
    public String productNameName;
    public BigDecimal deductionAmounts;
    /**
     * isDangerous is declared BigDecimal here, while ToBuyCheckBean has a field of the same name
     * typed String.
     */
    public BigDecimal isDangerous;
    public BigDecimal basePrice;
    public long spuId;
    public String warehouseName;
    public String spuName;
    public BigDecimal orderPurchaseWeight;


}
