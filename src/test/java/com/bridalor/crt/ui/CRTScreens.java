package com.bridalor.crt.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridalor.crt.R;
import com.bridalor.crt.data.access.CRTReportDAO;
import com.bridalor.crt.data.model.CRTReport;
import com.bridalor.crt.ui.baseActivites.CRTUIActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Drives the report screens as a user does, for the report tests: the screens are launched
 * directly (the customer list that opens them sits behind the licence check).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CRTScreens {

    final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void offlineAndInline() {
        // Offline unless a test starts the local server; background tasks run in place.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void select(Activity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        return nextController(from, screen).get();
    }

    CRTReport stored(CRTUIActivity screen) {
        return CRTReportDAO.getReport(ctx, screen.report.getId());
    }

    /** A new report from the tracking screen: date, preparer, agency, then one of the three choices. */
    static CRTTrackingActivity startReport(int choiceId) {
        CRTTrackingActivity tracking = Robolectric.buildActivity(CRTTrackingActivity.class).setup().get();
        type(tracking, R.id.trk_date_tv, "6/15/2024");
        type(tracking, R.id.trk_preparer_et, "Pat");
        type(tracking, R.id.trk_agency_et, "A12");
        click(tracking, choiceId);
        return tracking;
    }

    static final int[] INVENTORY_FIELDS = {R.id.ti_fp_qty_et, R.id.ti_fp_trailer_et, R.id.ti_ss_qty_et, R.id.ti_ss_trailer_et,
            R.id.ti_locks_qty_et, R.id.ti_locks_trailer_et, R.id.ti_plywood_qty_et, R.id.ti_plywood_trailer_et,
            R.id.ti_beams_qty_et, R.id.ti_beams_trailer_et, R.id.ti_straps_qty_et, R.id.ti_straps_trailer_et,
            R.id.ti_atd_qty_et, R.id.ti_atd_trailer_et, R.id.ti_st_qty_et, R.id.ti_st_trailer_et};

    /** The trailer inventory path up to the signature screen: header, eight counts (1..8), finish prep. */
    static ActivityController<CRTSignatureActivity> inventoryPath(String remarks) {
        CRTTrailerHeaderActivity header = next(startReport(R.id.trk_trailerinv_tv), CRTTrailerHeaderActivity.class);
        type(header, R.id.th_regnum_et, "REG-7");
        type(header, R.id.th_trailernum_et, "T100");
        select(header, R.id.th_loadtype_spinner, 1);
        click(header, R.id.th_next_button);

        CRTTrailerInventoryActivity inventory = next(header, CRTTrailerInventoryActivity.class);
        for (int i = 0; i < INVENTORY_FIELDS.length; i += 2) {
            type(inventory, INVENTORY_FIELDS[i], String.valueOf(i / 2 + 1));
            type(inventory, INVENTORY_FIELDS[i + 1], "F" + (i / 2 + 1));
        }
        click(inventory, R.id.ti_next_button);

        CRTTrailerPadActivity pad = next(inventory, CRTTrailerPadActivity.class);
        select(pad, R.id.tp_pads_spinner, 1);
        select(pad, R.id.tp_debris_spinner, 1);
        type(pad, R.id.tp_seals_et, "S-1, S-2");
        type(pad, R.id.tp_remarks_et, remarks);
        click(pad, R.id.tp_next_button);
        return nextController(pad, CRTSignatureActivity.class);
    }

    static final int[] WAREHOUSE_IN_COUNTS = {R.id.whi_furniturepad_et, R.id.whi_skinsaver_et, R.id.whi_locks_et,
            R.id.whi_plywood_et, R.id.whi_beams_et, R.id.whi_straps_et, R.id.whi_atd_et};

    /** Warehouse In up to the signature screen: seven counts (10..16), not from freight, trailer T200. */
    static ActivityController<CRTSignatureActivity> warehouseInPath() {
        CRTWarehouseInActivity in = next(startReport(R.id.trk_whse_adj_add_tv), CRTWarehouseInActivity.class);
        for (int i = 0; i < WAREHOUSE_IN_COUNTS.length; i++) type(in, WAREHOUSE_IN_COUNTS[i], String.valueOf(10 + i));
        select(in, R.id.whi_receive_spinner, 0);
        type(in, R.id.whi_receive_et, "T200");
        type(in, R.id.whi_misc_et, "2 dollies");
        click(in, R.id.whi_next_button);
        return nextController(in, CRTSignatureActivity.class);
    }

    /** A stroke on the capture screen's pad. */
    static void stroke(View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 160, 40, 0));
    }

    /** Sign: names, the Sign button, a stroke saved on the capture screen, back, then Save. */
    static CRTSignatureActivity sign(ActivityController<CRTSignatureActivity> controller) {
        CRTSignatureActivity signature = controller.get();
        type(signature, R.id.sig_printed_et, "Pat Sample");
        type(signature, R.id.sig_user_et, "psample");
        click(signature, R.id.sig_sign_button);
        CRTCaptureSignatureActivity capture = next(signature, CRTCaptureSignatureActivity.class);
        stroke(capture.findViewById(R.id.cs_signature_control));
        shadowOf(capture).clickMenuItem(1);
        controller.pause().resume();
        click(signature, R.id.sig_save_button);
        return signature;
    }
}
