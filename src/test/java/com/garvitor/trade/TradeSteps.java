package com.garvitor.trade;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;

import java.io.IOException;
import java.util.List;

/** Steps the trade tests share: a logged-in start, opening a product, choosing its options. */
final class TradeSteps {

    private TradeSteps() {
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

    /** Trade tab → the product's row → TradeDetailFragment. */
    static void openProduct(AppDriver app, String name) {
        app.tap("main_tab_trade");
        app.tap(name);
    }

    /** In the open BuyConfirmDialog: self pickup from the factory store, wire transfer, tons typed. */
    static void chooseSelfPickup(AppDriver app, String tons) {
        app.tap("自提");
        app.tap("烟台工厂仓");
        app.tap("电汇");
        app.type("weight_num", tons);
    }

    /** Taps a tab (or pager arrow) and lets the pager's page slide in: the slide moves on when drawn. */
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

    /**
     * Ticks a check box as a finger does: pressed while clicked (the app's listeners take only
     * pressed changes as the user's).
     */
    static void tick(AppDriver app, String idName) {
        View root = app.topFragment().getView();
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        View box = root.findViewById(id);
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
        app.settle();
    }

    /** Text of the TextView with that id name in the showing dialog. */
    static String dialogText(AppDriver app, String idName) {
        Dialog dialog = app.showingDialog();
        View root = dialog.getWindow().getDecorView();
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The IME search key in the EditText with that id name of the top screen. */
    static void imeSearch(AppDriver app, String idName) {
        View root = app.topFragment().getView();
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        ((EditText) root.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        app.settle();
    }

    /** Whether some visible view of the screen shows exactly this text. */
    static boolean shows(AppDriver app, String text) {
        return app.screen().contains("\"" + text + "\"");
    }

    /** The company's rows of a stand-in table. */
    static List<JSONObject> rows(AppDriver app, String table, long memberId) {
        synchronized (app.server().getStore()) {
            return app.server().getStore().findAll(table, table.equals("orders") ? "buyerId" : "memberId", memberId);
        }
    }
}
