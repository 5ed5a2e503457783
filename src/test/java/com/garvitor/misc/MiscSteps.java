package com.garvitor.misc;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.company.WorkSteps;
import com.garvitor.host.AppDriver;

import java.io.IOException;

/**
 * Steps the funds, invoice, refund and work-tool tests share: the start logged in as 13800000000
 * (company 3001) on the Work tab and rows of the stand-in's store.
 */
final class MiscSteps {

    private MiscSteps() {
    }

    /** Starts the app, logs in as 13800000000 (company 3001) and opens the Work tab. */
    static AppDriver startOnWorkTab() throws IOException {
        AppDriver app = WorkSteps.startLoggedIn();
        app.tap("main_tab_work");
        return app;
    }

    /** The stand-in's finance account of company 3001 at the selling company. */
    static JSONObject finance(AppDriver app, long sellerId) {
        // Only company 3001's rows are searched, and the first row for the selling company wins.
        for (JSONObject row : app.server().getStore().findAll("finances", "memberId", 3001)) {
            if (row.getLongValue("sellerId") == sellerId) {
                return row;
            }
        }
        // Null when the company has no account at that selling company.
        return null;
    }
}
