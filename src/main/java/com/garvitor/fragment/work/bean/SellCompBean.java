/*
 * Serializable holder that pairs an itemCode string with an extend string.
 */
package com.garvitor.fragment.work.bean;

import java.io.Serializable;

public class SellCompBean implements Serializable {
    public String itemCode;
    public String extend;
}
