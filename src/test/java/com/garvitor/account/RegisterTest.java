/*
 * Drives registration from the login screen. sendCode types a mobile, asks for a code and reads it
 * from the server store. A valid registration stores the password as typed and logs in with a
 * session for the new account. The masked mobile shows as the user name, and after logging out
 * from Settings the same password logs in again. The checks test runs the screen's rules in order:
 * empty mobile, weak password, unticked agreement, then an already registered mobile.
 */
package com.garvitor.account;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.App;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Register an account: logged in at once; the screen's own password and agreement rules. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AccountSteps.start();
        AccountSteps.openLogin(app);
        app.tap("register");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private String sendCode(String mobile) {
        app.type("phone", mobile);
        app.tap("get_btn");
        // The success toast is checked before the store is read, so a refused send fails here
        // rather than at the code.
        assertEquals("发送成功", app.latestToast());
        return app.server().getStore().lastCode(mobile);
    }

    @Test
    public void registerLogsInAtOnce() {
        app.type("code", sendCode("13800000001"));
        app.type("password", "abc12345!");
        app.tap("agree");
        app.tap("tv_ok");

        assertEquals("注册成功", app.latestToast());
        JSONObject account = app.server().getStore().accountByMobile("13800000001");
        assertNotNull(account);
        assertEquals("abc12345!", account.getString("password"));
        assertTrue(App.isLogin());
        // The session behind App's token belongs to the account just created, so registration
        // itself logged in.
        assertEquals(account.getLongValue("accountId"),
                app.server().getStore().session(App.getUserInfo().token).accountId);
        assertTrue(app.screenName(), app.screenName().startsWith("MainFragment"));
        app.tap("main_tab_work");
        // With no name set, the user name is the mobile with its middle four digits masked.
        assertEquals("138****0001", app.text("user_name"));

        // The new password works for the next login.
        app.tap("setting");
        // The first tv_ok is the logout button in Settings; the second confirms the dialog.
        app.tap("tv_ok");
        app.tap("tv_ok");
        assertFalse(App.isLogin());
        app.login("13800000001", "abc12345!");
        assertEquals(account.getLongValue("accountId"),
                app.server().getStore().session(App.getUserInfo().token).accountId);
    }

    @Test
    public void registerChecks() {
        app.tap("tv_ok");
        assertEquals("手机号不能为空", app.latestToast());

        app.type("code", sendCode("13800000001"));
        // abc12345 is refused while abc12345! passes below, so here the rule turns on the special
        // character.
        app.type("password", "abc12345");
        app.tap("tv_ok");
        assertEquals("英文,字母大小写加数字特殊字符长度8位以上", app.latestToast());

        app.type("password", "abc12345!");
        app.tap("tv_ok");
        assertEquals("同意用户使用协议和隐私协议", app.latestToast());
        // None of the refused attempts created an account.
        assertNull(app.server().getStore().accountByMobile("13800000001"));

        // 13800000000 is the seeded admin, so the last refusal comes from the server's duplicate
        // check.
        app.type("phone", "13800000000");
        app.tap("agree");
        app.tap("tv_ok");
        assertEquals("该手机号已注册", app.latestToast());
        assertFalse(App.isLogin());
    }
}
