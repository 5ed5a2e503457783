/*
 * Callback adapter with a third outcome: a 423 with a body is parsed as JSON, and its data and
 * message strings go to onWhErrorContinue. A 200 passes the raw body to onWhSuccess. Any other
 * code goes to onWhFailure, using the JSON message only for a 400 with a parsable body and the
 * HTTP reason phrase otherwise. All three callbacks are posted to the UI thread.
 */
package com.garvitor.listener;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.UiThreadHandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * http code = 423 -- onWhErrorContinue
 *     其他情况 error
 */
public abstract class WhErrorContinueCallback implements Callback {

    @Override
    public void onFailure(Call call, final IOException e) {
        LogUtils.e("e: " + e.getMessage());
        UiThreadHandler.post(() -> onWhFailure(call, e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        LogUtils.e(response.protocol() + " " + response.code() + " " + response.message());
        // Read once before branching because string() consumes the body; the 423 and 400 branches
        // reparse this same text.
        String data = response.body().string();
        if (response.code() == 200) {
            LogUtils.e("Response=" + data);
            UiThreadHandler.post(() -> onWhSuccess(call, data));
        } else if (response.code() == 423 && !TextUtils.isEmpty(data)) {
            String d = "";
            String msg = "";
            JSONObject jsonObject = JSONObject.parseObject(data);
            if (data != null) {
                d = jsonObject.getString("data");
                msg = jsonObject.getString("message");
            }
            String finalD = d;
            String finalMsg = msg;
            UiThreadHandler.post(() -> onWhErrorContinue(call, finalMsg,finalD));
        } else {
            String msg = "";
            // Only a 400 body is searched for a message; a 500 with a JSON body still reports the
            // reason phrase.
            if (response.code() == 400 && !TextUtils.isEmpty(data)) {
                LogUtils.e("Response=" + data);
                try {
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    if (jsonObject != null) {
                        msg = jsonObject.getString("message");
                    }
                } catch (Exception e) {
                    LogUtils.e("e: " + e.getMessage());
                }
            }
            // This fallback covers a missing message key, a non-JSON body and every code other
            // than 400.
            if (TextUtils.isEmpty(msg)) {
                msg = response.message();
            }
            String finalMsg = msg;
            UiThreadHandler.post(() -> onWhFailure(call, finalMsg));
        }
    }

    /**
     * data能返回字符串
     *
     * @param errorMsg
     * @param data
     */
    public abstract void onWhErrorContinue(Call call, String errorMsg, String data);


    public abstract void onWhFailure(Call call, String errorMsg);

    public abstract void onWhSuccess(Call call, String response);
}
