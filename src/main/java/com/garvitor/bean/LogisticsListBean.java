package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class LogisticsListBean implements Serializable {

    /**
     * afterTaxFinalPrice : 1888
     * arrivalDate : 2022-05-31 11:58:31
     * basePrice : 23
     * buyerChangePrice : 0
     * changePriceStatus : 0
     * createDate : 2022-06-14 17:08:11
     * createOrderDate : 2022-05-31
     * creditStatus : 0
     * deductionAmounts : 0
     * deliveryApplyCode : T202206141702460555441639
     * deliveryApplyId : 20
     * deliveryDate : 2022-05-31
     * distributionType : 1
     * exchangeRate : 0
     * expectedArrivalDate :
     * extend3 :
     * finalPrice : 2000
     * isDangerous : 1
     * orderCode : A202206081102460518440942
     * orderDetailId : 33
     * orderId : 33
     * orderType : 1
     * payChangePrice : 0
     * payType : 1
     * productNameId : 39
     * productNameName : 苯
     * publishAmounts : 2000
     * purchaseWeight : 10
     * receiverAddress : 12121
     * receiverCities : 北京市
     * receiverCitiesCode : 110000
     * receiverIdCard : 1212
     * receiverMobile : 12121
     * receiverName : 12122
     * receiverProvinces : 北京市
     * receiverProvincesCode : 110000
     * receiverRegions : 东城区
     * receiverRegionsCode : 110101
     * receiverUserName : 1212
     * remark :
     * salesmanId : 43
     * salesmanName : 1212
     * settleStatus : 1
     * skuId : 360
     * skuName : 苯(现货)
     * spuId : 360
     * spuName : 苯
     * status : 2
     * systemChangePrice : 0
     * taxRate : 0
     * warehouseId : 207
     * warehouseName : 1212
     */

    public BigDecimal afterTaxFinalPrice;
    public String arrivalDate;
    public BigDecimal basePrice;
    public BigDecimal buyerChangePrice;
    public String createDate;
    public String createOrderDate;
    public String creditStatus;
    public BigDecimal deductionAmounts;
    public String deliveryApplyCode;
    /**
     * The numeric id; deliveryApplyCode is the separate readable code string.
     */
    public long deliveryApplyId;
    public String deliveryDate;
    /**
     * Codes such as this one, payType and settleStatus arrive as digit strings, so compare them
     * with equals.
     */
    public String distributionType;
    /**
     * Zero in the sample, so check for zero before dividing by this rate.
     */
    public BigDecimal exchangeRate;
    public String expectedArrivalDate;
    public String extend3;
    public BigDecimal finalPrice;
    /**
     * Compared as the string "1" in the sample; a null check is needed before use.
     */
    public String isDangerous;
    public String orderCode;
    public long orderDetailId;
    public long orderId;
    public String orderType;
    public BigDecimal payChangePrice;
    public String payType;
    public long productNameId;
    public String productNameName;
    /**
     * In the sample 2000 equals finalPrice 2000, while afterTaxFinalPrice 1888 differs.
     */
    public BigDecimal publishAmounts;
    public BigDecimal purchaseWeight;
    public String receiverAddress;
    public String receiverCities;
    /**
     * Region codes are strings, so any leading zeros are preserved.
     */
    public String receiverCitiesCode;
    /**
     * Holds personal identity data; keep it out of logs.
     */
    public String receiverIdCard;
    public String receiverMobile;
    public String receiverName;
    public String receiverProvinces;
    public String receiverProvincesCode;
    public String receiverRegions;
    public String receiverRegionsCode;
    public String receiverUserName;
    public String remark;
    public long salesmanId;
    public String salesmanName;
    public String settleStatus;
    public long skuId;
    public String skuName;
    public long spuId;
    public String spuName;
    public String status;
    public BigDecimal systemChangePrice;
    public BigDecimal taxRate;
    public long warehouseId;
    public String warehouseName;

}
