package com.garvitor.misc;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.dialog.TransferSecurityFundDialog;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import static com.garvitor.misc.MiscSteps.finance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My funds (overview, margin, compensation pool, by selling company) and moving
 * money into and out of the auction margin.
 */
@RunWith(RobolectricTestRunner.class)
public class FundsTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = MiscSteps.startOnWorkTab();
        app.tap("to_assets_detail");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The totals of all accounts, then the figures at one selling company. */
    @Test
    public void viewFundsOverallAndBySellingCompany() {
        assertTrue(app.screenName(), app.screenName().startsWith("MyFundFragment > MoneySituationFragment"));
        assertEquals("620,000", app.text("amount"));
        assertEquals("770,000", app.text("available_amount"));
        assertEquals("200,000", app.text("credit_amount"));
        app.tap("保证金");
        assertEquals("58,000", app.text("available_price"));
        app.tap("补偿池");
        assertTrue(app.screen(), app.screen().contains("聚烯烃"));

        app.tap("select_sell_comp");
        assertTrue(app.screen().contains("烟台鼎晟化工销售有限公司"));
        app.tap("宁波恒川石化有限公司");
        assertEquals("宁波恒川石化有限公司", app.text("sellcomp_name"));
        app.tap("资金概况");
        assertEquals("120,000", app.text("amount"));
        assertEquals("3,500", app.text("expire_amount"));
        app.tap("保证金");
        assertEquals("8,000", app.text("available_price"));

        // The funds are left before their figures arrive (the stand-in waits for the store).
        app.back();
        synchronized (app.server().getStore()) {
            app.view("to_assets_detail").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            app.top().onBackPressed();
        }
        app.settle();
        assertTrue(app.screenName(), app.screenName().startsWith("MainFragment > TabWorkFragment"));
    }

    /** The stand-in refuses a selling company without an account; its message shows, the choice is cleared. */
    @Test
    public void sellingCompanyWithoutAccountShowsTheMessage() {
        app.server().getStore().table("finances").remove(finance(app, 2002));
        app.tap("select_sell_comp");
        app.tap("宁波恒川石化有限公司");
        assertEquals("您在宁波恒川石化有限公司暂无资金账户", app.latestToast());
        assertEquals("", app.text("sellcomp_name"));
        assertEquals("620,000", app.text("amount"));
    }

    /** 1000 into the margin and 500 back out; the store and the screen follow. */
    @Test
    public void moveMoneyIntoAndOutOfTheMargin() {
        app.tap("保证金");
        app.tap("amount_in");
        assertTrue(app.showingDialog() instanceof TransferSecurityFundDialog);
        assertEquals("￥ 770,000", app.text("visible_money"));
        app.type("money_edit", "1000");
        app.tap("确定");
        JSONObject account = finance(app, 2001);
        assertEquals(0, new BigDecimal("649000").compareTo(account.getBigDecimal("availableAmount")));
        assertEquals(0, new BigDecimal("51000").compareTo(account.getBigDecimal("margin")));
        assertEquals("59,000", app.text("available_price"));
        app.tap("转入");
        assertTrue(app.screen(), app.screen().contains("保证金转入"));

        app.tap("amount_out");
        assertEquals("￥ 59,000", app.text("visible_money"));
        app.type("money_edit", "500");
        app.tap("确定");
        assertEquals(0, new BigDecimal("50500").compareTo(finance(app, 2001).getBigDecimal("margin")));
        assertEquals("58,500", app.text("available_price"));
        app.tap("资金概况");
        assertEquals("769,500", app.text("available_amount"));
    }

    /** Rules: no amount, more than the dialog allows, more than the stand-in holds. */
    @Test
    public void transferIsBoundedByWhatIsAvailable() {
        app.tap("保证金");
        app.tap("amount_in");
        app.tap("确定");
        assertEquals("请输入正确的金额", app.latestToast());
        // a leading zero collapses to 0, and 0 is what the dialog then holds
        app.type("money_edit", "05");
        assertEquals("0", app.text("money_edit"));
        app.tap("确定");
        assertEquals(0, new BigDecimal("50000").compareTo(finance(app, 2001).getBigDecimal("margin")));
        app.type("money_edit", "900000");
        assertEquals("770000.0", app.text("money_edit"));

        // meanwhile the funds were spent elsewhere: the stand-in refuses and the dialog stays
        finance(app, 2001).put("availableAmount", new BigDecimal("100"));
        finance(app, 2002).put("availableAmount", new BigDecimal("0"));
        app.type("money_edit", "1000");
        app.tap("确定");
        assertEquals("可用余额不足，最多可转入100元", app.latestToast());
        assertTrue(app.showingDialog() instanceof TransferSecurityFundDialog);
        assertEquals(0, new BigDecimal("50000").compareTo(finance(app, 2001).getBigDecimal("margin")));
    }
}
