/*
 * Covers the Work-tab tools reached through MiscSteps.startOnWorkTab: the dashboard figures and
 * their hide toggle, the salesmen list, plan execution with filter and search, the
 * quality-certificate lookup with its file download and share, and the quick counter-offer. Most
 * checks read the screen text; some first change rows in the server store, then check that the
 * screen follows after a reload. The counter-offer test registers a launcher activity with
 * Robolectric's package manager, which switches the tap from opening a web address to launching
 * the other app.
 */
package com.garvitor.misc;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;

import com.garvitor.Lists;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Work tab dashboard, my salesmen, plan execution, the quality certificate
 * lookup and the quick counter-offer.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkToolsTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = MiscSteps.startOnWorkTab();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Funds, invoices and the company on the dashboard; the eye hides and shows the amounts. */
    @Test
    public void dashboardShowsTheCompanyFigures() {
        assertEquals("杭州西湖化工贸易有限公司", app.text("company_name"));
        assertEquals("620,000", app.text("account_balance"));
        assertEquals("770,000", app.text("available_balance"));
        assertTrue(Lists.screen(app).contains("3300241130"));
        // assets_visible toggles masking: the first tap shows **** in place of the balance, and
        // the second brings the figures back.
        app.tap("assets_visible");
        assertEquals("****", app.text("account_balance"));
        app.tap("assets_visible");
        assertEquals("770,000", app.text("available_balance"));

        // The available amount at seller 2002 is changed in the store, and after the round trip
        // below the shown total moves from 770,000 to 780,000.
        app.server().getStore().find("finances", "sellerId", 2002).put("availableAmount", 130000);
        app.tap("to_assets_detail");
        // The trip to the funds screen and back reloads the dashboard figures.
        app.back();
        assertEquals("780,000", app.text("available_balance"));
    }

    /** N1a: the salesmen in charge of the company's products. */
    @Test
    public void mySalesmen() {
        app.tap("salesman_center");
        String screen = Lists.screen(app);
        assertTrue(screen, screen.contains("王强") && screen.contains("纯MDI、聚合MDI、TDI") && screen.contains("13600000001"));
        // A salesman who is not in charge of this company's products must not appear.
        assertFalse(screen, screen.contains("赵敏"));
    }

    /** The plans of the company, filtered by order type and searched. */
    @Test
    public void planExecution() {
        app.tap("计划执行");
        String screen = Lists.screen(app);
        assertTrue(screen, screen.contains("纯MDI") && screen.contains("聚合MDI") && screen.contains("80%"));
        app.tap("filter_view");
        // Filtering to monthly orders keeps only the 聚合MDI plan, at 50%.
        app.tapIn("flow1", "月度订单");
        app.tap("tv_ok");
        screen = Lists.screen(app);
        assertTrue(screen, screen.contains("聚合MDI") && screen.contains("50%"));
        assertFalse(screen, screen.contains("纯MDI"));
        app.tap("filter_view");
        app.tap("tv_reset");
        // After the filter is reset, search narrows by text: TDI matches and the 聚合MDI plan is
        // dropped.
        app.search("search_edit", "TDI");
        screen = Lists.screen(app);
        assertTrue(screen, screen.contains("TDI") && !screen.contains("聚合MDI"));
    }

    /** The screen's own checks, a batch that has no certificate, then the PDF saved under Download. */
    @Test
    public void qualityCertificateLookup() throws Exception {
        app.tap("质检单");
        app.tap("search");
        // The lookup checks its inputs in order, first the SKU and then the batch number, before
        // it queries.
        assertEquals("请选择sku", app.latestToast());
        app.tap("sku_name");
        assertTrue(Lists.screen(app).contains("纯MDI 250kg钢桶"));
        // The SKU picker has its own search; 槽车 hides the drum item.
        app.search("search_edit", "槽车");
        assertFalse(Lists.screen(app).contains("纯MDI 250kg钢桶"));
        app.tap("聚合MDI 槽车散装");
        assertEquals("聚合MDI 槽车散装", app.text("sku_name"));
        app.tap("search");
        assertEquals("请输入批次号", app.latestToast());
        app.type("code_edit", "B20990101");
        app.tap("search");
        // A batch number with no certificate gets the not-found toast.
        assertEquals("未查询到符合条件的合格证！", app.latestToast());

        app.type("code_edit", "B20241115");
        app.tap("search");
        // A found batch opens the detail screen, and the PDF is read before file_download is
        // tapped, so it is already saved when the detail opens; the download toast names the same
        // path.
        assertTrue(app.screenName(), app.screenName().startsWith("LimsDetailFragment"));
        File file = new File(new File(Environment.getExternalStorageDirectory(), "Download"), "B20241115质检单.pdf");
        String pdf = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("Batch: B20241115"));
        app.tap("file_download");
        assertEquals("文件已保存至" + file.getPath(), app.latestToast());
        app.tap("file_share");
        // getNextStartedActivity takes the next started intent that Robolectric recorded; sharing
        // goes through a chooser that wraps an ACTION_SEND intent.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /** Opens the web address without the pallet app, the app itself when installed. */
    @Test
    public void quickCounterOffer() {
        app.tap("快速还盘");
        // With no launcher for the other app registered, the tap opens a web address with
        // ACTION_VIEW.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://vip.yeloworld.cn/app", web.getDataString());

        // Registering a launcher ResolveInfo for that package makes the package manager find the
        // app, so the second tap starts it by component instead.
        ResolveInfo pallet = new ResolveInfo();
        pallet.activityInfo = new ActivityInfo();
        pallet.activityInfo.packageName = "com.tanker.pallet";
        pallet.activityInfo.name = "com.tanker.pallet.MainActivity";
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tanker.pallet");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, pallet);
        app.tap("快速还盘");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tanker.pallet", started.getComponent().getPackageName());
    }
}
