/*
 * Checks the BusinessRulesPVO rules the PVO screens rely on against the survey database. Loads,
 * items, damages, unloads and signatures are built and saved in code; only skipping an item number
 * runs through the load list's maintenance dialog. Each test gets fresh databases and a customer
 * in local pricing mode from PVOScreens. load and item save rows for that customer, and button
 * finds a nav item of the customer's action list by id and wraps it in a NavButton so its
 * completeness can be checked.
 */
package com.syrario.igcmobilemover.ui;

import static com.syrario.igcmobilemover.ui.PVOScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.PVOBarcodeValidate;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.datamodel.pvo.PVOSignatures;
import com.syrario.igcmobilemover.datamodel.pvo.PVOUnload;
import com.syrario.igcmobilemover.ui.utils.NavButton;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the PVO jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class PVORulesTest {
	/**
	 * Set in setUp; load and remaining use it implicitly.
	 */
	private long customerId;

	@Before
	public void setUp() {
		databases();
		customerId = customer("Lee");
	}

	/**
	 * Saves a new load of the given location type for the customer; save assigns the id that items
	 * and unloads refer to.
	 */
	private PVOLoad load(long pvoLocationId) {
		PVOLoad load = new PVOLoad();
		load.setCustomerId(customerId);
		load.setPvoLocationId(pvoLocationId);
		load.setNewFlag(true);
		load.save();
		return load;
	}

	/**
	 * An item in room 1 with item id 1, quantity 1 and tag color 1, numbered within its lot; the
	 * save must succeed.
	 */
	private PVOInventoryItem item(PVOLoad load, String lot, String number) {
		PVOInventoryItem item = new PVOInventoryItem();
		item.setNewFlag(true);
		item.setPVOLoadID(load.getId());
		item.setRoomID(1);
		item.setItemID(1);
		item.setLotNumber(lot);
		item.setItemNumber(number);
		item.setTagColor(1);
		item.setQuantity(1);
		assertTrue(item.save());
		return item;
	}

	/** Cropping a signature keeps its last row and column. */
	@Test
	public void signatureCropKeepsTheEdgePixels() {
		// Black pixels at (2,3) and (9,9) span x 2 to 9 and y 3 to 9, which gives 8 by 7.
		Bitmap signature = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		signature.setPixel(2, 3, Color.BLACK);
		signature.setPixel(9, 9, Color.BLACK);
		Bitmap cropped = BusinessRulesPVO.cropIt(signature);
		assertEquals(8, cropped.getWidth());
		assertEquals(7, cropped.getHeight());
		// The edge pixel (9,9) lands at (9-2, 9-3) = (7,6) in the crop.
		assertEquals(Color.BLACK, cropped.getPixel(7, 6));
	}

	@Test
	public void itemNumbersAreTakenPerLotValidatedAndSkipped() throws Exception {
		// Lot A gets items 001 to 003.
		PVOLoad residence = load(PVOLoad.LOCATION_TYPE_RESIDENCE);
		for (String number : new String[] { "001", "002", "003" })
			item(residence, "A", number);
		// a taken number moves past the highest of its lot; a free one, or one of another lot, stays
		assertEquals("004", BusinessRulesPVO.getNextTagNumber(customerId, "002", "A"));
		// 010 is free in lot A, so it stays.
		assertEquals("010", BusinessRulesPVO.getNextTagNumber(customerId, "010", "A"));
		// Lot B has no items, so 002 stays.
		assertEquals("002", BusinessRulesPVO.getNextTagNumber(customerId, "002", "B"));
		PVOInventoryItem third = BusinessRulesPVO.getPVOInventoryItemByItemNumberAndLotNumber("003", "A", customerId);
		assertTrue(third.delete());
		// Once 003 is deleted, the not-deleted lookup offers 003 again.
		assertEquals("003", BusinessRulesPVO.getNextTagNumberNotDeleted(customerId, "003", "A"));
		// Two digits and a digit string with a letter are rejected; three digits pass.
		assertFalse(PVOBarcodeValidate.validateItemNumber(customerId, "12").isValid());
		assertFalse(PVOBarcodeValidate.validateItemNumber(customerId, "1a2").isValid());
		assertTrue(PVOBarcodeValidate.validateItemNumber(customerId, "012").isValid());
		// A lot number of a single blank is rejected.
		assertFalse(PVOBarcodeValidate.validateLotNumber(customerId, " ").isValid());

		// skipping 002 from the load list's maintenance moves 002 and up by one
		PVOLoadListActivity loads = open(PVOLoadListActivity.class, new PVOBundleSettings(
				new Intent(RuntimeEnvironment.getApplication(), PVOLoadListActivity.class)).setCustomerID(customerId).getIntent());
		shadowOf(loads).clickMenuItem(R.id.pvoLocationsListButtonItemMaintenance);
		choose("Skip Item Number");
		((EditText) dialog().findViewById(R.id.pvoSkipItemNumberEditTextLotNumber)).setText("A");
		((EditText) dialog().findViewById(R.id.pvoSkipItemNumberEditTextItemNumber)).setText("2");
		// Two confirmations, the skip itself and a second question.
		yes();
		yes();
		// await idles the main looper every 20 ms for up to 20 seconds until an item 003 exists
		// again, which happens once 002 has moved up.
		await("renumbered", () -> BusinessRulesPVO.getPVOInventoryItemByItemNumberAndLotNumber("003", "A", customerId) != null);
		// No item 002 that is not deleted is left in lot A.
		assertNull(BusinessRulesPVO.getPVOInventoryItemByItemNumberAndLotNumberNotDeleted("002", "A", customerId));
		// 001 is below the skipped number and stays.
		assertTrue(BusinessRulesPVO.getPVOInventoryItemByItemNumberAndLotNumber("001", "A", customerId) != null);
	}

	@Test
	public void damageCodesAndLocationsPairUpLineByLine() {
		PVOLoad residence = load(PVOLoad.LOCATION_TYPE_RESIDENCE);
		PVOInventoryItem sofa = item(residence, "A", "001");
		PVOInventoryDamage damage = new PVOInventoryDamage();
		damage.setPVOItemId(sofa.getPVOItemID());
		damage.setDamageType(PVOInventoryDamage.DamageType.LOADING);
		// Semicolons split the codes into lines, commas the entries within a line: two lines here,
		// the first with two damages, the second with one.
		damage.setDamageCodes("SC,D;T");
		damage.setLocationCodes("1,6;10");
		// a damage at loading counts only with its load
		assertTrue(damage.save());
		assertNull(BusinessRulesPVO.getPVOInventoryDamages(sofa.getPVOItemID()));
		// The new flag makes the save store another row, this one with the load id.
		damage.setNewFlag(true);
		damage.setPVOLoadID(residence.getId());
		assertTrue(damage.save());
		PVOInventoryDamage read = BusinessRulesPVO.getPVOInventoryDamages(sofa.getPVOItemID());
		// Codes are resolved against the customer's location and damage lists.
		List<PVOInventoryDamage.DamageLine> lines = read.getDamageLines(
				BusinessRulesPVO.getPVOItemLocations(false, customerId), BusinessRulesPVO.getPVOItemDamages(false, customerId));
		// Two lines, one per semicolon-separated part; the first has two locations and two
		// damages.
		assertEquals(2, lines.size());
		assertEquals("Arm", lines.get(0).locations.get(0).getLocationDescription());
		assertEquals("Legs", lines.get(0).locations.get(1).getLocationDescription());
		assertEquals("Dented", lines.get(0).damages.get(1).getDamageDescription());
		assertEquals("Top", lines.get(1).locations.get(0).getLocationDescription());
		assertEquals("Torn", lines.get(1).damages.get(0).getDamageDescription());
		// damages at delivery are kept apart from those at loading; separators alone are none
		assertNull(BusinessRulesPVO.getPVOInventoryDamages(MMDatabaseHelper.getSurveyDb(), sofa.getPVOItemID(), PVOInventoryDamage.DamageType.UNLOADING));
		// Separators alone split into empty entries, which count as no damages.
		damage.setDamageCodes(";;");
		assertFalse(damage.hasDamages());
		damage.setLocationCodes("");
		assertFalse(damage.hasLocations());
	}

	@Test
	public void unloadsReachTheItemsOfTheLoadsLinkedToThemUntilDeliveredAndCompleted() {
		// Two loads: a residence and a warehouse, each with an item numbered 001, in lots A and W.
		PVOLoad residence = load(PVOLoad.LOCATION_TYPE_RESIDENCE), warehouse = load(PVOLoad.LOCATION_TYPE_WAREHOUSE);
		PVOInventoryItem sofa = item(residence, "A", "001");
		item(warehouse, "W", "001");
		PVOUnload unload = new PVOUnload();
		unload.setCustomerId(customerId);
		unload.setPvoLocationId(PVOLoad.LOCATION_TYPE_RESIDENCE);
		unload.setNewFlag(true);
		unload.save();
		// Links the residence load to the unload.
		BusinessRulesPVO.createUnloadToLoadXRef(residence.getId(), unload.getId());
		// a linked load is no longer offered for another unload; the unload reaches its items only
		List<PVOLoad> free = BusinessRulesPVO.getPVOLoadsWithoutUnloads(customerId);
		assertEquals(1, free.size());
		assertEquals(warehouse.getId(), free.get(0).getId());
		// Looking up 001 through the unload finds the residence item.
		assertEquals(sofa.getPVOItemID(), BusinessRulesPVO.getPVOInventoryItemByItemNumber("001", unload.getId()).getPVOItemID());
		// The lot W item belongs to the warehouse load, which is not linked, so it is not found.
		assertNull(BusinessRulesPVO.getPVOInventoryItemByItemNumber("001", "W", unload.getId()));
		// remaining counts the rows of the remaining-to-unload cursor: the one residence item.
		assertEquals(1, remaining(unload));

		// delivered: off the remaining list and on the delivered one; the delivery is complete when marked
		sofa.setItemIsDeliver(true);
		// Saved as delivered, the sofa leaves the remaining list and joins the delivered one.
		assertTrue(sofa.save(2));
		assertEquals(0, remaining(unload));
		assertEquals(sofa.getPVOItemID(), BusinessRulesPVO.getPVOInventoryItemsDelivered(customerId, unload.getId()).get(0).getPVOItemID());
		NavButton deliver = button(customerId, PVONavItemsUtil.PVO_DELIVER_SHIPMENT);
		// The deliver shipment button stays incomplete until the delivery is marked complete.
		assertEquals(NavButton.NAV_BUTTON_INCOMPLETE, NavButton.checkCompleteness(deliver, BusinessRulesPVO.getPVOInventoryData(customerId), customerId));
		BusinessRulesPVO.markPVODeliveryComplete(customerId, true);
		assertEquals(NavButton.NAV_BUTTON_COMPLETE, NavButton.checkCompleteness(deliver, BusinessRulesPVO.getPVOInventoryData(customerId), customerId));
	}

	@Test
	public void aReportIsCompleteWithItsRequiredSignaturesAndAnInterstateOneOnceUploaded() {
		// The setUp customer in pricing mode 1, and a second customer in pricing mode 0.
		for (long customer : new long[] { customerId, customer("Kim", (short) 0) }) {
			NavButton report = button(customer, 38); // Delivery Report: the destination inventory signature
			// No destination inventory signature is saved yet, so the report is incomplete.
			assertFalse(report.getNavItem().hasRequiredSignatures(customer));
			assertEquals(NavButton.NAV_BUTTON_INCOMPLETE, NavButton.checkCompleteness(report, BusinessRulesPVO.getPVOInventoryData(customer), customer));
			PVOSignatures signature = new PVOSignatures();
			signature.setCustomerId(customer);
			signature.setSigTypeId(PVONavItemsUtil.PVO_SIGNATURE_TYPE_DEST_INVENTORY);
			signature.setReferenceId(-1); // a customer's signature, as the signature screen saves it
			signature.setSignatureDate(new java.util.Date());
			assertTrue(signature.save());
			// One saved customer signature of that type meets the report's requirement.
			assertTrue(report.getNavItem().hasRequiredSignatures(customer));
			// uploads are tracked for interstate moves only (pricing mode 0)
			BusinessRules.setUploadedStatus(report.getNavItem(), customer, false);
			assertEquals(customer == customerId ? NavButton.NAV_BUTTON_COMPLETE : NavButton.NAV_BUTTON_UPLOAD,
					NavButton.checkCompleteness(report, BusinessRulesPVO.getPVOInventoryData(customer), customer));
			// Once uploaded, both customers' reports are complete.
			BusinessRules.setUploadedStatus(report.getNavItem(), customer, true);
			assertEquals(NavButton.NAV_BUTTON_COMPLETE, NavButton.checkCompleteness(report, BusinessRulesPVO.getPVOInventoryData(customer), customer));
		}
		// a nav item that requires none has them all
		assertTrue(button(customerId, PVONavItemsUtil.PVO_WEIGHT_TICKET).getNavItem().hasRequiredSignatures(customerId));
	}

	/**
	 * Counts the unload's remaining items, closing the cursor in the finally block even when
	 * getCount throws.
	 */
	private int remaining(PVOUnload unload) {
		Cursor cursor = BusinessRulesPVO.getRemainingUnloadedCursor(unload.getId(), customerId);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/** A nav button of the customer's PVO action list. */
	private static NavButton button(long customerId, int navItemId) {
		// The first nav item of the full list with this id is wrapped; a missing id fails the
		// test.
		for (PVONavItems item : BusinessRulesPVO.getNavItems(customerId, PVONavItems.ALL))
			if (item.getNavItemID() == navItemId) {
				// The button is made with no attribute set; only its nav item is used.
				NavButton button = new NavButton(RuntimeEnvironment.getApplication(), null);
				button.setNavItem(item);
				return button;
			}
		throw new AssertionError("no nav item " + navItemId);
	}
}
