/*
 * Holds the full detail of one order: buyer and seller data, agreement and PDF paths, receiver
 * address, amounts and states, the product lines in list and the audit trail in auditList. Money,
 * weights and rates are BigDecimal to keep exact decimals, while most codes, dates and states are
 * plain strings. Both nested classes are Serializable like the outer class, so an order with its
 * lines and audit steps can be serialized as one object.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class OrderDetailBean implements Serializable {
    /**
     * buyerAgreementName :
     * buyerAgreementUrl :
     * buyerCode :
     * buyerId : 200314815
     * buyerPdfPath :
     * buyerSapCode : 50001050
     * createDate : 2020-10-23 19:53:58
     * distributionType : 3
     * expireDate : 2020-11-04 19:53:58
     * isDefault : 0
     * list : [{"actPassWeight":7000,"orderDetailId":171,"orderId":99,"payPrice":0,"productNameId":17,"productNameName":"导航哦改版",
     * "purchaseWeight":7000,"skuId":77,"skuName":"导航改版","spuId":77,"spuName":"导航改版","warehouseId":128,"warehouseName":"纯前端改版测试货仓"}]
     * orderCode : A2020102380980424835170
     * orderId : 99
     * orderType : 2
     * payAmounts : 0
     * payType : 1
     * publishAmounts : 0
     * receiverAddress : 内存管理
     * receiverCities : 成都市
     * receiverProvinces : 四川省
     * receiverRegions : 青羊区
     * remark :
     * salesmanId : 17
     * sellerAgreementName :
     * sellerAgreementUrl :
     * sellerId : 31
     * sellerPdfPath :
     * status : 1
     * transType : N
     */

    public String buyerAgreementName;
    public String buyerAgreementUrl;
    public String buyerCode;
    /**
     * buyerId is a String here while sellerId and salesmanId are long, so comparing or converting
     * them needs care with types.
     */
    public String buyerId;
    public String buyerName;
    public String buyerPdfPath;
    public String buyerSapCode;
    public String createDate;
    public String distributionType;
    public BigDecimal exchangeRate;
    public String expireDate;
    public String finalDate;
    public String isDefault;
    public String operationType;
    public String orderCode;
    public long orderId;
    public String orderType;
    public BigDecimal deductionAmounts;
    public BigDecimal payAmounts;
    public String payType;
    /**
     * These two fields are private and this class has no accessors for them, so only
     * reflection-based code can read or set them.
     */
    private long productNameId;
    private String productNameName;
    public BigDecimal publishAmounts;
    public BigDecimal purchaseWeight;
    public String receiverAddress;
    public String receiverCities;
    public String receiverIdCard;
    public String receiverMobile;
    public String receiverName;
    public String receiverProvinces;
    public String receiverRegions;
    public String receiverUserName;
    public String remark;
    public long salesmanId;
    public String salesmanName;
    public String sellerAgreementName;
    public String sellerAgreementUrl;
    public long sellerId;
    public String sellerName;
    public String sellerPdfPath;
    public String sourceType;
    public String status;
    public String transType;
    public String biddingCode;
    public String biddingDeductStatus;
    /**
     * A primitive boolean, so it stays false unless the data sets it.
     */
    public boolean isClose;
    /**
     * Product lines of the order; null when the data omits them, so check before iterating.
     */
    public List<OrderProductBean> list;
    /**
     * actPassWeight : 7000
     * orderDetailId : 171
     * orderId : 99
     * payPrice : 0
     * productNameId : 17
     * productNameName : 导航哦改版
     * purchaseWeight : 7000
     * skuId : 77
     * skuName : 导航改版
     * spuId : 77
     * spuName : 导航改版
     * warehouseId : 128
     * warehouseName : 纯前端改版测试货仓
     */
    public List<OrderAuditBean> auditList;//审批流程
    public String auditBusinessType;

    /**
     * Serializable like the outer class, so an order with a non-null list or auditList can be
     * serialized.
     */
    public static class OrderProductBean implements Serializable {
        /**
         * actPassWeight, purchaseWeight and billApplyWeight are separate BigDecimal weights of one
         * line; in the sample actPassWeight and purchaseWeight are both 7000, but nothing here
         * keeps them in step.
         */
        public BigDecimal actPassWeight;
        public long orderDetailId;
        public long orderId;
        public BigDecimal payPrice;
        public long productNameId;
        public String productNameName;
        public BigDecimal purchaseWeight;
        public BigDecimal billApplyWeight;//申请重量
        public long skuId;
        public String skuName;
        public long spuId;
        public String spuName;
        public long warehouseId;
        public String warehouseName;
        public BigDecimal finalPrice;
        /**
         * Spelled taxReate; renaming it changes which key a name-based JSON mapper fills, so the
         * name stays as is.
         */
        public BigDecimal taxReate;
        public BigDecimal deductionAmounts;
        public String isDangerous;
        public String spuPicturePath;
    }

    /**
     * Also Serializable, like OrderProductBean.
     */
    public static class OrderAuditBean implements Serializable {

        /**
         * One audit step: who acted and when, the business type and status, a remark and an
         * optional attachment name and url.
         */
        public String createDate;
        public long orderAuditBusinessId;
        public String businessRemark;
        public String businessTime;
        public String accessoryName;
        public String accessoryUrl;
        public long orderId;
        public String businessType;
        public String status;
        public String createUserName;
        public String updateDate;

    }
}
