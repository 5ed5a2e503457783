package com.garvitor.trade;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.Lists;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Order from the cart, buy now, re-buy from recent purchases. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    private AppDriver app;

    @After
    public void tearDown() {
        app.stop();
    }

    private JSONObject newestOrder() {
        List<JSONObject> orders = TradeSteps.rows(app, "orders", 3001);
        return orders.get(orders.size() - 1);
    }

    @Test
    public void orderFromTheCart() throws Exception {
        app = AccountSteps.loggedIn();
        int before = TradeSteps.rows(app, "orders", 3001).size();
        TradeSteps.openProduct(app, "纯MDI 250kg桶装");
        app.tap("cart_add");
        TradeSteps.chooseSelfPickup(app, "7");
        app.tap("cart_add_ok");
        app.tap("to_cart");
        app.tap("to_balance");
        assertEquals("请选择要结算的商品", app.latestToast());
        app.tap("product_check");
        app.tap("to_balance");
        assertTrue(app.screenName(), app.screenName().startsWith("SubmitTradeFragment"));
        assertEquals("现货", app.text("order_type"));
        assertEquals("自提", app.text("send_type"));
        assertEquals("王强", app.text("salesmen_name"));
        assertEquals("128,800", app.text("total_price"));
        assertEquals("-1,200", app.text("amount_price"));

        app.tap("amount_check");
        app.type("amount_edit", "2000");
        app.tap("submit_btn");
        assertEquals("补偿金额输入错误", app.latestToast());
        app.type("amount_edit", "200");
        assertEquals("128,600", app.text("total_price"));
        app.type("remark_edit", "请尽快安排提货");
        app.tap("submit_btn");
        app.tap("tv_ok");
        assertTrue(app.screenName(), app.screenName().startsWith("SubmitFinishFragment"));

        assertEquals(before + 1, TradeSteps.rows(app, "orders", 3001).size());
        JSONObject order = newestOrder();
        assertEquals("10", order.getString("status"));
        assertEquals("请尽快安排提货", order.getString("remark"));
        assertEquals(0, new BigDecimal("-200").compareTo(order.getBigDecimal("deductionAmounts")));
        assertEquals(0, new BigDecimal("7").compareTo(order.getJSONArray("lines").getJSONObject(0).getBigDecimal("purchaseWeight")));
        assertTrue(TradeSteps.rows(app, "carts", 3001).isEmpty());

        app.tap("tv_ok");
        assertTrue(app.screenName(), app.screenName().startsWith("OrderDetailFragment"));
        assertTrue(app.screen().contains(order.getString("orderCode")));
    }

    @Test
    public void buyNow() throws Exception {
        app = AccountSteps.loggedIn();
        int before = TradeSteps.rows(app, "orders", 3001).size();
        TradeSteps.openProduct(app, "纯MDI 250kg桶装");
        app.tap("buy_now");
        TradeSteps.chooseSelfPickup(app, "5");
        app.tap("buy_ok");
        assertTrue(app.screenName(), app.screenName().startsWith("SubmitTradeFragment"));
        assertEquals("92,000", app.text("total_price"));
        app.tap("submit_btn");
        app.tap("tv_ok");
        assertTrue(app.screenName(), app.screenName().startsWith("SubmitFinishFragment"));
        assertEquals(before + 1, TradeSteps.rows(app, "orders", 3001).size());
        JSONObject order = newestOrder();
        assertEquals("SPU 20001 by buy now", 20001, order.getJSONArray("lines").getJSONObject(0).getLongValue("spuId"));
        assertEquals(0, BigDecimal.ZERO.compareTo(order.getBigDecimal("deductionAmounts")));

        app.tap("tv_cancel");
        assertTrue(app.screenName(), app.screenName().startsWith("MainFragment > TabTradeFragment"));
        Lists.tap(app, "纯MDI 250kg桶装");
        app.tap("buy_now");
        TradeSteps.chooseSelfPickup(app, "5");
        synchronized (app.server().getStore()) {
            app.server().getStore().find("products", "spuId", 20001).put("ispublish", 0);
        }
        app.tap("buy_ok");
        assertEquals("该产品已售罄", app.latestToast());
        assertEquals(before + 1, TradeSteps.rows(app, "orders", 3001).size());
    }

    @Test
    public void rebuyFromRecentPurchases() throws Exception {
        app = AccountSteps.loggedIn();
        app.tap("main_tab_trade");
        app.tap("recent_buy");
        assertTrue(app.screen(), app.shows("纯MDI 250kg桶装"));
        app.tap("纯MDI 250kg桶装");
        assertTrue(app.screenName(), app.screenName().startsWith("TradeDetailFragment"));
        assertEquals("纯MDI 250kg桶装", app.text("name"));
    }
}
