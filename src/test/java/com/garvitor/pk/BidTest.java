/*
 * Bids on auction 8003 from its detail screen and from the card in the participating list. Each
 * outcome is checked against company 3001's rows in the store's pkBids table. The app screens a
 * price against the last price, 14560: at or below it the bid posts at once, 20 above it asks for
 * confirmation, and the high quota refuses locally. The price step and the minimum quantity are
 * refused by the server.
 */
package com.garvitor.pk;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;
import com.garvitor.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Watch an auction and bid (low / high quota); bid from a card of my participating auctions. */
@RunWith(RobolectricTestRunner.class)
public class BidTest {

    /**
     * Assigned by each test, since there is no setUp; tearDown relies on that.
     */
    private AppDriver app;

    @After
    public void tearDown() {
        app.stop();
    }

    /** Company 3001's bids on an auction, oldest first. */
    private List<JSONObject> myBids(long auId) {
        Store store = app.server().getStore();
        List<JSONObject> out = new ArrayList<>();
        synchronized (store) {
            for (JSONObject b : store.findAll("pkBids", "auId", auId)) {
                // Only the logged-in company 3001 counts, so other members' bids on the same
                // auction are ignored.
                if (b.getLongValue("memberId") == 3001) {
                    out.add(b);
                }
            }
        }
        return out;
    }

    @Test
    public void watchAndBid() throws Exception {
        app = AccountSteps.loggedIn();
        app.tap("main_tab_pk");
        app.tap("TDI 专场竞价（竞价中）");
        assertTrue(app.screenName(), app.screenName().startsWith("TabPkDetailFragment > PkDetailFragment"));
        assertTrue(app.shows("竞价中"));
        assertTrue(app.shows("14560.0元"));
        assertTrue(app.shows("14560.0"));

        // no higher than the last price: within the low quota, posted at once
        app.type("pk_weight_mid", "10");
        app.tap("post_price");
        assertEquals("出价成功", app.latestToast());
        assertEquals(1, myBids(8003).size());
        // The wait lets the detail refresh before the my-bids row is read.
        app.waitMs(1000);
        assertTrue(app.shows("我的出价"));
        assertTrue(PkSteps.rowShows(app, "我的出价", "10.0"));

        // 20 above the last price reaches the low quota: asked first
        app.type("pk_price_mid", "14580");
        app.tap("post_price");
        assertEquals("您本次出价较高，请确认竞拍出价", app.text("content"));
        app.tap("确认出价");
        assertEquals("出价成功", app.latestToast());
        // The second row is the confirmed bid: 14560 plus 20 gives 14580.
        assertEquals(0, new BigDecimal("14580").compareTo(myBids(8003).get(1).getBigDecimal("confirmPrice")));
        app.waitMs(1000);
        assertTrue(app.shows("14580.0元"));

        // the high quota (1000) refuses without asking the stand-in
        app.type("pk_price_mid", "15600");
        app.tap("post_price");
        assertEquals("您本次出价过高，请重新输入价格", app.text("content"));
        app.tap("重新出价");
        // Still two rows after choosing to re-enter, so the refused price never posted.
        assertEquals(2, myBids(8003).size());

        // the stand-in's own checks: the price step and the minimum quantity
        app.type("pk_price_mid", "14590");
        app.tap("post_price");
        // 14590 is 30 above 14560, not a multiple of the 20 step.
        assertEquals("出价须按加价梯度20元/吨递增", app.latestToast());
        app.type("pk_price_mid", "14580");
        // The price is valid again, but 2 t is under the 5 t minimum.
        app.type("pk_weight_mid", "2");
        app.tap("post_price");
        assertEquals("竞拍数量不能小于起拍量5吨", app.latestToast());
        assertEquals(2, myBids(8003).size());

        // a cleared price: the steppers and the post button leave it as it is
        app.type("pk_price_mid", "");
        app.tap("price_minus_btn");
        app.tap("price_plus_btn");
        app.tap("post_price");
        assertEquals("", app.text("pk_price_mid"));
        assertEquals(2, myBids(8003).size());
    }

    @Test
    public void bidFromParticipatingCard() throws Exception {
        app = AccountSteps.loggedIn();
        app.tap("main_tab_pk");
        app.tap("attending");
        app.waitMs(1000);
        assertTrue(app.screenName(), app.screenName().startsWith("PkAttendingFragment"));
        assertTrue(PkSteps.rowShows(app, "TDI 专场竞价（竞价中）", "14560.0元"));
        // 14600 is 40 above the last price, so the card also asks for confirmation before posting.
        app.type("pk_price", "14600");
        app.type("pk_weight", "20");
        app.tap("post_price");
        assertEquals("您本次出价较高，请确认竞拍出价", app.text("content"));
        app.tap("确认出价");
        assertEquals("出价成功", app.latestToast());
        JSONObject bid = myBids(8003).get(0);
        assertEquals(0, new BigDecimal("14600").compareTo(bid.getBigDecimal("confirmPrice")));
        assertEquals(0, new BigDecimal("20").compareTo(bid.getBigDecimal("confirmQuantity")));
        app.waitMs(1000);
        assertTrue(PkSteps.rowShows(app, "TDI 专场竞价（竞价中）", "20.0吨/60.0吨"));

        // Taps the pk_detail view inside that card's row, not the first one on screen.
        app.tapInRow("TDI 专场竞价（竞价中）", "pk_detail");
        assertTrue(app.screenName(), app.screenName().startsWith("TabPkDetailFragment"));
    }
}
