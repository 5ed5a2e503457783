/*
 * Drives the pickup-application form through the UI of a logged-in app and checks both what the
 * screens show and what the server store's deliverApplies table holds afterwards. setUp logs in
 * through OrderSteps.start and keeps the store, and tearDown stops the driver. Form values are
 * picked by tapping their visible labels. applyRules also calls OrderSteps.applyElsewhere between
 * filling the form and submitting it, so the server sees a competing application first.
 */
package com.garvitor.order;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.host.AppDriver;
import com.garvitor.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Apply for pickup or delivery of an order, and the form's rules. */
@RunWith(RobolectricTestRunner.class)
public class TakeApplyTest {

    /**
     * Replaced in each setUp and stopped in tearDown.
     */
    private AppDriver app;
    /**
     * The driver's own server store, read directly to check what a submission wrote.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = OrderSteps.start();
        store = app.server().getStore();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * The caller must already be on the form with an order chosen. The plate labels match the
     * seeded vehicles that OrderSteps.applyElsewhere also sends.
     */
    private void pickCarsAndDriver() {
        app.tap("tractor_no");
        app.tap("浙A12345");
        app.tap("trailer_no");
        app.tap("浙A6789挂");
        app.tap("driver_info");
        app.tap("王建国");
        app.tap("tv_ok");
    }

    /** 3 t by 汽运自提 from the order row with the seeded tractor, trailer and driver. */
    @Test
    public void applyForPickupFromOrderRow() {
        // Entering from the order list's effective tab fills the form with that order's code, send
        // type and warehouse.
        app.tap("我的订单");
        app.tap("已生效(1)");
        app.tap("提货申请");
        assertTrue(app.screenName(), app.screenName().startsWith("TakeApplyFragment"));
        assertEquals("SO20260001", app.text("order_code"));
        assertEquals("汽运自提", app.text("send_type"));
        assertEquals("烟台工厂仓", app.text("ware_house"));

        app.type("apply_weight", "3");
        pickCarsAndDriver();
        assertEquals("浙A12345", app.text("tractor_no"));
        assertEquals("浙A6789挂", app.text("trailer_no"));
        // Two tv_ok taps come after the pickers before the success toast appears.
        app.tap("tv_ok");
        app.tap("tv_ok");
        assertEquals("提交成功", app.latestToast());

        // A single row shows the form was sent once. Weights are compared with compareTo, so 3 and
        // 3.0 both pass.
        List<JSONObject> applies = store.table("deliverApplies");
        assertEquals(1, applies.size());
        JSONObject apply = applies.get(0);
        assertEquals(0, new BigDecimal("3").compareTo(apply.getBigDecimal("purchaseWeight")));
        assertEquals("10", apply.getString("distributionType"));
        assertEquals("浙A12345", apply.getString("tractorCode"));
        assertEquals("浙A6789挂", apply.getString("trailerCode"));
        assertEquals("王建国", apply.getString("driverName"));
        assertEquals("330106198001011234", apply.getString("driverIdCard"));
        // The submission is also booked on the seeded line: its billApplyWeight becomes 3.
        assertEquals(0, new BigDecimal("3").compareTo(OrderSteps.listedLine(app).getBigDecimal("billApplyWeight")));

        // The logistics list then shows the new application under the to-confirm tab, with the
        // server-made code and its weight.
        app.back();
        app.tap("物流发货");
        String screen = app.screen();
        assertTrue(screen, screen.contains("待确认(1)") && screen.contains(apply.getString("deliveryApplyCode"))
                && screen.contains("3吨"));
    }

    /** Rules: an order must be chosen, weight is capped, a tractor is needed, send types are checked. */
    @Test
    public void applyRules() throws Exception {
        // Opening the form from the logistics screen leaves the order empty, so the first submit
        // is refused before any other check.
        app.tap("物流发货");
        app.tap("新增提货");
        assertTrue(app.screenName(), app.screenName().startsWith("TakeApplyFragment"));
        app.tap("tv_ok");
        assertEquals("请选择订单", app.latestToast());

        // Only the effective, paid order is offered.
        app.tap("order_code");
        String screen = app.screen();
        assertTrue(screen, screen.contains("SO20260001") && !screen.contains("SO20260002"));
        app.tap("SO20260001");
        app.tap("tv_ok");
        assertEquals("SO20260001", app.text("order_code"));

        // A tractor can be registered on the fly.
        app.tap("车辆登记");
        app.tap("tractor");
        assertTrue(app.screenName(), app.screenName().startsWith("AddCarFragment"));
        app.back();

        // 10 t bought with 0.5 t allowed above it.
        app.type("apply_weight", "20");
        // The field clamps the entry to the cap instead of rejecting it.
        assertEquals("10.5", app.text("apply_weight"));
        app.tap("tv_ok");
        assertEquals("请选择牵引车", app.latestToast());

        // The stand-in's warehouse check refuses a send type the product lacks.
        app.tap("send_type");
        app.tap("货权转移");
        assertEquals("该商品暂不支持货权转移，请选择其他配送方式", app.latestToast());
        // After the refusal the send type keeps its earlier value.
        assertEquals("汽运自提", app.text("send_type"));

        // Meanwhile 5 t are applied for elsewhere: the stand-in refuses the rest and says why.
        pickCarsAndDriver();
        app.type("apply_weight", "8");
        OrderSteps.applyElsewhere(app, 5);
        app.tap("tv_ok");
        app.tap("tv_ok");
        // 8 t typed, then 5 t applied elsewhere: 10.5 cap minus 5 leaves 5.5 t, below 8, so the
        // server refuses. The only row is the one applyElsewhere made.
        assertEquals("提货重量超过订单剩余可提货量5.5吨", app.latestToast());
        assertEquals(1, store.table("deliverApplies").size());
    }

    /** Rules: dangerous goods need an escort. */
    @Test
    public void dangerousGoodsNeedAnEscort() {
        // applyRules shows SO20260002 absent from the picker. Setting biddingDeductStatus to 30 on
        // order 9102 first makes it selectable.
        store.find("orders", "orderId", 9102).put("biddingDeductStatus", "30");
        app.tap("物流发货");
        app.tap("新增提货");
        app.tap("order_code");
        app.tap("SO20260002");
        app.tap("tv_ok");
        // The tractor field shows its required placeholder as soon as this order is chosen.
        assertEquals("必选", app.text("tractor_no"));
        app.type("apply_weight", "5");
        pickCarsAndDriver();
        app.tap("tv_ok");
        assertEquals("请选择押运员信息", app.latestToast());

        app.tap("escort_info");
        app.tap("李卫东");
        app.tap("tv_ok");
        // Three tv_ok taps follow the escort pick. The escort's mobile comes from the picked
        // entry, not from typing.
        app.tap("tv_ok");
        app.tap("tv_ok");
        assertEquals("提交成功", app.latestToast());
        JSONObject apply = store.table("deliverApplies").get(0);
        assertEquals("SO20260002", apply.getString("orderCode"));
        assertEquals("李卫东", apply.getString("escortName"));
        assertEquals("13700002222", apply.getString("escortMobile"));
    }
}
