// Stand-in for the app's backend server (stubs/server, test code only): not part of the app.
package com.garvitor.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps a path below the base URL ("app/PwdLogin") to its handler. Exact paths win over prefix
 * paths ("files/"). Protected routes answer 401 when the request carries no valid token.
 */
public class Router {

    /** Work of one path: reads the request, changes the store, returns the reply. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    static final class Route {
        final String method;
        final boolean needsLogin;
        final Handler handler;

        Route(String method, boolean needsLogin, Handler handler) {
            this.method = method;
            this.needsLogin = needsLogin;
            this.handler = handler;
        }
    }

    private final Map<String, Route> exact = new LinkedHashMap<>();
    private final Map<String, Route> prefixes = new LinkedHashMap<>();

    /** GET that needs a logged-in user. */
    public void get(String path, Handler handler) {
        add(exact, path, new Route("GET", true, handler));
    }

    /** POST (JSON, multipart or empty body) that needs a logged-in user. */
    public void post(String path, Handler handler) {
        add(exact, path, new Route("POST", true, handler));
    }

    /** GET open to everyone (a valid token, if sent, still gives req.session). */
    public void publicGet(String path, Handler handler) {
        add(exact, path, new Route("GET", false, handler));
    }

    public void publicPost(String path, Handler handler) {
        add(exact, path, new Route("POST", false, handler));
    }

    /** Public GET for every path starting with prefix; the rest of the path is in req.rest. */
    public void publicGetPrefix(String prefix, Handler handler) {
        add(prefixes, prefix, new Route("GET", false, handler));
    }

    private static void add(Map<String, Route> map, String path, Route route) {
        if (map.put(path, route) != null) {
            throw new IllegalStateException("path registered twice: " + path);
        }
    }

    /** The route for path, with req.rest set for prefix routes; null when none matches. */
    Route find(String path, Req req) {
        Route route = exact.get(path);
        if (route != null) {
            return route;
        }
        for (Map.Entry<String, Route> e : prefixes.entrySet()) {
            if (path.startsWith(e.getKey())) {
                req.rest = path.substring(e.getKey().length());
                return e.getValue();
            }
        }
        return null;
    }
}
