package com.garvitor.trade;

import com.garvitor.Lists;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Browse products by category with the 可购买 filter. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private AppDriver app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void browseByCategoryWithCanBuyFilter() throws Exception {
        app = AccountSteps.loggedIn();
        app.tap("main_tab_trade");
        assertTrue(Lists.reveal(app, "纯MDI 250kg桶装"));
        assertTrue(app.shows("18,300"));
        assertFalse("a tender product is filtered out", Lists.reveal(app, "液化丙烷"));

        app.tap("can_buy");
        assertTrue(Lists.reveal(app, "液化丙烷"));
        assertTrue(app.shows("暂无报价"));

        app.tap("聚氨酯");
        app.tap("show_cate");
        app.tap("TDI");
        assertTrue(Lists.reveal(app, "TDI 80/20"));
        assertFalse(Lists.reveal(app, "纯MDI 250kg桶装"));

        app.tap("石化");
        assertTrue(Lists.reveal(app, "聚丙烯 PP 注塑级"));
        assertFalse(Lists.reveal(app, "TDI 80/20"));
        Lists.tap(app, "丙烯 聚合级");
        assertEquals("该产品已售罄", app.latestToast());
        assertTrue(app.screenName(), app.screenName().startsWith("MainFragment > TabTradeFragment"));
    }

    @Test
    public void productsNeedLogin() throws Exception {
        app = AccountSteps.start();
        app.tap("main_tab_trade");
        assertTrue(app.shows("聚氨酯"));
        assertFalse(app.shows("纯MDI 250kg桶装"));
        app.tap("can_buy");
        assertTrue(app.screenName(), app.screenName().startsWith("LoginFragment"));
    }
}
