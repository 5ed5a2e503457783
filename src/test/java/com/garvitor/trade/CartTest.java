package com.garvitor.trade;

import com.alibaba.fastjson.JSONObject;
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

/** Add a product to the cart; the cart: change weights (±, typed), delete lines. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    private AppDriver app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void addToCart() throws Exception {
        app = AccountSteps.loggedIn();
        TradeSteps.openProduct(app, "纯MDI 250kg桶装");
        app.tap("cart_add");
        app.tap("吨桶");
        TradeSteps.chooseSelfPickup(app, "5");
        app.tap("cart_add_ok");
        assertEquals("成功添加到购物车", app.latestToast());
        assertEquals("1", app.text("cart_num"));

        List<JSONObject> lines = TradeSteps.rows(app, "carts", 3001);
        assertEquals(1, lines.size());
        JSONObject line = lines.get(0);
        assertEquals("30002", line.getString("skuId"));
        assertEquals("6001", line.getString("warehouseId"));
        assertEquals("20", line.getString("payTypeId"));
        assertEquals(0, new BigDecimal("5").compareTo(line.getBigDecimal("purchaseWeight")));

        app.tap("to_cart");
        assertTrue(app.shows("纯MDI 1t吨桶"));
        assertTrue(app.shows("销售专员:王强 现货/电汇/自提"));
        assertTrue(app.shows("18,400"));
    }

    @Test
    public void editWeightsAndDeleteLines() throws Exception {
        app = AccountSteps.loggedIn();
        TradeSteps.openProduct(app, "纯MDI 250kg桶装");
        app.tap("cart_add");
        app.tap("配送");
        app.tap("宁波外库");
        app.tap("电汇");
        app.type("weight_num", "3");
        app.tap("cart_add_ok");
        app.tap("to_cart");
        // below 5 t a delivery carries the less-than-load 300: 18300 + 120 + 80 + 300 + 100
        assertTrue(app.shows("18,900"));
        JSONObject line = TradeSteps.rows(app, "carts", 3001).get(0);

        app.tap("cart_add");
        assertEquals("4", app.text("weight"));
        assertEquals(0, new BigDecimal("4").compareTo(line.getBigDecimal("purchaseWeight")));

        app.tap("weight");
        app.type("weight_num", "7");
        app.tap("tv_ok");
        assertEquals("7", app.text("weight"));
        assertEquals(0, new BigDecimal("7").compareTo(line.getBigDecimal("purchaseWeight")));
        assertTrue("7 t drops the less-than-load price", app.shows("18,600"));
        app.tap("product_check");
        assertEquals("130,200", app.text("total_price"));

        app.tap("weight");
        app.type("weight_num", "0.5");
        app.tap("tv_ok");
        assertEquals("单笔购买量必须大于1吨", app.latestToast());
        assertEquals("7", app.text("weight"));

        app.tap("cart_edit");
        app.tap("product_check");
        app.tap("delete");
        assertEquals("请选择要删除的商品", app.latestToast());
        app.tap("product_check");
        app.tap("delete");
        app.tap("tv_ok");
        assertEquals("删除成功", app.latestToast());
        assertTrue(TradeSteps.rows(app, "carts", 3001).isEmpty());
        assertTrue(app.shows("去逛逛"));
    }
}
