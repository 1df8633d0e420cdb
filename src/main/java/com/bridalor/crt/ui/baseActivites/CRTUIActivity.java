/*
 * Base activity for the report screens, built around one loaded CRTReport. onCreate turns on the
 * action bar's up arrow and stores the default shared preferences in a static field. Each onResume
 * reloads the report from CRTReportDAO, by the ID passed in the launching intent or by the ID of
 * the report already held, and then calls the subclass's initializeUiAndControls so the screen
 * redraws from fresh data. The options menu handles up navigation, opens the photo gallery for the
 * current report and shows the inventory help dialog.
 */
package com.bridalor.crt.ui.baseActivites;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bridalor.crt.R;
import com.bridalor.crt.data.access.CRTReportDAO;
import com.bridalor.crt.data.model.CRTReport;
import com.bridalor.crt.ui.CRTPhotoGalleryActivity;
import com.bridalor.crt.utils.CRTUtils;

public abstract class CRTUIActivity extends AppCompatActivity
{

    /**
     * Key names; the only one read in this class is REPORTID, the intent extra holding a report's
     * ID.
     */
    public static final String USERNAME = "User Name";
    public static final String FULLNAME = "Full Name";
    public static final String USEREMAIL = "User Email";
    public static final String AGENTEMAIL = "Agent Email";
    public static final String REPORTID = "ReportID";
    public static final String IGNOREHELP = "Ignore Help";

    public static final int INVENTORY_REPORTTYPE = 1042;

    /**
     * Static, so it is shared by all screens and reassigned by every activity's onCreate; it is
     * null until the first onCreate runs.
     */
    public static SharedPreferences preferences;

    /**
     * Item descriptions under which CRTItem rows are stored and looked up, so changing a string
     * stops matching rows already saved under the old text.
     */
    public static final String SPTIRES = "Spare Tires";
    public static final String ATD = "Auto Tie Downs";
    public static final String BEAMS = "Beams";
    public static final String PLYWOOD = "Plywood";
    public static final String LOCKS = "Locks";
    public static final String STRAPS = "Straps";
    public static final String SKIN_SAVERS = "Skin Savers";
    public static final String FURNITURE_PADS = "Furniture Pads";

    public static final int REQUEST_CODE_CAPTURE_IMAGE = 0;
    public static final int REQUEST_CODE_SELECT_PICTURE = 1;

    /**
     * Refreshed from the database on every onResume, so edits saved by other screens show up here;
     * it stays null until an ID is supplied.
     */
    public CRTReport report;

    public boolean removeSignature;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Requires a theme that supplies an action bar, because getSupportActionBar() returns null
        // otherwise.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

    }


    @Override
    protected void onResume()
    {
        super.onResume();
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            // getInt returns 0 when the bundle has extras but no REPORTID key, so report 0 is
            // requested in that case.
            report = CRTReportDAO.getReport(this, extras.getInt(REPORTID));

        }
        else if(report != null)
        {
            // With no extras, the held report is re-read by its own ID so that changes saved
            // elsewhere are picked up.
            report = CRTReportDAO.getReport(this, report.getId());
        }

        // Runs after report is set so subclasses can fill their views from it; report is still
        // null if neither branch applied.
        initializeUiAndControls();
    }

    public abstract void initializeUiAndControls();

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_photos:
                // Needs a loaded report; its ID is passed under REPORTID, the same key onResume
                // reads in the gallery screen.
                startActivity(new Intent(this, CRTPhotoGalleryActivity.class).putExtra(REPORTID, report.getId()));
                return true;
            case R.id.action_inventory_help:
                CRTUtils.showInventoryHelpDialog(this);
                return true;
        }

        // Items not handled above go to the framework's default handling.
        return super.onOptionsItemSelected(item);
    }

    public String getStringFromField(TextView v)
    {
        return CRTUtils.getStringFromField(v);
    }

    public String getStringFromSpinner(Spinner s)
    {
        return CRTUtils.getStringFromSpinner(s);
    }

    /**
     * Both buttons share one listener, which tells them apart by its which argument
     * (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    public void showSignatureWarning(Context context, DialogInterface.OnClickListener clickListener)
    {

        // create an alert dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Remove Signature?");
        alert.setMessage("This document has already been completed and signed. Any changes made will remove the signature and the document will need to be signed again. Would you like to continue?");

        alert.setPositiveButton("Yes", clickListener);
        alert.setNegativeButton("No", clickListener);
        alert.show();
    }
}
