// Stand-in for the app's backend server (stubs/server, test code only): not part of the app.
package com.garvitor.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in's data, all in memory. Every top-level array of seed.json becomes a table of
 * JSONObject rows (accounts, companies, memberEmps, roles, shopTypes, prodnames, products,
 * warehouses, auctions, newsColumns, news, helps, homeBlocks, messages, salesmen, addresses, areas,
 * dicts, ...); handlers of every area read and change these tables, and new tables (carts, orders,
 * ...) appear on first use of {@link #table}. Besides the tables it keeps sessions (token ->
 * account + chosen company), the last SMS code per mobile and uploaded files.
 * "${base}" in seed strings is replaced by the server's base URL.
 */
public class Store {

    /** A login: the account and the company (memberId, 0 = none chosen) the token works for. */
    public static class Session {
        public final String token;
        public long accountId;
        public long memberId;

        Session(String token, long accountId, long memberId) {
            this.token = token;
            this.accountId = accountId;
            this.memberId = memberId;
        }
    }

    /** An uploaded file, served at {@link #fileUrl}. */
    public static class StoredFile {
        public final String bizId;
        public final String name;
        public final String contentType;
        public final byte[] bytes;

        StoredFile(String bizId, String name, String contentType, byte[] bytes) {
            this.bizId = bizId;
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String baseUrl;
    /** Server start; seed times given in minutes ("beginMinutes") count from here. */
    public final long startMillis = System.currentTimeMillis();
    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, StoredFile> files = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long lastId = 100000;

    Store(String baseUrl, String seedText) {
        this.baseUrl = baseUrl;
        JSONObject seed = JSON.parseObject(seedText.replace("${base}", baseUrl), Feature.OrderedField);
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (e.getValue() instanceof JSONArray) {
                List<JSONObject> rows = new ArrayList<>();
                for (Object o : (JSONArray) e.getValue()) {
                    rows.add((JSONObject) o);
                }
                tables.put(e.getKey(), rows);
            }
        }
    }

    /** seed.json from the classpath root, else from -Dstandin.seed, else stubs/server/data/seed.json. */
    static String loadSeedText() throws IOException {
        InputStream in = Store.class.getResourceAsStream("/seed.json");
        if (in != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        }
        Path path = Paths.get(System.getProperty("standin.seed", "stubs/server/data/seed.json"));
        return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
    }

    // ---- tables ----

    /** Rows of a table; an empty table is created on first use. */
    public List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** First row whose field equals value (compared as text), or null. */
    public JSONObject find(String table, String field, Object value) {
        for (JSONObject row : table(table)) {
            if (same(row.get(field), value)) {
                return row;
            }
        }
        return null;
    }

    /** All rows whose field equals value (compared as text). */
    public List<JSONObject> findAll(String table, String field, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (same(row.get(field), value)) {
                out.add(row);
            }
        }
        return out;
    }

    public static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    /** A new id, above every seed id. */
    public synchronized long nextId() {
        return ++lastId;
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public String now() {
        return format(System.currentTimeMillis());
    }

    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Epoch millis of a seed time given in minutes from server start. */
    public long millisAt(long minutesFromStart) {
        return startMillis + minutesFromStart * 60000L;
    }

    /** Absolute URL of a path below the base URL (kept as is when already absolute or empty). */
    public String url(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return baseUrl + (path.startsWith("/") ? path.substring(1) : path);
    }

    // ---- accounts, companies, sessions ----

    public JSONObject account(long accountId) {
        return find("accounts", "accountId", accountId);
    }

    public JSONObject accountByMobile(String mobile) {
        return find("accounts", "mobile", mobile);
    }

    public JSONObject company(long memberId) {
        return find("companies", "memberId", memberId);
    }

    /** Memberships (table memberEmps) of an account that are in force (status "10"). */
    public List<JSONObject> activeMemberships(long accountId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : findAll("memberEmps", "empId", accountId)) {
            if ("10".equals(m.getString("status"))) {
                out.add(m);
            }
        }
        return out;
    }

    /** The account's membership in a company that is in force, or null. */
    public JSONObject activeMembership(long accountId, long memberId) {
        for (JSONObject m : activeMemberships(accountId)) {
            if (m.getLongValue("memberId") == memberId) {
                return m;
            }
        }
        return null;
    }

    /** New token for an account working for memberId (0 = no company chosen). */
    public Session newSession(long accountId, long memberId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Session s = new Session(token, accountId, memberId);
        sessions.put(token, s);
        return s;
    }

    /** New token for a login, working for the account's login company. */
    public Session login(long accountId) {
        return newSession(accountId, loginCompany(accountId));
    }

    /** The company an account works for right after login: the one marked isLogin "1", else 0. */
    public long loginCompany(long accountId) {
        for (JSONObject m : activeMemberships(accountId)) {
            if ("1".equals(m.getString("isLogin"))) {
                return m.getLongValue("memberId");
            }
        }
        return 0;
    }

    public Session session(String token) {
        if (token == null) {
            return null;
        }
        Session s = sessions.get(token);
        return s != null && account(s.accountId) != null ? s : null;
    }

    /** Ends every login of an account (its tokens answer 401 from then on). */
    public void endSessions(long accountId) {
        sessions.values().removeIf(s -> s.accountId == accountId);
    }

    /** All sessions (e.g. to move them to another account). */
    public List<Session> sessions() {
        return new ArrayList<>(sessions.values());
    }

    /** The app's UserInfo for a session: account fields, chosen company and company list. */
    public JSONObject userInfo(Session s) {
        JSONObject a = account(s.accountId);
        JSONObject u = new JSONObject(true);
        u.put("token", s.token);
        u.put("accountId", a.getLongValue("accountId"));
        u.put("mobile", a.getString("mobile"));
        u.put("loginName", a.getString("loginName"));
        u.put("nickName", a.getString("nickName"));
        u.put("userName", a.getString("empName"));
        u.put("openid", a.getString("openid"));
        String avatar = a.getString("avatar");
        u.put("avatar", avatar == null ? null : (files.containsKey(avatar) ? fileUrl(avatar) : url(avatar)));
        JSONArray list = new JSONArray();
        for (JSONObject m : activeMemberships(s.accountId)) {
            JSONObject c = company(m.getLongValue("memberId"));
            JSONObject item = new JSONObject(true);
            item.put("memberId", m.getLongValue("memberId"));
            item.put("memberName", c == null ? null : c.getString("memberName"));
            item.put("isLogin", "1".equals(m.getString("isLogin")) ? "1" : "0");
            list.add(item);
        }
        u.put("companyList", list);
        u.put("companyListFlag", !list.isEmpty());
        JSONObject c = s.memberId == 0 ? null : company(s.memberId);
        if (c != null) {
            u.put("customerId", s.memberId);
            u.put("customerName", c.getString("memberName"));
            u.put("memberId", s.memberId);
            u.put("memberName", c.getString("memberName"));
            u.put("memberCode", c.getString("memberCode"));
            u.put("buyer", "1".equals(c.getString("buyerFlag")));
            u.put("seller", "1".equals(c.getString("sellerFlag")));
        }
        return u;
    }

    // ---- SMS codes ----

    /** Makes a 6-digit code for mobile, keeps it as the number's last code and prints it. */
    public synchronized String newCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[stand-in server] SMS code for " + mobile + ": " + code);
        return code;
    }

    /** The last code made for mobile and not used yet, or null (for tests). */
    public synchronized String lastCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Checks code against the last one made for mobile; a matching code is used up. 400 otherwise. */
    public synchronized void useCode(String mobile, String code) {
        String last = mobile == null ? null : smsCodes.get(mobile);
        if (last == null || !last.equals(code)) {
            throw Reply.fail(400, "验证码错误或已失效");
        }
        smsCodes.remove(mobile);
    }

    // ---- files ----

    /** Keeps an uploaded file; returns its bizId. */
    public synchronized String saveFile(String name, String contentType, byte[] bytes) {
        String bizId = "F" + nextId();
        files.put(bizId, new StoredFile(bizId, name, contentType, bytes));
        return bizId;
    }

    public StoredFile file(String bizId) {
        return files.get(bizId);
    }

    /** Download URL of a stored file. */
    public String fileUrl(String bizId) {
        return baseUrl + "files/" + bizId;
    }
}
