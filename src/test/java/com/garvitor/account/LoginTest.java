/*
 * Exercises both modes of the login screen against seeded accounts. Password login for 13800000000
 * creates a server session for account 1001 and member 3001. It passes through
 * LoginSuccessFragment, then the Home and Work tabs load that company and user. Its checks fire in
 * order: empty account, unticked agreement, wrong password. SMS login for 13900000000 first
 * refuses a code other than the one sent, then logs in as account 1002.
 */
package com.garvitor.account;

import com.garvitor.App;
import com.garvitor.host.AppDriver;
import com.garvitor.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Log in with mobile and password, log in with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AccountSteps.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void passwordLoginReloadsEveryTab() {
        AccountSteps.openLogin(app);
        app.type("phone1", "13800000000");
        app.type("input_pwd", "a123456");
        app.tap("agree");
        app.tap("tv_ok");
        assertEquals("登录成功", app.latestToast());
        assertTrue(app.screenName(), app.screenName().startsWith("LoginSuccessFragment"));
        // The session is looked up by the token App now holds, so it proves the app stored the
        // token the server issued.
        Store.Session session = app.server().getStore().session(App.getUserInfo().token);
        assertNotNull(session);
        assertEquals(1001, session.accountId);
        assertEquals(3001, session.memberId);

        // The success screen's tv_ok leads to the main screen, where both tabs show data fetched
        // with the new token.
        app.tap("tv_ok");
        assertTrue(app.screenName(), app.screenName().startsWith("MainFragment > TabHomeFragment"));
        assertEquals("杭州西湖化工贸易有限公司", app.text("company_name"));
        app.tap("main_tab_work");
        assertEquals("张三", app.text("user_name"));
    }

    @Test
    public void passwordLoginChecks() {
        AccountSteps.openLogin(app);
        app.type("phone1", "");
        app.tap("tv_ok");
        assertEquals("账号不能为空", app.latestToast());

        app.type("phone1", "13800000000");
        app.type("input_pwd", "a123456");
        // With the fields filled but the agreement unticked, the agreement check is the one that
        // refuses.
        app.tap("tv_ok");
        assertEquals("同意用户使用协议和隐私协议", app.latestToast());

        app.tap("agree");
        app.type("input_pwd", "wrong-password");
        app.tap("tv_ok");
        assertEquals("用户名或密码错误", app.latestToast());
        // A wrong password leaves the app logged out and on the login screen.
        assertFalse(App.isLogin());
        assertTrue(app.screenName(), app.screenName().startsWith("LoginFragment"));
    }

    @Test
    public void smsCodeLogin() {
        AccountSteps.openLogin(app);
        // Switches the login screen to its SMS-code mode, which uses phone2 instead of phone1.
        app.tap("verify_code_view");
        app.type("phone2", "13900000000");
        app.tap("get_btn");
        assertEquals("发送成功", app.latestToast());
        String code = app.server().getStore().lastCode("13900000000");
        assertNotNull(code);

        // A code that differs from the sent one whatever its value, so the refusal is certain.
        app.type("code", "000000".equals(code) ? "111111" : "000000");
        app.tap("agree");
        app.tap("tv_ok");
        assertEquals("验证码错误或已失效", app.latestToast());

        app.type("code", code);
        app.tap("tv_ok");
        assertEquals("登录成功", app.latestToast());
        // A second seeded account, 1002, shows SMS login picks the account by mobile.
        assertEquals(1002, app.server().getStore().session(App.getUserInfo().token).accountId);
        app.tap("tv_ok");
        app.tap("main_tab_work");
        assertEquals("李四", app.text("user_name"));
    }
}
