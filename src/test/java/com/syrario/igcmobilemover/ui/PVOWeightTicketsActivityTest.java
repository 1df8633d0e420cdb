/*
 * Robolectric tests that walk the weight-ticket screens by hand. Robolectric records each activity
 * start without launching it, so each step pops the recorded intent and builds the next activity
 * from it: list, then editor, then image gallery, then camera. Results are fed back with
 * receiveResult. A LocalServer is started in setUp and stopped in tearDown, and the photo test
 * polls it with Wait for the upload. Outcomes are read from the dialogs the screens show, their
 * finishing state, DAO reads of the saved rows and the server's recorded documents.
 */
package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.content.FileProvider;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.StartProgram;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.Wait;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOWeightTicketDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.datamodel.pvo.PVOWeightTicket;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import localserver.LocalServer;
import localserver.SyncService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * The weight tickets of a customer: the list adds a new ticket in the editor, whose Back keeps an
 * incomplete ticket open and whose discard leaves; a ticket with its photo is saved, listed
 * and uploaded to the sync service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class PVOWeightTicketsActivityTest {
	/**
	 * Assigned in setUp and stopped in tearDown around every test.
	 */
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		server = LocalServer.startForApp();
		// FileProvider keeps its roots in a static cache; each test has new directories.
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		StartProgram.connectWifi();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Pops the newest start the activity recorded, or returns null if none is left; a second call
	 * never returns the same intent again.
	 */
	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Back on an empty editor shows the completeness message and keeps the activity running; only
	 * the cancel item, once confirmed, finishes it.
	 */
	@Test
	public void newTicketFromTheListStaysOpenUntilCompleteOrDiscarded() {
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = TestDatabases.survey(app);
		TestDatabases.pricing(app);
		long customerId = BusinessRules.saveNewCustomer(db, new Customer(), new CustomerSync());
		Intent toList = new PVOBundleSettings(new Intent(app, PVOWeightTicketsActivity.class)).setCustomerID(customerId).setCustomerName("Ann Lee").getIntent();
		PVOWeightTicketsActivity list = Robolectric.buildActivity(PVOWeightTicketsActivity.class, toList).setup().get();
		// Runs the work posted during setup, such as a fragment commit, before the container is
		// inspected.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.screensBFragmentContainer) instanceof PVOWeightTicketsFragment);

		shadowOf(list).clickMenuItem(R.id.menu_add);
		Intent toTicket = shadowOf(list).getNextStartedActivity();
		// A new ticket reaches the editor as WeightTicketId -1; the default of 0 makes an absent
		// extra fail here instead of passing.
		assertEquals(-1, toTicket.getLongExtra("WeightTicketId", 0));
		assertEquals(customerId, new PVOBundleSettings(toTicket).getCustomerID());

		PVOWeightTicketActivity ticket = Robolectric.buildActivity(PVOWeightTicketActivity.class, toTicket).setup().get();
		// Nothing has been entered yet, so Back must not finish, and the dialog names the four
		// required inputs.
		ticket.onBackPressed();
		assertFalse(ticket.isFinishing());
		assertEquals("You must have an image, description, weight, and weight type entered to continue.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		shadowOf(ticket).clickMenuItem(R.id.weight_ticket_cancel);
		// Cancel asks for confirmation first; idling the looper runs any work the positive click
		// posted before isFinishing is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ticket.isFinishing());
	}

	/**
	 * One ticket goes through every input: typed fields, a photo taken through the gallery, an
	 * upload and a save. It is then read back through the list and the DAO.
	 */
	@Test
	public void weightTicketWithPhotoIsSavedListedAndUploaded() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestDatabases.survey(context);
		TestDatabases.pricing(context);
		Customer customer = new Customer();
		customer.setLastName("Lee");
		customer.setOrderNumber("530401");
		long id = BusinessRules.saveNewCustomer(MMDatabaseHelper.getSurveyDb(), customer, new CustomerSync());

		// The controller is kept so the list can be paused and resumed once the ticket is saved.
		ActivityController<PVOWeightTicketsActivity> list = Robolectric.buildActivity(PVOWeightTicketsActivity.class,
				new PVOBundleSettings(new Intent(context, PVOWeightTicketsActivity.class)).setCustomerID(id).setCustomerName("Lee").getIntent()).setup();
		shadowOf(list.get()).clickMenuItem(R.id.menu_add);
		ActivityController<PVOWeightTicketActivity> editor = Robolectric.buildActivity(PVOWeightTicketActivity.class, next(list.get())).setup();
		PVOWeightTicketActivity ticket = editor.get();
		((EditText) ticket.findViewById(R.id.description)).setText("Origin scale");
		((EditText) ticket.findViewById(R.id.gross_weight)).setText("23500");
		((Spinner) ticket.findViewById(R.id.weight_type)).setSelection(1);

		ticket.findViewById(R.id.weightTicketImageButton).performClick();
		Intent galleryIntent = next(ticket);
		ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, galleryIntent).setup().get();
		shadowOf(gallery).clickMenuItem(R.id.ManagePhotosTakeNewPicture);
		// The camera intent carries the output Uri the gallery wants the picture written to.
		Intent camera = next(gallery);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The Uri path is the FileProvider root followed by the path under the external files
		// directory, so stripping the root maps it back: /external_files/x.jpeg becomes x.jpeg in
		// that directory.
		File photo = new File(context.getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 64 by 48 JPEG at quality 90 is written where a camera would have saved its
			// picture.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Results unwind in stack order: the camera's result goes to the gallery, then the
		// gallery's result goes to the editor.
		shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(ticket).receiveResult(galleryIntent, Activity.RESULT_OK, null);

		ticket.findViewById(R.id.upload_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The upload completes off the test's thread, so the server is polled until a document for
		// the order number is recorded.
		Wait.until(() -> server.sync().documents().stream().anyMatch(d -> d.order.equals("530401")));
		SyncService.UploadedDocument sent = server.sync().documents().stream().filter(d -> d.order.equals("530401")).findFirst().get();
		assertEquals(39, sent.type);
		// The sent bytes must equal the file temp.jpeg in the external files directory.
		assertArrayEquals(Files.readAllBytes(new File(context.getExternalFilesDir(null), "temp.jpeg").toPath()), sent.bytes);

		shadowOf(ticket).clickMenuItem(R.id.weight_ticket_save);
		// Saving finishes the editor asynchronously, so the test polls.
		Wait.until(ticket::isFinishing);
		// Pausing and resuming the list runs its resume path after the save; the Wait allows the
		// row to arrive later.
		list.pause().resume();
		ListView rows = list.get().findViewById(android.R.id.list);
		Wait.until(() -> rows.getAdapter().getCount() == 1);
		// The adapter's item id for row 0 is the ticket id the DAO reads by.
		PVOWeightTicket saved = PVOWeightTicketDao.getPVOWeightTicket(MMDatabaseHelper.getSurveyDb(), rows.getAdapter().getItemId(0));
		assertEquals("Origin scale", saved.getDescription());
		assertEquals(23500, saved.getGrossWeight());
		// Spinner position 1, chosen above, is what is stored as the weight type.
		assertEquals(1, saved.getWeightType());
		// Images are looked up by customer, the code 6 and the ticket's id; exactly one row ties
		// the photo to this ticket.
		List<?> images = BusinessRules.getImages(MMDatabaseHelper.getSurveyDb(), id, (short) 6, saved.getWeightTicketID());
		assertEquals(1, images.size());
	}
}
