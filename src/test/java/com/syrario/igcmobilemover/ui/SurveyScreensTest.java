/*
 * Robolectric tests of the survey screens on one order. setUp downloads the order from a
 * LocalServer through CustomerDownloadAsyncTask, hosted by a DownloadOrderActivity, then reads
 * back the customer and cube sheet ids every test uses. Each screen is reached by popping the
 * intent the previous one recorded and building that activity. Options menus, context menus, list
 * clicks, dialog buttons and synthetic swipes drive the screens, and results are returned by
 * receiveResult. The living room starts with two sofas of 35 cubic feet and one chair of 15, at
 * weight factor 7; totals are checked on the summary rows and through BusinessRules reads.
 */
package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.CustomerDownloadAsyncTask;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerDao;
import com.syrario.igcmobilemover.datamodel.RoomSummary;
import com.syrario.igcmobilemover.datamodel.SurveyedItem;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;
import com.syrario.igcmobilemover.ui.widget.SwipeView;

import java.util.List;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import com.android.internal.view.menu.ContextMenuBuilder;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The HHG survey of an order downloaded with a cube sheet: rooms, totals, items, maintenance, help. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class SurveyScreensTest {
	private Context context;
	private SQLiteDatabase db;
	/**
	 * Set by setUp from the downloaded order's customer; cubeSheetId is that customer's cube
	 * sheet.
	 */
	private long customerId;
	private long cubeSheetId;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		db = TestDatabases.survey(context);
		TestDatabases.pricing(context);
		// The server is needed only for the download and is stopped in finally even if the wait
		// fails.
		LocalServer server = LocalServer.startForApp();
		try {
			boolean[] done = { false };
			Activity host = Robolectric.buildActivity(DownloadOrderActivity.class).setup().get();
			// The callback stores the task's success flag, which the poll waits on; a download
			// reporting failure leaves it false.
			new CustomerDownloadAsyncTask(host, (ok, message) -> done[0] = ok, "410102", (short) 1, "", false).execute();
			CustomerScreensTest.waitFor(() -> done[0]);
		} finally {
			server.stop();
		}
		customerId = CustomerDao.getCustomer(db, "410102").getCustomerId();
		cubeSheetId = BusinessRules.getCubeSheet(db, customerId).getCubeSheetId();
	}

	/**
	 * A menu item whose menu info points at the given row, with the row id equal to the position,
	 * as a long-press on that row would supply.
	 */
	static RoboMenuItem itemAt(int id, int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	private RoomSummaryActivity roomSummaryFromTheLandingPage() {
		Intent toLanding = new PVOBundleSettings(new Intent(context, CustomerLandingPageActivity.class)
				.putExtra("CustomerId", customerId).putExtra("CustomerName", "Bell, Marcus")).setCubeSheetId(cubeSheetId).getIntent();
		CustomerLandingPageActivity landing = Robolectric.buildActivity(CustomerLandingPageActivity.class, toLanding).setup().get();
		// Position 3 of the landing gallery, passed with the room summary drawable as its id,
		// opens the room summary.
		AdapterView<?> gallery = landing.findViewById(SurveyLauncherActivity.GALLERY_ID);
		gallery.performItemClick(null, 3, R.drawable.fb_room_summary);
		Intent toSummary = shadowOf(landing).getNextStartedActivity();
		// The intent is resolved through the package manager, so the check holds however the
		// intent names its target.
		assertEquals(RoomSummaryActivity.class.getName(),
				context.getPackageManager().resolveActivity(toSummary, 0).activityInfo.name);
		return Robolectric.buildActivity(RoomSummaryActivity.class, toSummary).setup().get();
	}

	private static RoomSummary row(RoomSummaryActivity summary, int i) {
		return (RoomSummary) summary.getListView().getAdapter().getItem(i);
	}

	@Test
	public void roomSummaryTotalsRoomsAndItemsSwipedAndEdited() throws Exception {
		RoomSummaryActivity summary = roomSummaryFromTheLandingPage();
		// Two rows: the living room and the totals row.
		assertEquals(2, summary.getListView().getAdapter().getCount());
		assertEquals("Living Room", row(summary, 0).getRoomName());
		RoomSummary total = row(summary, 1);
		assertEquals(85.0, total.getCuFtTotal(), 0.001); // 2 x 35 + 15
		assertEquals(595, total.getTotalWeight()); // weight factor 7

		// The options menu: add a room named on the spot.
		RoboMenu menu = new RoboMenu(summary);
		// The menu is inflated into a RoboMenu so that the real item can be found and passed to
		// onMenuItemSelected.
		summary.onCreateOptionsMenu(menu);
		summary.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.AddRoomMenuItem));
		// AddRoom is started for a result, which is returned by hand once the name dialog is
		// confirmed.
		Intent toAddRoom = shadowOf(summary).getNextStartedActivityForResult().intent;
		AddRoomActivity addRoom = Robolectric.buildActivity(AddRoomActivity.class, toAddRoom).setup().get();
		addRoom.findViewById(R.id.fabBtn).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) name.findViewById(R.id.DialogEditText)).setText("Den");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Handing back AddRoom's result makes the summary start the new room's survey, which
		// carries a positive room id.
		shadowOf(summary).receiveResult(toAddRoom, shadowOf(addRoom).getResultCode(), shadowOf(addRoom).getResultIntent());
		Intent toDen = shadowOf(summary).getNextStartedActivity();
		assertEquals("Den", toDen.getStringExtra("RoomName"));
		assertTrue(toDen.getLongExtra("RoomId", -1) > 0);

		// The living room's items: one sofa swiped off, the chair's cube edited.
		shadowOf(summary.getListView()).performItemClick(0);
		Intent toSurvey = shadowOf(summary).getNextStartedActivity();
		// The controller is kept so the survey can be paused while the editor runs and resumed
		// later for the search.
		ActivityController<SurveyActivity> controller = Robolectric.buildActivity(SurveyActivity.class, toSurvey).setup();
		SurveyActivity survey = controller.get();
		// Idling lets the item list fill before its rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = survey.getListView();
		assertEquals("Chair, Arm", ((SurveyedItem) items.getAdapter().getItem(0)).getItemName());
		// Swiping the sofa row left takes one sofa off, so its shipping count drops from 2 to 1.
		swipeLeft(items, 1);
		assertEquals(1, ((SurveyedItem) items.getAdapter().getItem(1)).getShipping());

		ContextMenuBuilder contextItems = new ContextMenuBuilder(survey);
		// The context menu is built for row 0 to confirm the edit item is offered; the selection
		// then passes row 0 through itemAt.
		survey.onCreateContextMenu(contextItems, items, new AdapterView.AdapterContextMenuInfo(null, 0, 0));
		assertNotNull(contextItems.findItem(R.id.EditSurveyItemMenuItem));
		survey.onContextItemSelected(itemAt(R.id.EditSurveyItemMenuItem, 0));
		Intent toEdit = shadowOf(survey).getNextStartedActivity();
		// The survey is paused before the editor is built, as a real launch would do.
		controller.pause();
		ActivityController<EditSurveyItemActivity> editController = Robolectric.buildActivity(EditSurveyItemActivity.class, toEdit).setup();
		EditText cube = editController.get().findViewById(R.id.EditSurveyItemCube);
		assertEquals("15.0", cube.getText().toString());
		cube.setText("20");
		// The cube is read back only after the editor's pause. The total is then 35 for the one
		// sofa left plus 20 for the chair, and 55 times factor 7 is 385.
		editController.pause();

		total = BusinessRules.getItemSummaryByRoom(db, cubeSheetId).get(1);
		assertEquals(55.0, total.getCuFtTotal(), 0.001); // 35 + 20
		assertEquals(385, total.getTotalWeight());

		// The sofa's comment, typed and then changed, keeps the change.
		survey.onContextItemSelected(itemAt(R.id.EditSurveyItemMenuItem, 1));
		Intent toSofa = shadowOf(survey).getNextStartedActivity();
		// Two editors are opened on the same intent; the comment from the second, paused last, is
		// the one kept.
		for (String comment : new String[] { "Scratched", "Dented" }) {
			editController = Robolectric.buildActivity(EditSurveyItemActivity.class, toSofa).setup();
			((EditText) editController.get().findViewById(R.id.EditSurveyItemComment)).setText(comment);
			editController.pause();
		}
		assertEquals("Dented", BusinessRules.getSurveyedItem(db, toSofa.getLongExtra("SurveyedItemId", -1)).getComment());

		// Searched for, the sofa is the first row: a swipe takes a sofa off, not a chair. A cleared
		// search lists all the items again.
		controller.resume();
		ListView found = survey.getListView();
		TextView search = survey.findViewById(R.id.surveySearchBox);
		search.setText("sofa");
		// The filter applies asynchronously, so the row count is polled.
		CustomerScreensTest.waitFor(() -> found.getAdapter().getCount() == 1);
		// With the filter on, row 0 is the sofa, so this swipe takes off its last shipping sofa.
		// The chair stays at 1 and the sofa falls to 0.
		swipeLeft(found, 0);
		search.setText("");
		CustomerScreensTest.waitFor(() -> found.getAdapter().getCount() == 2);
		assertEquals(1, ((SurveyedItem) found.getAdapter().getItem(0)).getShipping());
		assertEquals(0, ((SurveyedItem) found.getAdapter().getItem(1)).getShipping());
	}

	/**
	 * Sends a leftward drag through the list's parent, which must be a SwipeView: from x 300 to x
	 * 20 over 100 ms, at the vertical centre of the given visible row.
	 */
	private static void swipeLeft(ListView items, int row) {
		SwipeView swipe = (SwipeView) items.getParent();
		int y = items.getChildAt(row).getTop() + items.getChildAt(row).getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, y, 0));
	}

	/**
	 * Picks weight factor 8, hides the living room and the sofa item through the maintenance
	 * screens, and opens the survey help.
	 */
	@Test
	public void weightFactorMaintenanceAndHelpFromTheSurvey() {
		RoomSummaryActivity summary = roomSummaryFromTheLandingPage();
		summary.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.WeightFactorMenuItem));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 8
		// The third choice is factor 8, so 85 cubic feet times 8 gives 680, and the cube sheet
		// stores 8.
		assertEquals(680, row(summary, 1).getTotalWeight());
		assertEquals(8.0, BusinessRules.getCubeSheet(db, customerId).getWeightFactor(), 0.001);

		summary.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.RoomSummaryHideRoomsMenuItem));
		Intent toRooms = shadowOf(summary).getNextStartedActivity();
		assertEquals(customerId, new PVOBundleSettings(toRooms).getCustomerID());
		RoomMaintenanceActivity rooms = Robolectric.buildActivity(RoomMaintenanceActivity.class, toRooms).setup().get();
		ListView roomList = rooms.findViewById(android.R.id.list);
		// The living room's position is found by its name in cursor column 1 rather than assumed.
		int living = -1;
		for (int i = 0; i < roomList.getAdapter().getCount(); i++)
			if ("Living Room".equals(((Cursor) roomList.getAdapter().getItem(i)).getString(1))) living = i;
		shadowOf(roomList).performItemClick(living);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Column 2 of this cursor holds the hidden flag; the room is matched by name prefix.
		Cursor hidden = BusinessRules.getRoomsForMaintenance(db, customerId, true);
		boolean livingRoomHidden = false;
		while (hidden.moveToNext())
			if (hidden.getString(1).startsWith("Living Room")) livingRoomHidden = hidden.getInt(2) != 0;
		hidden.close();
		assertTrue(livingRoomHidden);

		summary.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.RoomSummaryHideItemsMenuItem));
		ItemMaintenanceActivity itemMaintenance = Robolectric.buildActivity(ItemMaintenanceActivity.class,
				shadowOf(summary).getNextStartedActivity()).setup().get();
		ListView itemList = itemMaintenance.findViewById(android.R.id.list);
		long sofa = -1;
		// The loop stops at the first Sofa row and keeps its item id for the SQL check below.
		for (int i = 0; i < itemList.getAdapter().getCount() && sofa < 0; i++)
			if ("Sofa".equals(((Cursor) itemList.getAdapter().getItem(i)).getString(1))) {
				sofa = itemList.getAdapter().getItemId(i);
				shadowOf(itemList).performItemClick(i);
			}
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT Hidden FROM Items WHERE ItemID = ?", new String[] { Long.toString(sofa) }));

		shadowOf(summary.getListView()).performItemClick(0);
		SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, shadowOf(summary).getNextStartedActivity()).setup().get();
		// Help opens the tab screen. Its Actions page is built directly and must show the actions
		// help image.
		survey.helpButtonClick(null);
		assertEquals(SurveyHelpTabActivity.class.getName(), shadowOf(survey).getNextStartedActivity().getComponent().getClassName());
		SurveyHelpActivity help = Robolectric.buildActivity(SurveyHelpActivity.class,
				new Intent(context, SurveyHelpActivity.class).putExtra("HelpScreen", "Actions")).setup().get();
		assertEquals(R.drawable.survey_actions_help,
				shadowOf(((ImageView) help.findViewById(R.id.ImageView)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void cubeAndWeightTotalRules() {
		// Row 0 of the summary is the living room, and its items come back chair first, then sofa.
		long livingRoom = BusinessRules.getItemSummaryByRoom(db, cubeSheetId).get(0).getRoomId();
		SurveyedItem[] items = BusinessRules.getSurveyedItems(db, cubeSheetId, livingRoom, null, customerId);
		SurveyedItem chair = items[0], sofa = items[1];
		chair.setWeightOverride(100); // replaces cube x factor, per item shipped
		chair.setShipping(2);
		sofa.setNotShipping(3); // items not shipping add nothing
		sofa.setCubeOverride(30.0); // replaces the item's cube
		chair.setDirty(true);
		sofa.setDirty(true);
		BusinessRules.saveSurveyedItem(db, chair, customerId, cubeSheetId, livingRoom, false);
		BusinessRules.saveSurveyedItem(db, sofa, customerId, cubeSheetId, livingRoom, false);
		RoomSummary room = BusinessRules.getItemSummaryByRoom(db, cubeSheetId).get(0);
		// Cube: two sofas at the 30 override plus two chairs at 15 gives 90, and the sofa's three
		// not shipping add nothing. Weight: the sofas give 2 x 30 x 7 = 420 and the chairs 2 x 100
		// = 200, so 620. Shipping is 2 + 2 = 4.
		assertEquals(2 * 30.0 + 2 * 15, room.getCuFtTotal(), 0.001);
		assertEquals(2 * 30 * 7 + 2 * 100, room.getTotalWeight());
		assertEquals(4, room.getShippingCount());
		assertEquals(3, room.getNotShippingCount());
	}
}
