/*
 * Finance summary with expected, available, amout and credit amounts as BigDecimal; the sample
 * shows availableAmount can be negative.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class FinanceInfoBean implements Serializable {


    /**
     * expectedAmount : 0
     * availableAmount : -13578720
     * amout : 0
     * creditAmount : 10000000
     */

    public BigDecimal expectedAmount;
    public BigDecimal availableAmount;
    public BigDecimal amout;
    public BigDecimal creditAmount;
}
