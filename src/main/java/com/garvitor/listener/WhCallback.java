/*
 * Adapts OkHttp callbacks into onWhSuccess and onWhFailure, which subclasses implement and which
 * run on the UI thread through UiThreadHandler. A 200 passes on the raw body text. A 401 while
 * logged in logs the user out and posts logout and relogin events without calling either callback.
 * Other codes report a message taken from a JSON body, or the HTTP reason phrase.
 */
package com.garvitor.listener;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.App;
import com.garvitor.message.WHEvent;
import com.garvitor.utils.LogUtils;
import com.garvitor.utils.UiThreadHandler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public abstract class WhCallback implements Callback {

    @Override
    public void onFailure(Call call, final IOException e) {
        LogUtils.e("e: " + e.getMessage());
        UiThreadHandler.post(() -> onWhFailure(call, e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read once here, on OkHttp's worker thread; string() consumes it, so the
        // branches below reuse data.
        String data = response.body().string();
        int code = response.code();
        LogUtils.e("[onResponse] code:" + code + " data:" + data);
        if (code == 200) {
            UiThreadHandler.post(() -> onWhSuccess(call, data));
        } else if (code == 401 && App.isLogin()) {
            //无权访问  app退出登录
            LogUtils.e("[onResponse] code==401:");

            // A 401 while not logged in goes to the failure branch below instead.
            App.logOut();
            //发送登出消息
            EventBus.getDefault().post(new WHEvent(WHEvent.USER_LOGOUT));

            EventBus.getDefault().post(new WHEvent(WHEvent.RELOGIN));

        } else {
            String msg = "";
            if (!TextUtils.isEmpty(data)) {
                // Body text that is not a JSON object leaves msg empty and still reaches onWhFailure.
                try {
                    JSONObject jsonObject = JSONObject.parseObject(data);
                    if (jsonObject != null) {
                        msg = jsonObject.getString("message");
                    }
                } catch (RuntimeException ex) {
                    LogUtils.e("[onResponse] body is not JSON: " + ex.getMessage());
                }
            }
            if (TextUtils.isEmpty(msg)) {
                msg = response.message();
            }
            // Copied to an effectively final local so the lambda can capture it.
            String finalMsg = msg;
            UiThreadHandler.post(() -> onWhFailure(call, finalMsg));
        }
    }

    public abstract void onWhFailure(Call call, String errorMsg);

    public abstract void onWhSuccess(Call call, String response);
}
