package com.garvitor.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alipay.pushsdk.util.PushStore;
import com.garvitor.App;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;
import com.mpaas.mps.adapter.api.MPPush;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: the push token reaches MyPushMsgService and is bound to the account at login; messages
 * show as notifications (not silent ones), a revoke cancels one, a tap opens the message's URL; a
 * vendor channel token is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private AppDriver app;
    private Application context;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = AccountSteps.start();
        context = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void tokenIsBoundAtLoginAndAMessageShowsAsNotification() throws Exception {
        // The push token exists at start, before any login.
        String token = App.getAliPushToken();
        assertFalse(token == null || token.isEmpty());
        // PushStore lives for the JVM: drop a binding an earlier test left.
        PushStore.getInstance(context).putString2("push_bind_user", null);

        AccountSteps.openLogin(app);
        app.type("phone1", "13800000000");
        app.type("input_pwd", "a123456");
        app.tap("agree");
        app.tap("tv_ok");
        // Binding happens off the main thread, so this polls for it.
        assertEquals("1001", waitForBinding());

        app.push("到货通知", "您的订单已发货", null);
        List<Notification> shown = notifications.getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("到货通知", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("您的订单已发货", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void silentRevokeAndTap() throws Exception {
        JSONObject silent = new JSONObject().put("title", "静默").put("content", "不弹出").put("silent", true);
        app.push(silent);
        // A silent message shows no notification.
        assertEquals(0, notifications.size());

        // deliver returns the message id that the revoke below names.
        String first = MPPush.deliver(context, "价格变动", "MDI 今日报价", "https://www.chem-trade.example/price");
        MPPush.deliver(context, "到货通知", "您的订单已发货", null);
        // Settles before counting, so both deliveries have been shown.
        app.settle();
        assertEquals(2, notifications.size());

        // extensions is sent as a JSON string, not a nested object, hence toString().
        JSONObject revoke = new JSONObject().put("extensions",
                new JSONObject().put("notifyType", "revoke").put("revokeMsgId", first).toString());
        app.push(revoke);
        List<Notification> shown = notifications.getAllNotifications();
        // Only the revoked notification is cancelled.
        assertEquals(1, shown.size());
        assertEquals("到货通知", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        app.push("价格变动", "MDI 今日报价", "https://www.chem-trade.example/price");
        app.tap("价格变动");
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.chem-trade.example/price", opened.getDataString());
        // Tapping the notification starts exactly one VIEW of the message's URL.
        assertNull(shadowOf(context).getNextStartedActivity());
        boolean reported = false;
        // The open is reported in the log under this tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mPush.AliPushRcvServiceReporter")) {
            reported |= item.msg.startsWith("report open");
        }
        assertTrue(reported);
    }

    /** On a Xiaomi phone the app's start also registers the vendor channel; its token is reported. */
    @Test
    public void vendorChannelTokenIsReported() {
        // The manufacturer and ROM property are set before init, so init takes the vendor-channel
        // path.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        MPPush.init(context); // as App.onCreate on that phone
        // Runs what init posted to the main looper, then lets the app settle.
        ShadowLooper.idleMainLooper();
        app.settle();
        // The vendor token is kept in PushStore under this key and must also appear in the TTT
        // log.
        String channelToken = PushStore.getInstance(context).getString2("channel_token_XIAOMI");
        assertNotNull(channelToken);
        boolean received = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TTT")) {
            received |= item.msg.equals("ChannelToken===" + channelToken);
        }
        assertTrue(received);
    }

    /** MPPush.bind runs on a thread of its own after the login. */
    private String waitForBinding() throws InterruptedException {
        // Up to 100 tries × 20 ms, about 2 s. Returns null on timeout, which fails the
        // assertEquals.
        for (int i = 0; i < 100; i++) {
            String user = PushStore.getInstance(context).getString2("push_bind_user");
            if (user != null) {
                return user;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
