/*
 * Robolectric tests that seed customers with load dates at chosen instants, then drive
 * PurgeActivity without touching its buttons. The date picker is set with updateDate,
 * okButtonClick is called directly, and the dialog it raises is read through its message view.
 * After the confirmation, the survey rows are checked through the DAOs. The exact cutoff is
 * checked through the BusinessRules count and id queries.
 */
package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;
import android.widget.DatePicker;
import android.widget.TextView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.TestDatabases;
import com.syrario.igcmobilemover.Wait;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.exceptions.NotFoundException;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerDao;
import com.syrario.igcmobilemover.dataaccess.survey.DatesDao;
import com.syrario.igcmobilemover.dataaccess.survey.LocationDao;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.datamodel.Dates;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

/**
 * The purge screen deletes the customers loaded before the chosen day, with their rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class PurgeActivityTest {
	/**
	 * Recreated by setUp for each test, with Pricing.db made alongside it.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		db = TestDatabases.survey(RuntimeEnvironment.getApplication());
		TestDatabases.pricing(RuntimeEnvironment.getApplication());
	}

	/** Midnight (local time) of the day, as the purge screen reads its date picker. */
	private static Time day(int year, int month, int monthDay) {
		Time time = new Time();
		time.year = year;
		// Month is zero-based, as in DatePicker.updateDate, so day(2020, 1, 1) is 1 February 2020.
		time.month = month;
		time.monthDay = monthDay;
		return time;
	}

	/**
	 * saveNewCustomer already makes the customer's Dates row. Its loadFrom is overwritten and
	 * saved, and the new id is returned.
	 */
	private long customerLoadedAt(String lastName, long loadFrom) {
		Customer customer = new Customer();
		customer.setLastName(lastName);
		long id = BusinessRules.saveNewCustomer(db, customer, new CustomerSync());
		Dates dates = DatesDao.getDates(db, id);
		dates.setLoadFrom(loadFrom);
		DatesDao.saveDate(db, dates);
		return id;
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void customersLoadedBeforeTheChosenDayArePurged() throws Exception {
		// Loaded on 10 January and 1 March; with 1 February chosen, only the first falls before
		// the cutoff, hence "1 customer(s)".
		long old = customerLoadedAt("Old", day(2020, 0, 10).toMillis(true));
		long recent = customerLoadedAt("Recent", day(2020, 2, 1).toMillis(true));

		PurgeActivity screen = Robolectric.buildActivity(PurgeActivity.class).setup().get();
		((DatePicker) screen.findViewById(R.id.PurgeSurveysDatePicker)).updateDate(2020, 1, 1);
		// Called with a null view because no button is clicked; the dialog it opens is then the
		// latest one.
		screen.okButtonClick(null);
		assertTrue(message(dialog()), message(dialog()).startsWith("You are about to delete 1 customer(s)"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The screen finishes some time after the confirm rather than at once, hence the poll.
		Wait.until(screen::isFinishing);

		assertEquals("Recent", CustomerDao.getCustomer(db, recent).getLastName());
		// Counting with a 2030 cutoff takes in every remaining customer, so 1 means only Recent is
		// left.
		assertEquals(1, CustomerDao.getCustomerCount(db, day(2030, 0, 1)));
		// The purged customer's Dates row and location are gone as well.
		assertNull(DatesDao.getDates(db, old));
		assertThrows(NotFoundException.class, () -> LocationDao.getLocation(db, old, 1));
	}

	/** The chosen day's midnight is the bound (a load at that instant stays); a day within 60 days warns first. */
	@Test
	public void purgeDateBoundary() {
		Time chosen = day(2020, 1, 1);
		// A load one millisecond before midnight is counted, and its id is the only one returned.
		// A load at midnight itself is not counted, so the comparison is strictly less than.
		long before = customerLoadedAt("Before", chosen.toMillis(true) - 1);
		customerLoadedAt("AtMidnight", chosen.toMillis(true));
		assertEquals(1, BusinessRules.getCustomerCount(db, chosen));
		assertArrayEquals(new Long[] { before }, BusinessRules.getCustomerIdsLessThanLoadDate(db, chosen));

		PurgeActivity screen = Robolectric.buildActivity(PurgeActivity.class).setup().get();
		// Thirty days back falls inside the 60-day window, so OK shows the warning text.
		// Calendar.MONTH is zero-based like the picker.
		Calendar recent = Calendar.getInstance();
		recent.add(Calendar.DAY_OF_YEAR, -30);
		((DatePicker) screen.findViewById(R.id.PurgeSurveysDatePicker)).updateDate(recent.get(Calendar.YEAR), recent.get(Calendar.MONTH), recent.get(Calendar.DATE));
		screen.okButtonClick(null);
		assertEquals("It is not recommended that you select a date within 60 days from the current date.", message(dialog()));
	}
}
