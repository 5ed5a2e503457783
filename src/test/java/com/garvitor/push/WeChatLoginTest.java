package com.garvitor.push;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.App;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;
import com.garvitor.host.WeChatStandIn;
import com.garvitor.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * WeChat login: a WeChat user without an account binds a mobile on BindNewPhoneFragment and is
 * logged in; the next WeChat login of that user logs in at once.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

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
    public void newWeChatUserBindsAPhoneThenLogsInDirectly() throws Exception {
        WeChatStandIn weChat = WeChatStandIn.install("zhangsan");
        Store store = app.server().getStore();

        AccountSteps.openLogin(app);
        app.tap("wx_login");
        assertEquals("同意用户使用协议和隐私协议", app.latestToast());
        assertNull(weChat.answer());

        app.tap("agree");
        app.tap("wx_login");
        ActivityController<? extends Activity> entry = weChat.answer();
        app.settle();
        assertTrue(entry.get().isFinishing());
        assertTrue(app.screenName(), app.screenName().startsWith("BindNewPhoneFragment"));
        assertFalse(App.isLogin());
        JSONObject wxAccount = store.find("accounts", "openid", "wx_zhangsan");
        assertNull(wxAccount.getString("mobile"));

        app.tap("tv_ok");
        assertEquals("手机号不能为空", app.latestToast());
        app.type("phone", "13800000000");
        app.tap("get_btn");
        assertEquals("发送成功", app.latestToast());
        String code = store.lastCode("13800000000");
        app.type("code", "000000".equals(code) ? "111111" : "000000");
        app.tap("tv_ok");
        assertEquals("验证码错误或已失效", app.latestToast());
        assertFalse(App.isLogin());
        app.type("code", code);
        app.tap("tv_ok");
        assertEquals("绑定成功", app.latestToast());
        assertTrue(App.isLogin());
        assertEquals("13800000000", App.getUserInfo().mobile);
        assertEquals(1001, store.session(App.getUserInfo().token).accountId);
        assertEquals("wx_zhangsan", store.accountByMobile("13800000000").getString("openid"));
        assertTrue(app.screenName(), app.screenName().startsWith("MainFragment"));

        app.tap("main_tab_work");
        app.tap("setting");
        app.tap("tv_ok");
        app.tap("tv_ok");
        assertFalse(App.isLogin());

        AccountSteps.openLogin(app);
        app.tap("agree");
        app.tap("wx_login");
        weChat.answer();
        app.settle();
        assertEquals("登录成功", app.latestToast());
        assertTrue(App.isLogin());
        assertEquals(1001, store.session(App.getUserInfo().token).accountId);
        assertTrue(app.screenName(), app.screenName().startsWith("LoginSuccessFragment"));
        app.tap("tv_ok");
        app.tap("main_tab_work");
        assertEquals("张三", app.text("user_name"));
    }
}
