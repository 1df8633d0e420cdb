package com.syrario.igcmobilemover.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOAutoInventoryVehicleDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOVehicleChecklistItemsDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.PVOVehicle;
import com.syrario.igcmobilemover.datamodel.pvo.PVOVehicleCheckListItem;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.List;

/**
 * The pre-ship checklist of one vehicle (plain extras "CustomerId", "VehicleID"): the checklist
 * items downloaded with the orders, each checked by a tap. Next needs every item checked, then goes
 * on to the vehicle's wireframe type and damages, and tells the vehicle editor to close
 * (RESULT_OK with "finish").
 */
public class PVOVehiclePreShipChecklistActivity extends MMSimpleActivity {
	private long customerID;
	private int vehicleID;
	private List<PVOVehicleCheckListItem> items;
	private SelectItemsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screensb_vehicle_checklist);
		setTitle(R.string.screensBPreShipChecklist);

		customerID = getIntent().getLongExtra("CustomerId", -1);
		vehicleID = getIntent().getIntExtra("VehicleID", -1);

		items = PVOVehicleChecklistItemsDao.getAllPVOChecklistItems(MMDatabaseHelper.getSurveyDb());
		boolean[] checked = savedInstanceState == null ? null : savedInstanceState.getBooleanArray("checked");
		for (int i = 0; checked != null && i < checked.length && i < items.size(); i++) {
			items.get(i).selected = checked[i];
		}

		adapter = new SelectItemsAdapter(this, R.layout.select_checklist_item, items);
		ListView list = findViewById(android.R.id.list);
		list.setEmptyView(findViewById(android.R.id.empty));
		list.setAdapter(adapter);
		list.setOnItemClickListener((parent, view, position, id) -> {
			adapter.updateSelectedStatus(position, false);
			adapter.notifyDataSetChanged();
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		boolean[] checked = new boolean[items.size()];
		for (int i = 0; i < checked.length; i++) {
			checked[i] = items.get(i).selected;
		}
		outState.putBooleanArray("checked", checked);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pvo_vehicle_checklist_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.PVOVehicleChecklistNext) {
			if (adapter.allItemChecked()) {
				continueToDamages();
			} else {
				BusinessRules.showMessageBox(this, getString(R.string.screensBChecklistIncompleteTitle), getString(R.string.screensBChecklistIncomplete));
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void continueToDamages() {
		PVOVehicle vehicle = PVOAutoInventoryVehicleDao.getVehicle(MMDatabaseHelper.getSurveyDb(), vehicleID);
		startActivity(new PVOBundleSettings(new Intent(this, PVOVehiclesWireFrameTypeActivity.class))
				.setCustomerID(customerID)
				.setPVOBulkyItemID(vehicleID)
				.setWireframeTypeID(vehicle == null ? -1 : vehicle.getWireFrameType())
				.setIsAutoInventory(true)
				// a vehicle's damages are those of the automobile inventory type
				.setInventoryTypeId(1)
				.getIntent());
		setResult(RESULT_OK, new Intent().putExtra("finish", true));
		finish();
	}
}
