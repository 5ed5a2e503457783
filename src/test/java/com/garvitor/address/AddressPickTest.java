/*
 * Checks both uses of the address picker for the seeded company. setUp copies the default address
 * 7001 into a second, non-default row 7010 for 王强. From a product's buy dialog (type 1),
 * confirming the current default is refused, while choosing 7010 makes it the default on the
 * server and in the dialog. From a delivery application (type 2), choosing an address fills the
 * receiver field and leaves the defaults as they are.
 */
package com.garvitor.address;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.Lists;
import com.garvitor.company.WorkSteps;
import com.garvitor.host.AppDriver;
import com.garvitor.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Change the default address from the buy dialog (type 1) and pick one for a pickup (type 2). */
@RunWith(RobolectricTestRunner.class)
public class AddressPickTest {

    private AppDriver app;
    private Store store;
    private JSONObject second;

    @Before
    public void setUp() throws Exception {
        app = WorkSteps.startLoggedIn();
        store = app.server().getStore();
        // The company has a second address besides its default one.
        second = new JSONObject(true);
        second.putAll(store.find("addresses", "id", 7001));
        second.put("id", 7010);
        second.put("receiverRegions", "滨江区");
        second.put("receiverRegionsCode", "330108");
        second.put("receiverAddress", "江南大道100号");
        second.put("receiverUserName", "王强");
        second.put("isDefaulted", false);
        // Added to the same table the server reads, so the app's address list includes it.
        store.table("addresses").add(second);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void changeDefaultAndPickForPickup() {
        // Type 1: from the buy dialog of a product.
        app.tap("main_tab_trade");
        Lists.tap(app, "纯MDI 250kg桶装");
        app.tap("cart_add");
        app.tap("default_address_view");
        assertEquals("更换默认收货地址", app.text("title"));
        app.tap("change_default_address");
        // Confirming while the current default is selected is refused.
        assertEquals("请选择非默认收货地址", app.latestToast());
        app.tap("王强");
        app.tap("change_default_address");
        assertTrue(app.screenName(), app.screenName().startsWith("TradeDetailFragment"));
        // The row object the test holds shows the change, and 7001 has lost its flag.
        assertTrue(second.getBooleanValue("isDefaulted"));
        assertFalse(store.find("addresses", "id", 7001).getBooleanValue("isDefaulted"));

        // The dialog rebuilds the full address from the copied province and city, the new region
        // and the new street.
        assertEquals("浙江省杭州市滨江区江南大道100号",
                ((android.widget.TextView) app.view("default_address")).getText().toString());

        // Type 2: the receiver of a delivery application; nothing changes on the stand-in.
        app.tap("tv_cancel");
        // Backs out at most three times until the main screen shows, so the test doesn't depend on
        // how deep the screen stack is.
        for (int i = 0; i < 3 && !app.screenName().startsWith("MainFragment"); i++) {
            app.back();
        }
        app.tap("main_tab_home");
        app.tap("我的订单");
        app.tap("已生效(1)");
        app.tap("提货申请");
        app.tap("send_type");
        app.tap("汽运送货");
        app.tap("receiver_address");
        assertEquals("选择收货地址", app.text("title"));
        // 张三 is the receiver on row 7001; picking it for a delivery changes no default, as the
        // last assert confirms.
        app.tap("张三");
        assertTrue(app.screenName(), app.screenName().startsWith("TakeApplyFragment"));
        assertEquals("浙江省杭州市西湖区文三路100号", app.text("receiver_address"));
        assertTrue(second.getBooleanValue("isDefaulted"));
    }
}
