package com.bridalor.crt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.bridalor.crt.R;
import com.bridalor.crt.data.access.CRTReportDAO;
import com.bridalor.crt.data.model.CRTReport;
import com.bridalor.crt.data.model.CRTReportStatus;
import com.bridalor.crt.data.model.CRTReportType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CRTReportsActivityTest {

    @Before
    public void offline() {
        // No network: the list's upload prompt then skips its connectivity check.
        Context ctx = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void newReportFromTheListIsSavedAndOpensTheTrailerHeader() {
        CRTReportsActivity list = Robolectric.buildActivity(CRTReportsActivity.class).setup().get();
        list.findViewById(R.id.add_report_fab).performClick();
        Intent toTracking = shadowOf(list).getNextStartedActivity();
        assertEquals(CRTTrackingActivity.class.getName(), toTracking.getComponent().getClassName());

        CRTTrackingActivity tracking = Robolectric.buildActivity(CRTTrackingActivity.class, toTracking).setup().get();
        ((TextView) tracking.findViewById(R.id.trk_date_tv)).setText("6/15/2024");
        ((TextView) tracking.findViewById(R.id.trk_preparer_et)).setText("Pat");
        ((TextView) tracking.findViewById(R.id.trk_agency_et)).setText("A12");
        tracking.findViewById(R.id.trk_trailerinv_tv).performClick();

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
}
