package com.bridalor.crt.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.bridalor.crt.R;
import com.bridalor.crt.data.access.CRTItemDAO;
import com.bridalor.crt.data.access.CRTReportDAO;
import com.bridalor.crt.data.model.CRTReportStatus;
import com.bridalor.crt.ui.baseActivites.CRTWarehouseActivity;
import com.bridalor.crt.utils.CRTUtils;

/**
 * CRTWarehouseInActivity displays the Warehouse Add screen.
 *
 */

public class CRTWarehouseInActivity extends CRTWarehouseActivity implements View.OnClickListener, DialogInterface.OnClickListener {

    //Freight spinner
    private Spinner freightSpinner;
    //Freight adapter
    private ArrayAdapter<String> freightAdapter;
    //Boolean used to hide/show the trailer number field
    private boolean fromFreight;

    /**
     * Sets the xml layout for the onCreate for CRTWarehouseInActivity
     * @param bundle
     *              Bundle is the saved instance state
     */
    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // The layout is set once here rather than in initializeUiAndControls, so re-running that
        // method refreshes the existing views instead of inflating new ones.
        setContentView(R.layout.activity_crtwarehouse_in);
    }

    /**
     * Initializes the user interface and controls for the CRTWarehouseInActivity activity.
     */
    @Override
    public void initializeUiAndControls() {

        setTitle("Warehouse Add");

        //Set up the spinner
        setUpSpinner();

        furnPadsQty = findViewById(R.id.whi_furniturepad_et);
        skinSaversQty = findViewById(R.id.whi_skinsaver_et);
        locksQty = findViewById(R.id.whi_locks_et);
        plywoodQty = findViewById(R.id.whi_plywood_et);
        beamsQty = findViewById(R.id.whi_beams_et);
        strapsQty = findViewById(R.id.whi_straps_et);
        atdQty = findViewById(R.id.whi_atd_et);

        setItemText("Furniture Pads", furnPadsQty);
        setItemText("Skin Savers", skinSaversQty);
        setItemText("Locks", locksQty);
        setItemText("Plywood", plywoodQty);
        setItemText("Beams", beamsQty);
        setItemText("Straps", strapsQty);
        setItemText("Auto Tie Downs", atdQty);

        trailerNum = findViewById(R.id.whi_receive_et);
        trailerNum.setText(report.getTrailerNum());
        misc = findViewById(R.id.whi_misc_et);
        misc.setText(report.getMisc());
        nextButton = findViewById(R.id.whi_next_button);
        nextButton.setOnClickListener(this);
    }

    /**
     * Click listener for the next FloatingActionButton. Checks if we have filled out all required fields.
     * @param view
     *          The view that was clicked.
     */
    @Override
    public void onClick(View view) {

        // While the freight spinner says "Yes" the trailer number field is hidden, so null is
        // passed in its place and it is not required.
        boolean allFieldsPopulated = CRTUtils.checkIfFieldsArePopulated(furnPadsQty, skinSaversQty, locksQty,
                plywoodQty, beamsQty, strapsQty, atdQty, (fromFreight ? null : trailerNum));

        int id = view.getId(); //Get the view id

        if(id ==  R.id.whi_next_button && allFieldsPopulated) {
            //If report is filled out and we have already signed, allow signature override. Else, continue as normal.
            if (report.getSignaturePath() != null && fieldChangeOccurred())
                showSignatureWarning(this, this);
            else {
                // Saved first so the stored report and items hold these values before only the
                // report ID is passed to the signature screen.
                saveData();
                continueToSignatureActivity();
            }
        }
    }

    /**
     * Continues to the next intent class CRTSignatureActivity.
     */
    public void continueToSignatureActivity() {
        startActivity(new Intent(this, CRTSignatureActivity.class)
                .putExtra("ReportID", report.getId()));
    }

    /**
     * Saves data into the database.
     */
    public void saveData() {
        saveBaseItems();
        report.setRecFromFreight(getStringFromSpinner(freightSpinner));
        report.setMisc(getStringFromField(misc));
        report.setTrailerNum(getStringFromField(trailerNum));
        CRTReportDAO.updateReport(this, report);
    }

    /**
     * Sets up the Freight spinner.
     */
    private void setUpSpinner(){
        freightSpinner = findViewById(R.id.whi_receive_spinner);
        freightAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[]{"No", "Yes"});
        freightAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        freightSpinner.setAdapter(freightAdapter);
        // The adapter order is No, Yes, so index 1 means "Yes"; any other stored value selects
        // "No".
        freightSpinner.setSelection(report.getRecFromFreight().equals("Yes")?1:0);

        //Click listener for the freight spinner
        freightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // trailerNum is assigned in initializeUiAndControls after this setup returns; the
                // callback is dispatched later on the UI thread, by which point it is set.
                // fromFreight decides whether onClick requires the trailer number.
                if(freightSpinner.getItemAtPosition(position).toString().equals("Yes")){
                    trailerNum.setVisibility(View.GONE);
                    fromFreight = true;
                } else {
                    trailerNum.setVisibility(View.VISIBLE);
                    fromFreight = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Used to compare the loaded report to the edit ui to see if fields have been changed
     *
     * @return  Returns true if fields have been changed, else false.
     */
    public boolean fieldChangeOccurred() {
        boolean notEqual;
        int report_id = report.getId();
        CRTItemDAO itemDAO;

        itemDAO = new CRTItemDAO();
        // Must run before saveData, since it compares the screen with the stored item counts and
        // report fields. Each quantity field must hold a whole number, or Integer.parseInt throws
        // NumberFormatException. The || chain skips the remaining lookups after the first
        // difference.
        notEqual = Integer.parseInt(getStringFromField(furnPadsQty)) != itemDAO.getItemByNameAndReportID(this, "Furniture Pads", report_id).getCount();
        notEqual = notEqual || Integer.parseInt(getStringFromField(skinSaversQty)) != itemDAO.getItemByNameAndReportID(this, "Skin Savers", report_id).getCount();
        notEqual = notEqual || Integer.parseInt(getStringFromField(locksQty)) != itemDAO.getItemByNameAndReportID(this, "Locks", report_id).getCount();
        notEqual = notEqual || Integer.parseInt(getStringFromField(plywoodQty)) != itemDAO.getItemByNameAndReportID(this, "Plywood", report_id).getCount();
        notEqual = notEqual || Integer.parseInt(getStringFromField(beamsQty)) != itemDAO.getItemByNameAndReportID(this, "Beams", report_id).getCount();
        notEqual = notEqual || Integer.parseInt(getStringFromField(strapsQty)) != itemDAO.getItemByNameAndReportID(this, "Straps", report_id).getCount();
        notEqual = notEqual || Integer.parseInt(getStringFromField(atdQty)) != itemDAO.getItemByNameAndReportID(this, "Auto Tie Downs", report_id).getCount();
        // The trailer number is compared even while it is hidden.
        notEqual = notEqual || !getStringFromField(trailerNum).equals(report.getTrailerNum());
        notEqual = notEqual || !getStringFromSpinner(freightSpinner).equals(report.getRecFromFreight());
        notEqual = notEqual || !getStringFromField(misc).equals(report.getMisc());

        return notEqual;
    }

    /**
     * Called by showSignatureWarning's alert dialog to either sign again or not.
     *
     * @param dialogInterface
     *              The dialog that was clicked.
     *
     * @param i
     *              The id of the button clicked.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The positive button resets status to started and clears the signature path before
        // saveData stores them, forcing a new signature. Any other button refills the views from
        // saved data, discarding the unsaved edits.
        if(i == DialogInterface.BUTTON_POSITIVE){
            report.setReportStatus(CRTReportStatus.ReportStatus.kCRTStarted);
            report.setSignaturePath(null);
            saveData();
            CRTReportDAO.updateReport(this, report);

            continueToSignatureActivity();
        }
        else
            initializeUiAndControls();
    }
}
