package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.datamodel.Customer;

import org.robolectric.RuntimeEnvironment;

/** Steps the mover screen tests share: a new customer on databases made the app's way, and the screen a screen starts. */
final class ScreenSteps {

	private ScreenSteps() {
	}

	/** Survey.db and Pricing.db made the app's way, and the customer Ann Lee saved as a new customer is; its id. */
	static long newCustomer() {
		SQLiteDatabase db = TestDatabases.survey(RuntimeEnvironment.getApplication());
		TestDatabases.pricing(RuntimeEnvironment.getApplication());
		Customer customer = BusinessRules.getNewCustomer();
		customer.setFirstName("Ann");
		customer.setLastName("Lee");
		return BusinessRules.saveNewCustomer(db, customer, BusinessRules.getNewCustomerSync(-1));
	}

	/** The screen the activity started, which must be of the expected class. */
	static Intent next(Activity from, Class<?> expected) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
