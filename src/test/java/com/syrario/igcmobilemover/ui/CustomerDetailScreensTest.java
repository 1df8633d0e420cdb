/*
 * Walks a customer from the customer list to its landing page and through the screens the tiles
 * open: location addresses and phones, dates, agents, notes and the action list. setUp saves one
 * customer, Rosa Ortiz, in fresh databases, and every test reads its results back through the DAOs
 * or business rules. views collects widgets of a type from a view tree, and tile clicks one
 * gallery tile. Screens save on pause, so most tests pause the controller before checking the
 * database.
 */
package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.AgentDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerNoteDao;
import com.syrario.igcmobilemover.dataaccess.survey.DatesDao;
import com.syrario.igcmobilemover.dataaccess.survey.LocationDao;
import com.syrario.igcmobilemover.datamodel.Agent;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.datamodel.Location;
import com.syrario.igcmobilemover.datamodel.PhoneNumber;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;
import com.syrario.igcmobilemover.ui.widget.LocationAddressView;
import com.syrario.igcmobilemover.ui.widget.LocationHeaderView;
import com.syrario.igcmobilemover.ui.widget.LocationPhoneNumberView;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import androidx.recyclerview.widget.RecyclerView;

import com.syrario.igcmobilemover.ui.utils.NavButton;
import localserver.LocalServer;
import java.util.List;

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

/** The customer's landing page and the screens its tiles open: addresses, dates, agents, notes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class CustomerDetailScreensTest {
	/**
	 * Application context used to build intents for the screens.
	 */
	private Context context;
	/**
	 * The survey database the screens write to and the assertions read from.
	 */
	private SQLiteDatabase db;
	/**
	 * The id of the only customer, Rosa Ortiz, used as the CustomerId extra everywhere.
	 */
	private long customerId;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		db = TestDatabases.survey(context);
		TestDatabases.pricing(context);
		Customer c = new Customer();
		c.setFirstName("Rosa");
		c.setLastName("Ortiz");
		customerId = BusinessRules.saveNewCustomer(db, c, new CustomerSync());
	}

	/**
	 * Depth-first, parent before children. Every view of the type is appended to out, which is
	 * also returned, so a call can be chained with get or stream.
	 */
	@SuppressWarnings("unchecked")
	static <T extends View> List<T> views(View root, Class<T> type, List<T> out) {
		if (type.isInstance(root)) out.add((T) root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, out);
		return out;
	}

	/**
	 * The gallery's item ids are drawable resource ids, so a tile is found by its icon. If no item
	 * matches, nothing is clicked and the result is whatever start is next queued, possibly null.
	 */
	private Intent tile(CustomerLandingPageActivity landing, int drawable) {
		AdapterView<?> gallery = landing.findViewById(SurveyLauncherActivity.GALLERY_ID);
		for (int i = 0; i < gallery.getCount(); i++)
			if (gallery.getItemIdAtPosition(i) == drawable) gallery.performItemClick(null, i, drawable);
		return shadowOf(landing).getNextStartedActivity();
	}

	@Test
	public void landingPageFromTheListRoutesItsTilesAndActions() {
		PVOCustomerListActivity list = Robolectric.buildActivity(PVOCustomerListActivity.class).setup().get();
		ListView rows = list.findViewById(android.R.id.list);
		// Row 0 is the only customer. Its adapter id goes with the click as the row id.
		rows.performItemClick(null, 0, rows.getAdapter().getItemId(0));
		Intent toLanding = shadowOf(list).getNextStartedActivity();
		CustomerLandingPageActivity landing = Robolectric.buildActivity(CustomerLandingPageActivity.class, toLanding).setup().get();
		// The landing page shows the name as last name, comma, first name.
		assertEquals("Ortiz, Rosa", ((TextView) landing.findViewById(R.id.customerLandingName)).getText().toString());

		Intent dates = tile(landing, R.drawable.fb_dates);
		assertEquals(DatesActivity.class.getName(), dates.getComponent().getClassName());
		assertEquals(customerId, dates.getLongExtra("CustomerId", -1));
		Intent origin = tile(landing, R.drawable.fb_origin);
		assertEquals(LocationActivity.class.getName(), origin.getComponent().getClassName());
		// The origin tile asks the location screen for location type 1.
		assertEquals(1, origin.getShortExtra("LocationType", (short) 0));
		assertEquals(AgentListActivity.class.getName(), tile(landing, R.drawable.fb_agents).getComponent().getClassName());
		assertEquals(EditCustomerInfoActivity.class.getName(), tile(landing, R.drawable.fb_basic_info).getComponent().getClassName());
		Intent images = tile(landing, R.drawable.customer_landing_images);
		assertEquals(customerId, new PVOBundleSettings(images).getCustomerID());

		landing.findViewById(R.id.customerLandingActionsButton).performClick();
		Intent actions = shadowOf(landing).getNextStartedActivity();
		assertEquals(PVOActionSelectActivity.class.getName(), actions.getComponent().getClassName());
		assertEquals(customerId, new PVOBundleSettings(actions).getCustomerID());
		// The actions button passes the customer's cube sheet id along with the customer id.
		assertEquals(BusinessRules.getCubeSheet(db, customerId).getCubeSheetId(), new PVOBundleSettings(actions).getCubeSheetId());
	}

	@Test
	public void originAddressAndAPhoneAreEnteredThroughTheLocationScreen() {
		Intent intent = new Intent(context, LocationActivity.class).putExtra("CustomerId", customerId).putExtra("LocationType", (short) 1);
		ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class, intent).setup();
		LocationActivity location = controller.get();
		View root = location.findViewById(R.id.LocationItems);
		// Clicking the first address view opens the address editor for it.
		views(root, LocationAddressView.class, new ArrayList<>()).get(0).performClick();
		Intent toEdit = shadowOf(location).getNextStartedActivity();

		EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class, toEdit).setup().get();
		((EditText) edit.findViewById(R.id.location_address1)).setText("12 Main St");
		((EditText) edit.findViewById(R.id.location_city)).setText("Springfield");
		((EditText) edit.findViewById(R.id.location_state)).setText("IL");
		// Without a zip the editor stays open and shows an alert. With the zip filled in, it saves
		// and finishes.
		edit.doneButtonClick(null);
		assertTrue(String.valueOf(ShadowAlertDialog.getLatestAlertDialog()), ShadowAlertDialog.getLatestAlertDialog() != null);
		((EditText) edit.findViewById(R.id.location_zip)).setText("62701");
		edit.doneButtonClick(null);
		assertTrue(edit.isFinishing());
		Location saved = LocationDao.getLocation(db, customerId, 1);
		assertEquals("12 Main St", saved.getAddress1());
		assertEquals("62701", saved.getZip());

		// Pausing and resuming rebuilds the location items, so the saved address appears in the
		// new views.
		controller.pause().resume();
		root = location.findViewById(R.id.LocationItems);
		List<LocationAddressView> addresses = views(root, LocationAddressView.class, new ArrayList<>());
		// The address is shown as street, newline, then city, state, two spaces and zip.
		assertTrue(views(addresses.get(0), TextView.class, new ArrayList<>()).stream()
				.anyMatch(t -> t.getText().toString().startsWith("12 Main St\nSpringfield, IL  62701")));

		// Add an extra address: its United States zip keeps five digits.
		views(root, LocationHeaderView.class, new ArrayList<>()).get(0).findViewById(R.id.LocationAddButton).performClick();
		EditAddressActivity extra = Robolectric.buildActivity(EditAddressActivity.class, shadowOf(location).getNextStartedActivity()).setup().get();
		((EditText) extra.findViewById(R.id.location_name)).setText("Storage");
		((EditText) extra.findViewById(R.id.location_zip)).setText("627019");
		extra.doneButtonClick(null);
		// Index 1 of the location list is the added address after the origin one.
		assertEquals("62701", BusinessRules.getLocationsList(db, customerId, (short) 1).get(1).getZip());

		// Add a second phone, type its number, call it, make it the primary.
		List<LocationHeaderView> headers = views(root, LocationHeaderView.class, new ArrayList<>());
		// The last header found is the phone section's header; its add button adds a phone row in
		// place, without starting a screen.
		headers.get(headers.size() - 1).findViewById(R.id.LocationAddButton).performClick();
		List<LocationPhoneNumberView> phones = views(location.findViewById(R.id.LocationItems), LocationPhoneNumberView.class, new ArrayList<>());
		assertEquals(2, phones.size());
		phones.get(1).getEtPhoneNumber().setText("555-0199");
		// The phone row's second child holds its action buttons. The third of those places a call
		// with the typed number.
		ViewGroup actions = (ViewGroup) ((ViewGroup) phones.get(1).getChildAt(1)).getChildAt(0);
		actions.getChildAt(2).performClick();
		assertEquals("tel:555-0199", shadowOf(location).getNextStartedActivity().getDataString());
		CheckBox primary = phones.get(1).findViewById(R.id.PhoneNumberCheckBoxPrimary);
		// Idling lays the views out, so the nonzero widths show the checkbox and call button are
		// on screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(primary.getWidth() > 0 && actions.getChildAt(2).getWidth() > 0);
		primary.performClick();
		// Pausing saves the phones; the new one is stored second and marked primary.
		controller.pause();
		List<PhoneNumber> stored = BusinessRules.getPhoneNumbersList(db, customerId, (short) 1);
		assertEquals(2, stored.size());
		assertEquals("555-0199", stored.get(1).getPhoneNumber());
		assertTrue(stored.get(1).isPrimary());

		// The type picker, reopened after a restart, relabels the stored phone.
		controller.resume();
		phones = views(location.findViewById(R.id.LocationItems), LocationPhoneNumberView.class, new ArrayList<>());
		phones.get(1).findViewById(R.id.PhoneNumberTypeButton).performClick();
		// The activity is recreated while the type picker is open. The latest dialog is still
		// clicked, and the choice must reach the stored phone.
		controller.recreate();
		shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
		controller.pause();
		assertEquals(BusinessRules.getPhoneNumberTypes(db).get(2).getPhoneNumberTypeId(),
				BusinessRules.getPhoneNumbersList(db, customerId, (short) 1).get(1).getPhoneNumberTypeId());
	}

	@Test
	public void packDateChosenOnTheDatesScreenIsSaved() {
		// Clearing PackTo covers the case of a pack-to date that was never set.
		db.execSQL("UPDATE Dates SET PackTo = NULL WHERE CustomerId = ?", new Object[] { customerId });
		ActivityController<DatesActivity> controller = Robolectric.buildActivity(DatesActivity.class,
				new Intent(context, DatesActivity.class).putExtra("CustomerId", customerId)).setup();
		// a pack-to date that was never set is kept too
		controller.get().findViewById(R.id.dates_pack_to_button).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, as Time.month does, so 6 is stored back as 6.
		picker.updateDate(2025, 6, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		controller.get().findViewById(R.id.dates_pack_from_button).performClick();
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2025, 6, 14);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing saves the dates; both the pack-from and the pack-to day are read back.
		controller.pause();
		android.text.format.Time pack = DatesDao.getDates(db, customerId).getPackFrom();
		assertEquals(2025, pack.year);
		assertEquals(6, pack.month);
		assertEquals(14, pack.monthDay);
		assertEquals(20, DatesDao.getDates(db, customerId).getPackTo().monthDay);
	}

	@Test
	public void originAgentIsPickedFromTheVanLineAgentsOfAState() {
		AgentListActivity agents = Robolectric.buildActivity(AgentListActivity.class,
				new Intent(context, AgentListActivity.class).putExtra("CustomerId", customerId)).setup().get();
		ListView list = agents.findViewById(android.R.id.list);
		// The agent list shows three rows; position 1 opens the editor titled Origin Agent.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		Intent toEdit = shadowOf(agents).getNextStartedActivity();
		ActivityController<AgentEditActivity> controller = Robolectric.buildActivity(AgentEditActivity.class, toEdit).setup();
		AgentEditActivity edit = controller.get();
		assertEquals("Origin Agent", edit.getTitle().toString());
		((EditText) edit.findViewById(R.id.AgentStateEditText)).setText("MO");
		shadowOf(edit).clickMenuItem(R.id.AgentSelectAgencyMenuItem);
		// Selecting an agency starts the picker for a result and passes the typed state as
		// AgentPostalState.
		Intent toSelect = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("MO", toSelect.getStringExtra("AgentPostalState"));

		SelectAgentActivity select = Robolectric.buildActivity(SelectAgentActivity.class, toSelect).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView vlAgents = select.getListView();
		// The test data holds one agent for MO.
		assertEquals(1, vlAgents.getAdapter().getCount());
		shadowOf(vlAgents).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// The result is delivered while the editor is paused, as it would be on return. Resuming
		// and pausing again saves the chosen agent as the origin agent.
		controller.pause();
		shadowOf(edit).receiveResult(toSelect, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		controller.resume().pause();

		Agent origin = AgentDao.getAgent(db, customerId, (short) 1);
		assertEquals("Gateway Relocation", origin.getName());
		assertEquals("A3300", origin.getCode());
		assertEquals("St. Louis", origin.getCity());
	}

	@Test
	public void customerNoteTakesACommonNoteAndIsSaved() {
		// NoteType 1 with a null Notes extra opens an empty customer note. The typed text is the
		// note's first line.
		Intent intent = new Intent(context, NotesActivity.class).putExtra("CustomerId", customerId).putExtra("NoteType", 1).putExtra("Notes", (String) null);
		ActivityController<NotesActivity> controller = Robolectric.buildActivity(NotesActivity.class, intent).setup();
		NotesActivity notes = controller.get();
		((EditText) notes.findViewById(R.id.notesEditText)).setText("Gate code 4411");
		shadowOf(notes).clickMenuItem(R.id.NotesAddCommonNote);
		Intent toCommon = shadowOf(notes).getNextStartedActivityForResult().intent;

		CommonNoteActivity common = Robolectric.buildActivity(CommonNoteActivity.class, toCommon).setup().get();
		shadowOf(common).clickMenuItem(R.id.NotesAddCommonNote);
		android.app.AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) add.findViewById(R.id.DialogEditText)).setText("Fragile items in garage");
		// Confirming the dialog stores a common note of type 1 and adds it to the list.
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = common.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, BusinessRules.getCommonNotes(db, 1).size());
		list.performItemClick(null, 0, 0);
		// Clicking the row sets this screen's result. Handing it to the notes screen appends the
		// chosen text on a new line.
		shadowOf(notes).receiveResult(toCommon, shadowOf(common).getResultCode(), shadowOf(common).getResultIntent());

		controller.pause();
		// Pausing saves the combined note for the customer.
		assertEquals("Gate code 4411\nFragile items in garage", CustomerNoteDao.getCustomerNote(db, customerId).getNote());
	}

	@Test
	public void actionListRoutesEachNavButton() throws Exception {
		// The server runs only for this test and is stopped in finally even when an assertion
		// fails.
		LocalServer server = LocalServer.startForApp();
		try {
			Intent intent = new PVOBundleSettings(new Intent(context, PVOActionSelectActivity.class)).setCustomerID(customerId)
					.setCustomerName("Ortiz, Rosa").getIntent();
			PVOActionSelectActivity actions = Robolectric.buildActivity(PVOActionSelectActivity.class, intent).setup().get();
			RecyclerView recycler = actions.findViewById(R.id.pvoActionSelectRecyclerView);
			RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) recycler.getAdapter();
			Map<Integer, String> routes = new TreeMap<>();
			for (int i = 0; i < adapter.getItemCount(); i++) {
				// Each holder is created and bound by hand, so every item is reached whether or
				// not the recycler would lay it out.
				RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
				adapter.bindViewHolder(holder, i);
				NavButton button = (NavButton) holder.itemView;
				button.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(actions).getNextStartedActivity();
				android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// Each button's nav item id is recorded with where its click led: the started
				// activity's short class name, or else the title of a showing alert, or else
				// "nothing".
				routes.put(button.getNavItem().getNavItemID(), next != null ? next.getComponent().getClassName().replace("com.syrario.igcmobilemover.ui.", "")
						: dialog != null && dialog.isShowing() ? "dialog: " + shadowOf(dialog).getTitle() : "nothing");
				// Dismissing keeps this alert from being read as showing for the next button.
				if (dialog != null) dialog.dismiss();
			}
			String report = "PVOReportPreviewActivity", vehicles = "PVOAutoInventoryActivity", bulky = "PVOBulkyInventoryActivity";
			// Map equality compares entries only, so the TreeMap is checked against this fixed map
			// whatever their classes.
			assertEquals(Map.ofEntries(Map.entry(4, "PVOBeginInventoryActivity"), Map.entry(25, "PVOUnLoadListActivity"),
					Map.entry(32, report), Map.entry(37, report), Map.entry(38, "dialog: Continue?"), Map.entry(39, "PVOWeightTicketsActivity"),
					Map.entry(40, "dialog: Required Fields"), Map.entry(43, "dialog: No Documents"), Map.entry(44, "dialog: No Documents"),
					Map.entry(45, "PVODynamicReportSectionActivity"), Map.entry(46, report), Map.entry(47, "PVODynamicReportSectionActivity"),
					Map.entry(62, vehicles), Map.entry(63, "PVOVehicleSignaturesActivity"), Map.entry(64, vehicles),
					Map.entry(65, "PVOVehicleSignaturesActivity"), Map.entry(153, bulky), Map.entry(154, "PVOBulkyInventorySignActivity"), Map.entry(155, bulky),
					Map.entry(156, "PVOBulkyInventorySignActivity"), Map.entry(173, report), Map.entry(192, report), Map.entry(195, "WebFormsActivity"),
					Map.entry(196, "WebFormsActivity")), routes);
		} finally {
			server.stop();
		}
	}
}
