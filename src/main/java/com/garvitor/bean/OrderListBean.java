/*
 * Holds one row of an order list: codes, type and status strings, summary amounts and weights, and
 * the row's product lines. Its nested OrderProductBean is a smaller line type than the one in the
 * detail bean, with fewer fields.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class OrderListBean implements Serializable {

    /**
     * createDate : 2020-11-04 15:02:34
     * distributionType : 2
     * expireDate : 2020-11-16 15:02:34
     * isDefault : 0
     * myOrderDetailsAoList : [{"actPassWeight":0,"orderDetailId":195,"payPrice":1,"purchaseWeight":1,"skuName":"粿条"},
     * {"actPassWeight":100,"orderDetailId":196,"payPrice":111,"purchaseWeight":111,"skuName":"西域留学生辅导结账结账时"}]
     * orderCode : A2020110410690291270983
     * orderId : 71
     * orderType : 1
     * payAmounts : 1
     * salesmanName : 测试服&&&##99
     * status : 1
     * transType : N
     */
    public String biddingDeductStatus;
    public String auditBusinessType;
    public String createDate;
    public String distributionType;
    public String expireDate;
    public String isDefault;
    public String orderCode;
    public String orderType;
    public String salesmanName;
    public String status;
    public String transType;
    public long orderId;
    public BigDecimal payAmounts;
    public BigDecimal purchaseWeight;//采购重量
    public BigDecimal publishAmounts;//采购金额
    /**
     * Product lines for this row; null when the data omits them, so check before iterating.
     */
    public List<OrderProductBean> myOrderDetailsAoList;
    /**
     * Primitive boolean, false unless the data sets it.
     */
    public boolean isClose;

    /**
     * actPassWeight : 0
     * orderDetailId : 195
     * payPrice : 1
     * purchaseWeight : 1
     * skuName : 粿条
     */

    public static class OrderProductBean {
        /**
         * actPassWeight, purchaseWeight and billApplyWeight are separate weights; the sample line
         * with purchaseWeight 111 has actPassWeight 100, so the two can differ.
         */
        public BigDecimal actPassWeight;
        public long orderDetailId;
        public BigDecimal payPrice;
        public BigDecimal purchaseWeight;
        public BigDecimal billApplyWeight;//申请重量
        public long skuId;
        public String skuName;
        public BigDecimal finalPrice;

    }
}
