/*
 * Holds one page of listing results: the current page number, the total page count and the rows in
 * results. Both classes are Serializable, so a page and its rows can be written through Java
 * serialization together. toString on the page prints results through List.toString, which calls
 * Results.toString on each row.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.util.List;

public class PkInfo implements Serializable {
    /**
     * currentPage : 1
     * results : [{"auCode":"","auDescription":"","auId":2,"dealPriceMax":0,"dealPriceMin":0,"dealQuantityTotal":0,"depositActiveAmount":0,
     * "depositRatio":0,"discussDealCount":0,"isDeal":0,"joinHistory":0,"parFlag":0,"payDeposit":0,"prodnameId":0,"quantity":0,"quantityMin":0,
     * "sellerId":0,"sellerName":"","spuPicturePath":"","startPrice":0,"status":"","validBeginDate":"","validBeginDateStr":"","validBeginTimeStr":"",
     * "validEndDate":"","validEndDateStr":""},{"auCode":"","auDescription":"","auId":2,"dealPriceMax":0,"dealPriceMin":0,"dealQuantityTotal":0,
     * "depositActiveAmount":0,"depositRatio":0,"discussDealCount":0,"isDeal":0,"joinHistory":0,"parFlag":0,"payDeposit":0,"prodnameId":0,
     * "quantity":0,"quantityMin":0,"sellerId":0,"sellerName":"","spuPicturePath":"","startPrice":0,"status":"","validBeginDate":"",
     * "validBeginDateStr":"","validBeginTimeStr":"","validEndDate":"","validEndDateStr":""}]
     * totalPage : 1
     */

    public int currentPage;
    /**
     * Null when the data omits it; an empty list prints as [] in toString.
     */
    public List<Results> results;
    /**
     * Paging starts at 1 as in the sample, so currentPage 1 with totalPage 1 means no later page
     * exists.
     */
    public int totalPage;

    /**
     * With currentPage 1, totalPage 1 and results null it returns PkInfo{currentPage=1,
     * results=null, totalPage=1}.
     */
    @Override
    public String toString() {
        return "PkInfo{" +
                "currentPage=" + currentPage +
                ", results=" + results +
                ", totalPage=" + totalPage +
                '}';
    }

    /**
     * One listing row with the figures a list shows: deal price range, total quantity, deposit
     * fields, quantity bounds, start price, seller and the validity window as both raw and display
     * strings.
     */
    public static class Results implements Serializable {
        /**
         * Prints all fields of the row in declaration order; doubles print with a decimal and ints
         * or longs without, so auId 2 with zero figures gives auId=2, dealPriceMax=0.0, and
         * parFlag 0 prints inside quotes as parFlag='0'.
         */
        @Override
        public String toString() {
            return "Results{" +
                    "auCode='" + auCode + '\'' +
                    ", auDescription='" + auDescription + '\'' +
                    ", auId=" + auId +
                    ", dealPriceMax=" + dealPriceMax +
                    ", dealPriceMin=" + dealPriceMin +
                    ", dealQuantityTotal=" + dealQuantityTotal +
                    ", depositActiveAmount=" + depositActiveAmount +
                    ", depositRatio=" + depositRatio +
                    ", discussDealCount=" + discussDealCount +
                    ", isDeal=" + isDeal +
                    ", joinHistory=" + joinHistory +
                    ", parFlag='" + parFlag + '\'' +
                    ", payDeposit=" + payDeposit +
                    ", prodnameId=" + prodnameId +
                    ", quantity=" + quantity +
                    ", quantityMin=" + quantityMin +
                    ", sellerId=" + sellerId +
                    ", sellerName='" + sellerName + '\'' +
                    ", spuPicturePath='" + spuPicturePath + '\'' +
                    ", startPrice=" + startPrice +
                    ", status='" + status + '\'' +
                    ", validBeginDate='" + validBeginDate + '\'' +
                    ", validBeginDateStr='" + validBeginDateStr + '\'' +
                    ", validBeginTimeStr='" + validBeginTimeStr + '\'' +
                    ", validEndDate='" + validEndDate + '\'' +
                    ", validEndDateStr='" + validEndDateStr + '\'' +
                    '}';
        }

        /**
         * auCode :
         * auDescription :
         * auId : 2
         * dealPriceMax : 0.0
         * dealPriceMin : 0.0
         * dealQuantityTotal : 0.0
         * depositActiveAmount : 0.0
         * depositRatio : 0.0
         * discussDealCount : 0
         * isDeal : 0
         * joinHistory : 0
         * parFlag : 0
         * payDeposit : 0
         * prodnameId : 0
         * quantity : 0.0
         * quantityMin : 0.0
         * sellerId : 0
         * sellerName :
         * spuPicturePath :
         * startPrice : 0.0
         * status :
         * validBeginDate :
         * validBeginDateStr :
         * validBeginTimeStr :
         * validEndDate :
         * validEndDateStr :
         */
        public String auCode;
        public String auDescription;
        public long auId;
        public double dealPriceMax;
        public double dealPriceMin;
        public double dealQuantityTotal;
        public double depositActiveAmount;
        public double depositRatio;
        /**
         * A long here but a String in PkDetailInfo, so matching the two needs a conversion.
         */
        public long discussDealCount;
        public int isDeal;
        public int joinHistory;
        /**
         * An int here but a String in PkDetailInfo.
         */
        public int parFlag;
        public int payDeposit;
        public long prodnameId;
        public double quantity;
        public double quantityMin;
        public long sellerId;
        public String sellerName;
        public String spuPicturePath;
        public double startPrice;
        /**
         * A String here but an int in PkDetailInfo and PkParticipating, so compare by text and not
         * by number when matching a row to its detail.
         */
        public String status;
        public String validBeginDate;
        public String validBeginDateStr;
        public String validBeginTimeStr;
        public String validEndDate;
        public String validEndDateStr;
    }
}
