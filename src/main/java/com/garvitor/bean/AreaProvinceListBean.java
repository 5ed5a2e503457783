/*
 * Models a three-level area tree: each province holds a list of AreaCityBean cities, and each city
 * holds a list of AreaRegionBean regions. Every node carries a name and a code. All three toString
 * methods return only the name, so anything that renders these objects through toString shows the
 * plain name.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AreaProvinceListBean implements Serializable {

    /**
     * code : 01
     * name : 北京市
     * list : [{"name":"东城区","code":"101","list":[{"name":"东城区","code":"101"},{"name":"西城区","code":"102"},{"name":"朝阳区","code":"103"},{"name":"丰台区","code":"104"},{"name":"石景山区","code":"105"},{"name":"海淀区","code":"106"},{"name":"门头沟区","code":"107"},{"name":"房山区","code":"108"},{"name":"通州区","code":"109"},{"name":"顺义区","code":"110"},{"name":"昌平区","code":"111"},{"name":"大兴区","code":"112"},{"name":"密云区","code":"113"},{"name":"延庆区","code":"114"},{"name":"城区","code":"115"},{"name":"*城区","code":"116"},{"name":"*城区","code":"117"}]}]
     */

    public String code;
    public String name;
    /**
     * Holds the cities of this province. The innermost AreaRegionBean level has no list, which
     * ends the tree.
     */
    public ArrayList<AreaCityBean> list;

    @Override
    public String toString() {
        // Returns null when name is unset, since the field is returned as is.
        return name;
    }

    public static class AreaCityBean implements Serializable{
        /**
         * name : 东城区
         * code : 101
         * list : [{"name":"东城区","code":"101"},{"name":"西城区","code":"102"},{"name":"朝阳区","code":"103"},{"name":"丰台区","code":"104"},{"name":"石景山区","code":"105"},{"name":"海淀区","code":"106"},{"name":"门头沟区","code":"107"},{"name":"房山区","code":"108"},{"name":"通州区","code":"109"},{"name":"顺义区","code":"110"},{"name":"昌平区","code":"111"},{"name":"大兴区","code":"112"},{"name":"密云区","code":"113"},{"name":"延庆区","code":"114"},{"name":"城区","code":"115"},{"name":"*城区","code":"116"},{"name":"*城区","code":"117"}]
         */

        public String name;
        /**
         * Codes stay Strings, so leading zeros like those in the province sample are kept.
         */
        public String code;
        public ArrayList<AreaRegionBean> list;

        @Override
        public String toString() {
            return name;
        }
    }

    public static class AreaRegionBean implements Serializable{
        /**
         * name : 东城区
         * code : 101
         */

        public String name;
        public String code;

        @Override
        public String toString() {
            return name;
        }
    }
}
