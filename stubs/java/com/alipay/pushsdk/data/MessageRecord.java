// Stand-in for the mPaaS push SDK (com.alipay.pushsdk.data): remembers the messages already handled,
// by key and by message id (the "id" in the message data), so a message that comes again - on the
// same or another channel - is recognised.
package com.alipay.pushsdk.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRecord {

    private final SharedPreferences prefs;

    public MessageRecord(Context context) {
        prefs = context.getSharedPreferences("push_msg_record", Context.MODE_PRIVATE);
    }

    public boolean isKeyRecorded(NotifierInfo info) {
        String key = info.getMsgKey();
        return !TextUtils.isEmpty(key) && prefs.contains("k_" + key);
    }

    public boolean isIdRecorded(NotifierInfo info) {
        String id = messageId(info);
        return !TextUtils.isEmpty(id) && prefs.contains("id_" + id);
    }

    public void saveRecord(NotifierInfo info) {
        SharedPreferences.Editor editor = prefs.edit();
        long now = System.currentTimeMillis();
        if (!TextUtils.isEmpty(info.getMsgKey())) {
            editor.putLong("k_" + info.getMsgKey(), now);
        }
        String id = messageId(info);
        if (!TextUtils.isEmpty(id)) {
            editor.putLong("id_" + id, now);
        }
        editor.apply();
    }

    private static String messageId(NotifierInfo info) {
        if (TextUtils.isEmpty(info.getMsgData())) {
            return null;
        }
        try {
            return new JSONObject(info.getMsgData()).optString("id");
        } catch (JSONException e) {
            return null;
        }
    }
}
