/*
 * Serializable refund record with public fields; dates and status are plain strings, and only the
 * refund amount is a BigDecimal.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class RefundListBean implements Serializable {
    public long refundId;
    public String btNo;
    public String applyDate;
    public String payType;
    public BigDecimal refundAmount;
    public String status;
    public String sellerName;
    public String salemenName;
    public String remark;
    public String createDate;
    public String buyerName;

    /**
     * Buyer bank details and applicant contact follow; RefundDetailBean inherits these along with
     * every other field here.
     */
    public String buyerBankAccount;
    public String buyerBank;
    public long applyPersonId;
    public String applyPersonName;
    public String applyPersonPhone;

    /**
     * Numeric ids of buyer, seller and salesman sit beside the name strings above; these long
     * fields read 0 until assigned.
     */
    public long buyerId;
    public long sellerId;
    public long salemenId;
    public String finalRejection;
}
