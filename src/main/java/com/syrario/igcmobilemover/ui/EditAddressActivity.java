/*
 * Edits one customer address, or creates one, as a Location record in the survey database.
 * onCreate reads the customer id, location id and location type from the launching intent and sets
 * up the form widgets. onResume loads the Location only when none was restored, then copies it
 * into the widgets. The Done button and Back validate the form, copy the widget text back into the
 * Location, save it, and return the saved location id as the result; Discard returns
 * RESULT_CANCELED. The shared Location field is refreshed from the widgets before the instance
 * state is saved, so a recreated activity keeps unsaved edits.
 */
package com.syrario.igcmobilemover.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.Location;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.Map;
import com.syrario.igcmobilemover.datamodel.PricingMode;

/**
 * Activity for Editing or Creating an Address record.
 *
 */
public class EditAddressActivity extends MMSimpleActivity {

    /**
     * Owning customer; used to load the customer, check server sourcing and look up the sequence
     * numbers already in use.
     */
    private long customerId;
    /**
     * A value of -1 makes getData create a new location; after a save it holds the id returned by
     * saveLocation.
     */
    private long locationId;
    /**
     * Types 1 and 3 hide the name and sequence fields and skip the duplicate-sequence check.
     */
    private short locationType;

    /**
     * Working copy that the widgets edit; stays null until getData runs or a saved instance state
     * restores it.
     */
    private Location location;

    private EditText tvName;
    private EditText tvLastName;
    private EditText tvFirstName;
    private EditText tvCompanyName;
    private EditText tvAddress1;
    private EditText tvAddress2;
    private EditText tvCity;
    private EditText tvState;
    private EditText tvZip;
    private EditText edtSeqNo;
    private Spinner countrySpinner;
    private ArrayAdapter<String> countryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_address_layout);

        // get params from the intent
        customerId = this.getIntent().getExtras().getLong("CustomerId");
        locationId = this.getIntent().getExtras().getLong("LocationId");
        locationType = this.getIntent().getExtras().getShort("LocationType");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        initializeControls();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onRestoreInstanceState runs before onResume, so a restored Location is kept rather than
        // reloaded, which would drop the user's edits.
        if (location == null) getData();

        // The widgets are always rewritten from the Location, so the Location must already hold
        // any edits worth keeping.
        bindView();
    }

    @Override
    public void onBackPressed() {
        // Back saves like Done rather than discarding; an invalid form keeps the user on the
        // screen and shows every error message.
        String strError = validateLocation();
        if (strError == null) {
            saveData();
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(this).setMessage(strError).setPositiveButton(android.R.string.ok, null)
                    .setTitle("Location").show();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // This key must match the one read in onRestoreInstanceState; it is separate from the
        // "CustomerId" intent extra.
        outstate.putLong("CustmomerId", customerId);
        outstate.putLong("LocationId", locationId);
        outstate.putShort("LocationType", locationType);

        // Copies the widget text into the Location first, so the parceled object includes unsaved
        // edits.
        updateLocationObject();
        outstate.putParcelable("Location", location);
    }

    @Override
    public void onRestoreInstanceState(Bundle instate) {
        super.onRestoreInstanceState(instate);
        customerId = instate.getLong("CustmomerId");
        locationId = instate.getLong("LocationId");
        locationType = instate.getShort("LocationType");
        location = instate.getParcelable("Location");
    }

    /**
     * Handler for the click of the map (globe) button.
     * @param view source view
     */
    public void mapButtonClick(View view) {
        // The map is launched only after the user confirms this warning; Cancel does nothing.
        new AlertDialog.Builder(this).setTitle("Launching Maps Application").setMessage(
                "WARNING: This action will launch an external Maps application for this location.  " + getResources().getString(R.string.app_name) +
                        " is not responsible for any directions provided which may not account for truck routes.")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The Location is refreshed from the widgets so the map query uses the
                        // address as currently typed, not as last saved.
                        updateLocationObject();
                        // The five encoded parts are joined with '+', e.g. "12 Elm", an empty second line,
                        // "Town", "ST", "12345" give "geo:0,0?q=12%20Elm++Town+ST+12345".
                        Intent loadmap = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(String.format("geo:0,0?q=%s+%s+%s+%s+%s",
                                        Uri.encode(AndroidUtils.coalesce(location.getAddress1(), "")),
                                        Uri.encode(AndroidUtils.coalesce(location.getAddress2(), "")),
                                        Uri.encode(AndroidUtils.coalesce(location.getCity(), "")),
                                        Uri.encode(AndroidUtils.coalesce(location.getState(), "")),
                                        Uri.encode(AndroidUtils.coalesce(location.getZip(), "")))));
                        startActivity(loadmap);
                    }
                }).setNegativeButton("Cancel", null).show();
    }

    /**
     * Handler for the click of the Done (accept changes) button.
     * @param view source view
     */
    public void doneButtonClick(View view) {
        // Same validate-then-save flow as Back, but it closes the activity with finish().
        String strError = validateLocation();
        if (strError == null) {
            saveData();
            finish();
        } else {
            new AlertDialog.Builder(this).setMessage(strError).setPositiveButton(android.R.string.ok, null)
                    .setTitle("Location").show();
        }
    }

    /**
     * Handler for the click of the Discard (discard changes) button.
     * @param view source view
     */
    public void discardButtonClick(View view) {
        // Nothing is written back, so edits since the last save are lost.
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void bindView() {
        tvName.setText(location.getName());
        tvLastName.setText(location.getLastName());
        tvFirstName.setText(location.getFirstName());
        tvCompanyName.setText(location.getCompanyName());
        tvAddress1.setText(location.getAddress1());
        tvAddress2.setText(location.getAddress2());
        tvCity.setText(location.getCity());
        tvState.setText(location.getState());
        tvZip.setText(location.getZip());
        // The country spinner is hidden, but setting its selection still fires its listener, which
        // sets up the zip field for that country.
        countrySpinner.setSelection(countryAdapter.getPosition(location.getCountry()));

        edtSeqNo.setText(Long.toString(location.getSequenceNo()));

        // In this flavor the sequence field is hidden for every location type, not only for types
        // 1 and 3.
        if (AppFunctionality.isSirvaFlavor()) {
            edtSeqNo.setVisibility(View.GONE);
        }

        // Locks the text fields of customers that came from the server; the hidden country spinner
        // is left unchanged.
        if (AppFunctionality.lockFieldsOnSourcedFromServer()) {
            boolean isFromServer = BusinessRules.getIsCustomerSourcedFromServer(customerId);
            if (isFromServer) {
                tvName.setEnabled(false);
                tvLastName.setEnabled(false);
                tvFirstName.setEnabled(false);
                tvCompanyName.setEnabled(false);
                tvAddress1.setEnabled(false);
                tvAddress2.setEnabled(false);
                tvCity.setEnabled(false);
                tvState.setEnabled(false);
                tvZip.setEnabled(false);
                edtSeqNo.setEnabled(false);
            }
        }
    }

    protected void getData() {
        if (locationId == -1) {
            // Create a new location
            location = BusinessRules.getNewLocation(MMDatabaseHelper.getSurveyDb(), customerId, locationType);
        } else {
            // get existing location
            location = BusinessRules.getLocation(MMDatabaseHelper.getSurveyDb(), locationId);
        }
    }

    /**
     * Validates again, because callers reach this method from more than one path.
     */
    protected boolean saveData() {
        boolean zipCodeDiffered = false;
        String strError = validateLocation();
        if (strError == null) {
            // The zip comparison must run before updateLocationObject, which overwrites the stored
            // zip. For example, a stored "12345" and a typed "54321" set the flag when
            // validateLocations returns true for this customer.
            if ((location.getZip() == null && tvZip.getText() != null)
                    || (!location.getZip().contentEquals(tvZip.getText()) && BusinessRules.validateLocations(MMDatabaseHelper.getSurveyDb(), customerId))) {
                zipCodeDiffered = true;
            }

            updateLocationObject();
            // Stores the returned id, so a new location (id -1) now carries its real id into the
            // result and into later saves.
            locationId = BusinessRules.saveLocation(MMDatabaseHelper.getSurveyDb(), getApplicationContext(), location, zipCodeDiffered);

            // The caller receives the saved location id through the result intent.
            PVOBundleSettings bundleSettings = new PVOBundleSettings(new Intent());
            bundleSettings.setLocationId(locationId);
            setResult(RESULT_OK, bundleSettings.getIntent());

            return true;
        } else {
            return false;
        }
    }

    /**
     * Must run in onCreate before the first bindView, which uses every widget field assigned here.
     */
    private void initializeControls() {
        // location types 1 and 3 hide the name and sequence fields
        edtSeqNo = this.findViewById(R.id.locationSequenceNo);
        edtSeqNo.setVisibility((locationType == 1 || locationType == 3)
                ? (View.GONE) : (View.VISIBLE));
        tvName = this.findViewById(R.id.location_name);
        tvName.setVisibility((locationType == 1 || locationType == 3)
                ? (View.GONE) : (View.VISIBLE));
        tvLastName = this.findViewById(R.id.location_last_name);
        tvLastName.setVisibility((locationType == 1 || locationType == 3)
                ? (View.GONE) : (View.VISIBLE));
        tvFirstName = this.findViewById(R.id.location_first_name);
        tvFirstName.setVisibility((locationType == 1 || locationType == 3)
                ? (View.GONE) : (View.VISIBLE));
        tvCompanyName = this.findViewById(R.id.location_company_name);
        tvCompanyName.setVisibility((locationType == 1 || locationType == 3)
                ? (View.GONE) : (View.VISIBLE));
        tvAddress1 = this.findViewById(R.id.location_address1);
        tvAddress2 = this.findViewById(R.id.location_address2);
        tvCity = this.findViewById(R.id.location_city);
        tvState = this.findViewById(R.id.location_state);
        tvZip = this.findViewById(R.id.location_zip);
        countrySpinner = this.findViewById(R.id.EditAddressCountrySpinner);

        countrySpinner.setPrompt("Select Country");
        countryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                BusinessRules.getCountryList(MMDatabaseHelper.getSurveyDb()));
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countryAdapter);

        // The spinner is hidden, but its listener still runs whenever bindView sets a selection.
        countrySpinner.setVisibility(View.GONE);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
                // For this country the zip field is numeric and limited to 5 characters.
                if (countrySpinner.getItemAtPosition(position).toString().contentEquals("UNITED STATES OF AMERICA")) {
                    tvZip.setInputType(InputType.TYPE_CLASS_NUMBER);

                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(5);
                    tvZip.setFilters(FilterArray);
                } else if (countrySpinner.getItemAtPosition(position).toString().contentEquals("CANADA")) {
                    // For Canada the input is uppercase text limited to 7 characters.
                    tvZip.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(7);
                    tvZip.setFilters(FilterArray);
                } else {
                    tvZip.setInputType(InputType.TYPE_CLASS_TEXT);
                    // An empty filter array removes any length limit left by an earlier country
                    // selection.
                    InputFilter[] FilterArray = new InputFilter[0];
                    tvZip.setFilters(FilterArray); //clear any length restriction we might have
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do Nothing
            }
        });

        // Canadian pricing modes relabel the zip and state hints and switch the zip field to
        // uppercase text. A later spinner selection callback can replace this input type.
        Customer customer = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), customerId);
        if (customer.getPricingMode() == PricingMode.CN_GOV || customer.getPricingMode() == PricingMode.CN_NON_GOV) {
            tvZip.setHint("PC");
            tvState.setHint("Prov");
            tvZip.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }

    }

    /**
     * Collects every failed check into one message, separated by blank lines; returns null only
     * when all checks pass.
     */
    private String validateLocation() {
        StringBuilder errors = new StringBuilder();
        // A zip code is required for every location type.
        if (tvZip.getText().length() == 0) {
            errors.append("Please make sure you have a location zip code entered before saving this location.\n\n");
        }

        // The visibility of the name field stands for whether this location type uses the name and
        // sequence fields.
        if (tvName.getVisibility() == View.VISIBLE && tvName.getText().length() == 0) {
            errors.append("Please make sure you have a location name entered before saving this location.\n\n");
        }

        if (tvName.getVisibility() == View.VISIBLE && edtSeqNo.length() == 0) {
            errors.append("You must specify a sequence number.\n\n");
        }
        if (locationType != 1 && locationType != 3 && edtSeqNo.length() != 0) {
            // Maps each sequence number in use for this customer and type to the location id using
            // it.
            Map<Integer, Integer> sequenceNumbersInUse = BusinessRules.getSequenceNumbersInUse(MMDatabaseHelper.getSurveyDb(), customerId,
                    locationType);
            Integer locationIdUsingSequence = sequenceNumbersInUse.get(Integer.parseInt(edtSeqNo.getText().toString()));

            // The Integer is unboxed and compared numerically with the long id, so a location may
            // keep its own number. For example, if sequence 2 belongs to location 15, editing
            // location 15 passes while editing location 20 fails.
            if (locationIdUsingSequence != null && locationIdUsingSequence != locationId) {
                errors.append("You must specify a sequence number that isn't already used.\n\n");
            }
        }

        return errors.length() == 0 ? null : errors.toString();
    }

    /**
     * Copies every text field into the Location; the country is not copied.
     */
    private void updateLocationObject() {
        location.setName(tvName.getText().toString());
        location.setLastName(tvLastName.getText().toString());
        location.setFirstName(tvFirstName.getText().toString());
        location.setCompanyName(tvCompanyName.getText().toString());
        location.setAddress1(tvAddress1.getText().toString());
        location.setAddress2(tvAddress2.getText().toString());
        location.setCity(tvCity.getText().toString());
        location.setState(tvState.getText().toString());
        location.setZip(tvZip.getText().toString());
        // An empty sequence field leaves the Location's previous sequence number unchanged.
        if (edtSeqNo.length() != 0) {
            location.setSequenceNo(Integer.parseInt(edtSeqNo.getText().toString()));
        }
    }


}
