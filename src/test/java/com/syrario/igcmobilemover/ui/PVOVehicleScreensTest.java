/*
 * Runs the auto-inventory vehicle screens under Robolectric against a survey database holding one
 * customer and one saved Ford vehicle. The first test saves the vehicle in its editor, which opens
 * the pre-ship checklist. There, Next is refused with a dialog until both items are checked; it
 * then starts the wireframe screen for this vehicle and customer in auto-inventory mode, and the
 * checklist's result closes the editor. The second test opens the damage gallery from the
 * annotation screen and writes a small JPEG where the camera would have saved it. It then checks
 * where the photo is stored, the marking screen it opens, and its deletion.
 */
package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOAutoInventoryVehicleDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOVehicleChecklistItemsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOVehicleDamageImagesDao;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.datamodel.Image;
import com.syrario.igcmobilemover.datamodel.PVOVehicle;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Auto inventory: a saved vehicle goes through its pre-ship checklist to its wireframe damages, and
 * its damage photos are taken, marked and deleted in its gallery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class PVOVehicleScreensTest {
	private Application app;
	private SQLiteDatabase db;
	private long customerId;
	/**
	 * Row id of the vehicle saved in setUp, narrowed to int; both tests pass it as the bulky item
	 * id.
	 */
	private int vehicleId;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Only the survey handle is kept; the pricing database is created as well, but its handle
		// is dropped.
		db = TestDatabases.survey(app);
		TestDatabases.pricing(app);
		customerId = BusinessRules.saveNewCustomer(db, new Customer(), new CustomerSync());
		PVOVehicle vehicle = new PVOVehicle();
		vehicle.setCustomerID(customerId);
		vehicle.setMake("Ford");
		vehicle.setDeclaredValue(1000);
		// The vehicle belongs to the customer created above, and its id is what the intents and
		// damage queries below use.
		vehicleId = (int) PVOAutoInventoryVehicleDao.savePVOVehicle(db, vehicle);
	}

	@Test
	public void savedVehicleGoesThroughEveryChecklistItemToItsWireframeAndTheEditorCloses() {
		// Two items are stored, which is the count the checklist must show.
		PVOVehicleChecklistItemsDao.savePVOChecklistItems(db, Arrays.asList("Keys handed over", "Fuel below 1/4"), "A1");
		Intent toEditor = new Intent(app, PVOAutoInventoryEditVehicleActivity.class).putExtra("CustomerId", customerId).putExtra("VehicleID", vehicleId);
		PVOAutoInventoryEditVehicleActivity editor = Robolectric.buildActivity(PVOAutoInventoryEditVehicleActivity.class, toEditor).setup().get();
		// Saving from the editor starts the checklist, and its intent is kept so the checklist's
		// result can be fed back to the editor at the end.
		shadowOf(editor).clickMenuItem(R.id.SavePVOVehicle);
		Intent toChecklist = shadowOf(editor).getNextStartedActivity();
		PVOVehiclePreShipChecklistActivity checklist = Robolectric.buildActivity(PVOVehiclePreShipChecklistActivity.class, toChecklist).setup().get();
		ListView items = checklist.findViewById(android.R.id.list);
		// Robolectric does not lay out list items by itself; populating them gives the list
		// children to count and click.
		shadowOf(items).populateItems();
		assertEquals(2, items.getCount());

		// one item left unchecked: Next is refused
		shadowOf(items).performItemClick(0);
		shadowOf(checklist).clickMenuItem(R.id.PVOVehicleChecklistNext);
		assertEquals(app.getString(R.string.screensBChecklistIncomplete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A refused Next starts nothing, so no intent is pending.
		assertNull(shadowOf(checklist).getNextStartedActivity());

		// Clicking the second item leaves both items checked, so Next now starts the wireframe
		// screen.
		shadowOf(items).performItemClick(1);
		shadowOf(checklist).clickMenuItem(R.id.PVOVehicleChecklistNext);
		Intent toWireframe = shadowOf(checklist).getNextStartedActivity();
		assertEquals(PVOVehiclesWireFrameTypeActivity.class.getName(), toWireframe.getComponent().getClassName());
		PVOBundleSettings wireframe = new PVOBundleSettings(toWireframe);
		assertEquals(vehicleId, wireframe.getPVOBulkyItemID());
		assertEquals(customerId, wireframe.getCustomerID());
		assertTrue(wireframe.getIsAutoInventory());

		// The checklist's own result code and data are delivered to the editor under the checklist
		// intent, and both screens must then be finishing, so the editor closes once the checklist
		// ends.
		shadowOf(editor).receiveResult(toChecklist, shadowOf(checklist).getResultCode(), shadowOf(checklist).getResultIntent());
		assertTrue(checklist.isFinishing());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void photoTakenFromTheAnnotationIsKeptMarkedAsTypeFourAndDeleted() throws Exception {
		// The annotation screen gets the customer, the vehicle, wireframe type 0 and the
		// auto-inventory flag through the bundle settings, and its Add Damage Images item opens
		// the gallery.
		Intent toAnnotation = new PVOBundleSettings(new Intent(app, PVOBulkyDamageAnnotationActivity.class)).setCustomerID(customerId)
				.setPVOBulkyItemID(vehicleId).setWireframeTypeID(0).setIsAutoInventory(true).getIntent();
		PVOBulkyDamageAnnotationActivity annotation = Robolectric.buildActivity(PVOBulkyDamageAnnotationActivity.class, toAnnotation).setup().get();
		shadowOf(annotation).clickMenuItem(R.id.AddDamageImages);
		Intent toGallery = shadowOf(annotation).getNextStartedActivity();
		PVOVehicleDamageImageGallery gallery = Robolectric.buildActivity(PVOVehicleDamageImageGallery.class, toGallery).setup().get();

		shadowOf(gallery).clickMenuItem(R.id.ManagePhotosTakeNewPicture);
		// Taking a picture starts an activity for result; the file it will fill is taken as the
		// first entry in the external image folder right after.
		ShadowActivity.IntentForResult camera = shadowOf(gallery).getNextStartedActivityForResult();
		File[] shots = new File(BusinessRules.getExternalStorageImagePath()).listFiles();
		// A 40 by 30 JPEG written into that file plays the camera's part before the result
		// arrives.
		try (FileOutputStream out = new FileOutputStream(shots[0])) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// RESULT_OK with no data makes the gallery read the picture from that file.
		shadowOf(gallery).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// Exactly one photo must now be stored for this vehicle and customer.
		List<Image> photos = PVOVehicleDamageImagesDao.getDamagePhotosForVehicle(db, vehicleId, customerId);
		assertEquals(1, photos.size());
		File photo = new File(photos.get(0).getPath());
		// The photo is moved into a folder named after the customer id under the wireframes path
		// (customer 7 gives wireframes/7), and the camera file no longer exists.
		assertEquals(new File(BusinessRules.getExternalStorageWireframesPath(), String.valueOf(customerId)), photo.getParentFile());
		assertTrue(photo.exists());
		assertFalse(shots[0].exists());

		GridView grid = gallery.findViewById(R.id.damageImageGalleryGrid);
		shadowOf(grid).populateItems();
		// Tapping the photo opens the marking screen with wireframe type 4, the photo's image id
		// and the vehicle id.
		shadowOf(grid).performItemClick(0);
		PVOBundleSettings marked = new PVOBundleSettings(shadowOf(gallery).getNextStartedActivity());
		assertEquals(4, marked.getWireframeTypeID());
		assertEquals(photos.get(0).getImageId(), marked.getWireframeImageID());
		assertEquals(vehicleId, marked.getPVOBulkyItemID());

		// A fresh gallery is built from the same intent, so its grid is loaded from the stored
		// photo.
		PVOVehicleDamageImageGallery again = Robolectric.buildActivity(PVOVehicleDamageImageGallery.class, toGallery).setup().get();
		GridView grid2 = again.findViewById(R.id.damageImageGalleryGrid);
		shadowOf(grid2).populateItems();
		// The long-click listener is called directly with position 0, and it asks for confirmation
		// before deleting.
		grid2.getOnItemLongClickListener().onItemLongClick(grid2, grid2.getChildAt(0), 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets anything the confirm button posted run before the database
		// and the file are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PVOVehicleDamageImagesDao.getDamagePhotosForVehicle(db, vehicleId, customerId).isEmpty());
		// Deletion must remove both the database row and the photo file.
		assertFalse(photo.exists());
	}
}
