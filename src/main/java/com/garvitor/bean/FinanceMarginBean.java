/*
 * Holds one margin record as public fields; marginAmount is a BigDecimal so the amount keeps exact
 * decimals, while dates, status, remark and auCode are plain strings with no parsing.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class FinanceMarginBean implements Serializable {
    /**
     * createDate : 2021-07-19 15:31:41
     * marginAmount : 500000
     * marginHistoryId : 11
     * optionDate : 1
     * remark : 1
     * status : 3
     * validityDate :
     * auCode : 1
     */

    public String createDate;
    public BigDecimal marginAmount;
    public long marginHistoryId;
    public String optionDate;
    public String remark;
    public String status;
    public String validityDate;
    public String auCode;

}
