package com.garvitor.bean;

import java.io.Serializable;

public class MapSearchListBean implements Serializable {
    /**
     * name: '名称',
     * distance: '距离',
     * province: '省',
     * city: '市',
     * region: '区',
     * address: '地址'
     * cityCode: '城市Cod',
     * provinceCode: '省Code',
     * regionCode: '区Code',
     */

    public String name;
    public String province;
    public String city;
    public String cityCode;
    public String region;
    public String regionCode;
    public String provinceCode;
    public String address;
    /**
     * A double, unlike the other fields, so it can be compared or sorted numerically.
     */
    public double distance;
}
