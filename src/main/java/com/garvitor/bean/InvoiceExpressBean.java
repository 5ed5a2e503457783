/*
 * Holds the tracking state of one invoice shipment: courier and company details and status codes
 * as strings, plus the timed tracking steps in list. Both classes are Serializable, so the whole
 * object, list included, can go through Java serialization.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class InvoiceExpressBean implements Serializable {
    /**
     * takeTime : 57
     * number : 77107
     * type : 顺丰速运
     * logo : https://p4.bitautoimg.com/uploadfile/brandpng/jpg/20200814/20201438172084.jpg
     * deliverystatus : 3
     * expSite : https://www.sf-express.com
     * expName : 顺丰速运
     * updateTime : 2019-10-24 15:58:08
     * takeme : false
     * issign : 1
     */

    public String expPhone;
    public String courier;
    public String takeTime;
    public String number;
    public String type;
    public String logo;
    public String deliverystatus;
    public String expSite;
    public String expName;
    public String updateTime;
    public String issign;
    public ArrayList<DeliverAo> list;


    /**
     * One tracking step: when it happened and its status text, both kept as strings.
     */
    public static class DeliverAo implements Serializable {

        /**
         * time : 2019-10-24 15:58:08
         */

        public String time;
        public String status;

    }

}
