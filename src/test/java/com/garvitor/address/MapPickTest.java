package com.garvitor.address;

import android.content.Context;
import android.location.LocationManager;

import com.garvitor.company.WorkSteps;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick an address on the map: nearby and keyword search over the Baidu stand-in's places. */
@RunWith(RobolectricTestRunner.class)
public class MapPickTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = WorkSteps.startLoggedIn();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void pickAddressOnMap() {
        app.tap("main_tab_work");
        app.tap("收货地址");
        app.tap("add_layout");

        // GPS off: the screen says so and stays.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is switched off. With it disabled, the location button shows a
        // toast and the form stays open.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        app.tap("address_location");
        assertEquals("请开启定位服务,获取精准位置", app.latestToast());
        assertTrue(app.screenName(), app.screenName().startsWith("AddAddressFragment"));

        // GPS on, the phone stands at 武林广场: the map lists the places around it.
        AppDriver.locate(30.2718, 120.1650);
        app.tap("address_location");
        assertTrue(app.screenName(), app.screenName().startsWith("LocationAdrrMapFragment"));
        String nearby = app.screen();
        assertTrue(nearby, nearby.contains("武林广场地铁站") && nearby.contains("中国银行(延安路支行)"));
        // The city title is read from the map screen, before anything is picked.
        assertEquals("杭州市", app.text("city_title"));

        // 拱墅区 has no area code in the stand-in's area list: not deliverable.
        app.tap("武林广场地铁站");
        assertEquals("暂不支持配送至该区域", app.latestToast());

        // Keyword search in the city; the picked place fills the form's area and street.
        app.tap("search_edit");
        app.type("search_edit", "翠苑");
        assertTrue(app.screen(), app.screen().contains("翠苑一区小区"));
        app.tap("翠苑一区小区");
        assertTrue(app.screenName(), app.screenName().startsWith("AddAddressFragment"));
        // The area and the street come from the picked place, not from the city wheels.
        assertEquals("浙江省杭州市西湖区", app.text("address"));
        assertEquals("文三路翠苑一区", app.text("detail_address"));

        app.type("company_name", "杭州西湖化工贸易有限公司");
        app.type("contact", "王强");
        app.type("phone", "13800000008");
        app.tap("tv_ok");
        assertEquals("添加成功", app.latestToast());
        // This is the same area code that picking 西湖区 on the wheels gives in ShippingAddressTest.
        assertEquals("330106", app.server().getStore().find("addresses", "receiverAddress", "文三路翠苑一区")
                .getString("receiverRegionsCode"));
    }
}
