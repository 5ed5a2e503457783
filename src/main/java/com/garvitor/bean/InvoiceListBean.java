/*
 * Describes one invoice: buyer and seller details, invoice number and code, review and receipt
 * people, express shipping fields and a list of product lines in InvoiceProduct. Money uses
 * BigDecimal so totals keep exact decimals; ids are long, and codes, dates and states stay as
 * strings. Both classes are Serializable, so the item list travels with the invoice.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class InvoiceListBean implements Serializable {
    /**
     * amount : 3810
     * buyerId : 200227743
     * createDate : 2020-12-07 10:46:00
     * expressCode :
     * expressCompany :
     * expressNum :
     * invoiceCode : 12312
     * invoiceDate : 2020-12-07
     * invoiceId : 6
     * invoiceNum : 0871222222
     * invoicePath :
     * invoicePerson :
     * itemList : [{"createDate":"2020-12-07 11:28:00","noTaxAmount":3500,"price":35,"productId":"4354646","productName":"乙二醇","quantity":100,"remark":"","spec":"","tax":310,"taxAmount":3810,"updateDate":"2020-12-07 11:28:00"}]
     * receiptPerson :
     * remark :
     * reviewPerson :
     * sellerId : 200227743
     * sendingState : 1
     * status : 8
     * taxAmount : 310
     * totalAmount : 3500
     */

    public BigDecimal amount;
    public String buyerAddrTel;
    public String buyerBankAccount;
    public long buyerId;
    public String buyerName;
    public String buyerSapId;
    public String createDate;
    public String expressCode;
    public String expressCompany;
    public String expressNum;
    public String invoiceCode;
    public String invoiceDate;
    public long invoiceId;
    public String invoiceNum;
    public String invoicePath;
    public String invoicePerson;
    public String receiptPerson;
    public String remark;
    public String reviewPerson;
    public long sellerId;
    public String sendingState;
    public String status;
    /**
     * In the sample above, taxAmount 310 plus totalAmount 3500 gives amount 3810; this class only
     * stores the three values and does not compute or check that sum.
     */
    public BigDecimal taxAmount;
    public BigDecimal totalAmount;
    /**
     * createDate : 2020-12-07 11:28:00
     * noTaxAmount : 3500
     * price : 35
     * productId : 4354646
     * productName : 乙二醇
     * quantity : 100
     * remark :
     * spec :
     * tax : 310
     * taxAmount : 3810
     * updateDate : 2020-12-07 11:28:00
     */

    public ArrayList<InvoiceProduct> itemList;

    /**
     * One product line of the invoice; in the sample, price 35 times quantity 100 gives
     * noTaxAmount 3500, and adding tax 310 gives taxAmount 3810, but nothing here computes or
     * checks these.
     */
    public static class InvoiceProduct implements Serializable {
        public String createDate;
        public BigDecimal noTaxAmount;
        public BigDecimal price;
        public String productId;
        public String productName;
        public BigDecimal quantity;
        public String remark;
        public String spec;
        public BigDecimal tax;
        public BigDecimal taxAmount;
        public String updateDate;

    }
}
