/*
 * Edits one saved damage by listing every damage type for the inventory type as a checklist. Rows
 * whose alpha code appears in the damage's comma-separated codes start checked, and tapping a row
 * adds or removes its code. getSettings, called from onCreate, fills the IDs that getData needs to
 * load the damage and build checkListItemList, which runs parallel to allDamagesList. bindView
 * shows that list with a text summary. Changes stay in memory until a back press sets
 * onBackPressed. After that, saveData saves the damage if it has any codes, or deletes it if it
 * was saved before and now has none. For a damage from the other origin or destination side, the
 * rows cannot be toggled and Delete is hidden.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOWireframeDamagesDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVOVehicleCheckListItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOWireframeDamage;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PVOBulkyDamageAnnotationDetails extends MMBaseActivity {

	/**
	 * ID of the damage being edited. Only values above zero count as a saved damage for
	 * saving-by-deletion and the Delete menu.
	 */
	private int damageID;
	private boolean isOrigin;
	private long customerID;
	private long wireframeItemID;
	private int wireframeItemTypeID;
	private int inventoryTypeID;
	private boolean isAutoInventory;

	private List<PVOVehicleCheckListItem> checkListItemList;
	/**
	 * Every damage type for the inventory type. Index i here matches index i in checkListItemList.
	 */
	private List<PVOWireframeDamage> allDamagesList;
	private SelectItemsAdapter adapter;
	private ListView lv;
	private PVOWireframeDamage damage;
	private TextView selectedDamages;
	/**
	 * True once the user leaves with back or Up. saveData writes nothing until it is set.
	 */
	private boolean onBackPressed;

	@Override
	protected boolean saveData() {
		if (this.onBackPressed) {
			// A freshly placed damage has an ID above zero but no codes, so backing out without
			// choosing a type deletes it.
			final boolean hasDamageCodes = this.damage.getDamageAlphaCodes().length() > 0, noDamageCodes =
					this.damageID > 0 && this.damage.getDamageAlphaCodes().length() == 0;
			if (hasDamageCodes) {
				PVOWireframeDamagesDao.savePVOWireframeDamage(MMDatabaseHelper.getSurveyDb(), this.damage);

			} else if (noDamageCodes) {
				PVOWireframeDamagesDao.deletePVOWireframeDamage(MMDatabaseHelper.getSurveyDb(), this.damage.getDamageID());
			}
		}

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState != null ? savedInstanceState : new Bundle());
		this.setContentView(R.layout.pvo_vehicle_damage_annotation_details_layout);
		// Must run before getData, which reads inventoryTypeID, wireframeItemID and damageID.
		this.getSettings();
	}

	/**
	 * Gets the intent settings from the bundle.
	 */
	private void getSettings() {
		final Intent intent = this.getIntent();
		final PVOBundleSettings settings = new PVOBundleSettings(intent);
		this.customerID = settings.getCustomerID();
		this.wireframeItemID = settings.getPVOBulkyItemID();
		this.wireframeItemTypeID = settings.getWireframeTypeID();
		this.inventoryTypeID = settings.getInventoryTypeId();
		this.isOrigin = settings.getIsOrigin();
		this.isAutoInventory = settings.getIsAutoInventory();

		this.damageID = settings.getWireframeDamageID();
	}

	/**
	 * Set the text for the text view which lists the selected damages.
	 */
	public void setDamagesList() {
		final List<String> selectedItemsString = new ArrayList<String>();
		for (final PVOVehicleCheckListItem item : this.checkListItemList) {
			if (item.selected) {
				// The row's position maps it back to its damage type, because both lists were
				// built in the same order.
				final int value = this.checkListItemList.indexOf(item);
				selectedItemsString.add(this.allDamagesList.get(value).description);
			}
		}

		// Only the plain descriptions are joined, without the code prefix shown in the rows.
		// Selecting Dent and Scratch gives "Dent, Scratch", and selecting nothing gives the
		// placeholder.
		String value = "";
		if (selectedItemsString.size() == 0) {
			value = "- No Damages -";
		} else {
			for (final String val : selectedItemsString) {
				if (value.length() == 0) {
					value = value + val;
				} else {
					value = value + ", " + val;
				}
			}
		}
		this.selectedDamages.setText(value);
	}

	@Override
	protected void bindView() {
		this.selectedDamages = this.findViewById(R.id.selectedDamagesList);
		// Needs selectedDamages found and checkListItemList built by getData.
		this.setDamagesList();

		this.adapter = new SelectItemsAdapter(this, R.layout.select_checklist_item, this.checkListItemList);
		this.lv = this.findViewById(android.R.id.list);
		this.lv.setAdapter(this.adapter);
		this.lv.setTextFilterEnabled(true);
		this.lv.setFastScrollEnabled(true);

		this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Taps are ignored unless the damage was recorded on the same origin or
				// destination side as this screen.
				if (PVOBulkyDamageAnnotationDetails.this.damage.isOriginDamage() == PVOBulkyDamageAnnotationDetails.this.isOrigin) {
					PVOBulkyDamageAnnotationDetails.this.adapter.updateSelectedStatus(position, false);
					PVOBulkyDamageAnnotationDetails.this.adapter.notifyDataSetChanged();
					// After the adapter updates the row, its selected flag decides whether that
					// type's code is added to or removed from the damage.
					if (PVOBulkyDamageAnnotationDetails.this.adapter.getItem(position).selected) {
						PVOBulkyDamageAnnotationDetails.this.damage
								.addDamage(PVOBulkyDamageAnnotationDetails.this.allDamagesList.get(position).getDamageAlphaCodes());
					} else {
						PVOBulkyDamageAnnotationDetails.this.damage
								.removeDamage(PVOBulkyDamageAnnotationDetails.this.allDamagesList.get(position).getDamageAlphaCodes());
					}
					PVOBulkyDamageAnnotationDetails.this.setDamagesList();
				}
			}
		});
	}

	@Override
	protected void getData() {
		this.allDamagesList = PVOWireframeDamage.getAllDamagesForInventoryType(this.inventoryTypeID);
		this.checkListItemList = new ArrayList<PVOVehicleCheckListItem>(this.allDamagesList.size());
		this.damage =
				PVOWireframeDamagesDao.getPVOWireframeDamageForID(MMDatabaseHelper.getSurveyDb(), this.wireframeItemID, this.damageID);
		String[] damageCodes = null;
		// Null or empty codes leave damageCodes null, so every row starts unselected.
		if (AndroidUtils.isStringNullOrEmpty(this.damage.getDamageAlphaCodes()) == false) {
			damageCodes = this.damage.getDamageAlphaCodes().split(",");
		}
		int j = 0;
		for (final PVOWireframeDamage allDamage : this.allDamagesList) {
			final PVOVehicleCheckListItem item = new PVOVehicleCheckListItem();
			item.itemID = allDamage.getDamageID();
			// Each row is labelled with the code and then the description, such as "D - Dent".
			item.description = allDamage.getDamageAlphaCodes() + " - " + allDamage.description;
			if (damageCodes != null) {
				// A row starts checked when its code equals one of the split pieces exactly. For
				// codes "D,S", the rows coded D and S are checked.
				if (Arrays.asList(damageCodes).contains(allDamage.getDamageAlphaCodes())) {
					item.selected = true;
					if (j < damageCodes.length - 1) {
						j++;
					}
				} else {
					item.selected = false;
				}
			} else {
				item.selected = false;
			}

			this.checkListItemList.add(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.pvo_vehicle_damage_annotation_details_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Delete is shown only for a damage from this screen's side. Returning true always
		// displays the menu.
		menu.findItem(R.id.DeleteVehicleDamage).setVisible(this.damage.isOriginDamage() == this.isOrigin);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.onBackPressed();
				break;
			case R.id.DeleteVehicleDamage:
				// Delete needs a saved damage with at least one code. Otherwise only a toast is
				// shown.
				if (this.damageID > 0 && this.damage.getDamageAlphaCodes().length() > 0) {
					BusinessRules.showMessageBox(PVOBulkyDamageAnnotationDetails.this, "Delete Damage",
							"Are you sure you would like to delete this damage?", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									PVOWireframeDamagesDao.deletePVOWireframeDamage(
											MMDatabaseHelper.getSurveyDb(), PVOBulkyDamageAnnotationDetails.this.damageID);
									Toast.makeText(PVOBulkyDamageAnnotationDetails.this, "Damage Deleted", Toast.LENGTH_SHORT).show();
									// finish is called directly, which leaves onBackPressed false,
									// so saveData does not write the deleted damage back.
									PVOBulkyDamageAnnotationDetails.this.finish();
								}
							});
				} else {
					Toast.makeText(this, "Nothing to delete", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.AddDamageComments:
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final View commentsView = this.getLayoutInflater().inflate(R.layout.pvo_vehicle_comments_layout, null);
				((EditText) commentsView.findViewById(R.id.pvoVehicleComments)).setText(this.damage.getComments());
				builder.setView(commentsView);
				builder.setTitle("Add Comments");
				builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Comments change only the in-memory damage. They are written when
						// saveData saves on back, which happens only if the damage has codes.
						PVOBulkyDamageAnnotationDetails.this.damage.setComments(((EditText) commentsView
								.findViewById(R.id.pvoVehicleComments)).getText().toString());
					}
				});
				builder.setNegativeButton("Cancel", null);
				builder.create().show();
				break;
			default:
				return super.onOptionsItemSelected(item);

		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// Marks the exit so saveData writes, then clears the adapter's selection flags and
		// finishes. super.onBackPressed is not called.
		this.onBackPressed = true;
		this.adapter.resetAllSelectedFlags();
		this.finish();
	}
}
