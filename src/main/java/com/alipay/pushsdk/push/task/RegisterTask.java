/*
 * Sends one registration packet over the push manager's connection, unless the manager already
 * reports itself registered. The packet body is the request JSON that DataHelper2 builds from the
 * manager's context, plus the manager's trigger value. The manager is told that a registration is
 * being sent just before the packet goes to its connection.
 */
package com.alipay.pushsdk.push.task;

import com.alipay.pushsdk.push.PushManager2;
import com.alipay.pushsdk.push.packet.Packet;
import com.alipay.pushsdk.push.packet.RegisterPacket;
import com.alipay.pushsdk.util.DataHelper2;
import com.alipay.pushsdk.util.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册任务
 */
public final class RegisterTask implements Runnable {

    /**
     * 日志标记
     */
    private static final String logTag = LogUtil.makeLogTag("RegisterTask");

    /**
     * Supplies the registration state, the context, the trigger value and the connection the
     * packet is sent on.
     */
    private final PushManager2 pushManager;

    /**
     * 构造方法
     */
    public RegisterTask(PushManager2 pushManager) {

        this.pushManager = pushManager;
    }

    @Override
    public final void run() {

        LogUtil.d(logTag, "===== RegisterTask.run()=====");

        // When already registered nothing is built or sent, so running this task again after a
        // success has no effect.
        if (pushManager.isRegistered()) {

            LogUtil.d(logTag, "Account registered already");

        } else {

            LogUtil.d(logTag, "start to send registration");
            Packet registration = null;
            // Message type and id are both set to 0. If creating the packet throws, run returns
            // without notifying the manager or sending anything.
            try {
                registration = new RegisterPacket();
                registration.setMsgType(0);
                registration.setMsgId(0);
            } catch (Exception e) {
                LogUtil.e(e);
                LogUtil.w(logTag, "start to send registration======1");
                return;

            }

            LogUtil.d(logTag, "start to send registration======2");
            DataHelper2 dataHelper = new DataHelper2(pushManager.context);
            LogUtil.d(logTag, "start to send registration======3");

            JSONObject reg = dataHelper.buildRequestJson();
            LogUtil.d(logTag, "start to send registration======4");
            try {
                reg.put("trigger", pushManager.getTrigger());
                registration.setData(reg.toString());
                LogUtil.d(logTag, "RegisterTask() registration will be sent! data:" + registration.getData());
            } catch (JSONException e) {
                LogUtil.e(e);
                LogUtil.w(logTag, "start to send registration======5");
            }

            LogUtil.d("start to send registration======6");
            // Runs before sendPacket, so the manager hears of the attempt before the connection
            // receives the packet.
            pushManager.onRegistrationSending();

            LogUtil.d(logTag, "RegisterTask() registration will be sent! length=" + registration.getLength());
            pushManager.getConnection().sendPacket(registration);
        }

    }
}
