// Stand-in for the WeChat app (com.tencent.mm) on the Robolectric device, for the real WeChat
// OpenSDK the app uses. install() puts WeChat on the device: a package com.tencent.mm signed with
// the certificate the SDK checks before it sends anything (read from the SDK), with a WeChat user
// signed in. answer() does WeChat's part for the requests the app has sent through IWXAPI.sendReq
// (activity intents to com.tencent.mm): the user confirms a SendAuth.Req, and WeChat answers through
// the SDK's message channel (MMessageActV2) to the app's <package>.wxapi.WXEntryActivity with a
// SendAuth.Resp carrying an authorization code. The code names the signed-in user, as the WeChat
// OAuth stand-in of the server (AuthHandlers: openid "wx_" + code) expects.
package com.garvitor.host;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

public final class WeChatStandIn {

    public static final String PACKAGE = "com.tencent.mm";

    private final String user;

    private WeChatStandIn(String user) {
        this.user = user;
    }

    /** Installs WeChat on the device with this WeChat user signed in. */
    public static WeChatStandIn install(String user) throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) cert.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        return new WeChatStandIn(user);
    }

    /**
     * Answers the login requests sent to WeChat since the last call and launches the app's
     * WXEntryActivity with the answer; returns its controller, or null when no login request was
     * sent. It reads Robolectric's list of started activities: other entries on it are dropped.
     */
    public ActivityController<? extends Activity> answer() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<? extends Activity> entry = null;
        Intent request;
        while ((request = shadowOf(app).getNextStartedActivity()) != null) {
            if (request.getComponent() == null || !PACKAGE.equals(request.getComponent().getPackageName())) {
                continue;
            }
            Bundle extras = request.getExtras();
            if (extras == null || extras.getInt("_wxapi_command_type") != new SendAuth.Req().getType()) {
                continue;
            }
            SendAuth.Req req = new SendAuth.Req(extras);
            SendAuth.Resp resp = new SendAuth.Resp();
            // Every login is confirmed with a fixed language and country, where WeChat can also
            // answer a cancel or a denial and reports its user's settings.
            resp.errCode = 0;
            resp.code = user;
            resp.state = req.state;
            resp.transaction = req.transaction;
            resp.lang = "zh_CN";
            resp.country = "CN";
            Bundle answer = new Bundle();
            resp.toBundle(answer);
            answer.putString("wx_token_key", "com.tencent.mm.openapi.token");

            MMessageActV2.Args args = new MMessageActV2.Args();
            args.targetPkgName = request.getStringExtra("_mmessage_appPackage");
            args.bundle = answer;
            args.content = "weixin://sendresp?scope=" + req.scope;
            Context weChat;
            try {
                weChat = app.createPackageContext(PACKAGE, 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException("WeChat is not installed", e);
            }
            MMessageActV2.send(weChat, args);
            Intent toApp = shadowOf(app).getNextStartedActivity();
            Class<? extends Activity> cls = Class.forName(toApp.getComponent().getClassName()).asSubclass(Activity.class);
            entry = Robolectric.buildActivity(cls, toApp).setup();
        }
        return entry;
    }
}
