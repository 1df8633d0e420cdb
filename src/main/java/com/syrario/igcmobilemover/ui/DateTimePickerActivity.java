package com.syrario.igcmobilemover.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridalor.crt.utils.nonCRTutils.DatePickerFragment;
import com.bridalor.crt.utils.nonCRTutils.TimePickerFragment;
import com.syrario.igcmobilemover.R;

import java.util.Calendar;

/**
 * Picks a date and a time for one entry: "DisplayDate" (ms, 0 or less = now) is the start value,
 * "DisplayName" the entry's name, "HideDate" / "HideTime" hide one of the two. Done returns
 * RESULT_OK with "SelectedDate" (ms). Leaving without Done returns the start value unchanged, as
 * the callers read "SelectedDate" whatever the result code.
 */
public class DateTimePickerActivity extends MMSimpleActivity implements DatePickerFragment.OnDismissListener, TimePickerFragment.OnDismissListener {
	private final Calendar selected = Calendar.getInstance();
	private Button dateButton;
	private Button timeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screensb_date_time_picker);

		Intent intent = getIntent();
		long displayDate = intent.getLongExtra("DisplayDate", 0);
		if (savedInstanceState != null) {
			selected.setTimeInMillis(savedInstanceState.getLong("SelectedDate"));
		} else if (displayDate > 0) {
			selected.setTimeInMillis(displayDate);
		}
		setResult(RESULT_CANCELED, new Intent().putExtra("SelectedDate", displayDate));

		String name = intent.getStringExtra("DisplayName");
		if (name != null) {
			setTitle(name);
			((TextView) findViewById(R.id.dateTimePickerName)).setText(name);
		}

		dateButton = findViewById(R.id.dateTimePickerDate);
		timeButton = findViewById(R.id.dateTimePickerTime);
		dateButton.setVisibility(intent.getBooleanExtra("HideDate", false) ? View.GONE : View.VISIBLE);
		timeButton.setVisibility(intent.getBooleanExtra("HideTime", false) ? View.GONE : View.VISIBLE);
		// The date fragment hands its tag back as an id, so the tag is a number.
		dateButton.setOnClickListener(v -> DatePickerFragment.newInstance(this).show(getSupportFragmentManager(), "0"));
		timeButton.setOnClickListener(v -> TimePickerFragment.newInstance(this).show(getSupportFragmentManager(), "time"));
		findViewById(R.id.dateTimePickerDone).setOnClickListener(v -> {
			setResult(RESULT_OK, new Intent().putExtra("SelectedDate", selected.getTimeInMillis()));
			finish();
		});
		showSelected();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("SelectedDate", selected.getTimeInMillis());
	}

	@Override
	public void onDismissDatePicker(int id, int year, int month, int day) {
		selected.set(year, month, day);
		showSelected();
	}

	@Override
	public void onDismissTimePicker(int hour, int minute) {
		selected.set(Calendar.HOUR_OF_DAY, hour);
		selected.set(Calendar.MINUTE, minute);
		selected.set(Calendar.SECOND, 0);
		selected.set(Calendar.MILLISECOND, 0);
		showSelected();
	}

	private void showSelected() {
		long millis = selected.getTimeInMillis();
		dateButton.setText(DateUtils.formatDateTime(this, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL));
		timeButton.setText(DateUtils.formatDateTime(this, millis, DateUtils.FORMAT_SHOW_TIME));
	}
}
