package com.garvitor.home;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvitor.R;
import com.garvitor.account.AccountSteps;
import com.garvitor.activity.ServiceCenterActivity;
import com.garvitor.activity.WebViewActivity;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B6 customer service: ServiceCenterActivity opens from each tab and the product detail, 联系我们 shows its page. */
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

    private Intent opened() {
        Intent intent = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(ServiceCenterActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void serviceCenterFromEveryPlace() {
        app.tap("service_center");
        Intent intent = opened();
        for (String tab : new String[]{"main_tab_trade", "main_tab_pk", "main_tab_work"}) {
            app.tap(tab);
            app.tap("service_center");
            opened();
        }
        app.tap("main_tab_home");
        app.tap("纯MDI 250kg桶装");
        app.tap("service_center");
        opened();

        ActivityController<ServiceCenterActivity> center = Robolectric.buildActivity(ServiceCenterActivity.class, intent).setup();
        assertEquals("客服中心", ((TextView) center.get().findViewById(R.id.title)).getText().toString());
        center.get().findViewById(R.id.service_contact_us).performClick();
        ShadowActivity shadow = shadowOf(center.get());
        Intent contact = shadow.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), contact.getComponent().getClassName());
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, contact).setup();
        app.settle();
        assertEquals("联系我们", ((TextView) web.get().findViewById(R.id.title)).getText().toString());
        String page = shadowOf((WebView) web.get().findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("反诈骗提示"));
        web.get().findViewById(R.id.back).performClick();
        assertTrue(web.get().isFinishing());
        center.get().findViewById(R.id.back).performClick();
        assertTrue(center.get().isFinishing());
        assertEquals(View.VISIBLE, app.activity().findViewById(R.id.main_container).getVisibility());
    }
}
