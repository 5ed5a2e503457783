/*
 * Holds one hot-entry item: a numeric id plus name, image and url strings.
 */
package com.garvitor.bean;

import java.io.Serializable;

public class HomeHotBean implements Serializable {
    /**
     * id : 1
     * name : 12121212
     * img : 样式
     * sortId : 1
     */

    public long id;
    public String name;
    public String img;
    public String url;

}
