/*
 * Checks company switching for the seeded admin. Picking another company on ChangeCompanyFragment
 * returns to Home with that name and a new token, whose server session has memberId 3002. A later
 * Work-tab round trip keeps that token. A freshly registered account without a company instead
 * gets a dialog that leads to RegisterCompanyFragment.
 */
package com.garvitor.account;

import com.garvitor.App;
import com.garvitor.dialog.AddCompanyInfoDialog;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Switch the current company; the new token is used from then on. */
@RunWith(RobolectricTestRunner.class)
public class ChangeCompanyTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AccountSteps.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void switchCompany() {
        app.login("13800000000", "a123456");
        // Kept so the test can prove the switch replaced the token rather than reusing it.
        String oldToken = App.getUserInfo().token;
        app.tap("company_name");
        assertTrue(app.screenName(), app.screenName().startsWith("ChangeCompanyFragment"));
        assertTrue(app.screen().contains("杭州西湖化工贸易有限公司"));

        app.tap("浙江钱塘新材料有限公司");
        // Gives the work after the switch 300 ms before the Home screen is checked.
        app.waitMs(300);
        assertTrue(app.screenName(), app.screenName().startsWith("MainFragment > TabHomeFragment"));
        assertEquals("浙江钱塘新材料有限公司", app.text("company_name"));
        String newToken = App.getUserInfo().token;
        assertNotEquals(oldToken, newToken);
        // The session's memberId ties the new token to the chosen company: 3002 here, against 3001
        // right after login.
        assertEquals(3002, app.server().getStore().session(newToken).memberId);

        // The Work tab asks with the new token and shows the new company.
        app.tap("main_tab_work");
        // Opening Settings and coming back resumes the Work tab, so it asks again with whatever
        // token App now holds.
        app.tap("setting");
        app.back();
        assertEquals("浙江钱塘新材料有限公司", app.text("company_name"));
        assertEquals(newToken, App.getUserInfo().token);
    }

    @Test
    public void withoutCompanyOffersToRegisterOne() {
        AccountSteps.openLogin(app);
        // Registers 13800000001, a mobile no seeded account uses; registration logs in at once, so
        // the Home tab shows it has no company.
        app.tap("register");
        app.type("phone", "13800000001");
        app.tap("get_btn");
        app.type("code", app.server().getStore().lastCode("13800000001"));
        app.type("password", "abc12345!");
        app.tap("agree");
        app.tap("tv_ok");
        app.tap("main_tab_home");
        assertEquals("暂无公司", app.text("company_name"));

        app.tap("company_name");
        assertTrue(app.showingDialog() instanceof AddCompanyInfoDialog);
        // OK on the dialog leads to company registration rather than back to Home.
        app.tap("tv_ok");
        assertTrue(app.screenName(), app.screenName().startsWith("RegisterCompanyFragment"));
    }
}
