package com.garvitor.order;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.App;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Steps the order and logistics tests share: the start logged in as 13800000000 (company 3001, which
 * has the seeded orders SO20260001 and SO20260002) and pickup applications made from another device
 * of the same account.
 */
public final class OrderSteps {

    /** Seeded listed order: 10 t 纯MDI 250kg钢桶 from 烟台工厂仓, effective, truck pickup. */
    public static final long LISTED_LINE = 9111;
    /** Seeded auction order line: 20 t TDI (dangerous), payment not locked yet. */
    public static final long AUCTION_LINE = 9112;

    private OrderSteps() {
    }

    /** Starts the app, logs in with the password and returns on the Home tab. */
    public static AppDriver start() throws IOException {
        AppDriver app = AccountSteps.loggedIn();
        // The shared start must leave the app logged in, because send() uses its token.
        assertTrue(App.isLogin());
        return app;
    }

    /**
     * True only when the view exists and is shown. A missing view counts as hidden.
     */
    public static boolean shown(AppDriver app, String idName) {
        View v = app.view(idName);
        return v != null && v.isShown();
    }

    /** Tomorrow as "yyyy-MM-dd". */
    public static String tomorrow() {
        // Uses the default time zone and calendar, so the day follows the machine running the
        // test.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * A truck pickup of the listed order sent from another device of the same account (seeded
     * tractor, trailer and driver); returns the new application's row in the stand-in.
     */
    public static JSONObject applyElsewhere(AppDriver app, double tonnes) throws IOException {
        JSONObject body = new JSONObject();
        body.put("orderDetailId", LISTED_LINE);
        body.put("payType", "20");
        body.put("skuId", 30001);
        body.put("needReceipt", "1");
        body.put("purchaseWeight", tonnes);
        // The deduction is -10 per tonne: 4 t gives -40.
        body.put("deductionAmounts", -10 * tonnes);
        body.put("distributionType", "10");
        // The pickup is tomorrow at midnight.
        body.put("pickDate", tomorrow() + " 00:00:00");
        body.put("warehouseId", 6001);
        body.put("tractorCode", "浙A12345");
        body.put("trailerCode", "浙A6789挂");
        body.put("driverName", "王建国");
        body.put("driverIdCard", "330106198001011234");
        body.put("driverMobile", "13700001111");
        return send(app, body);
    }

    /** A truck delivery of the listed order to the seeded address, sent from another device. */
    public static JSONObject deliverElsewhere(AppDriver app, double tonnes) throws IOException {
        JSONObject body = new JSONObject();
        body.put("orderDetailId", LISTED_LINE);
        body.put("payType", "20");
        body.put("skuId", 30001);
        body.put("purchaseWeight", tonnes);
        // A delivery makes no deduction.
        body.put("deductionAmounts", 0);
        body.put("distributionType", "20");
        body.put("arrivalDate", tomorrow() + " 15:00:00");
        body.put("addressId", 7001);
        body.put("warehouseId", 6001);
        return send(app, body);
    }

    private static JSONObject send(AppDriver app, JSONObject body) throws IOException {
        // Sent with the app user's token, so the server books it to the same account as the app.
        AccountSteps.Answer answer = AccountSteps.call(app, "app/DeliverApplyAdd", body, App.getUserInfo().token);
        // On failure the message holds the server's answer.
        assertEquals(answer.body.toJSONString(), 200, answer.status);
        java.util.List<JSONObject> rows = app.server().getStore().table("deliverApplies");
        // The new application is taken as the last row, which holds only while rows are appended.
        return rows.get(rows.size() - 1);
    }

    /** The seller confirms applications after this many seconds (the stand-in's setting). */
    public static void confirmAfter(long seconds) {
        // The server reads this property. tearDown clears it so a delay never carries into later
        // tests.
        System.setProperty("standin.confirmSeconds", String.valueOf(seconds));
    }

    public static void resetConfirm() {
        System.clearProperty("standin.confirmSeconds");
    }

    /** Epoch millis of a "yyyy-MM-dd HH:mm:ss" date plus some days. */
    public static long expirePlusDays(String date, int days) throws java.text.ParseException {
        Calendar c = Calendar.getInstance();
        // Parsed in the default time zone. Adding days past a month's end rolls into the next
        // month.
        c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTimeInMillis();
    }

    public static JSONObject listedLine(AppDriver app) {
        // Order 9101 is SO20260001, and its first line is the listed line. It needs at least one
        // line.
        JSONObject order = app.server().getStore().find("orders", "orderId", 9101);
        return order.getJSONArray("lines").getJSONObject(0);
    }
}
