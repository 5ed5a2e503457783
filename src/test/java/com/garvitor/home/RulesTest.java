/*
 * Opens each rules and agreement page and checks that the web view received the HTML stored for
 * that page's code in the helps table. assertPage holds the checks shared by pages shown in
 * WebViewFragment and goes back afterwards, so each following tap starts from the screen that
 * opened the previous page. The app is started with AppDriver.start, so the first test meets the
 * first-run dialog, follows one of its links and then dismisses it with tv_ok before using Home.
 */
package com.garvitor.home;

import android.webkit.WebView;

import com.garvitor.R;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;
import com.garvitor.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules and agreements: WebViewFragment with each type code, from Home, login and the first-run dialog. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private AppDriver app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.start();
        store = app.server().getStore();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * The page must have just been opened by a tap: it checks the screen and the title, checks
     * that the loaded HTML includes the contentsNote of the helps row with this code, and then
     * goes back so the caller can tap the next link.
     */
    private void assertPage(String title, String code) {
        assertTrue(app.screenName(), app.screenName().startsWith("WebViewFragment"));
        assertEquals(title, app.text("title"));
        WebView web = app.topFragment().getView().findViewById(R.id.web_view);
        // getLastLoadDataWithBaseURL returns what was passed to loadDataWithBaseURL, so the page
        // is expected to be loaded as data built from the store row, not fetched by URL.
        String data = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(data, data.contains(store.find("helps", "code", code).getString("contentsNote")));
        app.back();
    }

    @Test
    public void rulesAndAgreements() {
        // The first-run dialog's links open WebViewActivity (type 4, 5).
        app.tap("《用户协议》");
        // Links in the first-run dialog open WebViewActivity instead of the WebViewFragment used
        // elsewhere, so the checks are written out here rather than done through assertPage.
        assertEquals("WebViewActivity > ContentFragment", app.screenName());
        assertEquals("用户协议", app.text("title"));
        String data = shadowOf((WebView) app.view("web_view")).getLastLoadDataWithBaseURL().data;
        assertTrue(data, data.contains(store.find("helps", "code", "YHXY").getString("contentsNote")));
        app.back();
        // Dismisses the first-run dialog so that Home's links can be tapped.
        app.tap("tv_ok");

        app.tap("transaction_rules");
        assertPage("挂牌交易规则", "GPJY");
        app.tap("entry_agreement");
        assertPage("入市协议", "RSXY");
        app.tap("anti_fraud");
        // The anti_fraud link opens the page titled 联系我们, whose code is FZPZS.
        assertPage("联系我们", "FZPZS");

        // The login and register screens link to their own agreements; register is reached from
        // login, and its agreement is the same RSXY page that Home shows.
        AccountSteps.openLogin(app);
        app.tap("user_agreement");
        assertPage("用户协议", "YHXY");
        app.tap("privacy_agreement");
        assertPage("隐私协议", "YHYS");
        app.tap("register");
        app.tap("in_agreement");
        assertPage("入市协议", "RSXY");
    }

    @Test
    public void pdfOpensThroughTheBundledViewer() throws Exception {
        // Dismisses the first-run dialog, then logs in to reach the company's passport page.
        app.tap("tv_ok");
        app.login("13800000000", "a123456");
        app.tap("我的公司");
        app.tap("杭州西湖化工贸易有限公司");
        app.tap("company_passport_modify");
        app.tap("example_file");
        assertTrue(app.screenName(), app.screenName().startsWith("WebViewFragment"));
        assertEquals("示例文件", app.text("title"));
        WebView web = app.topFragment().getView().findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // The sample PDF opens in the bundled index.html asset, with an address on the server
        // passed as the query string.
        assertTrue(url, url.startsWith("file:///android_asset/index.html?" + app.server().getBaseUrl()));
        // Opening the asset throws if index.html is not packaged, which fails the test.
        app.activity().getAssets().open("index.html").close();
    }
}
