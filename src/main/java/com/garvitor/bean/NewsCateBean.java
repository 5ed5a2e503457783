package com.garvitor.bean;

import java.io.Serializable;

public class NewsCateBean implements Serializable {
    /**
     * columnId : 436484061
     * columnCode : DGC
     * columnName : 导购
     * columnType : 1
     * pageCode : YWHX_BGZX
     * checked : true
     */

    public long columnId;
    public String columnCode;
    public String columnName;
    public String columnType;
    public String pageCode;
    /**
     * Also a local selection flag; it is serialized together with the server fields.
     */
    public boolean checked;

}
