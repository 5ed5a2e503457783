/*
 * Covers the login state across screens. Logging out from Settings takes two confirmations and
 * leaves both tabs showing their logged-out texts; message_center then leads to the login screen.
 * The resume test logs in a user with no chosen company, then renames that user through a second
 * login made by HTTP. The Work tab shows the new name only after it resumes. The last test resets
 * the password by HTTP, after which the app's next request logs out and opens the login screen.
 */
package com.garvitor.account;

import com.alibaba.fastjson.JSONObject;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Log out from Settings; user and company refreshed on resume, the first company chosen when
 * none is; a 401 while logged in logs out and opens the login gate.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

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
    public void logOutFromSettings() {
        app.login("13800000000", "a123456");
        app.tap("main_tab_work");
        app.tap("setting");
        app.tap("tv_ok");
        // The first tv_ok opened a confirmation; only the second one logs out.
        assertTrue(app.screen(), app.screen().contains("确定退出当前账号？"));
        app.tap("tv_ok");

        assertFalse(App.isLogin());
        assertTrue(app.screenName(), app.screenName().startsWith("MainFragment > TabWorkFragment"));
        assertEquals("点击登录", app.text("user_name"));
        app.tap("main_tab_home");
        assertEquals("未登录", app.text("company_name"));
        app.tap("message_center");
        assertTrue(app.screenName(), app.screenName().startsWith("LoginFragment"));
    }

    @Test
    public void userAndCompanyRefreshedOnResume() throws Exception {
        // 13600000000 works for one company but has chosen none: Home picks the first one.
        app.login("13600000000", "d123456");
        // Home fell back to the first company, and the session records member 3003 for it.
        assertEquals("宁波北仑能源有限公司", app.text("company_name"));
        Store.Session session = app.server().getStore().session(App.getUserInfo().token);
        assertEquals(3003, session.memberId);

        // The name is changed on another device; the Work tab shows it once it resumes.
        String other = AccountSteps.call(app, "app/PwdLogin", login("13600000000", "d123456"), null).body.getString("token");
        JSONObject name = new JSONObject();
        name.put("empName", "赵六六");
        assertEquals(200, AccountSteps.call(app, "app/UserModify", name, other).status);
        app.tap("main_tab_work");
        // Just switching tabs still shows the old name 赵六; the new one appears only after a
        // resume.
        assertEquals("赵六", app.text("user_name"));
        app.tap("setting");
        // Opening Settings and coming back resumes the Work tab, which fetches the user and
        // company again.
        app.back();
        assertEquals("赵六六", app.text("user_name"));
        assertEquals("宁波北仑能源有限公司", app.text("company_name"));
    }

    @Test
    public void unauthorizedLogsOutAndOpensLogin() throws Exception {
        app.login("13800000000", "a123456");
        // The password is reset on another device, which ends this login.
        JSONObject mobile = new JSONObject();
        mobile.put("mobile", "13800000000");
        // Asking for a code by HTTP puts it in the store, where the reset below reads it.
        AccountSteps.call(app, "app/VerifyCode", mobile, null);
        JSONObject reset = new JSONObject();
        reset.put("mobile", "13800000000");
        reset.put("code", app.server().getStore().lastCode("13800000000"));
        reset.put("password", "new-pass-1");
        assertEquals(200, AccountSteps.call(app, "app/PwdForget", reset, null).status);

        // message_center needs a request with the old token; its refusal logs the app out and
        // opens the login screen.
        app.tap("message_center");
        assertFalse(App.isLogin());
        assertTrue(app.screenName(), app.screenName().startsWith("LoginFragment"));
        // Two backs leave the login screen and reach Home, which now shows the logged-out text.
        app.back();
        app.back();
        assertEquals("未登录", app.text("company_name"));
        // The locally saved user is cleared as well, not only the in-memory login.
        assertNull(App.getLocalUserInfo());
    }

    /**
     * Body for app/PwdLogin; the mobile goes in the username field.
     */
    private static JSONObject login(String mobile, String password) {
        JSONObject o = new JSONObject();
        o.put("username", mobile);
        o.put("password", password);
        return o;
    }
}
