/*
 * Walks the forgotten-password screen reached from the login screen. An SMS code read from the
 * store lets a new password be saved on the server; after that the old password is refused and the
 * new one logs in. The second test runs the screen's checks in order: a short mobile, a missing
 * code and a wrong code. None of these change the stored password.
 */
package com.garvitor.account;

import com.garvitor.App;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Reset a forgotten password, then log in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AccountSteps.start();
        AccountSteps.openLogin(app);
        // Every test starts on the reset screen while logged out.
        app.tap("forget_pwd");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void resetThenLogInWithTheNewPassword() {
        app.type("phone", "13800000000");
        app.tap("get_btn");
        // The code comes from the server store, not from an SMS, so no phone is needed.
        app.type("code", app.server().getStore().lastCode("13800000000"));
        app.type("password", "new-pass-1");
        app.tap("tv_ok");

        assertEquals("修改成功", app.latestToast());
        assertEquals("new-pass-1", app.server().getStore().accountByMobile("13800000000").getString("password"));
        // A successful reset returns to the login screen; it does not log in.
        assertTrue(app.screenName(), app.screenName().startsWith("LoginFragment"));

        app.type("phone1", "13800000000");
        app.type("input_pwd", "a123456");
        app.tap("agree");
        app.tap("tv_ok");
        assertEquals("用户名或密码错误", app.latestToast());
        app.type("input_pwd", "new-pass-1");
        app.tap("tv_ok");
        assertEquals("登录成功", app.latestToast());
        assertTrue(App.isLogin());
    }

    @Test
    public void resetChecks() {
        app.type("phone", "1380000");
        app.tap("get_btn");
        assertEquals("手机号格式有误", app.latestToast());

        app.type("phone", "13800000000");
        app.tap("tv_ok");
        assertEquals("验证码不能为空", app.latestToast());

        app.tap("get_btn");
        String code = app.server().getStore().lastCode("13800000000");
        // Picks a six-digit code that differs from the real one whatever was sent, so the
        // wrong-code branch is hit every time.
        app.type("code", code.equals("000000") ? "111111" : "000000");
        app.type("password", "new-pass-1");
        app.tap("tv_ok");
        assertEquals("验证码错误或已失效", app.latestToast());
        // The refused reset leaves the seeded password a123456 in place and nobody logged in.
        assertEquals("a123456", app.server().getStore().accountByMobile("13800000000").getString("password"));
        assertFalse(App.isLogin());
    }
}
