package com.syrario.igcmobilemover.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOPackerInitialsDao;
import com.syrario.igcmobilemover.dataaccess.survey.ItemDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Item;
import com.syrario.igcmobilemover.datamodel.pvo.PVODimensionUnitTypes;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;
import com.syrario.igcmobilemover.ui.utils.LaunchExceptionsUtil;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;

import java.util.ArrayList;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.ImageType;

/**
 * Creates (PVOItemId -1) or edits one inventory item: item number, lot, tag colour, packer
 * initials, quantity, crate dimensions, CP provided, no exceptions and high value. Continue saves
 * it and goes on: additional fields (vehicles, guns, electronics), high value details, then quick
 * scan (quantity above 1), the carton contents (cartons), the item list (no exceptions) or the
 * exceptions. The menu holds photos, additional fields, high value, quick scan and voiding the tag.
 */
public class PVOItemDetailsActivity extends MMBaseActivity implements View.OnClickListener
{
	private static final int ADDL_FIELDS = 1, HIGH_VALUE = 2;
	private static final int MENU_PHOTOS = 10, MENU_ADDL_FIELDS = 11, MENU_HIGH_VALUE = 12, MENU_QUICK_SCAN = 13, MENU_VOID_TAG = 14;
	private static final int STEP_ADDL_FIELDS = 0, STEP_HIGH_VALUE = 1, STEP_NEXT = 2;

	private EditText itemNumberEdit, lotNumberEdit, quantityEdit, lengthEdit, widthEdit, heightEdit;
	private Spinner tagColorSpinner, packerInitialsSpinner, dimensionUnitSpinner;
	private CheckBox cpProvidedCheck, noExceptionsCheck, highValueCheck;
	private List<String> packerInitials;

	private PVOBundleSettings settings;
	private long customerId;
	private PVOInventoryItem item;
	private String savedItemNumber;
	private String savedLotNumber;
	private boolean locked;
	private boolean showDimensions;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pvo_item_details_layout);
		settings = new PVOBundleSettings(getIntent());
		customerId = settings.getCustomerID();
		setTitle(settings.getIsVoidingTag() ? "Void Tag" : settings.getItemName());

		itemNumberEdit = findViewById(R.id.itemDetailsItemNumber);
		lotNumberEdit = (EditText) findViewById(R.id.itemDetailsLotNumber);
		quantityEdit = (EditText) findViewById(R.id.itemDetailsQuantity);
		lengthEdit = (EditText) findViewById(R.id.itemDetailsLength);
		widthEdit = (EditText) findViewById(R.id.itemDetailsWidth);
		heightEdit = (EditText) findViewById(R.id.itemDetailsHeight);
		tagColorSpinner = findViewById(R.id.itemDetailsTagColor);
		packerInitialsSpinner = (Spinner) findViewById(R.id.itemDetailsPackerInitials);
		dimensionUnitSpinner = (Spinner) findViewById(R.id.itemDetailsDimensionUnit);
		cpProvidedCheck = findViewById(R.id.itemDetailsCPProvided);
		noExceptionsCheck = (CheckBox) findViewById(R.id.itemDetailsNoExceptions);
		highValueCheck = (CheckBox) findViewById(R.id.itemDetailsHighValue);
		highValueCheck.setText(AppFunctionality.getHighValueDescription());
		findViewById(R.id.itemDetailsContinueButton).setOnClickListener(this);

		tagColorSpinner.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item,
				BusinessRulesPVO.getPVOTagColors(MMDatabaseHelper.getSurveyDb()), new String[] { "ColorDescription" }, new int[] { android.R.id.text1 }, 0));
		dimensionUnitSpinner.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_spinner_dropdown_item,
				BusinessRulesPVO.getDimensionUntiTypesCursor(MMDatabaseHelper.getSurveyDb()), new String[] { "TypeDescription" }, new int[] { android.R.id.text1 }, 0));

		// Packers (driver type 2) and drivers where the vanline asks for it record the packer.
		packerInitials = new ArrayList<String>();
		packerInitials.add("");
		packerInitials.addAll(PVOPackerInitialsDao.getAllPackersInitials(MMDatabaseHelper.getSurveyDb()));
		packerInitialsSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, packerInitials));
		boolean showPacker = BusinessRulesPVO.getPVODriverType() == 2 || AppFunctionality.showPackerInitialsForDriver();
		findViewById(R.id.itemDetailsPackerInitialsRow).setVisibility(showPacker ? View.VISIBLE : View.GONE);

		findViewById(R.id.itemDetailsQuantityRow).setVisibility(settings.getPVOItemid() > 0 ? View.GONE : View.VISIBLE);
		cpProvidedCheck.setVisibility(AppFunctionality.showCPProvided() && settings.getHasCartonContents() ? View.VISIBLE : View.GONE);
		noExceptionsCheck.setVisibility(AppFunctionality.allowNoConditionsInventory(customerId, settings.getItemid()) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onDestroy()
	{
		((SimpleCursorAdapter) tagColorSpinner.getAdapter()).changeCursor(null);
		((SimpleCursorAdapter) dimensionUnitSpinner.getAdapter()).changeCursor(null);
		super.onDestroy();
	}

	@Override
	protected void getData()
	{
		// Kept across resumes so unsaved edits stay; cleared when another screen changed the item.
		if (item != null)
			return;
		long pvoItemId = settings.getPVOItemid();
		if (pvoItemId > 0)
			item = BusinessRulesPVO.getPVOInventoryItem(pvoItemId);
		else
			item = newItem();
		savedItemNumber = item.isNew() ? null : item.getItemNumber();
		savedLotNumber = item.isNew() ? null : item.getLotNumber();
		locked = settings.getLockEditing() || (!item.isNew() && BusinessRulesPVO.isPVOInventoryItemLocked(item.getPVOItemID()));
		// Carton contents show crate dimensions only where the vanline allows it.
		showDimensions = settings.getIsCrate() && (item.getPvoInventoryContentID() <= 0 || AppFunctionality.showCrateDimensionsForCartonContent());
	}

	private PVOInventoryItem newItem()
	{
		PVOInventoryItem newItem = new PVOInventoryItem();
		PVOInventoryData data = getInventoryData();
		newItem.setNewFlag(true);
		newItem.setPVOLoadID(settings.getPVOLoadId());
		newItem.setRoomID(settings.getRoomId());
		newItem.setRoomDescription(settings.getRoomName());
		newItem.setItemID(settings.getIsVoidingTag() ? BusinessRules.getVoidTagItemID(customerId) : settings.getItemid());
		newItem.setItemDescription(settings.getItemName());
		newItem.setCube(BusinessRules.getItem(MMDatabaseHelper.getSurveyDb(), newItem.getItemID(), customerId).getCube());
		newItem.setCartonContents(settings.getHasCartonContents());
		String lot = data.getCurrentLotNumber() == null ? "" : data.getCurrentLotNumber();
		newItem.setLotNumber(lot);
		newItem.setItemNumber(BusinessRulesPVO.getNextTagNumberNotDeleted(customerId, String.format("%03d", data.getNextItemNumber()), lot));
		newItem.setTagColor(data.getCurrentTagColor() != null ? data.getCurrentTagColor().getcolorID() : 1);
		newItem.setPackerInitials(BusinessRulesPVO.getLastPackerInitials());
		newItem.setInventoriedAfterSignature(BusinessRulesPVO.hasPVOSignature(PVONavItemsUtil.PVO_SIGNATURE_TYPE_ORG_INVENTORY, customerId));
		newItem.setHasDimensions(settings.getIsCrate());
		return newItem;
	}

	private PVOInventoryData getInventoryData()
	{
		PVOInventoryData data = BusinessRulesPVO.getPVOInventoryData(customerId);
		return data != null ? data : BusinessRulesPVO.createTemplatePVOInventoryData(customerId);
	}

	@Override
	protected void bindView()
	{
		itemNumberEdit.setText(item.getItemNumber());
		lotNumberEdit.setText(item.getLotNumber());
		quantityEdit.setText(String.valueOf(Math.max(1, item.getQuantity())));
		selectId(tagColorSpinner, item.getTagColor());
		int initials = packerInitials.indexOf(item.getPackerInitials());
		packerInitialsSpinner.setSelection(initials < 0 ? 0 : initials);
		findViewById(R.id.itemDetailsDimensionsRow).setVisibility(showDimensions ? View.VISIBLE : View.GONE);
		lengthEdit.setText(item.getLength() > 0 ? String.valueOf(item.getLength()) : "");
		widthEdit.setText(item.getWidth() > 0 ? String.valueOf(item.getWidth()) : "");
		heightEdit.setText(item.getHeight() > 0 ? String.valueOf(item.getHeight()) : "");
		selectId(dimensionUnitSpinner, item.getDimensionUnitType());
		cpProvidedCheck.setChecked(item.getIsCPProvided());
		noExceptionsCheck.setChecked(item.isNoExceptions());
		highValueCheck.setChecked(item.getHighValueCost() > 0);

		for (View v : new View[] { itemNumberEdit, lotNumberEdit, quantityEdit, tagColorSpinner, packerInitialsSpinner, lengthEdit,
				widthEdit, heightEdit, dimensionUnitSpinner, cpProvidedCheck, noExceptionsCheck, highValueCheck })
			v.setEnabled(!locked);
	}

	private static void selectId(Spinner spinner, long id)
	{
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemIdAtPosition(i) == id)
				spinner.setSelection(i);
	}

	/**
	 * Copies the views into the item.
	 */
	private void readViews()
	{
		item.setItemNumber(itemNumberEdit.getText().toString().trim());
		item.setLotNumber(lotNumberEdit.getText().toString().trim());
		item.setTagColor(tagColorSpinner.getSelectedItemId());
		String initials = (String) packerInitialsSpinner.getSelectedItem();
		item.setPackerInitials(initials == null || initials.length() == 0 ? null : initials);
		if (showDimensions)
		{
			item.setHasDimensions(true);
			item.setLength(toInt(lengthEdit));
			item.setWidth(toInt(widthEdit));
			item.setHeight(toInt(heightEdit));
			PVODimensionUnitTypes unit = new PVODimensionUnitTypes();
			unit.settypeID((int) dimensionUnitSpinner.getSelectedItemId());
			item.setDimensionsUnitType(unit);
		}
		item.setIsCPProvided(cpProvidedCheck.isChecked());
		item.setNoExceptions(noExceptionsCheck.isChecked());
		if (!highValueCheck.isChecked())
			item.setHighValueCost(0);
		else if (AppFunctionality.getHighValueType() == AppFunctionality.HV_DETAILS_TYPE.FLAG)
			item.setHighValueCost(1);
	}

	private static int toInt(EditText edit)
	{
		return edit.length() == 0 ? 0 : Integer.parseInt(edit.getText().toString());
	}

	/**
	 * Saves the item; false (with a message) when its tag number is missing or already used.
	 */
	private boolean saveItem()
	{
		if (locked)
			return !item.isNew();
		readViews();
		String number = item.getItemNumber();
		String error = null;
		if (number.length() == 0 || !number.matches("\\d+"))
			error = "Please enter a numeric item number.";
		else if (numberTaken(number))
			error = "Item number " + item.getLotNumber() + number + " is already in use.";
		if (error != null)
		{
			new AlertDialog.Builder(this).setTitle("Item Number").setMessage(error).setPositiveButton(android.R.string.ok, null).show();
			return false;
		}

		boolean isNew = item.isNew();
		item.setDirtyFlag(true);
		if (!item.save())
			return false;
		// The item is read again by its id when the next screens return.
		settings.setPVOItemId(item.getPVOItemID());
		savedItemNumber = number;
		savedLotNumber = item.getLotNumber();
		BusinessRulesPVO.setLastPackerInitials(item.getPackerInitials());
		if (isNew)
		{
			// From now on this screen (and a recreated one) works on the saved item.
			settings.setPVOItemId(item.getPVOItemID());
			// The next new item proposes the number after this one (and after its quick scan copies).
			PVOInventoryData data = BusinessRulesPVO.getPVOInventoryData(customerId);
			if (data != null)
			{
				data.setNextItemNumber(Integer.parseInt(number) + Math.max(1, getQuantity()));
				data.save();
			}
		}
		return true;
	}

	/**
	 * Whether another item holds this lot and number; the lot and number this item was saved
	 * under never count.
	 */
	private boolean numberTaken(String number)
	{
		return !(number.equals(savedItemNumber) && item.getLotNumber().equals(savedLotNumber))
				&& BusinessRulesPVO.doesItemNumberExistNotDeleted(customerId, number, item.getLotNumber());
	}

	private int getQuantity()
	{
		return quantityEdit.length() == 0 ? 1 : Integer.parseInt(quantityEdit.getText().toString());
	}

	@Override
	protected boolean saveData()
	{
		// A new item is written only by Continue; an existing one keeps each edit.
		if (item == null || item.isNew() || locked)
			return false;
		readViews();
		String number = item.getItemNumber();
		if (!number.matches("\\d+") || numberTaken(number))
			return false;
		if (!item.save())
			return false;
		savedItemNumber = number;
		savedLotNumber = item.getLotNumber();
		return true;
	}

	@Override
	public void onClick(View v)
	{
		if (settings.getIsVoidingTag())
			voidTag();
		else if (saveItem())
			proceed(STEP_ADDL_FIELDS);
	}

	private boolean needsAdditionalFields()
	{
		if (AppFunctionality.flagAllItemsAsVehicle() || AppFunctionality.flagAllItemsAsGun() || AppFunctionality.flagAllItemsAsElectronic())
			return true;
		Item it = item.getItemID() > 0 ? ItemDao.getItem(MMDatabaseHelper.getSurveyDb(), item.getItemID(), customerId) : null;
		return it != null && (it.isVehicle() || it.isGun() || it.isElectronic());
	}

	private void proceed(int step)
	{
		if (step <= STEP_ADDL_FIELDS && needsAdditionalFields())
		{
			startActivityForResult(itemIntent(PVOAdditionFieldsActivity.class), ADDL_FIELDS);
			return;
		}
		if (step <= STEP_HIGH_VALUE && highValueCheck.isChecked() && AppFunctionality.grabHighValueInitials())
		{
			startActivityForResult(itemIntent(PVOHighValueActivity.class), HIGH_VALUE);
			return;
		}

		int quantity = getQuantity();
		if (quantity > 1)
			launchQuickScan(quantity);
		else if (item.getCartonContents())
			// The carton contents screen takes the exceptions unless ItemHasExceptions is set.
			startActivity(new PVOBundleSettings(itemIntent(PVOCartonContentsActivity.class)).setItemHasExceptions(item.isNoExceptions()).getIntent());
		else if (item.isNoExceptions())
		{
			BusinessRulesPVO.markPVOInventoryItemDoneWorking(item.getPVOItemID());
			startActivity(new PVOBundleSettings(itemIntent(PVOItemsListForResultActivity.class)).setPVOItemId(-1).getIntent()
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
		else
		{
			// Closes once the damage view is chosen (the choice may be asked in a dialog here).
			launchExceptions(this, item.getPVOItemID(), true);
			return;
		}
		finish();
	}

	private Intent itemIntent(Class<?> screen)
	{
		return new PVOBundleSettings(new Intent(this, screen).putExtras(getIntent().getExtras()))
				.setCustomerID(customerId)
				.setPVOItemId(item.getPVOItemID())
				.setItemId(item.getItemID())
				.getIntent();
	}

	private void launchQuickScan(int quantity)
	{
		startActivity(new PVOBundleSettings(itemIntent(PVOQuickScanActivity.class))
				.setItemName(item.getItemDescription())
				.setQuickScanQuantity(quantity)
				.setItemNumber(item.getItemNumber())
				.setStartItemNumber(item.getItemNumber())
				.setLotNumber(item.getLotNumber())
				.setTagColorID(item.getTagColor())
				.setHasCartonContents(item.getCartonContents())
				// The quick scan lists the new items for exceptions when ItemHasExceptions is set.
				.setItemHasExceptions(!item.isNoExceptions())
				.getIntent());
	}

	/**
	 * Opens the exceptions of an item in the wheel or button view (LaunchExceptionsUtil asks which
	 * unless a preference is saved), with this screen's extras.
	 */
	static void launchExceptions(final Activity activity, final long pvoItemId)
	{
		launchExceptions(activity, pvoItemId, false);
	}

	private static void launchExceptions(final Activity activity, final long pvoItemId, final boolean finish)
	{
		final PVOBundleSettings settings = new PVOBundleSettings(activity.getIntent());
		new LaunchExceptionsUtil(settings, activity, new LaunchExceptionsUtil.OnLaunchExceptionsResult()
		{
			@Override
			public void launchExceptions(int result)
			{
				if (result == LaunchExceptionsUtil.CANCELED)
					return;
				PVOInventoryItem item = BusinessRulesPVO.getPVOInventoryItem(pvoItemId);
				boolean isRiderDamage = false;
				if (!AppFunctionality.disableRiderExceptions())
				{
					PVOLoad load = BusinessRulesPVO.getPVOLoadForPVOLoadId(MMDatabaseHelper.getSurveyDb(), item.getPVOLoadID());
					// A load received from the colli location (6) takes rider exceptions for the
					// items the colli location sent.
					isRiderDamage = load != null && load.getReceivedFromPVOLocationId() == 6 && load.getPvoLocationId() != 6
							&& item.getPvoInventoryContentID() <= 0
							&& BusinessRulesPVO.hasPVOReceivableItem(settings.getCustomerID(), load.getReceivedFromPVOLocationId(),
									item.getItemNumber(), item.getLotNumber(), item.getTagColor());
				}
				activity.startActivity(new PVOBundleSettings(new Intent(activity,
						result == LaunchExceptionsUtil.LAUNCH_WHEEL_EXCEPTIONS ? PVOExceptionsWheelActivity.class : PVOExceptionsButtonActivity.class)
						.putExtras(activity.getIntent().getExtras()))
						.setPVOItemId(pvoItemId)
						.setIsDestinationDamage(false)
						.setIsRiderDamage(isRiderDamage)
						.setQuickScanMode(false)
						.setHideNextItem(false)
						.getIntent());
				if (finish)
					activity.finish();
			}
		}).show();
	}

	private void voidTag()
	{
		readViews();
		final EditText reason = new EditText(this);
		new AlertDialog.Builder(this).setTitle("Void Tag " + item.getLotNumber() + item.getItemNumber()).setMessage("Reason:").setView(reason)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// A tag voided before it held an item is stored on the void tag item first.
						if (item.isNew())
						{
							item.setItemID(BusinessRules.getVoidTagItemID(customerId));
							if (!saveItem())
								return;
						}
						item.voidItem(reason.getText().toString());
						BusinessRulesPVO.markPVOInventoryItemDoneWorking(item.getPVOItemID());
						finish();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, MENU_PHOTOS, 0, "Photos");
		menu.add(Menu.NONE, MENU_ADDL_FIELDS, 1, "Additional Fields");
		if (AppFunctionality.grabHighValueInitials())
			menu.add(Menu.NONE, MENU_HIGH_VALUE, 2, AppFunctionality.getHighValueDescription());
		if (settings.getUseScanner())
			menu.add(Menu.NONE, MENU_QUICK_SCAN, 3, "Quick Scan");
		menu.add(Menu.NONE, MENU_VOID_TAG, 4, "Void Tag");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem)
	{
		int id = menuItem.getItemId();
		if (id == MENU_VOID_TAG)
		{
			voidTag();
			return true;
		}
		if (id == MENU_PHOTOS || id == MENU_ADDL_FIELDS || id == MENU_HIGH_VALUE || id == MENU_QUICK_SCAN)
		{
			// These screens work on the saved item.
			if (!saveItem())
				return true;
			if (id == MENU_PHOTOS)
				startActivity(new Intent(this, ImageGalleryActivity.class).putExtra("CustomerId", customerId)
						.putExtra("id", item.getPVOItemID()).putExtra("ImageType", ImageType.ITEM));
			else if (id == MENU_ADDL_FIELDS)
				startActivityForResult(itemIntent(PVOAdditionFieldsActivity.class), ADDL_FIELDS + 10);
			else if (id == MENU_HIGH_VALUE)
				startActivityForResult(itemIntent(PVOHighValueActivity.class), HIGH_VALUE + 10);
			else
			{
				launchQuickScan(Math.max(1, getQuantity()));
				finish();
			}
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Those screens saved the item themselves: it is read again on resume.
		item = null;
		// The additional fields hand back RESULT_CODE (21) when left with Back and RESULT_OK when
		// closed otherwise; Discard leaves RESULT_CANCELED and the item details open.
		boolean addlSaved = resultCode == PVOAdditionFieldsActivity.RESULT_CODE || resultCode == RESULT_OK;
		if (requestCode == ADDL_FIELDS && addlSaved)
		{
			getData();
			proceed(STEP_HIGH_VALUE);
		}
		else if (requestCode == HIGH_VALUE)
		{
			getData();
			proceed(STEP_NEXT);
		}
	}
}
