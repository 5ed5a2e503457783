package com.garvitor.bean;

import java.io.Serializable;

/**
 * This is a third-level category. upShopTypeId points to its parent.
 */
public class CateBean implements Serializable {

    /**
     * shopTypeId : 36
     * shopTypeName : 车船
     * shopTypeCode :  编码规则(类型Id)-（编码规则 :关联SHOP_TYPE_ID）
     * upShopTypeId : 34
     */

    public long shopTypeId;
    public String shopTypeName;
    public String shopTypeCode;
    public long upShopTypeId;
}
