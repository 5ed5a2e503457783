/*
 * Drives the order screens over two orders seeded by OrderSteps, 9101 (SO20260001) and 9102
 * (SO20260002, the auction order): tabs and filters, the detail with its dispatches, contracts,
 * payment lock, completion and the delay request. Tests change order and dispatch records in the
 * server's store between taps, so a screen opened earlier can disagree with the server and the
 * refusal path is reached. Pickup applications are created through OrderSteps.applyElsewhere, with
 * confirmAfter setting whether the seller turns them into dispatches at once. The delay screen is
 * opened by a Request built in the test.
 */
package com.garvitor.order;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fragmentmaster.app.Request;
import com.garvitor.Lists;
import com.garvitor.fragment.BaseFragment;
import com.garvitor.host.AppDriver;
import com.garvitor.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders, an order's detail, contracts, lock payment, completion, delay request. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    private AppDriver app;
    /**
     * The server's store, read and changed directly between taps.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = OrderSteps.start();
        store = app.server().getStore();
    }

    @After
    public void tearDown() {
        // confirmAfter is set through a static call, so it is reset before the next test.
        OrderSteps.resetConfirm();
        app.stop();
    }

    private JSONObject order(long id) {
        // Orders are found by orderId; 9101 is SO20260001 and 9102 is SO20260002.
        return store.find("orders", "orderId", id);
    }

    /** Tabs with counts, the filter drawer and the keyword search. */
    @Test
    public void myOrdersTabsFilterAndSearch() {
        app.tap("我的订单");
        assertTrue(app.screenName(), app.screenName().startsWith("OrderListFragment"));
        String screen = Lists.screen(app);
        // Two orders, one waiting for payment and one in force.
        assertTrue(screen, screen.contains("全部(2)") && screen.contains("待支付(1)") && screen.contains("已生效(1)")
                && screen.contains("已提交(0)"));
        assertTrue(screen, screen.contains("SO20260001") && screen.contains("SO20260002"));

        app.tap("已生效(1)");
        screen = Lists.screen(app);
        assertTrue(screen, screen.contains("SO20260001") && !screen.contains("SO20260002"));
        // A row in force offers 提货申请 and shows its weight of 10吨.
        assertTrue(screen, screen.contains("提货申请") && screen.contains("10吨"));

        app.tap("filter_view");
        app.tap("竞价交易");
        app.tap("tv_ok");
        screen = Lists.screen(app);
        // The 竞价交易 filter leaves only the auction order, which is still unpaid.
        assertTrue(screen, screen.contains("全部(1)") && screen.contains("已生效(0)") && screen.contains("待支付(1)"));

        app.tap("filter_view");
        app.tap("tv_reset");
        app.search("search_edit", "TDI");
        screen = Lists.screen(app);
        assertTrue(screen, screen.contains("全部(1)") && screen.contains("已生效(0)"));
        Lists.tap(app, "全部(1)");
        screen = Lists.screen(app);
        // The search matches only SO20260002.
        assertTrue(screen, screen.contains("SO20260002") && !screen.contains("SO20260001"));
    }

    /** The detail shows the order's lines, and its dispatches once the seller made them. */
    @Test
    public void orderDetailWithDispatches() throws Exception {
        app.tap("我的订单");
        Lists.tap(app, "SO20260001");
        assertTrue(app.screenName(), app.screenName().startsWith("OrderDetailFragment"));
        assertEquals("已生效", app.text("order_status"));
        String screen = Lists.screen(app);
        assertTrue(screen, screen.contains("纯MDI 250kg钢桶") && screen.contains("烟台工厂仓") && screen.contains("月初备货"));
        assertTrue(OrderSteps.shown(app, "btn_apply"));
        // With no dispatches yet, the detail has no tabs.
        assertFalse(OrderSteps.shown(app, "tab_view"));
        app.back();

        OrderSteps.confirmAfter(0);
        // With a delay of 0, applying for 4 tonnes makes a dispatch at once, so the detail below
        // shows 发货中 and a dispatch tab.
        JSONObject apply = OrderSteps.applyElsewhere(app, 4);
        Lists.tap(app, "SO20260001");
        assertEquals("发货中", app.text("order_status"));
        assertTrue(OrderSteps.shown(app, "tab_view"));
        app.tap("info2");
        JSONObject dispatch = store.find("dispatches", "deliveryApplyId", apply.getLongValue("deliveryApplyId"));
        screen = Lists.screen(app);
        assertTrue(screen, screen.contains(dispatch.getString("dispatchCode")) && screen.contains("待提货")
                && screen.contains("浙A12345"));

        // The dispatch is cancelled and the order left before the reply (the stand-in waits for the store).
        app.tap("cancel");
        // While this thread holds the store's monitor the server cannot reply, so the cancel and
        // the back press happen first; settle then delivers the reply to the closed detail.
        synchronized (store) {
            app.view("tv_ok").performClick();
            app.top().onBackPressed();
        }
        app.settle();
        assertEquals("30", dispatch.getString("status"));
        assertTrue(app.screenName(), app.screenName().startsWith("OrderListFragment"));
    }

    /** The seller contract downloads and shares; my signed contract uploads and shows on the order. */
    @Test
    public void contracts() throws Exception {
        // Granting storage write access lets the download write to the public Download directory
        // checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.tap("我的订单");
        Lists.tap(app, "SO20260001");
        assertEquals("SO20260001销售合同.pdf", app.text("seller_contract_name"));

        app.tap("seller_download");
        File saved = new File(new File(Environment.getExternalStorageDirectory(), "Download"), "SO20260001销售合同.pdf");
        assertTrue(saved.exists());
        // ISO-8859-1 maps each byte to one char, so the check reads the raw PDF header.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").startsWith("%PDF"));
        app.tap("seller_share");
        Intent share = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());

        byte[] signed = "%PDF-1.4 signed by buyer".getBytes("ISO-8859-1");
        // The signed contract is written to the cache directory so its URI can be returned from
        // the picker.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "买方合同.pdf");
        FileOutputStream out = new FileOutputStream(file);
        out.write(signed);
        out.close();
        app.tap("buyer_upload");
        ShadowActivity activity = shadowOf(app.activity());
        Intent pick = activity.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the GET_CONTENT request with the file's URI; settle lets the upload finish.
        activity.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        app.settle();
        assertEquals("上传成功", app.latestToast());
        assertEquals("买方合同.pdf", order(9101).getString("buyerAgreementName"));
        String path = order(9101).getString("buyerPdfPath");
        // The stored path ends with the key of the uploaded file in the store; its bytes must
        // match those written.
        assertArrayEquals(signed, store.file(path.substring(path.lastIndexOf('/') + 1)).bytes);
        assertEquals("买方合同.pdf", app.text("buyer_contract_name"));
    }

    /** Lock the payment of the auction order from its row; a second lock is refused by the stand-in. */
    @Test
    public void lockPaymentOfAuctionOrder() {
        app.tap("我的订单");
        app.tap("待支付(1)");
        app.tap("锁定货款");
        app.tap("tv_ok");
        assertEquals("已锁定货款", app.latestToast());
        // biddingDeductStatus 30 marks the lock; the order moves from 待支付 to 已生效.
        assertEquals("30", order(9102).getString("biddingDeductStatus"));
        String screen = Lists.screen(app);
        assertTrue(screen, screen.contains("待支付(0)") && screen.contains("已生效(2)"));

        // The detail opened before the lock still offers it; the stand-in refuses and says why.
        order(9102).put("biddingDeductStatus", "10");
        Lists.tap(app, "全部(2)");
        Lists.tap(app, "SO20260002");
        assertEquals("待支付", app.text("order_status"));
        // Set to 30 again after the detail is open, so the server refuses the lock that the screen
        // still offers.
        order(9102).put("biddingDeductStatus", "30");
        app.tap("btn_price_lock");
        app.tap("tv_ok");
        assertEquals("该订单无需锁定货款", app.latestToast());
    }

    /** Once every tonne is applied for, the shipping order can be confirmed complete. */
    @Test
    public void confirmOrderComplete() throws Exception {
        // Applying for all 10 tonnes of order 9101 puts it under 发货中 with 确认完成 on its row;
        // completion sets status 50.
        OrderSteps.applyElsewhere(app, 10);
        app.tap("我的订单");
        app.tap("发货中(1)");
        app.tap("确认完成");
        assertEquals("订单已完成", app.latestToast());
        assertEquals("50", order(9101).getString("status"));
        String screen = Lists.screen(app);
        assertTrue(screen, screen.contains("已完成(1)") && screen.contains("发货中(0)"));
    }

    /** The delay request screen (its buttons are hidden by the app) works when opened. */
    @Test
    public void delayRequest() throws Exception {
        app.tap("我的订单");
        Lists.tap(app, "SO20260001");
        // The screen is started directly with the extras it reads, the order id and its expire
        // date.
        Request request = new Request(com.garvitor.fragment.order.SendDelayApplyFragment.class);
        request.putExtra("id", 9101L);
        request.putExtra("expire", order(9101).getString("expireDate"));
        ((BaseFragment) app.topFragment()).startFragment(request);
        app.settle();
        assertEquals("0次", app.text("delay_nums"));
        app.tap("tv_ok");
        assertEquals("请输入延期理由", app.latestToast());
        app.type("remark_edit", "港口封航，延后提货");
        app.tap("tv_ok");
        assertEquals("提交成功", app.latestToast());
        JSONArray audits = order(9101).getJSONArray("auditList");
        assertEquals(1, audits.size());
        assertEquals("港口封航，延后提货", audits.getJSONObject(0).getString("businessRemark"));
        // The requested time is the order's expire date plus one day, in the store's format.
        assertEquals(Store.format(OrderSteps.expirePlusDays(order(9101).getString("expireDate"), 1)),
                audits.getJSONObject(0).getString("businessTime"));
    }
}
