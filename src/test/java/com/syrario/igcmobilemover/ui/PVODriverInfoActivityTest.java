/*
 * Runs one Robolectric test of the driver screen, opened from the customer list menu. It fills the
 * driver fields, draws a stroke on the signature pad and saves it, then opens the CRM settings
 * screen to enter credentials and pick an environment. Finally it finishes the driver screen and
 * checks both the stored driver record and the CRM settings XML built from the survey database.
 * Each screen is built from the intent the one before it started, and the driver screen's
 * controller is paused, stopped and restarted around the credentials screen, following the
 * lifecycle of leaving a screen and coming back to it.
 */
package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.Wait;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.CustomerXML;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.datamodel.pvo.PVOSignatures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * The driver screen from the customer list saves the driver's details, the driver's signature
 * and the CRM credentials the order upload sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class PVODriverInfoActivityTest {

	/**
	 * Robolectric removes the intent it returns here, so each call yields the next one in order,
	 * and the calls must follow the screens that started them.
	 */
	private static Intent next(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void driverDetailsSignatureAndCrmCredentialsAreSaved() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Both the survey and the pricing databases are set up before any screen is built.
		TestDatabases.survey(context);
		TestDatabases.pricing(context);
		PVOCustomerListActivity customers = Robolectric.buildActivity(PVOCustomerListActivity.class).setup().get();
		shadowOf(customers).clickMenuItem(R.id.CustomerListMenuDriver);
		// The driver screen is built from the intent the menu item started, so it gets that
		// intent's extras.
		ActivityController<PVODriverInfoActivity> controller = Robolectric.buildActivity(PVODriverInfoActivity.class, next(customers)).setup();
		PVODriverInfoActivity screen = controller.get();
		((EditText) screen.findViewById(R.id.pvoDriverEditTextDriverName)).setText("Dan Driver");
		((EditText) screen.findViewById(R.id.pvoDriverEditTextDriverNumber)).setText("D-77");
		((EditText) screen.findViewById(R.id.pvoDriverEditTextHaulingAgentNumber)).setText("HA100");
		((EditText) screen.findViewById(R.id.pvoDriverEditTextDriverEmail)).setText("dan@example.com");

		screen.findViewById(R.id.pvoDriverEnterDriverSignature).performClick();
		ActivityController<SignatureActivity> signing = Robolectric.buildActivity(SignatureActivity.class, next(screen)).setup();
		View pad = signing.get().findViewById(R.id.sig_cap);
		// A down, move and up gesture draws a stroke on the pad, so the saved image has content
		// and a non-zero length.
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 20, 0));
		// Menu item 1 is clicked, then the test waits for the signature screen to finish, so the
		// file exists before its length is read.
		shadowOf(signing.get()).clickMenuItem(1);
		Wait.until(signing.get()::isFinishing);
		PVOSignatures signature = BusinessRulesPVO.getDriverSignature();
		assertTrue(new File(signature.getFileName()).length() > 0);

		// The driver screen is paused and stopped while the credentials screen is in front, as it
		// would be when covered.
		screen.findViewById(R.id.pvoDriverButtonMoveHQSettings).performClick();
		controller.pause().stop();
		ActivityController<EnterCredentialsActivity> credentials = Robolectric.buildActivity(EnterCredentialsActivity.class, next(screen)).setup();
		// The credentials screen opened from this button carries the CRM Settings title.
		assertEquals("CRM Settings", credentials.get().getTitle().toString());
		((EditText) credentials.get().findViewById(R.id.enterCredentialsReloUsername)).setText("dan7");
		((EditText) credentials.get().findViewById(R.id.enterCredentialsReloPassword)).setText("s3cret");
		credentials.get().findViewById(R.id.enterCredentialsChooseEnvironment).performClick();
		// Item 2 of the environment list is the value read back later as CRM environment 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The credentials screen pauses before the driver screen restarts and resumes, the order
		// of one screen leaving and the other returning.
		credentials.pause();
		controller.restart().resume();

		// Done on the options menu finishes the screen, and the driver record is read only after
		// the pause that follows.
		shadowOf(screen).getOptionsMenu().performIdentifierAction(R.id.PVODriverDone, 0);
		controller.pause();
		assertTrue(screen.isFinishing());
		PVODriver driver = BusinessRulesPVO.getPVODriver(MMDatabaseHelper.getSurveyDb(), true);
		assertEquals("Dan Driver", driver.getDriverName());
		assertEquals("D-77", driver.getDriverNumber());
		assertEquals("HA100", driver.getHaulingAgent());
		assertEquals("dan@example.com", driver.getDriverEmail());
		assertEquals("dan7", driver.getCrmUsername());
		assertEquals(2, driver.getCrmEnvironment());
		// The password, sync address and username must appear side by side and in this order; the
		// string is passed as the failure message so a mismatch shows the whole XML.
		String upload = CustomerXML.getCRMSettingsXML(MMDatabaseHelper.getSurveyDb());
		assertTrue(upload, upload.contains("<a:Password>s3cret</a:Password><a:SyncAddress>https://crm.example/sync</a:SyncAddress><a:Username>dan7</a:Username>"));
	}
}
