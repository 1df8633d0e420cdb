/*
 * Tests that drive the customer list, the customer editor, the list filters screen and the order
 * download through their activities under Robolectric, over a survey database rebuilt before each
 * test. Helpers seed customers through BusinessRules and DatesDao, read names or ids back from the
 * list adapter or query results, and pump the main looper so that background work can post its
 * results. Each test seeds rows, opens a screen, clicks menus, dialogs or buttons, then checks the
 * adapter, the started intents or the stored rows. The download test starts a LocalServer first
 * and stops it in a finally block.
 */
package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.format.Time;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.CustomerXML;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReceivableItemsDao;
import com.syrario.igcmobilemover.dataaccess.survey.AgentDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerNoteDao;
import com.syrario.igcmobilemover.dataaccess.survey.LocationDao;
import com.syrario.igcmobilemover.datamodel.Agent;
import com.syrario.igcmobilemover.dataaccess.survey.DatesDao;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.datamodel.Dates;
import com.syrario.igcmobilemover.datamodel.PhoneNumber;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.datamodel.ListView.CustomerSimple;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The customer list, the customer editor and the order download, driven through their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class CustomerScreensTest {
	private Context context;
	/**
	 * Survey database handle from setUp; the seeding helper and the assertions share it with the
	 * screens under test.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		db = TestDatabases.survey(context);
		// The pricing database is created too, but its handle is not kept.
		TestDatabases.pricing(context);
	}

	/**
	 * Polls done until it is true or 15 seconds pass, idling the main looper and sleeping 20 ms
	 * between polls. It never fails on a timeout, so callers assert afterwards. The last idle runs
	 * whatever the final poll left posted. With a supplier that is always false, it simply pumps
	 * the looper for the full 15 seconds.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Saves a customer named "Ann" plus last through saveNewCustomer. It then reads the dates row
	 * for the returned id, so the save must have created that row, sets the survey day and writes
	 * the row back.
	 */
	private long customer(String last, String order, long surveyDay) {
		Customer c = new Customer();
		c.setFirstName("Ann");
		c.setLastName(last);
		c.setOrderNumber(order);
		long id = BusinessRules.saveNewCustomer(db, c, new CustomerSync());
		Dates dates = DatesDao.getDates(db, id);
		dates.setSurvey(surveyDay);
		DatesDao.saveDate(db, dates);
		return id;
	}

	/**
	 * Collects full names in adapter order; every item must be a CustomerSimple.
	 */
	private static List<String> names(PVOCustomerListActivity list) {
		ListView view = list.findViewById(android.R.id.list);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++)
			names.add(((CustomerSimple) view.getAdapter().getItem(i)).getFullName());
		return names;
	}

	/**
	 * Month is zero-based, as in android.text.format.Time, so midnight(2025, 5, 9) is June 9, 2025
	 * at 00:00 local time; toMillis(false) lets daylight saving apply.
	 */
	private static long midnight(int year, int month, int day) {
		Time t = new Time();
		t.set(0, 0, 0, day, month, year);
		return t.toMillis(false);
	}

	@Test
	public void customerListSortsFiltersAndKeepsTheFiltersScreensDate() throws Exception {
		// Baker has survey date June 2 and order B-2, Adams has June 9 and Z-1, and only Baker
		// gets a ShipmentInfo row, with JobStatus 1.
		long baker = customer("Baker", "B-2", midnight(2025, 5, 2));
		customer("Adams", "Z-1", midnight(2025, 5, 9));
		db.execSQL("INSERT INTO ShipmentInfo (CustomerId, JobStatus) VALUES (?, 1)", new Object[] { baker });

		PVOCustomerListActivity list = Robolectric.buildActivity(PVOCustomerListActivity.class).setup().get();
		// A supplier that never turns true pumps the looper for the whole 15 seconds so the list
		// has finished loading.
		waitFor(() -> false);
		// The default order is by name, so Adams comes before Baker.
		assertEquals(List.of("Adams, Ann", "Baker, Ann"), names(list));

		shadowOf(list).clickMenuItem(R.id.CustomerListSortByMenuItem);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Order Number
		// Sorting by order number puts B-2 before Z-1, which reverses the name order.
		assertEquals(List.of("Baker, Ann", "Adams, Ann"), names(list));

		shadowOf(list).clickMenuItem(R.id.CustomerListFilterByMenuItem);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Booked = JobStatus 1
		// Adams has no ShipmentInfo row, so the Booked filter leaves only Baker.
		assertEquals(List.of("Baker, Ann"), names(list));
		shadowOf(list).clickMenuItem(R.id.CustomerListFilterByMenuItem);
		// The first entry drops the job-status filter; otherwise Adams could not appear in the
		// final result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		// The filters screen: Survey Date column on 6/9/2025, sort by name.
		shadowOf(list).clickMenuItem(R.id.CustomerListMenuFilterMenuItem);
		// The filters screen is started for a result; this same intent is passed back with the
		// result below.
		Intent toFilters = shadowOf(list).getNextStartedActivityForResult().intent;
		ActivityController<PVOCustomerListFiltersActivity> filtersController =
				Robolectric.buildActivity(PVOCustomerListFiltersActivity.class, toFilters).setup();
		PVOCustomerListFiltersActivity filters = filtersController.get();
		filters.findViewById(R.id.pvo_filters_linearlayout_showDate).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based too, so 5 is June, matching the "6/9/2025" shown later.
		picker.updateDate(2025, 5, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the date-set callback that the dialog posted before the next click reads it.
		shadowOf(Looper.getMainLooper()).idle();
		filters.findViewById(R.id.pvo_filters_linearlayout_sortBy).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		filters.findViewById(R.id.pvo_filters_button_set).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
		// Robolectric does not deliver activity results by itself, so the filters screen's result
		// intent is handed to the list by hand.
		shadowOf(list).receiveResult(toFilters, Activity.RESULT_OK, shadowOf(filters).getResultIntent());

		// Only Adams has a survey date of June 9; Baker's June 2 is filtered out.
		assertEquals(List.of("Adams, Ann"), names(list));
		ListView rows = list.findViewById(android.R.id.list);
		// The row shows the chosen date column as month/day/year without leading zeros.
		assertEquals("6/9/2025", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.survey_date)).getText().toString());

		// Kept: a new list screen starts with the stored filters.
		PVOCustomerListActivity again = Robolectric.buildActivity(PVOCustomerListActivity.class).setup().get();
		// No result is delivered to this second screen, so the filter can only come from what the
		// first screen stored.
		assertEquals(List.of("Adams, Ann"), names(again));
	}

	@Test
	public void customerIsDuplicatedFromTheListWithItsDatesAndRoomImages() throws Exception {
		// The room image row belongs to Baker and must be copied along with the customer.
		long baker = customer("Baker", "B-2", midnight(2025, 5, 2));
		db.execSQL("INSERT INTO DestinationRoomImages (CustomerID, RoomID, ImageID) VALUES (?, 3, 9)", new Object[] { baker });
		PVOCustomerListActivity list = Robolectric.buildActivity(PVOCustomerListActivity.class).setup().get();
		// Opens the context menu on row 0 and chooses the duplicate entry; the confirmation's
		// positive button then starts the copy.
		PVOScreens.contextItem(list, android.R.id.list, 0, "Duplicate Customer");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The copy runs in the background, so the test waits until the list shows two rows.
		waitFor(() -> names(list).size() == 2);
		// The copy is the newest customer, so it has the highest CustomerId.
		long copy = DatabaseUtils.longForQuery(db, "SELECT MAX(CustomerId) FROM Customer", null);
		assertEquals("Baker (Copy)", CustomerDao.getCustomer(db, copy).getLastName());
		assertEquals(midnight(2025, 5, 2), DatesDao.getDates(db, copy).getSurvey().toMillis(false));
		// Exactly one room image row is expected for the copy.
		assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM DestinationRoomImages WHERE CustomerID = ?", new String[] { Long.toString(copy) }));
	}

	@Test
	public void newCustomerIsSavedWithPhoneThenEditedWithItsActions() throws Exception {
		PVOCustomerListActivity list = Robolectric.buildActivity(PVOCustomerListActivity.class).setup().get();
		// The create button starts the editor; its intent is reused to build the editor under
		// test.
		list.findViewById(R.id.fabBtnCreate).performClick();
		Intent toEdit = shadowOf(list).getNextStartedActivity();

		ActivityController<EditCustomerInfoActivity> controller = Robolectric.buildActivity(EditCustomerInfoActivity.class, toEdit).setup();
		EditCustomerInfoActivity edit = controller.get();
		// Done on an empty form shows a toast and leaves the editor open.
		edit.doneButtonClick(null);
		assertEquals("Last Name is required.", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());

		((EditText) edit.findViewById(R.id.cust_basic_info_last_name)).setText("Nguyen");
		((EditText) edit.findViewById(R.id.cust_basic_info_first_name)).setText("Lan");
		((EditText) edit.findViewById(R.id.cust_basic_info_weight)).setText("8,500");
		((EditText) edit.findViewById(R.id.cust_basic_info_primary_number)).setText("555-0100");
		// The weight was typed as "8,500" and is expected back as 8500, so grouping commas must be
		// accepted.
		Spinner pricing = edit.findViewById(R.id.cust_basic_info_pricing);
		pricing.setSelection(1); // Local
		// Idling lets the spinner's selection listener run before Done reads the pricing mode.
		shadowOf(Looper.getMainLooper()).idle();
		edit.doneButtonClick(null);
		assertTrue(edit.isFinishing());
		// The editor is taken through pause, stop and destroy before the database is read.
		controller.pause().stop().destroy();

		// The new customer is the one with the highest CustomerId.
		Customer saved = CustomerDao.getCustomer(db, DatabaseUtils.longForQuery(db, "SELECT MAX(CustomerId) FROM Customer", null));
		assertEquals("Nguyen, Lan", saved.getFullName());
		assertEquals(Integer.valueOf(8500), saved.getWeight());
		// Spinner position 1 (Local) is stored as pricing mode 1.
		assertEquals(1, saved.getPricingMode());
		long id = saved.getCustomerId();
		// The primary phone is looked up by customer id alone, without the test's db handle.
		PhoneNumber phone = BusinessRules.getPrimaryPhoneNumber(id);
		assertEquals("555-0100", phone.getPhoneNumber());
		// Saving a new customer also leaves a cube sheet for it.
		assertNotNull(BusinessRules.getCubeSheet(db, id));

		// Edit: the fields come back, the phone and e-mail actions start their intents.
		ActivityController<EditCustomerInfoActivity> editController = Robolectric.buildActivity(EditCustomerInfoActivity.class,
				new Intent(context, EditCustomerInfoActivity.class).setAction(Intent.ACTION_INSERT_OR_EDIT).putExtra("CustomerId", id)).setup();
		EditCustomerInfoActivity edit2 = editController.get();
		assertEquals("Nguyen", ((EditText) edit2.findViewById(R.id.cust_basic_info_last_name)).getText().toString());
		// Reopening with ACTION_INSERT_OR_EDIT and the CustomerId extra reloads the fields,
		// including the spinner position.
		assertEquals(1, pricing(edit2).getSelectedItemPosition());
		edit2.smsPhoneNumberImageClick(null);
		Intent sms = shadowOf(edit2).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS and call actions build smsto: and tel: URIs from the stored primary number.
		assertEquals("smsto:555-0100", sms.getDataString());
		edit2.callPhoneNumberImageClick(null);
		assertEquals("tel:555-0100", shadowOf(edit2).getNextStartedActivity().getDataString());
		((EditText) edit2.findViewById(R.id.cust_basic_info_email)).setText("lan@example.com");
		edit2.emailImageClick(null);
		// The e-mail action asks for confirmation first; the chooser is started only later, so the
		// test waits for it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(edit2).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(edit2).getNextStartedActivity();
		// The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("lan@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		((EditText) edit2.findViewById(R.id.cust_basic_info_first_name)).setText("Linh");
		edit2.doneButtonClick(null);
		editController.pause().stop().destroy();
		assertEquals("Nguyen, Linh", CustomerDao.getCustomer(db, id).getFullName());
		// The e-mail typed before the send action is saved along with the new first name.
		assertEquals("lan@example.com", CustomerDao.getCustomer(db, id).getEmail());
	}

	private static Spinner pricing(Activity a) {
		return a.findViewById(R.id.cust_basic_info_pricing);
	}

	@Test
	public void orderDownloadedByNumberWritesTheCustomerFromTheServer() throws Exception {
		LocalServer server = LocalServer.startForApp();
		try {
			// The download screen works with a driver record, so driver number D77 and type 1 are
			// saved before the list opens.
			PVODriver driver = BusinessRulesPVO.getPVODriver();
			driver.setDriverNumber("D77");
			driver.setDriverType(1);
			driver.save();
			PVOCustomerListActivity list = Robolectric.buildActivity(PVOCustomerListActivity.class).setup().get();
			list.findViewById(R.id.fabBtnDownload).performClick();
			Intent toDownload = shadowOf(list).getNextStartedActivity();
			assertEquals(DownloadOrderActivity.class.getName(), toDownload.getComponent().getClassName());

			DownloadOrderActivity download = Robolectric.buildActivity(DownloadOrderActivity.class, toDownload).setup().get();
			download.requestTypeButtonClick(null);
			// The Local request type uses the local order number field filled in next.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Local
			((EditText) download.findViewById(R.id.downloadOrderLocalOrderNumberField)).setText("410101");
			download.downloadButtonClick(null);
			// The download runs against the local server; the test waits until a dialog is showing
			// with the title "Success!".
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
					&& "Success!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
			AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
			// The dialog's message is the failure text, so an error dialog shows what went wrong.
			assertEquals(String.valueOf(shadowOf(done).getMessage()), "Success!", shadowOf(done).getTitle());

			// The customer is found by its order number string rather than by id.
			Customer customer = CustomerDao.getCustomer(db, "410101");
			assertEquals("Whitfield, Dana", customer.getFullName());
			long id = customer.getCustomerId();
			assertEquals(Integer.valueOf(6200), customer.getWeight());
			assertEquals("1420 Maple Ridge Dr", LocationDao.getLocation(db, id, 1).getAddress1());
			assertEquals("Charleston", LocationDao.getLocation(db, id, 3).getCity());
			assertEquals("Summit Moving and Storage", AgentDao.getAgent(db, id, (short) 1).getName());
			assertEquals("D2281", AgentDao.getAgent(db, id, (short) 2).getCode());
			assertEquals("06/02/2025", DatesDao.getDates(db, id).getLoadFrom().format("%m/%d/%Y"));
			assertEquals("06/12/2025", DatesDao.getDates(db, id).getDeliverTo().format("%m/%d/%Y"));
			assertEquals("260-555-0142", BusinessRules.getPrimaryPhoneNumber(id).getPhoneNumber());
			assertTrue(CustomerNoteDao.getCustomerNote(db, id).getNote().contains("Customer prefers a morning load."));
			List<CustomerXML.PVOInventoryItemContainer> items = PVOReceivableItemsDao.getPVOReceivableItems(db, id);
			assertEquals(2, items.size());
			// Lot number and item number are joined before being compared.
			assertEquals("AB001", items.get(0).item.getLotNumber() + items.get(0).item.getItemNumber());
		} finally {
			// The server is stopped even when an assertion fails.
			server.stop();
		}
	}

	@Test
	public void customerListQueryRules() {
		// Adams gets an empty order number. Baker gets JobStatus 0 and Cole gets 2 below, while
		// Adams has no ShipmentInfo row.
		long baker = customer("Baker", "B-2", midnight(2025, 5, 2));
		long adams = customer("Adams", "", midnight(2025, 5, 9));
		long cole = customer("Cole", "C-3", midnight(2025, 4, 20));
		db.execSQL("INSERT INTO ShipmentInfo (CustomerId, JobStatus) VALUES (?, 0), (?, 2)", new Object[] { baker, cole });
		// Sorted by the date column, oldest first; filtered by job status (entry n - 1); one exact date.
		assertEquals(List.of(cole, baker, adams), ids(BusinessRules.getCustomerListSimple(db, "Survey", -1, "Survey")));
		assertEquals(List.of(baker), ids(BusinessRules.getCustomerListSimple(db, "Survey", 0, "FullName")));
		assertEquals(List.of(cole), ids(BusinessRules.getCustomerListSimple(db, "Survey", 2, "FullName")));
		Time day = new Time();
		day.set(midnight(2025, 5, 9));
		// This overload keeps only customers whose survey falls on this exact day, so only Adams
		// matches.
		assertEquals(List.of(adams), ids(BusinessRules.getCustomerListSimple(db, "Survey", -1, day, "FullName")));
		// The order number column: a customer without one shows the "no order number" text.
		PVOCustomerListActivity list = Robolectric.buildActivity(PVOCustomerListActivity.class).setup().get();
		ListView rows = list.findViewById(android.R.id.list);
		// Row 0 is Adams in name order; the survey_date view shows the order number column, and
		// Adams has none.
		assertEquals(context.getString(R.string.no_order_number),
				((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.survey_date)).getText().toString());
	}

	/**
	 * Maps each list entry to its id, keeping the order.
	 */
	private static List<Long> ids(List<CustomerSimple> list) {
		List<Long> ids = new ArrayList<>();
		for (CustomerSimple c : list) ids.add(c.getId());
		return ids;
	}

	@Test
	public void requiredAndInvalidFieldsKeepTheScreensOpen() {
		// A CustomerId of -1 opens the editor for a new customer.
		ActivityController<EditCustomerInfoActivity> controller = Robolectric.buildActivity(EditCustomerInfoActivity.class,
				new Intent(context, EditCustomerInfoActivity.class).putExtra("CustomerId", -1L)).setup();
		EditCustomerInfoActivity edit = controller.get();
		((EditText) edit.findViewById(R.id.cust_basic_info_last_name)).setText("   ");
		edit.doneButtonClick(null);
		assertFalse(edit.isFinishing());
		((EditText) edit.findViewById(R.id.cust_basic_info_last_name)).setText("Kim");
		((EditText) edit.findViewById(R.id.cust_basic_info_weight)).setText("-40");
		edit.doneButtonClick(null);
		controller.pause();
		assertEquals("Weight must be a positive value.", ShadowToast.getTextOfLatestToast());
		// The negative weight is rejected, so no Customer row was written at all.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "Customer"));

		// Built without an intent, the screen keeps its default request type, which uses the main
		// order number field.
		DownloadOrderActivity download = Robolectric.buildActivity(DownloadOrderActivity.class).setup().get();
		EditText number = download.findViewById(R.id.downloadOrderOrderNumberField);
		download.downloadButtonClick(null);
		assertEquals("You must have an order number entered to continue.", String.valueOf(number.getError()));
		number.setText("410101");
		download.downloadButtonClick(null);
		// This field needs all 12 digits, so the six-digit number that the Local type accepted
		// fails here.
		assertEquals("The complete 12 digit registration order number is required", String.valueOf(number.getError()));
	}
}
