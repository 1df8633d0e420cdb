/*
 * Opens the date and time picker for a day-only entry starting at June 15, 2024 10:30, checks that
 * a cancelled result holding the start value is already set, then picks July 4 through the date
 * dialog and presses Done. The result must be OK with the new day and the original hour.
 */
package com.syrario.igcmobilemover.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * A date entry of a report or bulky item (time hidden): the picked day comes back as SelectedDate,
 * and leaving without Done gives back the start value, which the callers read either way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MMApplication.class)
public class DateTimePickerActivityTest {

	@Test
	public void pickedDayIsReturnedAndLeavingKeepsTheStartValue() {
		Calendar start = Calendar.getInstance();
		// The set call leaves the current milliseconds in place, so the test compares against
		// start's own millis rather than a rebuilt value.
		start.set(2024, Calendar.JUNE, 15, 10, 30, 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DateTimePickerActivity.class)
				.putExtra("DisplayDate", start.getTimeInMillis()).putExtra("DisplayName", "Pickup Date")
				.putExtra("HideDate", false).putExtra("HideTime", true);
		DateTimePickerActivity picker = Robolectric.buildActivity(DateTimePickerActivity.class, intent).setup().get();
		assertEquals(View.GONE, picker.findViewById(R.id.dateTimePickerTime).getVisibility());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		// Before any input the result is already CANCELED with the start value, so leaving without
		// Done still returns it.
		assertEquals(start.getTimeInMillis(), shadowOf(picker).getResultIntent().getLongExtra("SelectedDate", 0));

		picker.findViewById(R.id.dateTimePickerDate).performClick();
		// Idling shows the date dialog so it can be fetched as the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(2024, Calendar.JULY, 4);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the date-set callback before Done reads the picked value.
		shadowOf(Looper.getMainLooper()).idle();
		picker.findViewById(R.id.dateTimePickerDone).performClick();

		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Calendar picked = Calendar.getInstance();
		picked.setTimeInMillis(shadowOf(picker).getResultIntent().getLongExtra("SelectedDate", 0));
		assertEquals(2024, picked.get(Calendar.YEAR));
		assertEquals(Calendar.JULY, picked.get(Calendar.MONTH));
		assertEquals(4, picked.get(Calendar.DAY_OF_MONTH));
		// Only the day was picked, so the hour 10 from the start value must survive.
		assertEquals(10, picked.get(Calendar.HOUR_OF_DAY));
	}
}
