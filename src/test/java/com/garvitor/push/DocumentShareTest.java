/*
 * Exercises the download and share buttons on a product's manual screen against a file written
 * beforehand to external storage's Download folder. Downloading reports the existing file's path,
 * leaves its content as it was and starts no activity. After the file is deleted, sharing fetches
 * the PDF first, leaves no _tmp file behind, and starts a chooser wrapping a send intent that
 * carries a readable content URI.
 */
package com.garvitor.push;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.garvitor.account.AccountSteps;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads through WhDownFileCallback land in Download, a file already there counts as done;
 * sharing a document not yet downloaded fetches it first, then starts the system chooser with
 * the file's content URI (the product detail test covers download then share of the MSDS).
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentShareTest {

    /**
     * Started and logged in by setUp; stopped in tearDown.
     */
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // The write permission is granted before the app starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app = AccountSteps.start();
        app.login("13800000000", "a123456");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void anExistingFileCountsAsDoneAndShareDownloadsFirst() throws Exception {
        File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
        File file = new File(downloads, "纯MDI技术说明书.pdf");
        downloads.mkdirs();
        // ISO_8859_1 maps each char to one byte, so the text reads back unchanged for the equality
        // check.
        Files.write(file.toPath(), "kept copy".getBytes(StandardCharsets.ISO_8859_1));

        app.tap("纯MDI 250kg桶装");
        app.tap("user_guide");
        assertEquals("产品使用说明书", app.text("title"));
        app.tap("file_download");
        // The toast names the existing path, the content stays as written and no activity starts,
        // so the download neither refetched nor opened anything.
        assertEquals("文件保存至" + file.getPath(), app.latestToast());
        assertEquals("kept copy", new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
        assertNull(shadowOf(app.activity()).getNextStartedActivity());

        // With the copy gone, share has to download before sending.
        file.delete();
        app.tap("file_share");
        String pdf = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        // The bytes now start with %PDF and carry the document code, so the file came from the
        // server.
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("TDS20001"));
        assertFalse(new File(downloads, "纯MDI技术说明书.pdf_tmp").exists());
        Intent chooser = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.garvitor.camera_file_provider", uri.getAuthority());
        // The URI keeps the file name under /download/.
        assertEquals("/download/纯MDI技术说明书.pdf", uri.getPath());
        // Exactly one activity was started: the chooser.
        assertNull(shadowOf(app.activity()).getNextStartedActivity());
    }
}
