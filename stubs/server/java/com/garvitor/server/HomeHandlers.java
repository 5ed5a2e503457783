// Stand-in for the app's backend server (stubs/server, test code only): not part of the app.
package com.garvitor.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Home, content and messages (endpoints.md §3): home blocks, news and their columns, rule texts,
 * the about page, the message board and the user's messages (incl. company invitations).
 */
public class HomeHandlers implements Area {

    private static final Pattern TAG_MEMBER = Pattern.compile("memberId=\"(\\d+)\"");
    private static final Pattern TAG_USER = Pattern.compile("userId=\"(\\d+)\"");
    private static final Pattern TAG_ROLES = Pattern.compile("roleIds=\"\\[([^\\]]*)\\]\"");

    private Store store;

    @Override
    public void register(Router r, Store store) {
        this.store = store;
        r.publicGet("app/HomeList", this::homeList);
        r.publicGet("app/NewList", this::newList);
        r.publicGet("app/NewCate", this::newCate);
        r.publicGet("app/NewDetail", req -> Reply.ok(news(req.qLong("id", 0))));
        r.publicGetPrefix("wh/app/buyer/news/detail/", req -> Reply.ok(news(parseId(req.rest))));
        r.publicGet("app/Help", req -> Reply.ok(help(req)));
        r.publicGet("app/HelpPage", this::helpPage);
        r.publicGet("app/Version", req -> Reply.ok(version()));
        r.publicPost("app/FeedBackAdd", this::feedBackAdd);
        r.get("app/MessageList", this::messageList);
        r.post("app/MessageReaded", this::messageReaded);
        r.post("app/MessageAllRead", this::messageAllRead);
        r.post("app/MessageAgree", req -> answerInvitation(req, true));
        r.post("app/MessageReject", req -> answerInvitation(req, false));
    }

    /** The published version of each platform (VersionInfo: android / ios -> ver, force, url). */
    private JSONObject version() {
        JSONObject out = new JSONObject();
        for (JSONObject row : store.table("appVersions")) {
            JSONObject so = new JSONObject();
            so.put("ver", row.getString("ver"));
            so.put("force", row.getIntValue("force"));
            so.put("url", row.getString("url"));
            out.put(row.getString("platform"), so);
        }
        return out;
    }

    /** Block type 0 banner, 1 middle ads, 2 hot products, 3 hot categories; names/pictures filled from the linked row. */
    private Reply homeList(Req req) {
        int block = req.qInt("type", 0);
        List<JSONObject> rows = new ArrayList<>(store.findAll("homeBlocks", "block", block));
        rows.sort(Comparator.comparingInt(o -> o.getIntValue("sort")));
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject item = new JSONObject(true);
            item.put("pid", row.getLongValue("pid"));
            item.put("type", row.getString("type"));
            item.put("picName", row.getString("picName"));
            item.put("picFileUrl", row.getString("picFileUrl"));
            item.put("picLink", row.getString("picLink"));
            item.put("columnCode", row.getString("columnCode"));
            item.put("columnName", row.getString("columnName"));
            JSONObject linked = null;
            if (block == 3) {
                linked = store.find("shopTypes", "shopTypeId", row.getString("picLink"));
                if (linked != null && item.get("picName") == null) {
                    item.put("picName", linked.getString("shopTypeName"));
                }
            } else if ("10".equals(row.getString("type"))) {
                linked = store.find("products", "spuId", row.getString("picLink"));
                if (linked != null && item.get("picName") == null) {
                    item.put("picName", linked.getString("spuName"));
                }
                if (linked != null && item.get("picFileUrl") == null) {
                    item.put("picFileUrl", linked.getString("spuPicturePath"));
                }
            } else if ("20".equals(row.getString("type"))) {
                linked = store.find("news", "iid", row.getString("picLink"));
                if (linked != null && item.get("picName") == null) {
                    item.put("picName", linked.getString("title"));
                }
            }
            if (linked == null && !"30".equals(row.getString("type"))) {
                continue;
            }
            out.add(item);
        }
        return Reply.ok(out);
    }

    /**
     * News of the columns of a column type ("0" company news, "1" the news centre; "" both, as on
     * the home page; the pages of type "2" are never listed), newest first, 10 a page.
     */
    private Reply newList(Req req) {
        String type = req.q("type");
        String columnCode = req.q("columnCode");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : store.table("news")) {
            JSONObject column = store.find("newsColumns", "columnCode", n.getString("columnCode"));
            if (column == null || !"1".equals(n.getString("status"))) {
                continue;
            }
            String columnType = column.getString("columnType");
            if (type == null || type.isEmpty() ? "2".equals(columnType) : !type.equals(columnType)) {
                continue;
            }
            if (columnCode != null && !columnCode.isEmpty() && !columnCode.equals(n.getString("columnCode"))) {
                continue;
            }
            JSONObject row = new JSONObject(true);
            row.putAll(n);
            row.put("columnName", column.getString("columnName"));
            row.remove("contentsNote");
            rows.add(row);
        }
        rows.sort((a, b) -> {
            int c = String.valueOf(b.getString("releaseDateStart")).compareTo(String.valueOf(a.getString("releaseDateStart")));
            return c != 0 ? c : Long.compare(b.getLongValue("iid"), a.getLongValue("iid"));
        });
        return Reply.ok(Reply.page(rows, req.qInt("page", 1), 10));
    }

    private Reply newCate(Req req) {
        List<JSONObject> rows = new ArrayList<>(store.findAll("newsColumns", "columnType", req.qInt("type", 1)));
        rows.sort(Comparator.comparingInt(o -> o.getIntValue("showOrder")));
        return Reply.ok(rows);
    }

    private JSONObject news(long id) {
        JSONObject n = store.find("news", "iid", id);
        if (n == null) {
            throw Reply.fail(404, "文章不存在");
        }
        JSONObject row = new JSONObject(true);
        row.putAll(n);
        JSONObject column = store.find("newsColumns", "columnCode", n.getString("columnCode"));
        row.put("columnName", column == null ? null : column.getString("columnName"));
        return row;
    }

    private static long parseId(String rest) {
        String id = rest.replace("/", "");
        if (!id.matches("\\d+")) {
            throw Reply.fail(404, "文章不存在");
        }
        return Long.parseLong(id);
    }

    /** The rule or agreement text of ?code=, answered as JSON (app/Help) or as a web page (app/HelpPage). */
    private JSONObject help(Req req) {
        JSONObject h = store.find("helps", "code", req.q("code"));
        if (h == null) {
            throw Reply.fail(404, "没有该规则或协议");
        }
        return h;
    }

    private Reply helpPage(Req req) {
        JSONObject h = help(req);
        return Reply.html(h.getString("title"), h.getString("contentsNote"));
    }

    private Reply feedBackAdd(Req req) {
        JSONObject f = new JSONObject(true);
        f.put("feedbackId", store.nextId());
        f.put("message", req.need("message"));
        f.put("customerName", req.str("customerName"));
        f.put("nikeName", req.str("nikeName"));
        f.put("mobilePhone", req.str("mobilePhone"));
        f.put("accountId", req.session == null ? null : req.session.accountId);
        f.put("createDate", store.now());
        store.table("feedbacks").add(f);
        return Reply.ok();
    }

    private Reply messageList(Req req) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : store.findAll("messages", "accountId", req.session.accountId)) {
            JSONObject row = new JSONObject(true);
            row.putAll(m);
            row.remove("accountId");
            rows.add(row);
        }
        rows.sort((a, b) -> {
            int c = String.valueOf(b.getString("createDate")).compareTo(String.valueOf(a.getString("createDate")));
            return c != 0 ? c : Long.compare(b.getLongValue("containerId"), a.getLongValue("containerId"));
        });
        return Reply.ok(Reply.page(rows, req.qInt("page", 1), 10));
    }

    private JSONObject message(Req req, Object containerId) {
        JSONObject m = store.find("messages", "containerId", containerId);
        if (m == null || m.getLongValue("accountId") != req.session.accountId) {
            throw Reply.fail(400, "消息不存在");
        }
        return m;
    }

    private Reply messageReaded(Req req) {
        message(req, req.need("containerIds")).put("readStatus", 1);
        return Reply.ok();
    }

    /** Marks the listed messages read; containerIds joins their ids with commas. */
    private Reply messageAllRead(Req req) {
        for (String id : req.need("containerIds").split(",")) {
            message(req, id.trim()).put("readStatus", 1);
        }
        return Reply.ok();
    }

    /**
     * Answers an invitation message ("text<br><tag memberId=.. userId=.. roleIds=[..]/>"); agree
     * makes the user an employee of that company with those roles. The message loses its tag.
     */
    private Reply answerInvitation(Req req, boolean agree) {
        JSONObject m = message(req, req.need("containerId"));
        String content = m.getString("msgContent");
        int br = content == null ? -1 : content.indexOf("<br>");
        Matcher member = TAG_MEMBER.matcher(content == null ? "" : content);
        if (br < 0 || !member.find(br)) {
            throw Reply.fail(400, "该邀请已处理");
        }
        Matcher user = TAG_USER.matcher(content);
        if (user.find(br) && Long.parseLong(user.group(1)) != req.session.accountId) {
            throw Reply.fail(400, "该邀请不是发给您的");
        }
        long memberId = Long.parseLong(member.group(1));
        if (agree) {
            if (store.company(memberId) == null) {
                throw Reply.fail(400, "公司不存在");
            }
            JSONArray roleIds = new JSONArray();
            Matcher roles = TAG_ROLES.matcher(content);
            if (roles.find(br)) {
                for (String id : roles.group(1).split(",")) {
                    if (!id.trim().isEmpty()) {
                        roleIds.add(Long.parseLong(id.trim()));
                    }
                }
            }
            JSONObject emp = null;
            for (JSONObject e : store.findAll("memberEmps", "empId", req.session.accountId)) {
                if (e.getLongValue("memberId") == memberId) {
                    emp = e;
                }
            }
            if (emp == null) {
                emp = new JSONObject(true);
                emp.put("memberEmpId", store.nextId());
                emp.put("memberId", memberId);
                emp.put("empId", req.session.accountId);
                emp.put("adminFlag", "0");
                emp.put("isLogin", "0");
                emp.put("createDate", store.now());
                store.table("memberEmps").add(emp);
            }
            emp.put("status", "10");
            emp.put("roleIds", roleIds);
        }
        m.put("msgContent", content.substring(0, br) + (agree ? "（已同意）" : "（已拒绝）"));
        m.put("readStatus", 1);
        return Reply.ok();
    }
}
