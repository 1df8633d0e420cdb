/*
 * Edits one stored vehicle for a customer, or creates a new one, through a form of text fields.
 * The customer id and optional vehicle id arrive as intent extras; getData loads the vehicle and
 * bindView fills the fields from it when one exists. Saving from the menu copies every field back
 * into the vehicle and requires a positive declared value. It then writes the vehicle to the
 * survey database and opens the pre-ship checklist for it. The editor closes itself only when that
 * checklist reports back with a finish flag.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOAutoInventoryVehicleDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.PVOVehicle;

/**
 * MobileMover activity for editing a PVO Vehicle.
 */
public class PVOAutoInventoryEditVehicleActivity extends MMBaseActivity {

	private EditText declaredValue;
	private EditText type;
	private EditText year;
	private EditText make;
	private EditText model;
	private EditText color;
	private EditText vin;
	private EditText license;
	private EditText licenseState;
	private EditText odometer;

	/**
	 * Stays null when no stored vehicle matches vehicleID; the save action then creates a fresh
	 * one.
	 */
	private PVOVehicle vehicle;
	private long customerID;
	/**
	 * Holds -1 when the intent carries no vehicle id, and any value of zero or less is treated as
	 * a vehicle not yet saved.
	 */
	private int vehicleID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Gives the base class a non-null bundle even on a first launch.
		if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }

        super.onCreate(savedInstanceState);

		setContentView(R.layout.auto_inventory_edit_vehicle_layout);

		customerID = this.getIntent().getExtras().getLong("CustomerId");
		vehicleID = this.getIntent().getExtras().getInt("VehicleID", -1);

		this.setTitle("Vehicle Details");
	}

	@Override
	protected void bindView() {
		declaredValue = findViewById(R.id.etVehicleDeclaredValue);
		type = findViewById(R.id.etVehicleType);
		year = findViewById(R.id.etVehicleYear);
		make = findViewById(R.id.etVehicleMake);
		model = findViewById(R.id.etVehicleModel);
		color = findViewById(R.id.etVehicleColor);
		vin = findViewById(R.id.etVehicleVIN);
		license = findViewById(R.id.etVehicleLicensePlate);
		licenseState = findViewById(R.id.etVehicleLicenseState);
		odometer = findViewById(R.id.etVehicleOdometerMileage);

		// Without a loaded vehicle the fields keep their layout defaults; zero numbers are shown
		// as blank instead of "0", so saving an untouched blank writes 0 again.
		if (vehicle != null) {
			declaredValue.setText(vehicle.getDeclaredValue() > 0 ? String.valueOf(vehicle.getDeclaredValue()) : "");
			type.setText(vehicle.getType());
			year.setText(vehicle.getYear() > 0 ? Integer.toString(vehicle.getYear()) : "");
			make.setText(vehicle.getMake());
			model.setText(vehicle.getModel());
			color.setText(vehicle.getColor());
			vin.setText(vehicle.getVinNumber());
			license.setText(vehicle.getLicensePlateNumber());
			licenseState.setText(vehicle.getLicenseState());
			odometer.setText(vehicle.getOdometerMileage() > 0 ? Integer.toString(vehicle.getOdometerMileage()) : "");
		}
	}

	@Override
	protected boolean saveData() {
		return false;
	}

	@Override
	protected void getData() {
		// For a new vehicle this lookup runs with -1.
		vehicle = PVOAutoInventoryVehicleDao.getVehicle(MMDatabaseHelper.getSurveyDb(), vehicleID);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.edit_pvo_vehicle_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			//Navigate back to parent activity.
			finish();
		}
		else if (id == R.id.SavePVOVehicle) {
			if (vehicle == null) vehicle = new PVOVehicle();
			try {
				// Empty or non-numeric input such as "abc" throws here and becomes 0, which the
				// declared value check below then rejects.
				vehicle.setDeclaredValue(Integer.parseInt(declaredValue.getText().toString()));
			}
			catch (NumberFormatException e) {
				e.printStackTrace();
				vehicle.setDeclaredValue(0);
			}
			vehicle.setCustomerID(customerID);
			// Blank text fields are stored as empty strings and blank numeric fields as 0.
			vehicle.setType(!AndroidUtils.isStringNullOrEmpty(type.getText().toString()) ? type.getText().toString() : "");
			vehicle.setYear(!AndroidUtils.isStringNullOrEmpty(year.getText().toString()) ? AndroidUtils.tryParseInt(year.getText().toString()) : 0);
			vehicle.setMake(!AndroidUtils.isStringNullOrEmpty(make.getText().toString()) ? make.getText().toString() : "");
			vehicle.setModel(!AndroidUtils.isStringNullOrEmpty(model.getText().toString()) ? model.getText().toString() : "");
			vehicle.setColor(!AndroidUtils.isStringNullOrEmpty(color.getText().toString()) ? color.getText().toString() : "");
			vehicle.setVinNumber(!AndroidUtils.isStringNullOrEmpty(vin.getText().toString()) ? vin.getText().toString() : "");
			vehicle.setLicensePlateNumber(!AndroidUtils.isStringNullOrEmpty(license.getText().toString()) ? license.getText().toString() : "");
			vehicle.setLicenseState(!AndroidUtils.isStringNullOrEmpty(licenseState.getText().toString()) ? licenseState.getText().toString() : "");
			vehicle.setOdometerMileage(!AndroidUtils.isStringNullOrEmpty(odometer.getText().toString()) ? AndroidUtils.tryParseInt(odometer.getText().toString()) : 0);

			// Declared Value
			if (vehicle.getDeclaredValue() <= 0) {
				showDeclaredValueRequired();
				return false;
			}

			long saved = PVOAutoInventoryVehicleDao.savePVOVehicle(MMDatabaseHelper.getSurveyDb(), vehicle);
			// A new vehicle goes on under the id it was saved with.
			if (vehicleID <= 0) vehicleID = (int) saved;

			Toast.makeText(this, "Saving Vehicle...", Toast.LENGTH_SHORT).show();

			// The checklist gets the same customer and vehicle ids; its reply arrives in
			// onActivityResult with request code 0.
			this.startActivityForResult(new Intent(this, PVOVehiclePreShipChecklistActivity.class).putExtra("CustomerId", customerID).putExtra("VehicleID", vehicleID), 0);
		}
		else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void showDeclaredValueRequired() {
		new AlertDialog.Builder(this).setTitle("Declared Value Required").setMessage("You must have a declared value entered to save this vehicle").setPositiveButton("OK", null).show();
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		// A cancelled checklist, or one returned without a true finish extra, leaves this editor
		// open so the vehicle can be edited and saved again.
		if (resCode == RESULT_OK) {
			if (data != null && data.hasExtra("finish")) {
				if (data.getBooleanExtra("finish", false)) {
					//If we got the finish marker, this activity can now end.
					finish();
				}
			}
		}
	}
}
