// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.data): one pushed message as it travels
// between channel and SDK: its key ("k") and its data ("bData", the message JSON).
package com.alipay.pushsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifierInfo implements Parcelable {

    private String msgKey;
    private String msgData;

    public NotifierInfo() {
    }

    /**
     * Reads the wire form {"k": key, "bData": data} a channel carries. Text that is not such JSON
     * gives an info with empty key and data.
     */
    public static NotifierInfo create(String raw) {
        NotifierInfo info = new NotifierInfo();
        info.msgKey = "";
        info.msgData = "";
        if (raw == null) {
            return info;
        }
        try {
            JSONObject json = new JSONObject(raw);
            info.msgKey = json.optString("k");
            info.msgData = json.optString("bData");
        } catch (JSONException ignored) {
        }
        return info;
    }

    public String getMsgKey() {
        return msgKey;
    }

    public void setMsgKey(String msgKey) {
        this.msgKey = msgKey;
    }

    public String getMsgData() {
        return msgData;
    }

    public void setMsgData(String msgData) {
        this.msgData = msgData;
    }

    @Override
    public String toString() {
        return "NotifierInfo{msgKey=" + msgKey + ", msgData=" + msgData + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgKey);
        dest.writeString(msgData);
    }

    public static final Creator<NotifierInfo> CREATOR = new Creator<NotifierInfo>() {
        @Override
        public NotifierInfo createFromParcel(Parcel in) {
            NotifierInfo info = new NotifierInfo();
            info.msgKey = in.readString();
            info.msgData = in.readString();
            return info;
        }

        @Override
        public NotifierInfo[] newArray(int size) {
            return new NotifierInfo[size];
        }
    };
}
