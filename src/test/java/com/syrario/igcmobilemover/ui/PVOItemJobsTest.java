/*
 * Drives the item screens of a PVO inventory under Robolectric, using the PVOScreens helpers to
 * open each screen from the intent the previous one started, return results and pick dialog rows.
 * Each test starts from fresh survey and pricing databases, a customer in local pricing mode, and
 * a Living Room on a new residence load. It then checks what the screens stored by reading it back
 * through BusinessRulesPVO. The helpers keep static maps of controllers, launch intents and
 * starters, so a screen must be opened with open and its started intent taken with next before
 * returnResult can route its result back.
 */
package com.syrario.igcmobilemover.ui;

import static com.syrario.igcmobilemover.ui.PVOScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.ui.models.ChecklistItem;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The item jobs of a PVO inventory: high value and additional fields, exceptions, carton contents, quick scan. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class, shadows = { InventoryScreensTest.RealTabHost.class, InventoryScreensTest.RealTabSpec.class })
public class PVOItemJobsTest {
	// Set in setUp; the assertions read the customer's inventory data and high value flag through
	// it.
	private long customerId;
	// The room's contents list; next pauses it whenever it starts a child screen, so tests resume
	// it before clicking it again.
	private PVORoomContentsListActivity living;

	@Before
	public void setUp() {
		// Must come first: it builds both databases, sets where reports are drawn, and points the
		// server setting at a stopped local server.
		databases();
		// The one-argument overload saves the customer with pricing mode 1.
		customerId = customer("Lee");
		// residenceRooms begins the inventory with lot A and adds a residence load. addRoom then
		// picks or creates the room and opens its contents list.
		living = addRoom(residenceRooms(customerId), "Living Room");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void highValueElectronicsTakeAdditionalFieldsThenValueAndInitials() {
		// pickItem clicks the contents list's add button, switches the item list to the tab
		// labelled "Typ", clicks the row whose item name matches and opens the details it starts.
		PVOItemDetailsActivity details = pickItem(living, "Typ", "TV, Flat Screen");
		((CheckBox) details.findViewById(R.id.itemDetailsHighValue)).setChecked(true);
		// With high value ticked, continuing starts the additional fields screen first; open
		// asserts the started class, so a different order fails here.
		details.findViewById(R.id.itemDetailsContinueButton).performClick();
		// next records details as the starter with its request code and pauses it, as Android
		// would.
		PVOAdditionFieldsActivity fields = open(PVOAdditionFieldsActivity.class, next(details));
		((EditText) fields.findViewById(R.id.pvoAddlFieldEditTextModelNumber)).setText("M-55");
		((EditText) fields.findViewById(R.id.pvoAddlFieldEditTextSerialNumber)).setText("S123");
		// Back saves the model and serial numbers and finishes the screen, which returnResult
		// requires because it asserts isFinishing.
		fields.onBackPressed();
		// Details gets the result under the request code recorded by next, resumes, and starts the
		// high value screen.
		returnResult(fields);
		// Kept so the same launch intent can open the screen a second time at the end of the test.
		Intent highValueScreen = next(details);
		PVOHighValueActivity highValue = open(PVOHighValueActivity.class, highValueScreen);
		((EditText) highValue.findViewById(R.id.pvoHighValueEditTextHighValue)).setText("1200");
		// sign dispatches a down, move and up stroke across the box; packer and shipper initials
		// are saved under types 100 and 200, checked below.
		sign(highValue.findViewById(R.id.pvoHighValuePacker));
		sign(highValue.findViewById(R.id.pvoHighValueShipper));
		// Finishing the screen rather than pressing back still saves the value and initials.
		highValue.finish();
		// Returning the result makes details ask which exceptions screen to use.
		returnResult(highValue);
		choose("Wheel");
		// The item id comes from the intent details started for the wheel, so it names the item
		// just saved.
		long itemId = new PVOBundleSettings(next(details)).getPVOItemid();

		PVOInventoryItem tv = BusinessRulesPVO.getPVOInventoryItem(itemId);
		assertEquals("M-55", tv.getModelNumber());
		assertEquals("S123", tv.getSerialNumber());
		// The cost is a double, compared within 0.001.
		assertEquals(1200, tv.getHighValueCost(), 0.001);
		assertTrue(BusinessRulesPVO.hasHighValueItems(customerId));
		// Each initials type must have a non-empty image file on disk.
		for (short type : new short[] { 100, 200 })
			assertTrue(new File(BusinessRulesPVO.getPVOHighValueInitial(type, itemId).getFileName()).length() > 0);
		// The screen is opened with a German default locale, where a decimal comma would be used,
		// then US is restored before asserting. A failing check therefore leaves no German default
		// for later tests.
		Locale.setDefault(Locale.GERMANY);
		highValue = open(PVOHighValueActivity.class, highValueScreen);
		Locale.setDefault(Locale.US);
		// The stored 1200 must show as "1200.00" with a dot even under the German locale.
		assertEquals("1200.00", ((EditText) highValue.findViewById(R.id.pvoHighValueEditTextHighValue)).getText().toString());
	}

	@Test
	public void exceptionsAreNotedOnTheWheelAndTheButtonsThenDittoed() {
		// A plain item: no high value, so continuing goes straight to the exceptions choice.
		PVOItemDetailsActivity details = pickItem(living, "Typ", "Sofa");
		details.findViewById(R.id.itemDetailsContinueButton).performClick();
		choose("Wheel");
		PVOExceptionsWheelActivity wheel = open(PVOExceptionsWheelActivity.class, next(details));
		// clickRow compares the trimmed, newline-joined texts of each row's TextViews, so the row
		// must show exactly this text.
		clickRow(wheel, R.id.pvoExceptionsListViewLocations, "Arm");
		clickRow(wheel, R.id.pvoExceptionsListViewLocations, "Legs");
		clickRow(wheel, R.id.pvoExceptionsListViewConditions, "Scratched");
		// Done saves the ticked locations and condition for the item.
		wheel.findViewById(R.id.pvoExceptionsButtonDone).performClick();
		// The next-item menu entry must start the item list for the next item.
		shadowOf(wheel).clickMenuItem(R.id.ActionBarExceptionsNextitem);
		assertEquals(PVOItemsListForResultActivity.class.getName(), next(wheel).getComponent().getClassName());
		// The sofa's id is read from the intent the wheel was opened with.
		long sofa = new PVOBundleSettings(wheel.getIntent()).getPVOItemid();
		PVOInventoryDamage damage = BusinessRulesPVO.getPVOInventoryDamages(sofa);
		// Both locations picked on the wheel are stored as one comma-joined list next to the
		// single condition code.
		assertEquals("SC", damage.getDamageCodes());
		assertEquals("1,6", damage.getLocationCodes());

		// a carton packed by owner, on the buttons, dittoed twice with its damage
		resume(living);
		// "PBO" is the tab label the item list shows for this carton.
		details = pickItem(living, "PBO", "Carton, 3.0 cu ft (PBO)");
		details.findViewById(R.id.itemDetailsContinueButton).performClick();
		choose("Button");
		PVOExceptionsButtonActivity buttons = open(PVOExceptionsButtonActivity.class, next(details));
		// tapButton clicks the grid button whose full text, code and name split by a newline,
		// matches exactly.
		tapButton(buttons, "10\nTop");
		// The damage button switches the visible grid from locations to damages.
		buttons.findViewById(R.id.pvoExceptionsButtonDamage).performClick();
		tapButton(buttons, "T\nTorn");
		buttons.findViewById(R.id.pvoExceptionsButtonDone).performClick();
		// Ditto asks how many copies to make; the dialog's edit field takes the count.
		shadowOf(buttons).clickMenuItem(R.id.ActionBarExceptionsDitto);
		dialogView(EditText.class).setText("2");
		yes();
		// shown joins every TextView text of the top dialog, so the message only has to be
		// contained in it.
		assertTrue(shown().contains("2 item(s) duplicated"));
		// The load, room and customer ids all come from the living room's launch intent.
		List<PVOInventoryItem> items = BusinessRulesPVO.getInventoryItemsByRoom(
				new PVOBundleSettings(living.getIntent()).getPVOLoadId(), new PVOBundleSettings(living.getIntent()).getRoomId(),
				new PVOBundleSettings(living.getIntent()).getCustomerID());
		// Four items: the sofa, the carton and its two copies.
		assertEquals(4, items.size());
		// subList(1, 4) covers indexes 1 to 3, the carton and both copies, and each copy carries
		// the carton's damage.
		for (PVOInventoryItem item : items.subList(1, 4)) {
			assertEquals("Carton, 3.0 cu ft (PBO)", item.getItemDescription());
			assertEquals("T", BusinessRulesPVO.getPVOInventoryDamages(item.getPVOItemID()).getDamageCodes());
			assertEquals("10", BusinessRulesPVO.getPVOInventoryDamages(item.getPVOItemID()).getLocationCodes());
		}
		// Numbers run 001 for the sofa, 002 for the carton, then 003 and 004 for the copies.
		assertEquals("004", items.get(3).getItemNumber());
		// Backing out pauses the buttons screen; the carton's damage must still be T afterwards.
		back(buttons);
		assertEquals("T", BusinessRulesPVO.getPVOInventoryDamages(items.get(1).getPVOItemID()).getDamageCodes());
	}

	@Test
	public void cartonContentsAreTickedFromAllAndFavouritesAndHiddenByMaintenance() {
		// A carton from the "CP" tab opens the carton contents screen instead of the exceptions
		// choice.
		PVOItemDetailsActivity details = pickItem(living, "CP", "Carton, 3.0 cu ft");
		details.findViewById(R.id.itemDetailsContinueButton).performClick();
		PVOCartonContentsActivity contents = open(PVOCartonContentsActivity.class, next(details));
		// The add button on the contents screen opens the checklist of contents.
		contents.findViewById(R.id.fabBtn).performClick();
		PVOCartonContentsChecklistActivity checklist = open(PVOCartonContentsChecklistActivity.class, next(contents));

		// favourites are set up from the favourites tab, through the checklist in its setup mode
		TabHost tabs = checklist.findViewById(android.R.id.tabhost);
		// Tab 1 is the favourites tab; its add button opens the favourites setup instead of adding
		// a content.
		tabs.setCurrentTab(1);
		checklist.findViewById(R.id.fabBtn).performClick();
		PVOSetupFavoriteCartonContentsActivity favourites = open(PVOSetupFavoriteCartonContentsActivity.class, next(checklist));
		// The favourites add button reopens the checklist, this time to choose favourites.
		favourites.findViewById(R.id.fabBtn).performClick();
		PVOCartonContentsChecklistActivity setup = open(PVOCartonContentsChecklistActivity.class, next(favourites));
		tick(setup.findViewById(R.id.AllItemsListView), "Dishes");
		// Completing the setup checklist hands the ticked rows back to the favourites screen
		// through returnResult.
		shadowOf(setup).clickMenuItem(R.id.pvo_carton_contents_complete);
		returnResult(setup);
		// The favourites list now starts with the ticked content.
		assertEquals("Dishes", ((ListView) favourites.findViewById(android.R.id.list)).getAdapter().getItem(0));
		favourites.finish();
		// next paused the checklist when it started favourites, so it is resumed to reload its
		// favourites tab.
		resume(checklist);
		tick(checklist.findViewById(R.id.FavoriteItemsListView), "Dishes");
		// Tab 0 holds all contents.
		tabs.setCurrentTab(0);
		tick(checklist.findViewById(R.id.AllItemsListView), "Books");
		// The checklist's add button asks for a new content by name in a dialog.
		checklist.findViewById(R.id.fabBtn).performClick();
		dialogView(EditText.class).setText("Vinyl Records");
		yes();
		// Completing hands all ticked contents to the carton contents screen.
		shadowOf(checklist).clickMenuItem(R.id.pvo_carton_contents_complete);
		returnResult(checklist);
		ListView list = contents.findViewById(android.R.id.list);
		// Three rows: the favourite, the content from all contents, and the typed one.
		assertEquals(3, list.getAdapter().getCount());

		// maintenance hides a content from the checklist, in the customer's own language
		MMDatabaseHelper.getSurveyDb().execSQL("UPDATE Customer SET LanguageCode = 1 WHERE CustomerID = ?", new Object[] { customerId });
		// A content under language 1 for the maintenance screen to hide.
		MMDatabaseHelper.getSurveyDb().execSQL("INSERT INTO PVOCartonContents (CartonContentID, ContentDescription, LanguageCode) VALUES (100, 'Toys', 1)");
		// Maintenance is opened straight from an intent carrying only the customer id.
		PVOCartonContentsMaintenanceActivity maintenance = open(PVOCartonContentsMaintenanceActivity.class,
				new PVOBundleSettings(new Intent(contents, PVOCartonContentsMaintenanceActivity.class)).setCustomerID(customerId).getIntent());
		tick(maintenance.findViewById(android.R.id.list), "Toys");
		((android.view.ViewGroup) maintenance.findViewById(R.id.pvoLinearLayoutFooter)).findViewWithTag("hide").performClick();
		yes();
		// A fresh checklist for the same customer must not list the hidden content on the all
		// contents tab.
		PVOCartonContentsChecklistActivity again = open(PVOCartonContentsChecklistActivity.class, new PVOBundleSettings(
				new Intent(contents, PVOCartonContentsChecklistActivity.class)).setCustomerID(customerId).getIntent());
		ListView all = again.findViewById(R.id.AllItemsListView);
		for (int i = 0; i < all.getAdapter().getCount(); i++)
			assertNotEquals("Toys", ((ChecklistItem) all.getAdapter().getItem(i)).getDescription());

		// then the carton's exceptions
		shadowOf(contents).clickMenuItem(R.id.pvo_carton_contents_complete);
		choose("Button");
		assertEquals(PVOExceptionsButtonActivity.class.getName(), next(contents).getComponent().getClassName());
	}

	@Test
	public void quickScanWithoutAScannerMakesTheCopiesThenListsThemForExceptions() {
		PVOItemDetailsActivity details = pickItem(living, "Typ", "Chair, Arm");
		((EditText) details.findViewById(R.id.itemDetailsQuantity)).setText("3");
		details.findViewById(R.id.itemDetailsContinueButton).performClick();
		// beginInventory answered the scanner question with None, so quick scan runs without a
		// scanner.
		PVOQuickScanActivity scan = open(PVOQuickScanActivity.class, next(details));
		assertEquals(3, scan.getListView().getAdapter().getCount());
		// The footer button moves on to the listing of the new items for exceptions.
		scan.findViewById(R.id.pvoQuickScanButtonFooter).performClick();
		PVOExceptionsListingActivity listing = open(PVOExceptionsListingActivity.class, next(scan));
		assertEquals(3, listing.getListView().getAdapter().getCount());
		PVOInventoryItem third = (PVOInventoryItem) listing.getListView().getAdapter().getItem(2);
		// The three copies are numbered 001 to 003, so the third is 003.
		assertEquals("003", third.getItemNumber());
		// Tapping row 2 asks for the exceptions style; Wheel then starts the wheel for that item.
		listing.getListView().performItemClick(null, 2, 0);
		choose("Wheel");
		assertEquals(third.getPVOItemID(), new PVOBundleSettings(next(listing)).getPVOItemid());
		// living was paused by pickItem; resuming it reloads the room's list.
		resume(living);
		assertEquals(3, ((ListView) living.findViewById(android.R.id.list)).getAdapter().getCount());
		// With 001 to 003 used, the next item number is 4.
		assertEquals(4, BusinessRulesPVO.getPVOInventoryData(customerId).getNextItemNumber());
	}

	// Finds the exceptions grid on show and clicks each of its buttons whose text equals the given
	// text.
	private static void tapButton(PVOExceptionsButtonActivity buttons, String text) {
		GridView grid = null;
		android.view.ViewGroup container = buttons.findViewById(R.id.pvoExceptionsLinearLayoutGridContainer);
		// The loop keeps the last visible child of the container, which switches grids as the
		// damage button is pressed.
		for (int i = 0; i < container.getChildCount(); i++)
			if (container.getChildAt(i).getVisibility() == android.view.View.VISIBLE)
				grid = (GridView) container.getChildAt(i);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each button is built from the adapter with no view to reuse, so it carries the click
			// listener the adapter sets.
			android.widget.Button button = (android.widget.Button) grid.getAdapter().getView(i, null, grid);
			if (text.equals(button.getText().toString()))
				button.performClick();
		}
	}
}
