/*
 * Walks a load's inventory screens in Robolectric, building each screen from the intent the
 * previous one started and feeding results back by hand with receiveResult. Every test starts from
 * a customer made by ScreenSteps.newCustomer, and three save a new residence PVOLoad first. The
 * tests then check what the business rules read back: inventory items and their numbering, an
 * unload and its location, favourite items and favourite carton contents. RealTabHost and
 * RealTabSpec are registered in the class's Config so the real TabHost code builds the item list's
 * tab views.
 */
package com.syrario.igcmobilemover.ui;

import static com.syrario.igcmobilemover.ui.ScreenSteps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.Wait;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Item;
import com.syrario.igcmobilemover.datamodel.SurveyedItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOCartonContents;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;
import com.syrario.igcmobilemover.datamodel.pvo.PVOUnload;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The inventory screens of a load: add a room, its contents, add an item to the item list, the
 * item's details and on to its exceptions; picking the location of a new unload; choosing favourite
 * items and carton contents.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class, shadows = { InventoryScreensTest.RealTabHost.class, InventoryScreensTest.RealTabSpec.class })
public class InventoryScreensTest {
	/** Robolectric's own TabHost shadow makes no tab views; the item list registers them for context menus. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// An empty shadow, so TabSpec's own code runs alongside RealTabHost.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	private SQLiteDatabase db;
	private long customerId;

	@Before
	public void setUp() {
		customerId = ScreenSteps.newCustomer();
		db = MMDatabaseHelper.getSurveyDb();
	}

	@Test
	public void roomItemAndItemDetailsOfALoad() {
		// a residence load, as the load list makes one, opened in the room summary
		PVOLoad load = new PVOLoad();
		load.setCustomerId(customerId);
		load.setPvoLocationId(PVOLoad.LOCATION_TYPE_RESIDENCE);
		load.setNewFlag(true);
		// The load is saved as new so it has an id for the rooms intent.
		load.save();
		// The bundle holds what the room summary reads: customer, residence location, name, load
		// id, the customer's cube sheet id, no scanner and damage preference 1.
		Intent toRooms = new PVOBundleSettings(new Intent(RuntimeEnvironment.getApplication(), PVORoomsSummaryActivity.class))
				.setCustomerID(customerId).setPVOLocationID(PVOLoad.LOCATION_TYPE_RESIDENCE).setCustomerName("Lee, Ann")
				.setPVOLoadId(load.getId()).setCubeSheetId(BusinessRules.getCubeSheet(db, customerId).getCubeSheetId())
				.setUseScanner(false).setDamagePreference(1).getIntent();
		PVORoomsSummaryActivity rooms = Robolectric.buildActivity(PVORoomsSummaryActivity.class, toRooms).setup().get();

		// add room: the first room of the list comes back to the room summary, which opens it
		rooms.findViewById(R.id.fabBtn).performClick();
		Intent toAddRoom = next(rooms, AddRoomActivity.class);
		AddRoomActivity addRoom = Robolectric.buildActivity(AddRoomActivity.class, toAddRoom).setup().get();
		ListView roomList = addRoom.findViewById(android.R.id.list);
		// Tapping row 0 picks a room; AddRoomActivity finishes with RESULT_OK and a room id above
		// zero in its PVOBundleSettings.
		roomList.performItemClick(null, 0, 0);
		assertTrue(addRoom.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(addRoom).getResultCode());
		PVOBundleSettings room = new PVOBundleSettings(shadowOf(addRoom).getResultIntent());
		assertTrue(room.getRoomId() > 0);
		// Handing the add-room result back makes the summary start the contents list for that same
		// room.
		shadowOf(rooms).receiveResult(toAddRoom, Activity.RESULT_OK, shadowOf(addRoom).getResultIntent());
		Intent toContents = next(rooms, PVORoomContentsListActivity.class);
		assertEquals(room.getRoomId(), new PVOBundleSettings(toContents).getRoomId());

		// room contents -> item list -> add item, whose result reaches the list
		PVORoomContentsListActivity contents = Robolectric.buildActivity(PVORoomContentsListActivity.class, toContents).setup().get();
		contents.findViewById(R.id.fabBtn).performClick();
		PVOItemsListForResultActivity items = Robolectric.buildActivity(PVOItemsListForResultActivity.class,
				next(contents, PVOItemsListForResultActivity.class)).setup().get();
		items.findViewById(R.id.fabBtn).performClick();
		Intent toAddItem = next(items, AddItemActivity.class);
		AddItemActivity addItem = Robolectric.buildActivity(AddItemActivity.class, toAddItem).setup().get();
		((EditText) addItem.findViewById(R.id.addItemName)).setText("Grandfather Clock");
		((CheckBox) addItem.findViewById(R.id.addItemCrate)).setChecked(true);
		// Saving with a name and the crate box checked returns RESULT_OK and stores an item, found
		// by name for this customer.
		addItem.findViewById(R.id.addItemSaveButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(addItem).getResultCode());
		long itemId = BusinessRules.getItemId(db, "Grandfather Clock", customerId);
		assertTrue(itemId > 0);
		// Given the add-item result, the item list starts itself again, and that relaunch intent
		// builds the next list.
		shadowOf(items).receiveResult(toAddItem, Activity.RESULT_OK, shadowOf(addItem).getResultIntent());
		Intent relaunched = next(items, PVOItemsListForResultActivity.class);

		// the new item, picked from the room's typical items, gets its details and goes on to its exceptions
		items = Robolectric.buildActivity(PVOItemsListForResultActivity.class, relaunched).setup().get();
		// The all-items tab's fragment is found by the tag String.valueOf(DATA_ALL); its list is
		// searched for the new item's id.
		PVOItemsListForResultFragment tab = (PVOItemsListForResultFragment) items.getSupportFragmentManager()
				.findFragmentByTag(String.valueOf(PVOItemsListForResultActivity.DATA_ALL));
		ListView itemList = tab.getView().findViewById(android.R.id.list);
		for (int i = 0; i < itemList.getAdapter().getCount(); i++)
			if (((SurveyedItem) itemList.getAdapter().getItem(i)).getItemId() == itemId)
				tab.handleItemClick((SurveyedItem) itemList.getAdapter().getItem(i));
		Intent toDetails = next(items, PVOItemDetailsActivity.class);
		PVOItemDetailsActivity details = Robolectric.buildActivity(PVOItemDetailsActivity.class, toDetails).setup().get();
		((EditText) details.findViewById(R.id.itemDetailsLength)).setText("40");
		((EditText) details.findViewById(R.id.itemDetailsWidth)).setText("20");
		((EditText) details.findViewById(R.id.itemDetailsHeight)).setText("90");
		// Continue saves the item before the damage-view question is answered, so the rows below
		// can be read while the dialog is still open.
		details.findViewById(R.id.itemDetailsContinueButton).performClick();

		List<PVOInventoryItem> inRoom = BusinessRulesPVO.getInventoryItemsByRoom(load.getId(), room.getRoomId(), customerId);
		assertEquals(1, inRoom.size());
		PVOInventoryItem saved = inRoom.get(0);
		assertEquals(itemId, saved.getItemID());
		// The first item of the load is numbered 001, zero-padded to three digits, and keeps the
		// typed height of 90.
		assertEquals("001", saved.getItemNumber());
		assertEquals(90, saved.getHeight());
		// no damage view preference is saved: the button view is picked in the question
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Once the question is answered, details starts the exceptions screen for the saved item,
		// and the next item number has moved on to 2.
		Intent toExceptions = next(details, PVOExceptionsButtonActivity.class);
		assertEquals(saved.getPVOItemID(), new PVOBundleSettings(toExceptions).getPVOItemid());
		assertEquals(2, BusinessRulesPVO.getPVOInventoryData(customerId).getNextItemNumber());
	}

	@Test
	public void theRoomTappedInTheFilteredListIsTheOneReturned() throws Exception {
		Intent toAddRoom = new PVOBundleSettings(new Intent(RuntimeEnvironment.getApplication(), AddRoomActivity.class)).setCustomerID(customerId).getIntent();
		AddRoomActivity addRoom = Robolectric.buildActivity(AddRoomActivity.class, toAddRoom).setup().get();
		ListView roomList = addRoom.findViewById(android.R.id.list);
		// The last room's name is the one the filter must leave.
		String last = (String) roomList.getItemAtPosition(roomList.getCount() - 1);
		roomList.setFilterText(last);
		// The filter runs off the calling thread, so the test waits until one row remains before
		// tapping.
		Wait.until(() -> roomList.getCount() == 1);
		// Position 0 now means the first row of the filtered list; the returned name must be the
		// filtered room's, not row 0 of the full list.
		roomList.performItemClick(null, 0, 0);
		assertEquals(last, new PVOBundleSettings(shadowOf(addRoom).getResultIntent()).getRoomName());
	}

	@Test
	public void unloadAtADestinationAddressComesBackToTheUnloadList() {
		PVOLoad load = new PVOLoad();
		load.setCustomerId(customerId);
		load.setPvoLocationId(PVOLoad.LOCATION_TYPE_RESIDENCE);
		load.setNewFlag(true);
		load.save();
		PVOUnLoadListActivity unloads = Robolectric.buildActivity(PVOUnLoadListActivity.class,
				new PVOBundleSettings(new Intent(RuntimeEnvironment.getApplication(), PVOUnLoadListActivity.class))
						.setCustomerID(customerId).setCustomerName("Lee, Ann").setIsOrigin(false).getIntent()).setup().get();

		// the load to deliver, then the extra delivery type, which needs a location
		unloads.findViewById(R.id.fabBtn).performClick();
		// The add button shows a dialog of loads; the first is chosen and confirmed.
		AlertDialog pickLoads = ShadowAlertDialog.getLatestAlertDialog();
		pickLoads.getListView().performItemClick(null, 0, 0);
		pickLoads.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idle so the follow-up of the confirm runs and the delivery-type dialog is the latest
		// one.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog pickType = ShadowAlertDialog.getLatestAlertDialog();
		// The row index is LOCATION_TYPE_EXTRA_DELIVERY minus one; confirming this type starts
		// PVOSelectLocationActivity.
		pickType.getListView().performItemClick(null, (int) PVOLoad.LOCATION_TYPE_EXTRA_DELIVERY - 1, 0);
		pickType.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent toSelect = next(unloads, PVOSelectLocationActivity.class);

		PVOSelectLocationActivity select = Robolectric.buildActivity(PVOSelectLocationActivity.class, toSelect).setup().get();
		((ListView) select.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		// Picking the first location finishes with RESULT_OK and the new unload's id.
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		long unloadId = new PVOBundleSettings(shadowOf(select).getResultIntent()).getPVOUnLoadId();
		// Given that result, the unload list opens the deliveries screen for the same unload id.
		shadowOf(unloads).receiveResult(toSelect, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals(unloadId, new PVOBundleSettings(next(unloads, PVODeliveriesActivity.class)).getPVOUnLoadId());

		// The stored unload is this customer's first, with the extra-delivery type and the
		// location id that getLocation returns for 3.
		PVOUnload unload = BusinessRulesPVO.getPVOUnloads(customerId).get(0);
		assertEquals(unloadId, unload.getId());
		assertEquals(PVOLoad.LOCATION_TYPE_EXTRA_DELIVERY, unload.getPvoLocationId());
		assertEquals(BusinessRules.getLocation(db, customerId, 3).getLocationId(), unload.getLocationId());
	}

	@Test
	public void favouriteItemsAndCartonContentsAreChosenInTheirSetupScreens() {
		// The favourites before the change, kept by name to compare counts.
		List<String> favourites = names(BusinessRulesPVO.getFavoriteItems(customerId));
		ActivityController<PVOSetupFavoritesListActivity> setup = Robolectric.buildActivity(PVOSetupFavoritesListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PVOSetupFavoritesListActivity.class)).setup();
		setup.get().findViewById(R.id.fabBtn).performClick();
		PVOFavoriteItemSelectionActivity pick = Robolectric.buildActivity(PVOFavoriteItemSelectionActivity.class,
				next(setup.get(), PVOFavoriteItemSelectionActivity.class)).setup().get();
		pick.getListView().performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// Pausing and resuming the setup screen makes it read the favourites again.
		setup.pause().resume();
		List<String> now = names(BusinessRulesPVO.getFavoriteItems(customerId));
		// The absolute difference accepts the count rising or falling by one, so the test holds
		// whether or not the first item was already a favourite.
		assertEquals(1, Math.abs(now.size() - favourites.size()));
		// The list shown after resume has as many rows as the favourites now stored.
		assertEquals(now.size(), ((ListView) setup.get().findViewById(android.R.id.list)).getAdapter().getCount());

		PVOSetupFavoriteCartonContentsActivity contents = Robolectric.buildActivity(PVOSetupFavoriteCartonContentsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PVOSetupFavoriteCartonContentsActivity.class)).setup().get();
		contents.findViewById(R.id.fabBtn).performClick();
		Intent toChecklist = next(contents, PVOCartonContentsChecklistActivity.class);
		// The checklist is started in setup mode through the SetupFavorites extra.
		assertTrue(toChecklist.getBooleanExtra("SetupFavorites", false));
		PVOCartonContentsChecklistActivity checklist = Robolectric.buildActivity(PVOCartonContentsChecklistActivity.class, toChecklist).setup().get();
		ListView all = checklist.findViewById(R.id.AllItemsListView);
		// The click passes a real row view from the adapter, not null, for the first carton
		// content.
		all.performItemClick(all.getAdapter().getView(0, null, all), 0, 0);
		// Complete finishes the checklist; its result, holding the chosen content ids, is given
		// back to the setup screen.
		shadowOf(checklist).clickMenuItem(R.id.pvo_carton_contents_complete);
		shadowOf(contents).receiveResult(toChecklist, Activity.RESULT_OK, shadowOf(checklist).getResultIntent());
		// The first chosen content id must be among the favourite carton contents.
		long contentId = new PVOBundleSettings(shadowOf(checklist).getResultIntent()).getCartonContentIds()[0];
		boolean favourite = false;
		for (PVOCartonContents content : BusinessRulesPVO.getPVOFavoriteCartonContentsList())
			favourite |= content.getCartonContentID() == contentId;
		assertTrue(favourite);
	}

	@Test
	public void highValueItemOfThreeTagsGoesThroughHighValueToQuickScan() {
		PVOLoad load = new PVOLoad();
		load.setCustomerId(customerId);
		load.setPvoLocationId(PVOLoad.LOCATION_TYPE_RESIDENCE);
		load.setNewFlag(true);
		load.save();
		// as the item list's tab opens the details of a new item
		Intent toDetails = new PVOBundleSettings(new Intent(RuntimeEnvironment.getApplication(), PVOItemDetailsActivity.class))
				.setCustomerID(customerId).setPVOLoadId(load.getId()).setRoomId(3).setRoomName("Master Bedroom")
				.setItemId(1).setItemName("Item").setPVOItemId(-1L).getIntent();
		// The intent a new item gets: PVOItemId -1 with room 3 and item 1 given directly.
		PVOItemDetailsActivity details = Robolectric.buildActivity(PVOItemDetailsActivity.class, toDetails).setup().get();
		((CheckBox) details.findViewById(R.id.itemDetailsHighValue)).setChecked(true);
		((EditText) details.findViewById(R.id.itemDetailsQuantity)).setText("3");
		// High value with quantity 3 sends Continue to PVOHighValueActivity for an item already
		// saved.
		details.findViewById(R.id.itemDetailsContinueButton).performClick();

		Intent toHighValue = next(details, PVOHighValueActivity.class);
		long pvoItemId = new PVOBundleSettings(toHighValue).getPVOItemid();
		assertTrue(pvoItemId > 0);
		// Even a cancelled high-value screen moves on, to quick scan for the same item with
		// quantity 3.
		shadowOf(details).receiveResult(toHighValue, Activity.RESULT_CANCELED, null);
		Intent toQuickScan = next(details, PVOQuickScanActivity.class);
		assertEquals(pvoItemId, new PVOBundleSettings(toQuickScan).getPVOItemid());
		assertEquals(3, new PVOBundleSettings(toQuickScan).getQuickScanQuantity());
		// After quick scan is set up the room holds three items, numbered 001 to 003, and the next
		// number is 4.
		Robolectric.buildActivity(PVOQuickScanActivity.class, toQuickScan).setup();
		List<String> numbers = new ArrayList<String>();
		for (PVOInventoryItem item : BusinessRulesPVO.getInventoryItemsByRoom(load.getId(), 3, customerId))
			numbers.add(item.getItemNumber());
		assertEquals(java.util.Arrays.asList("001", "002", "003"), numbers);
		assertEquals(4, BusinessRulesPVO.getPVOInventoryData(customerId).getNextItemNumber());
	}

	// Item names in list order, used to compare favourite counts.
	private static List<String> names(List<Item> items) {
		List<String> names = new ArrayList<String>();
		for (Item item : items)
			names.add(item.getItemName());
		return names;
	}
}
