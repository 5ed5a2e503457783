/*
 * Generic paged result: page counters plus the current page's results of type T.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.util.List;

public class BasePageListBean<T> implements Serializable {

    /**
     * currentPage : 1
     * totalPage : 17
     */

    public int currentPage;
    public int totalPage;
    public List<T> results;
}
