package com.garvitor.push;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * O3 a product document downloads through WhDownFileCallback into Download (a file already there
 * counts as done); O2 sharing it starts the system chooser with the file's content URI.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentShareTest {

    private AppDriver app;
    private final File downloads = new File(Environment.getExternalStorageDirectory(), "Download");

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps the roots it resolved in a static cache; each test has its own
        // external storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app = AccountSteps.start();
        AccountSteps.login(app, "13800000000", "a123456");
        app.tap("纯MDI 250kg桶装");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void downloadThenShare() throws Exception {
        app.tap("safe_desc");
        assertEquals("安全技术说明书", AccountSteps.text(app, "title"));
        app.tap("file_download");
        File saved = new File(downloads, "纯MDI安全技术说明书.pdf");
        assertEquals("文件保存至" + saved.getPath(), app.latestToast());
        String pdf = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("MSDS20001"));
        assertTrue(!new File(downloads, "纯MDI安全技术说明书.pdf_tmp").exists());

        app.tap("file_share");
        Intent chooser = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.garvitor.camera_file_provider", uri.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("/download/纯MDI安全技术说明书.pdf", uri.getPath());
    }

    @Test
    public void aFileAlreadyInDownloadCountsAsDone() throws Exception {
        File existing = new File(downloads, "纯MDI技术说明书.pdf");
        downloads.mkdirs();
        Files.write(existing.toPath(), "kept copy".getBytes(StandardCharsets.ISO_8859_1));
        app.tap("user_guide");
        assertEquals("产品使用说明书", AccountSteps.text(app, "title"));
        app.tap("file_download");
        assertEquals("文件保存至" + existing.getPath(), app.latestToast());
        assertEquals("kept copy", new String(Files.readAllBytes(existing.toPath()), StandardCharsets.ISO_8859_1));

        existing.delete();
        app.tap("file_share");
        assertTrue(existing.exists());
        assertTrue(new String(Files.readAllBytes(existing.toPath()), StandardCharsets.ISO_8859_1).contains("TDS20001"));
        Intent chooser = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNull(shadowOf(app.activity()).getNextStartedActivity());
    }
}
