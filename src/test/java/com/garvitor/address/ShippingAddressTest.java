/*
 * Drives the shipping-address screens through the app driver and checks each result both on screen
 * and in the server's store. setUp logs in with WorkSteps.startLoggedIn, opens the Work tab's
 * address list and asserts it is on top, and tearDown stops the app, so the two tests share no app
 * state. One test adds a new default address, searches, edits and deletes the seeded address, and
 * checks the Work tab header. The other checks the order of the form's validation messages and
 * that a refused phone number stores nothing.
 */
package com.garvitor.address;

import com.alibaba.fastjson.JSONObject;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Shipping addresses: list, search, add, edit, delete, default flag. */
@RunWith(RobolectricTestRunner.class)
public class ShippingAddressTest {

    private AppDriver app;
    /**
     * Read directly so assertions check the persisted records, not only what the screen shows.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = WorkSteps.startLoggedIn();
        store = app.server().getStore();
        app.tap("main_tab_work");
        app.tap("收货地址");
        // Every test starts from the address list; the taps that follow assume this fragment is on
        // top.
        assertTrue(app.screenName(), app.screenName().startsWith("ShippingAddressFragment"));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Looks up an address record by its street text; addressRules expects a null result when no
     * record has that street.
     */
    private JSONObject address(String street) {
        return store.find("addresses", "receiverAddress", street);
    }

    @Test
    public void manageAddresses() {
        // The seeded list already holds a default address on 文三路100号, so adding a new default must
        // move the flag.
        assertTrue(app.screen(), app.screen().contains("默认") && app.screen().contains("文三路100号"));

        // Add a default address.
        app.tap("add_layout");
        app.tap("address");
        // The area comes from the wheel dialog opened by the tap above; each name must match a
        // wheel item exactly, or pickArea throws.
        WorkSteps.pickArea(app, "浙江省", "杭州市", "西湖区");
        assertEquals("浙江省杭州市西湖区", app.text("address"));
        app.type("detail_address", "文一西路88号");
        app.type("company_name", "杭州西湖化工贸易有限公司");
        app.type("contact", "王强");
        app.type("phone", "13800000008");
        app.tap("default_set");
        app.tap("tv_ok");
        assertEquals("添加成功", app.latestToast());
        JSONObject added = address("文一西路88号");
        assertNotNull(added);
        // The picked district is stored as a region code, which is checked here against the
        // expected value.
        assertEquals("330106", added.getString("receiverRegionsCode"));
        assertEquals("王强", added.getString("receiverUserName"));
        assertTrue(added.getBooleanValue("isDefaulted"));
        // Only one default: saving the new default clears the flag on the earlier one.
        assertFalse(address("文三路100号").getBooleanValue("isDefaulted"));
        // The list shows it first, with the default mark.
        String list = app.screen();
        // Comparing the two indexOf positions shows the new default is listed above the old
        // address.
        assertTrue(list, list.indexOf("文一西路88号") < list.indexOf("文三路100号"));
        // Matches the exact row text, including the quotes and spaces the screen dump puts around
        // it.
        assertTrue(list, list.contains("\" 默认  浙江省杭州市西湖区文一西路88号\""));

        // Search.
        app.search("search_edit", "文三");
        // The keyword matches only the old address, so the new one must drop out of the filtered
        // list.
        assertTrue(app.screen(), app.screen().contains("文三路100号") && !app.screen().contains("文一西路88号"));
        // Clears the search so the full list is back before rows are tapped by contact name.
        app.tap("edit_clear");

        // Edit the old one, then delete it.
        app.tapInRow("张三", "edit");
        assertTrue(app.screenName(), app.screenName().startsWith("EditAddressFragment"));
        app.type("detail_address", "文三路101号");
        app.tap("tv_ok");
        assertEquals("修改成功", app.latestToast());
        // 7001 is the id of the seeded address being edited.
        JSONObject old = store.find("addresses", "id", 7001);
        assertEquals("文三路101号", old.getString("receiverAddress"));
        app.tapInRow("张三", "edit");
        app.tap("tv_delete");
        app.tap("tv_ok");
        assertEquals("删除成功", app.latestToast());
        // The delete keeps the record in the store with its alive flag set to N; only the list
        // stops showing it.
        assertEquals("N", old.getString("aliveFlag"));
        assertFalse(app.screen(), app.screen().contains("文三路101号"));

        // The Work tab header shows the default address.
        app.back();
        // The header shows the address added as default above, since the old default was deleted.
        assertEquals("默认收货地址：浙江省杭州市西湖区文一西路88号", app.text("default_address"));
    }

    @Test
    public void addressRules() {
        app.tap("add_layout");
        app.tap("tv_ok");
        // With nothing filled in, the area check is the first to fire.
        assertEquals("地址不能为空", app.latestToast());
        app.tap("address");
        WorkSteps.pickArea(app, "浙江省", "杭州市", "滨江区");
        app.type("detail_address", "江南大道100号");
        app.type("company_name", "杭州西湖化工贸易有限公司");
        app.tap("tv_ok");
        // Area, street and company are filled but the contact is empty, so the contact check fires
        // next.
        assertEquals("联系人不能为空", app.latestToast());
        app.type("contact", "王强");
        // A seven-digit number gets past the form and is refused by the server.
        app.type("phone", "5551234");
        app.tap("tv_ok");
        // The stand-in refuses the number; its message reaches the screen.
        assertEquals("手机号格式错误", app.latestToast());
        // The refused save leaves no record, and the form stays open.
        assertEquals(null, address("江南大道100号"));
        assertTrue(app.screenName(), app.screenName().startsWith("AddAddressFragment"));
    }
}
