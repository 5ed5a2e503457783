package com.garvitor.bean;

import java.io.Serializable;

public class HomeListBean implements Serializable {
    /**
     * pid : 2
     * type : 1
     * picName : 图片名称
     * picLink :
     * columnCode : BGZX
     * columnName : 资讯
     */

    public long pid;
    public String type;
    public String picName;
    /**
     * Not in the sample record above; picLink may come empty, so check it before opening it.
     */
    public String picFileUrl;
    public String picLink;
    public String columnCode;
    public String columnName;

}
