/*
 * Serializable holder of two BigDecimal prices and an int status, all public mutable fields.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductPriceBySendWareBean implements Serializable{
    public BigDecimal memberMinPrice;
    public int sendStatus;
    public BigDecimal mileagePrice;
}
