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
 * CRTWarehouseOutActivity displays the Warehouse Remove screen.
 */

public class CRTWarehouseOutActivity extends CRTWarehouseActivity implements View.OnClickListener, DialogInterface.OnClickListener {

    //Spinners for ship and dispose
    private Spinner shipSpinner, disposeSpinner;
    //Adapter for ship spinner
    private ArrayAdapter<String> shipAdapter;
    //Boolean used to hide/show trailer number field (Will only be used by ship)
    private boolean prepForShip;

    /**
     * Sets the xml layout for the onCreate for CRTWarehouseOutActivity
     * @param bundle
     *              Bundle is the saved instance state
     */
    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // The layout is set once here, not in initializeUiAndControls, so re-running that method
        // after the warning dialog refreshes the existing views.
        setContentView(R.layout.activity_crtwarehouse_out);
    }

    /**
     * Initializes the user interface and controls for the CRTWarehouseOutActivity activity.
     */
    @Override
    public void initializeUiAndControls() {

        setTitle("Warehouse Remove");

        //Set up the spinner
        setUpShipSpinner();

        furnPadsQty = findViewById(R.id.who_furniturepad_et);
        skinSaversQty = findViewById(R.id.who_skinsaver_et);
        locksQty = findViewById(R.id.who_locks_et);
        plywoodQty = findViewById(R.id.who_plywood_et);
        beamsQty = findViewById(R.id.who_beams_et);
        strapsQty = findViewById(R.id.who_straps_et);
        atdQty = findViewById(R.id.who_atd_et);

        setItemText("Furniture Pads", furnPadsQty);
        setItemText("Skin Savers", skinSaversQty);
        setItemText("Locks", locksQty);
        setItemText("Plywood", plywoodQty);
        setItemText("Beams", beamsQty);
        setItemText("Straps", strapsQty);
        setItemText("Auto Tie Downs", atdQty);

        trailerNum = findViewById(R.id.who_ship_et);
        trailerNum.setText(report.getTrailerNum());
        misc = findViewById(R.id.who_misc_et);
        misc.setText(report.getMisc());
        disposeSpinner = findViewById(R.id.who_dispose_spinner);
        // Index 1 is chosen only when the stored disposal value is exactly "Yes", so the layout's
        // entries must keep "Yes" second.
        disposeSpinner.setSelection(report.getDisposed().equals("Yes")?1:0);
        nextButton = findViewById(R.id.who_next_button);
        nextButton.setOnClickListener(this);
    }

    /**
     * Click listener for the next FloatingActionButton. Checks if we have filled out all required fields.
     * @param view
     *          The view that was clicked.
     */
    @Override
    public void onClick(View view) {

        // While the ship spinner says "Yes" the trailer number field is hidden, so null is passed
        // in its place and it is not required.
        boolean allFieldsPopulated = CRTUtils.checkIfFieldsArePopulated(furnPadsQty, skinSaversQty, locksQty,
                plywoodQty, beamsQty, strapsQty, atdQty, (prepForShip ? null : trailerNum));
        int id = view.getId(); //Get the view id

        if(id ==  R.id.who_next_button && allFieldsPopulated) {
            //If report is filled out and we have already signed, allow signature override. Else, continue as normal.
            if (report.getSignaturePath() != null && fieldChangeOccurred())
                showSignatureWarning(this, this);
            else {
                // Saved first so the stored report and items match the screen before only the
                // report ID is handed to the signature screen.
                saveData();
                continueToSignatureActivity();
            }
        }
    }

    /**
     * Continues to the next intent activity CRTSignatureActivity.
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
        report.setPrepForShip(getStringFromSpinner(shipSpinner));
        report.setMisc(getStringFromField(misc));
        report.setTrailerNum(getStringFromField(trailerNum));
        report.setDisposed(getStringFromSpinner(disposeSpinner));
        CRTReportDAO.updateReport(this, report);
    }

    /**
     * Sets up the ship spinner.
     */
    private void setUpShipSpinner(){
        shipSpinner = findViewById(R.id.who_ship_spinner);
        shipAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[]{"No", "Yes"});
        shipAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shipSpinner.setAdapter(shipAdapter);
        // The adapter order is No, Yes, so index 1 means "Yes"; any other stored value selects
        // "No".
        shipSpinner.setSelection(report.getPrepForShip().equals("Yes")?1:0);

        //Click listener for the ship spinner
        shipSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // trailerNum is assigned in initializeUiAndControls after this setup returns; the
                // callback arrives later on the UI thread, once it is set. prepForShip decides
                // whether onClick requires the trailer number.
                if(shipSpinner.getItemAtPosition(position).toString().equals("Yes")) {
                    trailerNum.setVisibility(View.GONE);
                    prepForShip = true;
                } else {
                    trailerNum.setVisibility(View.VISIBLE);
                    prepForShip = false;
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

        // Must run before saveData, as it compares the screen with stored item counts and report
        // fields. Quantity fields must hold whole numbers, or Integer.parseInt throws
        // NumberFormatException. The || chain skips the later lookups once one value differs.
        notEqual = Integer.parseInt(getStringFromField(furnPadsQty)) != CRTItemDAO.getItemByNameAndReportID(this, "Furniture Pads", report_id).getCount();
        notEqual = notEqual || Integer.parseInt(getStringFromField(skinSaversQty)) != CRTItemDAO.getItemByNameAndReportID(this, "Skin Savers", report_id).getCount();
        notEqual = notEqual || Integer.parseInt(getStringFromField(locksQty)) != CRTItemDAO.getItemByNameAndReportID(this, "Locks", report_id).getCount();
        notEqual = notEqual || Integer.parseInt(getStringFromField(plywoodQty)) != CRTItemDAO.getItemByNameAndReportID(this, "Plywood", report_id).getCount();
        notEqual = notEqual || Integer.parseInt(getStringFromField(beamsQty)) != CRTItemDAO.getItemByNameAndReportID(this, "Beams", report_id).getCount();
        notEqual = notEqual || Integer.parseInt(getStringFromField(strapsQty)) != CRTItemDAO.getItemByNameAndReportID(this, "Straps", report_id).getCount();
        notEqual = notEqual || Integer.parseInt(getStringFromField(atdQty)) != CRTItemDAO.getItemByNameAndReportID(this, "Auto Tie Downs", report_id).getCount();
        // The trailer number is compared even while it is hidden.
        notEqual = notEqual || !getStringFromField(trailerNum).equals(report.getTrailerNum());
        notEqual = notEqual || !getStringFromSpinner(shipSpinner).equals(report.getPrepForShip());
        notEqual = notEqual || !getStringFromSpinner(disposeSpinner).equals(report.getDisposed());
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
        // saveData stores them, so the report must be signed again. Any other button refills the
        // views from saved data, dropping the unsaved edits.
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
