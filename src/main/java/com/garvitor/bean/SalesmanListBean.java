/*
 * Serializable salesman entry: id, name, mobile number and a list of product name strings.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.util.List;

public class SalesmanListBean implements Serializable {
    public long salesmanId;
    public String salesmanName;
    public String mobile;
    public List<String> prodnameNameList;
}
