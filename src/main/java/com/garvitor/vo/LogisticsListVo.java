/*
 * Serializable bundle of public fields for a paged, date-ranged, keyword-filtered list query.
 */
package com.garvitor.vo;

import java.io.Serializable;

public class LogisticsListVo implements Serializable {
    public int page;
    public String startDate;
    public String endDate;
    public String keyWords;
    public String status;
    public String sendType;
}
