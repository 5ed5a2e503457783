package com.garvitor.trade;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;
import com.garvitor.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The purchase options of BuyConfirmDialog and the price the stand-in's answers make. */
@RunWith(RobolectricTestRunner.class)
public class BuyOptionsTest {

    private AppDriver app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void eachOptionAsksThePrice() throws Exception {
        app = AccountSteps.loggedIn();
        TradeSteps.openProduct(app, "纯MDI 250kg桶装");
        app.tap("cart_add");
        // member price 18300 + favourable 100 for spot orders
        assertEquals("18,400", app.text("money"));
        app.tap("月度合同");
        assertEquals("18,250", app.text("money"));
        app.tap("现货");
        assertEquals("18,400", app.text("money"));
        // delivery: mileage 120 and, below 5 t, the less-than-load 300
        app.tap("配送");
        assertEquals("18,820", app.text("money"));
        app.tap("烟台工厂仓");
        assertEquals("当前收货地址不支持配送", app.latestToast());
        app.tap("宁波外库");
        assertEquals("18,900", app.text("money"));
        app.tap("承兑");
        assertEquals("18,930", app.text("money"));
        app.type("weight_num", "5");
        assertEquals("18,630", app.text("money"));
    }

    @Test
    public void requiredChoicesAndWeightLimits() throws Exception {
        app = AccountSteps.loggedIn();
        TradeSteps.openProduct(app, "纯MDI 250kg桶装");
        app.tap("buy_now");
        app.tap("buy_ok");
        assertEquals("请选择配送方式", app.latestToast());
        app.tap("自提");
        app.tap("buy_ok");
        assertEquals("请选择仓库", app.latestToast());
        app.tap("烟台工厂仓");
        app.tap("buy_ok");
        assertEquals("请选择支付方式", app.latestToast());
        app.tap("电汇");
        // a leading zero collapses to 0, and 0 is the weight then checked
        app.type("weight_num", "05");
        app.tap("buy_ok");
        assertEquals("单笔购买量必须大于1.0吨", app.latestToast());
        app.type("weight_num", "0.5");
        app.tap("buy_ok");
        assertEquals("单笔购买量必须大于1.0吨", app.latestToast());
        app.type("weight_num", "120");
        app.tap("buy_ok");
        assertEquals("单笔购买量必须少于100.0吨", app.latestToast());
        assertTrue(app.screenName(), app.screenName().startsWith("TradeDetailFragment"));
    }

    @Test
    public void changeDefaultAddressFromTheDialog() throws Exception {
        app = AccountSteps.loggedIn();
        Store store = app.server().getStore();
        JSONObject yantai = new JSONObject(true);
        synchronized (store) {
            yantai.putAll(store.find("addresses", "id", 7001));
            yantai.put("id", 7009);
            yantai.put("receiverProvinces", "山东省");
            yantai.put("receiverProvincesCode", "370000");
            yantai.put("receiverCities", "烟台市");
            yantai.put("receiverCitiesCode", "370600");
            yantai.put("receiverRegions", "福山区");
            yantai.put("receiverRegionsCode", "370611");
            yantai.put("receiverAddress", "港城西大街9号");
            yantai.put("isDefaulted", false);
            store.table("addresses").add(yantai);
        }
        TradeSteps.openProduct(app, "纯MDI 250kg桶装");
        app.tap("cart_add");
        app.tap("default_address_view");
        assertTrue(app.screenName(), app.screenName().startsWith("ShippingAddressFragment"));
        app.tap("港城西大街9号");
        app.tap("change_default_address");
        assertTrue(app.screenName(), app.screenName().startsWith("TradeDetailFragment"));
        assertEquals("山东省烟台市福山区港城西大街9号", app.text("default_address"));
        assertTrue(yantai.getBooleanValue("isDefaulted"));
        assertFalse(store.find("addresses", "id", 7001).getBooleanValue("isDefaulted"));
        // the Yantai store now delivers to the new address
        app.tap("配送");
        app.tap("烟台工厂仓");
        assertEquals("18,820", app.text("money"));
    }
}
