/*
 * Holds one listing the user takes part in: price and quantity bounds, the user's own bid in
 * userDiscussAo and the listed bids in auctionDiscussList. Identity is auId alone, since equals
 * and hashCode both use only it, so a set keeps one entry per auId and a newer copy with changed
 * prices counts as equal to an older one.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class PkParticipating implements Serializable {
    /**
     * addPriceGrad : 10.0
     * addQuantityGrad : 10.0
     * auCode : 20210611001
     * auDescription : 苯一平四十行
     * auId : 403696795
     * auctionDiscussList : [{"confirmPrice":0,"confirmQuantity":0,"discussId":403696812}]
     * confirmPriceMax : 0
     * confirmPriceMin : 0
     * extend1 : yyy-yyyyyy
     * maxPrice : 80
     * quantity : 100
     * quantityMin : 23
     * spuPicturePath : /whspm/fileDownload/down/443f97e48a834289821d725c92d46877TBMDvhP
     * startPrice : 4
     * status : 1
     * userDiscussAo : {"confirmPrice":40,"confirmQuantity":1,"discussId":0}
     */
    public double addPriceGrad;
    public double addQuantityGrad;
    public String auCode;
    public String auDescription;
    public long auId;
    public double confirmPriceMax;
    public double confirmPriceMin;
    public String extend1;
    public double maxPrice;
    public double quantity;
    public double quantityMin;
    public String spuPicturePath;
    public double startPrice;
    public int status;
    public UserDiscussAo userDiscussAo;
    public List<UserDiscussAo> auctionDiscussList;
    public double wonQuantitySum; //成交重量合计
    public int lastTimeFlag; //上下波标识，0为下波，1为上波

    /**
     * Returns true for the same object or another PkParticipating with an equal auId; getClass is
     * compared rather than instanceof, so a subclass instance never equals one of this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PkParticipating that = (PkParticipating) o;
        return auId == that.auId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(auId);
    }

    /**
     * One bid entry, used both for the user's own bid and for each item of auctionDiscussList.
     */
    public static class UserDiscussAo implements Serializable {
        /**
         * confirmPrice : 0.0
         * confirmQuantity : 0.0
         * discussId : 403696812
         */
        public double confirmPrice;
        public double confirmQuantity;
        public long discussId;
    }
}
