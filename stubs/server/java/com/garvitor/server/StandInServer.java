// Stand-in for the app's backend server (stubs/server, test code only): not part of the app.
package com.garvitor.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend: an HTTP server on the loopback address at a free port, serving
 * the paths of com.garvitor.utils.OnlineService (base + "app/Xxx", arguments as query parameters)
 * from an in-memory {@link Store} seeded from seed.json. Handlers live in area classes
 * ({@link #AREAS}); this class only parses requests, checks tokens and writes replies.
 */
public class StandInServer {

    /** Handler groups, by simple class name in this package; absent ones are skipped. */
    static final String[] AREAS = {
            "AuthHandlers", "HomeHandlers", "TradeHandlers", "PkHandlers", "OrderHandlers",
            "LogisticsHandlers", "CompanyHandlers", "AddressHandlers", "MiscHandlers"};

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");

    private HttpServer server;
    private ExecutorService executor;
    private Store store;
    private Router router;
    private String baseUrl;

    /** Starts on a free port with fresh data from seed.json. */
    public synchronized void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        baseUrl = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/";
        store = new Store(baseUrl, Store.loadSeedText());
        router = new Router();
        router.publicGetPrefix("files/", req -> {
            Store.StoredFile f = req.store.file(req.rest);
            if (f == null) {
                return Reply.error(404, "文件不存在");
            }
            return Reply.file(f.bytes, f.contentType, f.name);
        });
        // The seed's pictures (img/<name>.png): one colour, taken from the name.
        router.publicGetPrefix("img/", req -> req.rest.endsWith(".png")
                ? Reply.file(Reply.png(160, 90, 0x808080 | req.rest.hashCode() & 0x7f7f7f), "image/png", null)
                : Reply.error(404, "文件不存在"));
        for (String area : AREAS) {
            Class<?> type;
            try {
                type = Class.forName(StandInServer.class.getPackage().getName() + "." + area);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                ((Area) type.getDeclaredConstructor().newInstance()).register(router, store);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot start handler group " + area, e);
            }
        }
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** "http://127.0.0.1:<port>/", with the trailing slash OnlineService.getBaseUrl() has. */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** The data, e.g. for store.lastCode(mobile) in tests. */
    public Store getStore() {
        return store;
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String path = "";
        try {
            URI uri = ex.getRequestURI();
            path = URLDecoder.decode(uri.getRawPath(), "UTF-8");
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            Req req = new Req(store, ex.getRequestMethod(), path, uri.getRawQuery());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) {
                auth = auth.trim();
                if (auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
                    auth = auth.substring(7).trim();
                }
                req.token = auth.isEmpty() || "null".equals(auth) ? null : auth;
            }
            readBody(ex, req);
            Router.Route route = router.find(path, req);
            if (route == null) {
                reply = Reply.error(404, "没有这个接口: " + path);
            } else if (!route.method.equals(req.method)) {
                reply = Reply.error(405, path + " 只接受 " + route.method);
            } else {
                synchronized (store) {
                    req.session = store.session(req.token);
                    if (route.needsLogin && req.session == null) {
                        reply = Reply.error(401, "登录已失效，请重新登录");
                    } else {
                        reply = route.handler.handle(req);
                    }
                }
            }
        } catch (Reply.Fail f) {
            reply = f.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "服务器错误: " + e);
        }
        System.out.println("[stand-in server] " + ex.getRequestMethod() + " " + path + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.fileName != null) {
            ex.getResponseHeaders().set("Content-Disposition",
                    "attachment; filename*=UTF-8''" + URLEncoder.encode(reply.fileName, "UTF-8").replace("+", "%20"));
        }
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private static void readBody(HttpExchange ex, Req req) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        byte[] raw = buf.toByteArray();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
            if (!m.find()) {
                throw Reply.fail(400, "multipart 缺少 boundary");
            }
            parseMultipart(raw, m.group(1), req);
        } else if (raw.length > 0) {
            String text = Req.text(raw).trim();
            if (!text.isEmpty()) {
                Object parsed;
                try {
                    parsed = JSON.parse(text);
                } catch (RuntimeException e) {
                    throw Reply.fail(400, "请求体不是 JSON");
                }
                if (parsed instanceof JSONObject) {
                    req.body = (JSONObject) parsed;
                }
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = null;
            String fileName = null;
            String contentType = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher nm = NAME.matcher(line.substring(line.indexOf(':') + 1));
                    name = nm.find() ? nm.group(1) : null;
                    Matcher fm = FILE_NAME.matcher(line);
                    fileName = fm.find() ? fm.group(1) : null;
                } else if (lower.startsWith("content-type:")) {
                    contentType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (name != null) {
                if (fileName != null) {
                    req.files.put(name, new Req.Upload(fileName, contentType, content));
                } else {
                    req.fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Starts the stand-in and prints its base URL (for manual runs; stop with Ctrl-C). */
    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer();
        s.start();
        System.out.println("[stand-in server] base URL: " + s.getBaseUrl());
    }
}
