package com.garvitor.account;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvitor.App;
import com.garvitor.host.AppDriver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Steps the account and home tests share: the start with the first-run rules accepted, the way to
 * the login screen, the logged-in start, and calls of a second device.
 */
public final class AccountSteps {

    private AccountSteps() {
    }

    /** Starts the app and accepts the first-run rules dialog; the Home tab shows. */
    public static AppDriver start() throws IOException {
        AppDriver app = AppDriver.start();
        // tv_ok here is the rules dialog's accept button; every later step expects that dialog
        // gone.
        app.tap("tv_ok");
        return app;
    }

    /** Work tab → user header (logged out) → LoginFragment. */
    public static void openLogin(AppDriver app) {
        app.tap("main_tab_work");
        app.tap("user_view");
    }

    /**
     * Starts the app as a fresh process would (the user kept in App's static field by an earlier
     * test of the same Robolectric sandbox is dropped first), accepts the rules and logs in with the
     * password; the Home tab shows.
     */
    public static AppDriver loggedIn(String mobile, String password) throws IOException {
        App.logOut();
        AppDriver app = start();
        app.login(mobile, password);
        return app;
    }

    /** The logged-in start as 13800000000 (admin of company 3001). */
    public static AppDriver loggedIn() throws IOException {
        return loggedIn("13800000000", "a123456");
    }

    /** A request of another device (another app install) to the stand-in; returns the status and JSON body. */
    public static Answer call(AppDriver app, String path, JSONObject body, String token) throws IOException {
        // A separate HTTP connection outside the app's own client, so the server sees another
        // caller with its own token.
        HttpURLConnection c = (HttpURLConnection) new URL(app.server().getBaseUrl() + path).openConnection();
        // A null token sends no Authorization header, as for login or code requests.
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        // A null body leaves the GET default; a body makes this a JSON POST.
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = c.getOutputStream();
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        // Sends the request; from status 400 up getInputStream throws, so the error stream is read
        // instead.
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        // getErrorStream can be null when no body came; the loop then reads nothing and the text
        // stays empty.
        while (in != null && (n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        // An empty body becomes an empty JSONObject so callers can read fields without a null
        // check; text that is not JSON makes parseObject throw.
        return new Answer(code, text.isEmpty() ? new JSONObject() : JSON.parseObject(text));
    }

    public static final class Answer {
        public final int status;
        public final JSONObject body;

        Answer(int status, JSONObject body) {
            this.status = status;
            this.body = body;
        }
    }
}
