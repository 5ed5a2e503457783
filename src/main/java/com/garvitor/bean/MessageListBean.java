/*
 * Holds one message entry and bases identity on containerId alone, so sets and list lookups treat
 * two entries with the same containerId as the same message even when read status, title or
 * websiteId differ.
 */
package com.garvitor.bean;

import java.io.Serializable;
import java.util.Objects;

public class MessageListBean implements Serializable {
    /**
     * containerId : 10418397
     * readStatus : 0
     * msgTitle : 测试瑞吉瑞吉v人人uiol
     * msgContent :
     * templateCode : 02
     * templateType : 2
     * templateName : 通知
     * createDate : 2021-02-04 14:09:27
     */

    public long containerId;
    public int readStatus;
    public String msgTitle;
    public String msgContent;
    public String templateCode;
    public String templateType;
    public String templateName;
    public String createDate;
    public long websiteId;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MessageListBean that = (MessageListBean) o;
        return containerId == that.containerId;
    }

    @Override
    public int hashCode() {
        // Hashes only containerId, matching equals, so equal messages always give equal hash
        // codes.
        return Objects.hash(containerId);
    }
}
