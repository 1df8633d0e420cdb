package com.bridalor.crt.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bridalor.crt.R;
import com.bridalor.crt.data.access.CRTReportDAO;
import com.bridalor.crt.data.model.CRTReportStatus;
import com.bridalor.crt.ui.baseActivites.CRTWarehouseActivity;
import com.bridalor.crt.utils.CRTUtils;

/**
 * CRTTrailerPadActivity displays the Finish Prep screen.
 */
public class CRTTrailerPadActivity extends CRTWarehouseActivity implements View.OnClickListener, DialogInterface.OnClickListener {

    //Spinners
    private Spinner padsSpinner, debrisSpinner;

    //EditText fields
    private EditText doorSealNumbers, remarks;

    //Our next button
    private FloatingActionButton next;

    /**
     * Initializes the user interface and controls for the CRTTrailerPadActivity activity.
     */
    @Override
    public void initializeUiAndControls() {

        //Set xml layout
        setContentView(R.layout.activity_crttrailer_pad);

        //Set the title
        setTitle("Finish Prep");

        //Get the spinners
        padsSpinner = findViewById(R.id.tp_pads_spinner);
        // Index 1 is chosen only when the stored value is exactly "Yes" and anything else selects
        // index 0, so the layout's spinner entries must keep "Yes" in second place.
        padsSpinner.setSelection(report.getPads().equals("Yes")?1:0);
        debrisSpinner = findViewById(R.id.tp_debris_spinner);
        debrisSpinner.setSelection(report.getDebris().equals("Yes")?1:0);

        //Get the report editTexts
        remarks = findViewById(R.id.tp_remarks_et);
        remarks.setText(report.getRemarks());
        doorSealNumbers = findViewById(R.id.tp_seals_et);
        doorSealNumbers.setText(report.getDoorSealNums());

        //Set up the next button
        next = findViewById(R.id.tp_next_button);
        next.setOnClickListener(this);
    }

    /**
     * Inflates the action bar buttons.
     * @param menu
     *          The menu to use for options.
     *
     * @return   The result of the superclass implementation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crt_pad_action_bar_buttons, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Click listener for the next FloatingActionButton.
     * @param view
     *          The view that was clicked.
     */
    @Override
    public void onClick(View view) {

        // Only the door seal numbers are required on this screen; remarks may be left empty.
        boolean allFieldsPopulated = CRTUtils.checkIfFieldsArePopulated(doorSealNumbers);

        int id = view.getId();

        if(id ==  R.id.tp_next_button && allFieldsPopulated) {
            //If report is filled out and we have already signed, allow signature override. Else, continue as normal.
            if (report.getSignaturePath() != null && fieldChangeOccurred())
                showSignatureWarning(this, this);
            else {
                // Saved first so the stored report holds these values before only its ID is handed
                // to the signature screen.
                saveData();
                continueToSignatureActivity();
            }
        }
    }

    /**
     * Continues to the CRTSignatureActivity
     */
    public void continueToSignatureActivity() {
        startActivity(new Intent(this, CRTSignatureActivity.class)
                .putExtra("ReportID", report.getId()));
    }

    /**
     * Switches between the options.
     * @param item
     *          The selected menu item
     *
     * @return   True if the item was handled here, else the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId(); //Grabbing the id

        if(id == R.id.action_photos){ //If it's the photos gallery icon
            // Edits are written out before leaving for the gallery so they are not lost while
            // away, unless the report is signed and they differ, which must go through next.
            if (report.getSignaturePath() == null || !fieldChangeOccurred())
                saveData();
            startActivity(new Intent(this, CRTPhotoGalleryActivity.class)
                    .putExtra("ReportID", report.getId()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saves the data to the database
     */
    public void saveData(){
        report.setDoorSealNums(getStringFromField(doorSealNumbers));
        report.setPads(getStringFromSpinner(padsSpinner));
        report.setDebris(getStringFromSpinner(debrisSpinner));
        report.setRemarks(getStringFromField(remarks));
        CRTReportDAO.updateReport(this, report);
    }

    /**
     * Used to compare the loaded report to the edit ui to see if fields have been changed
     *
     * @return  Returns true if fields have been changed, else false.
     */
    public boolean fieldChangeOccurred(){
        // Compares the screen against the report as last saved, so this must run before saveData,
        // which copies the screen into the report and would make every comparison equal. The ||
        // chain stops at the first difference.
        return !getStringFromSpinner(padsSpinner).equals(report.getPads()) ||
                !getStringFromSpinner(debrisSpinner).equals(report.getDebris()) ||
                !getStringFromField(remarks).equals(report.getRemarks()) ||
                !getStringFromField(doorSealNumbers).equals(report.getDoorSealNums());
    }

    /**
     * Called by showSignatureWarning's alert dialog to either sign again or not
     *
     * @param dialogInterface
     *              The dialog that was clicked
     *
     * @param i
     *              The id of the button clicked
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Any other button re-runs initializeUiAndControls, which sets the layout again and
        // refills it from the report, discarding the edits that raised the warning.
        if(i == DialogInterface.BUTTON_POSITIVE){
            // Status goes back to started and the signature path is cleared before saveData, so
            // its update stores both and the report must be signed again.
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
