/*
 * Holds the detail of one listing: price and quantity steps, deal summary figures, deposit data,
 * the validity window and the current discussion state in AuctionDiscussSo. AuctionDiscussSo
 * carries bid records in two lists of PkState, allList and myList, each entry with a confirmed
 * price, quantity, time and won flag. Prices and quantities are doubles, so sums of them can carry
 * tiny binary rounding errors. Each class overrides toString, and the calls chain: printing
 * PkDetailInfo prints auctionDiscussSo, which prints both lists through their PkState entries.
 */
package com.garvitor.bean;

import java.util.List;

public class PkDetailInfo {
    /**
     * addPriceGrad : 10.0
     * addQuantityGrad : 10.0
     * auCode : 20210618002
     * auDescription : 啊啊啊啊啊啊
     * auId : 413805297
     * auctionDiscussSo : {"aliveFlag":"","allList":[{"auId":"","confirmPrice":80,"confirmQuantity":0,
     * "confirmTime":"2021-06-23 13:04:35","extend5":"","wonFlag":"1"}],"auId":0,"auSubId":0,"bidWinMsg":"","buyerId":0,"buyerName":"",
     * "confirmPerson":"","confirmPrice":0,"confirmQuantity":0,"confirmTime":"","createDate":"2021-06-22 21:21:00","createUser":200100878,
     * "dealPrice":0,"dealQuantity":0,"discussId":413805476,"endTime":"","extend1":"","extend2":"","extend3":"","extend4":"",
     * "extend5":"","finaEndTime":"","groupByField":"","isDeal":0,"lastTimeFlag":"","maxPrice":0,"minPrice":0,"myList":[],"orderCode":"",
     * "orderField":"","orderId":0,"payDeposit":"","sellerId":0,"serNumber":0,"status":0,"surplusQuantity":0,"updateDate":"2021-06-22 21:21:00",
     * "updateUser":2.00100878,"wonFlag":"1","wonQuantity":0}
     * dealPrice : 0
     * dealPriceMax : 0
     * dealPriceMin : 80
     * dealQuantity : 0
     * dealQuantityTotal : 15061
     * deliveryWay : 自取(工厂仓库)
     * depositRatio : 10.0
     * discussDealCount : 5
     * endTime : 2021-06-24 06:00:00
     * isDeal : 0
     * joinHistory : 0
     * lastTimeFlag : 0
     * orderCode : EAS198
     * parFlag : 1
     * payDeposit : 5000.0
     * payTimeLimit : 0
     * prodnameId : 0
     * quantity : 2
     * quantityMin : 1
     * remak : 2
     * sellerId : 200100758
     * spuPicturePath : 5
     * startPrice : 50.0
     * status : 0
     * totalPrice : 0
     * validBeginDate : 2021-06-23 10:00:00
     * validBeginDateStr : 06月23日
     * validBeginTimeStr : 10:00
     * validEndDate : 2021-06-24 06:00:00
     * validEndDateStr : 06月24日
     */

    public double addPriceGrad;
    public double addQuantityGrad;
    public String auCode;
    public String auDescription;
    public long auId;
    /**
     * Null when the data has no discussion; toString then prints null, but direct field access
     * through it would throw.
     */
    public AuctionDiscussSo auctionDiscussSo;
    /**
     * Deal figures are doubles and nothing here derives one from another, so dealPriceMin and
     * dealPriceMax are only as consistent as the data that filled them.
     */
    public double dealPrice;
    public double dealPriceMax;
    public double dealPriceMin;
    public double dealQuantity;
    public double dealQuantityTotal;
    public int deliveryWay;
    public double depositRatio;
    /**
     * A String here but a long in PkInfo.Results, so moving the value between the two needs a
     * parse.
     */
    public String discussDealCount;
    public String endTime;
    public int isDeal;
    public int joinHistory;
    public int lastTimeFlag;
    public String orderCode;
    public String parFlag;
    /**
     * An int here, while AuctionDiscussSo keeps its own payDeposit as a String, so the two do not
     * convert directly.
     */
    public int payDeposit;
    public String payTimeLimit;
    public long prodnameId;
    public double quantity;
    public double quantityMin;
    public String remak;
    public int sellerId;
    public String sellerName;
    public String spuPicturePath;
    public double startPrice;
    public int status;
    public double totalPrice;
    /**
     * validBeginDate and validEndDate hold full date-time strings while the Str fields hold
     * separate display pieces; nothing here derives one from the other, so changing one does not
     * update the rest.
     */
    public String validBeginDate;
    public String validBeginDateStr;
    public String validBeginTimeStr;
    public String validEndDate;
    public String validEndDateStr;
    public String warehouseName;
    /**
     * lowQuota and highQuota are the only two outer fields that toString leaves out, so logs of
     * this object never show them.
     */
    public double lowQuota; //个人确认额度
    public double highQuota; //高亮额度

    /**
     * Builds a one-line dump of every field except lowQuota and highQuota, in declaration order.
     * String concatenation turns a null field into the text null, so missing values do not throw;
     * doubles print in Java's default form, so 10 shows as 10.0. For example, with auId 413805297
     * and auctionDiscussSo null the text contains ", auId=413805297, auctionDiscussSo=null,". Some
     * int fields such as deliveryWay, lastTimeFlag and status are printed inside quotes, so a
     * status of 0 appears as status='0'.
     */
    @Override
    public String toString() {
        return "PkDetailInfo{" +
                "addPriceGrad=" + addPriceGrad +
                ", addQuantityGrad=" + addQuantityGrad +
                ", auCode='" + auCode + '\'' +
                ", auDescription='" + auDescription + '\'' +
                ", auId=" + auId +
                ", auctionDiscussSo=" + auctionDiscussSo +
                ", dealPrice=" + dealPrice +
                ", dealPriceMax=" + dealPriceMax +
                ", dealPriceMin=" + dealPriceMin +
                ", dealQuantity=" + dealQuantity +
                ", dealQuantityTotal=" + dealQuantityTotal +
                ", deliveryWay='" + deliveryWay + '\'' +
                ", depositRatio=" + depositRatio +
                ", discussDealCount=" + discussDealCount +
                ", endTime='" + endTime + '\'' +
                ", isDeal=" + isDeal +
                ", joinHistory=" + joinHistory +
                ", lastTimeFlag='" + lastTimeFlag + '\'' +
                ", orderCode='" + orderCode + '\'' +
                ", parFlag='" + parFlag + '\'' +
                ", payDeposit=" + payDeposit +
                ", payTimeLimit='" + payTimeLimit + '\'' +
                ", prodnameId=" + prodnameId +
                ", quantity=" + quantity +
                ", quantityMin=" + quantityMin +
                ", remak='" + remak + '\'' +
                ", sellerId=" + sellerId +
                ", sellerName='" + sellerName + '\'' +
                ", spuPicturePath='" + spuPicturePath + '\'' +
                ", startPrice=" + startPrice +
                ", status='" + status + '\'' +
                ", totalPrice=" + totalPrice +
                ", validBeginDate='" + validBeginDate + '\'' +
                ", validBeginDateStr='" + validBeginDateStr + '\'' +
                ", validBeginTimeStr='" + validBeginTimeStr + '\'' +
                ", validEndDate='" + validEndDate + '\'' +
                ", validEndDateStr='" + validEndDateStr + '\'' +
                ", warehouseName='" + warehouseName + '\'' +
                '}';
    }

    /**
     * One confirmed bid record: price, quantity, time, a won flag and the won quantity. Its
     * toString labels the output AllList, so entries of myList print under that same label.
     */
    public static class PkState {
        /**
         * Prints all six fields; with confirmPrice 80, confirmQuantity 0, confirmTime null,
         * extend5 empty, wonFlag 1 and wonQuantity 0 it returns AllList{confirmPrice=80.0,
         * confirmQuantity=0.0, confirmTime='null', extend5='', wonFlag='1', wonQuantity=0.0}.
         */
        @Override
        public String toString() {
            return "AllList{" +
                    "confirmPrice=" + confirmPrice +
                    ", confirmQuantity=" + confirmQuantity +
                    ", confirmTime='" + confirmTime + '\'' +
                    ", extend5='" + extend5 + '\'' +
                    ", wonFlag='" + wonFlag + '\'' +
                    ", wonQuantity=" + wonQuantity +
                    '}';
        }

        /**
         * auId :
         * confirmPrice : 80.0
         * confirmQuantity : 0.0
         * confirmTime : 2021-06-23 13:04:35
         * extend5 :
         * wonFlag : 1
         */
        public double confirmPrice;
        public double confirmQuantity;
        public String confirmTime;
        public String extend5;
        /**
         * An int here, while AuctionDiscussSo keeps its own wonFlag as a String, so compare the
         * two by value and not by type.
         */
        public int wonFlag;
        public double wonQuantity;
    }

    /**
     * The current discussion state of one listing: ids, buyer and confirm person, confirmed and
     * deal price and quantity, price bounds, surplus and won quantity, timing fields and two lists
     * of PkState records.
     */
    public static class AuctionDiscussSo {
        /**
         * aliveFlag :
         * allList : [{"auId":"","confirmPrice":80.0,"confirmQuantity":0.0,"confirmTime":"2021-06-23 13:04:35","extend5":"","wonFlag":"1"}]
         * auId : 0
         * auSubId : 0
         * bidWinMsg :
         * buyerId : 0
         * buyerName :
         * confirmPerson :
         * confirmPrice : 0.0
         * confirmQuantity : 0.0
         * confirmTime :
         * createDate : 2021-06-22 21:21:00
         * createUser : 200100878
         * dealPrice : 0.0
         * dealQuantity : 0.0
         * discussId : 413805476
         * endTime :
         * extend1 :
         * extend2 :
         * extend3 :
         * extend4 :
         * extend5 :
         * finaEndTime :
         * groupByField :
         * isDeal : 0
         * lastTimeFlag :
         * maxPrice : 0.0
         * minPrice : 0.0
         * myList : []
         * orderCode :
         * orderField :
         * orderId : 0
         * payDeposit :
         * sellerId : 0
         * serNumber : 0
         * status : 0
         * surplusQuantity : 0.0
         * updateDate : 2021-06-22 21:21:00
         * updateUser : 2.00100878
         * wonFlag : 1
         * wonQuantity : 0.0
         */
        public String aliveFlag;
        /**
         * allList and myList share the PkState type; either is null when the data lacks it, and
         * toString then prints null for it, while an empty list prints as [].
         */
        public List<PkState> allList;
        public long auId;
        public long auSubId;
        public String bidWinMsg;
        public long buyerId;
        public String buyerName;
        public String confirmPerson;
        public double confirmPrice;
        public double confirmQuantity;
        public String confirmTime;
        public String createDate;
        /**
         * createUser and updateUser are long, so only whole-number ids fit.
         */
        public long createUser;
        public double dealPrice;
        public double dealQuantity;
        public long discussId;
        public String endTime;
        public String extend1;
        public String extend2;
        public String extend3;
        public String extend4;
        public String extend5;
        public String finaEndTime;
        public String groupByField;
        public int isDeal;
        public int lastTimeFlag;
        public double maxPrice;
        public double minPrice;
        public List<PkState> myList;
        public String orderCode;
        public String orderField;
        public long orderId;
        public String payDeposit;
        public int sellerId;
        public int serNumber;
        public int status;
        public double surplusQuantity;
        public String updateDate;
        public long updateUser;
        public String wonFlag;
        public double wonQuantity;

        /**
         * Prints every field in declaration order; lists go through List.toString, which calls
         * PkState.toString on each entry, so an allList of one record prints as [AllList{...}] and
         * an empty myList as myList=[]. Int fields lastTimeFlag and status are printed inside
         * quotes, the rest of the numbers without.
         */
        @Override
        public String toString() {
            return "AuctionDiscussSo{" +
                    "aliveFlag='" + aliveFlag + '\'' +
                    ", allList=" + allList +
                    ", auId=" + auId +
                    ", auSubId=" + auSubId +
                    ", bidWinMsg='" + bidWinMsg + '\'' +
                    ", buyerId=" + buyerId +
                    ", buyerName='" + buyerName + '\'' +
                    ", confirmPerson='" + confirmPerson + '\'' +
                    ", confirmPrice=" + confirmPrice +
                    ", confirmQuantity=" + confirmQuantity +
                    ", confirmTime='" + confirmTime + '\'' +
                    ", createDate='" + createDate + '\'' +
                    ", createUser=" + createUser +
                    ", dealPrice=" + dealPrice +
                    ", dealQuantity=" + dealQuantity +
                    ", discussId=" + discussId +
                    ", endTime='" + endTime + '\'' +
                    ", extend1='" + extend1 + '\'' +
                    ", extend2='" + extend2 + '\'' +
                    ", extend3='" + extend3 + '\'' +
                    ", extend4='" + extend4 + '\'' +
                    ", extend5='" + extend5 + '\'' +
                    ", finaEndTime='" + finaEndTime + '\'' +
                    ", groupByField='" + groupByField + '\'' +
                    ", isDeal=" + isDeal +
                    ", lastTimeFlag='" + lastTimeFlag + '\'' +
                    ", maxPrice=" + maxPrice +
                    ", minPrice=" + minPrice +
                    ", myList=" + myList +
                    ", orderCode='" + orderCode + '\'' +
                    ", orderField='" + orderField + '\'' +
                    ", orderId=" + orderId +
                    ", payDeposit='" + payDeposit + '\'' +
                    ", sellerId=" + sellerId +
                    ", serNumber=" + serNumber +
                    ", status='" + status + '\'' +
                    ", surplusQuantity=" + surplusQuantity +
                    ", updateDate='" + updateDate + '\'' +
                    ", updateUser=" + updateUser +
                    ", wonFlag='" + wonFlag + '\'' +
                    ", wonQuantity=" + wonQuantity +
                    '}';
        }
    }
}
