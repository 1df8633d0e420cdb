/*
 * Drives the app's start-up chain to the activation screen and back, against a local server whose
 * licence check refuses. setUp gives each test a fresh install with every permission and device
 * check satisfied. AsyncTasks run inline, so one idle of the main looper finishes the splash
 * chain. splashStarts builds SplashActivity and reports which screen it opened. The main test
 * enters credentials, follows the splash restart and lands on activation again with the refusal
 * shown. A second test checks the splash screen's About mode.
 */
package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.DatabaseUpdates;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The activation screen between SplashActivity's start-up chain and the licence check, which the
 * local server always refuses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class ActivationActivityTest {
	/**
	 * The application under test, used for system services, resources and preferences.
	 */
	private Application app;
	/**
	 * Started before each test and stopped after it, so no server outlives its test.
	 */
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// AsyncTask work then runs synchronously on the calling thread, so results are in place as
		// soon as the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = LocalServer.startForApp();
		MMDatabaseHelper.deleteSurveyDb(); // a new install
		// Location, storage, camera and Bluetooth permissions, an enabled GPS provider and a
		// secure keyguard are all set here so that start-up finds them in place.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
				Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
		shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
		// A fixed device id, so code that reads ANDROID_ID gets a value.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Idling the main looper lets posted start-up work finish. The intent returned is the first
	 * activity the splash started, or null if it started none.
	 */
	private Intent splashStarts() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void credentialsEnteredRunTheCheckAgainAndTheRefusalComesBack() {
		Intent toActivation = splashStarts();
		assertEquals(ActivationActivity.class.getName(), toActivation.getComponent().getClassName());
		// The intent the splash produced is passed on, so the activation screen gets any extras
		// the chain attached.
		ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class, toActivation).setup().get();
		TextView message = activation.findViewById(R.id.activationMessage);
		assertEquals(app.getString(R.string.ActivationNeedAccount), message.getText().toString());

		// an empty field is refused before anything is saved or started
		((EditText) activation.findViewById(R.id.activationUsername)).setText("driver7");
		activation.findViewById(R.id.activationActivate).performClick();
		assertEquals(app.getString(R.string.ActivationErrorValidUserNamePassword), message.getText().toString());
		// The username alone is not enough: nothing is stored and no activity starts.
		assertFalse(BusinessRules.checkForActivationCredentials(app));
		assertNull(shadowOf(activation).getNextStartedActivity());

		((EditText) activation.findViewById(R.id.activationPassword)).setText("secret");
		activation.findViewById(R.id.activationActivate).performClick();
		// With both fields filled, the credentials are saved, the splash is restarted and this
		// screen finishes.
		assertTrue(BusinessRules.checkForActivationCredentials(app));
		assertEquals(SplashActivity.class.getName(), shadowOf(activation).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activation.isFinishing());

		// the splash screen runs the licence check with them; the refusal leads back here
		Intent back = splashStarts();
		assertEquals(ActivationActivity.class.getName(), back.getComponent().getClassName());
		ActivationActivity again = Robolectric.buildActivity(ActivationActivity.class, back).setup().get();
		assertEquals(app.getString(R.string.ActivationErrorValidUserNamePassword),
				((TextView) again.findViewById(R.id.activationMessage)).getText().toString());
		// The refused username is put back into the field, so only the password needs retyping.
		assertEquals("driver7", ((EditText) again.findViewById(R.id.activationUsername)).getText().toString());
		// The refusal leaves the activation control locked.
		assertFalse(BusinessRules.getActivatonControl(app).isUnlocked());
		// on the way the start-up made Survey.db and brought it up to date
		assertTrue(BusinessRules.isSurveyDatabaseExist(app));
		assertFalse(DatabaseUpdates.HasUpdatesAvailable(MMDatabaseHelper.getSurveyDb()));
	}

	@Test
	public void aboutShowsTheVersionAndTheCopyrightYear() {
		SplashActivity about = Robolectric.buildActivity(SplashActivity.class,
				new Intent(app, SplashActivity.class).putExtra("IsAbout", true)).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.AboutVersionNumberTextView)).getText().toString());
		// The year is read from the same Calendar clock the screen uses, so the test holds in any
		// year.
		assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)),
				((TextView) about.findViewById(R.id.AboutCopyrightYearTextView)).getText().toString());
		// No next screen in About mode shows the start-up chain did not run.
		assertNull(shadowOf(about).getNextStartedActivity());
	}
}
