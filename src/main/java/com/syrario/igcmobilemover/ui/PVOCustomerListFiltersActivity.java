/*
 * Lets the user pick a sort order, a filter and a date column for the customer list, and hands
 * those picks back to the calling activity as result extras. onCreate seeds the settingsSelected
 * bundle with the indexes stored in the customerFilterOptions preferences, using -1 where a key is
 * absent. It also wires each row to a list dialog whose choice overwrites one bundle key and that
 * row's label. onResume then writes the stored choices into the labels once and adds any stored
 * date to the bundle. Set returns RESULT_OK with the bundle's entries as extras, while Cancel
 * returns RESULT_CANCELED with no data.
 */
package com.syrario.igcmobilemover.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;

import java.util.Calendar;
import java.util.Date;

public class PVOCustomerListFiltersActivity extends Activity {

	private TextView tvSortBy;
	private TextView tvFilterBy;
	private TextView tvShowDate;

	private LinearLayout llSortBy;
	private LinearLayout llFilterBy;
	private LinearLayout llShowDate;

	/**
	 * Label arrays loaded from resources; a dialog's chosen position is also the index into its
	 * array, and onResume looks stored indexes up in the same arrays.
	 */
	private String[] sortByEntries;
	private String[] filterByEntries;
	private String[] showDates;
	private Button set, cancel;
	private Bundle settingsSelected;

	private int bSortBy = 0;
	private int bFilterBy = 0;
	private int bShowDate = 0;
	/**
	 * Date the picker opens on and the date onResume formats; it stays null until onResume finds a
	 * stored date.
	 */
	private Date bDate = null;
	/**
	 * Set once onResume has applied the stored choices, so later resumes of the same instance keep
	 * the user's edits on screen.
	 */
	private boolean storedChoicesShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pvo_filters);
		tvSortBy = findViewById(R.id.pvo_filters_textview_sortBy);
		tvFilterBy = findViewById(R.id.pvo_filters_textview_filterBy);
		tvShowDate = findViewById(R.id.pvo_filters_textview_showDate);
		llSortBy = findViewById(R.id.pvo_filters_linearlayout_sortBy);
		llFilterBy = findViewById(R.id.pvo_filters_linearlayout_filterBy);
		llShowDate = findViewById(R.id.pvo_filters_linearlayout_showDate);
		sortByEntries = getResources().getStringArray(R.array.CustomerListSortByEntries);
		filterByEntries = getResources().getStringArray(R.array.CustomerListFilterByEntries);
		showDates = getResources().getStringArray(R.array.CustomerListShowDates);
		set = findViewById(R.id.pvo_filters_button_set);
		cancel = (Button) findViewById(R.id.pvo_filters_button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		// Reading the stored indexes here means Set returns the previous choice unchanged for any
		// row the user does not touch; -1 marks a key with no stored choice.
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("customerFilterOptions", MODE_PRIVATE);
		int bFilterBy = prefs.getInt("bFilterBy", -1);
		int bSortBy = prefs.getInt("bSortBy", -1);
		int bShowDate = prefs.getInt("bShowDate", -1);

		settingsSelected = new Bundle();
		settingsSelected.putInt("bShowDate", bShowDate);
		settingsSelected.putInt("bSortBy", bSortBy);
		settingsSelected.putInt("bFilterBy", bFilterBy);
		set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtras(settingsSelected));
				finish();
			}
		});

		llSortBy.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(PVOCustomerListFiltersActivity.this).setTitle(getString(R.string.filtersSortBy))
						.setItems(sortByEntries, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the position in sortByEntries, so the same number
								// serves as the array index here and in onResume.
								settingsSelected.putInt("bSortBy", which);
								tvSortBy.setText(sortByEntries[which]);
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Dismissing the list without choosing clears the sort choice to
								// -1 rather than keeping the earlier one.
								settingsSelected.putInt("bSortBy", -1);
								tvSortBy.setText("All");

							}
						}).show();

			}

		});

		llFilterBy.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(PVOCustomerListFiltersActivity.this).setTitle(getString(R.string.filtersFilterBy))
						.setItems(filterByEntries, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								settingsSelected.putInt("bFilterBy", which);
								tvFilterBy.setText(filterByEntries[which]);
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								settingsSelected.putInt("bFilterBy", -1);
								tvFilterBy.setText("All");

							}
						}).show();

			}

		});

		llShowDate.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(PVOCustomerListFiltersActivity.this).setTitle(getString(R.string.filtersSecondColumn))
						.setItems(showDates, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, final int which) {

								// The calendar only supplies the year, month and day the picker
								// opens on: the loaded bDate if there is one, otherwise today.
								Calendar cal = Calendar.getInstance();

								if (bDate == null) {
									cal.setTime(new Date());
								} else {
									cal.setTime(bDate);
								}
								cal.set(Calendar.HOUR, 0);
								cal.set(Calendar.MINUTE, 0);
								cal.set(Calendar.SECOND, 0);
								// Position 0 needs no date, so it is stored at once and any bDate
								// already in the bundle is left in place.
								if (which == 0) {
									settingsSelected.putInt("bShowDate", which);
									tvShowDate.setText(showDates[0]);
								} else {
									DatePickerDialog datePicker = new DatePickerDialog(PVOCustomerListFiltersActivity.this,
											new DatePickerDialog.OnDateSetListener() {

												@SuppressWarnings("deprecation")
												@Override
												public void onDateSet(DatePicker view, int year, int monthOfYear,
														int dayOfMonth) {
													// The final which captured from the list click
													// records the chosen date column, and it is saved
													// only once a date is confirmed.
													settingsSelected.putInt("bShowDate", which);
													Calendar cal = Calendar.getInstance();
													// The deprecated Date constructor contributes only a
													// midnight time of day; the three set calls then
													// replace its year, month and day, so the saved
													// millis are local midnight of the picked date.
													Date tempD = new Date(year, monthOfYear, (dayOfMonth + 1));
													cal.setTime(tempD);
													cal.set(Calendar.YEAR, year);
													cal.set(Calendar.MONTH, monthOfYear);
													cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
													if (settingsSelected.containsKey("bDate")) {
														settingsSelected.remove("bDate");
													}
													settingsSelected.putLong("bDate", cal.getTimeInMillis());
													// Picker months are zero-based, hence the +1:
													// picking 5 March 2024 gives monthOfYear 2, and the
													// label shows the entry followed by 3/5/2024.
													tvShowDate.setText(showDates[which] + " " + (monthOfYear + 1) + "/" + dayOfMonth + "/"
															+ year);

												}
											}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

									// Backing out of the picker and pressing its negative button
									// both fall back to position 0, not -1 as the list cancel
									// does.
									datePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(DialogInterface dialog) {
											settingsSelected.putInt("bShowDate", 0);
											tvShowDate.setText(showDates[0]);
										}
									});
									datePicker.setButton2(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											settingsSelected.putInt("bShowDate", 0);
											tvShowDate.setText(showDates[0]);

										}
									});
									datePicker.show();

								}

							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancelling the list stores -1, yet the label shows the first
								// date entry.
								settingsSelected.putInt("bShowDate", -1);
								tvShowDate.setText(showDates[0]);

							}
						}).show();

			}

		});

	}

	/**
	 * Applies the stored choices to the labels the first time the screen resumes. It runs after
	 * onCreate, so settingsSelected already exists.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// This guard makes the stored values reach the labels only on the first resume of this
		// instance.
		if (storedChoicesShown) {
			return;
		}
		storedChoicesShown = true;
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("customerFilterOptions", MODE_PRIVATE);
		int bFilterBy = prefs.getInt("bFilterBy", -1);
		int bSortBy = prefs.getInt("bSortBy", -1);
		int bShowDate = prefs.getInt("bShowDate", -1);
		// The date is stored as epoch millis under key "d"; when it is -1, bDate stays null and no
		// bDate entry is added to the bundle.
		long d = prefs.getLong("d", -1);
		Date tempD = d == -1 ? null : new Date(d);

		Calendar cal = Calendar.getInstance();
		if (tempD != null) {
			cal.setTime(tempD);
			bDate = cal.getTime();
			if (settingsSelected.containsKey("bDate")) {
				settingsSelected.remove("bDate");
			}
			settingsSelected.putLong("bDate", cal.getTimeInMillis());
		}
		// Each label is set only for a stored index; rows without one keep the layout's default
		// text.
		if (bFilterBy != -1) {
			tvFilterBy.setText(this.filterByEntries[bFilterBy]);
		}
		if (bSortBy != -1) {
			tvSortBy.setText(this.sortByEntries[bSortBy]);
		}
		if (bShowDate != -1) {
			// A date is shown only for positions above 0, for example month 2 (zero-based), day 5,
			// year 2024 renders the entry then " - 3/5/2024".
			if (bShowDate > 0) {
				cal = Calendar.getInstance();
				cal.setTime(bDate);
				tvShowDate.setText(this.showDates[bShowDate] + " - " + (cal.get(Calendar.MONTH) + 1) + "/"
						+ cal.get(Calendar.DAY_OF_MONTH) + "/" + cal.get(Calendar.YEAR));
			} else {
				tvShowDate.setText(this.showDates[bShowDate]);
			}
		}

	}

}
