// Stand-in for the app's backend server (stubs/server, test code only): not part of the app.
package com.garvitor.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * My orders (endpoints.md §6): list with tab counts, detail, dispatches of an order, lock payment,
 * confirm completion, buyer contract upload, seller contract download, delay requests.
 *
 * <h3>Table "orders": one row per order</h3>
 * Written by TradeHandlers (cart / buy now) and PkHandlers (won auction) when an order is made; read
 * and changed here and by LogisticsHandlers. Fields (amounts in yuan, weights in tonnes, as numbers):
 * <pre>
 *   orderId            long, store.nextId()
 *   orderCode          String, unique
 *   buyerId            long, memberId of the buying company (req.memberId() of the creating request)
 *   buyerName          String, that company's memberName
 *   createUserId       long, accountId of the user who ordered
 *   sellerId, sellerName, salesmanId, salesmanName
 *   status             "10" submitted (new orders start here; "20","60" are also shown as submitted),
 *                      "30" effective, "40" shipping (set here once a pickup is applied for),
 *                      "50"/"80" finished, "70" cancelled, "90" expired
 *   transType          "10" listed (挂牌), "20" auction (竞价)
 *   orderType          "10" spot, "20" monthly, "30" half-month, "40" peer, "50" auction
 *   distributionType   "10" truck pickup, "20" truck delivery, "30" title transfer, "40" ship pickup,
 *                      "50" ship delivery, "60" rail delivery
 *   payType            "10" acceptance bill, "20" wire, "30" letter of credit
 *   deliveryWay        String or absent: the auction's delivery way (limits the send types a pickup may use)
 *   biddingCode        auction code (auCode) or absent
 *   biddingDeductStatus auction orders: "10" payment not locked yet (shown as 待支付), "30" locked; else absent
 *   auditBusinessType  absent unless a delay is in force
 *   createDate, expireDate  "yyyy-MM-dd HH:mm:ss" (seed rows may give createMinutes/expireMinutes from
 *                      server start instead)
 *   deductionAmounts   signed adjustment of the whole order (negative = discount), 0 when none
 *   remark
 *   addressId + receiverName, receiverUserName, receiverMobile, receiverProvinces(+Code),
 *   receiverCities(+Code), receiverRegions(+Code), receiverAddress   (delivery types 20/50/60)
 *   lines: [ {orderDetailId (store.nextId()), spuId, spuName, prodnameId, productNameName, skuId (long),
 *            skuName, materielCode, warehouseId (long, 0 = none), warehouseName, purchaseWeight,
 *            finalPrice (unit price per tonne), taxReate (e.g. 13), excess (tonnes allowed above
 *            purchaseWeight, the product's ordercloseMax), isDangerous "0"/"1", spuPicturePath,
 *            billApplyWeight (0 at creation: tonnes in pickup applications),
 *            actPassWeight (0 at creation: tonnes shipped)} ]
 * </pre>
 * Set here, not by the trade side: buyerAgreementName, buyerPdfPath, auditList. Computed on every
 * read: publishAmounts (sum of finalPrice x purchaseWeight), payAmounts (publishAmounts +
 * deductionAmounts), purchaseWeight (sum of lines), payPrice of a line, isClose, the seller contract.
 */
public class OrderHandlers implements Area {

    static final String[] TAB_NAMES = {"全部", "待支付", "已提交", "已生效", "发货中", "即将过期", "已完成", "已过期", "已取消"};
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Store store;

    @Override
    public void register(Router r, Store store) {
        this.store = store;
        for (JSONObject o : store.table("orders")) {
            if (o.get("createDate") == null && o.containsKey("createMinutes")) {
                o.put("createDate", Store.format(store.millisAt(o.getLongValue("createMinutes"))));
            }
            if (o.get("expireDate") == null && o.containsKey("expireMinutes")) {
                o.put("expireDate", Store.format(store.millisAt(o.getLongValue("expireMinutes"))));
            }
        }
        r.get("app/OrderListCount", this::orderListCount);
        r.get("app/OrderList", this::orderList);
        r.get("app/OrderDetail", req -> Reply.ok(detail(order(store, req.memberId(), req.qLong("orderId", 0)))));
        r.get("app/OrderDispatchList", this::orderDispatchList);
        r.post("app/OrderClose", this::orderClose);
        r.post("app/PKOrderPriceLock", this::priceLock);
        r.post("app/UploadBuyerPdf", this::uploadBuyerPdf);
        r.get("app/OrderDelayNums", this::delayNums);
        r.post("app/OrderDelay", this::delay);
        r.publicGet("app/OrderContract", this::contract);
    }

    // ---- shared with LogisticsHandlers ----

    /** The company's order, or 404. */
    static JSONObject order(Store store, long memberId, long orderId) {
        JSONObject o = store.find("orders", "orderId", orderId);
        if (o == null || o.getLongValue("buyerId") != memberId) {
            throw Reply.fail(404, "订单不存在");
        }
        return o;
    }

    /** {order, line} of an order line of the company, or 404. */
    static JSONObject[] line(Store store, long memberId, long orderDetailId) {
        for (JSONObject o : store.findAll("orders", "buyerId", memberId)) {
            for (JSONObject l : lines(o)) {
                if (l.getLongValue("orderDetailId") == orderDetailId) {
                    return new JSONObject[]{o, l};
                }
            }
        }
        throw Reply.fail(404, "订单明细不存在");
    }

    static List<JSONObject> lines(JSONObject order) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = order.getJSONArray("lines");
        if (a != null) {
            for (int i = 0; i < a.size(); i++) {
                out.add(a.getJSONObject(i));
            }
        }
        return out;
    }

    static BigDecimal dec(JSONObject o, String key) {
        BigDecimal v = o.getBigDecimal(key);
        return v == null ? BigDecimal.ZERO : v;
    }

    /** An auction order whose payment is not locked yet (待支付). */
    static boolean awaitingLock(JSONObject o) {
        String d = o.getString("biddingDeductStatus");
        return "30".equals(o.getString("status")) && "20".equals(o.getString("transType"))
                && ("10".equals(d) || "20".equals(d));
    }

    /** Effective or shipping and paid: pickups may be applied for. */
    static boolean canApply(JSONObject o) {
        String s = o.getString("status");
        return ("30".equals(s) || "40".equals(s)) && !awaitingLock(o);
    }

    /** After pickups change: shipping while any weight is applied for, else back to effective. */
    static void updateShipping(JSONObject o) {
        String s = o.getString("status");
        if (!"30".equals(s) && !"40".equals(s)) {
            return;
        }
        BigDecimal applied = BigDecimal.ZERO;
        for (JSONObject l : lines(o)) {
            applied = applied.add(dec(l, "billApplyWeight"));
        }
        o.put("status", applied.signum() > 0 ? "40" : "30");
    }

    static BigDecimal purchaseWeight(JSONObject o) {
        BigDecimal w = BigDecimal.ZERO;
        for (JSONObject l : lines(o)) {
            w = w.add(dec(l, "purchaseWeight"));
        }
        return w;
    }

    static BigDecimal publishAmounts(JSONObject o) {
        BigDecimal a = BigDecimal.ZERO;
        for (JSONObject l : lines(o)) {
            a = a.add(dec(l, "finalPrice").multiply(dec(l, "purchaseWeight")));
        }
        return a.setScale(2, RoundingMode.HALF_UP);
    }

    /** Shipping with every tonne applied for: the buyer may confirm completion. */
    static boolean isClose(JSONObject o) {
        if (!"40".equals(o.getString("status"))) {
            return false;
        }
        BigDecimal applied = BigDecimal.ZERO;
        for (JSONObject l : lines(o)) {
            applied = applied.add(dec(l, "billApplyWeight"));
        }
        return applied.compareTo(purchaseWeight(o)) >= 0;
    }

    // ---- list and counts ----

    /** Does the order belong to tab index (0..8) of OrderListFragment? */
    private boolean inTab(JSONObject o, int tab) {
        String s = o.getString("status");
        switch (tab) {
            case 0:
                return true;
            case 1:
                return awaitingLock(o);
            case 2:
                return "10".equals(s) || "20".equals(s) || "60".equals(s);
            case 3:
                return "30".equals(s) && !awaitingLock(o);
            case 4:
                return "40".equals(s);
            case 5:
                long left = millis(o.getString("expireDate")) - System.currentTimeMillis();
                return ("30".equals(s) || "40".equals(s)) && left > 0 && left <= 3 * DAY;
            case 6:
                return "50".equals(s) || "80".equals(s);
            case 7:
                return "90".equals(s);
            case 8:
                return "70".equals(s);
            default:
                throw Reply.fail(400, "订单状态有误");
        }
    }

    /** The company's orders matching trade types, created-date range and keyword; newest first. */
    private List<JSONObject> filtered(Req req, String transTypes, String keywords) {
        String start = req.q("startDate");
        String end = req.q("endDate");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : store.findAll("orders", "buyerId", req.memberId())) {
            if (!blank(transTypes) && !(("," + transTypes + ",").contains("," + o.getString("transType") + ","))) {
                continue;
            }
            String day = String.valueOf(o.getString("createDate"));
            day = day.length() >= 10 ? day.substring(0, 10) : day;
            if (!blank(start) && day.compareTo(start.trim()) < 0 || !blank(end) && day.compareTo(end.trim()) > 0) {
                continue;
            }
            if (!blank(keywords) && !matches(o, keywords.trim())) {
                continue;
            }
            out.add(o);
        }
        out.sort((a, b) -> {
            int c = String.valueOf(b.getString("createDate")).compareTo(String.valueOf(a.getString("createDate")));
            return c != 0 ? c : Long.compare(b.getLongValue("orderId"), a.getLongValue("orderId"));
        });
        return out;
    }

    private static boolean matches(JSONObject o, String key) {
        if (String.valueOf(o.getString("orderCode")).contains(key)) {
            return true;
        }
        for (JSONObject l : lines(o)) {
            if (String.valueOf(l.getString("skuName")).contains(key) || String.valueOf(l.getString("spuName")).contains(key)) {
                return true;
            }
        }
        return false;
    }

    private Reply orderListCount(Req req) {
        List<JSONObject> rows = filtered(req, req.q("transType"), req.q("keywords"));
        JSONObject out = new JSONObject(true);
        for (int tab = 0; tab < TAB_NAMES.length; tab++) {
            int n = 0;
            for (JSONObject o : rows) {
                if (inTab(o, tab)) {
                    n++;
                }
            }
            out.put(String.valueOf(tab), n);
        }
        return Reply.ok(out);
    }

    private Reply orderList(Req req) {
        int tab = req.qInt("status", 0);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : filtered(req, req.q("transType"), req.q("keyWords"))) {
            if (inTab(o, tab)) {
                rows.add(listRow(o));
            }
        }
        return Reply.ok(Reply.page(rows, req.qInt("page", 1), 10));
    }

    private JSONObject listRow(JSONObject o) {
        JSONObject r = new JSONObject(true);
        for (String k : new String[]{"orderId", "orderCode", "status", "orderType", "transType", "distributionType",
                "biddingDeductStatus", "auditBusinessType", "expireDate", "createDate", "salesmanName"}) {
            r.put(k, o.get(k));
        }
        r.put("isClose", isClose(o));
        r.put("isDefault", "0");
        BigDecimal publish = publishAmounts(o);
        r.put("publishAmounts", publish);
        r.put("payAmounts", publish.add(dec(o, "deductionAmounts")));
        r.put("purchaseWeight", purchaseWeight(o));
        JSONArray ls = new JSONArray();
        for (JSONObject l : lines(o)) {
            JSONObject x = new JSONObject(true);
            x.put("orderDetailId", l.getLongValue("orderDetailId"));
            x.put("skuId", l.getLongValue("skuId"));
            x.put("skuName", l.getString("skuName"));
            x.put("purchaseWeight", dec(l, "purchaseWeight"));
            x.put("billApplyWeight", dec(l, "billApplyWeight"));
            x.put("actPassWeight", dec(l, "actPassWeight"));
            x.put("finalPrice", dec(l, "finalPrice"));
            x.put("payPrice", dec(l, "finalPrice").multiply(dec(l, "purchaseWeight")).setScale(2, RoundingMode.HALF_UP));
            ls.add(x);
        }
        r.put("myOrderDetailsAoList", ls);
        return r;
    }

    // ---- detail ----

    private JSONObject detail(JSONObject o) {
        JSONObject r = new JSONObject(true);
        for (String k : new String[]{"orderId", "orderCode", "status", "orderType", "transType", "distributionType",
                "payType", "biddingCode", "biddingDeductStatus", "auditBusinessType", "expireDate", "createDate",
                "buyerId", "buyerName", "sellerId", "sellerName", "salesmanId", "salesmanName", "remark",
                "receiverName", "receiverUserName", "receiverMobile", "receiverIdCard", "receiverProvinces",
                "receiverCities", "receiverRegions", "receiverAddress", "buyerAgreementName", "buyerPdfPath"}) {
            r.put(k, o.get(k));
        }
        r.put("buyerAgreementUrl", o.get("buyerPdfPath"));
        r.put("isClose", isClose(o));
        BigDecimal publish = publishAmounts(o);
        BigDecimal deduction = dec(o, "deductionAmounts");
        r.put("publishAmounts", publish);
        r.put("deductionAmounts", deduction);
        r.put("payAmounts", publish.add(deduction));
        r.put("purchaseWeight", purchaseWeight(o));
        if (hasSellerContract(o)) {
            r.put("sellerAgreementName", o.getString("orderCode") + "销售合同.pdf");
            r.put("sellerPdfPath", store.url("app/OrderContract?orderCode=" + o.getString("orderCode")));
            r.put("sellerAgreementUrl", r.get("sellerPdfPath"));
        }
        JSONArray ls = new JSONArray();
        for (JSONObject l : lines(o)) {
            JSONObject x = new JSONObject(true);
            x.putAll(l);
            x.put("orderId", o.getLongValue("orderId"));
            x.put("purchaseWeight", dec(l, "purchaseWeight"));
            x.put("billApplyWeight", dec(l, "billApplyWeight"));
            x.put("actPassWeight", dec(l, "actPassWeight"));
            x.put("payPrice", dec(l, "finalPrice").multiply(dec(l, "purchaseWeight")).setScale(2, RoundingMode.HALF_UP));
            ls.add(x);
        }
        r.put("list", ls);
        JSONArray audits = o.getJSONArray("auditList");
        r.put("auditList", audits == null ? new JSONArray() : audits);
        return r;
    }

    /** The seller signs the contract once the order is effective. */
    private static boolean hasSellerContract(JSONObject o) {
        String s = o.getString("status");
        return "30".equals(s) || "40".equals(s) || "50".equals(s) || "80".equals(s);
    }

    private Reply orderDispatchList(Req req) {
        long memberId = req.memberId();
        JSONObject o = store.find("orders", "orderCode", req.q("orderCode"));
        if (o == null || o.getLongValue("buyerId") != memberId) {
            throw Reply.fail(404, "订单不存在");
        }
        LogisticsHandlers.confirmDue(store);
        JSONArray out = new JSONArray();
        for (JSONObject d : store.findAll("dispatches", "orderCode", o.getString("orderCode"))) {
            if (d.getLongValue("memberId") == memberId) {
                out.add(LogisticsHandlers.dispatchView(store, d));
            }
        }
        return Reply.ok(out);
    }

    // ---- actions ----

    private Reply orderClose(Req req) {
        JSONObject o = order(store, req.memberId(), req.body.getLongValue("orderId"));
        if (!isClose(o)) {
            throw Reply.fail(400, "订单尚未全部申请提货，不能确认完成");
        }
        o.put("status", "50");
        o.put("finishDate", store.now());
        return Reply.ok();
    }

    private Reply priceLock(Req req) {
        JSONObject o = order(store, req.memberId(), req.body.getLongValue("orderId"));
        if (!awaitingLock(o)) {
            throw Reply.fail(400, "该订单无需锁定货款");
        }
        o.put("biddingDeductStatus", "30");
        o.put("lockDate", store.now());
        return Reply.ok();
    }

    private Reply uploadBuyerPdf(Req req) {
        JSONObject o = order(store, req.memberId(), parseLong(req.need("orderId"), "orderId"));
        Req.Upload file = req.files.get("file");
        if (file == null || file.bytes.length == 0) {
            throw Reply.fail(400, "请选择合同文件");
        }
        if (!hasSellerContract(o)) {
            throw Reply.fail(400, "订单尚未生效，不能上传合同");
        }
        String bizId = store.saveFile(file.fileName, file.contentType, file.bytes);
        o.put("buyerAgreementName", file.fileName);
        o.put("buyerPdfPath", store.fileUrl(bizId));
        return Reply.ok();
    }

    private Reply delayNums(Req req) {
        JSONObject o = order(store, req.memberId(), req.qLong("orderId", 0));
        JSONArray audits = o.getJSONArray("auditList");
        JSONObject out = new JSONObject();
        out.put("nums", audits == null ? 0 : audits.size());
        return Reply.ok(out);
    }

    private Reply delay(Req req) {
        JSONObject o = order(store, req.memberId(), parseLong(req.need("orderId"), "orderId"));
        if (!canApply(o)) {
            throw Reply.fail(400, "订单当前状态不能申请延期");
        }
        long days = parseLong(req.need("differDay"), "differDay");
        if (days <= 0) {
            throw Reply.fail(400, "延期日期须晚于订单有效期");
        }
        JSONObject a = new JSONObject(true);
        a.put("orderAuditBusinessId", store.nextId());
        a.put("orderId", o.getLongValue("orderId"));
        a.put("businessType", "10");
        a.put("businessRemark", req.need("businessRemark"));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis(o.getString("expireDate")));
        c.add(Calendar.DAY_OF_MONTH, (int) days);
        a.put("businessTime", Store.format(c.getTimeInMillis()));
        a.put("createUserName", req.account().getString("empName"));
        a.put("createDate", store.now());
        Req.Upload file = req.files.get("file");
        if (file != null && file.bytes.length > 0) {
            String bizId = store.saveFile(file.fileName, file.contentType, file.bytes);
            a.put("accessoryName", file.fileName);
            a.put("accessoryUrl", store.fileUrl(bizId));
        }
        a.put("status", "10");
        JSONArray audits = o.getJSONArray("auditList");
        if (audits == null) {
            audits = new JSONArray();
            o.put("auditList", audits);
        }
        audits.add(a);
        return Reply.ok();
    }

    /** The seller's contract of an effective order as a one-page PDF (downloaded without a token). */
    private Reply contract(Req req) {
        JSONObject o = store.find("orders", "orderCode", req.q("orderCode"));
        if (o == null || !hasSellerContract(o)) {
            throw Reply.fail(404, "合同不存在");
        }
        List<String> text = new ArrayList<>();
        text.add("Sales contract " + o.getString("orderCode"));
        text.add("Signed " + o.getString("createDate") + ", valid until " + o.getString("expireDate"));
        for (JSONObject l : lines(o)) {
            text.add("SKU " + l.getString("skuId") + " (" + l.getString("materielCode") + "): "
                    + dec(l, "purchaseWeight").toPlainString() + " t x " + dec(l, "finalPrice").toPlainString() + " CNY/t");
        }
        text.add("Total " + publishAmounts(o).add(dec(o, "deductionAmounts")).toPlainString() + " CNY");
        return Reply.file(Reply.pdf(text), "application/pdf", o.getString("orderCode") + ".pdf");
    }

    // ---- small helpers ----

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static long parseLong(String v, String name) {
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw Reply.fail(400, "参数" + name + "格式有误");
        }
    }

    static long millis(String date) {
        if (date == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
