/*
 * Lists a customer's auto inventory vehicles and gathers a signature for each one before the
 * report preview can open. getData loads the vehicles and bindView shows them. Tapping a vehicle
 * makes captureVehicleSignature ask for a printed name in a dialog. startSignatureActivity then
 * opens SignatureActivity with the customer, the vehicle and an origin or destination signature
 * type. The Next menu item runs verifyAllVehiclesAreSigned and opens PVOReportPreviewActivity only
 * when every non-null vehicle has a declared value and a stored signature, while saveData writes
 * nothing.
 */
package com.syrario.igcmobilemover.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOAutoInventoryVehicleDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.PVOVehicle;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.List;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;

public class PVOVehicleSignaturesActivity extends MMBaseActivity {

	private long customerID;
	private PVONavItems pvoNavItem;
	private ListView lv;
	private List<PVOVehicle> vehicleList;
	private PVOAutoInventoryListAdapter adapter;
	/**
	 * Read from the launching intent; it picks the origin or destination signature type whenever a
	 * signature capture is started.
	 */
	private boolean isOrigin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Gives the base class an empty bundle instead of null on first creation.
		super.onCreate(savedInstanceState != null ? savedInstanceState : new Bundle());
		this.setContentView(R.layout.auto_inventory_vehicle_list);
		PVOBundleSettings settings = new PVOBundleSettings(getIntent());
		this.customerID = settings.getCustomerID();
		this.pvoNavItem = settings.getPVONavItem();
		this.isOrigin = settings.getIsOrigin();
	}

	@Override
	protected void bindView() {
		this.lv = findViewById(android.R.id.list);
		this.lv.setEmptyView(findViewById(android.R.id.empty));
		// This reads vehicleList, so getData must have filled it first. The last flag is true only
		// when the nav item's report type is the origin auto inventory.
		this.adapter = new PVOAutoInventoryListAdapter(this, -1, vehicleList, this.customerID, true, pvoNavItem.getReportTypeId() == PVONavItemsUtil.AUTO_INVENTORY_ORIG);
		this.lv.setAdapter(this.adapter);
		this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes vehicleList directly, which lines up with the rows
				// because the adapter was built from this same list.
				PVOVehicle vehicle = vehicleList.get(position);
				captureVehicleSignature(vehicle.getVehicleID());
			}
		});
	}

	private void captureVehicleSignature(final long vehicleID) {
		Customer c = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), this.customerID);
		// Trimmed so that an empty first or last name leaves no stray space in the title; for
		// example, an empty first name yields just the last name.
		final String title = (c.getFirstName()+" "+c.getLastName()).trim();
		AlertDialog.Builder builder = new AlertDialog.Builder(PVOVehicleSignaturesActivity.this);
		builder.setTitle(title);

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams") View v = inflator.inflate(R.layout.single_field_input_layout, null);
		// The field is looked up in the inflated dialog view, not the activity, and the Save
		// listener below reads it.
		final EditText input = v.findViewById(R.id.input);
		
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		
		builder.setView(v);
		// Add action buttons
		builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				String name = input.getText().toString();
				// An empty entry just closes the dialog without opening the signature screen.
				if (name != null && name.length() > 0) {
					startSignatureActivity(vehicleID, name);
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}

	private void startSignatureActivity(long vehicleID, String name) {
		Intent intent = new Intent(this, SignatureActivity.class);
		PVOBundleSettings settings = new PVOBundleSettings(intent);
		// The signature is keyed to this vehicle ID as its reference. Its type is the
		// vehicle-origin constant on origin screens and the vehicle-destination constant
		// otherwise.
		settings = settings
				.setCustomerID(this.customerID)
				.setSignatureReferenceID(vehicleID)
				.setSignatureId(isOrigin ? PVONavItemsUtil.PVO_SIGNATURE_TYPE_AUTO_INVENTORY_VEHICLE_ORIG : PVONavItemsUtil.PVO_SIGNATURE_TYPE_AUTO_INVENTORY_VEHICLE_DEST)
				.setPrintedName(name);
		// Started for a result with request code 300.
		this.startActivityForResult(settings.getIntent(), 300);
	}

	@Override
	protected boolean saveData() {
		return false;
	} // ends saveData method

	@Override
	protected void getData() {
		this.vehicleList = PVOAutoInventoryVehicleDao.getVehiclesForCustomer(MMDatabaseHelper.getSurveyDb(), this.customerID);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pvo_vehicle_checklist_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.PVOVehicleChecklistNext:
			// Any missing value or signature shows a message and leaves the user on this screen.
			if (this.verifyAllVehiclesAreSigned()) {
				// Done. Go to the report preview
				PVOBundleSettings pvoSettings = new PVOBundleSettings(getIntent());
				Customer c = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), pvoSettings.getCustomerID());
				String name = pvoSettings.getCustomerName();
				Intent intent = new Intent(this, PVOReportPreviewActivity.class);
				intent = new PVOBundleSettings(intent).setCustomerID(this.customerID).setCustomerName(name)
						.setPVONavItem(this.pvoNavItem)
						.setReportName(this.pvoNavItem.getNavDescription()).getIntent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Walks vehicleList in order and stops at the first problem, showing one message box and
	 * returning false. Null entries are skipped, and an empty list returns true. A vehicle with
	 * declared value 0 fails before its signature is even checked.
	 */
	private boolean verifyAllVehiclesAreSigned() {
		for (int i = 0; i < vehicleList.size(); i++) {
			PVOVehicle v = vehicleList.get(i);
			if (v != null) {
				if (v.getDeclaredValue() == 0) {
					BusinessRules.showMessageBox(this, "Declared Value Missing", "You must have a declared value entered " +
							"for all vehicles before you can generate a report.");
					return false;
				}

				// Looks up the signature by customer, vehicle and the nav item's first signature
				// ID narrowed to short; a null result means this vehicle is unsigned.
				if (BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), (short) this.pvoNavItem.getSignatureIds()[0], this.customerID,
						v.getVehicleID()) == null) {
					// Warning, not all vehicles are signed
					BusinessRules.showMessageBox(this, "Signatures Missing", "All vehicles must be signed before you can generate a report.");
					return false;
				}
			}
		}

		return true;
	}

} // ends class
