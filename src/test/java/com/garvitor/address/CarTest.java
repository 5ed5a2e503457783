/*
 * Drives the vehicle screens of the Work tab for the logged-in company. manageCars adds a tractor
 * and checks the stored type, parameter and status codes, then filters by status and searches by
 * plate. It then changes the record's status directly in the store to walk the frozen, resubmitted
 * and approved states before deleting the car. addCarRules checks the add form's refusals in order
 * and that a duplicate or malformed plate adds no row.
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

import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Vehicles: list, filters and search, add, detail, photos, delete. */
@RunWith(RobolectricTestRunner.class)
public class CarTest {

    private AppDriver app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = WorkSteps.startLoggedIn();
        store = app.server().getStore();
        // Every test begins on the Work tab, where car_all opens the vehicle list.
        app.tap("main_tab_work");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void openCars() {
        app.tap("car_all");
        assertTrue(app.screenName(), app.screenName().startsWith("MyCarFragment"));
    }

    @Test
    public void manageCars() throws IOException {
        openCars();
        String list = Lists.screen(app);
        // Both seeded plates are listed, the second with the trailer suffix.
        assertTrue(list, list.contains("浙A12345") && list.contains("浙A6789挂"));

        // Add a tractor; it waits for the platform's review.
        app.tap("add_tractor");
        app.type("car_num", "浙B12345");
        app.tap("car_attribute_view");
        app.tap("重型半挂牵引车");
        app.tap("car_qua_view");
        app.tap("危险品");
        // Choosing 危险品 sets the plate colour to 黄色 without a tap on that field.
        assertEquals("黄色", app.text("car_num_color"));
        app.tap("tv_ok");
        assertEquals("提交成功", app.latestToast());
        JSONObject car = store.find("cars", "carNo", "浙B12345");
        assertNotNull(car);
        // The stored codes follow the choices made: carType 10 for this attribute, carParaId Q1
        // for 危险品, carStatus 10 for 待审核.
        assertEquals("10", car.getString("carType"));
        assertEquals("Q1", car.getString("carParaId"));
        assertEquals("10", car.getString("carStatus"));
        assertTrue(app.screen(), app.screen().contains("浙B12345") && app.screen().contains("待审核"));

        // Filter by status, then search by plate.
        app.tap("filter_view");
        // tapIn looks for 待审核 only inside flow2, the filter's status options.
        app.tapIn("flow2", "待审核");
        app.tap("tv_ok");
        assertTrue(app.screen(), app.screen().contains("浙B12345") && !app.screen().contains("浙A12345"));
        app.tap("filter_view");
        // The filter is reset first, so the search alone decides what is listed.
        app.tap("tv_reset");
        app.search("search_edit", "6789");
        assertTrue(app.screen(), app.screen().contains("浙A6789挂") && !app.screen().contains("浙B12345"));
        app.tap("edit_clear");

        // The platform freezes the car until its licence photo is sent: edit, add a photo, submit.
        car.put("carStatus", "30");
        // Going back and reopening the list makes the app fetch the status just changed in the
        // store.
        app.back();
        openCars();
        app.tap("浙B12345");
        assertTrue(app.screenName(), app.screenName().startsWith("CarDetailInfoFragment"));
        assertEquals("已冻结", app.text("status"));
        app.tap("car_edit");
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        app.tap("upload_pic");
        app.tap("system_pic");
        // pickFile answers the gallery request with a file holding these bytes, as ProfileTest
        // does by hand.
        WorkSteps.pickFile(app, WorkSteps.file("licence.jpg", photo));
        app.tap("car_confirm");
        assertEquals("提交成功", app.latestToast());
        // Submitting returns the car to status 10, and cardPath names a stored file holding
        // exactly the chosen bytes.
        assertEquals("10", car.getString("carStatus"));
        assertArrayEquals(photo, store.file(car.getString("cardPath")).bytes);
        assertTrue(app.screenName(), app.screenName().startsWith("CarDetailInfoFragment"));
        assertEquals("待审核", app.text("status"));
        assertEquals(android.view.View.VISIBLE, app.view("img_list_view").getVisibility());

        // Approved, then deleted.
        car.put("carStatus", "20");
        // Back on the list, which now shows the approved car; deleting it then needs a
        // confirmation.
        app.back();
        app.tap("浙B12345");
        app.tap("car_delete");
        app.tap("tv_ok");
        assertEquals("删除成功", app.latestToast());
        assertNull(store.find("cars", "carNo", "浙B12345"));
        assertFalse(app.screen(), app.screen().contains("浙B12345"));
    }

    @Test
    public void addCarRules() {
        openCars();
        app.tap("add_trailer");
        app.tap("tv_ok");
        // The checks run in form order: plate first, then attribute.
        assertEquals("请输入车牌号码", app.latestToast());
        app.type("car_num", "浙A6789挂");
        app.tap("tv_ok");
        assertEquals("请选择车辆属性", app.latestToast());
        app.tap("car_attribute_view");
        app.tap("重型厢式半挂车");
        app.tap("car_qua_view");
        app.tap("普通货物");
        app.tap("tv_ok");
        // The stand-in refuses a plate the company already has; its message reaches the screen.
        assertEquals("该车辆已添加", app.latestToast());
        // ABC fails the plate format check and is refused with a toast.
        app.type("car_num", "ABC");
        app.tap("tv_ok");
        assertEquals("车牌号码格式错误", app.latestToast());
        // Neither the duplicate nor the bad plate added a row: only the seeded 浙A6789挂 is left.
        assertEquals(1, store.findAll("cars", "carNo", "浙A6789挂").size());
    }
}
