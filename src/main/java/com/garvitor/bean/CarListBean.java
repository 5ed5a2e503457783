package com.garvitor.bean;

import java.io.Serializable;

/**
 * This is a vehicle row for list pages. It has the summary fields of CarDetailBean but no
 * attachments or remark.
 */
public class CarListBean implements Serializable {

    /**
     * carNo : 哈哈嘿嘿嘻嘻
     * carBuyerId : 3598
     * createDate : 2019-07-24 15:32:04
     * goodsType : 贵危
     * carParaId : 01
     * carNoColor : 03
     * carNoColorName : 普通白牌
     * carType : 挂车
     * status : 0
     * carParaName : 物品属性重
     * goodsTypeName : 贵危品
     */

    public String carNo;
    public long carBuyerId;
    public String createDate;
    public String goodsType;
    public String carParaId;
    public String carNoColor;
    public String carNoColorName;
    public String carType;
    public String status;
    public String carParaName;
    public String goodsTypeName;
    public String validityDate;
    public String carrierName;
    public String carStatus;
}
