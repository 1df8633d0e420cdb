/*
 * Runs a Robolectric walk through one PVO delivery. setUp creates a customer with four inventory
 * items in two lots. The single test unloads them at a residence in three ways: by typing an item
 * number, by tapping a row, and all at once after a signed waiver. It then adds a destination room
 * condition and completes the delivery. Each screen is opened from the intent the screen before it
 * started, so the steps must run in this order, and the assertions read stored records back
 * through BusinessRulesPVO instead of trusting the lists alone.
 */
package com.syrario.igcmobilemover.ui;

import static com.syrario.igcmobilemover.ui.PVOScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVORoomCondition;
import com.syrario.igcmobilemover.datamodel.pvo.PVORoomSummary;
import com.syrario.igcmobilemover.datamodel.pvo.PVOUnload;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Unloads and deliveries, from the customer's PVO action list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class, shadows = { InventoryScreensTest.RealTabHost.class, InventoryScreensTest.RealTabSpec.class })
public class PVODeliveryJobsTest {
	// Id of the customer made in setUp; every query in the test is scoped to it.
	private long customerId;

	@Before
	public void setUp() {
		// The databases must exist before the customer and its inventory can be written.
		databases();
		customerId = customer("Lee");
		// an inventory of three chairs in lot A (one quick scan) and a high value sofa in lot B
		PVORoomContentsListActivity living = addRoom(residenceRooms(customerId), "Living Room");
		// With quantity 3 and the quick scan, the chairs become three items, which is why lot A
		// later shows three of the four remaining rows.
		PVOItemDetailsActivity details = pickItem(living, "Typ", "Chair, Arm");
		((EditText) details.findViewById(R.id.itemDetailsQuantity)).setText("3");
		details.findViewById(R.id.itemDetailsContinueButton).performClick();
		// Continue leads on to the quick scan screen, and its footer button finishes the chairs
		// before the room screen is brought back.
		open(PVOQuickScanActivity.class, next(details)).findViewById(R.id.pvoQuickScanButtonFooter).performClick();
		resume(living);
		// The sofa comes second, so it takes the next item number after the three chairs.
		details = pickItem(living, "Typ", "Sofa");
		((EditText) details.findViewById(R.id.itemDetailsLotNumber)).setText("B");
		((CheckBox) details.findViewById(R.id.itemDetailsHighValue)).setChecked(true);
		details.findViewById(R.id.itemDetailsContinueButton).performClick();
		// Checking high value makes Continue lead to the high value screen, where the cost is
		// entered.
		PVOHighValueActivity highValue = open(PVOHighValueActivity.class, next(details));
		((EditText) highValue.findViewById(R.id.pvoHighValueEditTextHighValue)).setText("900");
		// The high value screen is finished and its result returned before the damage view is
		// chosen, which closes out the sofa.
		highValue.finish();
		returnResult(highValue);
		choose("Wheel");
	}

	@Test
	public void deliveriesByNumberByTapAndAllAtOnceWithTheWaiverAndInitialsThenComplete() throws Exception {
		// Deliver Shipment opens the unload list, and its floating button starts a new unload.
		PVOActionSelectActivity actions = actions(customerId);
		PVOUnLoadListActivity unloads = open(PVOUnLoadListActivity.class, nav(actions, "Deliver Shipment"));
		unloads.findViewById(R.id.fabBtn).performClick();
		// The first option and its confirmation, then Residence and its confirmation, create the
		// unload that the deliveries screen is opened for.
		choose(0);
		yes();
		choose("Residence");
		yes();
		PVODeliveriesActivity deliveries = open(PVODeliveriesActivity.class, next(unloads));
		// The one unload just made; its id keys the delivered-item queries below.
		PVOUnload unload = BusinessRulesPVO.getPVOUnloads(customerId).get(0);
		ViewGroup lists = deliveries.findViewById(R.id.pvoUnloadingLinearLayoutUnloadingItemsContainer);
		// Child 1 of the container holds the items not yet delivered: all four before any lot is
		// picked.
		ListView remaining = (ListView) lists.getChildAt(1);
		assertEquals(4, remaining.getAdapter().getCount());

		// two lots: the items of the lot picked
		deliveries.findViewById(R.id.pvoUnloadingButtonSelectCurrentLot).performClick();
		// Picking lot A drops the lot B sofa, so four rows become three.
		choose("A");
		remaining = (ListView) lists.getChildAt(1);
		assertEquals(3, remaining.getAdapter().getCount());
		((EditText) deliveries.findViewById(R.id.pvoUnloadingEditTextItemNumber)).setText("002");
		assertEquals(2, remaining.getAdapter().getCount());
		remaining.performItemClick(row(remaining, 0), 0, remaining.getAdapter().getItemId(0));
		yes();
		assertEquals(1, remaining.getAdapter().getCount());
		List<PVOInventoryItem> delivered = BusinessRulesPVO.getPVOInventoryItemsDelivered(customerId, unload.getId());
		assertEquals(2, delivered.size());

		// the rest at once, after the customer signs the check-off waiver
		deliveries.findViewById(R.id.pvoUnloadingButtonUnloadAll).performClick();
		// The positive button answers the prompt from Unload All, and the signature screen for the
		// check-off waiver starts next.
		press(android.content.DialogInterface.BUTTON_POSITIVE);
		SignatureActivity waiver = open(SignatureActivity.class, next(deliveries));
		// The test carries on with the deliveries instance that turn returns, so the waiver result
		// is handled by that instance.
		deliveries = turn(deliveries);
		signAndSave(waiver);
		returnResult(waiver);
		// The count is polled until it reaches four, because the rest may only be stored after the
		// waiver result has been handled.
		await("all delivered", () -> BusinessRulesPVO.getPVOInventoryItemsDelivered(customerId, unload.getId()).size() == 4);
		// The waiver signature must be stored for this customer.
		assertTrue(BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), (short) 14, customerId) != null);
		// the high value sofa takes the customer's delivery confirmation initials
		assertTrue(shown().contains("Delivery Confirmation initials"));
		// Agreeing to the initials prompt opens a second signature screen for the sofa.
		yes();
		SignatureActivity initials = open(SignatureActivity.class, next(deliveries));
		signAndSave(initials);
		returnResult(initials);
		// The sofa is item 004 because the three chairs took 001 to 003, and it is found in lot B.
		PVOInventoryItem sofa = BusinessRulesPVO.getPVOInventoryItemByItemNumberAndLotNumber("004", "B", customerId);
		assertTrue(new File(BusinessRulesPVO.getPVOHighValueInitial((short) 300, sofa.getPVOItemID()).getFileName()).length() > 0);

		// destination room conditions, from the delivery's rooms
		shadowOf(deliveries).clickMenuItem(R.id.pvo_unloading_manage_rooms);
		// Manage rooms on the deliveries menu opens the rooms summary, where Kitchen is added and
		// its conditions screen follows.
		PVORoomsSummaryActivity rooms = open(PVORoomsSummaryActivity.class, next(deliveries));
		rooms.findViewById(R.id.fabBtn).performClick();
		AddRoomActivity add = open(AddRoomActivity.class, next(rooms));
		clickRow(add, android.R.id.list, "Kitchen");
		returnResult(add);
		PVORoomConditionsActivity conditions = open(PVORoomConditionsActivity.class, next(rooms));
		conditions.findViewById(R.id.pvoRoomConditionsButtonSelectFloor).performClick();
		// The option at index 2 is the floor type read back below as floor id 3.
		choose(2);
		((android.widget.CompoundButton) conditions.findViewById(R.id.pvoRoomConditionsToggleButtonHasDamage)).setChecked(true);
		((EditText) conditions.findViewById(R.id.pvoRoomConditionsEditTextDamageDetails)).setText("Scuffed floor");
		// Complete saves the conditions; going back and resuming the rooms screen reloads its list
		// with Kitchen at row 0.
		shadowOf(conditions).clickMenuItem(R.id.pvo_room_contents_complete);
		back(conditions);
		resume(rooms);
		ListView roomList = rooms.findViewById(android.R.id.list);
		assertEquals("Kitchen", ((PVORoomSummary) roomList.getAdapter().getItem(0)).getRoomName());
		// The condition is looked up by the room and the unload's id, so it belongs to this
		// delivery's destination.
		PVORoomCondition kitchen = BusinessRulesPVO.getDestinationRoomCondition(
				((PVORoomSummary) roomList.getAdapter().getItem(0)).getRoomId(), unload.getId());
		assertEquals(3, kitchen.getPVOFloorType().getFloorId());
		assertEquals("Scuffed floor", kitchen.getDamageDetail());
		// The deliveries screen is resumed before its Complete menu item is clicked.
		resume(deliveries);

		// Complete must return to the action list and set delivery completed on the inventory
		// data.
		shadowOf(deliveries).clickMenuItem(R.id.pvo_unloading_complete);
		Intent back = next(deliveries);
		assertEquals(PVOActionSelectActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(BusinessRulesPVO.getPVOInventoryData(customerId).getDeliveryCompleted());
	}
}
