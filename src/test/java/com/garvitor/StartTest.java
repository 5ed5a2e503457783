/*
 * Starts the app through AppDriver before each test and stops it after. The test checks the
 * first-run rules dialog, the home screen and each bottom tab by tapping views by id name and
 * matching the start of the screen name.
 */
package com.garvitor;

import com.garvitor.dialog.ApplicationRulesDialog;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app starts on the Home tab (after the first-run rules are accepted) and each bottom
 * tab opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void startsOnHomeAndEachTabOpensItsScreen() {
        assertTrue(app.showingDialog() instanceof ApplicationRulesDialog);
        app.tap("tv_ok");
        assertNull(app.showingDialog());
        // The screen name doubles as the failure message, and startsWith allows deeper screens
        // listed after the tab.
        assertTrue(app.screenName(), app.screenName().startsWith("MainFragment > TabHomeFragment"));

        app.tap("main_tab_trade");
        assertTrue(app.screenName(), app.screenName().startsWith("MainFragment > TabTradeFragment"));
        app.tap("main_tab_pk");
        assertTrue(app.screenName(), app.screenName().startsWith("MainFragment > TabPkFragment"));
        app.tap("main_tab_work");
        assertTrue(app.screenName(), app.screenName().startsWith("MainFragment > TabWorkFragment"));
        // The test ends on Home again, so switching back from another tab is checked too.
        app.tap("main_tab_home");
        assertTrue(app.screenName(), app.screenName().startsWith("MainFragment > TabHomeFragment"));
    }
}
