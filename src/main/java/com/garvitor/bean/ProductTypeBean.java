/*
 * Serializable option entry: an availability flag, a display text and a uid string.
 */
package com.garvitor.bean;

import java.io.Serializable;

public class ProductTypeBean implements Serializable{
    public boolean available;
    public String textName;
    public String uid;
}
