package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.StartProgram;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.SurveyedItem;
import com.syrario.igcmobilemover.ui.models.ChecklistItem;
import com.syrario.igcmobilemover.ui.utils.NavButton;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The PVO screens as a driver reaches them behind the licence check: Survey.db and Pricing.db made
 * the app's way, a customer saved as the customer screen saves it, then the customer's PVO action
 * list, its nav buttons and the screens each one starts.
 */
final class PVOScreens {

	static void databases() {
		// the servers' setting points at this machine (a stopped local server: out of reach)
		try {
			LocalServer.startForApp().stop();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		// where reports are drawn, as a new process sets it (the static field keeps an earlier test's folder)
		PVOReportPreviewActivity.reportLocation = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/report.pdf";
		TestDatabases.survey(RuntimeEnvironment.getApplication());
		TestDatabases.pricing(RuntimeEnvironment.getApplication());
		StartProgram.connectWifi();
	}

	static long customer(String lastName) {
		// pricing mode 1 (local) allows more than one load, 0 (interstate) one
		return customer(lastName, (short) 1);
	}

	static long customer(String lastName, short pricingMode) {
		Customer customer = BusinessRules.getNewCustomer();
		customer.setFirstName("Ann");
		customer.setLastName(lastName);
		customer.setOrderNumber("ORD-" + lastName);
		customer.setPricingMode(pricingMode);
		return BusinessRules.saveNewCustomer(MMDatabaseHelper.getSurveyDb(), customer, BusinessRules.getNewCustomerSync(-1));
	}

	/** A preference as the preferences screen stores it. */
	static void preference(int key, String value) {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE).edit()
				.putString(app.getString(key), value).commit();
	}

	/**
	 * Downloads an order from the local server through the download screen, as the customer
	 * list's download button does, and returns the customer it made.
	 */
	static long download(String orderNumber) throws Exception {
		LocalServer server = LocalServer.startForApp();
		try {
			DownloadOrderActivity screen = open(DownloadOrderActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), DownloadOrderActivity.class));
			// a local order (an interstate one needs a 12 digit registration number)
			screen.requestTypeButtonClick(null);
			choose("Local");
			((EditText) screen.findViewById(com.syrario.igcmobilemover.R.id.downloadOrderLocalOrderNumberField)).setText(orderNumber);
			screen.downloadButtonClick(null);
			for (long end = System.currentTimeMillis() + 20000; !shown().contains("Data downloaded"); Thread.sleep(50))
				assertTrue("download did not finish", System.currentTimeMillis() < end);
			yes();
		} finally {
			server.stop();
		}
		return BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), orderNumber).getCustomerId();
	}

	static PVOActionSelectActivity actions(long customerId) {
		return open(PVOActionSelectActivity.class, new PVOBundleSettings(
				new Intent(RuntimeEnvironment.getApplication(), PVOActionSelectActivity.class))
				.setCustomerID(customerId).setCustomerName("Ann").getIntent());
	}

	/** Clicks the nav button with this text and returns the screen it starts (null if none). */
	static Intent nav(PVOActionSelectActivity actions, String description) {
		navButton(actions, description).performClick();
		return next(actions);
	}

	/** The nav button with this text, as the action list binds it. */
	static NavButton navButton(PVOActionSelectActivity actions, String description) {
		RecyclerView list = actions.findViewById(com.syrario.igcmobilemover.R.id.pvoActionSelectRecyclerView);
		RecyclerView.Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
			adapter.bindViewHolder(holder, i);
			idle();
			if (description.equals(((android.widget.TextView) holder.itemView).getText().toString()))
				return (NavButton) holder.itemView;
		}
		throw new AssertionError("no nav button " + description);
	}

	private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();
	private static final Map<Activity, Intent> launches = new HashMap<>();
	private static final Map<Intent, Activity> starters = new HashMap<>();
	private static final Map<Intent, Integer> requestCodes = new HashMap<>();

	static <T extends Activity> T open(Class<T> cls, Intent started) {
		assertNotNull("nothing was started", started);
		assertEquals(cls.getName(), started.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(cls, started).setup();
		screens.put(controller.get(), controller);
		launches.put(controller.get(), started);
		idle();
		return controller.get();
	}

	/** The screen this one started (null if none); this one is paused, as Android pauses it. */
	static Intent next(Activity activity) {
		idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
		if (started != null) {
			starters.put(started, activity);
			requestCodes.put(started, forResult.requestCode);
			screens.get(activity).pause();
		}
		return started;
	}

	/** The device turns: Android makes the screen anew, and the new one gets the results of the screens it started. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T turn(T activity) {
		ActivityController<T> controller = (ActivityController<T>) screens.remove(activity);
		T turned = controller.recreate().get();
		screens.put(turned, controller);
		starters.replaceAll((intent, starter) -> starter == activity ? turned : starter);
		idle();
		return turned;
	}

	/** Hands the result a finished screen set to the screen that started it, which resumes. */
	static void returnResult(Activity finished) {
		assertTrue(finished.isFinishing());
		ActivityController<?> screen = screens.get(finished);
		screen.pause();
		Activity starter = starters.get(launches.get(finished));
		shadowOf(starter).callOnActivityResult(requestCodes.get(launches.get(finished)), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		resume(starter);
		screen.stop().destroy();
	}

	/** Answers a screen started for a result outside the app (camera, scanner ...). */
	static void answer(Activity starter, Intent started, int resultCode, Intent data) {
		shadowOf(starter).callOnActivityResult(requestCodes.get(started), resultCode, data);
		resume(starter);
	}

	/** The camera app takes the picture the screen asked for (written where the screen said). */
	static void takePicture(Activity activity) throws Exception {
		Intent camera = next(activity);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(activity.getExternalFilesDir(null), output.getPath().substring(output.getPath().indexOf('/', 1) + 1));
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		answer(activity, camera, Activity.RESULT_OK, null);
	}

	/** Picks a long-press menu entry of a list row. */
	static void contextItem(Activity activity, int listId, final int position, String title) {
		final ListView list = activity.findViewById(listId);
		final RoboMenu menu = new RoboMenu(activity);
		activity.onCreateContextMenu((ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
				new Class<?>[] { ContextMenu.class }, (proxy, method, args) -> method.getDeclaringClass() == ContextMenu.class
						? proxy : method.invoke(menu, args)), list, new AdapterView.AdapterContextMenuInfo(null, position, 0));
		for (int i = 0; i < menu.size(); i++)
			if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
				final MenuItem entry = menu.getItem(i);
				activity.onContextItemSelected(new RoboMenuItem(entry.getItemId()) {
					@Override
					public ContextMenu.ContextMenuInfo getMenuInfo() {
						return new AdapterView.AdapterContextMenuInfo(null, position, list.getAdapter().getItemId(position));
					}
				}.setTitle(title));
				idle();
				return;
			}
		throw new AssertionError("no menu entry " + title);
	}

	/** The begin inventory screen, no scanner (items are numbered by hand). */
	static PVOBeginInventoryActivity beginInventory(long customerId) {
		PVOBeginInventoryActivity begin = open(PVOBeginInventoryActivity.class, nav(actions(customerId), "Inventory"));
		// asked when the inventory uses a scanner (a new inventory does) and none is chosen yet
		if (dialog() != null && dialog().isShowing() && shown().contains("Scanner Type Not Chosen")) {
			yes();
			choose("None");
		}
		return begin;
	}

	/** A new load at the customer's residence, begun from the PVO action list: its rooms. */
	static PVORoomsSummaryActivity residenceRooms(long customerId) {
		PVOBeginInventoryActivity begin = beginInventory(customerId);
		((EditText) begin.findViewById(com.syrario.igcmobilemover.R.id.inventorybeginEditTextCurrentLotNum)).setText("A");
		begin.findViewById(com.syrario.igcmobilemover.R.id.inventorybeginButtonPVOInventoryBegin).performClick();
		PVOLoadListActivity loads = open(PVOLoadListActivity.class, next(begin));
		loads.findViewById(com.syrario.igcmobilemover.R.id.fabBtn).performClick();
		choose("Residence");
		yes();
		return open(PVORoomsSummaryActivity.class, next(loads));
	}

	/** Adds a room (a new one when it is not in the list) on the rooms screen: the room's contents. */
	static PVORoomContentsListActivity addRoom(PVORoomsSummaryActivity rooms, String name) {
		rooms.findViewById(com.syrario.igcmobilemover.R.id.fabBtn).performClick();
		AddRoomActivity add = open(AddRoomActivity.class, next(rooms));
		ListView list = add.findViewById(android.R.id.list);
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(list.getAdapter().getItem(i)))
				row = i;
		if (row >= 0)
			clickRow(add, android.R.id.list, row);
		else {
			add.findViewById(com.syrario.igcmobilemover.R.id.fabBtn).performClick();
			dialogView(EditText.class).setText(name);
			yes();
		}
		returnResult(add);
		return open(PVORoomContentsListActivity.class, next(rooms));
	}

	/** The item list of a room, on the tab with this label. */
	static ListView itemTab(PVOItemsListForResultActivity items, String label) {
		FragmentTabHost tabs = items.findViewById(android.R.id.tabhost);
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++)
			if (label.equals(((TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString()))
				tabs.setCurrentTab(i);
		idle();
		return items.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView().findViewById(android.R.id.list);
	}

	/** Opens the details of a new item picked by name on a tab of the room's item list. */
	static PVOItemDetailsActivity pickItem(PVORoomContentsListActivity contents, String tab, String name) {
		contents.findViewById(com.syrario.igcmobilemover.R.id.fabBtn).performClick();
		PVOItemsListForResultActivity items = open(PVOItemsListForResultActivity.class, next(contents));
		ListView list = itemTab(items, tab);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((SurveyedItem) list.getAdapter().getItem(i)).getItemName())) {
				list.performItemClick(null, i, 0);
				return open(PVOItemDetailsActivity.class, next(items));
			}
		throw new AssertionError("no item " + name);
	}


	/** Back pressed: the screen closes (and pauses, saving what it saves then). */
	static void back(Activity activity) {
		activity.onBackPressed();
		idle();
		if (activity.isFinishing())
			screens.get(activity).pause();
	}

	/** Runs the main looper (and lets background tasks run) until the condition holds. */
	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue(what, System.currentTimeMillis() < end);
			idle();
		}
	}

	/** Signs on the signature screen and saves; the screen closes with its result. */
	static void signAndSave(SignatureActivity signature) throws InterruptedException {
		sign(signature.findViewById(com.syrario.igcmobilemover.R.id.sig_cap));
		shadowOf(signature).clickMenuItem(1);
		await("signature saved", signature::isFinishing);
	}

	/** Back on a paused screen. */
	static void resume(Activity activity) {
		screens.get(activity).resume();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Dialog dialog() {
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Picks row {@code which} of the list dialog on top. */
	static void choose(int which) {
		ListView list = ((AlertDialog) dialog()).getListView();
		list.performItemClick(list.getAdapter().getView(which, null, list), which, list.getAdapter().getItemId(which));
		idle();
	}

	/** Picks the row with this text in the list dialog on top. */
	static void choose(String text) {
		ListView list = ((AlertDialog) dialog()).getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				choose(i);
				return;
			}
		throw new AssertionError("no row " + text);
	}

	/** The row view the list shows at this position. */
	static View row(ListView list, int position) {
		idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the checklist row with this description. */
	static void tick(ListView list, String description) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (description.equals(((ChecklistItem) list.getAdapter().getItem(i)).getDescription())) {
				list.performItemClick(row(list, i), i, list.getAdapter().getItemId(i));
				return;
			}
		throw new AssertionError("no row " + description);
	}

	/** A finger stroke across a signature or initials box. */
	static void sign(View box) {
		long t = SystemClock.uptimeMillis();
		box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 20, 0));
	}

	/** Taps the list row whose text is this. */
	static void clickRow(Activity activity, int listId, String text) {
		ListView list = activity.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(texts(row)))
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
		}
		idle();
	}

	private static String texts(View view) {
		StringBuilder out = new StringBuilder();
		texts(view, out);
		return out.toString().trim();
	}

	static void clickRow(Activity activity, int listId, int position) {
		ListView list = activity.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	static void press(int button) {
		((AlertDialog) dialog()).getButton(button).performClick();
		idle();
	}

	/** The texts of the dialog on top. */
	static String shown() {
		idle();
		StringBuilder out = new StringBuilder();
		texts(dialog().getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

	/** Taps the button with this text in the dialog on top. */
	static void tap(String text) {
		for (View view : buttons(dialog().getWindow().getDecorView(), new java.util.ArrayList<>()))
			if (text.equals(((TextView) view).getText().toString())) {
				view.performClick();
				idle();
				return;
			}
		throw new AssertionError("no button " + text);
	}

	private static java.util.List<View> buttons(View view, java.util.List<View> out) {
		if (view instanceof android.widget.Button)
			out.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				buttons(((ViewGroup) view).getChildAt(i), out);
		return out;
	}

	/** The first view of this type in the dialog on top. */
	static <V extends View> V dialogView(Class<V> type) {
		return find(dialog().getWindow().getDecorView(), type);
	}

	private static <V extends View> V find(View view, Class<V> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	static void yes() {
		press(DialogInterface.BUTTON_POSITIVE);
	}
}
