package com.garvitor.trade;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.Lists;
import com.garvitor.host.AppDriver;

import java.util.List;

/** Steps the trade tests share: opening a product, choosing its options, rows of the stand-in. */
final class TradeSteps {

    private TradeSteps() {
    }

    /** Trade tab → the product's row → TradeDetailFragment. */
    static void openProduct(AppDriver app, String name) {
        app.tap("main_tab_trade");
        Lists.tap(app, name);
    }

    /** In the open BuyConfirmDialog: self pickup from the factory store, wire transfer, tons typed. */
    static void chooseSelfPickup(AppDriver app, String tons) {
        app.tap("自提");
        app.tap("烟台工厂仓");
        app.tap("电汇");
        app.type("weight_num", tons);
    }

    /** The company's rows of a stand-in table. */
    static List<JSONObject> rows(AppDriver app, String table, long memberId) {
        synchronized (app.server().getStore()) {
            return app.server().getStore().findAll(table, table.equals("orders") ? "buyerId" : "memberId", memberId);
        }
    }
}
