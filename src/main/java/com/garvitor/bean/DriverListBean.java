/*
 * One driver or escort person record: id, ID card, phone, name, a driverEscortType code and
 * creation date text.
 */
package com.garvitor.bean;

import java.io.Serializable;

public class DriverListBean implements Serializable {

    /**
     * driverEscortId : 7
     * driverEscortType : 1
     * createDate : 2020-12-30 15:13:13
     */

    public long driverEscortId;
    public String personIdcard;
    public String personPhone;
    public String personName;
    public String driverEscortType;
    public String createDate;
}
