// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.push.packet): one message to the push gateway.
package com.alipay.pushsdk.push.packet;

import java.nio.charset.StandardCharsets;

public class Packet {

    private int msgType;
    private int msgId;
    private String data;

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * Length of the data in bytes (UTF-8).
     */
    public int getLength() {
        return data == null ? 0 : data.getBytes(StandardCharsets.UTF_8).length;
    }
}
