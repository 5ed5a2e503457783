/*
 * Covers the refund screens reached from the Work tab's refund_all entry: the apply form, the
 * status filter, the detail and editing a refused refund. applyFor500 fills the form once and
 * returns the single status-10 record from the server's store; tests then change fields on that
 * record and check what the screens and the server do with it. The last test changes the finance
 * records between taps so that the form's own balance check and the server's check are each
 * reached in turn.
 */
package com.garvitor.misc;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import static com.garvitor.misc.MiscSteps.finance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Applying for a refund, finding it under its status and on the dashboard, and
 * changing a refused one.
 */
@RunWith(RobolectricTestRunner.class)
public class RefundsTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = MiscSteps.startOnWorkTab();
        // Every test starts on the refund list.
        app.tap("refund_all");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Refund form: 500 by 电汇 through 王强; the record and the screens follow. */
    private JSONObject applyFor500() {
        app.tap("apply_refund");
        // The form shows the balance that later bounds the amount.
        assertEquals("￥620,000", app.text("total_money"));
        assertEquals("王强", app.text("salesman_name"));
        app.tap("salesman_view");
        assertTrue(app.screenName(), app.screenName().startsWith("SelectSalesmanFragment"));
        app.tap("王强");
        app.type("refund_amount", "500");
        app.tap("pay_type_view");
        app.tap("电汇");
        assertEquals("电汇", app.text("pay_type"));
        app.type("remark", "多付货款");
        app.tap("confirm_button");
        assertEquals("提交成功", app.latestToast());
        // Right after the first submit exactly one record has status 10; the same record object is
        // returned so tests can change it.
        List<JSONObject> refunds = app.server().getStore().findAll("refunds", "status", "10");
        assertEquals(1, refunds.size());
        return refunds.get(0);
    }

    /** Apply for 500; it shows under 已申请, in its detail and on the Work dashboard. */
    @Test
    public void applyForARefund() {
        JSONObject refund = applyFor500();
        assertEquals(0, new BigDecimal("500").compareTo(refund.getBigDecimal("refundAmount")));
        // 电汇 as picked in the form is stored as payType 20.
        assertEquals("20", refund.getString("payType"));
        // The id of the salesman picked from the list; the field name is used as it stands.
        assertEquals(4001L, refund.getLongValue("salemenId"));
        assertTrue(app.screenName(), app.screenName().startsWith("MyRefundFragment"));

        app.tap("filter_view");
        app.tapIn("flow1", "已申请");
        app.tap("tv_ok");
        String screen = app.screen();
        assertTrue(screen, screen.contains("多付货款") && screen.contains("已申请"));
        // With the 已申请 filter on, the row with 20,000 is hidden.
        assertFalse(screen, screen.contains("20,000"));

        app.tapInRow("多付货款", "detail");
        assertEquals("500", app.text("refund_amount"));
        assertEquals("电汇", app.text("pay_type"));
        assertTrue(app.screen().contains("提交退款申请"));
        app.back();
        app.back();
        assertTrue(app.screenName(), app.screenName().startsWith("MainFragment > TabWorkFragment"));
        assertTrue(app.screen(), app.screen().contains("多付货款"));
    }

    /** A refused refund is changed to 400 and sent again; its detail shows 400. */
    @Test
    public void changeARefusedRefund() {
        JSONObject refund = applyFor500();
        // Status 40 makes the refund refused, which gives its row an edit action; confirming the
        // drawer reloads the list with that status.
        refund.put("status", "40");
        app.tap("filter_view");
        app.tap("tv_ok");
        app.tapInRow("多付货款", "edit");
        // The edit form shows the stored decimal as 500.0, while the detail shows 500.
        assertEquals("500.0", app.text("refund_amount"));
        assertEquals("电汇", app.text("pay_type"));
        app.type("refund_amount", "400");
        app.tap("confirm_button");
        assertEquals("提交成功", app.latestToast());
        // Sending again moves the same record back to status 10 and keeps the pay type.
        assertEquals("10", refund.getString("status"));
        assertEquals(0, new BigDecimal("400").compareTo(refund.getBigDecimal("refundAmount")));
        assertEquals("20", refund.getString("payType"));

        app.tapInRow("多付货款", "detail");
        assertEquals("400", app.text("refund_amount"));
        assertEquals("已申请", app.text("status"));
    }

    /** Rules: no amount, more than the form allows, more than the stand-in allows. */
    @Test
    public void refundIsBoundedByTheBalance() {
        app.tap("apply_refund");
        app.tap("confirm_button");
        assertEquals("请输入退款金额", app.latestToast());
        app.type("refund_amount", "700000");
        app.tap("confirm_button");
        // 700000 is more than the 620,000 shown, so the form refuses it before any request.
        assertEquals("余额不足，请重新输入", app.latestToast());

        // meanwhile the balance went down: the stand-in refuses and nothing is stored
        finance(app, 2001).put("amout", new BigDecimal("300"));
        finance(app, 2002).put("amout", new BigDecimal("0"));
        app.type("refund_amount", "500");
        app.tap("confirm_button");
        assertEquals("可退款金额不足，最多可申请300元", app.latestToast());
        // After the server refuses, the form stays open and no refund record is stored.
        assertTrue(app.screenName(), app.screenName().startsWith("RefundApplyFragment"));
        assertTrue(app.server().getStore().findAll("refunds", "status", "10").isEmpty());
    }
}
