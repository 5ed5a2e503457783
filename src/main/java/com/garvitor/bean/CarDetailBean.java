package com.garvitor.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This is one vehicle with full detail. Codes such as carNoColor come paired with a display name
 * field.
 */
public class CarDetailBean implements Serializable {

    /**
     * carNo : 7世界上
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
     * fullPathList : []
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
    public String cardPath;
    public String remark;
    public String validityDate;
    public String carrierName;
    public String carCard;
    public String carStatus;

    /**
     * fullPathList holds attachment paths and may be empty, as in the sample.
     */
    public ArrayList<String> fullPathList;
}
