/*
 * Holds a three-level product category tree: the top category, its SecCate list in secCate and
 * each SecCate's ThiCate items in productList. The isSelect and isYelo flags are primitive
 * booleans that start false. ThiCate equality uses productNameId alone, so two items with the same
 * id match in contains or remove even when their flags differ.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ProductCateDetail implements Serializable {

    /**
     * shopTypeCode : 1
     * shopTypeId : 290838424
     * shopTypeLevel : 1
     * shopTypeName : 煤焦油化工原料
     * sortId : 2
     * upShopTypeId : 0
     * secCate : [{"productList":[],"shopTypeCode":"1","shopTypeId":162630486,"shopTypeLevel":2,"shopTypeName":"苯加氢产品","sortId":2,"upShopTypeId":290838424}]
     */

    public String shopTypeCode;
    public int shopTypeId;
    public int shopTypeLevel;
    public String shopTypeName;
    public int sortId;
    /**
     * A String at the top level but an int in SecCate; in the sample the child's upShopTypeId
     * 290838424 equals the top shopTypeId, linking child to parent.
     */
    public String upShopTypeId;
    public List<SecCate> secCate;

    public static class SecCate implements Serializable {
        /**
         * productList : []
         * shopTypeCode : 1
         * shopTypeId : 162630486
         * shopTypeLevel : 2
         * shopTypeName : 苯加氢产品
         * sortId : 2
         * upShopTypeId : 290838424
         */
        public boolean isSelect;
        public String shopTypeCode;
        public int shopTypeId;
        public int shopTypeLevel;
        public String shopTypeName;
        public int sortId;
        public int upShopTypeId;
        public List<ThiCate> productList;

    }

    public static class ThiCate implements Serializable {
        public boolean isSelect;
        public boolean isYelo;
        public int cusRelationId;
        public String groupId;
        public String groupName;
        public String productNameId;
        public String productNameName;

        /**
         * Objects.equals treats two null productNameId values as equal, so all ThiCate items
         * without an id match each other, and hashCode gives them one shared value.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ThiCate thiCate = (ThiCate) o;
            return Objects.equals(productNameId, thiCate.productNameId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(productNameId);
        }
    }
}
