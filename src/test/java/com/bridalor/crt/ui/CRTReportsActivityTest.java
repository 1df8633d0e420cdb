package com.bridalor.crt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalor.crt.R;
import com.bridalor.crt.data.access.CRTItemDAO;
import com.bridalor.crt.data.access.CRTPhotoDAO;
import com.bridalor.crt.data.access.CRTReportDAO;
import com.bridalor.crt.data.model.CRTReport;
import com.bridalor.crt.data.model.CRTReportStatus;
import com.bridalor.crt.data.model.CRTReportType;
import com.bridalor.crt.utils.CRTUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** The report jobs: list, report header, delete, settings, help. */
public class CRTReportsActivityTest extends CRTScreens {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void newReportFromTheListIsSavedAndOpensTheTrailerHeader() {
        CRTReportsActivity list = Robolectric.buildActivity(CRTReportsActivity.class).setup().get();
        list.findViewById(R.id.add_report_fab).performClick();
        CRTTrackingActivity tracking = next(list, CRTTrackingActivity.class);
        type(tracking, R.id.trk_date_tv, "6/15/2024");
        type(tracking, R.id.trk_preparer_et, "Pat");
        type(tracking, R.id.trk_agency_et, "A12");
        click(tracking, R.id.trk_trailerinv_tv);

        List<CRTReport> reports = CRTReportDAO.getAllReports(tracking);
        assertEquals(1, reports.size());
        CRTReport report = reports.get(0);
        assertEquals(CRTReportType.kCRTInventory, report.getReportType());
        assertEquals(CRTReportStatus.ReportStatus.kCRTStarted, report.getReportStatus());
        assertEquals("Pat", report.getPreparer());
        assertEquals("A12", report.getAgencyCode());

        Intent toHeader = shadowOf(tracking).getNextStartedActivity();
        assertEquals(CRTTrailerHeaderActivity.class.getName(), toHeader.getComponent().getClassName());
        assertEquals(report.getId(), toHeader.getIntExtra("ReportID", -1));
        assertNotNull(Robolectric.buildActivity(CRTTrailerHeaderActivity.class, toHeader).setup().get()
                .findViewById(R.id.th_regnum_et));
    }

    @Test
    public void listShowsEachReportWithItsTitleAndStatus() {
        CRTTrailerHeaderActivity header = next(startReport(R.id.trk_trailerinv_tv), CRTTrailerHeaderActivity.class);
        type(header, R.id.th_regnum_et, "REG-7");
        type(header, R.id.th_trailernum_et, "T100");
        select(header, R.id.th_loadtype_spinner, 1);
        click(header, R.id.th_next_button);
        startReport(R.id.trk_whse_adj_rem_tv);

        ListView rows = Robolectric.buildActivity(CRTReportsActivity.class).setup().get().findViewById(R.id.crt_reports_lv);
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("6/15/2024 Trailer #T100 - Unload", text(first, R.id.list_view_title));
        assertEquals("Incomplete", text(first, R.id.list_view_subtitle));
        assertEquals("6/15/2024 Warehouse #A12 - Out", text(rows.getAdapter().getView(1, null, rows), R.id.list_view_title));
    }

    @Test
    public void rowOpensTheReportForEditOnItsOwnPathAndUpdatesIt() {
        startReport(R.id.trk_whse_adj_add_tv);
        CRTReportsActivity list = Robolectric.buildActivity(CRTReportsActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.crt_reports_lv);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);

        CRTTrackingActivity edit = next(list, CRTTrackingActivity.class);
        assertEquals("Edit Report", edit.getTitle().toString());
        assertEquals("Pat", text(edit.getWindow().getDecorView(), R.id.trk_preparer_et));
        assertEquals(View.GONE, edit.findViewById(R.id.trk_trailerinv_tv).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.trk_whse_adj_rem_tv).getVisibility());
        type(edit, R.id.trk_agency_et, "B34");
        click(edit, R.id.trk_whse_adj_add_tv);

        next(edit, CRTWarehouseInActivity.class);
        List<CRTReport> reports = CRTReportDAO.getAllReports(ctx);
        assertEquals(1, reports.size());
        assertEquals("B34", reports.get(0).getAgencyCode());
        assertEquals(CRTReportType.kCRTWarehouseIn, reports.get(0).getReportType());
    }

    @Test
    public void deleteFromTheRowMenuRemovesRowsItemsPhotosAndSignature() throws Exception {
        CRTReport report = sign(warehouseInPath()).report;
        File picked = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String photo = CRTUtils.savePhoto(ctx, report.getId(), null, picked.getPath(), true);

        CRTReportsActivity list = Robolectric.buildActivity(CRTReportsActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.crt_reports_lv);
        final ContextMenu.ContextMenuInfo row = new AdapterView.AdapterContextMenuInfo(rows.getChildAt(0), 0, 0);
        list.onContextItemSelected(new RoboMenuItem(R.id.crtDeleteReportMenuItem) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return row;
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertNull(CRTReportDAO.getReport(ctx, report.getId()));
        assertEquals(0, CRTItemDAO.getAllItemsByReportID(ctx, report.getId()).size());
        assertEquals(0, CRTPhotoDAO.getAllPhotosByReportID(ctx, report.getId()).size());
        assertFalse(new File(photo).exists());
        assertFalse(new File(report.getSignaturePath()).exists());
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void settingsFromTheListMenuAreValidatedSavedAndFillTheSignature() {
        CRTReportsActivity list = Robolectric.buildActivity(CRTReportsActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.action_settings);
        CRTSettingsActivity settings = next(list, CRTSettingsActivity.class);
        type(settings, R.id.s_user_email_et, "pat at mover");
        click(settings, R.id.s_save_button);
        assertEquals("Please check the formatting of your e-mail address", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());

        type(settings, R.id.s_user_email_et, "pat@mover.example");
        type(settings, R.id.s_hq_email_et, "agent@mover.example");
        type(settings, R.id.s_username_et, "psample");
        type(settings, R.id.s_fullname_et, "Pat Sample");
        click(settings, R.id.s_save_button);
        assertTrue(settings.isFinishing());
        assertEquals("agent@mover.example", PreferenceManager.getDefaultSharedPreferences(ctx).getString("Agent Email", null));

        CRTSignatureActivity signature = warehouseInPath().get();
        assertEquals("Pat Sample", text(signature.getWindow().getDecorView(), R.id.sig_printed_et));
        assertEquals("psample", text(signature.getWindow().getDecorView(), R.id.sig_user_et));
    }

    @Test
    public void inventoryHelpShowsUntilTurnedOffAndStaysOnTheHelpButton() {
        int id = next(startReport(R.id.trk_trailerinv_tv), CRTTrailerHeaderActivity.class).report.getId();
        Intent open = new Intent().putExtra("ReportID", id);
        Robolectric.buildActivity(CRTTrailerInventoryActivity.class, open).setup();
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ctx.getString(R.string.help_dialog), shadowOf(help).getMessage().toString());
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("Ignore Help", false));

        ShadowAlertDialog.reset();
        ActivityController<CRTTrailerInventoryActivity> again = Robolectric.buildActivity(CRTTrailerInventoryActivity.class, open).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(again.get()).clickMenuItem(R.id.action_inventory_help);
        assertEquals(ctx.getString(R.string.help_dialog), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
