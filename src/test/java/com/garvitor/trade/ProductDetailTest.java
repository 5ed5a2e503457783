package com.garvitor.trade;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A product's detail, its price by login type and its MSDS / TDS documents. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    private AppDriver app;

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void detailPriceAndDocuments() throws Exception {
        app = AccountSteps.loggedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TradeSteps.openProduct(app, "纯MDI 250kg桶装");
        assertEquals("18,300", app.text("price"));
        assertEquals("产品编号：SPU20001", app.text("product_code"));

        app.tap("safe_desc");
        assertEquals("安全技术说明书", app.text("title"));
        app.tap("file_download");
        File file = new File(new File(Environment.getExternalStorageDirectory(), "Download"), "纯MDI安全技术说明书.pdf");
        assertEquals("文件保存至" + file.getPath(), app.latestToast());
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("MSDS SPU20001 MSDS20001"));
        app.tap("file_share");
        Intent chooser = shadowOf(app.activity()).getNextStartedActivity();
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());

        app.back();
        app.tap("user_guide");
        assertEquals("产品使用说明书", app.text("title"));
    }

    @Test
    public void loggedOutSeesNoPrice() throws Exception {
        app = AccountSteps.start();
        app.tap("纯MDI 250kg桶装");
        assertTrue(app.screenName(), app.screenName().startsWith("TradeDetailFragment"));
        assertEquals("请登录查看价格", app.text("price_hint"));
        app.tap("cart_add");
        assertTrue(app.screenName(), app.screenName().startsWith("LoginFragment"));
    }
}
