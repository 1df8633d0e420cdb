package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The weight tickets of a customer: the list adds a new ticket in the editor, whose Back keeps an
 * incomplete ticket open and whose discard leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class PVOWeightTicketsActivityTest {

	@Test
	public void newTicketFromTheListStaysOpenUntilCompleteOrDiscarded() {
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = TestDatabases.survey(app);
		TestDatabases.pricing(app);
		long customerId = BusinessRules.saveNewCustomer(db, new Customer(), new CustomerSync());
		Intent toList = new PVOBundleSettings(new Intent(app, PVOWeightTicketsActivity.class)).setCustomerID(customerId).setCustomerName("Ann Lee").getIntent();
		PVOWeightTicketsActivity list = Robolectric.buildActivity(PVOWeightTicketsActivity.class, toList).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.screensBFragmentContainer) instanceof PVOWeightTicketsFragment);

		shadowOf(list).clickMenuItem(R.id.menu_add);
		Intent toTicket = shadowOf(list).getNextStartedActivity();
		assertEquals(-1, toTicket.getLongExtra("WeightTicketId", 0));
		assertEquals(customerId, new PVOBundleSettings(toTicket).getCustomerID());

		PVOWeightTicketActivity ticket = Robolectric.buildActivity(PVOWeightTicketActivity.class, toTicket).setup().get();
		ticket.onBackPressed();
		assertFalse(ticket.isFinishing());
		assertEquals("You must have an image, description, weight, and weight type entered to continue.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		shadowOf(ticket).clickMenuItem(R.id.weight_ticket_cancel);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ticket.isFinishing());
	}
}
