/*
 * Compensation balance for one maralGroup code and its maralGroupt name. Frozen, available and
 * negative frozen amounts use BigDecimal so decimals stay exact.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class FinanceCompensationBean implements Serializable {

    /**
     * frozenAmount : 799
     * availableAmount : 10
     * maralGroup : Z01
     * maralGroupt : 默认
     * negativeFrozenAmount : 799
     */

    public BigDecimal frozenAmount;
    public BigDecimal availableAmount;
    public String maralGroup;
    public String maralGroupt;
    public BigDecimal negativeFrozenAmount;

}
