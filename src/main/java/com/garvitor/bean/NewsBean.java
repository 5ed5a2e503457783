/*
 * Holds one news article and reports its list item type through MultiItemEntity, so a multi-type
 * adapter can pick a layout per article.
 */
package com.garvitor.bean;

import com.garvitor.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.io.Serializable;

public class NewsBean implements MultiItemEntity, Serializable {
    /**
     * id : 1393651498416037889
     * createDate : 2021-05-19 01:27:08
     * updateDate : 2021-05-19 01:27:08
     * columnCode : DGC000101
     * pageCode : YWHX_BGZX
     * columnName : 攻略
     * title : 的风格富士达
     * picFileUrl : 胜多负少
     * contentsNote :
     * isVideo : 1
     * releaseDateStart : 2021-05-19 00:00:00
     * releaseDateEnd : 2062-05-19 00:00:00
     * status : 1
     * type : 1
     * showOrder : f
     * textDescription : 搜的风格防
     */

    public long iid;
    public String createDate;
    public String updateDate;
    public String columnCode;
    public String pageCode;
    public String columnName;
    public String title;
    public String picFileUrl;
    public String contentsNote;
    public String isVideo;
    public String releaseDateStart;
    public String releaseDateEnd;
    public String status;
    public String showOrder;
    public String textDescription;


    /**
     * Returns 1 when isVideo is exactly the string "1" and 0 otherwise; equals is called on the
     * literal, so a null isVideo gives 0 instead of throwing. For example "1" gives 1, while "0",
     * "true" or " 1" give 0.
     */
    @Override
    public int getItemType() {
        int type = 0;
        if ("1".equals(isVideo)) {
            type = 1;
        }
        return type;
    }
}
