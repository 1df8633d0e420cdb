/*
 * Builds an editable form of detail fields for one bulky inventory item and writes the edited
 * values back to the survey database. onCreate reads the customer, origin flag, nav item and item
 * from the intent. Each onResume reloads the item's entries and stored data, then rebuilds one row
 * per entry, with a date/time, switch, drop-down or text layout chosen by entry type. The entries
 * and datas lists are shared state matched on data entry id, and rows tag their input views with
 * that id so values can be traced back. saveData copies screen values into datas before
 * persisting, and it runs before pickers, notes or the wireframe step open; while lockEditing is
 * set, touching most inputs raises a warning that deletes signatures and unlocks on confirm.
 */
package com.syrario.igcmobilemover.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOBulkyDataDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOBulkyInventoryItemDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOMultipleChoiceOptions;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOSignatureDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyData;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyEntry;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;
import com.bridalor.crt.utils.nonCRTutils.DatePickerFragment;
import com.bridalor.crt.utils.nonCRTutils.TimePickerFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class PVOBulkyDetailsActivity extends MMSimpleActivity implements
DatePickerFragment.OnDismissListener, TimePickerFragment.OnDismissListener {

	/**
	 * Dialog-type codes passed to the multiple-choice option lookup, so origin and destination
	 * screens can get different option lists.
	 */
	private static final int REPORT_ORIG = 410;
	private static final int REPORT_DEST = 411;

	private LinearLayout dynamicLayout;
	/**
	 * After getData this holds a data object for every entry; getPVOBulkyDataForEntry appends any
	 * that were missing.
	 */
	private List<PVOBulkyData> datas;
	private List<PVOBulkyEntry> entries;
	private PVOBulkyInventoryItem bulkyItem;
	private PVONavItems navItem;
	private short pvoBulkyItemID;
	private int pvoBulkyItemTypeID;
	private long customerID;
	private boolean isOrigin;
	private boolean lockEditing;
	/**
	 * Cleared while the signature warning is open so that the several touch events of one tap
	 * raise only one dialog.
	 */
	private boolean clickFlag = true;

	/**
	 * Month/day/four-digit-year and 12-hour-with-AM/PM patterns for button labels; Locale.US keeps
	 * digits and the marker the same whatever the device locale is.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"MM/dd/yyyy", Locale.US);
	private SimpleDateFormat timeFormatter = new SimpleDateFormat(
			"hh:mm aa", Locale.US);
	private SimpleDateFormat dateTimeFormatter = new SimpleDateFormat(
			"yyyy-MM-dd' 'hh:mm:ss", Locale.US);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_layout);
		setTitle("Edit Details");
		dynamicLayout = findViewById(R.id.LocationItems);
		PVOBundleSettings settings = new PVOBundleSettings(getIntent());

		customerID = settings.getCustomerID();
		isOrigin = settings.getIsOrigin();
		navItem = settings.getPVONavItem();
		bulkyItem = settings.getPVOBulkyInventoryItem();
		// The id is narrowed to short here and in every DAO call below, so it must fit in 16 bits.
		pvoBulkyItemID = (short) bulkyItem.getPvoBulkyItemID();
		pvoBulkyItemTypeID = bulkyItem.getPvoBulkyItemTypeID();

		lockEditing = settings.getLockEditing();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading and rebinding on every resume lets values changed by other screens show up
		// when the user returns.
		getData();
		bindView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pvo_bulky_details_menu, menu);
		return(super.onCreateOptionsMenu(menu));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Next item only proceeds when editing is unlocked; when locked it first asks to
		// remove signatures.
		if (item.getItemId() == R.id.pvo_bulky_summary_next) {
			if (lockEditing) {

				/* pop up warning */
				popSignatureWarning();
			} else {
				launchWireframeTypeSelection();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("InflateParams")
	protected void bindView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dynamicLayout.removeAllViews();

		for (PVOBulkyEntry entry : entries) {
			View tempView = null;
			PVOBulkyData thisData = getPvoBulkyData(entry);

			final int theType = entry.getEntryType();
			final String theName = entry.getEntryName();
			final int eID = entry.getDataEntryId();

			if (theType == 2 || theType == 3 || theType == 4) { // 2 - Date 3 - Time 4 - Date and Time
				tempView = inflater.inflate(R.layout.dynamic_report_date, null);
				TextView dtTv = tempView.findViewById(R.id.dynamic_report_datetime_textview);
				TextView dtBtn = tempView.findViewById(R.id.dynamic_report_date_button);
				TextView tmBtn = tempView.findViewById(R.id.dynamic_report_time_button);
				View dv = tempView.findViewById(R.id.dynamic_report_divider);
				dtBtn.setTag(eID);
				tmBtn.setTag(eID);
				dtTv.setText(theName);

				final Date eDate = thisData.getDateValue();
				boolean validDate;
				// Dates at or before the epoch count as unset; new data objects hold Date(0),
				// which is not after Date(0), so their buttons stay blank.
				validDate = eDate.after( new Date(0) ) ? true : false;

				// Type 2 hides the time button, type 3 hides the date button, and type 4 keeps
				// both buttons plus the divider between them.
				switch(theType) {
				case 2:
					if (validDate) {
						dtBtn.setText(dateFormatter.format(eDate));
					}
					tmBtn.setVisibility(View.GONE);
					dv.setVisibility(View.GONE);

					break;
				case 3:
					if (validDate) {
						tmBtn.setText(timeFormatter.format(eDate));
					}
					dtBtn.setVisibility(View.GONE);
					dv.setVisibility(View.GONE);

					break;
				case 4:
					if (validDate) {
						dtBtn.setText(dateFormatter.format(eDate));
						tmBtn.setText(timeFormatter.format(eDate));
					}

					break;
				default: break;
				}

				// Returning true consumes every touch, so the button's normal click never fires
				// while editing is locked.
				if (lockEditing) {
					dtBtn.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (clickFlag) {
								popSignatureWarning();}
							return true;
						}
					});

					tmBtn.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (clickFlag) {
								popSignatureWarning();}
							return true;
						}
					});

				}

			}  else if (theType == 5) { // 5 - Boolean
				tempView = inflater.inflate(R.layout.dynamic_report_switch_button, null);
				tempView.setTag(theType);
				TextView swTv = tempView.findViewById(R.id.dynamic_report_togglebutton_textview);
				Switch tb = tempView.findViewById(R.id.dynamic_report_togglebutton_button);
				swTv.setText(theName);
				// Any positive stored int shows as on; saving writes back 1 or 0.
				boolean checkVal = (thisData.getIntValue() > 0) ? true : false;
				tb.setChecked(checkVal);
				tb.setTag(eID);

				if (lockEditing) {
					tb.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (clickFlag) {
								popSignatureWarning();}
							return true;
						}
					});
				}
			} else if (theType == 8) { // 8 - Multiple Choice from drop down
				// This row gets no lock listener; its button is tagged with the entry id so
				// buttonClick can find the entry.
				tempView = inflater.inflate(R.layout.dynamic_report_mult_choice, null);
				((TextView)tempView.findViewById(R.id.dynamic_report_mult_choice_tv))
				.setText(entry.getEntryName());
				TextView mcButton = tempView.findViewById(R.id.dynamic_report_mult_choice_button);
				mcButton.setText(thisData.getTextValue());
				mcButton.setTag(entry.getDataEntryId());
				tempView.setTag(entry.getEntryType());

			} else {
				tempView = inflater.inflate(R.layout.dynamic_report_et_card, null);
				tempView.setTag(theType);
				TextView etTv = tempView.findViewById(R.id.dynamic_report_textbox_textview);
				EditText et = tempView.findViewById(R.id.dynamic_report_textbox_edit_text);
				etTv.setText(theName);

				// Type 7 allows decimals, types 6 and 10 allow digits only, and every other type
				// is plain text.
				if (theType == 7) {
					et.setInputType(InputType.TYPE_CLASS_NUMBER |
							InputType.TYPE_NUMBER_FLAG_DECIMAL);
				} else if (theType == 6) {
					et.setInputType(InputType.TYPE_CLASS_NUMBER);
				} else if (theType == 10) {
					/* Phone # text fields */
					et.setInputType(InputType.TYPE_CLASS_NUMBER);
				}else {
					et.setInputType(InputType.TYPE_CLASS_TEXT);
				}

				etTv.setText(theName);

				// Integers and doubles are always shown, so zero shows as 0 or 0.0; types 1 and 10
				// show their text or an empty field for null, and other types leave the field
				// empty.
				if (theType == 6) {
					et.setText(String.valueOf(thisData.getIntValue()));
				} else if (theType == 7) {
					et.setText(String.valueOf(thisData.getDoubleValue()));
				} else {
					if (theType == 1) {
						String eText = "";
						if (thisData.getTextValue() != null) {
							eText = thisData.getTextValue();
						}
						et.setText(eText);
					} else if (theType == 10) { // Phone number										
						String eText = "";
						if (thisData.getTextValue() != null) {
							eText = thisData.getTextValue();
						}
						et.setText(eText);
					}
				}
				// getUpdatedDynamicDetailValues reads this tag to find which entry the field
				// belongs to.
				et.setTag(eID);

				if (lockEditing) {
					et.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (clickFlag) {
								popSignatureWarning();}
							return true;
						}
					});
				}
			}
			dynamicLayout.addView(tempView);
		}
	}

	/**
	 * If the item is not yet in the database, a new one is saved and its returned id replaces
	 * pvoBulkyItemID before data is loaded for it.
	 */
	protected void getData() {

		PVOBulkyInventoryItem item =
				PVOBulkyInventoryItemDao.getPVOBulkyInventoryItemByID(MMDatabaseHelper.getSurveyDb(), this.pvoBulkyItemID);
		if (item == null) {
			this.pvoBulkyItemID = (short) this.getNewPVOBulkyItem().save();
		}

		// Entries depend on both the item type and the nav item, so the same item can show
		// different fields on different screens.
		this.entries = BusinessRulesPVO.getPVOBulkyDetailEntries(this.pvoBulkyItemTypeID, this.navItem.getNavItemID());
		this.datas = PVOBulkyDataDao.getPVOBulkyItemData(MMDatabaseHelper.getSurveyDb(), this.pvoBulkyItemID);

		/* make sure every entry has a data object */
		for (PVOBulkyEntry entry : this.entries) {
			getPVOBulkyDataForEntry(entry);
		}
	}

	/**
	 * Walks the rows and finds either the edit text or the switch by id; rows with neither view,
	 * such as date and drop-down rows, get id -1 and are skipped, because their values are written
	 * into datas directly by the picker and dialog callbacks.
	 */
	private void getUpdatedDynamicDetailValues() {

		EditText tbView;
		Switch swView;
		int itemCount = this.dynamicLayout.getChildCount();

		for (int i = 0; i < itemCount; i++) {

			View curView = this.dynamicLayout.getChildAt(i);
			tbView = curView.findViewById(R.id.dynamic_report_textbox_edit_text);
			swView = curView.findViewById(R.id.dynamic_report_togglebutton_button);

			int dataEntryId = -1;
			if (tbView != null) {
				dataEntryId = (Integer) tbView.getTag();
			} else if (swView != null) {
				dataEntryId = (Integer) swView.getTag();
			}

			if (dataEntryId < 0) { continue; }

			PVOBulkyEntry entry = getPvoBulkyEntry(dataEntryId);
			if (entry == null) { continue; }
			PVOBulkyData data = getPVOBulkyDataForEntry(entry);
			int entryType = entry.getEntryType();

			switch(entryType) {
			case 1://Text Entry
			case 10://Phone Number				
				if (tbView != null) {
					// Empty text is stored as null, not as an empty string.
					data.setTextValue(
							((tbView.getText().toString() == null)
							|| (tbView.getText().toString().length() == 0))
							? null : tbView.getText().toString());
				}
				break;
			case 5: //Switch
				if (swView != null) {
					data.setIntValue(
							(swView.isChecked() == true) ? 1 : 0);
				}
				break;
			case 6: // Integer
				if (tbView != null) {
					// Text that does not parse as an int, such as an empty field or 12.5, is
					// stored as 0.
					try {
						data.setIntValue(Integer.parseInt(tbView.getText().toString()));
					} catch (Exception e) {
						data.setIntValue(0);
					}
				}
				break;
			case 7: // Double
				if (tbView != null) {
					// Text that does not parse as a double is stored as 0.0.
					try {
						data.setDoubleValue(Double.parseDouble(tbView.getText().toString()));
					} catch (Exception e) {
						data.setDoubleValue(0d);
					}
				}
				break;
			case 8: //Multiple Choice Drop down
				break;
			default: break;
			}
		}
	}

	/**
	 * The view's tag must be an Integer entry id. Screen values are saved first so that typed
	 * edits survive the picker, dialog or notes screen that follows; types 3 and 4 open nothing
	 * here.
	 */
	public void buttonClick(View v) {

		final int dataEntryId = (Integer) v.getTag();
		saveData();

		final PVOBulkyEntry entry = getPvoBulkyEntry(dataEntryId);
		final PVOBulkyData data = getPvoBulkyData(entry);

		switch(entry.getEntryType()) {
		case 2: // Date
			// The fragment tag carries the entry id, which comes back as targetID in
			// onDismissDatePicker.
			DatePickerFragment.newInstance(PVOBulkyDetailsActivity.this)
					.show(getSupportFragmentManager(), String.valueOf(dataEntryId));
			break;
		case 8: // Multiple Choice
			launchDynamicMultiChoiceSelect(entry, data);
			break;
		case 9: // Notes
			launchNotesActivity(dataEntryId, entry, data);
			break;
		default:
			break;
		}
	}

	/**
	 * The option list depends on origin or destination, the item type and the entry. A choice
	 * changes the data only in memory and rebinds; it is persisted at the next saveData.
	 */
	private void launchDynamicMultiChoiceSelect(final PVOBulkyEntry entry, final PVOBulkyData thisData) {
		int dialogType = this.isOrigin ? REPORT_ORIG : REPORT_DEST;
		final String[] options = PVOMultipleChoiceOptions.getPVOMultipleChoiceOptions(
				dialogType, this.pvoBulkyItemTypeID, entry.getDataEntryId());
		AlertDialog.Builder builder =  new AlertDialog.Builder(this)
		.setTitle(entry.getEntryName())
		.setItems(options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				thisData.setTextValue(options[which]);
				bindView();
			}
		})
		.setNegativeButton("Cancel", null);

		builder.show();
	}

	@SuppressWarnings("unused")
	private void launchDatePicker(int dataEntryId, PVOBulkyEntry entry, long currentValue) {
		boolean hideTime = (entry.getEntryType() == 2);
		boolean hideDate = (entry.getEntryType() == 3);
		Intent dtIntent = new Intent(this, DateTimePickerActivity.class)
		.putExtra("DisplayDate", currentValue)
		.putExtra("DisplayName", entry.getEntryName())
		.putExtra("HideDate", hideDate).putExtra("HideTime", hideTime);
		this.startActivityForResult(dtIntent, dataEntryId);
	}

	/**
	 * Uses the entry id as the request code; onActivityResult reads the edited text from the Notes
	 * extra.
	 */
	private void launchNotesActivity(int dataEntryId, PVOBulkyEntry entry, PVOBulkyData data) {
		Intent returnIntent = new Intent(this, NotesActivity.class)
		.putExtra("Title", entry.getEntryName() + ":")
		.putExtra("NoteType", 2)
		.putExtra("Notes", data.getTextValue())
		.putExtra("MaxLength", AppFunctionality.maxNotesLength(-1L));
		this.startActivityForResult(returnIntent, dataEntryId);
	}

	/**
	 * Returns null when no data object matches; unlike getPVOBulkyDataForEntry it never creates
	 * one.
	 */
	private PVOBulkyData getPvoBulkyData(PVOBulkyEntry entry) {
		for (PVOBulkyData data : this.datas) {
			if (data.getDataEntryID() == entry.getDataEntryId()) {
				return data;
			}
		}
		return null;
	}

	/**
	 * Linear search by data entry id; returns null when no entry matches.
	 */
	private PVOBulkyEntry getPvoBulkyEntry(int entryID) {
		for (PVOBulkyEntry entry : this.entries) {
			if (entry.getDataEntryId() == entryID) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Order matters: screen values must be copied into datas before the list is persisted, or
	 * typed edits would be lost.
	 */
	private void saveData() {
		getUpdatedDynamicDetailValues();
		PVOBulkyDataDao.savePVOBulkyItemData(MMDatabaseHelper.getSurveyDb(), this.datas, this.pvoBulkyItemID);
	}

	/**
	 * Saves first, then reads the item back from the database to get its wireframe type id, which
	 * is passed to the wireframe screen along with the item and customer ids.
	 */
	private void launchWireframeTypeSelection() {
		saveData();
		PVOBulkyInventoryItem item = PVOBulkyInventoryItemDao
				.getPVOBulkyInventoryItemByID(MMDatabaseHelper.getSurveyDb(), this.pvoBulkyItemID);
		PVOBundleSettings settings = new PVOBundleSettings(
				new Intent(this, PVOVehiclesWireFrameTypeActivity.class));

		startActivity(
				settings
				.setCustomerID(this.customerID)
				.setPVOBulkyItemID(this.pvoBulkyItemID)
				.setInventoryTypeId(this.pvoBulkyItemTypeID)
				.setWireframeTypeID(item.getWireframeTypeID())
				.setIsOrigin(this.isOrigin)
				.setIsAutoInventory(false)
				.setPVONavItem(this.navItem)
				.getIntent());
	}

	@Override
	public void onDismissDatePicker(int targetID, int year, int month, int day) {
		// targetID is the entry id given as the fragment tag. The month goes straight into
		// GregorianCalendar, which counts months from 0, and the time of day is midnight.
		PVOBulkyEntry entry = getPvoBulkyEntry(targetID);
		if (entry != null) {
			PVOBulkyData data = getPVOBulkyDataForEntry(entry);
			Calendar calendar = new GregorianCalendar(year, month, day);
			data.setDateValue(calendar.getTime());
			bindView();
		}
	}

	@Override
	public void onDismissTimePicker(int hourOfDay, int minute) {
		// TODO How do we know which picker was dismissed?
	}

	/** return data for selected entry, create new object for entry if no data found */
	private PVOBulkyData getPVOBulkyDataForEntry(PVOBulkyEntry entry) {
		for (PVOBulkyData data : this.datas) {
			if (data.getDataEntryID() == entry.getDataEntryId()) {
				return data;
			}
		}
		PVOBulkyData newData = new PVOBulkyData();
		newData.setPvoBulkyItemID(this.pvoBulkyItemID);
		newData.setDataEntryID(entry.getDataEntryId());
		// Date(0) marks the value as unset for bindView; adding the object to datas means the next
		// saveData persists it.
		newData.setDateValue(new Date(0));
		this.datas.add(newData);
		return newData;
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The request code is an entry id. Any non-notes result is handled as a date, read from
		// SelectedDate in milliseconds, and a missing extra gives 0, which displays as unset.
		PVOBulkyEntry entry = getPvoBulkyEntry(requestCode);
		if (entry == null) { return; }

		if (entry.getEntryType() != 9) { // 9 - Notes
			PVOBulkyData bData = getPVOBulkyDataForEntry(entry);
			bData.setDateValue(new Date(data.getLongExtra("SelectedDate", 0)));
			bindView();
		} else {
			// Notes results are saved at once instead of only rebinding.
			PVOBulkyData bData = getPVOBulkyDataForEntry(entry);
			bData.setTextValue(data.getStringExtra("Notes"));
			saveData();
		}
	}

    @Override
	public void onBackPressed() {
		super.onBackPressed();
		// Persists the current screen values when the user leaves with Back.
		this.saveData();
	}

	/**
	 * Only customer and type are set; getData saves the item and takes the id it returns.
	 */
	private PVOBulkyInventoryItem getNewPVOBulkyItem() {
		PVOBulkyInventoryItem item = new PVOBulkyInventoryItem();
		item.setCustID(this.customerID);
		item.setPvoBulkyItemTypeID(pvoBulkyItemTypeID);
		return item;
	}

	/**
	 * Every close path, whether Continue, Cancel or dismiss, sets clickFlag back to true; only
	 * Continue removes signatures.
	 */
	private void popSignatureWarning() {
		// This is set back to true when the dialog closes.
		clickFlag = false;

		/* pop up dialog stating that pressing continue will remove signatures */
		AlertDialog warning =
				new AlertDialog.Builder(PVOBulkyDetailsActivity.this).create();

		warning.setTitle("Remove Signature?");
		warning.setMessage("Editing this item's details will remove its existing signature(s). Continue?");
		warning.setButton(DialogInterface.BUTTON_POSITIVE, "Continue", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				clickFlag = true;
				removeBulkySigs();
			}});

		warning.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				clickFlag = true;
			}});

		warning.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				clickFlag = true;
			}});

		warning.show();
	}

	private void removeBulkySigs() {

		/* get all signatures associated with this item */
		List <Integer> sigToDel = BusinessRulesPVO.getAllBulkySignatures(this.navItem, this.bulkyItem);

		/* delete each sig from database */
		for (int sig : sigToDel) {
			// Each signature id is deleted for this customer and item.
			PVOSignatureDao.deletePVOSignature(MMDatabaseHelper.getSurveyDb(), (short) sig,
					this.customerID, (short) this.bulkyItem.getPvoBulkyItemID());
		}

		/* turn off edit lock and bind view without signatures */
		lockEditing = false;
		// bindView recreates every row, so the new views lack the lock touch listeners and become
		// editable.
		this.bindView();
	}
}
