/*
 * Lists the auto-inventory vehicles of the customer named in the launching intent and opens the
 * vehicle edit screen for a tapped row. getData loads the list from the survey database and
 * bindView wraps it in an adapter, so getData must run first, as onContextItemSelected does after
 * a delete. Before a vehicle that already has a signature is edited, the user is asked to delete
 * that signature; whether the origin or destination signature is checked follows isOrigin.
 * Vehicles can be added only when isOrigin is true, through the floating button.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOAutoInventoryVehicleDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.PVOVehicle;
import com.syrario.igcmobilemover.datamodel.pvo.PVOSignatures;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.List;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;

public class PVOAutoInventoryActivity extends MMBaseActivity
{	
    private ListView lv;
	private List<PVOVehicle> vehicleList;
	private PVOAutoInventoryListAdapter adapter;
	
	private long customerID;
	private boolean isOrigin;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{   
		// A missing saved state is replaced with an empty bundle before it reaches the base class.
		if(savedInstanceState == null)
		    savedInstanceState = new Bundle();
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.auto_inventory_vehicle_list);
		
		PVOBundleSettings vehicleInventorySettings = new PVOBundleSettings(this.getIntent());
		customerID = vehicleInventorySettings.getCustomerID();
		isOrigin = vehicleInventorySettings.getIsOrigin();
		
		if(isOrigin){			
			FloatingActionButton fabBtn = findViewById(R.id.fabBtn);
			fabBtn.setVisibility(View.VISIBLE);
			
			fabBtn.setOnClickListener(new View.OnClickListener()
					{@Override
					 public void onClick(View arg0){handleNewVehicle();}});			
		}
	}
	
	@Override
	protected void bindView()
	{
		lv = findViewById(android.R.id.list);
		
		registerForContextMenu(lv);
		
		lv.setEmptyView(findViewById(android.R.id.empty));

		// A new adapter is built on every bind, so a rebind after a delete shows the reloaded
		// list.
		adapter = new PVOAutoInventoryListAdapter(this, -1, vehicleList, customerID, false, isOrigin);
		
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) 
		{
			// The row position indexes vehicleList directly, so the list must be the one the
			// adapter was built from.
			final long vehicleID = vehicleList.get(position).getVehicleID();
			
			// signature type differs for origin and destination inventory
			final PVOSignatures signature = BusinessRulesPVO
					.getPVOSignature(
							MMDatabaseHelper.getSurveyDb(),
							isOrigin ?
									PVONavItemsUtil.PVO_SIGNATURE_TYPE_AUTO_INVENTORY_VEHICLE_ORIG
									: PVONavItemsUtil.PVO_SIGNATURE_TYPE_AUTO_INVENTORY_VEHICLE_DEST,
									customerID,
									vehicleID);

			// Without an existing signature the edit screen opens at once; with one, the user must
			// accept its removal or cancel and stay on the list.
			if (signature != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PVOAutoInventoryActivity.this);
				builder.setTitle("");
				builder.setMessage("A signature has already been applied to this vehicle, if you continue to the edit vehicle screen it will remove the signature.");
				builder.setPositiveButton("Remove Signature", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int wich)
						{
							// delete signature
							BusinessRulesPVO.deletePVOSignature(signature);
							// start activity						
							PVOAutoInventoryActivity.this.startActivity(new Intent(PVOAutoInventoryActivity.this, PVOAutoInventoryEditVehicleActivity.class)
									.putExtra("CustomerId",	customerID)
									.putExtra("VehicleID", vehicleID));
						}
					});				
				builder.setNegativeButton("Cancel", null);
				builder.create().show();
			} else {
				PVOAutoInventoryActivity.this.startActivity(new Intent(PVOAutoInventoryActivity.this, PVOAutoInventoryEditVehicleActivity.class)
						.putExtra("CustomerId",	customerID)
						.putExtra("VehicleID", vehicleList.get(position).getVehicleID()));
			}
		}
		});
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		handleCreateContextMenu(menu, v, menuInfo);
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	/**
	 * Every long-pressed row gets the same single Delete item.
	 */
	protected void handleCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		menu.add("Delete");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{			
		// Falls back to the item id as the index; menu.add(title) leaves that id at Menu.NONE,
		// which is 0.
		int selectedIndex = item.getItemId();
		// the long-pressed list row identifies the vehicle to delete
		if (item.getMenuInfo() instanceof AdapterView.AdapterContextMenuInfo)
			selectedIndex = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		
		// Deletes the vehicle from the database, then reloads the list and rebuilds the adapter so
		// the row disappears.
		PVOVehicle vehicle = vehicleList.get(selectedIndex);
		if (vehicle != null)
			vehicle.delete(MMDatabaseHelper.getSurveyDb());
		
        getData();
		bindView();
		
		return true;
	}
	
	@Override
	protected boolean saveData()
	{
		// The list has no edits of its own to store, so nothing is saved.
		return false;
	}

	@Override
	protected void getData() {
		vehicleList = PVOAutoInventoryVehicleDao.getVehiclesForCustomer(MMDatabaseHelper.getSurveyDb(), customerID);
	}
	
	/**
	 * Opens the edit screen with the customer id only and no VehicleID extra, closing any
	 * activities above an existing instance of it.
	 */
	private void handleNewVehicle(){
		startActivity(new Intent(PVOAutoInventoryActivity.this, PVOAutoInventoryEditVehicleActivity.class)
				.putExtra("CustomerId", customerID)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
}
