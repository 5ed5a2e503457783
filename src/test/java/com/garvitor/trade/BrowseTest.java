package com.garvitor.trade;

import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C1 browse products by category with the 可购买 filter. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private AppDriver app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void explore() throws Exception {
        app = AccountSteps.start();
        app.tap("main_tab_trade");
        System.out.println(app.screen());
        AccountSteps.openLogin(app);
        System.out.println(app.screen());
        app.type("phone1", "13800000000");
        app.type("input_pwd", "a123456");
        app.tap("agree");
        app.tap("tv_ok");
        System.out.println(app.screen());
        app.tap("tv_ok");
        System.out.println(app.screen());
        app.tap("main_tab_trade");
        System.out.println(app.screen());
        app.tap("石化");
        System.out.println(app.screen());
    }
}
