package com.garvitor.pk;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.Lists;
import com.garvitor.host.AppDriver;
import com.garvitor.server.Store;

/** Steps the PK tests share: what a list row shows, moving an auction's times, rows of the stand-in. */
final class PkSteps {

    private PkSteps() {
    }

    /** Whether the list row that shows the title also shows the text. */
    static boolean rowShows(AppDriver app, String title, String text) {
        // Brings the title into view first. row returns null when no row holds the title, and that
        // gives false.
        Lists.reveal(app, title);
        View row = app.row(title);
        return row != null && AppDriver.withText(row, text) != null;
    }

    /** Time passes for an auction: it began minutesAgo, and ends endsInMinutes from now (negative: ended). */
    static void setTimes(AppDriver app, long auId, double beganMinutesAgo, double endsInMinutes) {
        Store store = app.server().getStore();
        synchronized (store) {
            // Auction times are minutes on the store's clock, counted from startMillis. Example:
            // 90 s after start, now = 1.5, so setTimes(…, 100, -45) sets begin to -98.5 and end to
            // -43.5.
            double now = (System.currentTimeMillis() - store.startMillis) / 60000.0;
            JSONObject a = store.find("auctions", "auId", auId);
            a.put("beginMinutes", now - beganMinutesAgo);
            a.put("endMinutes", now + endsInMinutes);
        }
    }

    /**
     * Looks up one row under the store's lock. Returns what find returns when nothing matches.
     */
    static JSONObject row(AppDriver app, String table, String field, Object value) {
        synchronized (app.server().getStore()) {
            return app.server().getStore().find(table, field, value);
        }
    }
}
