/*
 * Drives the settings screen of a fresh app on Robolectric through AppDriver: taps by view id or
 * text, then checks titles, the top fragment's WebView shadow and records in the server's store.
 * The agreement and about pages are compared with the store records they should render. The second
 * test shows that the switch state sits in SharedPreferences under a key built from the account
 * id, and that reopening the screen reads that key instead of asking the server again.
 */
package com.garvitor.account;

import android.view.View;
import android.webkit.WebView;

import com.garvitor.App;
import com.garvitor.R;
import com.garvitor.host.AppDriver;
import com.garvitor.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: help, agreements, about (WebViewFragment types 2, 4, 5, 1) and the login-only switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AccountSteps.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private ShadowWebView web() {
        // Looks up web_view in whichever fragment is on top, so call it only while a WebView page
        // is showing.
        return shadowOf((WebView) app.topFragment().getView().findViewById(R.id.web_view));
    }

    private String page() {
        // Agreement and about pages load HTML with loadDataWithBaseURL, while help loads a URL;
        // the method returns null when nothing was loaded with HTML.
        ShadowWebView.LoadDataWithBaseURL data = web().getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    @Test
    public void helpAgreementsAbout() {
        app.tap("main_tab_work");
        app.tap("setting");
        assertEquals("应用设置", app.text("title"));
        // Logged out, the switch row is absent from the screen dump.
        assertFalse(app.screen().contains("setting_switch"));

        app.tap("setting_help");
        assertEquals("使用帮助", app.text("title"));
        assertEquals("https://www.chem-trade.example/help", web().getLastLoadedUrl());
        app.back();
        app.tap("user_agreement");
        assertEquals("用户协议", app.text("title"));
        // The page text is the failure message, so a failed check prints what was rendered.
        assertTrue(page(), page().contains(app.server().getStore().find("helps", "code", "YHXY").getString("contentsNote")));
        app.back();
        app.tap("privacy_agreement");
        assertEquals("隐私协议", app.text("title"));
        assertTrue(page(), page().contains(app.server().getStore().find("helps", "code", "YHYS").getString("contentsNote")));
        app.back();
        app.tap("setting_about");
        assertEquals("关于我们", app.text("title"));
        assertTrue(page(), page().contains(app.server().getStore().find("news", "iid", 926).getString("contentsNote")));
    }

    @Test
    public void switchOnlyWhenLoggedIn() {
        app.login("13800000000", "a123456");
        app.tap("main_tab_work");
        app.tap("setting");
        View layout = app.topFragment().getView().findViewById(R.id.setting_switch_layout);
        assertEquals(View.VISIBLE, layout.getVisibility());
        app.tap("setting_switch");
        // The request from the switch writes deleteRole on account 1001, the account logged in
        // above.
        assertNotNull(app.server().getStore().account(1001).getString("deleteRole"));
        assertEquals("1", SharedPreferencesUtils.getStringValue(App.getUserInfo().accountId + "_switch_on"));

        app.back();
        // Opening the screen again shows the switch on without sending the request again.
        app.server().getStore().account(1001).remove("deleteRole");
        app.tap("setting");
        assertTrue(app.screen(), app.screen().contains("setting_switch Switch") && app.screen().contains("[checked]"));
        assertNull(app.server().getStore().account(1001).getString("deleteRole"));
        app.tap("setting_switch");
        // Turning the switch off stores an empty string under the same key instead of removing it.
        assertEquals("", SharedPreferencesUtils.getStringValue(App.getUserInfo().accountId + "_switch_on"));
    }
}
