/*
 * Records an inventory item's noted conditions on screen as damage lines, each pairing one or more
 * locations with one or more damage codes, for the loading, unloading or rider pass. getData loads
 * the stored loading damage, plus the current type's damage for non-loading passes. bindView
 * expands these into lines for the list adapter, and the lingeringLine field holds the line being
 * built until it has both parts. saveData joins the current type's lines back into code strings
 * and writes them. From the action bar or a button the user can copy the item several times
 * ("ditto") with its damages, comments, descriptions and carton contents, or move on to the next
 * item.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOInventoryCartonContentsDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Item;
import com.syrario.igcmobilemover.datamodel.pvo.BasePVODataModel;
import com.syrario.igcmobilemover.datamodel.pvo.PVODescriptions;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryCartonContent;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage.DamageLine;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage.DamageType;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemComment;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemLocations;
import com.syrario.igcmobilemover.ui.utils.MaintainAlertDialogHelper;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public abstract class PVOExceptionsActivity extends MMBaseGenericsActivity<List<PVOInventoryDamage>> implements View.OnClickListener {

	/**
	 * Locations and damages loaded in onCreate, as sorted lists; bindView passes them to
	 * PVOInventoryDamage.getDamageLines to turn stored codes back into lines.
	 */
	private List<PVOItemLocations> locationsArray;
	private List<PVOItemDamage> damagesArray;
	/**
	 * Lookup tables keyed by location code and damage code; addLocation reads descriptions from
	 * here, and the getAll methods sort their values.
	 */
	private Hashtable<String, PVOItemLocations> locations;
	private Hashtable<String, PVOItemDamage> damages;
	private Button damDone;
	private NotedItemsAdapter notedItemsAdapter;
	/**
	 * The line currently receiving picks; addLocation and addDamage create it on first use and add
	 * it to the adapter list, and it is set to null when the user taps Done, clears all, or a save
	 * finishes.
	 */
	private DamageLine lingeringLine;
	private boolean waitingForDone = false;
	/**
	 * When true, bindView adopts the last rebuilt line as the lingering line so that further picks
	 * extend it.
	 */
	private boolean pickOffLastLineAsLingering = false;
	/**
	 * Sort order for the lookup lists, by code when true and by description when false.
	 */
	protected boolean sortByCode = true;
	/**
	 * Set from the intent in getData and used by bindView, blank damages, the ditto copies and
	 * markPVOInventoryItemDoneWorking.
	 */
	private long pvoItemId = -1;
	/**
	 * Chosen in getData from the intent flags; new lines get this type, and clear, save and ditto
	 * act only on lines of this type.
	 */
	private DamageType damageType = DamageType.LOADING;

	/**
	 * Key strings for the dialog state kept across recreation by onSaveInstanceState and
	 * onRestoreInstanceState.
	 */
	private MaintainAlertDialogHelper<Bundle> itemCommentDialog;
	private final String SHOW_ITEM_COMMENT_DIALOG = "ShowItemCommentDialog";
	private final String ITEM_COMMENT_DATA = "ItemCommentData";
	private final String ITEM_COMMENT = "ItemCommentText";

	private MaintainAlertDialogHelper<Bundle> dittoQuantityDialog;
	private final String SHOW_DITTO_QUANTITY_DIALOG = "ShowDittoQuantityDialog";
	private final String DITTO_QUANTITY_DATA = "DittoQuantityData";
	private final String DITTO_QUANTITY = "DittoQuantityText";
	private MaintainAlertDialogHelper<Bundle> dittoHelpDialog;
	/**
	 * Which one of the three optional action bar items onCreateOptionsMenu shows; set in onCreate.
	 */
	private int actionBarButtonType;
	private long customerID;
	
	private final int ACTION_BAR_BUTTON_NONE = 0;   // no button/item displayed
	private final int ACTION_BAR_BUTTON_OPTIONS = 1;  // button/item displayed and labeled Options
	private final int ACTION_BAR_BUTTON_COMMENTS = 2; // button/item displayed and labeled Comments
	private final int ACTION_BAR_BUTTON_DITTO = 3;    // button/item displayed and labeled Ditto
	
	/**
	 * Layout set as content view in onCreate; it must contain the clear, done and list views
	 * looked up there.
	 */
	protected abstract int getLayoutResource();
	/**
	 * View whose background bindView tints when the item is carton content.
	 */
	protected abstract int getParentLayoutResource();

	/**
	 * Wires the buttons and list adapter, fills the lookup tables and decides whether the Ditto
	 * action is offered.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutResource()); 
		
		PVOBundleSettings settings = new PVOBundleSettings(getIntent());

		customerID = settings.getCustomerID();

		Button clear1 = findViewById(R.id.pvoExceptionsButtonClearLast);
		Button clearAll = findViewById(R.id.pvoExceptionsButtonClearAll);
		clear1.setOnClickListener(this);
		clearAll.setOnClickListener(this);

		ListView lv = findViewById(R.id.pvoExceptionsListViewNotedConditions);
		lv.setCacheColorHint(Color.TRANSPARENT);

		
		damDone = findViewById(R.id.pvoExceptionsButtonDone);
		damDone.setOnClickListener(this);

		notedItemsAdapter = new NotedItemsAdapter(this, new ArrayList<PVOInventoryDamage.DamageLine>());
		lv.setAdapter(notedItemsAdapter);

		// The tables are filled only while empty, so anything already in them is kept.
		if(locations == null || locations.size() < 1) {
			locations = new Hashtable<String, PVOItemLocations>();
			locationsArray = BusinessRulesPVO.getPVOItemLocations(sortByCode, customerID);
			
			for(PVOItemLocations locale : locationsArray) {
				locations.put(locale.getLocationCode(), locale);
			}

		}

		if(damages == null || damages.size() < 1) {
			damages = new Hashtable<String, PVOItemDamage>();
			damagesArray = BusinessRulesPVO.getPVOItemDamages(sortByCode, customerID);
			for(PVOItemDamage dam : damagesArray) {
				damages.put(dam.getDamageCode(), dam);
			}
		}
		
		// The item comes from the intent's item id; a null result would fail at the title line
		// below, outside the try.
		PVOInventoryItem currentInventoryItem = BusinessRulesPVO.getPVOInventoryItem(settings.getPVOItemid());

		try {
			Item item = BusinessRules.getItem(MMDatabaseHelper.getSurveyDb(), currentInventoryItem.getItemID(), customerID);
			
			// Ditto is offered only for a pickup item that is not inside a carton, when Next Item
			// is not hidden and AppFunctionality allows it for this item and scan mode; any
			// exception while loading the item hides it.
			if (!currentInventoryItem.isItemIsDeliver() &&
					currentInventoryItem.getPvoInventoryContentID() <= 0 &&
					!settings.getHideNextItem() &&
					AppFunctionality.showDittoFunctionOnExceptions(item, settings.getQuickScanMode())) {
				this.actionBarButtonType = ACTION_BAR_BUTTON_DITTO;
			} else {
				this.actionBarButtonType = ACTION_BAR_BUTTON_NONE;
			}
		} catch (Exception e) {
			this.actionBarButtonType = ACTION_BAR_BUTTON_NONE;
		}
		
		this.setTitle("Item: " + currentInventoryItem.getItemNumber());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		PVOBundleSettings settings = new PVOBundleSettings(getIntent());
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pvo_layout_exceptions_menu, menu);
		
		if (actionBarButtonType == ACTION_BAR_BUTTON_OPTIONS) {
			menu.findItem(R.id.ActionBarExceptionsOptions).setVisible(true);
		} else if (actionBarButtonType == ACTION_BAR_BUTTON_COMMENTS) {
			menu.findItem(R.id.ActionBarExceptionsComments).setVisible(true);
		} else if (actionBarButtonType == ACTION_BAR_BUTTON_DITTO) {
			menu.findItem(R.id.ActionBarExceptionsDitto).setVisible(true);
		}
		
		menu.findItem(R.id.ActionBarExceptionsNextitem).setVisible(!settings.getQuickScanMode() && !settings.getHideNextItem());
		menu.findItem(R.id.ActionBarExceptionsDone).setVisible(settings.isDelivery());

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		PVOBundleSettings settings = new PVOBundleSettings(getIntent());
		
		int itemId = item.getItemId();

		// Both Ditto ids take the same path; Done reuses the back behaviour, so leaving works the
		// same way as pressing back.
		switch (itemId) {
		case R.id.ActionBarExceptionsNextitem:
			this.handleNextItemClick(settings);
			break;
		case R.id.ActionBarExceptionsOptionDitto:
		case R.id.ActionBarExceptionsDitto:
			this.handleDittoButtonClick(settings);
			break;
		case R.id.ActionBarExceptionsDone:
			this.onBackPressed();
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(SHOW_ITEM_COMMENT_DIALOG, this.itemCommentDialog != null && this.itemCommentDialog.isShowing());
		if (this.itemCommentDialog != null){
			outState.putBundle(ITEM_COMMENT_DATA, this.itemCommentDialog.getMaintainData());
			this.itemCommentDialog.dismiss();
			this.itemCommentDialog = null;
		}
		
		outState.putBoolean(SHOW_DITTO_QUANTITY_DIALOG, this.dittoQuantityDialog != null && this.dittoQuantityDialog.isShowing());
		if (this.dittoQuantityDialog != null){
			outState.putBundle(DITTO_QUANTITY_DATA, this.dittoQuantityDialog.getMaintainData());
			this.dittoQuantityDialog.dismiss();
			this.dittoQuantityDialog = null;
		}
		
		outState.putParcelable("lingeringLine", lingeringLine);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		PVOBundleSettings settings = new PVOBundleSettings(getIntent());

		if (savedInstanceState.getBoolean(SHOW_ITEM_COMMENT_DIALOG, false)){
			savedInstanceState.getBundle(ITEM_COMMENT_DATA);
		} else if (savedInstanceState.getBoolean(SHOW_DITTO_QUANTITY_DIALOG, false)) {
			Bundle bun = savedInstanceState.getBundle(DITTO_QUANTITY_DATA);
			this.launchDitto(settings, bun.getInt(DITTO_QUANTITY));
		}
		
		lingeringLine = savedInstanceState.getParcelable("lingeringLine");
		pickOffLastLineAsLingering = savedInstanceState.getBoolean("pickOffLastLineAsLingering");
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/*
	 * Whether or not this exception view is used for RIDER items
	 */
	protected boolean getIsRiderExceptionView()
	{
		// damageType is set in getData, so this answers correctly only after data has been loaded.
		return damageType == DamageType.RIDER;		
	}
	
	 @Override
	    protected void onResume() {
	        super.onResume();
	    }

	    @Override
	    protected void onPause() {
	        super.onPause();
	    }
	

	/*
	 * Called when a location is chosen, adds it to the lingering line and refreshes the list.
	 */
	protected void addLocation(PVOItemLocations locale) {

		if (lingeringLine == null) {
			lingeringLine = new DamageLine();
			lingeringLine.setDamageType(damageType);
			notedItemsAdapter.damageLines.add(lingeringLine);
		}

		boolean pluralize = false;
		PVOItemLocations back = null;
		boolean addAnother = false;
		boolean removeLast = false;
		// The last location's description is looked up by its non-plural code, so an entry already
		// pluralized still matches its base word.
		if (lingeringLine.locations.size() > 0) {
			back = lingeringLine.locations.get(lingeringLine.locations.size()-1);
			String check = locations.get(back.getNonPluralLocationCode()+"").getLocationDescription();
			if (check.endsWith("f")) 
				check = check.substring(0,check.length()-1);
			if (locale.getLocationDescription().startsWith(check)) {
				if (locale.getNonPluralLocationCode( ).equals(back.getLocationCode())) {
					//pluralize last location
					pluralize = true;
				} else {
					//take off last location
					removeLast = true;
				}
			} else {
				// add new location
				addAnother = true;
			}
		} else {
			addAnother = true;
		}

		if(addAnother) {
			// A clone is stored so that pluralizing below changes only this line's copy, not the
			// shared lookup entry.
			lingeringLine.locations.add(locale.clone()); // add another location
		} else if (removeLast) {
			lingeringLine.locations.remove(lingeringLine.locations.size()-1);
		}
		if(pluralize) {
			// "Leaf" becomes "Leaves" and "Leg" becomes "Legs"; the code is wrapped as "(" + code
			// + "s)".
			String desc = locations.get(back.getNonPluralLocationCode()).getLocationDescription();
			if (desc.endsWith("f")){
				desc = desc.substring(0,desc.length()-1) + "ves";
			} else {
				desc = desc + "s";
			}
			back.setLocationDescription(desc);
			back.setLocationCode("(" + back.getNonPluralLocationCode( ) + "s)");

		}
		notedItemsAdapter.notifyDataSetChanged();

		// Subclasses refresh their pickers and the Done button here after each change.
		onPluralAdd();		
	}

	/*
	 * Call this BEFORE calling addLocation() if you need to know if the last selected location still matches
	 */
	protected boolean checkLastLocationMatches(PVOItemLocations locale) {
		boolean same = false;
		if (locale != null && 
				lingeringLine != null && 
				lingeringLine.locations != null && 
				lingeringLine.locations.size() != 0) {

			String lastObjCode = lingeringLine.locations.get(lingeringLine.locations.size()-1).getNonPluralLocationCode( );
			String curObjCode = locale.getNonPluralLocationCode();

			same = lastObjCode.equalsIgnoreCase(curObjCode);
		}

		return same;
	}

	/*
	 * Returns whether the last location of the lingering line is plural
	 */
	protected boolean lastLocationIsPlural() {
		boolean plural = false;

		if (lingeringLine != null && 
				lingeringLine.locations != null && 
				lingeringLine.locations.size() != 0) {

			String code = lingeringLine.locations.get(lingeringLine.locations.size()-1).getLocationCode().toLowerCase();

			if (code.contains("s")){
				plural = true;
			}

		}

		return plural;
	}

	/*
	 * Called when a damage is chosen, adds it to the lingering line and refreshes the list.
	 */
	protected void addDamage(PVOItemDamage dam) {

		if (lingeringLine == null) {
			lingeringLine = new DamageLine();
			lingeringLine.setDamageType(damageType);
			notedItemsAdapter.damageLines.add(lingeringLine);
		} 

		lingeringLine.damages.add(dam);
		
		notedItemsAdapter.notifyDataSetChanged();

		onPluralAdd();
	}

	private void showDamageDoneButton() {
		damDone.setVisibility(View.VISIBLE);
	}

	private void hideDamageDoneButton() {
		damDone.setVisibility(View.GONE);
	}

	/**
	 * Done is shown only when the lingering line has at least one location and one damage.
	 */
	protected void showHideDamageDoneButton() {
		if (lingeringLine != null && lingeringLine.locations.size() != 0 && lingeringLine.damages.size() != 0) {
			showDamageDoneButton();
		} else {
			hideDamageDoneButton();
		}
	}

	/**
	 * Removes the most recent pick from the last line: its last damage if it has any, otherwise
	 * its last location.
	 */
	protected void handleClearLast() {
		if(notedItemsAdapter.damageLines.size() > 0) {
			// grab the last line that will have a condition or location on it
			// as long as the user is not on a different lay tab

			DamageLine damage = notedItemsAdapter.damageLines.get(notedItemsAdapter.damageLines.size()-1);

			// A last line of another type, such as a loading line shown on the rider view, is left
			// untouched.
			if (damage.getDamageType() != damageType) { // not a damage for the tab we are looking at
				return;
			}

			if (damage.damages.size() < 1) {
				if (damage.locations.size() > 0){
					// remove last location from the damage line
					damage.locations.remove(damage.locations.size()- 1);
				}
			} else {
				// just remove last damage from last line
				damage.damages.remove(damage.damages.size()-1);
			}

			// if damage line now empty destroy the line
			if ((damage.locations.size() == 0) && (damage.damages.size() == 0)) {
				
				// When the line becomes empty it is dropped and the new last line becomes the
				// lingering line, so further picks extend it.
				notedItemsAdapter.damageLines.remove(damage);

				if (notedItemsAdapter.damageLines.size() > 0){
					lingeringLine = notedItemsAdapter.damageLines.get(notedItemsAdapter.damageLines.size() - 1);
				}
				else {
					lingeringLine = null;
				}
			}

			notedItemsAdapter.notifyDataSetChanged();
			
			onClearLast();
		}
	}
	
	/*
	 * Extended classes may do something here
	 */
	protected void	onClearLast() {
		
	}

	/**
	 * After confirmation, removes only lines of the current damage type; loading lines shown in
	 * red on the rider view stay.
	 */
	protected void handleClearAll() {
		
		AlertDialog.Builder ad = new AlertDialog.Builder(this)
		.setMessage(getString(R.string.exceptionsClearAllConfirmation))
		.setPositiveButton(getString(R.string.globalYes), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				ArrayList<DamageLine> toRemove = new ArrayList<DamageLine>();
				for (DamageLine damage : notedItemsAdapter.damageLines) {
					if (damage.getDamageType() == damageType) {
						toRemove.add(damage);
					}
				}
				if(toRemove.size() > 0) {
					notedItemsAdapter.damageLines.removeAll(toRemove);
				}
				lingeringLine = null;
				notedItemsAdapter.notifyDataSetChanged();
				
				onClearAll();
			}

		})
		.setNegativeButton(getString(R.string.globalNo), null);

		ad.show();
	}

	/*
	 * Extended classes may do something here
	 */
	protected void onClearAll() {
		
	}
	
	/*
	 * Extended classes will do something here
	 */
	protected void onPluralAdd(){
		
	}

	/*
	 *  You must call super.onDamageDoneClicked(v); from overridden methods.
	 */
	protected void onDamageDoneClicked(Button incoming) {
		// Ending the lingering line makes the next pick start a new line; the finished line stays
		// in the adapter list.
		lingeringLine = null;
		hideDamageDoneButton();
	}

	@Override
	protected void bindView(List<PVOInventoryDamage> model) {
		if (model != null) {
			notedItemsAdapter.damageLines.clear();
			for (PVOInventoryDamage each : model) {
				List<DamageLine> showMe = each.getDamageLines(locationsArray, damagesArray);
				if (showMe.size() > 0)
					notedItemsAdapter.damageLines.addAll(showMe);
			}
			// The lingering line is not in the stored model until saved, so it is added back at
			// the end to keep an unfinished line visible across refreshes.
			if (lingeringLine != null)
				notedItemsAdapter.damageLines.add(lingeringLine);
			else if (notedItemsAdapter.damageLines.size() > 0 && pickOffLastLineAsLingering )
				lingeringLine = notedItemsAdapter.damageLines.get(notedItemsAdapter.damageLines.size()-1);

			notedItemsAdapter.notifyDataSetChanged();
		}

		onPluralAdd();
		
		if(BusinessRulesPVO.pvoInventoryItemIsCartonContent(pvoItemId)){
			View ev = findViewById(getParentLayoutResource());
			ev.setBackgroundColor(MMApplication.cartonContentBackgroundColor);
		}
	}

	/**
	 * Both return sorted copies of the lookup table values; the sortCode argument can differ from
	 * the sortByCode field.
	 */
	protected PVOItemLocations[] getAllPVOItemLocations(boolean sortCode) {
		PVOItemLocations[] location = locations.values().toArray(new PVOItemLocations[0]);
		Arrays.sort(location, new DamagesComparator(sortCode));
		return location;
	}

	protected PVOItemDamage[] getAllPVOItemDamages(boolean sortCode) {
		PVOItemDamage[] damages_ = damages.values().toArray(new PVOItemDamage[0]);
		Arrays.sort(damages_, new DamagesComparator(sortCode));
		return damages_;
	}

	
	/**
	 * Orders damages by trimmed code or description, and locations by code or description.
	 * Location codes are compared as numbers when both parse, so "2" comes before "10"; if either
	 * is not numeric they are compared as strings, where "10" would come first.
	 */
	private class DamagesComparator implements Comparator<BasePVODataModel> {

		private boolean codeSort = false;

		public DamagesComparator(boolean sortCode) {
			codeSort = sortCode;
		}

		public int compare(BasePVODataModel lhs, BasePVODataModel rhs) {

			// The type of the left item decides the branch, so both arguments must be the same
			// type.
			if(PVOItemDamage.class.isInstance(lhs)) {
				PVOItemDamage l = (PVOItemDamage)lhs;
				PVOItemDamage r = (PVOItemDamage)rhs;
				if(codeSort)
					return l.getDamageCode().trim().compareTo(r.getDamageCode().trim());
				else
					return l.getDamageDescription().trim().compareTo(r.getDamageDescription().trim());
			} else {
				PVOItemLocations l = (PVOItemLocations)lhs;
				PVOItemLocations r = (PVOItemLocations)rhs;
				if(codeSort) {
					int res = 0;
					try {
					    res = Integer.valueOf(Integer.parseInt(l.getLocationCode().trim()))
								  .compareTo(Integer.valueOf(Integer.parseInt(r.getLocationCode().trim())));
					} catch (NumberFormatException e){
						res = l.getLocationCode().trim().compareTo(r.getLocationCode().trim());
					}
					return res;
				}
				else
					return l.getLocationDescription().trim().compareTo(r.getLocationDescription().trim());
			}
		}

	}

	@Override
	protected List<PVOInventoryDamage> getData() {
		List<PVOInventoryDamage> damages = new ArrayList<>();
		PVOBundleSettings settings = new PVOBundleSettings(getIntent());

		pvoItemId = settings.getPVOItemid();

		if (settings.getIsRiderDamage() && !AppFunctionality.disableRiderExceptions()) {
			damageType = DamageType.RIDER;
		} else if (settings.getIsDestinationDamage()) {
			damageType = DamageType.UNLOADING;
		} else {
			damageType = DamageType.LOADING;
		}

		PVOInventoryDamage damage = BusinessRulesPVO.getPVOInventoryDamages(
				MMDatabaseHelper.getSurveyDb(), pvoItemId, DamageType.LOADING);
		if (damage == null){
			damage = getNewBlankDamage(DamageType.LOADING, settings.getPVOLoadId(), settings.getPVOUnLoadId());
		}

		damages.add(damage);

		if (damageType != DamageType.LOADING) {
			damage = BusinessRulesPVO.getPVOInventoryDamages(
					MMDatabaseHelper.getSurveyDb(), pvoItemId, damageType);
			if (damage == null){
				damage = getNewBlankDamage(damageType, settings.getPVOLoadId(), settings.getPVOUnLoadId());
			}

			damages.add(damage);
		}

		return damages;
	}

	/**
	 * Builds an unsaved damage with empty code strings for the current item; unloading damages get
	 * the unload id, every other type the load id.
	 */
	private PVOInventoryDamage getNewBlankDamage(DamageType dt, long loadId, long unloadId) {
		PVOInventoryDamage damage = new PVOInventoryDamage();
		damage.setDamageCodes("");
		damage.setLocationCodes("");
		damage.setPVOItemId(pvoItemId);				
		damage.setDamageType(dt);

		if (dt == DamageType.UNLOADING) {
			damage.setPVOUnloadID(unloadId);
		} else {
			damage.setPVOLoadID(loadId);
		}

		return damage;
	}

	@Override
	protected boolean saveData() {
		
		PVOInventoryDamage lastDamage = null;
		
		// An incomplete lingering line is dropped first so a line with only locations or only
		// damages is never written.
		if(lingeringLine != null && (lingeringLine.locations.size() == 0 || lingeringLine.damages.size() == 0)) {
			// a lingering line exists and it should not
			notedItemsAdapter.damageLines.remove(lingeringLine);
			lingeringLine.locations.clear();
			lingeringLine.damages.clear();
			notedItemsAdapter.notifyDataSetChanged();
		}
		try {
			List<PVOInventoryDamage> all = getLastModel();
			
			
			if (notedItemsAdapter.damageLines != null) {
	
				StringBuilder locationCodes = new StringBuilder();
				StringBuilder damageCodes = new StringBuilder();
				for (PVOInventoryDamage data : all) {
					// Only the record matching the current type is rewritten; the loading record
					// shown on other views is left as loaded.
					if (data.getDamageType() != damageType) {
						continue;
					}
	
					for (int i = 0; i < notedItemsAdapter.damageLines.size(); i++) {
						DamageLine dl = notedItemsAdapter.damageLines.get(i);
						if (dl.getDamageType() != damageType) {
							continue;
						}
						for (int j = 0; j < notedItemsAdapter.damageLines.get(i).damages.size(); j++) {
							PVOItemDamage dam = notedItemsAdapter.damageLines.get(i).damages.get(j);
							damageCodes.append(dam.getDamageCode()+ (dl.damages.size() == j+1 ? "" : ","));
						}
						damageCodes.append(  (i+1 == notedItemsAdapter.damageLines.size() ? "" : ";") );
		
						List<PVOItemLocations> locales = notedItemsAdapter.damageLines.get(i).locations;
						for (int x = 0; x < locales.size(); x++) {
							PVOItemLocations locale = locales.get(x);
							locationCodes.append(locale.getLocationCode()+ (locales.size() == x + 1 ? "" : ",") );
						}
						
						
						locationCodes.append(  (i+1 == notedItemsAdapter.damageLines.size() ? "" : ";"));
					}
					data.setDamageCodes(damageCodes.toString());
					data.setLocationCodes(locationCodes.toString());
					if ((data.getDamageCodes() != null && data.getDamageCodes().length() > 0)
							|| (data.getLocationCodes() != null && data.getLocationCodes().length() > 0)) {
						
						return data.save();
					}
					lastDamage = data;
				}
			}
			// in case strings were cleared, make sure we call delete on any damages that were nulled out
			if (lastDamage != null && !lastDamage.isNew()) {
				return lastDamage.delete();
			} else {
				return true;
			}
		} finally {
			// The lines are rebuilt from the saved model on every exit, even after an exception, so
			// a later save (Ditto, then leaving) writes them again instead of clearing them.
			notedItemsAdapter.damageLines.clear();
			lingeringLine = null;
			refresh(true);
		}
	}

	/**
	 * Shows each damage line as one text row; item ids are all 0 since positions address the
	 * shared damageLines list.
	 */
	public class NotedItemsAdapter extends BaseAdapter {

		Context context;
		List<DamageLine> damageLines;

		public NotedItemsAdapter(Context context, List<DamageLine> damages) {
			this.damageLines = damages;
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View entry = null;
			// A recycled row is reused when given; otherwise the list item layout is inflated.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				entry = inflater.inflate(R.layout.pvo_exception_list_item, null);
			}
			else  {
				entry = convertView;
			}
			TextView tv = entry.findViewById(R.id.textView1);
			
			tv.setPadding(3, 5, 3, 5);
			tv.setTextColor(Color.BLACK);
			DamageLine damage = damageLines.get(position);
			boolean hasLocations = false;

			// Locations then damages are joined with ", " and the last two characters cut off;
			// "Top", "Leg" and "Scratched" give "Top, Leg, Scratched". A line with nothing in it
			// shows an empty row.
			StringBuilder display = new StringBuilder();

			for (PVOItemLocations local : damage.locations) {
				if (local != null) {
					display.append(local.getLocationDescription( ) + ", ");
					hasLocations = true;
				}
			}

			if (damage.damages != null && damage.damages.size() >= 1) {
				for (PVOItemDamage dam : damage.damages) {
					display.append(dam.getDamageDescription() + ", ");
				}
				tv.setText(display.substring(0, display.length()-2));

			} else {
				if (hasLocations) {
					tv.setText(display.substring(0, display.length()-2));
				} else {
					tv.setText("");
				}
			}
			
			// On the rider view, loading lines are red so they stand apart from the rider lines
			// being edited.
			if(getIsRiderExceptionView() && damage.getDamageType() == DamageType.LOADING) {
				tv.setTextColor(Color.RED);
			}

			return entry;
		}

		public int getCount() {
			return damageLines.size();
		}

		public Object getItem(int position) {
			return damageLines.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

	}
	
	/**
	 * The clear buttons return early and skip onItemClickExtended; Ditto and Done fall through to
	 * it, so subclasses see those clicks too.
	 */
	public void onClick(View v) {
		
		PVOBundleSettings settings = new PVOBundleSettings(getIntent());
		
		if (v.getId() == R.id.pvoExceptionsButtonClearLast) {
			handleClearLast();
			return;
		} else if (v.getId() == R.id.pvoExceptionsButtonClearAll) {
			handleClearAll();
			return;
		} else if (v.getId() == R.id.pvoExceptionsButtonDitto) {
			PVOInventoryItem currentInventoryItem = BusinessRulesPVO.getPVOInventoryItem(settings.getPVOItemid());
			Builder dittoNotAvailableDialog;
			// Items with a high value cost cannot be dittoed; this check is repeated in
			// handleDittoButtonClick and launchDitto.
			if(currentInventoryItem.getHighValueCost() > 0) {
				dittoNotAvailableDialog = new AlertDialog.Builder(this)
						.setTitle("Ditto Unavailable")
						.setMessage("Ditto unavailable with " + AppFunctionality.getHighValueDescription() + " Items.")
						.setPositiveButton("OK", null);
				dittoNotAvailableDialog.show();
			} else {
				// Current lines are saved before the copy so the stored damage matches the screen.
				saveData();
				launchDitto(settings, -1);
			}
		} else if (v.getId() == R.id.pvoExceptionsButtonDone) {
			onDamageDoneClicked(damDone);
		}
		onItemClickExtended(v);
	}

        /**
         * Allows extending classes to implement additional functionality on click of an item ID
         * other than the clear buttons
         *
         * @param v - the View that was clicked (a button, form field, text, etc).
         */
	protected void onItemClickExtended(View v) {
		// do nothing
		
	}

	/**
	 * Action bar route to ditto; it saves the current lines before opening the quantity dialog, as
	 * the button path does.
	 */
	private void handleDittoButtonClick(PVOBundleSettings settings) {
		PVOInventoryItem currentInventoryItem = BusinessRulesPVO.getPVOInventoryItem(settings.getPVOItemid());
		if(currentInventoryItem.getHighValueCost() > 0) {
			Builder dittoNotAvailableDialog;
			dittoNotAvailableDialog = new AlertDialog.Builder(this)
					.setTitle("Ditto Unavailable")
					.setMessage("Ditto unavailable with " + AppFunctionality.getHighValueDescription() + " Items.")
					.setPositiveButton("OK", null);
			dittoNotAvailableDialog.show();
		} else {
			saveData();
			launchDitto(settings, -1);
		}
	}

	/**
	 * Closes any open ditto dialog, then asks for a quantity, prefilled with activeDittoQuantity
	 * when above 0.
	 */
	private void launchDitto(final PVOBundleSettings oldSettings, final int activeDittoQuantity) {
		if (this.dittoQuantityDialog != null && this.dittoQuantityDialog.isShowing()) {
			this.dittoQuantityDialog.dismiss();
		}
		
		if (this.dittoHelpDialog != null && this.dittoHelpDialog.isShowing()) {
			this.dittoHelpDialog.dismiss();
		}
		PVOInventoryItem item = BusinessRulesPVO.getPVOInventoryItem(oldSettings.getPVOItemid());
		if(item.getHighValueCost() > 0) {	
			Builder dittoNotAvailableDialog = new AlertDialog.Builder(this)
			.setTitle("Ditto Unavailable")
			.setMessage("Ditto unavailable with " + AppFunctionality.getHighValueDescription() + " Items.")
			.setPositiveButton("OK", null);
			dittoNotAvailableDialog.show();
		} else {

			if (this.dittoQuantityDialog == null || !this.dittoQuantityDialog.isShowing()) {
				this.dittoQuantityDialog = new MaintainAlertDialogHelper<Bundle>(this, "Ditto Quantity", false, false) {
	
					private EditText dittoQuantity;
	
					@Override
					protected void bindAlertDialogBuilder(Builder builder) {
						builder.setMessage("Enter Quantity");
						builder.setNegativeButton("Cancel", null);
					}
	
					@Override
					protected void bindAlertDialog(AlertDialog alertDialog) {
						this.dittoQuantity = new EditText(PVOExceptionsActivity.this);
						this.dittoQuantity.setInputType(InputType.TYPE_CLASS_NUMBER);
						if (activeDittoQuantity > 0){
							this.dittoQuantity.setText(String.valueOf(activeDittoQuantity));
						}
						alertDialog.setView(this.dittoQuantity);
					}
	
					@Override
					protected View.OnClickListener getOnSaveClickListener() {
						return new View.OnClickListener() {
	
							// Unparsable or non-positive text gives quantity 0, which shows an
							// error and reopens an empty dialog; a positive number closes the
							// dialog and makes that many copies.
							public void onClick(View v) {
								int quantity = 0;
								try {
	
									quantity = Integer.parseInt(dittoQuantity.getText().toString());
								} catch (Exception e) {
	
								}
								if (quantity > 0) {
									dismiss();
									saveDittoItems(item, quantity, oldSettings);
								} else {
									AlertDialog.Builder builder = new Builder(PVOExceptionsActivity.this);
									builder.setTitle("Error").setMessage("Quantity should be a number greater than 0.")
											.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	
												public void onClick(DialogInterface dialog, int which) {
													launchDitto(oldSettings, -1);
												}
	
											}).show();
								}
							}
	
						};
					}
	
					@Override
					public Bundle getMaintainData() {
						if (this.dittoQuantity == null)
							return null;
	
						int quantity = -1;
						try {
	
							quantity = Integer.parseInt(dittoQuantity.getText().toString());
						} catch (Exception e) {
	
						}
	
						Bundle bundle = new Bundle();
						bundle.putInt(DITTO_QUANTITY, quantity);
						return bundle;
					}
	
					@Override
					protected View.OnClickListener getOnCancelClickListener() {
						return null;
					}
	
					@Override
					protected View.OnClickListener getOnNeutralClickListener() {
						return null;
					}
	
				};
				this.dittoQuantityDialog.show();
			}
		}
	}

	/**
	 * Blocks leaving while the lingering line has locations without damages, or damages without
	 * locations. Otherwise it marks the item done and opens the items list without an item id, or
	 * for carton content returns to its carton's contents.
	 */
	public void handleNextItemClick(PVOBundleSettings settings) {

		PVOInventoryItem item = BusinessRulesPVO.getPVOInventoryItem(settings.getPVOItemid());
		if ((lingeringLine != null && 
				((lingeringLine.locations != null && lingeringLine.locations.size() > 0 && (lingeringLine.damages == null || lingeringLine.damages.size() == 0)) || 
						(lingeringLine.damages != null && lingeringLine.damages.size() > 0 && (lingeringLine.locations == null || lingeringLine.locations.size() == 0))))
				) {

			Toast.makeText(this, "You must have location(s) and condition(s) entered to commit this record.", Toast.LENGTH_LONG).show();
			return;
		}
		
		BusinessRulesPVO.markPVOInventoryItemDoneWorking(pvoItemId);

		// A content id of 0 or less means the item is not inside a carton; this screen is finished
		// so back does not return to it.
		if(item.getPvoInventoryContentID() <= 0) {
			startActivity(new PVOBundleSettings(new Intent(this, PVOItemsListForResultActivity.class)
			.putExtras(getIntent().getExtras()))
			.setPVOItemId(-1).getIntent());
			
			finish();
			return;
		}

		PVOInventoryCartonContent cartonContent = PVOInventoryCartonContentsDao.getCartonContentById(MMDatabaseHelper.getSurveyDb(), item.getPvoInventoryContentID(), customerID, false);
		boolean goToNextItemFromContents = true;

		// A high value content item inside a carton that is not high value leads to a prompt. OK
		// sets the carton's cost to 1, saves the lines and opens the carton contents. The direct
		// move below is skipped so the prompt is answered first.
		if (item.getHighValueCost() > 0) {
			final PVOInventoryItem parentItem = BusinessRulesPVO.getPVOInventoryItem(PVOInventoryCartonContentsDao.getCartonContentById(MMDatabaseHelper.getSurveyDb(), item.getPvoInventoryContentID(), customerID, false).getPVOItemID());

			if (parentItem.getHighValueCost() <= 0) {
				goToNextItemFromContents = false;

				String highValueDescription = AppFunctionality.getHighValueDescription();

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(highValueDescription)
						.setMessage(highValueDescription
								+ " items added to a carton require the carton to be designated as "
								+ highValueDescription + ".  Please tap OK to add " + highValueDescription
								+ " details to this carton.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								parentItem.setHighValueCost(1);
								parentItem.save();
								item.setDirtyFlag(true);
								saveData();

								// move to carton contents for this carton item
								startActivity(new PVOBundleSettings(
										new Intent(PVOExceptionsActivity.this, PVOCartonContentsActivity.class)
												.putExtras(getIntent().getExtras()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
										.setPVOItemId(cartonContent.getPVOItemID()).getIntent());
							}
						}).show();

			}
		}

		// move to carton contents for this carton item
		if (goToNextItemFromContents) {
			startActivity(new PVOBundleSettings(new Intent(this, PVOCartonContentsActivity.class).putExtras(getIntent().getExtras()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setPVOItemId(cartonContent.getPVOItemID()).getIntent());
		}
	}

	/*
	 * When duplicating the item, its damages, comments, descriptions and carton contents
	 * are copied to each new item as well
	 */
	public void saveDittoItems(PVOInventoryItem item, int quantity, PVOBundleSettings oldSettings) {
		// Makes quantity copies of the item; quantity 3 runs the loop three times. The same item
		// object is reused: each pass clears its id, marks it new and gives it the next tag
		// number, so every save inserts a fresh row.
		PVOInventoryData data = BusinessRulesPVO.getPVOInventoryData(customerID);

		boolean completed = false;
		String dittoItemNumber = "";
		for (int i = 0; quantity > i; i++) {

			item.setNewFlag(true);
			item.setDoneWorking(true);
			item.setPVOItemID(-1);
			dittoItemNumber = BusinessRulesPVO.getNextTagNumber(oldSettings.getCustomerID(), item.getItemNumber(), item.getLotNumber());
			item.setItemNumber(dittoItemNumber);

			if (item.save()) {
				// The stored next item number is moved past the tag just used so later tags follow
				// on; this parses the tag as an integer.
				data.setNextItemNumber(Integer.parseInt(dittoItemNumber)+1);
				data.save();
				// Item was saved successfully

				//get list of all. otherwise will always pull the same item
				PVOInventoryDamage damage = null;
				// The damage of the current type is taken from the last bound model. Its codes are
				// saved as a new row for each copy, pointed at that copy's item id.
				for(PVOInventoryDamage d : getLastModel()) {
					if(d.getDamageType( ) == damageType) {
						damage = d;
						break;
					}					
				}

				if (damage != null) {
					PVOInventoryDamage source = damage;
					damage = getNewBlankDamage(source.getDamageType(), oldSettings.getPVOLoadId(), oldSettings.getPVOUnLoadId());
					damage.setDamageCodes(source.getDamageCodes());
					damage.setLocationCodes(source.getLocationCodes());
					damage.setNewFlag(true);
					damage.setPVOItemId(item.getPVOItemID());
					damage.setPVODamageId(-1);
					if(damage.getDamageType( ) == DamageType.LOADING || damage.getDamageType( ) == DamageType.RIDER) {
						damage.setPVOLoadID(oldSettings.getPVOLoadId());
						damage.setPVOUnloadID(-1);
					} else {
						damage.setPVOLoadID(-1);
						damage.setPVOUnloadID(oldSettings.getPVOUnLoadId());
					}
					// The result dialog reports success when at least one copied damage row saved;
					// comment, description and carton copies do not affect it.
					completed = damage.save() || completed;
				}
				// Comments, selected descriptions and carton contents are read from the original
				// item's id each pass, so every copy gets the original's set.
				List<PVOItemComment> comments =BusinessRulesPVO.getAllPVOItemCommentsForItem(MMDatabaseHelper.getSurveyDb(),
						oldSettings.getPVOItemid());
				for (PVOItemComment comment : comments ) {
					BusinessRulesPVO.saveItemComment(MMDatabaseHelper.getSurveyDb(), 
							comment.getComment(), 
							comment.getCommentType(), 
							item.getPVOItemID());
				}

				
				List<PVODescriptions> commentList = BusinessRulesPVO.getDescriptions(oldSettings.getPVOItemid(), oldSettings.getCustomerID());
				
				for (int j = 0; j < commentList.size(); j++) {
					if (commentList.get(j).isSelected()) {
						BusinessRulesPVO.insertDescription(item.getPVOItemID(), commentList.get(j).getDescriptiveCode());
					}
				}
				
				List<PVOInventoryCartonContent> cartonContentList = BusinessRulesPVO.getCartonContentsForItem(oldSettings.getPVOItemid(), oldSettings.getCustomerID());
				for (int k = 0; k < cartonContentList.size(); k++) {
					PVOInventoryCartonContent cartonContent = cartonContentList.get(k);
					// Each content row is reattached to the new copy and reset to insert as new;
					// its detail item, if any, is reset the same way, with its old id kept to copy
					// its data below.
					cartonContent.setPVOItemID(item.getPVOItemID());
					cartonContent.setNewFlag(true);
					cartonContent.setPVOInventoryContentId(-1);
					long oldContentPVODetailID = -1;

					if(cartonContent.getDetail() != null){
						oldContentPVODetailID = cartonContent.getDetail().getPVOItemID();
						cartonContent.getDetail().setNewFlag(true);
						cartonContent.getDetail().setPVOItemID(-1);
						cartonContent.getDetail().setPVOLoadID(-1);
						cartonContent.getDetail().setDoneWorking(true);
					}

					// Only when the content and a new detail item were saved is the old detail's
					// damage, selected descriptions and comments copied to the new detail id.
					if(cartonContent.save() && oldContentPVODetailID > 0 && cartonContent.getDetail() != null && cartonContent.getDetail().getPVOItemID() > 0) {
						
						PVOInventoryDamage contentDamage = BusinessRulesPVO.getPVOInventoryDamages(oldContentPVODetailID);
						
						if(contentDamage != null && contentDamage.getPVODamageId() > 0) {
							
							contentDamage.setNewFlag(true);
							contentDamage.setPVODamageId(-1);
							contentDamage.setPVOItemId(cartonContent.getDetail().getPVOItemID());
							// The copied content damage is tied to the pickup load, with unload id
							// 0.
							contentDamage.setPVOLoadID(oldSettings.getPVOLoadId());
							contentDamage.setPVOUnloadID(0);
							contentDamage.save();
						}
						
						List<PVODescriptions> contentDescriptions = BusinessRulesPVO.getDescriptions(oldContentPVODetailID, customerID);
						
						if(contentDescriptions != null && contentDescriptions.size() > 0) {
							for (int j = 0; j < contentDescriptions.size(); j++) {
								if (contentDescriptions.get(j).isSelected()) {
									BusinessRulesPVO.insertDescription(cartonContent.getDetail().getPVOItemID(), 
											contentDescriptions.get(j).getDescriptiveCode());
								}
							}
						}
						
						List<PVOItemComment> contentComments = BusinessRulesPVO.getAllPVOItemCommentsForItem(MMDatabaseHelper.getSurveyDb(),
								oldContentPVODetailID);
						for (PVOItemComment comment : contentComments ) {
							BusinessRulesPVO.saveItemComment(MMDatabaseHelper.getSurveyDb(), 
									comment.getComment(), 
									comment.getCommentType(), 
									cartonContent.getDetail().getPVOItemID());
						}
					}
				}
			}
		}
		
		
		// The result of all copies is shown once, after the loop.
		final boolean saveCompleted = completed;

		new AlertDialog.Builder(this)
		.setTitle(saveCompleted ? "Success" : "Unsuccessful")
		.setMessage(saveCompleted ? quantity + " item(s) duplicated" : "Items could not be duplicated. Try again. If problem persist, contact Support")
		.setPositiveButton("OK", null).show();
	}
	
}
