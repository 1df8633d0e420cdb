/*
 * Robolectric tests of the rating-database refresh. Before each test a LocalServer is started,
 * Wi-Fi is connected and the survey and pricing databases are made; the server is stopped after
 * the test. The first test sets device conditions and stored credentials, makes the activation
 * database and raises the versions. It then uses the customer list's menu item and follows the
 * recorded intents into SplashActivity and on to ActivationActivity, polling because the start
 * screen moves on asynchronously. The second runs DownloadZippedFileAsync once per archive,
 * collects each callback's Boolean, and checks the written files against the raw pricing resource
 * and a Miles.db lookup.
 */
package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.StartProgram;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.Wait;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.DownloadZippedFileAsync;
import com.syrario.igcmobilemover.dataaccess.miles.MilesDao;
import com.syrario.igcmobilemover.datamodel.ActivationControl;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The forced tariff refresh resets the rating database versions and returns to the start,
 * where the licence check refuses; the rating databases download, as the start runs it after a
 * granted check, fetches Pricing.zip and Miles.zip from the locations a licence reply names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class RatingDatabasesTest {
	/**
	 * Assigned in setUp and stopped in tearDown around each test.
	 */
	private LocalServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		server = LocalServer.startForApp();
		StartProgram.connectWifi();
		context = RuntimeEnvironment.getApplication();
		TestDatabases.survey(context);
		TestDatabases.pricing(context);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void forcedTariffRefreshResetsVersionsAndMeetsTheRefusingCheck() throws Exception {
		// Every permission the manifest requests is granted, GPS is enabled and the keyguard is
		// secure, so the start screen stops at the licence reply rather than on one of these
		// conditions.
		String[] permissions = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
		// Credentials are stored under preference keys taken from the app's string resources;
		// commit writes them before the next call.
		context.getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE).edit()
				.putString(context.getString(R.string.activation_username), "driver7")
				.putString(context.getString(R.string.activation_password), "secret").commit();
		// The poll allows for the activation database appearing later: a RuntimeException from
		// getActivatonControl counts as not ready.
		BusinessRules.checkActivatonDatabaseExists(context, true);
		Wait.until(() -> {
			try {
				return BusinessRules.getActivatonControl(context) != null;
			} catch (RuntimeException notYetMade) {
				return false;
			}
		});
		ActivationControl control = BusinessRules.getActivatonControl(context);
		// Nonzero versions make the reset to 0 visible.
		control.setPricingDBVersion(12);
		control.setMilesDbVersion(1);
		BusinessRules.updateActivationControl(context, control);

		PVOCustomerListActivity customers = Robolectric.buildActivity(PVOCustomerListActivity.class).setup().get();
		shadowOf(customers).clickMenuItem(R.id.CustomerListForceTariffRefreshMenuItem);
		assertEquals(0, BusinessRules.getActivatonControl(context).getPricingDBVersion());
		assertEquals(0, BusinessRules.getActivatonControl(context).getMilesDbVersion());
		// The click resets both versions and starts SplashActivity, which the test builds from the
		// recorded intent.
		Intent splash = shadowOf(customers).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

		SplashActivity start = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		// getNextStartedActivity removes the intent it returns, so the lambda keeps it in this
		// one-slot array instead of asking twice.
		Intent[] next = new Intent[1];
		Wait.until(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
		assertEquals(ActivationActivity.class.getName(), next[0].getComponent().getClassName());
		// result 2, the server's refusal of the credentials (the other stops carry a message)
		assertNull(next[0].getStringExtra("Message"));
		// After the refusal the control stays locked and the pricing version stays at 0.
		assertFalse(BusinessRules.getActivatonControl(context).isUnlocked());
		assertEquals(0, BusinessRules.getActivatonControl(context).getPricingDBVersion());
	}

	@Test
	public void ratingDatabasesDownloadFromTheLocationsALicenceReplyNames() throws Exception {
		// Filled by the callbacks with one Boolean per finished download, in the order they
		// finish.
		List<Boolean> finished = new ArrayList<>();
		TextView text = new TextView(context);
		String[][] downloads = { { "https://tariffs.example/sirva/Pricing.zip", "Pricing.db" }, { "https://tariffs.example/sirva/Miles.zip", "Miles.db" } };
		for (String[] download : downloads) {
			// Deleting the old file first means the later comparison depends only on what the
			// download wrote.
			new File(MMApplication.dbPath, download[1]).delete();
			// The target is a file: URI built by string concatenation, so MMApplication.dbPath
			// must end with a separator; the Miles.db open below relies on the same thing.
			new DownloadZippedFileAsync(context, new ProgressBar(context), text, finished::add, "Application Data")
					.execute(new URI(download[0]), new URI("file:" + MMApplication.dbPath + download[1]));
		}
		// Both tasks must report true, and the shared TextView ends on the done message with the
		// label passed in.
		Wait.until(() -> finished.size() == 2);
		assertEquals(List.of(true, true), finished);
		assertEquals("Downloaded Application Data.", text.getText().toString());

		// The served Pricing.zip must unpack to the same bytes as the raw pricing resource.
		try (InputStream shipped = context.getResources().openRawResource(R.raw.pricing)) {
			assertArrayEquals(shipped.readAllBytes(), Files.readAllBytes(new File(MMApplication.dbPath, "Pricing.db").toPath()));
		}
		assertEquals(3, BusinessRules.getVanLineId());
		// Opened read-only and closed in finally, so a failed assertion leaves no handle open.
		SQLiteDatabase miles = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Miles.db", null, SQLiteDatabase.OPEN_READONLY);
		try {
			assertEquals(3, MilesDao.getZipPlace(miles, "606"));
		} finally {
			miles.close();
		}
	}
}
