/*
 * Holds one page of shipping addresses: page counters plus a list of Results. Each entry holds the
 * receiver's name and contact details, province, city and region names with their codes, and a
 * default flag.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.util.List;

public class AddressInfo implements Serializable {

    /**
     * currentPage : 1
     * totalPage : 1
     */

    public int currentPage;
    public int totalPage;
    /**
     * Holds only the entries of the current page; currentPage and totalPage tell whether more
     * pages exist.
     */
    public List<Results> results;

    /**
     * Implements Serializable like the outer class, so it does not block serialization of a page.
     */
    public static class Results implements Serializable{
        /**
         * id : 553
         * buyerId : 19248
         * receiverProvinces : 重庆市
         * receiverCities : 重庆市
         * receiverRegions : 北碚区
         * receiverProvincesCode : 05
         * receiverCitiesCode : 0525
         * receiverRegionsCode : 2
         * receiverQq :
         * receiverIdCard :
         * receiverMail :
         * aliveFlag : 0
         * remark :
         * isDefaulted : true
         */

        public long id;
        public long buyerId;
        public String receiverUserName;
        public String receiverProvinces;
        public String receiverCities;
        public String receiverRegions;
        /**
         * The codes are Strings, so leading zeros, as in the sample province code, are kept.
         */
        public String receiverProvincesCode;
        public String receiverCitiesCode;
        public String receiverRegionsCode;
        public String receiverName;
        public String receiverAddress;
        public String receiverMobile;
        public String receiverQq;
        public String receiverIdCard;
        public String receiverMail;
        public String receiverTelephone;
        public String buyerName;
        public String aliveFlag;
        public String remark;
        public boolean isDefaulted;
    }
}
