/*
 * Lists the unloads of the customer named in the launching intent, and lets the user open one or
 * create a new one. getData fills the unload list and bindView shows it through a view binder;
 * tapping a row opens PVODeliveriesActivity for that unload. The floating button opens two dialogs
 * in turn: one to pick loads and one to pick a location type. The chosen loads are kept in
 * loadsSelected and linked to the new unload, either at once or after PVOSelectLocationActivity
 * returns with request code 300. loadsSelected is saved as load IDs and rebuilt when the activity
 * is recreated.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLocations;
import com.syrario.igcmobilemover.datamodel.pvo.PVOUnload;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reuses the parent's getData, bindView and saveData hooks, but works on unloads instead of loads.
 */
public class PVOUnLoadListActivity extends PVOLoadListActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private MMArrayAdapter<PVOUnload> arrayAdapter;
	private List<PVOUnload> unloads;
	/**
	 * Stays null until the first dialog's Save button runs. It is read by both paths that create
	 * an unload, so it must survive a restart while PVOSelectLocationActivity is open.
	 */
	private List<PVOLoad> loadsSelected = null;
	
	/* (non-Javadoc)
	 * @see com.syrario.igcmobilemover.ui.PVOLoadListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must supply android.R.id.list and android.R.id.empty, because the lookups
		// below depend on it.
		this.setContentView(R.layout.pvo_simple_list_layout_with_drawableright);

		this.listView = this.findViewById(android.R.id.list);
		this.listView.setEmptyView(this.findViewById(android.R.id.empty));
		this.listView.setOnItemClickListener(this);
		
		FloatingActionButton fabBtn =  findViewById(R.id.fabBtn);
		fabBtn.setVisibility(View.VISIBLE);
		fabBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				buildLoadDialogSelection();
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see com.syrario.igcmobilemover.ui.PVOLoadListActivity#bindView()
	 */
	@Override
	protected void bindView() {
		// The adapter is built over the list object held in unloads at this moment, with a
		// two-view binder for each row.
		this.arrayAdapter =
				new MMArrayAdapter<PVOUnload>(this
			        ,R.layout.pvo_simple_list_layout_item_with_drawableright
			        ,this.unloads
			        ,PVOUnload.class
			        ,new int[] {R.id.text1, R.id.text2} // to
			        ,this.getNewArrayAdapterViewBinder());
		this.listView.setAdapter(this.arrayAdapter);
	}
	
	/* (non-Javadoc)
	 * @see com.syrario.igcmobilemover.ui.PVOLoadListActivity#getData()
	 */
	@Override
	protected void getData() {
		PVOBundleSettings settings = new PVOBundleSettings(this.getIntent());
        // The customer ID comes from the launching intent. The adapter is only notified when it
        // already exists, because getData can run before bindView has created it.
        this.unloads = com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO.getPVOUnloads(settings.getCustomerID());
        if (this.arrayAdapter != null) {
        	this.arrayAdapter.notifyDataSetChanged();
        }
	}

	private MMArrayAdapter.ViewBinder<PVOUnload> getNewArrayAdapterViewBinder() {
		return new MMArrayAdapter.ViewBinder<PVOUnload>() {
			@Override
			public boolean setViewValue(View view, PVOUnload unload, Method method) {
				// text1 gets the location type name and text2 gets the item count, so an unload
				// with 3 items shows "3 Items". Views with any other ID are left untouched, and
				// true is still returned.
				if (view.getId() == R.id.text1) {
					((TextView) view).setText(unload.getLocationTypeName());
				} else if (view.getId() == R.id.text2) {
					((TextView) view).setText(String.valueOf(unload.getItemCount()) + " Items");
				}

				return true;
			}
		};
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes straight into unloads. The null check skips clicks that arrive before
		// any data is loaded.
		if (this.unloads != null) {
			PVOUnload u = this.unloads.get(position);
			PVOBundleSettings oldSettings = new PVOBundleSettings(this.getIntent());
			// The deliveries screen gets the tapped unload's ID, plus the customer ID and name
			// copied from this screen's intent.
			PVOBundleSettings settings = new PVOBundleSettings(new Intent(this, PVODeliveriesActivity.class));
			
			settings.setPVOUnLoadId(u.getId())
					.setCustomerID(oldSettings.getCustomerID())
					.setCustomerName(oldSettings.getCustomerName());
			
			this.startActivity(settings.getIntent());
		}
	}
	
	/**
	 * Always reports success, since this screen saves nothing itself.
	 */
	@Override
	protected boolean saveData() {
		boolean b = true;

		return b;
	}	

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Does nothing. The floating button has its own listener set in onCreate.
		return;			
	}

	private void buildLoadDialogSelection() {
		final PVOBundleSettings globalSettings = new PVOBundleSettings(this.getIntent());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final List<PVOLoad> loadsUnused = new ArrayList<PVOLoad>();
		
		// When any load may go on any unload, every load of the customer and driver type is
		// offered. Otherwise only loads that have no unload yet are offered.
		if  (AppFunctionality.allowAnyLoadOnAnyUnload() ) {
			loadsUnused.addAll(BusinessRulesPVO.getPVOLoads(globalSettings.getCustomerID(), BusinessRulesPVO.getPVODriverType()));
		} else 
			loadsUnused.addAll(BusinessRulesPVO.getPVOLoadsWithoutUnloads(globalSettings.getCustomerID(), BusinessRulesPVO.getPVODriverType()));
		
		// With no loads to offer, a plain message dialog is shown instead, and the location step
		// is never reached.
		if (loadsUnused.size() > 0) {
			String[] items = new String[loadsUnused.size()];
			boolean[] selected = new boolean[loadsUnused.size()];
			for (int i = 0; i < loadsUnused.size(); i++) {
				items[i] = loadsUnused.get(i).getLocationTypeName();
				selected[i] = false;
			}
			// Collects the checked loads in the order they were checked. Unchecking removes the
			// same load object that was added for that index.
			final List<PVOLoad> loadsToUse = new ArrayList<PVOLoad>();
			builder.setMultiChoiceItems(items, selected, new DialogInterface.OnMultiChoiceClickListener(){
	            @Override
	            public void onClick(DialogInterface dialog, int indexSelected,
	                    boolean isChecked) {
	                if (isChecked) {
	                    // If user selected a item then add it to results
	                    loadsToUse.add(loadsUnused.get(indexSelected));
	                } else {
	                    // Else remove it from the results
	                	loadsToUse.remove(loadsUnused.get(indexSelected));
	                }
	            }
	        }).setTitle("Select Loads").setPositiveButton("Save", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// loadsSelected is overwritten before the emptiness check, so pressing Save
					// with nothing checked still replaces the earlier selection with an empty
					// list.
					loadsSelected = loadsToUse;
					if (loadsToUse.size() == 0) {
						Toast.makeText(getApplicationContext(), "You must select at least one item.", Toast.LENGTH_LONG).show();						
					} else {
						buildLocationTypeSelectDialog();
						dialog.dismiss();
					}				
				}
	        });
			builder.show();
		} else {
			builder.setTitle("No Loads Available")
				.setMessage("No loads are available for delivery.")
				.setNegativeButton("OK", null)
				.show();
		}
	}
	
	private void buildLocationTypeSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		MMDatabaseHelper.getSurveyDb();
		// The location types are fetched once, and their descriptions fill the single-choice list
		// in the same order, so an index maps back to allLocations.
		final PVOLocations[] allLocations = BusinessRulesPVO.getAllPVOLocations(false, false); 
		
		// build the string[] with the names
		String[] locationNames = new String[allLocations.length];
		for (int i = 0; i < allLocations.length; i++) {
			locationNames[i] = allLocations[i].getLocationDescriptiong();
		}
		
		final PVOBundleSettings settings = new PVOBundleSettings(this.getIntent());
		final long customerID = settings.getCustomerID();;
		// -1 starts with nothing checked. Each tap stores the chosen PVOLocations as the list
		// view's tag, which is how the Ok button learns the choice.
		builder.setSingleChoiceItems(locationNames, -1 /*default selected item - indicates none*/, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which >= 0 && which <= allLocations.length - 1) {
							((AlertDialog)dialog).getListView().setTag(allLocations[which]);
						}
					}
		    	})
		    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The tag is null when no row was tapped, so the dialog shows a toast and
						// creates nothing.
						PVOLocations selectedLocation = (PVOLocations)((AlertDialog)dialog).getListView().getTag();
						if (selectedLocation == null) {
							// must select a location
							Toast.makeText(PVOUnLoadListActivity.this, "Location Type selection required", Toast.LENGTH_SHORT).show();
							return;
						} else {
							// When this location type needs a specific location, the unload is
							// created elsewhere. Linking and navigation then finish in
							// onActivityResult under request code 300.
							if (selectedLocation.getRequiresLocationSelect()) {
								PVOBundleSettings selectSettings = new PVOBundleSettings(new Intent(PVOUnLoadListActivity.this, PVOSelectLocationActivity.class));
								selectSettings.setCustomerID(customerID)
										.setPVOLocationID(selectedLocation.getLocationID())
										.setIsOrigin(false)
										.setCustomerName(settings.getCustomerName());
								startActivityForResult(selectSettings.getIntent(), 300);            					
							} else {
								// Otherwise the unload is created here with location ID -1. It
								// must be saved before getId is read, because that ID is used for
								// the load links and the deliveries intent.
								PVOUnload unload = new PVOUnload();
								unload.setCustomerId(customerID);
								unload.setLocationId(-1);
								unload.setPvoLocationId(selectedLocation.getLocationID());
								unload.save();
								buildUnloadXref(loadsSelected, unload.getId());
								Intent intent = new Intent(PVOUnLoadListActivity.this, PVODeliveriesActivity.class);
								PVOBundleSettings deliverySettings = new PVOBundleSettings(intent);
								deliverySettings.setCustomerID(customerID)
										.setPVOLocationID(selectedLocation.getLocationID())
										.setPVOUnLoadId(unload.getId())
										.setCustomerName(settings.getCustomerName());
								PVOUnLoadListActivity.this.startActivity(deliverySettings.getIntent());            					
							}
							
						}
					}
				})
		    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}
			)
			.show();
	}
	
	/**
	 * A null list creates no links. Otherwise one link is created for each load, joining it to
	 * unloadID.
	 */
	private void buildUnloadXref(List<PVOLoad> loads, long unloadID) {
		if (loads != null) {
			for (PVOLoad load : loads) {
				BusinessRulesPVO.createUnloadToLoadXRef(load.getId(), unloadID);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// if this is a result from the location/locationtype select activity, then process the action
		if (requestCode == 300 && resultCode == RESULT_OK) {
			// The new unload's ID comes from the result intent, while the customer ID and name
			// come from this screen's own intent.
			PVOBundleSettings settings = new PVOBundleSettings(data);
			this.buildUnloadXref(this.loadsSelected, settings.getPVOUnLoadId());
			PVOBundleSettings oldSettings = new PVOBundleSettings(this.getIntent());
			PVOBundleSettings settings1 = new PVOBundleSettings(new Intent(this, PVODeliveriesActivity.class));
			settings1.setCustomerID(oldSettings.getCustomerID())
					.setPVOUnLoadId(settings.getPVOUnLoadId())
					.setCustomerName(oldSettings.getCustomerName());
			this.startActivity(settings1.getIntent());
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// copy the saved state back into the intent's extras
		this.getIntent().putExtras(savedInstanceState);
		// Only IDs are saved, so the load objects are rebuilt by matching those IDs against every
		// load of the customer and driver type. IDs that are no longer found are dropped.
		long[] selectedIds = savedInstanceState.getLongArray("loadsSelectedIds");
		if (selectedIds != null) {
			this.loadsSelected = new ArrayList<PVOLoad>();
			for (PVOLoad load : BusinessRulesPVO.getPVOLoads(new PVOBundleSettings(this.getIntent()).getCustomerID(), BusinessRulesPVO.getPVODriverType())) {
				for (long selectedId : selectedIds) {
					if (load.getId() == selectedId) {
						this.loadsSelected.add(load);
					}
				}
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The intent extras are saved with the state so that onRestoreInstanceState can copy them
		// back into the intent.
		outState.putAll(getIntent().getExtras());
		if (this.loadsSelected != null) {
			long[] selectedIds = new long[this.loadsSelected.size()];
			for (int i = 0; i < selectedIds.length; i++) {
				selectedIds[i] = this.loadsSelected.get(i).getId();
			}
			outState.putLongArray("loadsSelectedIds", selectedIds);
		} else {
			// After a restore, the intent extras already contain loadsSelectedIds, so the key is
			// removed here to stop a stale selection being saved again.
			outState.remove("loadsSelectedIds");
		}
	}	
}
