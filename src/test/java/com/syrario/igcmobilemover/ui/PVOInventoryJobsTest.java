/*
 * Robolectric tests of the PVO inventory screens reached from a customer's action list, each
 * starting from fresh databases and a new customer made in setUp. They cover beginning an
 * inventory, including the packer's-initials gate, adding loads by location type, and receiving a
 * downloaded order's items onto a load. They also cover adding, renaming, photographing and
 * deleting rooms, picking the weight factor from two maintenance menus, and adding items from the
 * item tabs and favourites. Screens are opened one after another from the intents each one
 * started, and the assertions read stored records back through BusinessRules, BusinessRulesPVO and
 * the receivable items DAO.
 */
package com.syrario.igcmobilemover.ui;

import static com.syrario.igcmobilemover.ui.PVOScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReceivableItemsDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.SurveyedItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;
import com.syrario.igcmobilemover.datamodel.pvo.PVORoomSummary;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The PVO inventory jobs, each from the customer's PVO action list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class, shadows = { InventoryScreensTest.RealTabHost.class, InventoryScreensTest.RealTabSpec.class })
public class PVOInventoryJobsTest {
	// Customer made in setUp; the receive tests use the id of a downloaded order instead.
	private long customerId;

	@Before
	public void setUp() {
		// Fresh databases come before the customer, since the customer is written into them.
		databases();
		customerId = customer("Lee");
	}

	@Test
	public void beginInventoryNeedsPackerInitialsThenSavesWhatIsEntered() {
		// van line 3 (the shipped rating database) has packer's inventories with the beta password
		preference(R.string.prefs_beta_password, "packer");
		// Saving the driver as a packer, with the beta password preference set, is what makes
		// Inventory lead nowhere on the action list.
		PVODriver packer = BusinessRulesPVO.getPVODriver();
		packer.setDriverType(PVODriver.DRIVER_TYPE_PACKER);
		packer.save();
		PVOActionSelectActivity actions = actions(customerId);
		// Inventory starts no screen and the prompt names Packer's Initials, so no inventory can
		// begin yet.
		assertNull(nav(actions, "Inventory"));
		assertTrue(shown().contains("Packer's Initials"));

		// The initials screen is opened directly; one set of initials, entered with spaces around
		// it, leaves one entry in the list.
		PVOPackerInitialsActivity initials = open(PVOPackerInitialsActivity.class,
				new Intent(actions, PVOPackerInitialsActivity.class));
		initials.findViewById(R.id.fabBtn).performClick();
		dialogView(EditText.class).setText(" ab ");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, ((ListView) initials.findViewById(android.R.id.list)).getAdapter().getCount());

		// With initials on file, beginning the inventory goes ahead.
		PVOBeginInventoryActivity begin = beginInventory(customerId);
		begin.findViewById(R.id.inventorybeginButtonLoadType).performClick();
		// Worked values: load type option 2 is read back as Military, and tag color option 1 as
		// color id 2.
		choose(2);
		begin.findViewById(R.id.inventorybeginButtonTagColor).performClick();
		choose(1);
		((EditText) begin.findViewById(R.id.inventorybeginEditTextCurrentLotNum)).setText("L7");
		((EditText) begin.findViewById(R.id.inventorybeginEditTextStartItemNum)).setText("005");
		((EditText) begin.findViewById(R.id.inventorybeginEditTextTractorNumber)).setText("TR1");
		// Begin stores the fields entered above; the start item 005 is read back as next item
		// number 5.
		begin.findViewById(R.id.inventorybeginButtonPVOInventoryBegin).performClick();
		// a packer's inventory goes straight to the rooms of the packer's load (location 7)
		PVORoomsSummaryActivity rooms = open(PVORoomsSummaryActivity.class, next(begin));
		PVOInventoryData data = BusinessRulesPVO.getPVOInventoryData(customerId);
		assertEquals("Military", data.getLoadType().getloadTypeDescriptiong());
		assertEquals(2, data.getCurrentTagColor().getcolorID());
		assertEquals("L7", data.getCurrentLotNumber());
		assertEquals(5, data.getNextItemNumber());
		assertEquals("TR1", data.getTractorNumber());
		// Exactly one load is made, and its id must be the one carried in the rooms screen's
		// bundle.
		List<PVOLoad> loads = BusinessRulesPVO.getPVOLoads(customerId);
		assertEquals(1, loads.size());
		assertEquals(7, loads.get(0).getPvoLocationId());
		assertEquals(loads.get(0).getId(), new PVOBundleSettings(rooms.getIntent()).getPVOLoadId());
	}

	@Test
	public void loadsAreAddedByLocationTypeAndSelectedAddress() {
		// A driver who is not a packer goes from Begin to the load list instead of straight to the
		// rooms.
		PVOBeginInventoryActivity begin = beginInventory(customerId);
		((EditText) begin.findViewById(R.id.inventorybeginEditTextCurrentLotNum)).setText("A");
		begin.findViewById(R.id.inventorybeginButtonPVOInventoryBegin).performClick();
		PVOLoadListActivity loads = open(PVOLoadListActivity.class, next(begin));
		loads.findViewById(R.id.fabBtn).performClick();
		// Residence, once confirmed, adds a load at once and opens its rooms summary with that
		// load's id.
		choose("Residence");
		yes();
		PVORoomsSummaryActivity rooms = open(PVORoomsSummaryActivity.class, next(loads));
		PVOLoad residence = BusinessRulesPVO.getPVOLoads(customerId).get(0);
		assertEquals(PVOLoad.LOCATION_TYPE_RESIDENCE, residence.getPvoLocationId());
		assertEquals(residence.getId(), new PVOBundleSettings(rooms.getIntent()).getPVOLoadId());

		// an extra pickup is made at an address of the customer's, picked on the next screen
		resume(loads);
		loads.findViewById(R.id.fabBtn).performClick();
		// Extra Pickup instead opens a location picker, and the row tapped there becomes the
		// load's location.
		choose("Extra Pickup");
		yes();
		PVOSelectLocationActivity select = open(PVOSelectLocationActivity.class, next(loads));
		clickRow(select, android.R.id.list, 0);
		open(PVORoomsSummaryActivity.class, next(select));
		resume(loads);
		ListView list = loads.findViewById(android.R.id.list);
		// Two loads now, in the order added: the residence at row 0 and the extra pickup at row 1.
		assertEquals(2, list.getAdapter().getCount());
		PVOLoad pickup = (PVOLoad) list.getAdapter().getItem(1);
		assertEquals("Extra Pickup", pickup.getLocationTypeName());
		assertEquals(BusinessRules.getLocation(MMDatabaseHelper.getSurveyDb(), customerId, 1).getLocationId(), pickup.getLocationId());
	}

	/** A residence load of the downloaded order, begun with lot AB, on the screen that receives its items. */
	private static PVOReceiveActivity receiveScreen(long downloaded) {
		// For a downloaded order, adding a residence load brings an extra prompt about receivable
		// items, and agreeing to it opens the receive screen instead of the rooms.
		PVOBeginInventoryActivity begin = beginInventory(downloaded);
		((EditText) begin.findViewById(R.id.inventorybeginEditTextCurrentLotNum)).setText("AB");
		begin.findViewById(R.id.inventorybeginButtonPVOInventoryBegin).performClick();
		PVOLoadListActivity loads = open(PVOLoadListActivity.class, next(begin));
		loads.findViewById(R.id.fabBtn).performClick();
		choose("Residence");
		yes();
		assertTrue(shown().contains("receivable items"));
		yes();
		return open(PVOReceiveActivity.class, next(loads));
	}

	@Test
	public void receiveTakesTheDownloadedItemsOntoTheLoad() throws Exception {
		// The id returned by download stands in for the customer in everything below.
		long downloaded = download("410101");
		PVOReceiveActivity receive = receiveScreen(downloaded);
		// received by its number, then by a tap on the remaining list
		((EditText) receive.findViewById(R.id.pvoUnloadingEditTextItemNumber)).setText("001");
		// Child 1 of the container holds the items still to receive. One row is left after 001 is
		// typed and none after the tap is confirmed, so two items end up on the load.
		ListView remaining = (ListView) ((ViewGroup) receive.findViewById(R.id.pvoUnloadingLinearLayoutUnloadingItemsContainer)).getChildAt(1);
		assertEquals(1, remaining.getAdapter().getCount());
		remaining.performItemClick(null, 0, 0);
		yes();
		assertEquals(0, remaining.getAdapter().getCount());
		long loadId = new PVOBundleSettings(receive.getIntent()).getPVOLoadId();
		List<PVOInventoryItem> items = BusinessRulesPVO.getAllInventoryItems(MMDatabaseHelper.getSurveyDb(), downloaded, loadId);
		assertEquals(2, items.size());
		// After both items are taken, the order has no receivable items left.
		assertFalse(PVOReceivableItemsDao.hasPVOReceivableItems(MMDatabaseHelper.getSurveyDb(), downloaded, 3L, false));

		// a received item takes exceptions, in the damage view the driver picks
		ListView received = (ListView) ((ViewGroup) receive.findViewById(R.id.pvoUnloadingLinearLayoutUnloadingItemsContainer)).getChildAt(0);
		received.performItemClick(null, 0, 0);
		dialogView(android.widget.Button.class).performClick();
		// Choosing Wheel starts the wheel exceptions screen for the received item, keyed by its
		// item id.
		choose("Wheel");
		Intent exceptions = next(receive);
		assertEquals(PVOExceptionsWheelActivity.class.getName(), exceptions.getComponent().getClassName());
		assertEquals(((PVOInventoryItem) received.getAdapter().getItem(0)).getPVOItemID(), new PVOBundleSettings(exceptions).getPVOItemid());
		resume(receive);
		// Complete leads to the rooms summary of the same load.
		receive.findViewById(R.id.pvoUnloadingButtonCompletee).performClick();
		assertEquals(loadId, new PVOBundleSettings(open(PVORoomsSummaryActivity.class, next(receive)).getIntent()).getPVOLoadId());
	}

	@Test
	public void receivedHighValueItemTakesTheCustomersInitials() throws Exception {
		long downloaded = download("410101");
		// Giving receivable item 001 a high value cost makes receiving it raise the high value
		// prompt, and its neutral button opens the signature screen for the customer's initials.
		MMDatabaseHelper.getSurveyDb().execSQL("UPDATE PVOReceivableItems SET HighValueCost = 2500 WHERE ItemNumber = ?", new Object[] { "001" });
		PVOReceiveActivity receive = receiveScreen(downloaded);
		((EditText) receive.findViewById(R.id.pvoUnloadingEditTextItemNumber)).setText("001");
		assertTrue(shown().contains("Item 001 is a high value item."));
		press(DialogInterface.BUTTON_NEUTRAL);
		SignatureActivity initials = open(SignatureActivity.class, next(receive));
		signAndSave(initials);
		returnResult(initials);
		// The received item is the only item on the load, so index 0 is the one whose initials
		// file must be a non-empty .png.
		PVOInventoryItem sofa = BusinessRulesPVO.getAllInventoryItems(MMDatabaseHelper.getSurveyDb(), downloaded, new PVOBundleSettings(receive.getIntent()).getPVOLoadId()).get(0);
		String file = BusinessRulesPVO.getPVOHighValueInitial((short) 300, sofa.getPVOItemID()).getFileName();
		assertTrue(file.endsWith(".png") && new java.io.File(file).length() > 0);
	}

	@Test
	public void roomsAreAddedRenamedPhotographedAndDeleted() {
		// A Den with one lawn mower gives two rows in the summary: Den and the total.
		PVORoomsSummaryActivity rooms = residenceRooms(customerId);
		PVORoomContentsListActivity den = addRoom(rooms, "Den");
		PVOItemDetailsActivity details = pickItem(den, "All", "Lawn Mower");
		details.findViewById(R.id.itemDetailsContinueButton).performClick();
		choose("Wheel");
		resume(rooms);
		ListView list = rooms.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount()); // Den and the total
		// where the van line shows them, the total has the mower's cube and its weight by the weight factor
		MMApplication.setVanlineID(155);
		try {
			assertEquals("\t1 Items, 10.0 cu ft, 70 lbs", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.text2)).getText().toString());
		} finally {
			MMApplication.setVanlineID(0);
		}
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Den", ((TextView) row.findViewById(R.id.text1)).getText().toString());

		// the row's rename and photo buttons (the code keeps both hidden)
		rooms.btnEditRoomName(row(list, 0).findViewById(R.id.RoomSummaryItemRenameRoomButton));
		dialogView(EditText.class).setText("Study");
		yes();
		row = row(list, 0);
		assertEquals("Study", ((TextView) row.findViewById(R.id.text1)).getText().toString());
		// The photo button starts the image gallery with image type 2 and the room's id.
		row.findViewById(R.id.RoomSummaryItemManagePhotosButton).performClick();
		Intent photos = next(rooms);
		assertEquals(ImageGalleryActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(2, photos.getShortExtra("ImageType", (short) 0));
		long denId = ((PVORoomSummary) list.getAdapter().getItem(0)).getRoomId();
		assertEquals(denId, photos.getLongExtra("id", 0));
		resume(rooms);

		// Deleting from the context menu leaves only the total row and removes the room's items
		// from the load.
		contextItem(rooms, android.R.id.list, 0, "Delete");
		yes();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(BusinessRulesPVO.getInventoryItemsByRoom(new PVOBundleSettings(rooms.getIntent()).getPVOLoadId(), denId, customerId).isEmpty());
	}

	@Test
	public void weightFactorIsPickedInMaintenanceWhereCubeAndWeightShow() {
		PVORoomsSummaryActivity rooms = residenceRooms(customerId);
		// The van line id is switched so the maintenance menu lists the weight factor at index 5,
		// and it is restored in finally.
		MMApplication.setVanlineID(155);
		try {
			shadowOf(rooms).clickMenuItem(R.id.pvo_room_contents_maintenance);
			assertTrue(String.valueOf(((AlertDialog) dialog()).getListView().getAdapter().getItem(5)).startsWith("Weight Factor: "));
			// Entry 5 followed by option 2 stores a weight factor of 8.0 on the cube sheet.
			choose(5);
			choose(2);
			assertEquals(8.0, BusinessRules.getCubeSheet(MMDatabaseHelper.getSurveyDb(), customerId).getWeightFactor(), 0);
			// the load list offers skipping an item number, then the weight factor
			PVOLoadListActivity loads = open(PVOLoadListActivity.class, new PVOBundleSettings(rooms.getIntent()).getIntent().setClass(rooms, PVOLoadListActivity.class));
			shadowOf(loads).clickMenuItem(R.id.pvoLocationsListButtonItemMaintenance);
			assertEquals(2, ((AlertDialog) dialog()).getListView().getAdapter().getCount());
			choose("Weight Factor: 8.0");
			// Option 0 of the factor list stores 6.0.
			choose(0);
			assertEquals(6.0, BusinessRules.getCubeSheet(MMDatabaseHelper.getSurveyDb(), customerId).getWeightFactor(), 0);
		} finally {
			MMApplication.setVanlineID(0);
		}
	}

	@Test
	public void roomContentsTakeItemsFromTheTabsAndFavourites() {
		PVORoomContentsListActivity living = addRoom(residenceRooms(customerId), "Living Room");
		// The floating button opens the item picker, and its Typ tab lists the room's seven
		// typical items.
		living.findViewById(R.id.fabBtn).performClick();
		PVOItemsListForResultActivity items = open(PVOItemsListForResultActivity.class, next(living));
		// the room's typical items; favourites are set up from the favourites tab
		assertEquals(7, itemTab(items, "Typ").getAdapter().getCount());
		itemTab(items, "Fav");
		items.findViewById(R.id.fabBtn).performClick();
		PVOSetupFavoritesListActivity favourites = open(PVOSetupFavoritesListActivity.class, next(items));
		favourites.findViewById(R.id.fabBtn).performClick();
		PVOFavoriteItemSelectionActivity select = open(PVOFavoriteItemSelectionActivity.class, next(favourites));
		ListView all = select.findViewById(android.R.id.list);
		// Dresser is found by name in cursor column 1 and tapped, then the selection is returned
		// to the favourites setup.
		for (int i = 0; i < all.getAdapter().getCount(); i++)
			if ("Dresser".equals(((Cursor) all.getAdapter().getItem(i)).getString(1)))
				all.performItemClick(null, i, all.getAdapter().getItemId(i));
		returnResult(select);
		assertEquals("Dresser", ((ListView) favourites.findViewById(android.R.id.list)).getAdapter().getItem(0));
		// The setup screen is finished and the picker resumed; the Typ tab is shown before Fav so
		// that Fav shows Dresser first.
		favourites.finish();
		resume(items);
		itemTab(items, "Typ");
		assertEquals("Dresser", ((SurveyedItem) itemTab(items, "Fav").getAdapter().getItem(0)).getItemName());
		// an item of the customer's own, added as a favourite, is a favourite too
		itemTab(items, "Typ");
		// Kayak, saved with favourite checked, is second on the Fav tab once the picker is opened
		// again.
		items.findViewById(R.id.fabBtn).performClick();
		AddItemActivity add = open(AddItemActivity.class, next(items));
		((EditText) add.findViewById(R.id.addItemName)).setText("Kayak");
		((CheckBox) add.findViewById(R.id.addItemFavorite)).setChecked(true);
		add.findViewById(R.id.addItemSaveButton).performClick();
		returnResult(add);
		items = open(PVOItemsListForResultActivity.class, next(items));
		assertEquals("Kayak", ((SurveyedItem) itemTab(items, "Fav").getAdapter().getItem(1)).getItemName());

		// a new item takes the next number of the inventory, then its exceptions follow
		ListView typical = itemTab(items, "Typ");
		// Sofa is picked from the typical list; as the first item in this inventory it is numbered
		// 001 in lot A, and the next item number becomes 2.
		for (int i = 0; i < typical.getAdapter().getCount(); i++)
			if ("Sofa".equals(((SurveyedItem) typical.getAdapter().getItem(i)).getItemName()))
				typical.performItemClick(null, i, 0);
		PVOItemDetailsActivity details = open(PVOItemDetailsActivity.class, next(items));
		assertEquals("001", ((EditText) details.findViewById(R.id.itemDetailsItemNumber)).getText().toString());
		details.findViewById(R.id.itemDetailsContinueButton).performClick();
		// Choosing Button starts the button exceptions screen for the new item and finishes the
		// details screen.
		choose("Button");
		Intent exceptions = next(details);
		assertEquals(PVOExceptionsButtonActivity.class.getName(), exceptions.getComponent().getClassName());
		assertTrue(details.isFinishing());
		resume(living);
		PVOInventoryItem sofa = (PVOInventoryItem) ((ListView) living.findViewById(android.R.id.list)).getAdapter().getItem(0);
		assertEquals("Sofa", sofa.getItemDescription());
		assertEquals("001", sofa.getItemNumber());
		assertEquals("A", sofa.getLotNumber());
		assertEquals(sofa.getPVOItemID(), new PVOBundleSettings(exceptions).getPVOItemid());
		assertEquals(2, BusinessRulesPVO.getPVOInventoryData(customerId).getNextItemNumber());
	}
}
