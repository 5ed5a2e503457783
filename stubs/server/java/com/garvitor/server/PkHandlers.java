// Stand-in for the app's backend server (stubs/server, test code only): not part of the app.
package com.garvitor.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * PK auctions (endpoints.md §5). Each auction row of the seed (table auctions) gives its times as
 * minutes from server start (beginMinutes, endMinutes; bids are evaluated for evalMinutes, default
 * 30, after the end); every read moves it through 20 即将开始 → 30 竞价中 → 40 评标中 → 50 已结束
 * (status "10" 待发布 rows stay unpublished). Sign-up freezes the deposit from the company's margin
 * at the auction's seller (table finances: margin / freeze, history in marginHistory), bids are kept in pkBids, and on
 * reaching 50 the quantity goes to the highest offers (each company's latest bid), every winning
 * company gets its order in the shared orders table and the losers' deposits are released.
 */
public class PkHandlers implements Area {

    private static final int EVAL_MINUTES = 30;

    private Store store;

    @Override
    public void register(Router r, Store store) {
        this.store = store;
        r.publicGet("app/PkProducts", this::pkProducts);
        r.post("app/AuActionURL", this::auActionURL);
        r.post("app/AddDeposit", this::addDeposit);
        r.get("app/PkDetail", this::pkDetail);
        r.get("app/AuAction", this::auAction);
        r.get("app/AuActionOfferRecord", this::offerRecord);
        r.post("app/PkAddDiscuss", this::addDiscuss);
        r.get("app/Participating", this::participating);
    }

    // ------------------------------------------------------------------ times and states

    private long at(JSONObject row, String minutesKey) {
        return store.startMillis + Math.round(row.getDoubleValue(minutesKey) * 60000);
    }

    private long begin(JSONObject a) {
        return at(a, "beginMinutes");
    }

    private long end(JSONObject a) {
        return at(a, "endMinutes");
    }

    /** Moves the auction to the state of its times (settling it on reaching 50) and returns it. */
    private JSONObject advance(JSONObject a) {
        if ("10".equals(a.getString("status"))) {
            return a;
        }
        long now = System.currentTimeMillis();
        int eval = a.containsKey("evalMinutes") ? a.getIntValue("evalMinutes") : EVAL_MINUTES;
        String status = now < begin(a) ? "20" : now < end(a) ? "30" : now < end(a) + eval * 60000L ? "40" : "50";
        a.put("status", status);
        if ("50".equals(status) && !a.getBooleanValue("settled")) {
            settle(a);
        }
        return a;
    }

    private JSONObject auction(Object auId) {
        JSONObject a = store.find("auctions", "auId", auId);
        if (a == null || "10".equals(a.getString("status"))) {
            throw Reply.fail(404, "竞拍不存在");
        }
        return advance(a);
    }

    private static int status(JSONObject a) {
        return a.getIntValue("status");
    }

    // ------------------------------------------------------------------ deposits and margin

    private JSONObject deposit(long auId, long memberId) {
        for (JSONObject d : store.findAll("pkDeposits", "auId", auId)) {
            if (d.getLongValue("memberId") == memberId) {
                return d;
            }
        }
        return null;
    }

    private boolean joined(Req req, JSONObject a) {
        return req.session != null && req.session.memberId != 0
                && deposit(a.getLongValue("auId"), req.session.memberId) != null;
    }

    /**
     * The company's account at the auction's seller (table finances, one row per buyer and seller,
     * shared with the funds handlers); an empty one is made when missing.
     */
    private JSONObject account(long memberId, long sellerId) {
        for (JSONObject f : store.findAll("finances", "memberId", memberId)) {
            if (f.getLongValue("sellerId") == sellerId) {
                return f;
            }
        }
        JSONObject f = new JSONObject(true);
        f.put("memberId", memberId);
        f.put("sellerId", sellerId);
        for (String k : new String[]{"amout", "availableAmount", "creditAmount", "expectedAmount", "margin", "freeze"}) {
            f.put(k, BigDecimal.ZERO);
        }
        f.put("compensations", new JSONArray());
        store.table("finances").add(f);
        return f;
    }

    private static BigDecimal dec(JSONObject row, String key) {
        BigDecimal v = row.getBigDecimal(key);
        return v == null ? BigDecimal.ZERO : v;
    }

    private void marginHistory(long memberId, long sellerId, BigDecimal amount, String status, String auCode, String remark) {
        JSONObject h = new JSONObject(true);
        h.put("marginHistoryId", store.nextId());
        h.put("memberId", memberId);
        h.put("sellerId", sellerId);
        h.put("marginAmount", amount);
        h.put("status", status);
        h.put("auCode", auCode);
        h.put("createDate", store.now());
        h.put("optionDate", store.now());
        h.put("validityDate", "");
        h.put("remark", remark);
        store.table("marginHistory").add(h);
    }

    /** Qualification to sign up: the company trades the product name, the auction takes sign-ups, not joined yet. */
    private JSONObject signUpCheck(Req req) {
        long memberId = req.memberId();
        JSONObject a = auction(req.need("auId"));
        JSONObject company = store.company(memberId);
        boolean trades = false;
        JSONArray names = company == null ? null : company.getJSONArray("prodnameIds");
        for (Object id : names == null ? new JSONArray() : names) {
            trades |= Store.same(id, a.get("prodnameId"));
        }
        if (!trades || !"1".equals(company.getString("buyerFlag"))) {
            throw Reply.fail(400, "（该产品不在贵公司的经营范围内）");
        }
        if (status(a) != 20 || a.getIntValue("payDeposit") != 1) {
            throw Reply.fail(400, "当前竞拍不在报名时间");
        }
        if (deposit(a.getLongValue("auId"), memberId) != null) {
            throw Reply.fail(400, "您已报名该竞拍");
        }
        return a;
    }

    private Reply auActionURL(Req req) {
        JSONObject a = signUpCheck(req);
        JSONObject o = listRow(req, a);
        o.put("depositActiveAmount", dec(account(req.memberId(), a.getLongValue("sellerId")), "margin"));
        return Reply.ok(o);
    }

    /** Sign-up: the deposit (the auction's depositRatio; 0 = free sign-up) moves from margin to frozen. */
    private Reply addDeposit(Req req) {
        JSONObject a = signUpCheck(req);
        long memberId = req.memberId();
        BigDecimal amount;
        try {
            amount = new BigDecimal(req.need("depositAmount"));
        } catch (NumberFormatException e) {
            throw Reply.fail(400, "保证金金额有误");
        }
        BigDecimal need = a.getBigDecimal("depositRatio");
        if (amount.compareTo(need) != 0) {
            throw Reply.fail(400, "保证金金额有误，应缴" + need.toPlainString() + "元");
        }
        JSONObject f = account(memberId, a.getLongValue("sellerId"));
        if (dec(f, "margin").compareTo(need) < 0) {
            throw Reply.fail(400, "保证金可用余额不足，请先充值");
        }
        if (need.signum() > 0) {
            f.put("margin", dec(f, "margin").subtract(need));
            f.put("freeze", dec(f, "freeze").add(need));
            marginHistory(memberId, a.getLongValue("sellerId"), need, "10", a.getString("auCode"), "竞价报名冻结");
        }
        JSONObject d = new JSONObject(true);
        d.put("depositId", store.nextId());
        d.put("auId", a.getLongValue("auId"));
        d.put("memberId", memberId);
        d.put("accountId", req.session.accountId);
        d.put("amount", need);
        d.put("status", "10");
        d.put("createDate", store.now());
        store.table("pkDeposits").add(d);
        return Reply.ok();
    }

    // ------------------------------------------------------------------ lists

    /** Lists: 0 all published, 1 即将开始, 2 竞价中, 9 those the company joined; keywords match name and code. 20 a page. */
    private Reply pkProducts(Req req) {
        int which = req.qInt("status", 0);
        String keywords = req.q("keywords") == null ? "" : req.q("keywords").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : store.table("auctions")) {
            if ("10".equals(a.getString("status"))) {
                continue;
            }
            advance(a);
            if (which == 1 && status(a) != 20 || which == 2 && status(a) != 30 || which == 9 && !joined(req, a)) {
                continue;
            }
            if (!keywords.isEmpty() && !a.getString("auDescription").contains(keywords)
                    && !a.getString("auCode").equalsIgnoreCase(keywords)) {
                continue;
            }
            rows.add(a);
        }
        rows.sort((x, y) -> {
            int c = Integer.compare(rank(x), rank(y));
            return c != 0 ? c : Long.compare(begin(x), begin(y));
        });
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : rows) {
            out.add(listRow(req, a));
        }
        return Reply.ok(Reply.page(out, req.qInt("page", 1), 20));
    }

    /** Running first, then coming, evaluating, ended. */
    private static int rank(JSONObject a) {
        switch (status(a)) {
            case 30: return 0;
            case 20: return 1;
            case 40: return 2;
            default: return 3;
        }
    }

    private JSONObject listRow(Req req, JSONObject a) {
        JSONObject o = new JSONObject(true);
        long auId = a.getLongValue("auId");
        o.put("auId", auId);
        o.put("auCode", a.getString("auCode"));
        o.put("auDescription", a.getString("auDescription"));
        o.put("status", a.getString("status"));
        o.put("parFlag", joined(req, a) ? 1 : 0);
        o.put("payDeposit", a.getIntValue("payDeposit"));
        o.put("depositRatio", a.getBigDecimal("depositRatio"));
        o.put("validBeginDate", String.valueOf(begin(a)));
        o.put("validBeginDateStr", new SimpleDateFormat("yyyy-MM-dd").format(new Date(begin(a))));
        o.put("validBeginTimeStr", new SimpleDateFormat("HH:mm").format(new Date(begin(a))));
        o.put("validEndDate", String.valueOf(end(a)));
        o.put("validEndDateStr", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(end(a))));
        o.put("quantity", a.getBigDecimal("quantity"));
        o.put("quantityMin", a.getBigDecimal("quantityMin"));
        o.put("startPrice", a.getBigDecimal("startPrice"));
        o.put("sellerId", a.getLongValue("sellerId"));
        JSONObject seller = store.company(a.getLongValue("sellerId"));
        o.put("sellerName", seller == null ? null : seller.getString("memberName"));
        o.put("prodnameId", a.getLongValue("prodnameId"));
        JSONObject p = store.find("products", "spuId", a.getLongValue("spuId"));
        o.put("spuPicturePath", p == null ? null : p.getString("spuPicturePath"));
        int isDeal = 0;
        if (status(a) == 50) {
            o.put("discussDealCount", a.getLongValue("discussDealCount"));
            o.put("dealPriceMin", a.getBigDecimal("dealPriceMin"));
            o.put("dealPriceMax", a.getBigDecimal("dealPriceMax"));
            o.put("dealQuantityTotal", a.getBigDecimal("dealQuantityTotal"));
            if (joined(req, a)) {
                isDeal = wonQuantity(a, req.session.memberId).signum() > 0 ? 2 : 1;
            }
        } else {
            o.put("discussDealCount", 0);
        }
        o.put("isDeal", isDeal);
        o.put("joinHistory", joined(req, a) ? 1 : 0);
        return o;
    }

    // ------------------------------------------------------------------ bids

    private List<JSONObject> bids(long auId) {
        List<JSONObject> out = new ArrayList<>(store.findAll("pkBids", "auId", auId));
        out.sort((x, y) -> Long.compare(bidMillis(x), bidMillis(y)));
        return out;
    }

    /** Seed bids give atMinutes from server start; bids made here keep millis. */
    private long bidMillis(JSONObject b) {
        return b.containsKey("millis") ? b.getLongValue("millis") : at(b, "atMinutes");
    }

    /**
     * Each company's latest bid, ranked by price (then earlier first), with the quantity each gets
     * (wonQuantity; less than the auction's minimum counts as none).
     */
    private List<JSONObject> ranking(JSONObject a) {
        Map<Long, JSONObject> latest = new LinkedHashMap<>();
        for (JSONObject b : bids(a.getLongValue("auId"))) {
            latest.put(b.getLongValue("memberId"), b);
        }
        List<JSONObject> offers = new ArrayList<>(latest.values());
        offers.sort((x, y) -> {
            int c = y.getBigDecimal("confirmPrice").compareTo(x.getBigDecimal("confirmPrice"));
            return c != 0 ? c : Long.compare(bidMillis(x), bidMillis(y));
        });
        BigDecimal left = a.getBigDecimal("quantity");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : offers) {
            BigDecimal won = b.getBigDecimal("confirmQuantity").min(left);
            if (won.compareTo(a.getBigDecimal("quantityMin")) < 0) {
                won = BigDecimal.ZERO;
            }
            left = left.subtract(won);
            JSONObject r = new JSONObject(true);
            r.put("bid", b);
            r.put("won", won);
            out.add(r);
        }
        return out;
    }

    private BigDecimal wonQuantity(JSONObject a, long memberId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject r : ranking(a)) {
            if (r.getJSONObject("bid").getLongValue("memberId") == memberId) {
                sum = sum.add(r.getBigDecimal("won"));
            }
        }
        return sum;
    }

    private Reply pkDetail(Req req) {
        JSONObject a = auction(req.qLong("auId", 0));
        JSONObject o = listRow(req, a);
        o.put("status", status(a));
        o.put("parFlag", String.valueOf(o.getIntValue("parFlag")));
        o.put("addPriceGrad", a.getBigDecimal("addPriceGrad"));
        o.put("addQuantityGrad", a.getBigDecimal("addQuantityGrad"));
        o.put("deliveryWay", a.getIntValue("deliveryWay"));
        JSONObject w = store.find("warehouses", "warehouseId", a.getLongValue("warehouseId"));
        o.put("warehouseName", w == null ? null : w.getString("warehouseName"));
        o.put("payTimeLimit", String.valueOf(payLimit(a)));
        o.put("remak", a.getString("remak"));
        o.put("lastTimeFlag", 0);
        return Reply.ok(o);
    }

    private long payLimit(JSONObject a) {
        return end(a) + Math.round(a.getDoubleValue("payMinutesAfterEnd") * 60000);
    }

    private Reply auAction(Req req) {
        JSONObject a = auction(req.qLong("auId", 0));
        JSONObject o = new JSONObject(true);
        o.put("auId", a.getLongValue("auId"));
        o.put("lowQuota", a.getBigDecimal("lowQuota"));
        o.put("highQuota", a.getBigDecimal("highQuota"));
        return Reply.ok(o);
    }

    /** The live bidding state, the bid records (all / mine) and, once ended, the result for the company. */
    private Reply offerRecord(Req req) {
        JSONObject a = auction(req.qLong("auId", 0));
        long memberId = req.memberId();
        List<JSONObject> ranking = ranking(a);
        Map<Long, Integer> flags = new LinkedHashMap<>();
        Map<Long, BigDecimal> won = new LinkedHashMap<>();
        BigDecimal min = null;
        BigDecimal max = null;
        BigDecimal allotted = BigDecimal.ZERO;
        for (int i = 0; i < ranking.size(); i++) {
            JSONObject r = ranking.get(i);
            JSONObject b = r.getJSONObject("bid");
            BigDecimal q = r.getBigDecimal("won");
            flags.put(b.getLongValue("discussId"), q.signum() == 0 ? 0 : i == 0 ? 3 : 1);
            won.put(b.getLongValue("discussId"), q);
            allotted = allotted.add(q);
            BigDecimal price = b.getBigDecimal("confirmPrice");
            min = min == null || price.compareTo(min) < 0 ? price : min;
            max = max == null || price.compareTo(max) > 0 ? price : max;
        }
        JSONArray all = new JSONArray();
        JSONArray mine = new JSONArray();
        List<JSONObject> bids = bids(a.getLongValue("auId"));
        // extend5: "1" marks the asking company's own bids; the other companies are numbered from 2 by their first bid
        Map<Long, String> bidders = new LinkedHashMap<>();
        for (JSONObject b : bids) {
            if (b.getLongValue("memberId") != memberId) {
                bidders.putIfAbsent(b.getLongValue("memberId"), String.valueOf(bidders.size() + 2));
            }
        }
        for (int i = bids.size() - 1; i >= 0; i--) {
            JSONObject b = bids.get(i);
            long id = b.getLongValue("discussId");
            boolean own = b.getLongValue("memberId") == memberId;
            JSONObject s = new JSONObject(true);
            s.put("confirmPrice", b.getBigDecimal("confirmPrice"));
            s.put("confirmQuantity", b.getBigDecimal("confirmQuantity"));
            s.put("confirmTime", Store.format(bidMillis(b)));
            s.put("wonFlag", flags.containsKey(id) ? flags.get(id) : 0);
            s.put("wonQuantity", won.containsKey(id) ? won.get(id) : BigDecimal.ZERO);
            s.put("extend5", own ? "1" : bidders.get(b.getLongValue("memberId")));
            all.add(s);
            if (own) {
                mine.add(s);
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("auId", a.getLongValue("auId"));
        o.put("status", status(a));
        o.put("minPrice", min == null ? BigDecimal.ZERO : min);
        o.put("maxPrice", max == null ? BigDecimal.ZERO : max);
        o.put("surplusQuantity", a.getBigDecimal("quantity").subtract(allotted));
        o.put("endTime", countdown(a, false));
        o.put("lastTimeFlag", 0);
        o.put("allList", all);
        o.put("myList", mine);
        o.put("isDeal", 0);
        if (status(a) == 50 && deposit(a.getLongValue("auId"), memberId) != null) {
            JSONObject order = wonOrder(a, memberId);
            o.put("isDeal", order == null ? 1 : 2);
            if (order != null) {
                o.put("orderId", order.getLongValue("orderId"));
                o.put("orderCode", order.getString("orderCode"));
                BigDecimal weight = BigDecimal.ZERO;
                BigDecimal amount = BigDecimal.ZERO;
                for (Object x : order.getJSONArray("lines")) {
                    JSONObject l = (JSONObject) x;
                    weight = weight.add(l.getBigDecimal("purchaseWeight"));
                    amount = amount.add(l.getBigDecimal("purchaseWeight").multiply(l.getBigDecimal("finalPrice")));
                }
                o.put("bidWinMsg", "恭喜贵公司竞得" + weight.stripTrailingZeros().toPlainString() + "吨，成交金额"
                        + amount.setScale(2, RoundingMode.HALF_UP).toPlainString() + "元，请于"
                        + Store.format(payLimit(a)) + "前完成货款锁定，逾期将扣除保证金。");
            }
        }
        return Reply.ok(o);
    }

    /** Time left to the start (20) or the end (30): "HH:mm:ss", or "HH时mm分ss秒"; null otherwise. */
    private String countdown(JSONObject a, boolean chinese) {
        long target = status(a) == 20 ? begin(a) : status(a) == 30 ? end(a) : 0;
        if (target == 0) {
            return chinese ? "00时00分00秒" : null;
        }
        long s = Math.max(0, (target - System.currentTimeMillis()) / 1000);
        return String.format(chinese ? "%02d时%02d分%02d秒" : "%02d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
    }

    private static BigDecimal number(String text, String message) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            throw Reply.fail(400, message);
        }
    }

    private static boolean onStep(BigDecimal value, BigDecimal from, BigDecimal step) {
        return step == null || step.signum() <= 0 || value.subtract(from).remainder(step).signum() == 0;
    }

    /** A bid of a signed-up company while the auction runs, checked against price, step, quantity and the high quota. */
    private Reply addDiscuss(Req req) {
        long memberId = req.memberId();
        JSONObject a = auction(req.need("auId"));
        if (deposit(a.getLongValue("auId"), memberId) == null) {
            throw Reply.fail(400, "您未报名该竞拍，不能出价");
        }
        if (status(a) != 30) {
            throw Reply.fail(400, status(a) < 30 ? "竞价未开始" : "竞价已结束");
        }
        BigDecimal price = number(req.need("confirmPrice"), "请输入正确的出价");
        BigDecimal quantity = number(req.need("confirmQuantity"), "请输入正确的竞拍数量");
        BigDecimal start = a.getBigDecimal("startPrice");
        if (price.compareTo(start) < 0) {
            throw Reply.fail(400, "出价不能低于起拍价" + start.toPlainString() + "元");
        }
        if (!onStep(price, start, a.getBigDecimal("addPriceGrad"))) {
            throw Reply.fail(400, "出价须按加价梯度" + a.getBigDecimal("addPriceGrad").toPlainString() + "元/吨递增");
        }
        if (quantity.compareTo(a.getBigDecimal("quantityMin")) < 0) {
            throw Reply.fail(400, "竞拍数量不能小于起拍量" + a.getBigDecimal("quantityMin").toPlainString() + "吨");
        }
        if (quantity.compareTo(a.getBigDecimal("quantity")) > 0) {
            throw Reply.fail(400, "竞拍数量不能超过竞拍总量" + a.getBigDecimal("quantity").toPlainString() + "吨");
        }
        if (!onStep(quantity, a.getBigDecimal("quantityMin"), a.getBigDecimal("addQuantityGrad"))) {
            throw Reply.fail(400, "竞拍数量须按加量梯度递增");
        }
        BigDecimal reference = start;
        for (JSONObject r : ranking(a)) {
            reference = reference.max(r.getJSONObject("bid").getBigDecimal("confirmPrice"));
        }
        if (price.subtract(reference).compareTo(a.getBigDecimal("highQuota")) >= 0) {
            throw Reply.fail(400, "您本次出价过高，请重新输入价格");
        }
        JSONObject b = new JSONObject(true);
        b.put("discussId", store.nextId());
        b.put("auId", a.getLongValue("auId"));
        b.put("memberId", memberId);
        b.put("accountId", req.session.accountId);
        b.put("confirmPrice", price);
        b.put("confirmQuantity", quantity);
        b.put("millis", System.currentTimeMillis());
        store.table("pkBids").add(b);
        return Reply.ok();
    }

    /** The company's joined auctions that are not over, with its own bids and the best prices. */
    private Reply participating(Req req) {
        long memberId = req.memberId();
        JSONArray out = new JSONArray();
        for (JSONObject d : store.findAll("pkDeposits", "memberId", memberId)) {
            JSONObject a = store.find("auctions", "auId", d.getLongValue("auId"));
            if (a == null || status(advance(a)) == 50 || status(a) == 10) {
                continue;
            }
            JSONObject o = new JSONObject(true);
            o.put("auId", a.getLongValue("auId"));
            o.put("auCode", a.getString("auCode"));
            o.put("auDescription", a.getString("auDescription"));
            JSONObject p = store.find("products", "spuId", a.getLongValue("spuId"));
            o.put("spuPicturePath", p == null ? null : p.getString("spuPicturePath"));
            o.put("status", status(a));
            for (String k : new String[]{"startPrice", "addPriceGrad", "addQuantityGrad", "quantity", "quantityMin"}) {
                o.put(k, a.getBigDecimal(k));
            }
            BigDecimal max = BigDecimal.ZERO;
            BigDecimal min = BigDecimal.ZERO;
            for (JSONObject r : ranking(a)) {
                BigDecimal price = r.getJSONObject("bid").getBigDecimal("confirmPrice");
                max = max.max(price);
                min = min.signum() == 0 ? price : min.min(price);
            }
            o.put("confirmPriceMax", max);
            o.put("confirmPriceMin", min);
            o.put("maxPrice", max);
            o.put("extend1", countdown(a, true));
            o.put("lastTimeFlag", 0);
            o.put("wonQuantitySum", wonQuantity(a, memberId));
            JSONArray mine = new JSONArray();
            for (JSONObject b : bids(a.getLongValue("auId"))) {
                if (b.getLongValue("memberId") == memberId) {
                    JSONObject u = new JSONObject(true);
                    u.put("discussId", b.getLongValue("discussId"));
                    u.put("confirmPrice", b.getBigDecimal("confirmPrice"));
                    u.put("confirmQuantity", b.getBigDecimal("confirmQuantity"));
                    mine.add(0, u);
                }
            }
            o.put("userDiscussAo", mine.isEmpty() ? null : mine.get(0));
            o.put("auctionDiscussList", mine);
            out.add(o);
        }
        return Reply.ok(out);
    }

    // ------------------------------------------------------------------ result

    /** The order the company got from the auction (its deposit row keeps the orderId), or null. */
    private JSONObject wonOrder(JSONObject a, long memberId) {
        JSONObject d = deposit(a.getLongValue("auId"), memberId);
        return d == null || !d.containsKey("orderId") ? null : store.find("orders", "orderId", d.getLongValue("orderId"));
    }

    /** Ends the auction: deal figures, one order per winning company, losers' deposits released. */
    private void settle(JSONObject a) {
        a.put("settled", true);
        Map<Long, List<JSONObject>> winners = new LinkedHashMap<>();
        BigDecimal min = null;
        BigDecimal max = null;
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject r : ranking(a)) {
            BigDecimal won = r.getBigDecimal("won");
            if (won.signum() == 0) {
                continue;
            }
            JSONObject b = r.getJSONObject("bid");
            b.put("wonQuantity", won);
            winners.computeIfAbsent(b.getLongValue("memberId"), k -> new ArrayList<>()).add(b);
            BigDecimal price = b.getBigDecimal("confirmPrice");
            min = min == null || price.compareTo(min) < 0 ? price : min;
            max = max == null || price.compareTo(max) > 0 ? price : max;
            total = total.add(won);
        }
        a.put("discussDealCount", winners.size());
        a.put("dealPriceMin", min == null ? BigDecimal.ZERO : min);
        a.put("dealPriceMax", max == null ? BigDecimal.ZERO : max);
        a.put("dealQuantityTotal", total);
        for (Map.Entry<Long, List<JSONObject>> e : winners.entrySet()) {
            JSONObject d = deposit(a.getLongValue("auId"), e.getKey());
            if (d != null) {
                d.put("orderId", makeOrder(a, e.getKey(), e.getValue()));
            }
        }
        for (JSONObject d : store.findAll("pkDeposits", "auId", a.getLongValue("auId"))) {
            if (!winners.containsKey(d.getLongValue("memberId")) && "10".equals(d.getString("status"))) {
                d.put("status", "20");
                BigDecimal amount = d.getBigDecimal("amount");
                if (amount.signum() > 0) {
                    JSONObject f = account(d.getLongValue("memberId"), a.getLongValue("sellerId"));
                    f.put("freeze", dec(f, "freeze").subtract(amount));
                    f.put("margin", dec(f, "margin").add(amount));
                    marginHistory(d.getLongValue("memberId"), a.getLongValue("sellerId"), amount, "20",
                            a.getString("auCode"), "竞价结束解冻");
                }
            }
        }
    }

    /**
     * The winner's order in the shared orders table (row shape: see OrderHandlers): auction trade
     * (transType "20", orderType "50"), in force (status "30") with the payment still to be locked
     * (biddingDeductStatus "10"), one line per winning bid. Returns its orderId.
     */
    private long makeOrder(JSONObject a, long memberId, List<JSONObject> bids) {
        JSONObject p = store.find("products", "spuId", a.getLongValue("spuId"));
        JSONObject sku = null;
        for (Object x : p.getJSONArray("skus")) {
            if (Store.same(((JSONObject) x).get("skuId"), a.get("skuId"))) {
                sku = (JSONObject) x;
            }
        }
        JSONObject prodname = store.find("prodnames", "prodnameId", a.getLongValue("prodnameId"));
        JSONObject w = store.find("warehouses", "warehouseId", a.getLongValue("warehouseId"));
        JSONObject company = store.company(memberId);
        JSONObject seller = store.company(a.getLongValue("sellerId"));
        JSONObject salesman = store.find("salesmen", "salesmanId", p.getLongValue("saleId"));
        JSONObject d = deposit(a.getLongValue("auId"), memberId);
        long orderId = store.nextId();
        long now = System.currentTimeMillis();
        JSONObject order = new JSONObject(true);
        order.put("orderId", orderId);
        order.put("orderCode", "JJ" + new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + orderId);
        order.put("buyerId", memberId);
        order.put("buyerName", company == null ? null : company.getString("memberName"));
        order.put("createUserId", d == null ? 0 : d.getLongValue("accountId"));
        order.put("sellerId", a.getLongValue("sellerId"));
        order.put("sellerName", seller == null ? null : seller.getString("memberName"));
        order.put("salesmanId", p.getLongValue("saleId"));
        order.put("salesmanName", salesman == null ? null : salesman.getString("salesmanName"));
        order.put("status", "30");
        order.put("transType", "20");
        order.put("orderType", "50");
        order.put("distributionType", a.getIntValue("deliveryWay") == 30 ? "20" : "10");
        order.put("payType", "20");
        order.put("deliveryWay", a.getString("deliveryWay"));
        order.put("biddingCode", a.getString("auCode"));
        order.put("biddingDeductStatus", "10");
        order.put("createDate", Store.format(now));
        order.put("expireDate", Store.format(now + 30L * 24 * 3600 * 1000));
        order.put("deductionAmounts", BigDecimal.ZERO);
        order.put("remark", "竞价" + a.getString("auCode") + "成交");
        if (a.getIntValue("deliveryWay") == 30) {
            for (JSONObject addr : store.findAll("addresses", "buyerId", memberId)) {
                if (addr.getBooleanValue("isDefaulted") && !"N".equals(addr.getString("aliveFlag"))) {
                    order.put("addressId", addr.getLongValue("id"));
                    for (String k : new String[]{"receiverName", "receiverUserName", "receiverMobile", "receiverIdCard",
                            "receiverProvinces", "receiverProvincesCode", "receiverCities", "receiverCitiesCode",
                            "receiverRegions", "receiverRegionsCode", "receiverAddress"}) {
                        order.put(k, addr.getString(k));
                    }
                }
            }
        }
        JSONArray lines = new JSONArray();
        for (JSONObject b : bids) {
            JSONObject line = new JSONObject(true);
            line.put("orderDetailId", store.nextId());
            line.put("spuId", p.getLongValue("spuId"));
            line.put("spuName", p.getString("spuName"));
            line.put("prodnameId", a.getLongValue("prodnameId"));
            line.put("productNameName", prodname == null ? null : prodname.getString("prodnameName"));
            line.put("skuId", sku == null ? 0 : sku.getLongValue("skuId"));
            line.put("skuName", sku == null ? p.getString("spuName") : sku.getString("skuName"));
            line.put("materielCode", sku == null ? null : sku.getString("materielCode"));
            line.put("warehouseId", a.getLongValue("warehouseId"));
            line.put("warehouseName", w == null ? null : w.getString("warehouseName"));
            line.put("purchaseWeight", b.getBigDecimal("wonQuantity"));
            line.put("finalPrice", b.getBigDecimal("confirmPrice"));
            line.put("taxReate", new BigDecimal("13"));
            line.put("excess", p.getBigDecimal("ordercloseMax"));
            line.put("isDangerous", p.getString("isDangerous"));
            line.put("spuPicturePath", p.getString("spuPicturePath"));
            line.put("billApplyWeight", BigDecimal.ZERO);
            line.put("actPassWeight", BigDecimal.ZERO);
            lines.add(line);
        }
        order.put("lines", lines);
        store.table("orders").add(order);
        return orderId;
    }
}
