// Stand-in for the app's backend server (stubs/server, test code only): not part of the app.
package com.garvitor.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Pickup / delivery applications and dispatch orders (endpoints.md §7, §8).
 *
 * <p>An application (table "deliverApplies", status "10" 待确认) is confirmed by the seller
 * standin.confirmSeconds seconds after it is made (system property, default 30; checked on every
 * logistics read): it becomes "20" and a dispatch order is made from it (table "dispatches"): pickups
 * wait for the truck ("70" 待提货), deliveries wait for shipping ("60" 待发货) and leave the factory
 * ("80" 发货中, with a track page) after the same time again. Cancelled applications and dispatches
 * are listed under 已取消 (dispatch status "30").
 *
 * <p>Vehicles come from table "cars" (shared with AddressHandlers): {carBuyerId, memberId, carNo,
 * carType "10" tractor / "20" trailer, carStatus "20" usable, ...}. Drivers and escorts are table
 * "drivers": {driverEscortId, memberId, personName, personIdcard, personPhone, driverEscortType "10"
 * driver / "20" escort, createDate}; people typed into an application or a car change are added.
 */
public class LogisticsHandlers implements Area {

    private static final String[] DISPATCH_TABS = {"10", "70", "60", "80", "20", "30"};

    private Store store;

    @Override
    public void register(Router r, Store store) {
        this.store = store;
        r.get("app/ArriveDateValidity", this::arriveDateValidity);
        r.get("app/ApplyDeliverInfo", this::applyDeliverInfo);
        r.get("app/ApplyDeliverOrderList", this::applyDeliverOrderList);
        r.post("app/SelectWareListBySkuSend", this::wareListBySkuSend);
        r.post("app/SelectPriceByWareAddress", this::priceByWareAddress);
        r.get("app/DriverList", this::driverList);
        r.post("app/DeliverApplyAdd", this::deliverApplyAdd);
        r.get("app/DeliverListCount", this::deliverListCount);
        r.get("app/DeliverList", this::deliverList);
        r.get("app/DeliverApplyDetail", this::deliverApplyDetail);
        r.post("app/DeliverApplyCancel", this::deliverApplyCancel);
        r.get("app/DispatchListCount", this::dispatchListCount);
        r.get("app/DispatchList", this::dispatchList);
        r.get("app/DispatchDetail", this::dispatchDetail);
        r.post("app/DispatchApplyCancel", this::dispatchCancel);
        r.post("app/RefreshXy", this::refreshXy);
        r.post("app/DispatchReceipt", this::dispatchReceipt);
        r.post("app/DeliverApplyCarModify", this::carModify);
        r.get("app/QueryDispatchStatus", this::queryDispatchStatus);
        r.publicGet("app/DispatchTrack", this::trackPage);
        r.publicGet("app/DispatchReceiptPage", this::receiptPage);
    }

    // ---- the seller's side, run before every read ----

    private static long confirmMillis() {
        return Long.getLong("standin.confirmSeconds", 30L) * 1000L;
    }

    /** Confirms applications whose time has come (making their dispatch orders) and ships due deliveries. */
    static void confirmDue(Store store) {
        long now = System.currentTimeMillis();
        for (JSONObject a : store.table("deliverApplies")) {
            if ("10".equals(a.getString("status")) && a.getLongValue("confirmAt") <= now) {
                a.put("status", "20");
                a.put("confirmDate", store.now());
                makeDispatch(store, a);
            }
        }
        for (JSONObject d : store.table("dispatches")) {
            if ("60".equals(d.getString("status")) && d.getLongValue("shipAt") > 0
                    && d.getLongValue("shipAt") <= System.currentTimeMillis()) { // also the ones just made above
                d.put("status", "80");
                d.put("lmsStatus", "40");
                d.put("deliveryDate", store.now());
                d.put("url", store.url("app/DispatchTrack?dispatchCode=" + d.getString("dispatchCode")));
            }
        }
    }

    private static void makeDispatch(Store store, JSONObject a) {
        String type = a.getString("distributionType");
        boolean delivery = isDelivery(type);
        long id = store.nextId();
        JSONObject d = new JSONObject(true);
        d.put("dispatchId", id);
        d.put("dispatchCode", "PC" + id);
        d.put("deliveryPlanId", store.nextId());
        d.put("deliveryApplyId", a.getLongValue("deliveryApplyId"));
        d.put("memberId", a.getLongValue("memberId"));
        d.put("orderCode", a.getString("orderCode"));
        d.put("status", delivery ? "60" : "70");
        for (String k : new String[]{"tractorCode", "trailerCode", "driverName", "driverMobile", "driverIdCard",
                "escortName", "escortMobile", "escortIdCard", "deductionAmounts"}) {
            d.put(k, a.get(k));
        }
        d.put("dispatchWeight", a.getBigDecimal("purchaseWeight"));
        d.put("realWeight", BigDecimal.ZERO);
        d.put("isVehiclelock", "10".equals(type) ? "1" : "0");
        d.put("sapStatus", "20".equals(type) ? "60" : "20");
        d.put("lmsStatus", "20".equals(type) ? "10" : "30");
        d.put("creditStatus", "20");
        d.put("settleStatus", "10");
        d.put("deliverySapCode", "80" + id);
        d.put("arrivalDate", a.getString("arrivalDate"));
        d.put("deliveryDate", delivery ? null : a.getString("arrivalDate"));
        d.put("remark", a.getString("remark"));
        d.put("createDate", store.now());
        if (delivery) {
            d.put("shipAt", System.currentTimeMillis() + confirmMillis());
        }
        if ("50".equals(type)) {
            d.put("url", store.url("app/DispatchTrack?dispatchCode=PC" + id));
        }
        store.table("dispatches").add(d);
    }

    // ---- views ----

    private static JSONObject applyView(JSONObject a) {
        JSONObject v = new JSONObject(true);
        v.putAll(a);
        v.remove("confirmAt");
        v.remove("memberId");
        return v;
    }

    /** A dispatch as DispatchListBean, with its application and plan under deliverDetailSo. */
    static JSONObject dispatchView(Store store, JSONObject d) {
        JSONObject v = new JSONObject(true);
        v.putAll(d);
        v.remove("memberId");
        v.remove("shipAt");
        JSONObject a = store.find("deliverApplies", "deliveryApplyId", d.getLongValue("deliveryApplyId"));
        JSONObject so = new JSONObject(true);
        so.put("apply", a == null ? new JSONObject() : applyView(a));
        JSONArray plans = new JSONArray();
        JSONObject p = new JSONObject(true);
        p.put("deliveryPlanId", d.getLongValue("deliveryPlanId"));
        p.put("deliveryDate", d.getString("deliveryDate"));
        p.put("arrivalDate", d.getString("arrivalDate"));
        p.put("deliveryApplyId", d.getLongValue("deliveryApplyId"));
        p.put("remark", d.getString("remark"));
        plans.add(p);
        so.put("deliveryPlanDispatchList", plans);
        v.put("deliverDetailSo", so);
        return v;
    }

    /** A cancelled application, shown under 已取消 as a sheet that never ran (its id is the application's). */
    private static JSONObject cancelledApplySheet(JSONObject a) {
        JSONObject v = new JSONObject(true);
        v.put("dispatchId", a.getLongValue("deliveryApplyId"));
        v.put("dispatchCode", a.getString("deliveryApplyCode"));
        v.put("deliveryApplyId", a.getLongValue("deliveryApplyId"));
        v.put("orderCode", a.getString("orderCode"));
        v.put("status", "30");
        v.put("creditStatus", "10");
        for (String k : new String[]{"tractorCode", "trailerCode", "driverName", "driverMobile", "driverIdCard",
                "escortName", "escortMobile", "escortIdCard", "deductionAmounts", "arrivalDate", "remark"}) {
            v.put(k, a.get(k));
        }
        v.put("dispatchWeight", a.getBigDecimal("purchaseWeight"));
        v.put("realWeight", BigDecimal.ZERO);
        v.put("createDate", a.getString("createDate"));
        v.put("updateDate", a.getString("cancelDate"));
        JSONObject so = new JSONObject(true);
        so.put("apply", applyView(a));
        so.put("deliveryPlanDispatchList", new JSONArray());
        v.put("deliverDetailSo", so);
        return v;
    }

    // ---- §7 applying for pickup / delivery ----

    private Reply arriveDateValidity(Req req) {
        JSONObject out = new JSONObject();
        out.put("returnData", arriveDays());
        return Reply.ok(out);
    }

    /** Days an arrival date may lie past the order's expiry (dict arriveDateValidity). */
    private int arriveDays() {
        for (JSONObject d : store.findAll("dicts", "dictType", "arriveDateValidity")) {
            return d.getIntValue("days");
        }
        return 0;
    }

    private JSONObject product(JSONObject line) {
        JSONObject p = store.find("products", "spuId", line.getLongValue("spuId"));
        if (p == null) {
            throw Reply.fail(404, "商品不存在");
        }
        return p;
    }

    private Reply applyDeliverInfo(Req req) {
        JSONObject[] ol = OrderHandlers.line(store, req.memberId(), req.qLong("orderDetailId", 0));
        JSONObject o = ol[0];
        JSONObject l = ol[1];
        if (!OrderHandlers.canApply(o)) {
            throw Reply.fail(400, "订单当前状态不能申请提货");
        }
        JSONObject p = product(l);
        JSONObject r = new JSONObject(true);
        for (String k : new String[]{"orderId", "orderCode", "orderType", "payType", "transType", "distributionType",
                "deliveryWay", "biddingCode", "expireDate", "createDate", "buyerId", "buyerName", "sellerId",
                "sellerName", "salesmanId", "salesmanName"}) {
            r.put(k, o.get(k));
        }
        for (String k : new String[]{"orderDetailId", "spuId", "spuName", "skuName", "materielCode", "productNameName",
                "warehouseName", "isDangerous", "taxReate"}) {
            r.put(k, l.get(k));
        }
        r.put("productNameId", l.getLongValue("prodnameId"));
        r.put("skuId", l.getLongValue("skuId"));
        r.put("warehouseId", l.getLongValue("warehouseId"));
        r.put("typeFlag", 0);
        r.put("purchaseWeight", OrderHandlers.dec(l, "purchaseWeight"));
        r.put("billApplyWeight", OrderHandlers.dec(l, "billApplyWeight"));
        r.put("actPassWeight", OrderHandlers.dec(l, "actPassWeight"));
        r.put("excess", OrderHandlers.dec(l, "excess"));
        r.put("finalPrice", OrderHandlers.dec(l, "finalPrice"));
        r.put("orderPurchaseWeight", OrderHandlers.purchaseWeight(o));
        r.put("orderDeductionAmounts", OrderHandlers.dec(o, "deductionAmounts"));
        r.put("deductionAmounts", lineDeduction(o, l));
        r.put("addressId", o.getLongValue("addressId"));
        r.put("wareList", warehouses(p, o.getString("distributionType")));
        JSONArray skus = new JSONArray();
        for (Object s : p.getJSONArray("skus")) {
            JSONObject sku = (JSONObject) s;
            if (!Store.same(sku.get("skuId"), l.get("skuId"))) {
                JSONObject item = new JSONObject(true);
                item.put("itemCode", sku.getString("skuId"));
                item.put("extend1", sku.getString("skuName"));
                item.put("extend2", sku.getString("materielCode"));
                skus.add(item);
            }
        }
        r.put("skuList", skus);
        return Reply.ok(r);
    }

    /** The line's share of the order's signed adjustment, by weight. */
    private static BigDecimal lineDeduction(JSONObject o, JSONObject l) {
        BigDecimal total = OrderHandlers.purchaseWeight(o);
        if (total.signum() == 0) {
            return BigDecimal.ZERO;
        }
        return OrderHandlers.dec(o, "deductionAmounts").multiply(OrderHandlers.dec(l, "purchaseWeight"))
                .divide(total, 2, RoundingMode.HALF_UP);
    }

    /** The product's warehouses as WarehouseItem rows. */
    private JSONArray warehouses(JSONObject product, String sendType) {
        JSONArray out = new JSONArray();
        JSONArray ids = product.getJSONArray("warehouseIds");
        if (ids == null) {
            return out;
        }
        for (Object id : ids) {
            JSONObject w = store.find("warehouses", "warehouseId", id);
            if (w != null) {
                JSONObject item = new JSONObject(true);
                item.put("warehouseId", w.getString("warehouseId"));
                item.put("warehouseName", w.getString("warehouseName"));
                item.put("warehouseType", w.getString("warehouseType"));
                item.put("sapFactoryId", w.getString("sapFactoryId"));
                out.add(item);
            }
        }
        return out;
    }

    private Reply applyDeliverOrderList(Req req) {
        String sendType = req.q("sendType");
        String keywords = req.q("keywords");
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> orders = new ArrayList<>(store.findAll("orders", "buyerId", req.memberId()));
        orders.sort((a, b) -> String.valueOf(b.getString("createDate")).compareTo(String.valueOf(a.getString("createDate"))));
        for (JSONObject o : orders) {
            if (!OrderHandlers.canApply(o)
                    || !OrderHandlers.blank(sendType) && !sendType.equals(o.getString("distributionType"))) {
                continue;
            }
            for (JSONObject l : OrderHandlers.lines(o)) {
                BigDecimal left = OrderHandlers.dec(l, "purchaseWeight").subtract(OrderHandlers.dec(l, "billApplyWeight"));
                if (left.signum() <= 0) {
                    continue;
                }
                if (!OrderHandlers.blank(keywords) && !String.valueOf(o.getString("orderCode")).contains(keywords.trim())
                        && !String.valueOf(l.getString("skuName")).contains(keywords.trim())) {
                    continue;
                }
                JSONObject x = new JSONObject(true);
                for (String k : new String[]{"orderId", "orderCode", "orderType", "transType", "distributionType",
                        "payType", "createDate", "expireDate", "salesmanName", "biddingCode"}) {
                    x.put(k, o.get(k));
                }
                for (String k : new String[]{"orderDetailId", "spuId", "spuName", "skuId", "skuName", "warehouseId",
                        "warehouseName", "isDangerous", "productNameName"}) {
                    x.put(k, l.get(k));
                }
                x.put("purchaseWeight", OrderHandlers.dec(l, "purchaseWeight"));
                x.put("billApplyWeight", OrderHandlers.dec(l, "billApplyWeight"));
                x.put("actPassWeight", OrderHandlers.dec(l, "actPassWeight"));
                x.put("finalPrice", OrderHandlers.dec(l, "finalPrice"));
                x.put("deductionAmounts", lineDeduction(o, l));
                rows.add(x);
            }
        }
        return Reply.ok(Reply.page(rows, req.qInt("page", 1), 10));
    }

    private static String sendTypeName(String type) {
        switch (String.valueOf(type)) {
            case "10": return "汽运自提";
            case "20": return "汽运送货";
            case "30": return "货权转移";
            case "40": return "船运自提";
            case "50": return "船运送货";
            case "60": return "铁运送货";
            default: return "该配送方式";
        }
    }

    private static boolean isDelivery(String type) {
        return "20".equals(type) || "50".equals(type) || "60".equals(type);
    }

    /** 400 unless the product and the order's delivery way allow this send type. */
    private void checkSendType(JSONObject product, JSONObject order, String type) {
        JSONArray types = product.getJSONArray("sendTypes");
        String way = order == null ? null : order.getString("deliveryWay");
        boolean ok = types != null && types.contains(type)
                && !("10".equals(way) && "20".equals(type)) && !("30".equals(way) && !"20".equals(type));
        if (!ok) {
            throw Reply.fail(400, "该商品不支持" + sendTypeName(type));
        }
    }

    private Reply wareListBySkuSend(Req req) {
        req.memberId();
        JSONObject p = store.find("products", "spuId", req.body.getLongValue("spuId"));
        if (p == null) {
            throw Reply.fail(404, "商品不存在");
        }
        String sku = req.need("skuId");
        boolean skuOk = false;
        for (Object s : p.getJSONArray("skus")) {
            skuOk |= Store.same(((JSONObject) s).get("skuId"), sku);
        }
        if (!skuOk) {
            throw Reply.fail(400, "该商品没有这个规格");
        }
        String type = req.need("distributionType");
        JSONArray types = p.getJSONArray("sendTypes");
        if (types == null || !types.contains(type)) {
            return Reply.locked("该商品暂不支持" + sendTypeName(type) + "，请选择其他配送方式", new JSONArray());
        }
        return Reply.ok(warehouses(p, type));
    }

    private static BigDecimal dictAdd(Store store, String dictType, String uid, String field) {
        for (JSONObject d : store.findAll("dicts", "dictType", dictType)) {
            if (Store.same(d.get("uid"), uid)) {
                return OrderHandlers.dec(d, field);
            }
        }
        return BigDecimal.ZERO;
    }

    private static BigDecimal warehouseAdd(Store store, long warehouseId) {
        JSONObject w = warehouseId == 0 ? null : store.find("warehouses", "warehouseId", warehouseId);
        return w == null ? BigDecimal.ZERO : OrderHandlers.dec(w, "priceAdd");
    }

    private static BigDecimal sendAdd(Store store, String type) {
        return isDelivery(type) ? dictAdd(store, "sendType", type, "mileagePrice") : BigDecimal.ZERO;
    }

    /** The line's unit price moved by the warehouse, pay type and send type chosen for the pickup. */
    private BigDecimal unitPrice(JSONObject o, JSONObject l, long warehouseId, String payType, String sendType) {
        return OrderHandlers.dec(l, "finalPrice")
                .add(warehouseAdd(store, warehouseId)).subtract(warehouseAdd(store, l.getLongValue("warehouseId")))
                .add(dictAdd(store, "payType", payType, "priceAdd")).subtract(dictAdd(store, "payType", o.getString("payType"), "priceAdd"))
                .add(sendAdd(store, sendType)).subtract(sendAdd(store, o.getString("distributionType")))
                .setScale(2, RoundingMode.HALF_UP);
    }

    private Reply priceByWareAddress(Req req) {
        JSONObject[] ol = OrderHandlers.line(store, req.memberId(), req.body.getLongValue("orderDetailId"));
        String type = req.need("distributionType");
        checkSendType(product(ol[1]), ol[0], type);
        long warehouseId = req.body.getLongValue("warehouseId");
        if (warehouseId != 0 && store.find("warehouses", "warehouseId", warehouseId) == null) {
            throw Reply.fail(400, "仓库不存在");
        }
        JSONObject out = new JSONObject();
        out.put("finalPrice", unitPrice(ol[0], ol[1], warehouseId, req.need("payType"), type));
        return Reply.ok(out);
    }

    private Reply driverList(Req req) {
        String type = String.valueOf(req.qInt("type", 10));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : store.findAll("drivers", "memberId", req.memberId())) {
            if (type.equals(d.getString("driverEscortType"))) {
                JSONObject v = new JSONObject(true);
                v.putAll(d);
                v.remove("memberId");
                rows.add(v);
            }
        }
        rows.sort((a, b) -> String.valueOf(b.getString("createDate")).compareTo(String.valueOf(a.getString("createDate"))));
        return Reply.ok(rows);
    }

    private static boolean ownedBy(JSONObject row, long memberId) {
        return row.getLongValue("memberId") == memberId || row.getLongValue("buyerId") == memberId;
    }

    /**
     * 400 unless carNo is a usable registered car of the company of that type ("无挂车" allowed for
     * trailers) that may load at the warehouse (scope "10" = outside warehouses only, "30" = rejected).
     */
    private void checkCar(long memberId, String carNo, String carType, String label, long warehouseId) {
        if (OrderHandlers.blank(carNo)) {
            throw Reply.fail(400, "请选择" + label);
        }
        if ("20".equals(carType) && "无挂车".equals(carNo)) {
            return;
        }
        for (JSONObject c : store.findAll("cars", "carNo", carNo)) {
            if (ownedBy(c, memberId) && carType.equals(c.getString("carType"))) {
                JSONObject w = warehouseId == 0 ? null : store.find("warehouses", "warehouseId", warehouseId);
                String scope = c.getString("status");
                if (!"20".equals(c.getString("carStatus")) || "30".equals(scope)) {
                    throw Reply.fail(400, label + carNo + "未通过审核，不能使用");
                }
                if ("10".equals(scope) && w != null && "10".equals(w.getString("warehouseType"))) {
                    throw Reply.fail(400, label + carNo + "只能进入外设仓库");
                }
                return;
            }
        }
        throw Reply.fail(400, label + carNo + "未登记");
    }

    /** Checks a person from the body (prefix "driver"/"escort") and adds them to the company's list. */
    private void checkPerson(Req req, long memberId, String prefix, String type, String label) {
        String name = req.str(prefix + "Name");
        String idCard = req.str(prefix + "IdCard");
        String mobile = req.str(prefix + "Mobile");
        if (OrderHandlers.blank(name)) {
            throw Reply.fail(400, "请选择" + label);
        }
        if (idCard == null || idCard.trim().length() != 18) {
            throw Reply.fail(400, label + "身份证号码有误");
        }
        if (mobile == null || !mobile.trim().matches("1\\d{10}")) {
            throw Reply.fail(400, label + "手机号码有误");
        }
        for (JSONObject d : store.findAll("drivers", "personIdcard", idCard.trim())) {
            if (d.getLongValue("memberId") == memberId && type.equals(d.getString("driverEscortType"))) {
                d.put("personName", name.trim());
                d.put("personPhone", mobile.trim());
                return;
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("driverEscortId", store.nextId());
        d.put("memberId", memberId);
        d.put("personName", name.trim());
        d.put("personIdcard", idCard.trim());
        d.put("personPhone", mobile.trim());
        d.put("driverEscortType", type);
        d.put("createDate", store.now());
        store.table("drivers").add(d);
    }

    private BigDecimal weight(Req req) {
        BigDecimal w = req.body.getBigDecimal("purchaseWeight");
        if (w == null || w.signum() <= 0) {
            throw Reply.fail(400, "请输入提货重量");
        }
        return w;
    }

    private Reply deliverApplyAdd(Req req) {
        long memberId = req.memberId();
        JSONObject[] ol = OrderHandlers.line(store, memberId, req.body.getLongValue("orderDetailId"));
        JSONObject o = ol[0];
        JSONObject l = ol[1];
        if (!OrderHandlers.canApply(o)) {
            throw Reply.fail(400, "订单当前状态不能申请提货");
        }
        JSONObject p = product(l);
        BigDecimal w = weight(req);
        BigDecimal max = OrderHandlers.dec(l, "purchaseWeight").add(OrderHandlers.dec(l, "excess"))
                .subtract(OrderHandlers.dec(l, "billApplyWeight"));
        if (w.compareTo(max) > 0) {
            throw Reply.fail(400, "提货重量超过订单剩余可提货量" + max.stripTrailingZeros().toPlainString() + "吨");
        }
        String type = req.need("distributionType");
        checkSendType(p, o, type);
        String skuId = req.need("skuId");
        JSONObject sku = null;
        for (Object s : p.getJSONArray("skus")) {
            if (Store.same(((JSONObject) s).get("skuId"), skuId)) {
                sku = (JSONObject) s;
            }
        }
        if (sku == null) {
            throw Reply.fail(400, "该商品没有这个规格");
        }
        String payType = req.need("payType");
        if (!"10".equals(payType) && !"20".equals(payType) && !"30".equals(payType)) {
            throw Reply.fail(400, "支付方式有误");
        }
        BigDecimal deduction = req.body.getBigDecimal("deductionAmounts");
        deduction = deduction == null ? BigDecimal.ZERO : deduction.setScale(2, RoundingMode.HALF_UP);
        if (deduction.abs().compareTo(lineDeduction(o, l).abs().add(new BigDecimal("0.01"))) > 0) {
            throw Reply.fail(400, "减免金额有误");
        }
        long warehouseId = req.body.getLongValue("warehouseId");
        JSONObject warehouse = warehouseId == 0 ? null : store.find("warehouses", "warehouseId", warehouseId);
        JSONArray ids = p.getJSONArray("warehouseIds");
        if (warehouseId != 0 && (warehouse == null || ids == null || !ids.contains(warehouse.get("warehouseId")))) {
            throw Reply.fail(400, "该商品不在所选仓库");
        }
        if (warehouse == null && !"20".equals(type)) {
            throw Reply.fail(400, "请选择仓库");
        }

        JSONObject a = new JSONObject(true);
        long id = store.nextId();
        a.put("deliveryApplyId", id);
        a.put("deliveryApplyCode", "TH" + id);
        a.put("memberId", memberId);
        a.put("createUserId", req.account().getLongValue("accountId"));
        for (String k : new String[]{"orderId", "orderCode", "orderType", "transType", "salesmanId", "salesmanName"}) {
            a.put(k, o.get(k));
        }
        a.put("createOrderDate", o.getString("createDate"));
        a.put("orderDetailId", l.getLongValue("orderDetailId"));
        a.put("spuId", l.getLongValue("spuId"));
        a.put("spuName", l.getString("spuName"));
        a.put("productNameId", l.getLongValue("prodnameId"));
        a.put("productNameName", l.getString("productNameName"));
        a.put("skuId", Long.parseLong(sku.getString("skuId")));
        a.put("skuName", sku.getString("skuName"));
        a.put("materielCode", sku.getString("materielCode"));
        a.put("isDangerous", l.getString("isDangerous"));
        a.put("purchaseWeight", w);
        a.put("distributionType", type);
        a.put("payType", payType);
        a.put("needReceipt", "1".equals(req.str("needReceipt")) ? "1" : "0");
        a.put("ordercloseMax", OrderHandlers.dec(l, "excess"));
        BigDecimal price = unitPrice(o, l, warehouseId, payType, type);
        a.put("finalPrice", price);
        a.put("deductionAmounts", deduction);
        a.put("publishAmounts", price.multiply(w).add(deduction).setScale(2, RoundingMode.HALF_UP));
        a.put("warehouseId", warehouseId);
        a.put("warehouseName", warehouse == null ? null : warehouse.getString("warehouseName"));

        if (isDelivery(type)) {
            JSONObject addr = store.find("addresses", "id", req.body.getLongValue("addressId"));
            if (addr == null || !ownedBy(addr, memberId) || "N".equals(addr.getString("aliveFlag"))) {
                throw Reply.fail(400, "请选择收货地址");
            }
            String arrival = req.need("arrivalDate");
            long at = OrderHandlers.millis(arrival);
            Calendar last = Calendar.getInstance();
            last.setTimeInMillis(OrderHandlers.millis(o.getString("expireDate")));
            last.add(Calendar.DAY_OF_MONTH, arriveDays());
            last.set(Calendar.HOUR_OF_DAY, 23);
            last.set(Calendar.MINUTE, 59);
            if (at == 0 || at < System.currentTimeMillis()) {
                throw Reply.fail(400, "期望到货时间有误");
            }
            if (at > last.getTimeInMillis()) {
                throw Reply.fail(400, "期望到货时间不能超过订单有效日期");
            }
            a.put("arrivalDate", arrival);
            a.put("expectedArrivalDate", arrival);
            a.put("addressId", addr.getLongValue("id"));
            for (String k : new String[]{"receiverName", "receiverUserName", "receiverMobile", "receiverIdCard",
                    "receiverProvinces", "receiverProvincesCode", "receiverCities", "receiverCitiesCode",
                    "receiverRegions", "receiverRegionsCode", "receiverAddress"}) {
                a.put(k, addr.get(k));
            }
        } else {
            String pick = req.need("pickDate");
            long at = OrderHandlers.millis(pick);
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            if (at == 0 || at < today.getTimeInMillis()) {
                throw Reply.fail(400, "预计提货日期有误");
            }
            a.put("arrivalDate", pick);
        }
        if ("10".equals(type)) {
            checkCar(memberId, req.str("tractorCode"), "10", "牵引车", warehouseId);
            checkCar(memberId, req.str("trailerCode"), "20", "挂车", warehouseId);
            checkPerson(req, memberId, "driver", "10", "司机");
            if ("1".equals(l.getString("isDangerous")) || !OrderHandlers.blank(req.str("escortName"))) {
                checkPerson(req, memberId, "escort", "20", "押运员");
            }
            for (String k : new String[]{"tractorCode", "trailerCode", "driverName", "driverIdCard", "driverMobile",
                    "escortName", "escortIdCard", "escortMobile"}) {
                String v = req.str(k);
                a.put(k, v == null ? null : v.trim());
            }
        }
        a.put("remark", req.str("mainRemark"));
        a.put("status", "10");
        a.put("createDate", store.now());
        a.put("confirmAt", System.currentTimeMillis() + confirmMillis());
        store.table("deliverApplies").add(a);

        l.put("billApplyWeight", OrderHandlers.dec(l, "billApplyWeight").add(w));
        OrderHandlers.updateShipping(o);
        return Reply.ok();
    }

    // ---- §8 lists ----

    /** Send types ("10,20"), created-date range and keyword of a logistics query. */
    private boolean passes(Req req, String keywordParam, JSONObject apply, String createDate, String... texts) {
        String types = req.q("sendType");
        if (!OrderHandlers.blank(types) && !("," + types + ",").contains("," + apply.getString("distributionType") + ",")) {
            return false;
        }
        String day = String.valueOf(createDate);
        day = day.length() >= 10 ? day.substring(0, 10) : day;
        String start = req.q("startDate");
        String end = req.q("endDate");
        if (!OrderHandlers.blank(start) && day.compareTo(start.trim()) < 0 || !OrderHandlers.blank(end) && day.compareTo(end.trim()) > 0) {
            return false;
        }
        String key = req.q(keywordParam);
        if (OrderHandlers.blank(key)) {
            return true;
        }
        for (String t : texts) {
            if (t != null && t.contains(key.trim())) {
                return true;
            }
        }
        return false;
    }

    private List<JSONObject> applies(Req req, String keywordParam, String status) {
        confirmDue(store);
        long memberId = req.memberId();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : store.findAll("deliverApplies", "memberId", memberId)) {
            if ((status == null || status.equals(a.getString("status")))
                    && passes(req, keywordParam, a, a.getString("createDate"), a.getString("deliveryApplyCode"),
                    a.getString("orderCode"), a.getString("skuName"), a.getString("tractorCode"))) {
                out.add(a);
            }
        }
        out.sort((x, y) -> Long.compare(y.getLongValue("deliveryApplyId"), x.getLongValue("deliveryApplyId")));
        return out;
    }

    private Reply deliverListCount(Req req) {
        JSONObject out = new JSONObject(true);
        for (String s : new String[]{"10", "20", "30"}) {
            out.put(s, 0);
        }
        for (JSONObject a : applies(req, "keywords", null)) {
            out.put(a.getString("status"), out.getIntValue(a.getString("status")) + 1);
        }
        return Reply.ok(out);
    }

    private Reply deliverList(Req req) {
        String status = req.q("status");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : applies(req, "keyWords", OrderHandlers.blank(status) ? "10" : status)) {
            rows.add(applyView(a));
        }
        return Reply.ok(Reply.page(rows, req.qInt("page", 1), 10));
    }

    private JSONObject ownApply(long memberId, long id) {
        confirmDue(store);
        JSONObject a = store.find("deliverApplies", "deliveryApplyId", id);
        if (a == null || a.getLongValue("memberId") != memberId) {
            throw Reply.fail(404, "提货申请不存在");
        }
        return a;
    }

    private Reply deliverApplyDetail(Req req) {
        JSONObject out = new JSONObject(true);
        out.put("apply", applyView(ownApply(req.memberId(), req.qLong("deliveryApplyId", 0))));
        return Reply.ok(out);
    }

    /** Gives the weight back to the order line and recomputes the order's shipping state. */
    private void release(long memberId, long orderDetailId, BigDecimal w) {
        JSONObject[] ol = OrderHandlers.line(store, memberId, orderDetailId);
        BigDecimal left = OrderHandlers.dec(ol[1], "billApplyWeight").subtract(w);
        ol[1].put("billApplyWeight", left.signum() < 0 ? BigDecimal.ZERO : left);
        OrderHandlers.updateShipping(ol[0]);
    }

    private Reply deliverApplyCancel(Req req) {
        long memberId = req.memberId();
        JSONObject a = ownApply(memberId, req.qLong("deliveryApplyId", 0));
        String type = a.getString("distributionType");
        if (!"10".equals(type) && !"20".equals(type) && !"30".equals(type)) {
            throw Reply.fail(400, sendTypeName(type) + "的提货申请不能在线取消");
        }
        if (!"10".equals(a.getString("status"))) {
            throw Reply.fail(400, "30".equals(a.getString("status")) ? "提货申请已取消" : "提货申请已确认，不能取消");
        }
        a.put("status", "30");
        a.put("cancelDate", store.now());
        release(memberId, a.getLongValue("orderDetailId"), OrderHandlers.dec(a, "purchaseWeight"));
        return Reply.ok();
    }

    /** The company's sheets of a dispatch status (cancelled applications count as cancelled sheets). */
    private List<JSONObject> dispatches(Req req, String status) {
        confirmDue(store);
        long memberId = req.memberId();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : store.findAll("dispatches", "memberId", memberId)) {
            JSONObject a = store.find("deliverApplies", "deliveryApplyId", d.getLongValue("deliveryApplyId"));
            if (a != null && (status == null || status.equals(d.getString("status")))
                    && passes(req, keyParam(req), a,
                    d.getString("createDate"), d.getString("dispatchCode"), d.getString("orderCode"),
                    a.getString("deliveryApplyCode"), a.getString("skuName"), d.getString("tractorCode"))) {
                out.add(dispatchView(store, d));
            }
        }
        if (status == null || "30".equals(status)) {
            for (JSONObject a : store.findAll("deliverApplies", "memberId", memberId)) {
                if ("30".equals(a.getString("status")) && passes(req, keyParam(req), a, a.getString("createDate"),
                        a.getString("deliveryApplyCode"), a.getString("orderCode"), a.getString("skuName"),
                        a.getString("tractorCode"))) {
                    out.add(cancelledApplySheet(a));
                }
            }
        }
        out.sort((x, y) -> Long.compare(y.getLongValue("dispatchId"), x.getLongValue("dispatchId")));
        return out;
    }

    /** Lists send keyWords, counts send keywords. */
    private static String keyParam(Req req) {
        return req.query.containsKey("keyWords") ? "keyWords" : "keywords";
    }

    private Reply dispatchListCount(Req req) {
        JSONObject out = new JSONObject(true);
        for (String s : DISPATCH_TABS) {
            out.put(s, 0);
        }
        BigDecimal waiting = BigDecimal.ZERO;
        for (JSONObject d : dispatches(req, null)) {
            String s = d.getString("status");
            out.put(s, out.getIntValue(s) + 1);
            if ("60".equals(s)) {
                waiting = waiting.add(OrderHandlers.dec(d, "dispatchWeight"));
            }
        }
        out.put("61", waiting);
        return Reply.ok(out);
    }

    private Reply dispatchList(Req req) {
        String status = req.q("status");
        return Reply.ok(Reply.page(dispatches(req, OrderHandlers.blank(status) ? "10" : status), req.qInt("page", 1), 10));
    }

    private JSONObject ownDispatch(long memberId, long dispatchId) {
        confirmDue(store);
        JSONObject d = store.find("dispatches", "dispatchId", dispatchId);
        if (d == null || d.getLongValue("memberId") != memberId) {
            throw Reply.fail(404, "派车单不存在");
        }
        return d;
    }

    private Reply dispatchDetail(Req req) {
        long memberId = req.memberId();
        long id = req.qLong("dispatchId", 0);
        JSONObject a = store.find("deliverApplies", "deliveryApplyId", id);
        if (a != null && a.getLongValue("memberId") == memberId && "30".equals(a.getString("status"))) {
            return Reply.ok(cancelledApplySheet(a));
        }
        return Reply.ok(dispatchView(store, ownDispatch(memberId, id)));
    }

    /** The dispatch named by dispatchId whose application is deliveryApplyId, or 400/404. */
    private JSONObject dispatchOf(Req req) {
        JSONObject d = ownDispatch(req.memberId(), req.body.getLongValue("dispatchId"));
        if (d.getLongValue("deliveryApplyId") != req.body.getLongValue("deliveryApplyId")) {
            throw Reply.fail(400, "派车单与提货申请不符");
        }
        return d;
    }

    private Reply dispatchCancel(Req req) {
        JSONObject d = dispatchOf(req);
        if (req.body.containsKey("deliveryPlanId") && req.body.getLongValue("deliveryPlanId") != d.getLongValue("deliveryPlanId")) {
            throw Reply.fail(400, "派车单与发运计划不符");
        }
        JSONObject a = store.find("deliverApplies", "deliveryApplyId", d.getLongValue("deliveryApplyId"));
        String type = a.getString("distributionType");
        String s = d.getString("status");
        boolean can = !"30".equals(s) && ("10".equals(type) ? "1".equals(d.getString("isVehiclelock"))
                && ("30".equals(d.getString("sapStatus")) || "20".equals(d.getString("sapStatus"))
                && ("40".equals(d.getString("lmsStatus")) || "30".equals(d.getString("lmsStatus"))))
                : "20".equals(type) && "60".equals(d.getString("sapStatus")) && "10".equals(d.getString("lmsStatus")));
        if (!can) {
            throw Reply.fail(400, "30".equals(s) ? "派车单已取消" : "派车单当前状态不能取消");
        }
        d.put("status", "30");
        d.put("updateDate", store.now());
        release(req.memberId(), a.getLongValue("orderDetailId"), OrderHandlers.dec(d, "dispatchWeight"));
        return Reply.ok();
    }

    private Reply refreshXy(Req req) {
        JSONObject d = dispatchOf(req);
        if ("30".equals(d.getString("status")) || "20".equals(d.getString("status"))) {
            throw Reply.fail(400, "派车单已结束，无法刷新位置");
        }
        d.put("positionDate", store.now());
        d.put("positionCount", d.getIntValue("positionCount") + 1);
        return Reply.ok();
    }

    private Reply dispatchReceipt(Req req) {
        long memberId = req.memberId();
        String code = req.str("deliverySapCode");
        JSONObject out = new JSONObject(true);
        JSONObject d = OrderHandlers.blank(code) ? null : store.find("dispatches", "deliverySapCode", code);
        if (d == null || d.getLongValue("memberId") != memberId) {
            out.put("status", 404);
            out.put("message", "未找到交货单");
        } else if ("30".equals(d.getString("status"))) {
            out.put("status", 400);
            out.put("message", "派车单已取消，没有签收单");
        } else {
            out.put("status", 200);
            out.put("message", "成功");
            out.put("data", store.url("app/DispatchReceiptPage?deliverySapCode=" + code + "&pageType=" + req.body.getIntValue("pageType")));
        }
        return Reply.ok(out);
    }

    private Reply carModify(Req req) {
        long memberId = req.memberId();
        JSONObject d = dispatchOf(req);
        JSONObject a = store.find("deliverApplies", "deliveryApplyId", d.getLongValue("deliveryApplyId"));
        if (!"70".equals(d.getString("status")) || !"10".equals(a.getString("distributionType"))
                || !"1".equals(d.getString("isVehiclelock"))) {
            throw Reply.fail(400, "派车单当前状态不能修改车辆");
        }
        checkCar(memberId, req.str("tractorCode"), "10", "牵引车", a.getLongValue("warehouseId"));
        checkCar(memberId, req.str("trailerCode"), "20", "挂车", a.getLongValue("warehouseId"));
        checkPerson(req, memberId, "driver", "10", "司机");
        if ("1".equals(a.getString("isDangerous")) || !OrderHandlers.blank(req.str("escortName"))) {
            checkPerson(req, memberId, "escort", "20", "押运员");
        }
        for (String k : new String[]{"tractorCode", "trailerCode", "driverName", "driverIdCard", "driverMobile",
                "escortName", "escortIdCard", "escortMobile"}) {
            String v = req.str(k);
            d.put(k, v == null ? null : v.trim());
        }
        d.put("updateDate", store.now());
        return Reply.ok();
    }

    private Reply queryDispatchStatus(Req req) {
        JSONObject d = ownDispatch(req.memberId(), req.qLong("dispatchId", 0));
        JSONObject out = new JSONObject(true);
        for (String k : new String[]{"dispatchId", "status", "sapStatus", "lmsStatus", "isVehiclelock"}) {
            out.put(k, d.get(k));
        }
        return Reply.ok(out);
    }

    // ---- pages opened in the app's web view (no token) ----

    private static Reply html(String title, List<String> rows) {
        StringBuilder sb = new StringBuilder("<h3>").append(title).append("</h3>");
        for (String row : rows) {
            sb.append("<p>").append(row.replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
        }
        return Reply.html(title, sb.toString());
    }

    private Reply trackPage(Req req) {
        JSONObject d = store.find("dispatches", "dispatchCode", req.q("dispatchCode"));
        if (d == null) {
            throw Reply.fail(404, "派车单不存在");
        }
        List<String> rows = new ArrayList<>();
        rows.add("派车单：" + d.getString("dispatchCode"));
        rows.add("车辆：" + d.getString("tractorCode") + " / " + d.getString("trailerCode"));
        rows.add("出厂时间：" + d.getString("deliveryDate"));
        rows.add("最近定位：" + (d.getString("positionDate") == null ? "暂无" : d.getString("positionDate")));
        return html("车辆轨迹", rows);
    }

    private Reply receiptPage(Req req) {
        JSONObject d = store.find("dispatches", "deliverySapCode", req.q("deliverySapCode"));
        if (d == null) {
            throw Reply.fail(404, "未找到交货单");
        }
        JSONObject a = store.find("deliverApplies", "deliveryApplyId", d.getLongValue("deliveryApplyId"));
        List<String> rows = new ArrayList<>();
        rows.add("交货单号：" + d.getString("deliverySapCode"));
        rows.add("订单号：" + d.getString("orderCode"));
        rows.add("产品：" + a.getString("skuName"));
        rows.add("计划数量：" + OrderHandlers.dec(d, "dispatchWeight").toPlainString() + "吨，实发："
                + OrderHandlers.dec(d, "realWeight").toPlainString() + "吨");
        rows.add("车辆：" + d.getString("tractorCode") + "，司机：" + d.getString("driverName"));
        rows.add("收货方签字：");
        return html("送货签收单", rows);
    }
}
