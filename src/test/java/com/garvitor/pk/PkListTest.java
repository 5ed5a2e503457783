/*
 * Checks the auction tab's lists by status, logged in and logged out, by reading the rendered list
 * text through Lists.screen and Lists.reveal. Before the tab opens, auction 8006's times are moved
 * so it starts in 3 minutes and shows a countdown. Tapping a running auction opens its detail only
 * when logged in.
 */
package com.garvitor.pk;

import com.garvitor.Lists;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Browse auctions by status: the four lists, the sign-up buttons, the start countdown. */
@RunWith(RobolectricTestRunner.class)
public class PkListTest {

    /**
     * Assigned by each test; tearDown stops it.
     */
    private AppDriver app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void listsByStatus() throws Exception {
        app = AccountSteps.loggedIn();
        // A negative beganMinutesAgo of -3 puts the start 3 minutes ahead. By the time the list
        // renders, the countdown reads 02:5x, which the date assertion matches by prefix.
        PkSteps.setTimes(app, 8006, -3, 60);
        app.tap("main_tab_pk");
        String screen = Lists.screen(app);
        // Quoted substrings match whole label texts in Lists.screen's output, not parts of longer
        // ones.
        assertTrue(screen, screen.contains("\"TDI 专场竞价（竞价中）\""));
        assertTrue(screen, screen.contains("\"已参与\""));
        assertTrue(screen, screen.contains("\"缴纳保证金\""));
        assertTrue(screen, screen.contains("\"报名\""));
        assertFalse("unpublished auctions are not listed", screen.contains("纯MDI 月末竞价（待发布）"));
        assertTrue(screen, screen.contains("date TextView \"02:5"));

        app.tap("即将开始");
        assertTrue(Lists.reveal(app, "聚合MDI 周度竞价（即将开始）"));
        assertFalse(Lists.reveal(app, "TDI 专场竞价（竞价中）"));
        app.tap("竞价中");
        assertTrue(Lists.reveal(app, "TDI 专场竞价（竞价中）"));
        assertFalse(Lists.reveal(app, "聚合MDI 周度竞价（即将开始）"));
        app.tap("历史参与");
        assertTrue(Lists.reveal(app, "TDI 专场竞价（竞价中）"));
        // The history tab holds both the running and the ended auction, plus a traded-tonnage line
        // of 0.0 t.
        assertTrue(Lists.reveal(app, "液化丙烷 竞价（已结束）"));
        assertTrue(Lists.reveal(app, "成交吨数：0.0吨"));
        assertFalse(Lists.reveal(app, "聚合MDI 周度竞价（即将开始）"));

        Lists.tap(app, "TDI 专场竞价（竞价中）");
        assertTrue(app.screenName(), app.screenName().startsWith("TabPkDetailFragment"));
    }

    @Test
    public void loggedOutSeesListOnly() throws Exception {
        // Started without logging in, so the deposit button is absent and tapping an auction
        // leaves the main tab in place.
        app = AccountSteps.start();
        app.tap("main_tab_pk");
        assertTrue(Lists.reveal(app, "聚合MDI 周度竞价（即将开始）"));
        assertFalse(app.shows("缴纳保证金"));
        Lists.tap(app, "TDI 专场竞价（竞价中）");
        assertTrue(app.screenName(), app.screenName().startsWith("MainFragment > TabPkFragment"));
    }
}
