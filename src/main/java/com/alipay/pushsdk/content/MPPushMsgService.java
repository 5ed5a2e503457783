/*
 * IntentService base that handles two actions, both prefixed with the app's package name: token
 * registration and message delivery. Push and channel tokens are kept in static fields shared
 * across intents. Once both are present and the subclass allows it, they are reported to the
 * backend. For a click, the message is reported as opened, its URL is opened unless the subclass
 * takes over, and the badge is optionally cleared. Otherwise arrival is reported, and a
 * notification is shown unless the subclass handles the message or it is silent.
 */
package com.alipay.pushsdk.content;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.alipay.pushsdk.badge.BadgeOperator;
import com.alipay.pushsdk.badge.BadgeSetting;
import com.alipay.pushsdk.data.MPPushMsg;
import com.alipay.pushsdk.data.PushOsType;
import com.alipay.pushsdk.rpc.net.NetFactory;
import com.alipay.pushsdk.rpc.net.ResultBean;
import com.alipay.pushsdk.ui.NotificationManager2;
import com.alipay.pushsdk.ui.UserActionReceiver;
import com.alipay.pushsdk.util.PushUtil;
import com.alipay.pushsdk.util.log.LogUtil;

/**
 * @Description
 * 提供前后台消息处理能力:非静默后台消息由sdk处理，静默后台消息&前台消息回调给业务
 */
public abstract class MPPushMsgService extends OreoServiceUnlimitedIntentService {

    private static final String LOG_TAG = LogUtil.makeLogTag(MPPushMsgService.class);

    public MPPushMsgService() {
        super(LOG_TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any intent is handled, so logging is ready in onHandleIntent.
        LogUtil.init(this);
    }

    /**
     * Static, so the click receiver is registered once per process rather than once per service
     * instance; it goes on the application context so it outlives the service.
     */
    private static boolean receiverRegistered;

    private void registerClickReceiver(Context paramContext) {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("mpaas.push.action.MESSAGE_CLICKED");
            // On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED; older
            // levels lack that flag and use the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                paramContext.getApplicationContext().registerReceiver(new UserActionReceiver(), intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                paramContext.getApplicationContext().registerReceiver(new UserActionReceiver(), intentFilter);
            }
        }
        receiverRegistered = true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            LogUtil.e(LOG_TAG, "intent is null.");
            return;
        }
        registerClickReceiver(this);
        String action = intent.getAction();
        String pkgName = getPackageName();
        // Actions are matched against the package name plus a suffix, e.g.
        // "com.example.app.push.action.REGISTRATION_ID".
        if (TextUtils.equals(action, pkgName + ".push.action.REGISTRATION_ID")) { // handle token
            handleRegistrationIntent(intent);
        } else if (TextUtils.equals(action, pkgName + ".push.action.MESSAGE_RECEIVED")) { // handle 消息
            handleMessageIntent(intent);
        } else {
            LogUtil.e(LOG_TAG, "unknown action: " + action);
        }
    }

    /**
     * Static so a push token from one intent and a channel token from a later intent can be
     * combined in one report.
     */
    private static String pushToken, channelToken;
    private static PushOsType channelType;

    // handle token
    private void handleRegistrationIntent(Intent intent) {
        String pushToken;
        // A push token takes precedence: an intent carrying push_adtoken is never read for a
        // channel token.
        if (!TextUtils.isEmpty(pushToken = intent.getStringExtra("push_adtoken"))) { // push token
            LogUtil.d(LOG_TAG, "receive token: " + pushToken);
            // The local variable shadows the field, so this assignment updates the static field.
            this.pushToken = pushToken;
            onTokenReceive(pushToken);
            reportChannelToken();
        } else { // channel token
            String channelToken = intent.getStringExtra("push_thirdpartytoken");
            // The channel defaults to 0, so a missing extra fails the check below and the intent
            // is dropped without a log.
            int channel = intent.getIntExtra("push_thirdchannel", 0);
            if (!TextUtils.isEmpty(channelToken) && channel > 0) { // check data
                LogUtil.d(LOG_TAG, "receive channel token: " + channelToken + ", channel: " + channel);
                this.channelToken = channelToken;
                this.channelType = PushOsType.create(channel);
                onChannelTokenReceive(channelToken, channelType);
                reportChannelToken();
            }
        }
    }

    protected abstract void onTokenReceive(String token);

    protected abstract void onChannelTokenReceive(String channelToken, PushOsType type);

    protected abstract boolean shouldReportChannelToken();

    /**
     * report channel token & token to the backend
     */
    private void reportChannelToken() {
        // The report is sent after whichever token arrives second, and again after every later
        // update, as long as the subclass allows it.
        if (!shouldReportChannelToken()) {
            LogUtil.d(LOG_TAG, "report channel token skipped, shouldReportChannelToken: false.");
            return;
        }
        if (TextUtils.isEmpty(pushToken) || TextUtils.isEmpty(channelToken)) {
            LogUtil.d(LOG_TAG, "report channel token skipped, token: " + pushToken + ", channelToken: " + channelToken);
            return;
        }
        try {
            ResultBean resultBean = NetFactory.getIns().report(
                    getApplicationContext(), pushToken, channelType.value(), channelToken);
            LogUtil.d(LOG_TAG, "report channel token result: " + (resultBean == null ? "null" : resultBean.toString()));
            // The callback gets the result even when it is null. If report throws, the callback is
            // not called.
            onChannelTokenReport(resultBean);
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "report channel token error: " ,e);
        }
    }

    protected abstract void onChannelTokenReport(ResultBean result);

    // handle 消息
    private void handleMessageIntent(Intent intent) {
        String msgId = intent.getStringExtra("push_msgkey"),
                msgData = intent.getStringExtra("push_msgdata");

        // 点击[推送 | 非静默后台推送] 默认都会打开应用
        boolean click = intent.getBooleanExtra("push_tag_clicked", false);

        // report arrived
        boolean reportArrived = intent.getBooleanExtra("push_report_arrived", true);

        LogUtil.d(LOG_TAG, "msgId: " + msgId + ", msgData: " + msgData + ", clicked: " + click + ", reportArrived: " + reportArrived);

        MPPushMsg msg = MPPushMsg.create(msgData, msgId);
        LogUtil.d(LOG_TAG, msg.toString());
        // A click returns early, so arrival reporting and the notification never happen for click
        // intents.
        if (click) { // 用户点击
            AliPushRcvServiceReporter.reportPushOpen(msg);
            // The open report has already been sent; returning true only suppresses the default
            // URL opening.
            if (!onChannelMessageClick(msg)) {
                PushUtil.openUrl(this, msg);
            }
            // 根据设置，点击推送后是否需要置零
            String clazz = null;
            // The badge is cleared only when auto-clear is on and a badge activity class is
            // configured; clazz is assigned inside the condition.
            if (BadgeSetting.isAutoClearEnabled(getApplicationContext()) && !TextUtils.isEmpty(clazz = BadgeSetting.getBadgeActivityClass(getApplicationContext()))) {
                BadgeOperator.getInstance().setBadgeNumber(getApplicationContext(), 0, clazz);
            }
            return;
        }
        if (reportArrived) {
            AliPushRcvServiceReporter.reportPushArrived(msg);
        }
        // A silent message still reaches onMessageReceive but never produces a notification.
        if (!onMessageReceive(msg) && !msg.isSilent()) { // 通知栏弹出
            NotificationManager2.getInstance().handleMessage(getApplicationContext(), msg);
        }
    }

    /**
     * 消息接收
     *
     * @return true则代表自己处理；默认SDK处理
     */
    protected abstract boolean onMessageReceive(MPPushMsg msg);

    /**
     * 消息点击[包括 前台|后台 消息]
     *
     * @return false:SDK来处理；true 则需要外界主动自己处理
     */
    protected abstract boolean onChannelMessageClick(MPPushMsg msg);
}
