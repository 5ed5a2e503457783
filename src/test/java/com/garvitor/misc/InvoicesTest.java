/*
 * Walks the invoice screens reached from the Work tab: the full list, the mailing-status filter,
 * text search, one invoice's detail, its express track and the saved invoice file, and then the
 * track opened from the dashboard. Lists.screen gathers the visible text, and rows are found by
 * the invoice-number text they contain. The filter is reset and the search cleared before the
 * detail step, so that invoice is looked up in the full list again.
 */
package com.garvitor.misc;

import android.os.Environment;

import com.garvitor.Lists;
import com.garvitor.host.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Invoices of the company, filtered and searched, their details, the mailing track
 * and the invoice image downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class InvoicesTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = MiscSteps.startOnWorkTab();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** List, filter, search, detail, track and image of an invoice of company 3001. */
    @Test
    public void browseInvoicesAndDownloadTheImage() throws Exception {
        app.tap("invoice_all");
        String screen = Lists.screen(app);
        assertTrue(screen, screen.contains("发票号码:08811201") && screen.contains("发票号码:08813002"));
        assertFalse(screen, screen.contains("08813100"));

        app.tap("filter_view");
        // Filtering to the unmailed status keeps 08813002 and drops 08811201, whose detail below
        // reports it as mailed.
        app.tapIn("flow1", "未邮寄");
        app.tap("tv_ok");
        screen = Lists.screen(app);
        assertTrue(screen, screen.contains("发票号码:08813002"));
        assertFalse(screen, screen.contains("发票号码:08811201"));
        app.tap("filter_view");
        // tv_reset clears the filter; the search is cleared after it by typing an empty query.
        app.tap("tv_reset");

        app.search("search_edit", "聚丙烯");
        screen = Lists.screen(app);
        assertTrue(screen, screen.contains("发票号码:08812455"));
        assertFalse(screen, screen.contains("发票号码:08811201"));
        app.type("search_edit", "");

        // to_detail is tapped inside the row whose text holds this invoice number.
        Lists.tapInRow(app, "发票号码:08811201", "to_detail");
        assertEquals("08811201", app.text("invoice_num"));
        assertEquals("183000元", app.text("total_price"));
        assertEquals("已邮寄", app.text("express_status"));
        assertTrue(Lists.screen(app).contains("纯MDI"));

        app.tap("express_way");
        assertTrue(app.screenName(), app.screenName().startsWith("InvoiceExpressMapFragment"));
        assertTrue(Lists.screen(app).contains("【杭州市】已签收，签收人：张三"));
        app.back();

        app.tap("tv_ok");
        app.tap("download");
        // The file is expected in the public Download directory, named after the invoice number
        // with a .pdf suffix.
        File file = new File(new File(Environment.getExternalStorageDirectory(), "Download"), "08811201.pdf");
        assertEquals("文件保存至" + file.getPath(), app.latestToast());
        // ISO-8859-1 maps every byte to one char, so the binary PDF can be searched for its header
        // and text without decoding errors.
        String pdf = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("Invoice number: 08811201"));
    }

    /** The dashboard's 追踪 opens the track; an unknown number shows the stand-in's message. */
    @Test
    public void trackFromTheDashboard() {
        Lists.tapInRow(app, "3300241205", "invoice_track");
        assertTrue(Lists.screen(app).contains("【杭州市】快件已到达 杭州转运中心"));
        app.back();

        // Changing the express number on the invoice behind this dashboard row makes the lookup
        // find nothing, so the not-found toast shows instead of the track.
        app.server().getStore().find("invoices", "invoiceId", 72002).put("expressNum", "ZTO000");
        Lists.tapInRow(app, "3300241205", "invoice_track");
        assertEquals("未查询到物流信息", app.latestToast());
    }
}
