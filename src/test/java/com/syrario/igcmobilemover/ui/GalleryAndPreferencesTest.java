/*
 * Drives the customer image gallery and the preferences screen in Robolectric, against survey and
 * pricing databases and one customer saved in setUp. The gallery test takes a picture, picks one
 * answered by MediaStoreStandIn, checks the all-images page, then views, deletes one and deletes
 * all, counting stored rows through stored() after each step. Camera and pick results are
 * delivered by hand with receiveResult, so the test writes each JPEG before the result arrives.
 * The preferences test opens the screen from the customer list's menu and checks that a typed
 * value lands in the shared preferences the app reads.
 */
package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import com.android.internal.view.menu.ContextMenuBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The image gallery (take, pick, view, delete one and all) and the preferences screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class GalleryAndPreferencesTest {
	private Context context;
	private SQLiteDatabase db;
	/**
	 * Id returned by saveNewCustomer; the gallery intent and stored() both use it, so only this
	 * customer's images are counted.
	 */
	private long customerId;

	/** The device's media store, as the gallery app answers the picked image's path. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Static so the test can set it before the provider is built; query answers with whatever
		 * path was set last.
		 */
		static String path;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		db = TestDatabases.survey(context);
		TestDatabases.pricing(context);
		Customer c = new Customer();
		c.setFirstName("Ida");
		c.setLastName("Park");
		customerId = BusinessRules.saveNewCustomer(db, c, new CustomerSync());
	}

	/**
	 * Writes an 8 by 8 ARGB bitmap as a JPEG at quality 90; try-with-resources closes the caller's
	 * stream, so each call needs a fresh stream.
	 */
	private static void jpeg(OutputStream out) throws Exception {
		try (OutputStream o = out) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	/**
	 * Uses the same image type (short) 4 and id 1 that the gallery intent carries, so it counts
	 * the rows the gallery under test writes.
	 */
	private int stored() {
		return BusinessRules.getImages(db, customerId, (short) 4, 1).size();
	}

	@Test
	public void originImagesAreTakenPickedViewedAndDeleted() throws Exception {
		Intent intent = new Intent(context, ImageGalleryActivity.class).putExtra("CustomerId", customerId)
				.putExtra("id", 1L).putExtra("ImageType", (short) 4);
		ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();

		shadowOf(gallery).clickMenuItem(R.id.ManagePhotosTakeNewPicture);
		ShadowActivity.IntentForResult camera = shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // external_files/<path>
		// The output URI's path starts with /external_files/, so stripping that prefix gives the
		// file's place under getExternalFilesDir(null): /external_files/a/b.jpg becomes a/b.jpg.
		jpeg(new FileOutputStream(new File(context.getExternalFilesDir(null), output.getPath().substring("/external_files/".length()))));
		// RESULT_OK with no data makes the gallery store the file at its output URI, giving one
		// image.
		shadowOf(gallery).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(1, stored());

		File picked = new File(context.getCacheDir(), "picked.jpg");
		jpeg(new FileOutputStream(picked));
		MediaStoreStandIn.path = picked.getPath();
		// Registers the provider under the authority media, which the picked URI below names, so
		// the gallery's lookup reaches its query.
		Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
		shadowOf(gallery).clickMenuItem(R.id.ManagePhotosAddExistingPicture);
		ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picked URI resolves through the provider's query to the cached file, and the gallery
		// stores a second image.
		shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(2, stored());
		assertTrue(picked.exists()); // the app keeps its own copy

		// The customer's images page lists them under the origin.
		CustomerLandingImageGalleryActivity all = Robolectric.buildActivity(CustomerLandingImageGalleryActivity.class,
				new PVOBundleSettings(new Intent(context, CustomerLandingImageGalleryActivity.class)).setCustomerID(customerId).getIntent())
				.setup().get();
		// The intent is built through PVOBundleSettings; the adapter's first entry is a section
		// separator whose title must be Origin.
		assertEquals("Origin", ((CustomerLandingImageGalleryActivity.SectionSeparator) all.getListAdapter().getItem(0)).SectionTitle);

		// View one, delete one through its context menu, then all.
		shadowOf(Looper.getMainLooper()).idle();
		// Asking the adapter for row 0 with no convert view builds a real cell, whose image view
		// carries the click and context-menu handlers.
		ListAdapter adapter = views(gallery).getAdapter();
		ImageView image = (ImageView) adapter.getView(0, null, views(gallery)).findViewById(R.id.imageView1);
		image.performClick();
		Intent view = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content", view.getData().getScheme());
		// A ContextMenuBuilder lets the test fill and act on the image's context menu without a
		// long press.
		ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
		image.createContextMenu(menu);
		assertEquals("Delete Image", menu.getItem(0).getTitle().toString());
		menu.performItemAction(menu.getItem(0), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, stored());
		// Both the stored rows and the grid's adapter drop to one, so the shown list is refreshed
		// as well as the database.
		assertEquals(1, adapter.getCount());

		// Delete-all also needs the dialog's positive button; after an idle no image is left for
		// this customer.
		shadowOf(gallery).clickMenuItem(R.id.ManagePhotosDeleteAllImages);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, stored());
	}

	/**
	 * Takes the first GridView that CustomerDetailScreensTest.views collects under the window's
	 * decor view.
	 */
	private static GridView views(Activity activity) {
		return CustomerDetailScreensTest.views(activity.getWindow().getDecorView(), GridView.class, new java.util.ArrayList<>()).get(0);
	}

	@Test
	public void preferencesFromTheCustomerListAreKeptWhereTheAppReadsThem() {
		PVOCustomerListActivity list = Robolectric.buildActivity(PVOCustomerListActivity.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.PreferencesMenuItem);
		Intent toPreferences = shadowOf(list).getNextStartedActivity();
		PreferencesActivity preferences = Robolectric.buildActivity(PreferencesActivity.class, toPreferences).setup().get();

		@SuppressWarnings("deprecation")
		EditTextPreference beta = (EditTextPreference) preferences.findPreference(context.getString(R.string.prefs_beta_password));
		// Clicking the preference through the screen shows its dialog before the edit text's input
		// type is checked.
		preferences.onPreferenceTreeClick(preferences.getPreferenceScreen(), beta);
		assertTrue((beta.getEditText().getInputType() & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0);
		// The value must be in the preferences named MMApplication.Preferences_Location, opened
		// with mode 0, under the same key string.
		beta.setText("forcedisc");
		assertEquals("forcedisc", context.getSharedPreferences(MMApplication.Preferences_Location, 0)
				.getString(context.getString(R.string.prefs_beta_password), null));
		assertTrue(AppFunctionality.hasBetaPassword("forcedisc") != null);
	}
}
