/*
 * Drives the logistics screens over orders set up by OrderSteps: listing pickup applications and
 * dispatches, filtering, cancelling, viewing a dispatch and changing its vehicle. Applications are
 * created outside the UI through OrderSteps.applyElsewhere, and confirmAfter sets how soon the
 * server's seller turns an application into a dispatch, so each test picks which state its records
 * start in. Checks read the same store records the server changes, found by deliveryApplyId. Two
 * tests hold the store's monitor while they click and leave a screen, so the reply arrives only
 * after the screen is gone.
 */
package com.garvitor.logistics;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.Lists;
import com.garvitor.host.AppDriver;
import com.garvitor.order.OrderSteps;
import com.garvitor.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pickup applications (待确认) and the dispatch orders the seller makes from them.
 * Applications are sent from another device of the same account; the stand-in's seller confirms them
 * after standin.confirmSeconds (0 here for the ones that should already be dispatch orders).
 */
@RunWith(RobolectricTestRunner.class)
public class LogisticsTest {

    private AppDriver app;
    /**
     * The server's store, kept so tests can read and change records directly between taps.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = OrderSteps.start();
        store = app.server().getStore();
    }

    @After
    public void tearDown() {
        // confirmAfter is set through a static call, so it is reset here, whatever a test did,
        // before the next test runs.
        OrderSteps.resetConfirm();
        app.stop();
    }

    private JSONObject dispatchOf(JSONObject apply) {
        // Dispatches point back to their application by deliveryApplyId; this returns whatever
        // find gives while the seller has not confirmed yet.
        return store.find("dispatches", "deliveryApplyId", apply.getLongValue("deliveryApplyId"));
    }

    private BigDecimal applied() {
        // Weight applied for on the order's listed line; a signum of 0 after a cancel means all of
        // it went back.
        return OrderSteps.listedLine(app).getBigDecimal("billApplyWeight");
    }

    /** Tabs with counts, the send-type filter and the search; 新增提货 opens the pickup form. */
    @Test
    public void browseFilterAndSearch() throws Exception {
        // A delay of 0 before the first application makes it a dispatch at once; 3600 keeps the
        // second waiting, giving counts of one and one.
        OrderSteps.confirmAfter(0);
        JSONObject confirmed = OrderSteps.applyElsewhere(app, 2);
        OrderSteps.confirmAfter(3600);
        JSONObject waiting = OrderSteps.applyElsewhere(app, 3);

        app.tap("物流发货");
        assertTrue(app.screenName(), app.screenName().startsWith("LogisticsListFragment"));
        String screen = Lists.screen(app);
        assertTrue(screen, screen.contains("待确认(1)") && screen.contains("待提货(1)") && screen.contains("已取消(0)"));
        assertTrue(screen, screen.contains(waiting.getString("deliveryApplyCode")));
        app.tap("待提货(1)");
        screen = Lists.screen(app);
        assertTrue(screen, screen.contains(dispatchOf(confirmed).getString("dispatchCode")) && screen.contains("浙A12345"));

        app.tap("filter_view");
        app.tap("汽运送货");
        app.tap("tv_ok");
        screen = Lists.screen(app);
        // Both records use self pickup, shown as 汽运自提 in the detail, so filtering on 汽运送货 leaves
        // both tabs at zero.
        assertTrue(screen, screen.contains("待确认(0)") && screen.contains("待提货(0)"));

        app.tap("filter_view");
        // Resetting first drops the send-type filter, so the search alone decides the counts
        // below.
        app.tap("tv_reset");
        app.search("search_edit", waiting.getString("deliveryApplyCode"));
        screen = Lists.screen(app);
        assertTrue(screen, screen.contains("待确认(1)") && screen.contains("待提货(0)"));

        app.tap("新增提货");
        assertTrue(app.screenName(), app.screenName().startsWith("TakeApplyFragment"));
    }

    /** View an application and cancel it; it moves to 已取消 and its weight goes back to the order. */
    @Test
    public void viewAndCancelApplication() throws Exception {
        JSONObject apply = OrderSteps.applyElsewhere(app, 3);
        app.tap("物流发货");
        app.tap(apply.getString("deliveryApplyCode"));
        assertTrue(app.screenName(), app.screenName().startsWith("DeliverDetailFragment"));
        assertEquals("SO20260001", app.text("order_code"));
        assertEquals("3吨", app.text("weight"));
        assertEquals("汽运自提", app.text("send_type"));

        app.tap("cancel");
        app.tap("tv_ok");
        assertEquals("提货申请已取消", app.latestToast());
        // apply is read after the cancel, so it reflects what the server wrote; status 30 goes
        // with the 已取消 tab.
        assertEquals("30", apply.getString("status"));
        assertEquals(0, applied().signum());
        String screen = Lists.screen(app);
        assertTrue(app.screenName(), app.screenName().startsWith("LogisticsListFragment"));
        assertTrue(screen, screen.contains("待确认(0)") && screen.contains("已取消(1)"));

        // The seller confirms a second one while its detail is open: cancelling is refused.
        JSONObject second = OrderSteps.applyElsewhere(app, 2);
        app.tap("待确认(0)");
        app.tap("filter_view");
        // Confirming the drawer again reloads the list, so the new application's row shows before
        // it is tapped.
        app.tap("tv_ok");
        app.tap(second.getString("deliveryApplyCode"));
        // Moving confirmAt to 0 makes the seller's confirmation due now, after the detail is open
        // but before the cancel is sent.
        second.put("confirmAt", 0L);
        app.tap("cancel");
        app.tap("tv_ok");
        assertEquals("提货申请已确认，不能取消", app.latestToast());
        // Status 20 stays, as the cancel was refused.
        assertEquals("20", second.getString("status"));
    }

    /** A dispatch's detail: refresh position, signed receipt, call the driver; a delivery's track. */
    @Test
    public void dispatchDetail() throws Exception {
        OrderSteps.confirmAfter(0);
        JSONObject apply = OrderSteps.applyElsewhere(app, 2);
        // deliverElsewhere makes a second record that has already left the factory; its status is
        // checked below.
        JSONObject delivery = OrderSteps.deliverElsewhere(app, 3);
        app.tap("物流发货");
        app.tap("待提货(1)");
        JSONObject dispatch = dispatchOf(apply);
        app.tap(dispatch.getString("dispatchCode"));
        assertTrue(app.screenName(), app.screenName().startsWith("DispatchDetailFragment"));
        assertEquals("待提货", app.text("status"));
        assertEquals(dispatch.getString("deliverySapCode"), app.text("pickup_code"));
        assertEquals("浙A12345", app.text("tractor_no"));
        assertEquals("王建国", app.text("driver_name"));

        app.tap("刷新位置");
        assertEquals("刷新成功", app.latestToast());
        // A successful refresh writes positionDate on the dispatch record.
        assertNotNull(dispatch.getString("positionDate"));

        app.tap("driver_mobile");
        // Tapping the mobile number starts a dial intent with the driver's number; nothing is
        // called.
        Intent dial = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700001111", dial.getDataString());

        app.tap("签收单");
        assertTrue(app.screenName(), app.screenName().startsWith("WebViewFragment"));
        app.back();
        // Two backs leave the receipt page and then the dispatch detail, back to the list.
        app.back();

        // The delivery has left the factory: its row and detail offer the vehicle track.
        app.tap("发货中(1)");
        app.tap("车辆轨迹");
        assertTrue(app.screenName(), app.screenName().startsWith("WebViewFragment"));
        // Status 80 is the state whose row and detail offer 车辆轨迹.
        assertEquals("80", dispatchOf(delivery).getString("status"));
    }

    /** Cancel a dispatch from its row; its weight goes back to the order. */
    @Test
    public void cancelDispatch() throws Exception {
        OrderSteps.confirmAfter(0);
        JSONObject apply = OrderSteps.applyElsewhere(app, 2);
        app.tap("物流发货");
        app.tap("待提货(1)");
        app.tap("cancel");
        app.tap("tv_ok");
        assertEquals("派车单已取消", app.latestToast());
        assertEquals("30", dispatchOf(apply).getString("status"));
        assertEquals(0, applied().signum());
        String screen = Lists.screen(app);
        assertTrue(screen, screen.contains("待提货(0)") && screen.contains("已取消(1)"));

        // Another is cancelled and the list left before the reply (the stand-in waits for the store).
        app.back();
        JSONObject second = OrderSteps.applyElsewhere(app, 1);
        app.tap("物流发货");
        app.tap("待提货(1)");
        app.tap("cancel");
        // While this thread holds the store's monitor the server cannot answer, so the confirm
        // click and the back press both happen before the reply.
        synchronized (store) {
            app.view("tv_ok").performClick();
            app.top().onBackPressed();
        }
        // Settling after the monitor is released delivers the reply to a fragment that is already
        // gone; the store must still show the cancel.
        app.settle();
        assertEquals("30", dispatchOf(second).getString("status"));
    }

    /** Change the tractor and the driver of a dispatch; the detail shows the new ones. */
    @Test
    public void changeVehicleAndDriver() throws Exception {
        // A second tractor of member 3001 with status 20, so the picker offers it next to the
        // current one.
        JSONObject tractor = new JSONObject();
        tractor.put("carBuyerId", 9203);
        tractor.put("memberId", 3001);
        tractor.put("carNo", "浙A99999");
        tractor.put("carType", "10");
        tractor.put("carStatus", "20");
        tractor.put("status", "20");
        store.table("cars").add(tractor);
        OrderSteps.confirmAfter(0);
        JSONObject apply = OrderSteps.applyElsewhere(app, 2);
        app.tap("物流发货");
        app.tap("待提货(1)");
        app.tap(dispatchOf(apply).getString("dispatchCode"));
        app.tap("改车");
        assertTrue(app.screenName(), app.screenName().startsWith("DispatchChangeCarFragment"));
        assertEquals("浙A12345", app.text("tractor_no"));

        app.tap("tractor_no");
        app.tap("浙A99999");
        app.tap("driver_info");
        app.type("edit_name", "陈师傅");
        app.type("edit_card", "330106199001013333");
        app.type("edit_mobile", "13700004444");
        app.tap("tv_ok");
        app.tap("确认改车");
        assertEquals("车辆修改成功", app.latestToast());

        JSONObject dispatch = dispatchOf(apply);
        assertEquals("浙A99999", dispatch.getString("tractorCode"));
        // The trailer was not picked, so it keeps its old value.
        assertEquals("浙A6789挂", dispatch.getString("trailerCode"));
        assertEquals("陈师傅", dispatch.getString("driverName"));
        assertTrue(app.screenName(), app.screenName().startsWith("DispatchDetailFragment"));
        assertEquals("浙A99999", app.text("tractor_no"));
        assertEquals("陈师傅", app.text("driver_name"));
        // A driver typed in the form is also saved to the drivers table.
        assertFalse(store.findAll("drivers", "personName", "陈师傅").isEmpty());
    }
}
