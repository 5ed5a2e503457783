/*
 * Handles Xiaomi push messages in two ways. handleMessage parses a message's JSON content and
 * dispatches it for display through DataHelper2. fromIntent and fromMessage build a NotifierInfo
 * from an intent's key_message extra and add the message title and description to its data.
 */
package com.mpaas.push.external.mi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.pushsdk.data.NotifierInfo;
import com.alipay.pushsdk.util.DataHelper2;
import com.alipay.pushsdk.util.log.LogUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将Intent中获取的MiPushMessage对象转换为NotifierInfo对象，或直接处理并展示推送消息
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":com-mpaas-push-mi")
public final class XiaoMiMsgAdapter {

    /**
     * Shared across calls and set by the first message handled, so the device check in
     * handleMessage runs only once per process.
     */
    public static boolean checked = false;

    private static void logDebug(String msg) {
        LogUtil.d("mMi:XiaoMiMsgAdapter", msg);
    }

    public static void handleMessage(Context ctx, MiPushMessage message) {
        //对消息体进行null检测,避免空指针
        if (message == null) {
            logDebug("processMessage message is null");
            return;
        }

        logDebug("processMessage " + message.toString());

        //只检测一次，非小米设备不处理消息
        if (!checked) {
            boolean shouldRegXiaoMi = com.mpaas.push.external.mi.Creator.isMIUI() && com.mpaas.push.external.mi.Creator.isMiPhone();
            checked = true;
            if (!shouldRegXiaoMi) {
                logDebug("processMessage shouldRegXiaoMi is false");
                return;
            }
        }

        //内容为空时不处理
        if (TextUtils.isEmpty(message.getContent())){
            return;
        }

        try {
            JSONObject content = new JSONObject(message.getContent());
            DataHelper2 dataHelper = new DataHelper2(ctx);
            NotifierInfo notifierInfo = DataHelper2.parseNotifier(content);
            // The action is the package name plus .push.action.SHOW_NOTIFICATION; for example,
            // com.example.app gives com.example.app.push.action.SHOW_NOTIFICATION. Content that is
            // not valid JSON lands in the catch, and nothing is dispatched.
            dataHelper.dispatchMessage(notifierInfo, ctx.getPackageName() + ".push.action.SHOW_NOTIFICATION");
        } catch (Exception e) {
            LogUtil.printErr(e);
        }
    }

    public static NotifierInfo fromIntent(Intent intent) {
        try {
            // A null intent, a missing extra and a null message all throw inside this try block,
            // so the method returns null for each of them.
            MiPushMessage message = (MiPushMessage) intent
                    .getSerializableExtra("key_message");

            NotifierInfo notifierInfo = fromMessage(message);

            return notifierInfo;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 将消息的title和description写入NotifierInfo的msgData中
     */
    public static NotifierInfo fromMessage(MiPushMessage message) {
        try {
            String title = message.getTitle();
            String content = message.getDescription();


            NotifierInfo notifierInfo = NotifierInfo.create(message.getContent());

            String contentOld = notifierInfo.getMsgData();
            JSONObject contentJson = new JSONObject(contentOld);
            // Any existing title and content keys in msgData are overwritten. For example, title T
            // and description D yield msgData containing "title":"T" and "content":"D" alongside
            // the other fields.
            contentJson.put("title",title);
            contentJson.put("content",content);

            notifierInfo.setMsgData(contentJson.toString());

            return notifierInfo;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only on a JSON error, so fromMessage returns an empty NotifierInfo rather than
        // null.
        return new NotifierInfo();
    }

}
