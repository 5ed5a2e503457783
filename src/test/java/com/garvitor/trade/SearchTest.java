package com.garvitor.trade;

import com.garvitor.Lists;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search products and auctions by keyword, with the local search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private AppDriver app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void searchProductsAndAuctionsWithHistory() throws Exception {
        app = AccountSteps.loggedIn();
        app.tap("main_tab_trade");
        app.tap("search_layout");
        app.search("search_edit", "MDI");
        assertTrue(app.shows("纯MDI 250kg桶装"));
        assertTrue(app.shows("聚合MDI PM-200"));
        assertFalse(app.shows("TDI 80/20"));

        app.tap("竞价");
        assertTrue(Lists.reveal(app, "聚合MDI 周度竞价（即将开始）"));
        assertFalse(app.shows("TDI 专场竞价（竞价中）"));

        app.back();
        app.tap("search_layout");
        assertTrue(app.shows("MDI"));
        app.tap("MDI");
        assertTrue(app.shows("聚合MDI PM-200"));
    }
}
