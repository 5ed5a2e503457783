/*
 * Signs up for auctions through each list row's promise_money button and checks the money
 * movements in the server store. A deposit sign-up passes a rules dialog whose button unlocks
 * after 5 seconds and also needs the rules checkbox. It then moves the deposit from margin to
 * freeze in company 3001's finance row for seller 2001 and writes a marginHistory row. A free
 * sign-up posts at once. A missing qualification shows a dialog, and a deposit above the available
 * margin sends the user to MyFundFragment.
 */
package com.garvitor.pk;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.Lists;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;
import com.garvitor.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign up: qualification check, the rules dialog, the deposit from the margin or a free sign-up. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Assigned by each test; tearDown stops it.
     */
    private AppDriver app;

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Company 3001's finance row for the given seller, found under the store's lock, or null if
     * there is none.
     */
    private JSONObject account(long sellerId) {
        Store store = app.server().getStore();
        synchronized (store) {
            for (JSONObject f : store.findAll("finances", "memberId", 3001)) {
                if (f.getLongValue("sellerId") == sellerId) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Company 3001's deposit on an auction; null means no sign-up was recorded.
     */
    private JSONObject deposit(long auId) {
        Store store = app.server().getStore();
        synchronized (store) {
            for (JSONObject d : store.findAll("pkDeposits", "auId", auId)) {
                if (d.getLongValue("memberId") == 3001) {
                    return d;
                }
            }
        }
        return null;
    }

    @Test
    public void signUpWithDepositAndFree() throws Exception {
        app = AccountSteps.loggedIn();
        app.tap("main_tab_pk");
        Lists.tapInRow(app, "聚合MDI 周度竞价（即将开始）", "promise_money");
        assertEquals("已阅读（5s）", app.text("tv_ok"));
        // Tapped once while counting down, then by its plain label after the 5 s wait.
        app.tap("tv_ok");
        app.waitMs(5000);
        app.tap("已阅读");
        assertEquals("10000.0", app.text("money"));
        assertEquals("50000.0", app.text("able_money"));
        app.tap("tv_ok");
        // Submitting before ticking the checkbox is refused.
        assertEquals("请认真阅读并同意《竞价规则》后可参与竞价", app.latestToast());
        app.tap("checkbox");
        app.tap("tv_ok");
        assertEquals("缴纳成功", app.latestToast());
        assertNotNull(deposit(8002));
        // 50000 minus the 10000 deposit leaves 40000 margin, with 10000 frozen.
        assertEquals(40000, account(2001).getIntValue("margin"));
        assertEquals(10000, account(2001).getIntValue("freeze"));
        // The history row for PK20240002 records the freeze: status 10 and the amount.
        JSONObject frozen = PkSteps.row(app, "marginHistory", "auCode", "PK20240002");
        assertEquals("10", frozen.getString("status"));
        assertEquals(10000, frozen.getIntValue("marginAmount"));
        String screen = app.screen();
        assertTrue(screen, PkSteps.rowShows(app, "聚合MDI 周度竞价（即将开始）", "已参与"));

        // The free sign-up opens no dialog; a deposit row is still made while the margin stays at
        // 40000.
        Lists.tapInRow(app, "纯MDI 会员专场（免保证金报名）", "promise_money");
        assertEquals("报名成功", app.latestToast());
        assertNotNull(deposit(8006));
        assertEquals(40000, account(2001).getIntValue("margin"));
        assertTrue(PkSteps.rowShows(app, "纯MDI 会员专场（免保证金报名）", "已参与"));
    }

    @Test
    public void notEnoughMarginOrNoQualification() throws Exception {
        app = AccountSteps.loggedIn();
        app.tap("main_tab_pk");
        app.tap("即将开始");
        // Without the qualification only a dialog shows, closed with tv_ok.
        Lists.tapInRow(app, "聚丙烯 拉丝级竞价（即将开始）", "promise_money");
        assertEquals("您没有购买该产品的相关资质，如有需要，请联系业务人员了解！（该产品不在贵公司的经营范围内）",
                app.text("content"));
        app.tap("tv_ok");

        Lists.tapInRow(app, "TDI 大宗竞价（保证金6万）", "promise_money");
        app.waitMs(5000);
        app.tap("已阅读");
        // 60000 is needed against 50000 available, so tv_ok opens the funds screen instead of
        // paying. No deposit is made and the margin is unchanged.
        assertEquals("60000.0", app.text("money"));
        assertEquals("50000.0", app.text("able_money"));
        app.tap("tv_ok");
        assertTrue(app.screenName(), app.screenName().startsWith("MyFundFragment"));
        assertNull(deposit(8007));
        assertEquals(50000, account(2001).getIntValue("margin"));
    }
}
