/*
 * Turns on fingerprint login from the login success page, logs out, then logs back in through the
 * fingerprint screen, driving the Robolectric fingerprint shadow by hand. setUp reports sensor
 * hardware and a secure keyguard before the app starts. In the test, enrolling a print makes the
 * set button work, a failed check changes nothing and a passed one takes effect. The final login
 * must restore the same token, bound to account 1001.
 */
package com.garvitor.push;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.garvitor.App;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fingerprint login: enabled after a fingerprint check from the login success page, then the
 * login gate opens FingerPrintLoginFragment, where a match logs the stored user in.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginTest {

    private AppDriver app;
    /**
     * The test calls this shadow to enrol prints and to fail or pass each authentication.
     */
    private ShadowFingerprintManager sensor;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // Set before AccountSteps.start, so the app sees both conditions from its first screen.
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        app = AccountSteps.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void enableFingerprintThenLogInWithIt() {
        AccountSteps.openLogin(app);
        app.type("phone1", "13800000000");
        app.type("input_pwd", "a123456");
        app.tap("agree");
        app.tap("tv_ok");
        // Token from the password login, compared after the fingerprint login.
        String token = App.getUserInfo().token;

        // With no print enrolled this tap only shows a toast; after setDefaultFingerprints(1) the
        // same tap opens login management.
        app.tap("set");
        assertEquals("您至少需要在系统设置中添加一个指纹", app.latestToast());
        sensor.setDefaultFingerprints(1);
        app.tap("set");
        assertTrue(app.screenName(), app.screenName().startsWith("LoginManagerFragment"));
        app.tap("finger_switch");
        assertTrue(app.screenName(), app.screenName().startsWith("SetFingerPrintLoginFragment"));
        app.tap("开启指纹ID登录");
        sensor.authenticationFails();
        // settle runs the UI work queued by the authentication callback before the toast and flag
        // are read.
        app.settle();
        assertEquals("指纹验证失败", app.latestToast());
        assertFalse(App.isSetFingerLogin());
        app.tap("开启指纹ID登录");
        sensor.authenticationSucceeds();
        app.settle();
        assertEquals("已开启指纹登录", app.latestToast());
        assertTrue(App.isSetFingerLogin());
        assertTrue(app.screenName(), app.screenName().startsWith("LoginManagerFragment"));

        // Back to the success page, then into the work tab's settings, where two tv_ok taps log
        // out.
        app.back();
        app.tap("tv_ok");
        app.tap("main_tab_work");
        app.tap("setting");
        app.tap("tv_ok");
        app.tap("tv_ok");
        assertFalse(App.isLogin());

        app.tap("user_view");
        // With fingerprint login on, the login gate opens this screen, showing the stored phone
        // masked.
        assertTrue(app.screenName(), app.screenName().startsWith("FingerPrintLoginFragment"));
        assertEquals("138****0000", app.text("phone"));
        app.tap("tv_ok");
        sensor.authenticationFails();
        app.settle();
        // A failed match keeps the user logged out on the same screen.
        assertFalse(App.isLogin());
        assertTrue(app.screenName(), app.screenName().startsWith("FingerPrintLoginFragment"));

        app.tap("tv_ok");
        sensor.authenticationSucceeds();
        app.settle();
        assertTrue(App.isLogin());
        assertEquals(token, App.getUserInfo().token);
        // The same token as before, and the server session for it belongs to account 1001.
        assertEquals(1001, app.server().getStore().session(token).accountId);
        assertTrue(app.screenName(), app.screenName().startsWith("LoginSuccessFragment"));
        app.tap("tv_ok");
        app.tap("main_tab_work");
        // The work tab shows the stored user's name.
        assertEquals("张三", app.text("user_name"));
    }
}
