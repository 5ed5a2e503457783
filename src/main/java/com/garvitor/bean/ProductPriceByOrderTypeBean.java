/*
 * Serializable holder pairing a BigDecimal base price with a list of ProductTypeBean options.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class ProductPriceByOrderTypeBean implements Serializable{
    public BigDecimal basePrice;
    public List<ProductTypeBean> sendType;
}
