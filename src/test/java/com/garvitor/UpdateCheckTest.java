/*
 * Drives the update check against the test server's android appVersions row. With the row as
 * seeded, accepting the first-run rules shows no dialog. With a different, forced version it shows
 * ApplicationUpdateDialog without a cancel button, and its OK starts a VIEW intent for the row's
 * url. Each test gets a fresh AppDriver and stops it afterwards.
 */
package com.garvitor;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.garvitor.dialog.ApplicationUpdateDialog;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start's update check: a published version other than the installed one is offered once the
 * rules are accepted; a forced one can't be skipped, and OK opens its address.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = AppDriver.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Looks the row up on every call, so the puts below and the expected url all go through the
     * same store record that the app's check reads.
     */
    private JSONObject android() {
        return app.server().getStore().find("appVersions", "platform", "android");
    }

    @Test
    public void sameVersionShowsNoUpdate() {
        // Accepting the first-run rules is what leads to the check; with the seeded version
        // nothing follows.
        app.tap("tv_ok");
        assertNull(app.showingDialog());
    }

    @Test
    public void forcedUpdateHasNoCancelAndOkOpensItsAddress() {
        // Both values are set before tv_ok, because the check runs once the rules are accepted.
        android().put("ver", "2.0");
        android().put("force", 1);
        app.tap("tv_ok");

        assertTrue(app.showingDialog() instanceof ApplicationUpdateDialog);
        assertFalse(app.screen().contains("tv_cancel"));
        // This tv_ok is the update dialog's own OK, not the rules dialog's.
        app.tap("tv_ok");
        Intent intent = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(android().getString("url"), intent.getDataString());
    }
}
