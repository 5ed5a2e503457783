package com.garvitor.account;

import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvitor.host.AppDriver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the account and home tests share: the start with the first-run rules accepted, the way to
 * the login screen and a password login as a user taps them, and calls of a second device.
 */
public final class AccountSteps {

    private AccountSteps() {
    }

    /** Starts the app and accepts the first-run rules dialog; the Home tab shows. */
    public static AppDriver start() throws IOException {
        AppDriver app = AppDriver.start();
        app.tap("tv_ok");
        return app;
    }

    /** Work tab → user header (logged out) → LoginFragment. */
    public static void openLogin(AppDriver app) {
        app.tap("main_tab_work");
        app.tap("user_view");
    }

    /** Password login from the main tabs, then 去首页 on the success page. */
    public static void login(AppDriver app, String mobile, String password) {
        openLogin(app);
        app.type("phone1", mobile);
        app.type("input_pwd", password);
        app.tap("agree");
        app.tap("tv_ok");
        app.tap("tv_ok");
    }

    /** Text of the visible TextView with that id name in the top screen. */
    public static String text(AppDriver app, String idName) {
        View root = app.topFragment().getView();
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        View view = root.findViewById(id);
        return view == null ? null : ((android.widget.TextView) view).getText().toString();
    }

    /**
     * Lets a pager's smooth scroll (e.g. after a tab tap) run to its end: Robolectric draws no
     * frames, so the scroll is stepped as drawing would step it.
     */
    public static void finishScroll(AppDriver app, ViewPager pager) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        app.settle();
    }

    /** A request of another device (another app install) to the stand-in; returns the status and JSON body. */
    public static Answer call(AppDriver app, String path, JSONObject body, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(app.server().getBaseUrl() + path).openConnection();
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = c.getOutputStream();
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while (in != null && (n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8);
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
