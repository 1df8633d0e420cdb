/*
 * Shows the customer's origin or destination addresses, chosen by the IsOrigin flag, and turns the
 * picked one into a new load or unload. A tap and a freshly added address both end in
 * selectLocation, which asks for confirmation when that address already has a load (origin) or an
 * unload (destination), then calls create. create saves the new record and finishes this screen: a
 * load goes straight on to its rooms summary, while an unload goes back to the caller as a result.
 * customerId, pvoLocationId and isOrigin are read once in onCreate and used by each later step.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOUnLoadDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Location;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLocations;
import com.syrario.igcmobilemover.datamodel.pvo.PVOUnload;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.ArrayList;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.LocationType;

/**
 * Picks the customer's address for a new load (origin side) or unload (IsOrigin false,
 * destination side) of a PVO location type that requires a location. A load is created and its
 * rooms opened; an unload is created and returned as the bundle's PVOUnLoadId with RESULT_OK.
 */
public class PVOSelectLocationActivity extends MMBaseActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Request code for EditAddressActivity; onActivityResult reacts only to this code together
	 * with RESULT_OK and a non-null intent.
	 */
	private static final int ADD_LOCATION = 1;
	private ListView listView;
	private List<Location> locations;
	private long customerId;
	private long pvoLocationId;
	private boolean isOrigin;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_listview);

		PVOBundleSettings settings = new PVOBundleSettings(getIntent());
		customerId = settings.getCustomerID();
		pvoLocationId = settings.getPVOLocationID();
		isOrigin = settings.getIsOrigin();
		PVOLocations pvoLocation = BusinessRulesPVO.getPVOLocationFromID(MMDatabaseHelper.getSurveyDb(), pvoLocationId);
		// With no matching PVO location, the title is left as it was.
		if (pvoLocation != null)
			setTitle(pvoLocation.getLocationDescriptiong());

		listView = findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		listView.setEmptyView(findViewById(android.R.id.empty));

		FloatingActionButton fab = findViewById(R.id.fabBtn);
		fab.setVisibility(View.VISIBLE);
		fab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A new address is an extra pickup (2) on the origin side, an extra delivery (4)
				// otherwise; EditAddressActivity returns its id.
				startActivityForResult(new Intent(PVOSelectLocationActivity.this, EditAddressActivity.class)
						.setAction(Intent.ACTION_INSERT_OR_EDIT)
						.putExtra("CustomerId", customerId)
						.putExtra("LocationId", -1L)
						.putExtra("LocationType", isOrigin ? LocationType.ORIGINEXTRASTOP : LocationType.DESTINATIONEXTRASTOP), ADD_LOCATION);
			}
		});
	}

	@Override
	protected void getData()
	{
		// Only addresses of the main type, ORIGIN or DESTINATION, are listed; their order is the
		// row order that onItemClick indexes.
		locations = BusinessRules.getLocationsList(MMDatabaseHelper.getSurveyDb(), customerId, isOrigin ? LocationType.ORIGIN : LocationType.DESTINATION);
	}

	@Override
	protected void bindView()
	{
		List<String> rows = new ArrayList<String>();
		// Each row is the name on its own line, then address1 with a comma, then city and state,
		// and any null part is dropped. For example, a location whose four fields are all null
		// gives just the single space between city and state.
		for (Location location : locations)
			rows.add((location.getName() == null ? "" : location.getName() + "\n") + (location.getAddress1() == null ? "" : location.getAddress1() + ", ")
					+ (location.getCity() == null ? "" : location.getCity()) + " " + (location.getState() == null ? "" : location.getState()));
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected boolean saveData()
	{
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		selectLocation(locations.get(position).getLocationId());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result does nothing and leaves the list as it was.
		if (requestCode == ADD_LOCATION && resultCode == RESULT_OK && data != null)
			selectLocation(new PVOBundleSettings(data).getLocationId());
	}

	private void selectLocation(final long locationId)
	{
		// The origin side checks loads and the destination side checks unloads, each through its
		// own lookup against the same location id.
		boolean inUse = isOrigin ? BusinessRulesPVO.hasPVOLoadWithLocation(locationId)
				: PVOUnLoadDao.hasPVOLoadWithLocation(MMDatabaseHelper.getSurveyDb(), locationId);
		if (!inUse)
		{
			create(locationId);
			return;
		}
		// Answering No creates nothing and keeps this screen open.
		new AlertDialog.Builder(this).setTitle("Location In Use")
				.setMessage("This location already has " + (isOrigin ? "a load" : "an unload") + ". Would you like to add another?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						create(locationId);
					}
				}).setNegativeButton("No", null).show();
	}

	private void create(long locationId)
	{
		// Read again from the incoming intent so the customer name, cube sheet, scanner and damage
		// settings carry on to the next screen.
		PVOBundleSettings settings = new PVOBundleSettings(getIntent());
		if (isOrigin)
		{
			PVOLoad load = new PVOLoad();
			load.setCustomerId(customerId);
			load.setPvoLocationId(pvoLocationId);
			load.setLocationId(locationId);
			load.setNewFlag(true);
			// The load is saved before its id is read for the rooms summary.
			load.save();
			// The new load opens like one picked from the load list.
			startActivity(new PVOBundleSettings(new Intent(this, PVORoomsSummaryActivity.class))
					.setCustomerID(customerId)
					.setPVOLocationID(pvoLocationId)
					.setCustomerName(settings.getCustomerName())
					.setPVOLoadId(load.getId())
					.setCubeSheetId(settings.getCubeSheetId())
					.setUseScanner(settings.getUseScanner())
					.setDamagePreference(settings.getDamagePreference())
					.getIntent());
		}
		else
		{
			PVOUnload unload = new PVOUnload();
			unload.setCustomerId(customerId);
			unload.setPvoLocationId(pvoLocationId);
			unload.setLocationId(locationId);
			unload.setNewFlag(true);
			unload.save();
			// The unload's id is read only after save, so setResult follows it.
			setResult(RESULT_OK, new PVOBundleSettings(new Intent()).setPVOUnLoadId(unload.getId()).getIntent());
		}
		// Both branches finish, so going back from the rooms summary skips this picker.
		finish();
	}
}
