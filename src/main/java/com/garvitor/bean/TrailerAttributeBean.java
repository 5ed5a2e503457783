/*
 * Same shape as TractorAttributeBean, except the first list is trailerType instead of tractorType.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.util.List;

public class TrailerAttributeBean implements Serializable {

    public List<CarAttributeBean> trailerType;  //挂车类型
    public List<CarAttributeBean> carNoColor;  //车牌颜色
    public List<CarAttributeBean> goodsType;   //货物类型
    
}
