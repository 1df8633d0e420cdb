/*
 * Lists the PVO loads of the customer named in the launching intent, with each row showing its
 * location type name and item count, and lets the user open a load or create one. Opening a load
 * goes through gotoLoad. For a driver-type user with receivable items for that customer, it first
 * asks whether to go to the receive screen; otherwise it starts the room summary screen. New loads
 * come from a location-type dialog, reached from the floating button, the action bar add item, or
 * automatically on resume when quick conditions are on and no loads exist. A maintenance dialog
 * offers skip item number and, when cube and weight are shown, a weight factor picker that writes
 * the chosen factor back to the customer's cube sheet.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.SkipItemNumberUtility;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReceivableItemsDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.CubeSheet;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLocations;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;

public class PVOLoadListActivity extends MMBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button add, itemMaintenance;
	private ListView listView;
	private List<PVOLoad> loads;
	private MMArrayAdapter<PVOLoad> arrayAdapter;
	private FloatingActionButton fab;
	/**
	 * Lot number from the customer's inventory data, read in getData and handed to the
	 * skip-item-number dialog.
	 */
	private String currentLotNumber;
	private long customerId;
	/**
	 * Set true at the end of buildLocationTypeSelectDialog after the dialog is shown, whatever
	 * opened it, so onResume stops auto-prompting for this activity instance; the max-loads early
	 * return leaves it unchanged.
	 */
	private boolean firstLocationPopupLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_listview);

		fab = this.findViewById(R.id.fabBtn);
		fab.setVisibility(View.VISIBLE);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buildLocationTypeSelectDialog();
			}
		});
	}

	@Override
	protected void bindView() {
		listView = findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		listView.setEmptyView(findViewById(android.R.id.empty));
		// Each row has two text views, text1 and text2, whose text is set by the binder from
		// getNewArrayAdapterViewBinder.
		arrayAdapter = new MMArrayAdapter<PVOLoad>(this,
				R.layout.pvo_simple_list_layout_item_with_drawableright, loads,
				PVOLoad.class, new int[]{R.id.text1, R.id.text2},
				getNewArrayAdapterViewBinder());
		listView.setAdapter(arrayAdapter);
	}

	private MMArrayAdapter.ViewBinder<PVOLoad> getNewArrayAdapterViewBinder() {
		return new MMArrayAdapter.ViewBinder<PVOLoad>() {
			@Override
			public boolean setViewValue(View view, PVOLoad data,
					Method currentGetMethod) {
				// Fills views by id: text1 gets the location type name and text2 the item count
				// with an " Items" suffix, so a count of 12 shows "12 Items". It returns true for
				// every view id, including ids it does not set.
				if (view.getId() == R.id.text1) {
					((TextView) view).setText(data.getLocationTypeName());

				} else if (view.getId() == R.id.text2) {
					((TextView) view).setText(String.valueOf(data
							.getItemCount())
							+ " Items");

				}
				return true;
			}
		};
	}

	@Override
	protected void getData() {
		AppFunctionality.setTitleForDriverOrPacker(this, getTitle());
		PVOBundleSettings bs = new PVOBundleSettings(getIntent());
		bs.setDamagePreference(BusinessRulesPVO.getPVODriver()
				.getDamageViewPreference());
		// Loads are re-read from storage on each call, keyed by the customer ID in the launching
		// intent; customerId is kept for the maintenance dialogs.
		loads = BusinessRulesPVO.getPVOLoads(bs.getCustomerID());
		customerId = bs.getCustomerID();
		currentLotNumber = BusinessRulesPVO.getPVOInventoryData(customerId)
				.getCurrentLotNumber();
		// The adapter is notified only if it already exists; before bindView has created it there
		// is nothing to refresh.
		if (arrayAdapter != null) {
			arrayAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the driver has quick conditions enabled and there are no loads (null or empty), the
		// user is prompted to create the first one; the flag stops this once the dialog has been
		// shown.
		if (!firstLocationPopupLoaded
				&& BusinessRulesPVO.getPVODriver().isQuickConditions()) {
			if (loads == null || loads.size() == 0) {
				buildLocationTypeSelectDialog();
			}
		}
	}

	@Override
	protected boolean saveData() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.pvo_loadlist_layout_options_menu,
				menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The add action returns true at once, while the maintenance action opens its dialog and
		// then still falls through to the superclass handler.
		if (item.getItemId() == R.id.ActionBarAddItem) {
			buildLocationTypeSelectDialog();
			return true;
		} else if (item.getItemId() == R.id.pvoLocationsListButtonItemMaintenance) {
			buildMaintenanceDialog();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(final AdapterView<?> adapteriew, final View view,
			final int position, final long id) {
		// The clicked position is used directly as an index into loads.
		if (loads != null) {
			PVOLoad data = loads.get(position);
			gotoLoad(data);
		}
	}

	private void gotoLoad(final PVOLoad data) {

		// Only driver-type users are checked for receivable items; every other driver type goes
		// straight to the room summary.
		if (BusinessRulesPVO.getPVODriver().getDriverType() == PVODriver.DRIVER_TYPE_DRIVER) {
			// Fetches receivable items for the load's customer, not for this particular load, with
			// the remaining arguments fixed at false, -1L and -1; any result above zero shows the
			// Receive prompt.
			if (PVOReceivableItemsDao
					.getPVOReceivableItems(MMDatabaseHelper.getSurveyDb(),
							data.getCustomerId(), false, -1L, -1).size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Receive?")
						.setMessage(
								"You have receivable items on this record.  Would you like to continue to the receive screen?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int whichButton) {
										// The receive screen gets the load's customer, location
										// and ID. Customer name, cube sheet, scanner flag and
										// damage preference are copied from this activity's
										// intent.
										PVOBundleSettings bs = new PVOBundleSettings(getIntent());

										Intent intent = new PVOBundleSettings(
												new Intent(
														PVOLoadListActivity.this,
														PVOReceiveActivity.class))
												.setCustomerID(
														data.getCustomerId())
												.setPVOLocationID(
														data.getPvoLocationId())
												.setCustomerName(
														bs.getCustomerName())
												.setPVOLoadId(data.getId())
												.setCubeSheetId(
														bs.getCubeSheetId())
												.setUseScanner(
														bs.getUseScanner())
												.setDamagePreference(
														bs.getDamagePreference())
												.getIntent();
										startActivity(intent);
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(
											final DialogInterface dialog,
											final int whichButton) {
										continueToRoomSummary(data);
									}
								}).show();
			} else {
				continueToRoomSummary(data);
			}
		} else {
			continueToRoomSummary(data);
		}
	}

	/**
	 * Starts the room summary with the same extras as the receive path: IDs from the load,
	 * everything else forwarded from this activity's intent.
	 */
	private void continueToRoomSummary(final PVOLoad data) {
		PVOBundleSettings bs = new PVOBundleSettings(getIntent());

		Intent intent = new PVOBundleSettings(new Intent(
				PVOLoadListActivity.this, PVORoomsSummaryActivity.class))
				.setCustomerID(data.getCustomerId())
				.setPVOLocationID(data.getPvoLocationId())
				.setCustomerName(bs.getCustomerName()).setPVOLoadId(data.getId())
				.setCubeSheetId(bs.getCubeSheetId())
				.setUseScanner(bs.getUseScanner())
				.setDamagePreference(bs.getDamagePreference()).getIntent();
		startActivity(intent);
	}

	@Override
	public void onClick(final View view) {
		if (view.getId() == R.id.pvoLocationsListButtonItemMaintenance) {
			buildMaintenanceDialog();
		} else if (view.getId() == R.id.pvoLocationsListButtonAdd) {
			buildLocationTypeSelectDialog();
		}
	}

	private void buildMaintenanceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Only the first entry of the maintenance string array is kept, so item 0 of the dialog is
		// always that entry, which is handled as skip item number.
		String[] options = Arrays.copyOf(getResources().getStringArray(
				R.array.pvoLocationListMaintenanceRooms), 1);

		// The weight factor entry is appended as index 1 only when cube and weight are shown,
		// labelled with the cube sheet's current factor, such as "Weight Factor: 7.0"; case 1
		// below can be reached only then.
		if (AppFunctionality.showCubeAndWeight(BusinessRulesPVO
				.getPVOInventoryData(customerId))) {
			PVOBundleSettings bs = new PVOBundleSettings(getIntent());
			options = Arrays.copyOf(options, options.length + 1);
			options[options.length - 1] = "Weight Factor: "
					+ String.valueOf(BusinessRules.getCubeSheet(
							MMDatabaseHelper.getSurveyDb(),
							bs.getCustomerID()).getWeightFactor());

		}
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					SkipItemNumberUtility.launchSkipItemNumberDialog(
							PVOLoadListActivity.this, customerId,
							currentLotNumber);
					break;
				case 1:
					displayWeightFactorDialog();
					break;
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}

	private void displayWeightFactorDialog() {
		PVOBundleSettings bs = new PVOBundleSettings(getIntent());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Weight Factor");
		// The cursor feeds the dialog list, using the "WeightFactor" column as labels and reading
		// column 1 as the numeric factor.
		final SQLiteDatabase database = MMDatabaseHelper.getSurveyDb();
		final Cursor weightFactors = BusinessRules.getWeightFactors(database);
		final CubeSheet cubeSheet = BusinessRules.getCubeSheet(
				MMDatabaseHelper.getSurveyDb(), bs.getCustomerID());
		// Default Position of Cursor to Current Weight Factor for Cube Sheet
		while (weightFactors.moveToNext()) {
			// Uses exact double equality; if no row matches, the loop ends with the cursor past
			// the last row, and that position is what the list later selects.
			if (weightFactors.getDouble(1) == cubeSheet.getWeightFactor()) {
				break;
			}
		}

		builder.setCursor(weightFactors, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// which is the clicked row index, which lines up with the cursor rows because
					// the list is built from this cursor; the chosen factor is then saved to the
					// cube sheet.
					if (weightFactors.moveToPosition(which)) {
						cubeSheet.setWeightFactor(weightFactors.getDouble(1));
						BusinessRules.updateCubeSheet(database, cubeSheet);
					}
				} finally {
					// The cursor backs the dialog list, so it is closed only once a choice is made.
					// The cancel button closes it too; the shared survey database stays open.
					weightFactors.close();
				}
			}
		}, "WeightFactor");
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						weightFactors.close();
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				weightFactors.close();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		// The selection is applied after show(), using the cursor position left by the search
		// loop, so the list opens at the current factor.
		dialog.getListView().setSelection(weightFactors.getPosition());

	}

	private void buildLocationTypeSelectDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		PVOBundleSettings bs = new PVOBundleSettings(getIntent());
		final long customerID = bs.getCustomerID();
		final long cubeSheetId = bs.getCubeSheetId();
		// A total load count above zero acts as a cap; for example, with a cap of 2 and 2 existing
		// loads only the alert is shown, while zero or less means no cap.
		int maxLoads = AppFunctionality.totalLoadCount(customerID);

		if (maxLoads > 0
				&& maxLoads <= BusinessRulesPVO.countOfPVOLoads(customerID)) {

			builder.setTitle("Maximum Loads")
					.setMessage("Total number of supported Loads has been reached.")
					.setPositiveButton("Ok", null).show();
			return;
		}
		// Location types are fetched with a flag set for driver-type users, and each entry's
		// description becomes one dialog row in the same order.
		final PVOLocations[] types = BusinessRulesPVO.getAllPVOLocations(true,
				BusinessRulesPVO.getPVODriver().getDriverType() == PVODriver.DRIVER_TYPE_DRIVER);
		String[] selectArray = new String[types.length];
		for (int i = 0, l = types.length; i < l; i++) {
			selectArray[i] = types[i].getLocationDescriptiong();

		}
		final String customerName = bs.getCustomerName();

		builder.setSingleChoiceItems(selectArray, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						// The chosen location is stored as the dialog list view's tag so the Ok
						// handler can read it back; nothing is created until Ok is pressed.
						if (which >= 0 && which <= types.length - 1) {
							AlertDialog alertDialog = ((AlertDialog) dialog);
							ListView lv = alertDialog.getListView();
							lv.setTag(types[which]);
						}
					}
				})
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int whichButton) {
								AlertDialog alertDialog = ((AlertDialog) dialog);
								ListView lv = alertDialog.getListView();
								PVOLocations loc = (PVOLocations) lv.getTag();
								// With no row chosen the tag is null, so Ok only shows a toast,
								// and the dialog still closes as a standard AlertDialog button.
								if (loc == null) {
									Toast.makeText(
											PVOLoadListActivity.this,
											"Location Type selection required",
											Toast.LENGTH_SHORT).show();

								} else {

									// Locations that need a specific location pick hand off to the
									// select-location screen without creating a load. Otherwise a
									// new load flagged as new is saved for the customer and opened
									// at once through gotoLoad.
									if (loc.getRequiresLocationSelect()) {
										Intent i = new PVOBundleSettings(
												new Intent(
														PVOLoadListActivity.this,
														PVOSelectLocationActivity.class))
												.setCustomerID(customerID)
												.setPVOLocationID(
														loc.getLocationID())
												.setCustomerName(customerName)
												.setCubeSheetId(cubeSheetId)
												.getIntent();
										startActivity(i);
									} else {
										PVOLoad newLoad = new PVOLoad();
										newLoad.setCustomerId(customerID);
										newLoad.setPvoLocationId(loc
												.getLocationID());
										newLoad.setNewFlag(true);
										newLoad.save();
										gotoLoad(newLoad);
									}
								}

							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int whichButton) {
								dialog.dismiss();
							}
						}).show();
		firstLocationPopupLoaded = true;
	}
}
