package com.bridalor.crt.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import com.bridalor.crt.R;
import com.bridalor.crt.data.access.CRTHTMLReportDao;
import com.bridalor.crt.data.access.CRTReportDAO;
import com.bridalor.crt.data.model.CRTReport;
import com.bridalor.crt.data.model.CRTReportStatus;
import com.bridalor.crt.data.model.ReportOption;
import com.bridalor.crt.utils.CRTUtils;
import com.bridalor.crt.utils.nonCRTutils.PrintReportAdapter;
import com.bridalor.crt.utils.nonCRTutils.ReportOptionXML;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import localserver.LocalServer;
import localserver.ReportService;

/** The report jobs preview and upload, with the local server answering for the report service. */
public class CRTReportServerTest extends CRTScreens {

    private LocalServer server;

    @Before
    public void online() throws Exception {
        server = LocalServer.startForApp();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // What the customer list sets before it opens the report part.
        CRTReportsActivity.setSirvaEnvironment(2);
        CRTReportsActivity.setSirvaBrand("com.bridalor.qpd.northamerican");
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(LocalServer.SETTING);
        System.clearProperty("localserver.data");
    }

    private CRTReportPreviewActivity preview(int reportId) {
        CRTReportPreviewActivity preview = Robolectric.buildActivity(CRTReportPreviewActivity.class,
                new Intent().putExtra("ReportID", reportId)).setup().get();
        idle();
        return preview;
    }

    @Test
    public void previewDownloadsTheBundleAndPrintsTheReportPageToItsPdf() throws Exception {
        int id = sign(inventoryPath("Dent <rear> & scuff")).report.getId();
        CRTReportPreviewActivity preview = preview(id);

        ReportOption option = CRTHTMLReportDao.getHTMLReportDataForReportType(ctx, 1042);
        assertEquals(1042, option.getReportID());
        assertTrue(new File(option.getHtmlBundleLocation()).isFile());
        // The off-screen page the PDF is printed from: the bundle unpacked, the report's XML beside it
        // (the working folder is removed once the PDF is made).
        WebView page = ReflectionHelpers.getField(ReflectionHelpers.getField(preview, "htmlReportGenerator"), "htmlWebView");
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.matches("file://.*/crt/workingHTML/[^/]+/index\\.html\\?id=1042&xmlloc=.+\\.xml"));
        // Printed (by the renderer stand-in) to report.pdf, shown, and kept as the report's own copy.
        try (PDDocument pdf = Loader.loadPDF(CRTUtils.getNewFileForHTMLReport(ctx, CRTReportDAO.getReport(ctx, id)))) {
            assertEquals("Report", new PDFTextStripper().getText(pdf).trim());
        }
        assertEquals(View.VISIBLE, preview.findViewById(R.id.rp_options_button).getVisibility());
    }

    @Test
    public void previewWithoutABundleSavesNoReportOptionAndShowsTheError() throws Exception {
        File data = Files.createTempDirectory("reports").toFile();
        Files.write(new File(data, "reports.txt").toPath(), "1042|Trailer Inventory\n".getBytes(UTF_8));
        System.setProperty("localserver.data", data.getPath());
        int id = sign(warehouseInPath()).report.getId();

        preview(id);

        assertNull(CRTHTMLReportDao.getHTMLReportDataForReportType(ctx, 1042));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(error).getMessage().toString().startsWith("An error occurred trying to generate HTML reports."));
    }

    @Test
    public void uploadFromTheListEmailsTheReportThroughTheServerAndMarksItUploaded() throws Exception {
        CRTSettingsActivity settings = Robolectric.buildActivity(CRTSettingsActivity.class).setup().get();
        type(settings, R.id.s_user_email_et, "pat@mover.example");
        type(settings, R.id.s_hq_email_et, "agent@mover.example");
        click(settings, R.id.s_save_button);
        CRTReport report = sign(warehouseInPath()).report;
        preview(report.getId());

        CRTReportsActivity list = Robolectric.buildActivity(CRTReportsActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        ReportService.Email email = server.reports().emails().get(0);
        assertEquals("CRT Inventory Warehouse #A12", email.subject);
        assertEquals(Arrays.asList("agent@mover.example", "trailerdocs@mail.example"), email.recipients);
        assertEquals(Arrays.asList("1042"), email.reportIds);
        assertEquals(Arrays.asList("T200.pdf"), email.attachments);
        assertTrue(email.data.startsWith("<Report><Header reportType=\"WarehouseIn\">"));
        assertEquals("Email sent successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(CRTReportStatus.ReportStatus.kCRTUploaded, CRTReportDAO.getReport(ctx, report.getId()).getReportStatus());
        assertEquals(CRTReportsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emailZipCarriesEveryPdfItIsGiven() {
        CRTReport trailer = new CRTReport();
        trailer.setTrailerNum("T100");
        String pdf = "stubs/localserver/data/library/RiderToInventory.pdf";
        PrintReportAdapter.EmailReportPdfsResult result = PrintReportAdapter.emailReportPDFs(trailer, null, "<Report/>",
                ReportOptionXML.emailsToXML("Pat", "pat@mover.example", "HQ", "agent@mover.example"),
                "CRT Inventory Trailer #T100", "Attached", Arrays.asList(pdf, pdf), null);
        assertTrue(result.success());
        assertEquals(Arrays.asList("T100.pdf", "T1002.pdf"), server.reports().emails().get(0).attachments);
    }
}
