/*
 * Groups three CarAttributeBean lists; carNoColor and goodsType match TrailerAttributeBean, only
 * the first list differs.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.util.List;

public class TractorAttributeBean implements Serializable {

    public List<CarAttributeBean> tractorType;   //牵引车类型
    public List<CarAttributeBean> carNoColor;    //车牌颜色
    public List<CarAttributeBean> goodsType;     //货物类型

}
