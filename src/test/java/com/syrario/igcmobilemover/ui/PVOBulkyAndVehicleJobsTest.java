/*
 * Runs the bulky-item and vehicle flows from the customer's PVO action list in Robolectric, with
 * the PVOScreens helpers to open each started screen, tap rows and menu items and hand results
 * back. setUp creates the databases and a customer whose id both tests use. Each flow enters
 * details, picks a wireframe type, marks damages by touching the wireframe and choosing codes,
 * then signs through SignatureActivity. After each stage the test reads the stored rows through
 * the DAOs and business rules, so the screens' saves are checked as well as their navigation.
 */
package com.syrario.igcmobilemover.ui;

import static com.syrario.igcmobilemover.ui.PVOScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOAutoInventoryVehicleDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOBulkyDataDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOBulkyInventoryItemDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOWireframeDamagesDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Item;
import com.syrario.igcmobilemover.datamodel.PVOVehicle;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyData;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOSignatures;
import com.syrario.igcmobilemover.datamodel.pvo.PVOWireframeDamage;
import com.syrario.igcmobilemover.ui.utils.NavButton;

import java.io.File;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Bulky items and vehicles, from the customer's PVO action list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class PVOBulkyAndVehicleJobsTest {
	private long customerId;

	@Before
	public void setUp() {
		// The databases must exist before the customer is made.
		databases();
		customerId = customer("Lee");
	}

	@Test
	public void bulkyPianoTakesDetailsWireframeDamagesAndDamagePhotosThenItsSignature() throws Exception {
		PVOActionSelectActivity actions = actions(customerId);
		PVOBulkyInventoryActivity kinds = open(PVOBulkyInventoryActivity.class, nav(actions, "Bulky Inventory"));
		ListView list = kinds.findViewById(android.R.id.list);
		// The Piano row is found by name among the bulky kinds, wherever it sits in the list.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if ("Piano".equals(((Item) list.getAdapter().getItem(i)).getItemName()))
				list.performItemClick(null, i, 0);
		PVOBulkyItemsSummaryActivity pianos = open(PVOBulkyItemsSummaryActivity.class, next(kinds));
		pianos.findViewById(R.id.fabBtn).performClick();
		PVOBulkyDetailsActivity details = open(PVOBulkyDetailsActivity.class, next(pianos));
		// The first two dynamic fields take make and serial number, in that order, as the
		// formatted details show later.
		LinearLayout fields = details.findViewById(R.id.LocationItems);
		((EditText) fields.getChildAt(0).findViewById(R.id.dynamic_report_textbox_edit_text)).setText("Steinway");
		((EditText) fields.getChildAt(1).findViewById(R.id.dynamic_report_textbox_edit_text)).setText("SN-9");
		shadowOf(details).clickMenuItem(R.id.pvo_bulky_summary_next);
		PVOVehiclesWireFrameTypeActivity types = open(PVOVehiclesWireFrameTypeActivity.class, next(details));
		clickRow(types, android.R.id.list, "Grand Piano");
		shadowOf(types).clickMenuItem(R.id.PVOVehicleChecklistNext);
		PVOBulkyDamageAnnotationActivity wireframe = open(PVOBulkyDamageAnnotationActivity.class, next(types));
		// Touching the wireframe opens the damage details, where a code row is picked and back
		// saves it.
		touch(wireframe.findViewById(R.id.damageControl));
		PVOBulkyDamageAnnotationDetails damage = open(PVOBulkyDamageAnnotationDetails.class, next(wireframe));
		clickRow(damage, android.R.id.list, "S - Scratch");
		back(damage);
		// The piano is the first bulky item returned for this customer; its wireframe type is the
		// one picked as Grand Piano.
		PVOBulkyInventoryItem piano = PVOBulkyInventoryItemDao.getPVOBulkyInventoryItems(MMDatabaseHelper.getSurveyDb(), customerId, 3).get(0);
		assertEquals(5, piano.getWireframeTypeID());
		// Each field is written as label, colon, value and a trailing "; ", the last one included.
		assertEquals("Make: Steinway; Serial Number / VIN: SN-9; ", piano.getFormattedDetails(MMDatabaseHelper.getSurveyDb(), 153));

		// a damage photo of the piano, marked in turn
		resume(wireframe);
		// The wireframe screen is resumed before its menu is used to add damage images.
		shadowOf(wireframe).clickMenuItem(R.id.AddDamageImages);
		PVOVehicleDamageImageGallery photos = open(PVOVehicleDamageImageGallery.class, next(wireframe));
		shadowOf(photos).clickMenuItem(R.id.ManagePhotosTakeNewPicture);
		takePicture(photos);
		// After takePicture the grid holds one photo, and tapping it opens the annotation screen
		// on that photo.
		GridView grid = photos.findViewById(R.id.damageImageGalleryGrid);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		PVOBulkyDamageAnnotationActivity photo = open(PVOBulkyDamageAnnotationActivity.class, next(photos));
		touch(photo.findViewById(R.id.damageControl));
		damage = open(PVOBulkyDamageAnnotationDetails.class, next(photo));
		clickRow(damage, android.R.id.list, "CR - Cracked");
		back(damage);
		// Damages come back in the order they were marked: the wireframe scratch first, then the
		// photo's crack, which carries an image id.
		List<PVOWireframeDamage> damages = PVOWireframeDamagesDao.getWireframeDamages(MMDatabaseHelper.getSurveyDb(), piano.getPvoBulkyItemID());
		assertEquals(2, damages.size());
		assertEquals("S", damages.get(0).getDamageAlphaCodes());
		assertEquals("CR", damages.get(1).getDamageAlphaCodes());
		assertTrue(damages.get(1).getImageID() > 0);

		// the report needs each bulky item signed (printed name, then the signature); Done goes on to the preview
		resume(actions);
		PVOBulkyInventorySignActivity signatures = open(PVOBulkyInventorySignActivity.class, nav(actions, "Bulky Inventory Report"));
		clickRow(signatures, android.R.id.list, 0);
		// The report choice and the printed name are given in dialogs before the signature screen
		// starts.
		choose("Bulky Inventory Origin");
		dialogView(EditText.class).setText("Ann Lee");
		yes();
		SignatureActivity signature = open(SignatureActivity.class, next(signatures));
		signAndSave(signature);
		returnResult(signature);
		// The signature row for this bulky item must point to a non-empty file.
		PVOSignatures signed = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), (short) 251, customerId, piano.getPvoBulkyItemID());
		assertTrue(new File(signed.getFileName()).length() > 0);
		shadowOf(signatures).clickMenuItem(R.id.PVOBulkySignatureDone);
		// Done returns to the actions list, which then starts the report preview.
		returnResult(signatures);
		assertEquals(PVOReportPreviewActivity.class.getName(), next(actions).getComponent().getClassName());
		NavButton report = navButton(actions, "Bulky Inventory Report");
		// The report's nav button counts as complete once its tag is Boolean.TRUE.
		await("report complete", () -> Boolean.TRUE.equals(report.getTag()));
	}

	/** A tap on a wireframe, once it is drawn. */
	static void touch(View view) {
		// Running the pre-draw listeners first lets the view finish its setup before the touch.
		view.getViewTreeObserver().dispatchOnPreDraw();
		long t = SystemClock.uptimeMillis();
		// Only a down event is sent, at (20, 20) with equal down and event times; the tests then
		// expect the next screen, so the control acts on the down alone.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		idle();
	}

	@Test
	public void vehiclesNeedADeclaredValueThenTakeChecklistDamagesAndSignatures() throws Exception {
		PVOActionSelectActivity actions = actions(customerId);
		PVOAutoInventoryActivity vehicles = open(PVOAutoInventoryActivity.class, nav(actions, "Vehicle Inventory"));
		vehicles.findViewById(R.id.fabBtn).performClick();
		PVOAutoInventoryEditVehicleActivity edit = open(PVOAutoInventoryEditVehicleActivity.class, next(vehicles));
		((EditText) edit.findViewById(R.id.etVehicleMake)).setText("Honda");
		((EditText) edit.findViewById(R.id.etVehicleModel)).setText("Civic");
		shadowOf(edit).clickMenuItem(R.id.SavePVOVehicle);
		// Without a declared value the save shows Declared Value Required and starts nothing, so
		// next returns null.
		assertTrue(shown().contains("Declared Value Required"));
		assertEquals(null, next(edit));
		((EditText) edit.findViewById(R.id.etVehicleDeclaredValue)).setText("15000");
		shadowOf(edit).clickMenuItem(R.id.SavePVOVehicle);
		PVOVehiclePreShipChecklistActivity checklist = open(PVOVehiclePreShipChecklistActivity.class, next(edit));
		shadowOf(checklist).clickMenuItem(R.id.PVOVehicleChecklistNext);
		// The wireframe intent is taken before the checklist's result is returned, which finishes
		// the edit screen.
		Intent wireframes = next(checklist);
		returnResult(checklist);
		assertTrue(edit.isFinishing());
		PVOVehicle vehicle = PVOAutoInventoryVehicleDao.getVehiclesForCustomer(MMDatabaseHelper.getSurveyDb(), customerId).get(0);
		assertEquals("Honda", vehicle.getMake());
		assertEquals(15000, vehicle.getDeclaredValue());

		// the car wireframe: all sides, then the side touched, then the damage's codes
		PVOVehiclesWireFrameTypeActivity types = open(PVOVehiclesWireFrameTypeActivity.class, wireframes);
		clickRow(types, android.R.id.list, "Car");
		shadowOf(types).clickMenuItem(R.id.PVOVehicleChecklistNext);
		PVOBulkyDamagesActivity car = open(PVOBulkyDamagesActivity.class, next(types));
		// Touching the all-sides view opens one side's annotation; a touch there opens the damage
		// codes.
		touch(car.findViewById(R.id.damageControlAll));
		PVOBulkyDamageAnnotationActivity side = open(PVOBulkyDamageAnnotationActivity.class, next(car));
		touch(side.findViewById(R.id.damageControl));
		PVOBulkyDamageAnnotationDetails damage = open(PVOBulkyDamageAnnotationDetails.class, next(side));
		clickRow(damage, android.R.id.list, "D - Dent");
		back(damage);
		vehicle = PVOAutoInventoryVehicleDao.getVehicle(MMDatabaseHelper.getSurveyDb(), vehicle.getVehicleID());
		// Picking Car stores wireframe type 1 on the vehicle.
		assertEquals(1, vehicle.getWireFrameType());
		List<PVOWireframeDamage> damages = PVOWireframeDamagesDao.getWireframeDamages(MMDatabaseHelper.getSurveyDb(), vehicle.getVehicleID(), true);
		assertEquals(1, damages.size());
		assertEquals("D", damages.get(0).getDamageAlphaCodes());

		// the vehicle report needs each vehicle signed (printed name, then the signature)
		resume(actions);
		PVOVehicleSignaturesActivity signatures = open(PVOVehicleSignaturesActivity.class, nav(actions, "Vehicle Inventory Report"));
		// Next before any signature shows All vehicles must be signed.
		shadowOf(signatures).clickMenuItem(R.id.PVOVehicleChecklistNext);
		assertTrue(shown().contains("All vehicles must be signed"));
		clickRow(signatures, android.R.id.list, 0);
		dialogView(EditText.class).setText("Ann Lee");
		yes();
		SignatureActivity signature = open(SignatureActivity.class, next(signatures));
		signAndSave(signature);
		returnResult(signature);
		// Once this vehicle's signature points to a non-empty file, Next starts the report
		// preview.
		PVOSignatures signed = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), (short) 26, customerId, vehicle.getVehicleID());
		assertTrue(new File(signed.getFileName()).length() > 0);
		shadowOf(signatures).clickMenuItem(R.id.PVOVehicleChecklistNext);
		assertEquals(PVOReportPreviewActivity.class.getName(), next(signatures).getComponent().getClassName());
	}
}
