// Stand-in for the app's backend server (stubs/server, test code only): not part of the app.
package com.garvitor.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Funds, invoices, refunds, salesmen, plans and quality certificates (endpoints.md §13–§16).
 * Funds live in table "finances", one account per (buyer memberId, sellerId) with amout,
 * availableAmount, creditAmount, expectedAmount, margin, freeze and compensations; margin moves
 * are logged in "marginHistory". Invoice images and certificates are PDFs made on request.
 */
public class MiscHandlers implements Area {

    /** Refund statuses that still hold money back (applied or being refunded). */
    private static final List<String> PENDING_REFUND = Arrays.asList("10", "30", "50", "70", "80");
    /** Refund statuses the buyer may still change (applied, failed). */
    private static final List<String> EDITABLE_REFUND = Arrays.asList("10", "40", "60");
    private static final int PAGE_SIZE = 10;

    private Store store;

    @Override
    public void register(Router r, Store store) {
        this.store = store;
        r.get("app/FinanceInfo", this::financeInfo);
        r.get("app/FinanceMargin", this::financeMargin);
        r.get("app/FinanceMarginList", this::financeMarginList);
        r.post("app/FinanceMarginIn", req -> moveMargin(req, true));
        r.post("app/FinanceMarginOut", req -> moveMargin(req, false));
        r.get("app/FinanceCompensationList", this::compensationList);
        r.get("app/SellCompList", this::sellCompList);
        r.post("app/CompFinanceInfo", this::compFinanceInfo);
        r.get("app/InvoiceList", this::invoiceList);
        r.get("app/InvoiceExpress", this::invoiceExpress);
        r.publicGetPrefix("invoices/", this::invoiceFile);
        r.get("app/RefundList", this::refundList);
        r.get("app/RefundData", this::refundData);
        r.post("app/RefundAdd", this::refundAdd);
        r.get("app/RefundDetail", req -> Reply.ok(refundOut(ownRefund(req, req.qLong("refundId", 0)), true)));
        r.post("app/RefundUpdate", this::refundUpdate);
        r.get("app/SalesmanList", this::salesmanList);
        r.get("app/PlanList", this::planList);
        r.post("app/LimsSkuList", this::limsSkuList);
        r.get("app/LimsQuery", this::limsQuery);
        r.post("app/LimsDown", this::limsDown);
    }

    // ---- funds ----

    private static BigDecimal dec(JSONObject row, String key) {
        BigDecimal v = row.getBigDecimal(key);
        return v == null ? BigDecimal.ZERO : v;
    }

    private static BigDecimal sum(List<JSONObject> rows, String key) {
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject row : rows) {
            total = total.add(dec(row, key));
        }
        return total;
    }

    private List<JSONObject> finances(Req req) {
        return store.findAll("finances", "memberId", req.memberId());
    }

    /** The four totals of the given accounts, under the names FinanceInfoBean reads. */
    private static JSONObject totals(List<JSONObject> rows) {
        JSONObject o = new JSONObject(true);
        o.put("amout", sum(rows, "amout"));
        o.put("availableAmount", sum(rows, "availableAmount"));
        o.put("creditAmount", sum(rows, "creditAmount"));
        o.put("expectedAmount", sum(rows, "expectedAmount"));
        return o;
    }

    private Reply financeInfo(Req req) {
        return Reply.ok(totals(finances(req)));
    }

    private Reply financeMargin(Req req) {
        List<JSONObject> rows = finances(req);
        JSONObject o = new JSONObject(true);
        o.put("margin", sum(rows, "margin"));
        o.put("freeze", sum(rows, "freeze"));
        return Reply.ok(o);
    }

    private Reply financeMarginList(Req req) {
        String status = req.q("status");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject h : store.findAll("marginHistory", "memberId", req.memberId())) {
            if (status == null || status.isEmpty() || status.equals(h.getString("status"))) {
                JSONObject row = new JSONObject(true);
                row.putAll(h);
                row.remove("memberId");
                rows.add(row);
            }
        }
        newestFirst(rows, "createDate", "marginHistoryId");
        return Reply.ok(Reply.page(rows, req.qInt("page", 1), PAGE_SIZE));
    }

    /**
     * In: available funds → margin; out: margin → available funds. The amount is taken from the
     * accounts in their order until it is covered; more than the accounts hold is refused.
     */
    private Reply moveMargin(Req req, boolean in) {
        BigDecimal amount = req.body.getBigDecimal("amount");
        if (amount == null || amount.signum() <= 0) {
            throw Reply.fail(400, "请输入正确的金额");
        }
        amount = amount.setScale(2, RoundingMode.HALF_UP);
        String from = in ? "availableAmount" : "margin";
        String to = in ? "margin" : "availableAmount";
        List<JSONObject> rows = finances(req);
        BigDecimal have = BigDecimal.ZERO;
        for (JSONObject row : rows) {
            have = have.add(dec(row, from).max(BigDecimal.ZERO));
        }
        if (amount.compareTo(have) > 0) {
            throw Reply.fail(400, in ? "可用余额不足，最多可转入" + have.toPlainString() + "元"
                    : "保证金余额不足，最多可转出" + have.toPlainString() + "元");
        }
        BigDecimal left = amount;
        String now = store.now();
        for (JSONObject row : rows) {
            BigDecimal take = dec(row, from).max(BigDecimal.ZERO).min(left);
            if (take.signum() == 0) {
                continue;
            }
            row.put(from, dec(row, from).subtract(take));
            row.put(to, dec(row, to).add(take));
            JSONObject h = new JSONObject(true);
            h.put("marginHistoryId", store.nextId());
            h.put("memberId", row.getLongValue("memberId"));
            h.put("sellerId", row.getLongValue("sellerId"));
            h.put("marginAmount", take);
            h.put("status", in ? "40" : "50");
            h.put("auCode", "");
            h.put("createDate", now);
            h.put("optionDate", now);
            h.put("validityDate", "");
            h.put("remark", "");
            store.table("marginHistory").add(h);
            left = left.subtract(take);
            if (left.signum() == 0) {
                break;
            }
        }
        return Reply.ok();
    }

    /** Compensation pool of all accounts, one entry per material group. */
    private Reply compensationList(Req req) {
        Map<String, JSONObject> groups = new LinkedHashMap<>();
        for (JSONObject row : finances(req)) {
            JSONArray list = row.getJSONArray("compensations");
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject c = list.getJSONObject(i);
                JSONObject g = groups.get(c.getString("maralGroup"));
                if (g == null) {
                    g = new JSONObject(true);
                    g.put("maralGroup", c.getString("maralGroup"));
                    g.put("maralGroupt", c.getString("maralGroupt"));
                    g.put("availableAmount", BigDecimal.ZERO);
                    g.put("frozenAmount", BigDecimal.ZERO);
                    g.put("negativeFrozenAmount", BigDecimal.ZERO);
                    groups.put(c.getString("maralGroup"), g);
                }
                g.put("availableAmount", dec(g, "availableAmount").add(dec(c, "availableAmount")));
                g.put("frozenAmount", dec(g, "frozenAmount").add(dec(c, "cisfrozenAmount")).add(dec(c, "sapfrozenAmount")));
                g.put("negativeFrozenAmount", dec(g, "negativeFrozenAmount")
                        .add(dec(c, "cisfrozenAmount2")).add(dec(c, "sapfrozenAmount2")));
            }
        }
        return Reply.ok(new ArrayList<>(groups.values()));
    }

    /** Selling companies (sales organisations): {returnData:[{itemCode, extend}]}. */
    private Reply sellCompList(Req req) {
        req.memberId();
        JSONArray list = new JSONArray();
        for (JSONObject c : store.table("companies")) {
            String org = c.getString("salesOrg");
            if ("1".equals(c.getString("sellerFlag")) && org != null && !org.isEmpty()) {
                JSONObject item = new JSONObject(true);
                item.put("itemCode", org);
                item.put("extend", c.getString("memberName"));
                list.add(item);
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("returnData", list);
        return Reply.ok(o);
    }

    /** Funds at one sales organisation: {success, message, returnData}; a refusal is success false. */
    private Reply compFinanceInfo(Req req) {
        long memberId = req.memberId();
        String org = req.str("salesOrg");
        JSONObject seller = org == null ? null : store.find("companies", "salesOrg", org);
        JSONObject row = null;
        if (seller != null) {
            for (JSONObject f : store.findAll("finances", "memberId", memberId)) {
                if (f.getLongValue("sellerId") == seller.getLongValue("memberId")) {
                    row = f;
                }
            }
        }
        JSONObject o = new JSONObject(true);
        if (row == null) {
            o.put("success", false);
            o.put("message", seller == null ? "销售组织不存在" : "您在" + seller.getString("memberName") + "暂无资金账户");
            return Reply.ok(o);
        }
        JSONObject data = totals(Collections.singletonList(row));
        data.put("amout1", dec(row, "margin"));
        data.put("amout2", dec(row, "freeze"));
        JSONArray list = new JSONArray();
        JSONArray comps = row.getJSONArray("compensations");
        for (int i = 0; comps != null && i < comps.size(); i++) {
            JSONObject c = comps.getJSONObject(i);
            JSONObject item = new JSONObject(true);
            item.put("maralGroup", c.getString("maralGroup"));
            item.put("maralGroupt", c.getString("maralGroupt"));
            for (String k : new String[]{"availableAmount", "cisfrozenAmount", "sapfrozenAmount",
                    "cisfrozenAmount2", "sapfrozenAmount2"}) {
                item.put(k, dec(c, k));
            }
            list.add(item);
        }
        data.put("list", list);
        o.put("success", true);
        o.put("message", "");
        o.put("returnData", data);
        return Reply.ok(o);
    }

    // ---- invoices ----

    private Reply invoiceList(Req req) {
        long memberId = req.memberId();
        String state = req.q("sendingState");
        String keywords = req.q("keywords");
        String start = req.q("startDate");
        String end = req.q("endDate");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject inv : store.findAll("invoices", "buyerId", memberId)) {
            boolean mailed = "1".equals(inv.getString("sendingState"));
            if (("10".equals(state) && !mailed) || ("20".equals(state) && mailed)) {
                continue;
            }
            if (!inRange(inv.getString("invoiceDate"), start, end)) {
                continue;
            }
            if (keywords != null && !keywords.trim().isEmpty() && !invoiceMatches(inv, keywords.trim())) {
                continue;
            }
            rows.add(invoiceOut(inv));
        }
        newestFirst(rows, "invoiceDate", "invoiceId");
        return Reply.ok(Reply.page(rows, req.qInt("page", 1), PAGE_SIZE));
    }

    private boolean invoiceMatches(JSONObject inv, String key) {
        StringBuilder text = new StringBuilder();
        text.append(inv.getString("invoiceNum")).append(' ').append(inv.getString("invoiceCode")).append(' ')
                .append(inv.getString("expressNum")).append(' ').append(sellerName(inv.getLongValue("sellerId")));
        JSONArray items = inv.getJSONArray("itemList");
        for (int i = 0; items != null && i < items.size(); i++) {
            text.append(' ').append(items.getJSONObject(i).getString("productName"));
        }
        return text.toString().contains(key);
    }

    private JSONObject invoiceOut(JSONObject inv) {
        JSONObject o = new JSONObject(true);
        o.putAll(inv);
        o.remove("track");
        JSONObject buyer = store.company(inv.getLongValue("buyerId"));
        if (buyer != null) {
            o.put("buyerName", buyer.getString("memberName"));
            o.put("buyerAddrTel", buyer.getString("regAddress") + " " + buyer.getString("comMobile"));
            o.put("buyerBankAccount", buyer.getString("bankDeposit") + " " + buyer.getString("bankAccountno"));
        }
        o.put("invoicePath", store.baseUrl + "invoices/" + inv.getString("invoiceNum") + ".pdf");
        return o;
    }

    private JSONObject ownInvoice(Req req, String field, String value) {
        for (JSONObject inv : store.findAll("invoices", "buyerId", req.memberId())) {
            if (value != null && !value.isEmpty() && value.equals(inv.getString(field))) {
                return inv;
            }
        }
        return null;
    }

    private Reply invoiceExpress(Req req) {
        JSONObject inv = ownInvoice(req, "expressNum", req.q("expressNum"));
        if (inv == null || !"1".equals(inv.getString("sendingState"))) {
            throw Reply.fail(404, "未查询到物流信息");
        }
        JSONArray track = inv.getJSONArray("track");
        List<Object> list = new ArrayList<>(track == null ? new JSONArray() : track);
        Collections.reverse(list);
        boolean signed = !list.isEmpty() && String.valueOf(((JSONObject) list.get(0)).getString("status")).contains("签收");
        JSONObject o = new JSONObject(true);
        o.put("expName", inv.getString("expressCompany"));
        o.put("expSite", inv.getString("expressCompany"));
        o.put("expPhone", inv.getString("expressPhone"));
        o.put("logo", "");
        o.put("courier", "");
        o.put("number", inv.getString("expressNum"));
        o.put("type", inv.getString("expressCode"));
        o.put("deliverystatus", signed ? "3" : "2");
        o.put("issign", signed ? "1" : "0");
        o.put("takeTime", "");
        o.put("updateTime", list.isEmpty() ? "" : ((JSONObject) list.get(0)).getString("time"));
        o.put("list", list);
        return Reply.ok(o);
    }

    /** GET invoices/<invoiceNum>.pdf: the invoice as a PDF, for its buyer only. */
    private Reply invoiceFile(Req req) {
        String num = req.rest.endsWith(".pdf") ? req.rest.substring(0, req.rest.length() - 4) : req.rest;
        JSONObject inv = ownInvoice(req, "invoiceNum", num);
        if (inv == null) {
            throw Reply.fail(404, "发票不存在");
        }
        List<String> lines = new ArrayList<>();
        lines.add("VAT Invoice");
        lines.add("Invoice code: " + inv.getString("invoiceCode"));
        lines.add("Invoice number: " + inv.getString("invoiceNum"));
        lines.add("Date: " + inv.getString("invoiceDate"));
        JSONArray items = inv.getJSONArray("itemList");
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject it = items.getJSONObject(i);
            lines.add("Item " + (i + 1) + ": product " + it.getString("productId") + ", quantity " + it.getString("quantity")
                    + ", net " + money(dec(it, "noTaxAmount")) + ", tax " + it.getString("tax") + "% " + money(dec(it, "taxAmount")));
        }
        lines.add("Amount: " + money(dec(inv, "amount")) + "  Tax: " + money(dec(inv, "taxAmount"))
                + "  Total: " + money(dec(inv, "totalAmount")));
        return Reply.file(Reply.pdf(lines), "application/pdf", num + ".pdf");
    }

    // ---- refunds ----

    private BigDecimal refundable(long memberId) {
        BigDecimal amount = sum(store.findAll("finances", "memberId", memberId), "amout");
        for (JSONObject r : store.findAll("refunds", "memberId", memberId)) {
            if (PENDING_REFUND.contains(r.getString("status"))) {
                amount = amount.subtract(dec(r, "refundAmount"));
            }
        }
        return amount.max(BigDecimal.ZERO);
    }

    private JSONObject ownRefund(Req req, long refundId) {
        JSONObject r = store.find("refunds", "refundId", refundId);
        if (r == null || r.getLongValue("memberId") != req.memberId()) {
            throw Reply.fail(404, "退款记录不存在");
        }
        return r;
    }

    private JSONObject refundOut(JSONObject r, boolean withAudit) {
        JSONObject o = new JSONObject(true);
        o.putAll(r);
        JSONObject buyer = store.company(r.getLongValue("memberId"));
        o.put("buyerId", r.getLongValue("memberId"));
        o.remove("memberId");
        if (buyer != null) {
            o.put("buyerName", buyer.getString("memberName"));
            o.put("buyerBank", buyer.getString("bankDeposit"));
            o.put("buyerBankAccount", buyer.getString("bankAccountno"));
        }
        o.put("sellerName", sellerName(r.getLongValue("sellerId")));
        if (!withAudit) {
            o.remove("auditInformation");
        } else if (o.get("auditInformation") == null) {
            o.put("auditInformation", new JSONArray());
        }
        return o;
    }

    private Reply refundList(Req req) {
        String status = req.q("status");
        List<String> statuses = status == null || status.trim().isEmpty() ? null : Arrays.asList(status.split(","));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : store.findAll("refunds", "memberId", req.memberId())) {
            if ((statuses == null || statuses.contains(r.getString("status")))
                    && inRange(r.getString("applyDate"), req.q("startDate"), req.q("endDate"))) {
                rows.add(refundOut(r, false));
            }
        }
        newestFirst(rows, "applyDate", "refundId");
        return Reply.ok(Reply.page(rows, req.qInt("page", 1), PAGE_SIZE));
    }

    private Reply refundData(Req req) {
        long memberId = req.memberId();
        JSONObject account = req.account();
        JSONObject company = store.company(memberId);
        JSONObject o = new JSONObject(true);
        o.put("companyId", memberId);
        o.put("companyName", company == null ? null : company.getString("memberName"));
        o.put("userId", account.getLongValue("accountId"));
        o.put("userName", account.getString("empName"));
        o.put("userMobile", account.getString("mobile"));
        o.put("buyerBank", company == null ? null : company.getString("bankDeposit"));
        o.put("buyerBankAccount", company == null ? null : company.getString("bankAccountno"));
        o.put("amount", refundable(memberId));
        JSONArray list = new JSONArray();
        for (JSONObject s : salesmenOf(memberId)) {
            JSONObject item = new JSONObject(true);
            item.put("salesmanId", s.getLongValue("salesmanId"));
            item.put("salesmanName", s.getString("salesmanName"));
            list.add(item);
        }
        o.put("salemenList", list);
        return Reply.ok(o);
    }

    private static BigDecimal refundAmount(Req req) {
        BigDecimal amount = req.body.getBigDecimal("refundAmount");
        if (amount == null || amount.signum() <= 0) {
            throw Reply.fail(400, "请输入退款金额");
        }
        return amount.setScale(2, RoundingMode.HALF_UP);
    }

    private static String payType(Req req) {
        String payType = req.str("payType");
        if (!"10".equals(payType) && !"20".equals(payType) && !"30".equals(payType)) {
            throw Reply.fail(400, "请选择支付方式");
        }
        return payType;
    }

    private Reply refundAdd(Req req) {
        long memberId = req.memberId();
        BigDecimal amount = refundAmount(req);
        String payType = payType(req);
        JSONObject salesman = null;
        for (JSONObject s : salesmenOf(memberId)) {
            if (s.getLongValue("salesmanId") == req.body.getLongValue("salemenId")) {
                salesman = s;
            }
        }
        if (salesman == null) {
            throw Reply.fail(400, "请选择业务员");
        }
        BigDecimal max = refundable(memberId);
        if (amount.compareTo(max) > 0) {
            throw Reply.fail(400, "可退款金额不足，最多可申请" + max.toPlainString() + "元");
        }
        JSONObject account = req.account();
        long id = store.nextId();
        String now = store.now();
        JSONObject r = new JSONObject(true);
        r.put("refundId", id);
        r.put("memberId", memberId);
        r.put("btNo", "TK" + now.substring(0, 10).replace("-", "") + id);
        r.put("applyDate", now);
        r.put("createDate", now);
        r.put("payType", payType);
        r.put("refundAmount", amount);
        r.put("status", "10");
        r.put("sellerId", sellerOfSalesman(salesman.getLongValue("salesmanId")));
        r.put("salemenId", salesman.getLongValue("salesmanId"));
        r.put("salemenName", salesman.getString("salesmanName"));
        r.put("remark", req.str("remark"));
        r.put("applyPersonId", account.getLongValue("accountId"));
        r.put("applyPersonName", account.getString("empName"));
        r.put("applyPersonPhone", account.getString("mobile"));
        JSONArray audit = new JSONArray();
        audit.add(audit(now, req.str("remark"), "提交退款申请"));
        r.put("auditInformation", audit);
        store.table("refunds").add(r);
        JSONObject o = new JSONObject(true);
        o.put("refundId", id);
        return Reply.ok(o);
    }

    private Reply refundUpdate(Req req) {
        JSONObject r = ownRefund(req, req.body.getLongValue("refundId"));
        if (!EDITABLE_REFUND.contains(r.getString("status"))) {
            throw Reply.fail(400, "该退款当前状态不能修改");
        }
        BigDecimal amount = refundAmount(req);
        String payType = payType(req);
        BigDecimal max = refundable(r.getLongValue("memberId"));
        if (PENDING_REFUND.contains(r.getString("status"))) {
            max = max.add(dec(r, "refundAmount"));
        }
        if (amount.compareTo(max) > 0) {
            throw Reply.fail(400, "可退款金额不足，最多可申请" + max.toPlainString() + "元");
        }
        String now = store.now();
        r.put("refundAmount", amount);
        r.put("payType", payType);
        if (req.str("remark") != null) {
            r.put("remark", req.str("remark"));
        }
        r.put("status", "10");
        r.put("applyDate", now);
        JSONArray audit = r.getJSONArray("auditInformation");
        if (audit == null) {
            audit = new JSONArray();
            r.put("auditInformation", audit);
        }
        audit.add(audit(now, req.str("remark"), "修改后重新提交"));
        return Reply.ok();
    }

    private static JSONObject audit(String time, String comments, String operation) {
        JSONObject a = new JSONObject(true);
        a.put("completeTime", time);
        a.put("comments", comments);
        a.put("operation", operation);
        return a;
    }

    // ---- salesmen, plans ----

    /** Salesmen in charge of any product name the company deals in. */
    private List<JSONObject> salesmenOf(long memberId) {
        JSONObject company = store.company(memberId);
        JSONArray own = company == null ? null : company.getJSONArray("prodnameIds");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : store.table("salesmen")) {
            if (!commonProdnames(s, own).isEmpty()) {
                out.add(s);
            }
        }
        return out;
    }

    private static List<Object> commonProdnames(JSONObject salesman, JSONArray own) {
        List<Object> out = new ArrayList<>();
        JSONArray ids = salesman.getJSONArray("prodnameIds");
        for (int i = 0; ids != null && own != null && i < ids.size(); i++) {
            for (Object o : own) {
                if (Store.same(o, ids.get(i))) {
                    out.add(ids.get(i));
                }
            }
        }
        return out;
    }

    private long sellerOfSalesman(long salesmanId) {
        JSONObject product = store.find("products", "saleId", salesmanId);
        return product == null ? 0 : product.getLongValue("sellerId");
    }

    private String sellerName(long sellerId) {
        JSONObject c = store.company(sellerId);
        return c == null ? "" : c.getString("memberName");
    }

    private String prodnameName(Object prodnameId) {
        JSONObject p = store.find("prodnames", "prodnameId", prodnameId);
        return p == null ? "" : p.getString("prodnameName");
    }

    private Reply salesmanList(Req req) {
        long memberId = req.memberId();
        JSONArray own = store.company(memberId) == null ? null : store.company(memberId).getJSONArray("prodnameIds");
        JSONArray out = new JSONArray();
        for (JSONObject s : salesmenOf(memberId)) {
            JSONObject item = new JSONObject(true);
            item.put("salesmanId", s.getLongValue("salesmanId"));
            item.put("salesmanName", s.getString("salesmanName"));
            item.put("mobile", s.getString("mobile"));
            List<String> names = new ArrayList<>();
            for (Object id : commonProdnames(s, own)) {
                names.add(prodnameName(id));
            }
            item.put("prodnameNameList", names);
            out.add(item);
        }
        return Reply.ok(out);
    }

    private Reply planList(Req req) {
        String types = req.q("orderType");
        List<String> orderTypes = types == null || types.trim().isEmpty() ? null : Arrays.asList(types.split(","));
        String keywords = req.q("keywords");
        String start = req.q("startDate");
        String end = req.q("endDate");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject p : store.findAll("plans", "memberId", req.memberId())) {
            if (orderTypes != null && !orderTypes.contains(p.getString("orderType"))) {
                continue;
            }
            // A plan is kept when its week overlaps the chosen dates.
            if (start != null && !start.isEmpty() && p.getString("weekPlanEnd").compareTo(start.substring(0, Math.min(10, start.length()))) < 0) {
                continue;
            }
            if (end != null && !end.isEmpty() && p.getString("weekPlanStart").compareTo(end.substring(0, Math.min(10, end.length()))) > 0) {
                continue;
            }
            JSONObject o = new JSONObject(true);
            o.putAll(p);
            o.remove("memberId");
            o.put("prodnameName", prodnameName(p.get("prodnameId")));
            JSONObject s = store.find("salesmen", "salesmanId", p.get("salemanId"));
            o.put("salemanName", s == null ? "" : s.getString("salesmanName"));
            o.put("unitIdLK", percent(dec(p, "orderTypeLK"), dec(p, "orderAmount")));
            o.put("unitNameLK", percent(dec(p, "planTypeLK"), dec(p, "billAmount")));
            if (keywords != null && !keywords.trim().isEmpty()
                    && !(o.getString("prodnameName") + " " + o.getString("salemanName")).contains(keywords.trim())) {
                continue;
            }
            rows.add(o);
        }
        newestFirst(rows, "weekPlanStart", "weekPlanId");
        return Reply.ok(Reply.page(rows, req.qInt("page", 1), PAGE_SIZE));
    }

    private static BigDecimal percent(BigDecimal part, BigDecimal whole) {
        if (whole.signum() == 0) {
            return BigDecimal.ZERO;
        }
        return part.multiply(BigDecimal.valueOf(100)).divide(whole, 2, RoundingMode.HALF_UP);
    }

    // ---- quality certificates (LIMS) ----

    private Reply limsSkuList(Req req) {
        String key = req.str("key");
        JSONArray out = new JSONArray();
        for (JSONObject p : store.table("products")) {
            JSONArray skus = p.getJSONArray("skus");
            for (int i = 0; skus != null && i < skus.size(); i++) {
                JSONObject sku = skus.getJSONObject(i);
                JSONObject o = new JSONObject(true);
                o.put("skuId", sku.getLongValue("skuId"));
                o.put("skuCode", sku.getString("skuId"));
                o.put("skuName", sku.getString("skuName"));
                o.put("spuId", p.getLongValue("spuId"));
                o.put("spuCode", p.getString("spuCode"));
                o.put("spuName", p.getString("spuName"));
                o.put("prodnameId", p.getString("prodnameId"));
                o.put("prodnameName", prodnameName(p.get("prodnameId")));
                o.put("sapProdGroup", sku.getString("sapProdGroup"));
                o.put("packageName", sku.getString("packageName"));
                o.put("materielCode", sku.getString("materielCode"));
                o.put("materielName", sku.getString("skuName"));
                o.put("status", "1");
                String text = o.getString("skuName") + " " + o.getString("spuName") + " " + o.getString("prodnameName")
                        + " " + o.getString("materielCode") + " " + o.getString("skuCode");
                if (key == null || key.trim().isEmpty() || text.contains(key.trim())) {
                    out.add(o);
                }
            }
        }
        return Reply.ok(out);
    }

    private Reply limsQuery(Req req) {
        long skuId = req.qLong("skuId", 0);
        String batch = req.q("batch");
        if (skuId == 0 || batch == null || batch.trim().isEmpty()) {
            throw Reply.fail(400, "请选择SKU并输入批次号");
        }
        String file = "";
        for (JSONObject c : store.findAll("limsCertificates", "skuId", skuId)) {
            if (batch.trim().equalsIgnoreCase(c.getString("batch"))) {
                file = c.getString("file");
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("file", file);
        return Reply.ok(o);
    }

    /** Multipart {batch, file}: the certificate as a PDF. */
    private Reply limsDown(Req req) {
        String batch = req.need("batch");
        JSONObject cert = store.find("limsCertificates", "file", req.need("file"));
        if (cert == null || !batch.equalsIgnoreCase(cert.getString("batch"))) {
            throw Reply.fail(404, "质检单不存在");
        }
        String spuCode = "";
        String materiel = "";
        for (JSONObject p : store.table("products")) {
            JSONArray skus = p.getJSONArray("skus");
            for (int i = 0; skus != null && i < skus.size(); i++) {
                if (Store.same(skus.getJSONObject(i).get("skuId"), cert.get("skuId"))) {
                    materiel = skus.getJSONObject(i).getString("materielCode");
                    spuCode = p.getString("spuCode");
                }
            }
        }
        List<String> lines = new ArrayList<>();
        lines.add("Certificate of Quality " + cert.getString("file"));
        lines.add("Batch: " + cert.getString("batch"));
        lines.add("SKU: " + cert.getString("skuId") + "  Material: " + materiel + "  Product: " + spuCode);
        lines.add("Production date: " + cert.getString("productionDate"));
        JSONArray items = cert.getJSONArray("items");
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject it = items.getJSONObject(i);
            lines.add(it.getString("name") + "  standard " + it.getString("standard") + "  result " + it.getString("result"));
        }
        lines.add("Conclusion: qualified");
        return Reply.file(Reply.pdf(lines), "application/pdf", batch + "质检单.pdf");
    }

    // ---- helpers ----

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Dates as "yyyy-MM-dd HH:mm:ss" text; an empty bound is open. */
    private static boolean inRange(String date, String start, String end) {
        if (date == null) {
            return start == null || start.isEmpty();
        }
        return (start == null || start.isEmpty() || date.compareTo(start) >= 0)
                && (end == null || end.isEmpty() || date.compareTo(end) <= 0);
    }

    private static void newestFirst(List<JSONObject> rows, String dateKey, String idKey) {
        rows.sort((a, b) -> {
            int c = String.valueOf(b.getString(dateKey)).compareTo(String.valueOf(a.getString(dateKey)));
            return c != 0 ? c : Long.compare(b.getLongValue(idKey), a.getLongValue(idKey));
        });
    }
}
