/*
 * Serializable bundle of public fields for a paged, date-ranged list query with an integer status.
 */
package com.garvitor.vo;

import java.io.Serializable;

public class OrderListVo implements Serializable {
    public int page;
    public String keyWords;
    public int status;
    public String transType;
    public String startDate;
    public String endDate;

}
