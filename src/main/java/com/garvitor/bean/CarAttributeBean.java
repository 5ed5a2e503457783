/*
 * Attribute entry pairing an itemCode with its extend1 text.
 */
package com.garvitor.bean;

import java.io.Serializable;

public class CarAttributeBean implements Serializable {

    /**
     * extend1 : 物品属性重
     * itemCode : 01
     */

    public String extend1;
    public String itemCode;
}
