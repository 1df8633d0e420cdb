/*
 * Lets the user pick a wireframe type for one auto inventory vehicle or bulky inventory item, then
 * moves on to the matching damage screen. getData builds a map from type ID to label, and bindView
 * shows it sorted by ID with the incoming type preselected. Taps update selectedWireframeTypeID,
 * while the static currentWireframeTypeID holds the type last confirmed. When Next confirms a
 * change away from a positive type that has damages, those damages are deleted after the user
 * agrees. saveData writes the selected type to the vehicle or item record, and Back restores the
 * confirmed type.
 */
package com.syrario.igcmobilemover.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOAutoInventoryVehicleDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOBulkyInventoryItemDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOWireframeDamagesDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.PVOVehicle;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.datamodel.pvo.PVOVehicleCheckListItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOWireframeDamage;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Activity for selecting wireframe type.
 */
public class PVOVehiclesWireFrameTypeActivity extends MMBaseActivity {
	private long customerID;
	private boolean isAutoInventory;
	private boolean isOrigin;
	/**
	 * Holds the vehicle ID for auto inventory or the bulky item ID otherwise; it is used both to
	 * load the record and to find its damages.
	 */
	private long wireframeItemID;
	private PVONavItems navItem;
	private SelectItemsAdapter adapter;
	HashMap<Integer, String> wireframeTypes = null;
	/**
	 * Static, so it is shared by all instances of this activity and outlives each one. getSettings
	 * resets it from the intent on every creation.
	 */
	private static int currentWireframeTypeID;
	private int selectedWireframeTypeID;
	private int inventoryTypeID;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState != null ? savedInstanceState : new Bundle());
		this.setContentView(R.layout.pvo_vehicle_wireframe_type_layout);
		this.getSettings();
	}

	private void getSettings() {
		PVOBundleSettings settings = new PVOBundleSettings(getIntent());
		this.customerID = settings.getCustomerID();
		this.wireframeItemID = settings.getPVOBulkyItemID();
		this.inventoryTypeID = settings.getInventoryTypeId();
		this.isAutoInventory = settings.getIsAutoInventory();
		this.isOrigin = settings.getIsOrigin();
		this.selectedWireframeTypeID = settings.getWireframeTypeID();
		this.navItem = settings.getPVONavItem();
		// Both fields start equal, so no damage warning is possible until the user picks a
		// different type.
		currentWireframeTypeID = selectedWireframeTypeID;
	}

	@Override protected void bindView() {
		List<PVOVehicleCheckListItem> checklist = new ArrayList<>();
		// Sorting the keys fixes the row order; for example, keys 3, 1, 2 become rows 1, 2, 3.
		ArrayList<Integer> sortedKeys = new ArrayList<>(wireframeTypes.keySet());
		Collections.sort(sortedKeys);
		
		for (int wireframeTypeKey : sortedKeys) {
			// Loop thru all wireframe types
			PVOVehicleCheckListItem item = new PVOVehicleCheckListItem();
			item.itemID = wireframeTypeKey;
			item.description = wireframeTypes.get(wireframeTypeKey);
			item.sortOrderID = wireframeTypeKey;
			// Only the row whose ID equals the incoming type starts selected; with type 2 in the
			// auto map, just "Truck" is checked.
			item.selected = item.itemID == this.selectedWireframeTypeID;

			checklist.add(item);
		} // ends for loop

		this.adapter = new SelectItemsAdapter(this, -1, checklist);

		ListView lv = findViewById(android.R.id.list);
		lv.setAdapter(this.adapter);
		lv.setTextFilterEnabled(true);
		lv.setFastScrollEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.updateSelectedStatus(position, true);
				adapter.notifyDataSetChanged();
				// Asks the adapter for the selected ID after the update instead of reading the
				// tapped row.
				selectedWireframeTypeID = adapter.getSelectedItem();
			}
		});

	} // ends bindView method

	@Override
	protected void getData() {
		if (isAutoInventory) {
			wireframeTypes = new HashMap<>(4); //create map with 4 items
			wireframeTypes.put(1, "Car");
			wireframeTypes.put(2, "Truck");
			wireframeTypes.put(3, "SUV");
			wireframeTypes.put(4, "Photo");
		} else { // if bulky item inventory
			// For bulky items the types depend on inventoryTypeID, so the keys need not be 1 to 4.
			wireframeTypes = BusinessRulesPVO.getAllWireframeItems(inventoryTypeID);
		}
	} // ends getData method

	@Override
	protected boolean saveData() {
		if (isAutoInventory) {
			PVOVehicle v = PVOAutoInventoryVehicleDao.getVehicle(MMDatabaseHelper.getSurveyDb(), this.wireframeItemID);
			// The vehicle is re-read from the database so that only its wireframe type changes
			// before it is written back.
			v.setWireFrameType(this.selectedWireframeTypeID);
			PVOAutoInventoryVehicleDao.savePVOVehicle(MMDatabaseHelper.getSurveyDb(), v);
		} else {
			PVOBulkyInventoryItem item = PVOBulkyInventoryItemDao.getPVOBulkyInventoryItemByID(MMDatabaseHelper.getSurveyDb(), this.wireframeItemID);
			item.setWireframeTypeID(this.selectedWireframeTypeID);
			// Bulky items persist through their own save method rather than a DAO call.
			item.save();
		}

		return false;

	} // ends saveData method

	private void continueToDamages() {
		// A warning is needed only when the type really changes, a type was already confirmed
		// (above 0) and damages exist. For example, going from 1 to 3 with damages warns, while
		// going from 0 to 3 does not.
		if (this.selectedWireframeTypeID != currentWireframeTypeID && currentWireframeTypeID > 0 && wireframeHasDamages()) {
			// Warn the user damages may be lost.
			BusinessRules.showMessageBox(this, "Warning",
					"Are you sure you would like to change Wireframe Type?  If you continue, you will lose any damages associated with your previous wireframe type",
					true, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Runs only if the user accepts; otherwise the damages and
							// currentWireframeTypeID stay as they were and nothing launches.
							PVOWireframeDamagesDao.deletePVOWireframeDamagesForWireframeItemID(MMDatabaseHelper.getSurveyDb(), wireframeItemID);
							// Updated before launching, because launchWireframeActivity picks its
							// target from currentWireframeTypeID.
							currentWireframeTypeID = selectedWireframeTypeID;
							launchWireframeActivity();
						}
					});

		} else {
			currentWireframeTypeID = this.selectedWireframeTypeID;
			launchWireframeActivity();
		}

	} // ends continueToDamages method

	private void launchWireframeActivity() {
		Class cls;

		// Type 4 opens the image gallery whichever inventory kind is shown. Other types go to the
		// single-image damages screen if PVOWireframeDamage reports support for it, and to the
		// annotation screen if not.
		if (currentWireframeTypeID == 4) {
			// This launches the image gallery
			cls = PVOVehicleDamageImageGallery.class;
		} else if (PVOWireframeDamage.wireframeTypeSupportsSingleImage(currentWireframeTypeID)) {
			cls = PVOBulkyDamagesActivity.class;
		} else {
			cls = PVOBulkyDamageAnnotationActivity.class;
		}

		Intent intent = new Intent(this, cls);
		PVOBundleSettings settings = new PVOBundleSettings(intent);
		settings = settings
				.setCustomerID(this.customerID)
				.setPVOBulkyItemID(this.wireframeItemID)
				.setWireframeTypeID(this.selectedWireframeTypeID)
				.setIsAutoInventory(this.isAutoInventory)
				.setIsOrigin(this.isOrigin)
				.setPVONavItem(this.navItem)
				.setInventoryTypeId(this.inventoryTypeID);
		this.startActivity(settings.getIntent());
	}

	private boolean wireframeHasDamages() {
		// Loads the full damage list only to test whether it is empty.
		return (PVOWireframeDamagesDao.getWireframeDamages(MMDatabaseHelper.getSurveyDb(), this.wireframeItemID).size() > 0);
	} // ends wireframeHasDamages method

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.pvo_vehicle_checklist_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			break;
		case R.id.PVOVehicleChecklistNext:
			// Do not Save. Go to damages
			if (this.adapter.singleChoiceSelected()) {
				continueToDamages();
			} else {
				BusinessRules.showMessageBox(this, "Type Required", "You must have a wireframe type selected to continue.");
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	} // ends onOptionsItemSelected method

	@Override
	public void onBackPressed() {
		// Discards an unconfirmed tap by restoring the last confirmed type and clearing every
		// adapter selection before leaving.
		this.selectedWireframeTypeID = currentWireframeTypeID;
		adapter.resetAllSelectedFlags();
		super.onBackPressed();
	}

} // ends class
