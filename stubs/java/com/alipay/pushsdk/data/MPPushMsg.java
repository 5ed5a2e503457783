// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.data): a push message as the app sees it,
// read from its key and its data JSON:
//   {"id", "title", "content", "url", "params", "iconUrl", "imageUrl", "pushStyle" (0 plain,
//    1 custom view, 2 custom view with pictures), "silent", "extensions"}
// "id" is the message id (falls back to the key); a url whose scheme is not http(s) is a deep link;
// "extensions" {"notifyType": "revoke", "revokeMsgId": id} revokes the message of that id.
package com.alipay.pushsdk.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MPPushMsg implements Parcelable {

    private final String msgKey;
    private final String msgData;
    private final JSONObject data;

    private MPPushMsg(String msgData, String msgKey) {
        this.msgKey = msgKey;
        this.msgData = msgData;
        this.data = parse(msgData);
    }

    public static MPPushMsg create(String msgData, String msgKey) {
        return new MPPushMsg(msgData, msgKey);
    }

    private static JSONObject parse(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONObject(json);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }

    public String getId() {
        String id = data.optString("id");
        return TextUtils.isEmpty(id) ? msgKey : id;
    }

    public String getTitle() {
        return data.optString("title");
    }

    public String getContent() {
        return data.optString("content");
    }

    public String getUrl() {
        return data.optString("url");
    }

    public String getParams() {
        return data.optString("params");
    }

    public String getIconUrl() {
        return data.optString("iconUrl");
    }

    public String getImageUrl() {
        return data.optString("imageUrl");
    }

    public int getPushStyle() {
        return data.optInt("pushStyle");
    }

    public boolean isSilent() {
        return data.optBoolean("silent");
    }

    public boolean isActionDeepLink() {
        String scheme = Uri.parse(getUrl()).getScheme();
        return !TextUtils.isEmpty(scheme) && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
    }

    public Object getExtensions() {
        return data.optString("extensions");
    }

    public Extensions getExtensionsObj() {
        return new Extensions(parse(data.optString("extensions")));
    }

    public static final class Extensions {

        private final JSONObject json;

        Extensions(JSONObject json) {
            this.json = json;
        }

        public boolean isRevoke() {
            return "revoke".equals(json.optString("notifyType"));
        }

        public String getRevokeMsgId() {
            return json.optString("revokeMsgId");
        }
    }

    @Override
    public String toString() {
        return "MPPushMsg{msgKey=" + msgKey + ", msgData=" + msgData + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgData);
        dest.writeString(msgKey);
    }

    public static final Creator<MPPushMsg> CREATOR = new Creator<MPPushMsg>() {
        @Override
        public MPPushMsg createFromParcel(Parcel in) {
            String msgData = in.readString();
            return new MPPushMsg(msgData, in.readString());
        }

        @Override
        public MPPushMsg[] newArray(int size) {
            return new MPPushMsg[size];
        }
    };
}
