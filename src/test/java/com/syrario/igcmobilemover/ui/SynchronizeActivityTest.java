/*
 * Saves a customer flagged for sync to the survey database, builds the synchronize screen against
 * the local server, and checks three results of the upload: the screen's text, the order the
 * server now holds, and the cleared sync flag. It then deletes the customer and runs
 * CustomerDownloadAsyncTask for the same order number, comparing the restored name, email and
 * origin city with what was saved. setUp starts the server before switching Wi-Fi on, and tearDown
 * stops it, so each test gets a fresh server.
 */
package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.StartProgram;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.Wait;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.CustomerDownloadAsyncTask;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerDao;
import com.syrario.igcmobilemover.dataaccess.survey.LocationDao;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.datamodel.Location;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A customer marked for sync is uploaded to the sync service by the synchronize screen, which
 * shows the outcome; downloading its order afterwards gives the same customer back, with the
 * characters XML escapes and non-ASCII letters intact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class SynchronizeActivityTest {
	/**
	 * Started anew in setUp for every test and stopped in tearDown; the test reads what the sync
	 * service stored through server.sync().
	 */
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		server = LocalServer.startForApp();
		StartProgram.connectWifi();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void uploadedCustomerComesBackByDownload() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = TestDatabases.survey(context);
		// The pricing database is created alongside the survey database before any screen is
		// built; only the survey handle is kept, because all reads and writes below go through it.
		TestDatabases.pricing(context);
		Customer customer = new Customer();
		customer.setFirstName("Ann");
		customer.setLastName("O'Hara & Zoë");
		customer.setEmail("ann@example.com");
		customer.setOrderNumber("520301");
		CustomerSync sync = new CustomerSync();
		sync.setSyncToPVO(true);
		// saveNewCustomer returns the new customer's id, which is the key for reading its location
		// and its sync record below.
		long id = BusinessRules.saveNewCustomer(db, customer, sync);
		// Location 1 of the new customer is the one the test treats as origin; its city is changed
		// and saved before the upload so that it travels with the upload.
		Location origin = LocationDao.getLocation(db, id, 1);
		origin.setCity("Cœur d'Alene <North>");
		LocationDao.saveLocation(db, origin);

		// setup() takes the screen through create, start and resume; the upload starts from there
		// and reports into the text view read next.
		SynchronizeActivity screen = Robolectric.buildActivity(SynchronizeActivity.class).setup().get();
		TextView output = screen.findViewById(R.id.SynchronizeTextView);
		// The result arrives asynchronously, so the test polls until the text view is no longer
		// empty.
		Wait.until(() -> output.getText().length() > 0);
		// The screen names the customer first name first, unlike getFullName further down, which
		// gives "last, first".
		assertEquals("Record uploaded for Ann O'Hara & Zoë.", output.getText().toString());
		assertTrue(server.sync().order("520301").contains("<first_name>Ann</first_name>"));
		// A successful upload clears the sync flag on the stored record.
		assertFalse(BusinessRules.getCustomerSync(db, id).isSyncToPVO());

		// Deleting the local customer means the download has to create it again rather than find
		// the original row.
		BusinessRules.deleteCustomer(context, id);
		AtomicReference<String> result = new AtomicReference<>();
		// The callback records "ok message" as one string; the remaining constructor arguments are
		// passed as they stand.
		new CustomerDownloadAsyncTask(screen, (ok, message) -> result.set(ok + " " + message), "520301", (short) 0, null, false).execute();
		Wait.until(() -> result.get() != null);
		// "true null" is a successful download that reports no message.
		assertEquals("true null", result.get());
		// The copy is looked up by order number, since its customer id may differ from the deleted
		// one.
		Customer copy = CustomerDao.getCustomer(db, "520301");
		// the XML carries apostrophes, ampersands, angle brackets and non-ASCII letters both ways
		assertEquals("O'Hara & Zoë, Ann", copy.getFullName());
		assertEquals("ann@example.com", copy.getEmail());
		// The city is read from location 1 under the copy's own id, so this checks the restored
		// location and not the deleted one.
		assertEquals("Cœur d'Alene <North>", LocationDao.getLocation(db, copy.getCustomerId(), 1).getCity());
	}
}
