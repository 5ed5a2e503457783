/*
 * Holds one product list row with ids as long, the base price as BigDecimal for exact decimals,
 * and ispublish, istender and publishdate as numbers that stay 0 when the data omits them.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class ProductListBean implements Serializable {
    /**
     * productnameid : 10000000175
     * productnamename : 1211212
     * spuid : 59156954
     * spuname : 12121
     * spupicturepath : /whspm/picture/down/aa0a0ac6ee0745d48f8a2cbaf7c5b794332W1
     * baseprice : 12889
     * ispublish : 1
     * publishdate : 1610181704000
     */

    public long productnameid;
    public String productnamename;
    public long spuid;
    public String spuname;
    public String spupicturepath;
    public BigDecimal baseprice;
    public int ispublish;
    public int istender;
    public long publishdate;

}
