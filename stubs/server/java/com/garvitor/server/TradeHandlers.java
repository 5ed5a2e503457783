// Stand-in for the app's backend server (stubs/server, test code only): not part of the app.
package com.garvitor.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Trade (endpoints.md §4): categories, product list and detail, document download, the prices of
 * each purchase option, the cart, order confirmation data and order creation (rows of the shared
 * "orders" table, row shape as OrderHandlers describes it), recent purchases.
 * <p>
 * Prices: the unit price of a choice is memberPrice + order type add + warehouse add + mileage
 * (send types needing an address) + less-than-load difference (weight below ltlMinWeight, those
 * send types) + pay type add + favourablePrice (order type "10"); the purchase dialog adds up the
 * same parts from the price answers. Seed ltlPrice is the list price of a less-than-load order, so
 * the difference sent is ltlPrice - basePrice.
 */
public class TradeHandlers implements Area {

    /** VAT rate in percent, as the order rows keep it. */
    private static final BigDecimal TAX_RATE = new BigDecimal("13");

    private Store store;

    @Override
    public void register(Router r, Store store) {
        this.store = store;
        r.publicGet("app/ProductCate", this::productCate);
        r.publicGet("app/ProductList", this::productList);
        r.publicGet("app/ProductDetail", this::productDetail);
        r.publicGet("app/ProductFile", this::productFile);
        r.get("app/BuyHistory", this::buyHistory);
        r.get("app/PriceByOrderType", this::priceByOrderType);
        r.get("app/WareListByPackType", this::wareListByPackType);
        r.get("app/PriceBySendWare", this::priceBySendWare);
        r.get("app/PriceByPayType", this::priceByPayType);
        r.post("app/CheckToBuy", this::checkToBuy);
        r.post("app/CartAdd", this::cartAdd);
        r.get("app/CartList", this::cartList);
        r.post("app/CartUpdate", this::cartUpdate);
        r.post("app/CartDelete", this::cartDelete);
        r.post("app/CartBalanceCheck", this::cartBalanceCheck);
        r.get("app/ConfirmDataFromCart", this::confirmDataFromCart);
        r.get("app/ConfirmDataFromToBuy", this::confirmDataFromToBuy);
        r.post("app/OrderCreateByCart", this::orderCreateByCart);
        r.post("app/OrderCreateByToBuy", this::orderCreateByToBuy);
    }

    // ------------------------------------------------------------------ catalogue

    private Reply productCate(Req req) {
        JSONArray out = new JSONArray();
        for (JSONObject first : children(0)) {
            JSONObject o = cate(first);
            JSONArray sec = new JSONArray();
            for (JSONObject second : children(first.getLongValue("shopTypeId"))) {
                JSONObject s = cate(second);
                JSONArray thi = new JSONArray();
                for (JSONObject third : children(second.getLongValue("shopTypeId"))) {
                    JSONObject t = cate(third);
                    t.put("upShopTypeId", second.getLongValue("shopTypeId"));
                    thi.add(t);
                }
                s.put("thiCate", thi);
                sec.add(s);
            }
            o.put("secCate", sec);
            out.add(o);
        }
        return Reply.ok(out);
    }

    private List<JSONObject> children(long upId) {
        List<JSONObject> rows = new ArrayList<>(store.findAll("shopTypes", "upShopTypeId", upId));
        rows.sort(Comparator.comparingInt(o -> o.getIntValue("sortId")));
        return rows;
    }

    private static JSONObject cate(JSONObject row) {
        JSONObject o = new JSONObject(true);
        o.put("shopTypeId", row.getLongValue("shopTypeId"));
        o.put("shopTypeCode", row.getString("shopTypeCode"));
        o.put("shopTypeName", row.getString("shopTypeName"));
        return o;
    }

    /** cate2 = third-level id; cate1 alone = second-level id; keywords match names and codes. 10 a page, newest first. */
    private Reply productList(Req req) {
        String cate1 = req.q("cate1");
        String cate2 = req.q("cate2");
        String keywords = req.q("keywords") == null ? "" : req.q("keywords").trim();
        int loginType = loginType(req);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : store.table("products")) {
            if (cate2 != null && !cate2.isEmpty()) {
                if (!cate2.equals(p.getString("shopTypeId"))) {
                    continue;
                }
            } else if (cate1 != null && !cate1.isEmpty()) {
                JSONObject third = store.find("shopTypes", "shopTypeId", p.getLongValue("shopTypeId"));
                if (third == null || !cate1.equals(third.getString("upShopTypeId"))) {
                    continue;
                }
            }
            JSONObject prodname = store.find("prodnames", "prodnameId", p.getLongValue("prodnameId"));
            String pn = prodname == null ? "" : prodname.getString("prodnameName");
            if (!keywords.isEmpty() && !p.getString("spuName").contains(keywords) && !pn.contains(keywords)
                    && !p.getString("spuCode").equalsIgnoreCase(keywords)) {
                continue;
            }
            JSONObject o = new JSONObject(true);
            o.put("productnameid", p.getLongValue("prodnameId"));
            o.put("productnamename", pn);
            o.put("spuid", p.getLongValue("spuId"));
            o.put("spuname", p.getString("spuName"));
            o.put("spupicturepath", p.getString("spuPicturePath"));
            o.put("baseprice", listPrice(p, loginType));
            o.put("ispublish", p.getIntValue("ispublish"));
            o.put("istender", p.getIntValue("istender"));
            o.put("publishdate", p.getLongValue("publishDate"));
            rows.add(o);
        }
        rows.sort((a, b) -> Long.compare(b.getLongValue("publishdate"), a.getLongValue("publishdate")));
        return Reply.ok(Reply.page(rows, req.qInt("page", 1), 10));
    }

    /** Price shown in lists: -1 not a company member, 0 not priced (or logged out), else the member price. */
    private static BigDecimal listPrice(JSONObject p, int loginType) {
        if (loginType == 0) {
            return BigDecimal.valueOf(-1);
        }
        if (loginType != 1 || !p.getBooleanValue("pricePublish")) {
            return BigDecimal.ZERO;
        }
        return p.getBigDecimal("memberPrice");
    }

    /** -1 not logged in, 0 logged in without a buying company, 1 buyer company member. */
    private int loginType(Req req) {
        if (req.session == null) {
            return -1;
        }
        JSONObject c = req.session.memberId == 0 ? null : store.company(req.session.memberId);
        return c != null && "1".equals(c.getString("buyerFlag")) ? 1 : 0;
    }

    private Reply productDetail(Req req) {
        JSONObject p = product(req.qLong("spuId", 0));
        int loginType = loginType(req);
        JSONObject prodname = store.find("prodnames", "prodnameId", p.getLongValue("prodnameId"));
        JSONObject salesman = store.find("salesmen", "salesmanId", p.getLongValue("saleId"));
        JSONObject o = new JSONObject(true);
        o.put("loginType", loginType);
        o.put("pricePublish", p.getBooleanValue("pricePublish"));
        if (loginType == 1) {
            o.put("memberPrice", p.getBigDecimal("memberPrice"));
            o.put("address", defaultAddress(req.session.memberId));
        }
        o.put("spuId", p.getLongValue("spuId"));
        o.put("spuCode", p.getString("spuCode"));
        o.put("spuName", p.getString("spuName"));
        o.put("spuPicturePath", p.getString("spuPicturePath"));
        o.put("spuTextDetail", p.getString("spuTextDetail"));
        putDoc(o, "spuMSDS", p.getJSONObject("msds"));
        putDoc(o, "spuTDS", p.getJSONObject("tds"));
        o.put("prodnameId", p.getLongValue("prodnameId"));
        o.put("prodnameName", prodname == null ? null : prodname.getString("prodnameName"));
        o.put("saleId", p.getString("saleId"));
        o.put("saleName", salesman == null ? null : salesman.getString("salesmanName"));
        o.put("isDangerous", p.getString("isDangerous"));
        o.put("taxReate", TAX_RATE.toPlainString());
        o.put("defaultOrderTypeId", p.getString("defaultOrderTypeId"));
        o.put("favourablePrice", p.getBigDecimal("favourablePrice"));
        o.put("addFavourablePriceBool", false);
        o.put("ltlPrice", ltlDiff(p));
        o.put("ltlMinWeight", p.getBigDecimal("ltlMinWeight"));
        o.put("orderTypeShow", true);
        o.put("hideAddress", false);
        JSONObject spu = new JSONObject(true);
        spu.put("spuId", p.getLongValue("spuId"));
        spu.put("spuCode", p.getString("spuCode"));
        spu.put("spuName", p.getString("spuName"));
        spu.put("prodnameId", p.getLongValue("prodnameId"));
        spu.put("prodnameName", o.getString("prodnameName"));
        for (String k : new String[]{"singleorderMin", "singleorderMax", "ordercloseMax", "ordercloseMin", "dayorderWeight"}) {
            spu.put(k, p.getBigDecimal(k));
        }
        spu.put("isTender", p.getString("istender"));
        o.put("spu", spu);
        o.put("orderType", options("orderType", p.getJSONArray("orderTypes")));
        o.put("payType", options("payType", p.getJSONArray("payTypes")));
        o.put("sendType", options("sendType", p.getJSONArray("sendTypes")));
        o.put("warehouse", warehouses(p));
        JSONArray packages = new JSONArray();
        for (Object x : p.getJSONArray("skus")) {
            JSONObject sku = (JSONObject) x;
            JSONObject k = new JSONObject(true);
            k.put("uid", sku.getString("skuId"));
            k.put("skuId", sku.getString("skuId"));
            k.put("skuName", sku.getString("skuName"));
            k.put("textName", sku.getString("packageName"));
            k.put("spuName", p.getString("spuName"));
            k.put("sapProdGroup", sku.getString("sapProdGroup"));
            k.put("materielCode", sku.getString("materielCode"));
            k.put("available", true);
            packages.add(k);
        }
        o.put("packageType", packages);
        return Reply.ok(o);
    }

    private void putDoc(JSONObject o, String prefix, JSONObject doc) {
        if (doc == null) {
            return;
        }
        o.put(prefix + "Name", doc.getString("name"));
        o.put(prefix + "FileKey", doc.getString("fileKey"));
        o.put(prefix + "Path", store.baseUrl + "app/ProductFile?fileKey=" + doc.getString("fileKey"));
    }

    /** The document of a product as a one-page PDF naming the document and the product. */
    private Reply productFile(Req req) {
        String key = req.q("fileKey");
        for (JSONObject p : store.table("products")) {
            for (String kind : new String[]{"msds", "tds"}) {
                JSONObject doc = p.getJSONObject(kind);
                if (doc != null && doc.getString("fileKey").equals(key)) {
                    String title = kind.toUpperCase() + " " + p.getString("spuCode") + " " + key;
                    return Reply.file(Reply.pdf(Collections.singletonList(title)), "application/pdf", doc.getString("name"));
                }
            }
        }
        throw Reply.fail(404, "文件不存在");
    }

    private JSONArray options(String dictType, JSONArray uids) {
        JSONArray out = new JSONArray();
        for (Object uid : uids) {
            JSONObject d = dict(dictType, String.valueOf(uid));
            JSONObject o = new JSONObject(true);
            o.put("uid", d.getString("uid"));
            o.put("textName", d.getString("textName"));
            o.put("available", true);
            out.add(o);
        }
        return out;
    }

    private JSONArray warehouses(JSONObject p) {
        JSONArray out = new JSONArray();
        for (Object id : p.getJSONArray("warehouseIds")) {
            JSONObject w = store.find("warehouses", "warehouseId", id);
            JSONObject o = new JSONObject(true);
            o.put("uid", w.getString("warehouseId"));
            o.put("textName", w.getString("warehouseName"));
            o.put("available", true);
            out.add(o);
        }
        return out;
    }

    private JSONObject product(long spuId) {
        JSONObject p = store.find("products", "spuId", spuId);
        if (p == null) {
            throw Reply.fail(404, "产品不存在");
        }
        return p;
    }

    private JSONObject dict(String type, String uid) {
        for (JSONObject d : store.findAll("dicts", "dictType", type)) {
            if (Store.same(d.get("uid"), uid)) {
                return d;
            }
        }
        throw Reply.fail(400, "无效的选项: " + uid);
    }

    /** The company's default delivery address (table addresses, shared with the address handlers), or null. */
    private JSONObject defaultAddress(long memberId) {
        for (JSONObject a : store.findAll("addresses", "buyerId", memberId)) {
            if (a.getBooleanValue("isDefaulted") && !"N".equals(a.getString("aliveFlag"))) {
                return a;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ prices of the options

    private static BigDecimal ltlDiff(JSONObject p) {
        BigDecimal diff = p.getBigDecimal("ltlPrice").subtract(p.getBigDecimal("basePrice"));
        return diff.signum() < 0 ? BigDecimal.ZERO : diff;
    }

    private static boolean contains(JSONArray list, String value) {
        for (Object o : list) {
            if (String.valueOf(o).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject option(JSONObject p, String listKey, String dictType, String uid, String missing) {
        if (uid == null || uid.isEmpty()) {
            throw Reply.fail(400, missing);
        }
        if (!contains(p.getJSONArray(listKey), uid)) {
            throw Reply.fail(400, "该产品不支持所选" + dict(dictType, uid).getString("textName"));
        }
        return dict(dictType, uid);
    }

    private BigDecimal orderTypeBase(JSONObject p, String orderTypeId) {
        JSONObject ot = option(p, "orderTypes", "orderType", orderTypeId, "请选择订单类型");
        return p.getBigDecimal("memberPrice").add(ot.getBigDecimal("priceAdd"));
    }

    /** Order type base + warehouse add + mileage (send types that deliver to an address). */
    private BigDecimal sendWarePrice(JSONObject p, String orderTypeId, String sendTypeId, String warehouseId) {
        BigDecimal price = orderTypeBase(p, orderTypeId);
        JSONObject st = option(p, "sendTypes", "sendType", sendTypeId, "请选择配送方式");
        if (st.getBooleanValue("needsAddress") && st.getBigDecimal("mileagePrice") != null) {
            price = price.add(st.getBigDecimal("mileagePrice"));
        }
        if (warehouseId != null && !warehouseId.isEmpty()) {
            price = price.add(warehouse(p, warehouseId).getBigDecimal("priceAdd"));
        }
        return price;
    }

    private JSONObject warehouse(JSONObject p, String warehouseId) {
        if (!contains(p.getJSONArray("warehouseIds"), warehouseId)) {
            throw Reply.fail(400, "该产品不在所选仓库销售");
        }
        return store.find("warehouses", "warehouseId", warehouseId);
    }

    /** The unit price of a full choice (what a cart line or order line costs per ton). */
    private BigDecimal unitPrice(JSONObject p, String orderTypeId, String sendTypeId, String warehouseId,
                                 String payTypeId, BigDecimal weight) {
        BigDecimal price = sendWarePrice(p, orderTypeId, sendTypeId, warehouseId);
        if (dict("sendType", sendTypeId).getBooleanValue("needsAddress")
                && p.getBigDecimal("ltlMinWeight").compareTo(weight) > 0) {
            price = price.add(ltlDiff(p));
        }
        price = price.add(option(p, "payTypes", "payType", payTypeId, "请选择支付方式").getBigDecimal("priceAdd"));
        if ("10".equals(orderTypeId)) {
            price = price.add(p.getBigDecimal("favourablePrice"));
        }
        return price;
    }

    private Reply priceByOrderType(Req req) {
        JSONObject p = buyable(req, req.qLong("spuId", 0));
        String orderTypeId = req.q("orderTypeId");
        JSONObject o = new JSONObject(true);
        o.put("basePrice", orderTypeBase(p, orderTypeId));
        o.put("sendType", options("sendType", p.getJSONArray("sendTypes")));
        return Reply.ok(o);
    }

    /** Warehouses holding the package (sku) of the product under the order type. */
    private Reply wareListByPackType(Req req) {
        JSONObject p = buyable(req, req.qLong("spuId", 0));
        orderTypeBase(p, req.q("orderTypeId"));
        sku(p, req.q("skuId"));
        return Reply.ok(warehouses(p));
    }

    /**
     * memberMinPrice for the send type (and warehouse); sendStatus 2 when a delivering send type has
     * no default address to go to, or the warehouse lies in another province than the address.
     */
    private Reply priceBySendWare(Req req) {
        JSONObject p = buyable(req, req.qLong("spuId", 0));
        String sendTypeId = req.q("sendTypeId");
        String warehouseId = req.q("warehouseId");
        BigDecimal price = sendWarePrice(p, req.q("orderTypeId"), sendTypeId, warehouseId);
        JSONObject st = dict("sendType", sendTypeId);
        int sendStatus = 1;
        if (st.getBooleanValue("needsAddress")) {
            JSONObject address = defaultAddress(req.memberId());
            if (address == null) {
                sendStatus = 2;
            } else if (warehouseId != null && !warehouseId.isEmpty()
                    && !Store.same(warehouse(p, warehouseId).get("provinceCode"), address.get("receiverProvincesCode"))) {
                sendStatus = 2;
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("memberMinPrice", price);
        o.put("sendStatus", sendStatus);
        o.put("mileagePrice", st.getBooleanValue("needsAddress") ? st.getBigDecimal("mileagePrice") : BigDecimal.ZERO);
        return Reply.ok(o);
    }

    private Reply priceByPayType(Req req) {
        JSONObject p = buyable(req, req.qLong("spuId", 0));
        JSONObject pt = option(p, "payTypes", "payType", req.q("payTypeId"), "请选择支付方式");
        JSONObject o = new JSONObject(true);
        o.put("payTypePrice", pt.getBigDecimal("priceAdd"));
        return Reply.ok(o);
    }

    /** The product, when the request's company may buy it (buyer company, published, priced). */
    private JSONObject buyable(Req req, long spuId) {
        JSONObject p = product(spuId);
        req.memberId();
        if (loginType(req) != 1) {
            throw Reply.fail(400, "请成为企业会员后购买");
        }
        if (p.getIntValue("ispublish") != 1) {
            throw Reply.fail(400, "该产品已售罄");
        }
        if (!p.getBooleanValue("pricePublish") || p.getIntValue("istender") == 1
                || p.getBigDecimal("memberPrice").signum() <= 0) {
            throw Reply.fail(400, "暂时无法购买该产品，请联系客服");
        }
        return p;
    }

    private static JSONObject sku(JSONObject p, String skuId) {
        for (Object x : p.getJSONArray("skus")) {
            if (Store.same(((JSONObject) x).get("skuId"), skuId)) {
                return (JSONObject) x;
            }
        }
        throw Reply.fail(400, "请选择包装类型");
    }

    private static BigDecimal weight(JSONObject p, String text) {
        BigDecimal w;
        try {
            w = new BigDecimal(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            throw Reply.fail(400, "请输入正确的数量");
        }
        if (w.signum() <= 0) {
            throw Reply.fail(400, "请输入正确的数量");
        }
        if (w.compareTo(p.getBigDecimal("singleorderMin")) < 0) {
            throw Reply.fail(400, "单笔购买量必须大于" + p.getBigDecimal("singleorderMin").toPlainString() + "吨");
        }
        if (w.compareTo(p.getBigDecimal("singleorderMax")) > 0) {
            throw Reply.fail(400, "单笔购买量必须少于" + p.getBigDecimal("singleorderMax").toPlainString() + "吨");
        }
        return w;
    }

    private Reply checkToBuy(Req req) {
        JSONObject p = buyable(req, req.body.getLongValue("spuId"));
        sku(p, req.str("skuId"));
        weight(p, req.str("purchaseWeight"));
        return Reply.ok();
    }

    // ------------------------------------------------------------------ cart

    /** A choice to buy (cart line or buy-now body) checked against the product; stores ids only. */
    private JSONObject choice(Req req, long spuId, String skuId, String orderTypeId, String sendTypeId,
                              String warehouseId, String payTypeId, String weightText) {
        JSONObject p = buyable(req, spuId);
        sku(p, skuId);
        option(p, "orderTypes", "orderType", orderTypeId, "请选择订单类型");
        JSONObject st = option(p, "sendTypes", "sendType", sendTypeId, "请选择配送方式");
        if (warehouseId != null && !warehouseId.isEmpty()) {
            warehouse(p, warehouseId);
        } else if (!st.getBooleanValue("needsAddress")) {
            throw Reply.fail(400, "请选择仓库");
        }
        if (st.getBooleanValue("needsAddress") && defaultAddress(req.memberId()) == null) {
            throw Reply.fail(400, "请先设置默认收货地址");
        }
        option(p, "payTypes", "payType", payTypeId, "请选择支付方式");
        JSONObject c = new JSONObject(true);
        c.put("spuId", p.getLongValue("spuId"));
        c.put("skuId", skuId);
        c.put("orderTypeId", orderTypeId);
        c.put("sendTypeId", sendTypeId);
        c.put("warehouseId", warehouseId == null || warehouseId.isEmpty() ? null : warehouseId);
        c.put("payTypeId", payTypeId);
        c.put("purchaseWeight", weight(p, weightText));
        return c;
    }

    private Reply cartAdd(Req req) {
        JSONObject line = choice(req, req.body.getLongValue("spuId"), req.str("skuId"), req.str("orderTypeId"),
                req.str("sendTypeId"), req.str("warehouseId"), req.str("payTypeId"), req.str("purchaseWeight"));
        JSONObject p = product(line.getLongValue("spuId"));
        if (!Store.same(p.get("saleId"), req.str("saleMenId"))) {
            throw Reply.fail(400, "销售专员有误");
        }
        long id = store.nextId();
        line.put("shoppingId", id);
        line.put("shoppingCode", "GW" + id);
        line.put("memberId", req.memberId());
        line.put("accountId", req.session.accountId);
        line.put("saleMenId", p.getLongValue("saleId"));
        line.put("finalPrice", price(line));
        line.put("createDate", store.now());
        store.table("carts").add(line);
        return Reply.ok();
    }

    private BigDecimal price(JSONObject line) {
        return unitPrice(product(line.getLongValue("spuId")), line.getString("orderTypeId"), line.getString("sendTypeId"),
                line.getString("warehouseId"), line.getString("payTypeId"), line.getBigDecimal("purchaseWeight"));
    }

    /** A cart line as the app reads it (CartListBean), priced now. */
    private JSONObject cartView(JSONObject line) {
        JSONObject p = product(line.getLongValue("spuId"));
        JSONObject sku = sku(p, line.getString("skuId"));
        JSONObject prodname = store.find("prodnames", "prodnameId", p.getLongValue("prodnameId"));
        JSONObject salesman = store.find("salesmen", "salesmanId", line.getLongValue("saleMenId"));
        JSONObject w = line.getString("warehouseId") == null ? null
                : store.find("warehouses", "warehouseId", line.getString("warehouseId"));
        BigDecimal now = price(line);
        JSONObject o = new JSONObject(true);
        o.put("shoppingId", line.getLongValue("shoppingId"));
        o.put("shoppingCode", line.getString("shoppingCode"));
        o.put("spuId", p.getLongValue("spuId"));
        o.put("skuId", line.getLongValue("skuId"));
        o.put("skuName", sku.getString("skuName"));
        o.put("prodnameId", p.getString("prodnameId"));
        o.put("prodnameName", prodname == null ? null : prodname.getString("prodnameName"));
        o.put("purchaseWeight", line.getBigDecimal("purchaseWeight"));
        o.put("finalPrice", line.getBigDecimal("finalPrice"));
        o.put("finalPriceNew", now);
        o.put("finalAmounts", now.multiply(line.getBigDecimal("purchaseWeight")).setScale(2, RoundingMode.HALF_UP));
        o.put("orderTypeId", line.getString("orderTypeId"));
        o.put("orderTypeName", dict("orderType", line.getString("orderTypeId")).getString("textName"));
        o.put("sendTypeId", line.getString("sendTypeId"));
        o.put("sendTypeName", dict("sendType", line.getString("sendTypeId")).getString("textName"));
        o.put("payTypeId", line.getString("payTypeId"));
        o.put("payTypeName", dict("payType", line.getString("payTypeId")).getString("textName"));
        o.put("warehouseId", line.getString("warehouseId"));
        o.put("warehouseName", w == null ? null : w.getString("warehouseName"));
        o.put("saleMenId", line.getLongValue("saleMenId"));
        o.put("saleMenName", salesman == null ? null : salesman.getString("salesmanName"));
        o.put("isDangerous", p.getString("isDangerous"));
        o.put("status", p.getIntValue("ispublish") == 1 ? "1" : "0");
        o.put("mainImgUrl", p.getString("spuPicturePath"));
        return o;
    }

    /** Lines that can be checked out together share salesman, order type, pay type and send type. */
    private static String groupKey(JSONObject line) {
        return line.getString("saleMenId") + "/" + line.getString("orderTypeId") + "/" + line.getString("payTypeId")
                + "/" + line.getString("sendTypeId");
    }

    private Reply cartList(Req req) {
        Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
        List<JSONObject> lines = new ArrayList<>(store.findAll("carts", "memberId", req.memberId()));
        lines.sort((a, b) -> Long.compare(b.getLongValue("shoppingId"), a.getLongValue("shoppingId")));
        for (JSONObject line : lines) {
            groups.computeIfAbsent(groupKey(line), k -> new ArrayList<>()).add(cartView(line));
        }
        return Reply.ok(Reply.page(new ArrayList<>(groups.values()), 1, Math.max(1, groups.size())));
    }

    private JSONObject ownLine(Req req, Object shoppingId) {
        JSONObject line = store.find("carts", "shoppingId", shoppingId);
        if (line == null || line.getLongValue("memberId") != req.memberId()) {
            throw Reply.fail(400, "购物车中没有该商品");
        }
        return line;
    }

    private Reply cartUpdate(Req req) {
        JSONObject line = ownLine(req, req.need("shoppingId"));
        line.put("purchaseWeight", weight(product(line.getLongValue("spuId")), req.str("purchaseWeight")));
        JSONObject o = new JSONObject(true);
        o.put("id", line.getLongValue("shoppingId"));
        return Reply.ok(o);
    }

    private List<JSONObject> ownLines(Req req, String ids) {
        List<JSONObject> lines = new ArrayList<>();
        for (String id : (ids == null ? "" : ids).split(",")) {
            if (!id.trim().isEmpty()) {
                lines.add(ownLine(req, id.trim()));
            }
        }
        if (lines.isEmpty()) {
            throw Reply.fail(400, "请选择商品");
        }
        return lines;
    }

    private Reply cartDelete(Req req) {
        store.table("carts").removeAll(ownLines(req, req.str("ids")));
        return Reply.ok();
    }

    /** The lines of ids, checked for checkout: same group and seller, still buyable, weights in range. */
    private List<JSONObject> checkoutLines(Req req, String ids) {
        List<JSONObject> lines = ownLines(req, ids);
        long sellerId = product(lines.get(0).getLongValue("spuId")).getLongValue("sellerId");
        for (JSONObject line : lines) {
            if (!groupKey(line).equals(groupKey(lines.get(0)))
                    || product(line.getLongValue("spuId")).getLongValue("sellerId") != sellerId) {
                throw Reply.fail(400, "所选商品的卖家、销售专员、订单类型、支付方式或配送方式不同，请分开结算");
            }
            JSONObject p = buyable(req, line.getLongValue("spuId"));
            weight(p, line.getString("purchaseWeight"));
            if (dict("sendType", line.getString("sendTypeId")).getBooleanValue("needsAddress")
                    && defaultAddress(req.memberId()) == null) {
                throw Reply.fail(400, "请先设置默认收货地址");
            }
        }
        return lines;
    }

    private Reply cartBalanceCheck(Req req) {
        checkoutLines(req, req.str("ids"));
        return Reply.ok();
    }

    // ------------------------------------------------------------------ confirmation and orders

    /** One order line priced now (ConfirmDetailBean.ProductBean / order detail line). */
    private JSONObject orderLine(JSONObject choice) {
        JSONObject p = product(choice.getLongValue("spuId"));
        JSONObject sku = sku(p, choice.getString("skuId"));
        JSONObject prodname = store.find("prodnames", "prodnameId", p.getLongValue("prodnameId"));
        JSONObject w = choice.getString("warehouseId") == null ? null
                : store.find("warehouses", "warehouseId", choice.getString("warehouseId"));
        BigDecimal weight = choice.getBigDecimal("purchaseWeight");
        BigDecimal price = price(choice);
        JSONObject o = new JSONObject(true);
        o.put("spuId", p.getLongValue("spuId"));
        o.put("spuName", p.getString("spuName"));
        o.put("skuId", sku.getLongValue("skuId"));
        o.put("skuName", sku.getString("skuName"));
        o.put("prodNameId", p.getString("prodnameId"));
        o.put("prodNameName", prodname == null ? null : prodname.getString("prodnameName"));
        o.put("sapProdGroup", sku.getString("sapProdGroup"));
        o.put("materielCode", sku.getString("materielCode"));
        o.put("warehouseId", choice.getString("warehouseId"));
        o.put("warehouseName", w == null ? null : w.getString("warehouseName"));
        o.put("spuPicturePath", p.getString("spuPicturePath"));
        o.put("isDangerous", p.getString("isDangerous"));
        o.put("purchaseWeight", weight);
        o.put("basePrice", p.getBigDecimal("memberPrice"));
        o.put("favourablePrice", "10".equals(choice.getString("orderTypeId")) ? p.getBigDecimal("favourablePrice") : BigDecimal.ZERO);
        o.put("finalPrice", price);
        o.put("taxReate", TAX_RATE);
        o.put("afterTaxFinalPrice", price);
        o.put("payPrice", price.multiply(weight).setScale(2, RoundingMode.HALF_UP));
        o.put("unitName", "吨");
        return o;
    }

    /**
     * The company's account at the seller (table finances, one row per buyer and seller, shared with
     * the funds handlers), or null.
     */
    private JSONObject account(long memberId, long sellerId) {
        for (JSONObject f : store.findAll("finances", "memberId", memberId)) {
            if (f.getLongValue("sellerId") == sellerId) {
                return f;
            }
        }
        return null;
    }

    /** Compensation the order may use: the seller account's pools, as a negative amount (may be deducted). */
    private BigDecimal compensation(long memberId, long sellerId) {
        JSONObject f = account(memberId, sellerId);
        BigDecimal credit = BigDecimal.ZERO;
        JSONArray pools = f == null ? null : f.getJSONArray("compensations");
        for (int i = 0; pools != null && i < pools.size(); i++) {
            BigDecimal v = pools.getJSONObject(i).getBigDecimal("availableAmount");
            credit = credit.add(v == null ? BigDecimal.ZERO : v.max(BigDecimal.ZERO));
        }
        return credit.negate();
    }

    private JSONObject confirmData(Req req, List<JSONObject> choices) {
        JSONObject first = choices.get(0);
        List<JSONObject> lines = new ArrayList<>();
        BigDecimal totalWeight = BigDecimal.ZERO;
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject c : choices) {
            JSONObject line = orderLine(c);
            lines.add(line);
            totalWeight = totalWeight.add(line.getBigDecimal("purchaseWeight"));
            total = total.add(line.getBigDecimal("payPrice"));
        }
        JSONObject p = product(first.getLongValue("spuId"));
        JSONObject salesman = store.find("salesmen", "salesmanId", p.getLongValue("saleId"));
        JSONObject radio = new JSONObject(true);
        radio.put("orderType", first.getString("orderTypeId"));
        radio.put("orderTypeName", dict("orderType", first.getString("orderTypeId")).getString("textName"));
        radio.put("sendType", first.getString("sendTypeId"));
        radio.put("sendTypeName", dict("sendType", first.getString("sendTypeId")).getString("textName"));
        radio.put("payFor", first.getString("payTypeId"));
        radio.put("payForName", dict("payType", first.getString("payTypeId")).getString("textName"));
        radio.put("warehouseId", lines.get(0).getString("warehouseId"));
        radio.put("warehouseName", lines.get(0).getString("warehouseName"));
        JSONObject o = new JSONObject(true);
        o.put("radioCheck", radio);
        o.put("defaultAddress", defaultAddress(req.memberId()));
        o.put("saleId", p.getString("saleId"));
        o.put("saleName", salesman == null ? null : salesman.getString("salesmanName"));
        o.put("prodNameId", lines.get(0).getString("prodNameId"));
        o.put("prodNameName", lines.get(0).getString("prodNameName"));
        o.put("totalWeight", totalWeight);
        o.put("totalPayPrice", total);
        o.put("orderCompensateAvailableMoney", compensation(req.memberId(), p.getLongValue("sellerId")));
        o.put("list", lines);
        return o;
    }

    private Reply confirmDataFromCart(Req req) {
        return Reply.ok(confirmData(req, checkoutLines(req, req.q("ids"))));
    }

    private JSONObject toBuyChoice(Req req, Map<String, String> f) {
        long spuId;
        try {
            spuId = Long.parseLong(f.get("spuId"));
        } catch (NumberFormatException e) {
            throw Reply.fail(400, "产品不存在");
        }
        return choice(req, spuId, f.get("skuId"), f.get("orderType"), f.get("sendType"), f.get("warehouseId"),
                f.get("payFor"), f.get("purchaseWeight"));
    }

    private Reply confirmDataFromToBuy(Req req) {
        List<JSONObject> one = new ArrayList<>();
        one.add(toBuyChoice(req, req.query));
        return Reply.ok(confirmData(req, one));
    }

    private Reply orderCreateByCart(Req req) {
        List<JSONObject> lines;
        try {
            lines = checkoutLines(req, req.str("ids"));
        } catch (Reply.Fail f) {
            return refused(f);
        }
        JSONObject r = createOrder(req, lines, "10");
        if (r.getIntValue("status") == 200) {
            store.table("carts").removeAll(lines);
        }
        return Reply.ok(r);
    }

    private Reply orderCreateByToBuy(Req req) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String k : req.body.keySet()) {
            f.put(k, req.str(k));
        }
        List<JSONObject> one = new ArrayList<>();
        try {
            one.add(toBuyChoice(req, f));
        } catch (Reply.Fail fail) {
            return refused(fail);
        }
        return Reply.ok(createOrder(req, one, "20"));
    }

    /** Order creation answers HTTP 200 with {status, message}; a refusal carries the error's message. */
    private static Reply refused(Reply.Fail f) {
        JSONObject o = new JSONObject(true);
        o.put("status", f.reply.status);
        o.put("message", JSON.parseObject(f.reply.text()).getString("message"));
        return Reply.ok(o);
    }

    /**
     * Makes one listed-trade order (transType "10", status "10" 已提交) from checked choices, in the
     * row shape of table orders (see OrderHandlers), using the compensation the app sends
     * (deductionAmounts: 0, or negative down to the available amount).
     */
    private JSONObject createOrder(Req req, List<JSONObject> choices, String sourceType) {
        long memberId = req.memberId();
        JSONObject data = confirmData(req, choices);
        JSONObject first = choices.get(0);
        JSONObject p = product(first.getLongValue("spuId"));
        BigDecimal available = data.getBigDecimal("orderCompensateAvailableMoney");
        BigDecimal deduction = req.body.getBigDecimal("deductionAmounts");
        deduction = deduction == null ? BigDecimal.ZERO : deduction.setScale(2, RoundingMode.HALF_UP);
        if (deduction.signum() > 0 || deduction.compareTo(available) < 0) {
            JSONObject o = new JSONObject(true);
            o.put("status", 400);
            o.put("message", "补偿金额有误，最多可抵扣" + available.negate().toPlainString() + "元");
            return o;
        }
        useCompensation(account(memberId, p.getLongValue("sellerId")), deduction.negate());
        JSONObject company = store.company(memberId);
        JSONObject seller = store.company(p.getLongValue("sellerId"));
        JSONObject order = new JSONObject(true);
        long orderId = store.nextId();
        long now = System.currentTimeMillis();
        order.put("orderId", orderId);
        order.put("orderCode", "SO" + new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + orderId);
        order.put("buyerId", memberId);
        order.put("buyerName", company.getString("memberName"));
        order.put("createUserId", req.session.accountId);
        order.put("sellerId", p.getLongValue("sellerId"));
        order.put("sellerName", seller == null ? null : seller.getString("memberName"));
        order.put("salesmanId", p.getLongValue("saleId"));
        order.put("salesmanName", data.getString("saleName"));
        order.put("status", "10");
        order.put("transType", "10");
        order.put("orderType", first.getString("orderTypeId"));
        order.put("distributionType", first.getString("sendTypeId"));
        order.put("payType", first.getString("payTypeId"));
        order.put("sourceType", sourceType);
        order.put("createDate", Store.format(now));
        order.put("expireDate", Store.format(now + 30L * 24 * 3600 * 1000));
        order.put("deductionAmounts", deduction);
        order.put("remark", req.str("remark"));
        JSONObject address = data.getJSONObject("defaultAddress");
        if (dict("sendType", first.getString("sendTypeId")).getBooleanValue("needsAddress") && address != null) {
            order.put("addressId", address.getLongValue("id"));
            for (String k : new String[]{"receiverName", "receiverUserName", "receiverMobile", "receiverIdCard",
                    "receiverProvinces", "receiverProvincesCode", "receiverCities", "receiverCitiesCode",
                    "receiverRegions", "receiverRegionsCode", "receiverAddress"}) {
                order.put(k, address.getString(k));
            }
        }
        JSONArray lines = new JSONArray();
        for (Object x : data.getJSONArray("list")) {
            JSONObject l = (JSONObject) x;
            JSONObject lp = product(l.getLongValue("spuId"));
            JSONObject line = new JSONObject(true);
            line.put("orderDetailId", store.nextId());
            line.put("spuId", l.getLongValue("spuId"));
            line.put("spuName", l.getString("spuName"));
            line.put("prodnameId", l.getLongValue("prodNameId"));
            line.put("productNameName", l.getString("prodNameName"));
            line.put("skuId", l.getLongValue("skuId"));
            line.put("skuName", l.getString("skuName"));
            line.put("materielCode", l.getString("materielCode"));
            line.put("warehouseId", l.getLongValue("warehouseId"));
            line.put("warehouseName", l.getString("warehouseName"));
            line.put("purchaseWeight", l.getBigDecimal("purchaseWeight"));
            line.put("finalPrice", l.getBigDecimal("finalPrice"));
            line.put("taxReate", TAX_RATE);
            line.put("excess", lp.getBigDecimal("ordercloseMax"));
            line.put("isDangerous", l.getString("isDangerous"));
            line.put("spuPicturePath", l.getString("spuPicturePath"));
            line.put("billApplyWeight", BigDecimal.ZERO);
            line.put("actPassWeight", BigDecimal.ZERO);
            lines.add(line);
        }
        order.put("lines", lines);
        store.table("orders").add(order);
        JSONObject o = new JSONObject(true);
        o.put("status", 200);
        o.put("id", orderId);
        o.put("message", "下单成功");
        return o;
    }

    /** Takes a used compensation amount from the account's pools, in their order. */
    private static void useCompensation(JSONObject account, BigDecimal amount) {
        JSONArray pools = account == null ? null : account.getJSONArray("compensations");
        BigDecimal left = amount;
        for (int i = 0; pools != null && i < pools.size() && left.signum() > 0; i++) {
            JSONObject pool = pools.getJSONObject(i);
            BigDecimal have = pool.getBigDecimal("availableAmount");
            BigDecimal take = (have == null ? BigDecimal.ZERO : have.max(BigDecimal.ZERO)).min(left);
            pool.put("availableAmount", have == null ? BigDecimal.ZERO : have.subtract(take));
            left = left.subtract(take);
        }
    }

    /** Products of the company's listed-trade orders, latest order first, each once. */
    private Reply buyHistory(Req req) {
        long memberId = req.memberId();
        int loginType = loginType(req);
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject o : store.findAll("orders", "buyerId", memberId)) {
            if ("10".equals(o.getString("transType"))) {
                orders.add(o);
            }
        }
        orders.sort((a, b) -> Long.compare(b.getLongValue("orderId"), a.getLongValue("orderId")));
        JSONArray out = new JSONArray();
        List<Long> seen = new ArrayList<>();
        for (JSONObject order : orders) {
            for (Object x : order.getJSONArray("lines")) {
                long spuId = ((JSONObject) x).getLongValue("spuId");
                JSONObject p = store.find("products", "spuId", spuId);
                if (p == null || seen.contains(spuId)) {
                    continue;
                }
                seen.add(spuId);
                JSONObject prodname = store.find("prodnames", "prodnameId", p.getLongValue("prodnameId"));
                JSONObject o = new JSONObject(true);
                o.put("spuid", spuId);
                o.put("spuname", p.getString("spuName"));
                o.put("productnameid", p.getString("prodnameId"));
                o.put("productnamename", prodname == null ? null : prodname.getString("prodnameName"));
                o.put("spupicturepath", p.getString("spuPicturePath"));
                o.put("baseprice", listPrice(p, loginType));
                JSONObject sendType = null;
                for (JSONObject d : store.findAll("dicts", "dictType", "sendType")) {
                    sendType = Store.same(d.get("uid"), order.get("distributionType")) ? d : sendType;
                }
                o.put("carrierName", sendType == null ? null : sendType.getString("textName"));
                o.put("ispublish", p.getIntValue("ispublish"));
                o.put("istender", p.getIntValue("istender"));
                out.add(o);
            }
        }
        return Reply.ok(out);
    }
}
