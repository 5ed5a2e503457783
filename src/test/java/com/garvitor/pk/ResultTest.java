/*
 * Ends auction 8003 by moving its times in the server store, then checks the result panel for a
 * winner and for a loser. The winner test bids through the UI and follows company 3001's
 * pkDeposits row to the order the server created. The loser test first places a larger competing
 * bid as another account through the API. Both tests put the end 45 minutes back, past the
 * 30-minute evaluation.
 */
package com.garvitor.pk;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The result panel when the auction is over: won (去订单 opens the order) or lost. */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    /**
     * Assigned by each test; tearDown stops it.
     */
    private AppDriver app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void wonAuctionOpensItsOrder() throws Exception {
        app = AccountSteps.loggedIn();
        app.tap("main_tab_pk");
        app.tap("TDI 专场竞价（竞价中）");
        app.type("pk_price_mid", "14580");
        // 40 t at 14580 is what the created order's line must carry as purchase weight and final
        // price.
        app.type("pk_weight_mid", "40");
        app.tap("post_price");
        app.tap("确认出价");
        assertEquals("出价成功", app.latestToast());

        // the bidding ended 45 minutes ago; its evaluation (30 minutes) too
        PkSteps.setTimes(app, 8003, 100, -45);
        // Gives the detail screen time to refresh into the ended state.
        app.waitMs(1000);
        assertTrue(app.shows("已结束"));
        String result = app.text("pk_result_product_number");
        assertTrue(result, result.startsWith("您好，您参与的当前竞价PK20240003已中标。\n请于"));

        // The loop keeps the last deposit of member 3001. Its orderId links the won auction to its
        // order.
        JSONObject deposit = null;
        for (JSONObject d : app.server().getStore().findAll("pkDeposits", "auId", 8003)) {
            deposit = d.getLongValue("memberId") == 3001 ? d : deposit;
        }
        JSONObject order = PkSteps.row(app, "orders", "orderId", deposit.getLongValue("orderId"));
        assertNotNull(order);
        assertEquals("20", order.getString("transType"));
        assertEquals("10", order.getString("biddingDeductStatus"));
        JSONObject line = order.getJSONArray("lines").getJSONObject(0);
        assertEquals(0, new BigDecimal("40").compareTo(line.getBigDecimal("purchaseWeight")));
        assertEquals(0, new BigDecimal("14580").compareTo(line.getBigDecimal("finalPrice")));

        // pk_go_order opens that same order, so the detail screen contains its code.
        app.tap("pk_go_order");
        assertTrue(app.screenName(), app.screenName().startsWith("OrderDetailFragment"));
        assertTrue(app.screen().contains(order.getString("orderCode")));
    }

    @Test
    public void outbidAuctionIsLost() throws Exception {
        app = AccountSteps.loggedIn();
        // A second account logs in through the API. Its token is used only for the competing bid.
        AccountSteps.Answer login = AccountSteps.call(app, "app/PwdLogin",
                JSONObject.parseObject("{\"username\":\"13700000000\",\"password\":\"c123456\"}"), null);
        // 60 t at 14600, 40 above the last price.
        JSONObject bid = JSONObject.parseObject("{\"auId\":8003,\"confirmPrice\":\"14600\",\"confirmQuantity\":\"60\"}");
        assertEquals(200, AccountSteps.call(app, "app/PkAddDiscuss", bid, login.body.getString("token")).status);

        app.tap("main_tab_pk");
        app.tap("TDI 专场竞价（竞价中）");
        // Posting with the form as it opens places this company's bid, and the toast confirms it
        // was taken.
        app.tap("post_price");
        assertEquals("出价成功", app.latestToast());
        PkSteps.setTimes(app, 8003, 100, -45);
        app.waitMs(1000);
        assertEquals("竞拍失败！", app.text("pk_result_fail_title"));
        // Only member 3003's deposit carries an orderId. Every other deposit, including 3001's,
        // gets no order.
        for (JSONObject d : app.server().getStore().findAll("pkDeposits", "auId", 8003)) {
            assertEquals(d.getLongValue("memberId") == 3003, d.containsKey("orderId"));
        }
    }
}
