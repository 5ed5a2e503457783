/*
 * Checks that the service centre opens from the service_center control on each of the four main
 * tabs and on a product detail, and that back returns to where it was opened. opened holds the two
 * checks made each time: the screen name and the title.
 */
package com.garvitor.home;

import android.view.View;
import android.webkit.WebView;

import com.garvitor.R;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Customer service: ServiceCenterActivity opens from each tab and the product detail, 联系我们 shows its page. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCenterTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AccountSteps.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void opened() {
        assertEquals("ServiceCenterActivity", app.screenName());
        assertEquals("客服中心", app.text("title"));
    }

    @Test
    public void serviceCenterFromEveryPlace() {
        app.tap("service_center");
        opened();
        app.back();
        // Home was covered just above; the loop repeats the same open, check and back round on the
        // other three tabs.
        for (String tab : new String[]{"main_tab_trade", "main_tab_pk", "main_tab_work"}) {
            app.tap(tab);
            app.tap("service_center");
            opened();
            app.back();
        }
        app.tap("main_tab_home");
        // Tapping a product on Home opens its detail, a fifth place the service centre is opened
        // from.
        app.tap("纯MDI 250kg桶装");
        app.tap("service_center");
        opened();

        app.tap("service_contact_us");
        assertEquals("WebViewActivity > ContentFragment", app.screenName());
        assertEquals("联系我们", app.text("title"));
        WebView web = (WebView) app.view("web_view");
        // The contact page is loaded as data, and its HTML must carry the anti-fraud notice.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("反诈骗提示"));
        // The screen's own back control is used; two taps unwind the contact page, then the
        // service centre.
        app.tap("back");
        opened();
        app.tap("back");
        assertTrue(app.screenName(), app.screenName().startsWith("TradeDetailFragment"));
        // Back on the product detail, the main container is visible again.
        assertEquals(View.VISIBLE, app.activity().findViewById(R.id.main_container).getVisibility());
    }
}
