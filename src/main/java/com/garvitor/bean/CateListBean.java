/*
 * Models a three-level category tree. A top category holds SecondCate entries in secCate, and each
 * SecondCate holds its third-level CateBean entries in thiCate.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.util.List;

public class CateListBean implements Serializable {

    /**
     * shopTypeId : 36
     * shopTypeCode :  编码规则(类型Id)-（编码规则 :关联SHOP_TYPE_ID）
     * shopTypeName : 00
     * secCate : [{"shopTypeId":63,"shopTypeName":"二级车排量细节级微","shopTypeCode":"36-HQR7Q","thiCate":[{"shopTypeId":70,"shopTypeName":"三级排量微","shopTypeCode":"63-AB9JB","upShopTypeId":63}]}]
     */

    public int shopTypeId;
    public String shopTypeCode;
    public String shopTypeName;
    public List<SecondCate> secCate;

    public static class SecondCate implements Serializable{
        /**
         * shopTypeId : 63
         * shopTypeName : 二级车排量细节级微
         * shopTypeCode : 36-HQR7Q
         * thiCate : [{"shopTypeId":70,"shopTypeName":"三级排量微","shopTypeCode":"63-AB9JB","upShopTypeId":63}]
         */

        public int shopTypeId;
        public String shopTypeName;
        public String shopTypeCode;
        /**
         * The third level reuses CateBean, whose upShopTypeId matches the parent SecondCate's
         * shopTypeId in the sample and is typed long rather than int.
         */
        public List<CateBean> thiCate;
    }
}
