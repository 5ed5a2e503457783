package com.garvitor.pk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;
import com.garvitor.server.Store;

import java.io.IOException;

/** Steps the PK tests share: a logged-in start, tabs of pagers, moving an auction's times. */
final class PkSteps {

    private PkSteps() {
    }

    /** Starts the app and logs in as 13800000000 (company 3001), back on the main tabs. */
    static AppDriver loggedIn() throws IOException {
        AppDriver app = AccountSteps.start();
        AccountSteps.openLogin(app);
        app.type("phone1", "13800000000");
        app.type("input_pwd", "a123456");
        app.tap("agree");
        app.tap("tv_ok");
        if (app.screenName().startsWith("LoginSuccessFragment")) {
            app.tap("tv_ok");
        }
        return app;
    }

    /** Taps a tab and lets the pager's page slide in: the slide moves on when drawn. */
    static void tapTab(AppDriver app, String target) {
        app.tap(target);
        app.waitMs(500);
        finishSlides(app.activity().getWindow().getDecorView());
        app.settle();
    }

    private static void finishSlides(View view) {
        if (view instanceof ViewPager) {
            view.computeScroll();
            view.computeScroll();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finishSlides(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Taps the view with that id name in the list row that shows the title (an auction card). */
    static void tapInRow(AppDriver app, String title, String idName) {
        View row = rowOf(app.activity().getWindow().getDecorView(), title);
        if (row == null) {
            throw new IllegalArgumentException("no row shows " + title + "\n" + app.screen());
        }
        row.findViewById(row.getResources().getIdentifier(idName, "id", row.getContext().getPackageName())).performClick();
        app.settle();
    }

    private static View rowOf(View view, String title) {
        if (view.getParent() instanceof RecyclerView && view.isShown() && holds(view, title)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowOf(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the list row that shows the title also shows the text. */
    static boolean rowShows(AppDriver app, String title, String text) {
        View row = rowOf(app.activity().getWindow().getDecorView(), title);
        return row != null && holds(row, text);
    }

    /** Text of the TextView with that id name in the showing dialog. */
    static String dialogText(AppDriver app, String idName) {
        View root = app.showingDialog().getWindow().getDecorView();
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether some visible view shows exactly this text. */
    static boolean shows(AppDriver app, String text) {
        return app.screen().contains("\"" + text + "\"");
    }

    /** Time passes for an auction: it began minutesAgo, and ends endsInMinutes from now (negative: ended). */
    static void setTimes(AppDriver app, long auId, double beganMinutesAgo, double endsInMinutes) {
        Store store = app.server().getStore();
        synchronized (store) {
            double now = (System.currentTimeMillis() - store.startMillis) / 60000.0;
            JSONObject a = store.find("auctions", "auId", auId);
            a.put("beginMinutes", now - beganMinutesAgo);
            a.put("endMinutes", now + endsInMinutes);
        }
    }

    static JSONObject row(AppDriver app, String table, String field, Object value) {
        synchronized (app.server().getStore()) {
            return app.server().getStore().find(table, field, value);
        }
    }
}
