// Stand-in for the app's backend server (stubs/server, test code only): not part of the app.
package com.garvitor.server;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request as the handlers see it: method, path, query parameters, JSON body, multipart parts
 * and the session of the token in the Authorization header ("Bearer t" or plain "t").
 */
public class Req {

    /** A file part of a multipart body. */
    public static class Upload {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Upload(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final Store store;
    public final String method;
    /** Path below the base URL, e.g. "app/PwdLogin". */
    public final String path;
    /** For prefix routes: the part of the path after the prefix. */
    public String rest;
    public final Map<String, String> query = new LinkedHashMap<>();
    /** JSON body; an empty object when the body is empty or not JSON. */
    public JSONObject body = new JSONObject();
    /** Text parts of a multipart body. */
    public final Map<String, String> fields = new LinkedHashMap<>();
    /** File parts of a multipart body, by part name. */
    public final Map<String, Upload> files = new LinkedHashMap<>();
    /** Token sent (without "Bearer "), or null. */
    public String token;
    /** Session of the token, or null when absent or unknown. */
    public Store.Session session;

    Req(Store store, String method, String path, String rawQuery) {
        this.store = store;
        this.method = method;
        this.path = path;
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                query.put(k, v);
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Query parameter, or null when not sent. */
    public String q(String name) {
        return query.get(name);
    }

    /** Query parameter as int; def when absent or empty; 400 when not a number. */
    public int qInt(String name, int def) {
        return (int) qLong(name, def);
    }

    public long qLong(String name, long def) {
        String v = query.get(name);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw Reply.fail(400, "参数" + name + "格式有误");
        }
    }

    /** Body field as string (JSON body first, then multipart text part), or null. */
    public String str(String key) {
        String v = body.getString(key);
        return v != null ? v : fields.get(key);
    }

    /** Body field that must be present and non-blank; 400 otherwise. */
    public String need(String key) {
        String v = str(key);
        if (v == null || v.trim().isEmpty()) {
            throw Reply.fail(400, key + "不能为空");
        }
        return v.trim();
    }

    /** Account of the session (protected routes always have one). */
    public JSONObject account() {
        if (session == null) {
            throw Reply.fail(401, "请先登录");
        }
        return store.account(session.accountId);
    }

    /** Company (memberId) chosen in this session; 400 when none is chosen. */
    public long memberId() {
        if (session == null) {
            throw Reply.fail(401, "请先登录");
        }
        if (session.memberId == 0) {
            throw Reply.fail(400, "请先选择公司");
        }
        return session.memberId;
    }

    /** Raw body text of a JSON request (for handlers that need it). */
    static String text(byte[] raw) {
        return new String(raw, StandardCharsets.UTF_8);
    }
}
