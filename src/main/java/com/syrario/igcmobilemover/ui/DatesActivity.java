/*
 * Edits a customer's pack, load and deliver date ranges (from, to, prefer) plus survey, decision
 * and follow-up dates, read from and written back to the survey database through BusinessRules.
 * onCreate loads a Dates object, binds and sizes the buttons, may lock them, paints them, then
 * attaches listeners. A date button opens a DatePickerDialog through ButtonClickListener;
 * DateListener writes the picked day into the field's Time and calls setDate, which shows it and,
 * for range fields, moves the opposite end of the range so From does not fall after To. Toggle
 * buttons show or hide each range, and saveData turns their checked state back into the no-pack,
 * no-load and no-deliver flags.
 */
package com.syrario.igcmobilemover.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Dates;

public class DatesActivity extends SurveyLauncherActivity {
	private long customerId;

	private Dates dates;
	/**
	 * Copies of the load range as loaded, made with the Time copy constructor, so the save step
	 * gets the starting values even after pickers change the dates object's Time instances in
	 * place.
	 */
	private Time originalLoadFrom;
	private Time originalLoadTo;
	private Button packFromButton;
	private Button packToButton;
	private Button packPreferButton;

	private Button loadFromButton;
	private Button loadToButton;
	private Button loadPreferButton;

	private Button deliverFromButton;
	private Button deliverToButton;
	private Button deliverPreferButton;

	private TextView surveyTimeText;
	private Button surveyTimeButton;
	private Button surveyButton;
	private Button decisionButton;
	private Button followUpButton;
	private ToggleButton btnNoDeliver;
	private ToggleButton btnNoLoad;
	private ToggleButton btnNoPack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dates_layout);

		// field getting
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras; if the CustomerId key is missing, getLong
		// returns 0.
		customerId = extras.getLong("CustomerId");

		// Set the data
		getData(customerId);

		// Set up the controls
		setupControls();

		// A customer that came from the server stays read-only when the app is set to lock such
		// fields, so every date button and toggle is disabled before events are attached.
		if (AppFunctionality.lockFieldsOnSourcedFromServer() && BusinessRules.getIsCustomerSourcedFromServer(customerId)) {
			packFromButton.setEnabled(false);
			packToButton.setEnabled(false);
			packPreferButton.setEnabled(false);

			loadFromButton.setEnabled(false);
			loadToButton.setEnabled(false);
			loadPreferButton.setEnabled(false);

			deliverFromButton.setEnabled(false);
			deliverToButton.setEnabled(false);
			deliverPreferButton.setEnabled(false);

			surveyButton.setEnabled(false);
			surveyTimeButton.setEnabled(false);
			decisionButton.setEnabled(false);
			followUpButton.setEnabled(false);

			btnNoDeliver.setEnabled(false);
			btnNoLoad.setEnabled(false);
			btnNoPack.setEnabled(false);
		}

		// Display comes before events and after getData and setupControls: setDate needs the
		// buttons, and setupEvents captures the Time objects getData loaded.
		updateDisplay();
		setupEvents();
	}

	/**
	 * Left empty; setup runs from onCreate through getData(long), setupControls and setupEvents.
	 */
	@Override
	protected void bindView() {
	}

	@Override
	protected void getControls() {
	}

	@Override
	protected void getData() {
	}

	/**
	 * Loads this customer's dates and copies the load range for saveData, which passes the copies
	 * along with the edited dates.
	 */
	protected void getData(long customerId) {
		dates = BusinessRules.getDates(MMDatabaseHelper.getSurveyDb(), customerId);
		originalLoadFrom = dates.getLoadFrom() == null ? null : new Time(dates.getLoadFrom());
		originalLoadTo = dates.getLoadTo() == null ? null : new Time(dates.getLoadTo());
		// Decision, follow-up and survey get a zero value instead of null: setDate then shows a
		// blank label, and ButtonClickListener treats zero as unset and opens the picker at today.
		if (dates.getDecision() == null) {
			dates.setDecision(0l);
		}

		if (dates.getFollowUp() == null) {
			dates.setFollowUp(0l);
		}

		if (dates.getSurvey() == null) {
			dates.setSurvey(0l);
		}
	}

	private void setupControls() {
		packFromButton = findViewById(R.id.dates_pack_from_button);
		// Measuring a sample date with no size limit gives the width of a full formatted date;
		// every date button gets it as a minimum so the columns line up and don't resize when text
		// changes. The sample text is cleared again right after.
		packFromButton.setText("AAA 8, 8888");
		packFromButton.measure(0, 0);
		int buttonWidth = packFromButton.getMeasuredWidth();
		packFromButton.setMinimumWidth(buttonWidth);
		packFromButton.setText("");

		packToButton = findViewById(R.id.dates_pack_to_button);
		packToButton.setMinimumWidth(buttonWidth);
		packPreferButton = findViewById(R.id.dates_pack_prefer_button);
		packPreferButton.setMinimumWidth(buttonWidth);

		loadFromButton = findViewById(R.id.dates_load_from_button);
		loadFromButton.setMinimumWidth(buttonWidth);
		loadToButton = findViewById(R.id.dates_load_to_button);
		loadToButton.setMinimumWidth(buttonWidth);
		loadPreferButton = findViewById(R.id.dates_load_prefer_button);
		loadPreferButton.setMinimumWidth(buttonWidth);

		deliverFromButton = findViewById(R.id.dates_deliver_from_button);
		deliverFromButton.setMinimumWidth(buttonWidth);
		deliverToButton = findViewById(R.id.dates_deliver_to_button);
		deliverToButton.setMinimumWidth(buttonWidth);
		deliverPreferButton = findViewById(R.id.dates_deliver_prefer_button);
		deliverPreferButton.setMinimumWidth(buttonWidth);

		surveyButton = findViewById(R.id.dates_survey_button);
		surveyTimeText = findViewById(R.id.DatesSurveyTimeTextView);
		surveyTimeText.setVisibility(View.GONE);
		surveyTimeButton = findViewById(R.id.DatesSurveyTimeButton);
		surveyTimeButton.setVisibility(View.GONE);
		decisionButton = findViewById(R.id.dates_decision_button);
		followUpButton = findViewById(R.id.dates_follow_up_button);

		btnNoDeliver = findViewById(R.id.dates_deliver_toggle);
		btnNoLoad = findViewById(R.id.dates_load_toggle);
		btnNoPack = findViewById(R.id.dates_pack_toggle);

		// For the flavor checked here, the prefer column is labelled Assigned.
		if (AppFunctionality.isSirvaFlavor()) {
			TextView label = findViewById(R.id.dates_prefer_label);
			label.setText("Assigned");
		}
	}

	private void updateDisplay() {
		setDate(packFromButton, dates.getPackFrom(), false);
		setDate(packToButton, dates.getPackTo(), false);
		setDate(packPreferButton, dates.getPackPrefer(), false);
		setDate(loadFromButton, dates.getLoadFrom(), false);
		setDate(loadToButton, dates.getLoadTo(), false);
		setDate(loadPreferButton, dates.getLoadPrefer(), false);
		setDate(deliverFromButton, dates.getDeliverFrom(), false);
		setDate(deliverToButton, dates.getDeliverTo(), false);
		setDate(deliverPreferButton, dates.getDeliverPrefer(), false);
		setDate(surveyButton, dates.getSurvey(), false);
		setDate(decisionButton, dates.getDecision(), false);
		setDate(followUpButton, dates.getFollowUp(), false);

		// The survey time button is hidden in setupControls, but it is still filled so it is ready
		// if shown; this needs getSurvey to be non-null, which getData handles.
		surveyTimeButton.setText(DateUtils.formatDateTime(this, dates.getSurvey().toMillis(false), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
				| DateUtils.FORMAT_ABBREV_MONTH));

		// A checked toggle means the range is in use, so the stored no-flags are inverted;
		// saveData inverts them back.
		btnNoDeliver.setChecked(!dates.isNoDeliver());
		btnNoLoad.setChecked(!dates.isNoLoad());
		btnNoPack.setChecked(!dates.isNoPack());

		// INVISIBLE rather than GONE keeps the hidden buttons' space, so the rows stay in place.
		if (dates.isNoDeliver()) {
			deliverFromButton.setVisibility(View.INVISIBLE);
			deliverToButton.setVisibility(View.INVISIBLE);
			deliverPreferButton.setVisibility(View.INVISIBLE);
		}
		if (dates.isNoLoad()) {
			loadFromButton.setVisibility(View.INVISIBLE);
			loadToButton.setVisibility(View.INVISIBLE);
			loadPreferButton.setVisibility(View.INVISIBLE);
		}
		if (dates.isNoPack()) {
			packFromButton.setVisibility(View.INVISIBLE);
			packToButton.setVisibility(View.INVISIBLE);
			packPreferButton.setVisibility(View.INVISIBLE);
		}
	}

	private void setDate(Button btn, Time time) {
		setDate(btn, time, true);
	}

	/**
	 * Shows the date on the button and, when validate is true, keeps each range in order by
	 * changing the other end in both dates and its button. Each changed end also gets a fresh
	 * ButtonClickListener, so the next picker opens on the new date instead of the one captured
	 * earlier.
	 */
	private void setDate(Button btn, Time time, boolean validate) {
		if (time != null) {

			String strDate = "";
			// A Time at zero millis counts as no date and shows as blank text, not as the epoch
			// date.
			if (time.normalize(true) != 0) {
				strDate = DateUtils.formatDateTime(this, time.normalize(true), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
						| DateUtils.FORMAT_ABBREV_MONTH);
			}
			btn.setText(strDate);

			// Loading paints stored values with validate false, so opening the screen never
			// rewrites the other end of a range.
			if (!validate) {
			} else {
				// Picking To or Prefer checks From. A Prefer pick runs this block and also the
				// From-side block below, so Prefer can move both ends.
				if (btn.getId() == R.id.dates_pack_to_button || btn.getId() == R.id.dates_pack_prefer_button) {
					// With no From yet, the picked date becomes From, so the before() check below
					// is false.
					if (dates.getPackFrom() == null) {
						dates.setPackFrom(time.toMillis(false));
						packFromButton.setText(strDate);
						packFromButton.setOnClickListener(new ButtonClickListener(dates.getPackFrom()));
					}
					// Example: Pack From is 10 Mar and the user picks 5 Mar for Pack To; 5 Mar is
					// before From, so From and Prefer both become 5 Mar.
					if (time.before(dates.getPackFrom())) {
						packFromButton.setText(strDate);
						packPreferButton.setText(strDate);
						dates.setPackFrom(time.toMillis(false));
						dates.setPackPrefer(time.toMillis(false));
						packFromButton.setOnClickListener(new ButtonClickListener(dates.getPackFrom()));
						packPreferButton.setOnClickListener(new ButtonClickListener(dates.getPackPrefer()));
					}
				}
				if (btn.getId() == R.id.dates_load_to_button || btn.getId() == R.id.dates_load_prefer_button) {
					if (dates.getLoadFrom() == null) {
						dates.setLoadFrom(time.toMillis(false));
						loadFromButton.setText(strDate);
						loadFromButton.setOnClickListener(new ButtonClickListener(dates.getLoadFrom()));
					}
					if (time.before(dates.getLoadFrom())) {
						loadFromButton.setText(strDate);
						loadPreferButton.setText(strDate);
						dates.setLoadFrom(time.toMillis(false));
						dates.setLoadPrefer(time.toMillis(false));
						loadFromButton.setOnClickListener(new ButtonClickListener(dates.getLoadFrom()));
						loadPreferButton.setOnClickListener(new ButtonClickListener(dates.getLoadPrefer()));
					}
				}
				// Unlike pack and load, a delivery date before From moves only From; Deliver
				// Prefer is left as it was.
				if (btn.getId() == R.id.dates_deliver_to_button || btn.getId() == R.id.dates_deliver_prefer_button) {
					if (dates.getDeliverFrom() == null) {
						dates.setDeliverFrom(time.toMillis(false));
						deliverFromButton.setText(strDate);
						deliverFromButton.setOnClickListener(new ButtonClickListener(dates.getDeliverFrom()));
					}
					if (time.before(dates.getDeliverFrom())) {
						deliverFromButton.setText(strDate);
						dates.setDeliverFrom(time.toMillis(false));
						deliverFromButton.setOnClickListener(new ButtonClickListener(dates.getDeliverFrom()));
					}
				}

				// Picking From or Prefer checks To. Example: To is 15 Mar and Prefer is set to 20
				// Mar; 20 Mar is after To, so To becomes 20 Mar.
				if (btn.getId() == R.id.dates_pack_from_button || btn.getId() == R.id.dates_pack_prefer_button) {
					if (dates.getPackTo() == null) {
						dates.setPackTo(time.toMillis(false));
						packToButton.setText(strDate);
						packToButton.setOnClickListener(new ButtonClickListener(dates.getPackTo()));
					}
					if (time.after(dates.getPackTo())) {
						packToButton.setText(strDate);
						dates.setPackTo(time.toMillis(false));
						packToButton.setOnClickListener(new ButtonClickListener(dates.getPackTo()));
					}
				}
				if (btn.getId() == R.id.dates_load_from_button || btn.getId() == R.id.dates_load_prefer_button) {
					if (dates.getLoadTo() == null) {
						dates.setLoadTo(time.toMillis(false));
						loadToButton.setText(strDate);
						loadToButton.setOnClickListener(new ButtonClickListener(dates.getLoadTo()));
					}
					if (time.after(dates.getLoadTo())) {
						loadToButton.setText(strDate);
						dates.setLoadTo(time.toMillis(false));
						loadToButton.setOnClickListener(new ButtonClickListener(dates.getLoadTo()));
					}
				}
				if (btn.getId() == R.id.dates_deliver_from_button || btn.getId() == R.id.dates_deliver_prefer_button) {
					if (dates.getDeliverTo() == null) {
						dates.setDeliverTo(time.toMillis(false));
						deliverToButton.setText(strDate);
						deliverToButton.setOnClickListener(new ButtonClickListener(dates.getDeliverTo()));
					}
					if (time.after(dates.getDeliverTo())) {
						deliverToButton.setText(strDate);
						dates.setDeliverTo(time.toMillis(false));
						deliverToButton.setOnClickListener(new ButtonClickListener(dates.getDeliverTo()));
					}
				}

			}
		} else {
			// A null Time is shown as n/a, with no validation.
			btn.setText("n/a");
		}
	}

	/**
	 * Opens a picker at today and writes the chosen day into the survey Time's fields; only the
	 * label is refreshed, not the dependent dates.
	 */
	public void surveyTimeButtonClick(View v) {
		Time time = new Time();
		time.setToNow();
		DatePickerDialog picker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				dates.getSurvey().year = year;
				dates.getSurvey().month = monthOfYear;
				dates.getSurvey().monthDay = dayOfMonth;
				surveyTimeButton.setText(DateUtils.formatDateTime(DatesActivity.this, dates.getSurvey().toMillis(false),
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
			}
		}, time.year, time.month, time.monthDay);
		picker.show();
	}

	/**
	 * Each listener captures the Time reference that dates holds now, so this must run after
	 * getData.
	 */
	private void setupEvents() {
		packFromButton.setOnClickListener(new ButtonClickListener(dates.getPackFrom()));
		packToButton.setOnClickListener(new ButtonClickListener(dates.getPackTo()));
		packPreferButton.setOnClickListener(new ButtonClickListener(dates.getPackPrefer()));

		loadFromButton.setOnClickListener(new ButtonClickListener(dates.getLoadFrom()));
		loadToButton.setOnClickListener(new ButtonClickListener(dates.getLoadTo()));
		loadPreferButton.setOnClickListener(new ButtonClickListener(dates.getLoadPrefer()));

		deliverFromButton.setOnClickListener(new ButtonClickListener(dates.getDeliverFrom()));
		deliverToButton.setOnClickListener(new ButtonClickListener(dates.getDeliverTo()));
		deliverPreferButton.setOnClickListener(new ButtonClickListener(dates.getDeliverPrefer()));

		surveyButton.setOnClickListener(new ButtonClickListener(dates.getSurvey()));
		decisionButton.setOnClickListener(new ButtonClickListener(dates.getDecision()));
		followUpButton.setOnClickListener(new ButtonClickListener(dates.getFollowUp()));

		// Each toggle is tied to the three buttons of its range.
		btnNoDeliver.setOnClickListener(new ToggleClickListener(deliverFromButton, deliverToButton, deliverPreferButton));
		btnNoLoad.setOnClickListener(new ToggleClickListener(loadFromButton, loadToButton, loadPreferButton));
		btnNoPack.setOnClickListener(new ToggleClickListener(packFromButton, packToButton, packPreferButton));
	}

	@Override
	protected void saveData() {
		// Reads the toggles back into the no-flags right before saving; visibility changes alone
		// never touch dates.
		dates.setNoDeliver(!btnNoDeliver.isChecked());
		dates.setNoLoad(!btnNoLoad.isChecked());
		dates.setNoPack(!btnNoPack.isChecked());

		BusinessRules.saveDates(MMDatabaseHelper.getSurveyDb(), dates, originalLoadFrom, originalLoadTo);
	}

	/**
	 * Shows or hides one range's three buttons to match the toggle's new checked state; it changes
	 * no data.
	 */
	private class ToggleClickListener implements View.OnClickListener {
		private final Button from;
		private final Button to;
		private final Button prefer;

		public ToggleClickListener(Button from, Button to, Button prefer) {
			this.from = from;
			this.to = to;
			this.prefer = prefer;
		}

		@Override
		public void onClick(View v) {
			ToggleButton tb = (ToggleButton) v;
			if (tb.isChecked()) {
				from.setVisibility(View.VISIBLE);
				to.setVisibility(View.VISIBLE);
				prefer.setVisibility(View.VISIBLE);
			} else {
				from.setVisibility(View.INVISIBLE);
				to.setVisibility(View.INVISIBLE);
				prefer.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Opens a date picker for one button, starting at the date captured when the listener was
	 * built.
	 */
	private class ButtonClickListener implements View.OnClickListener {
		private final Time date;

		public ButtonClickListener(Time date) {
			this.date = date;
		}

		@Override
		public void onClick(View v) {
			Time d;
			// A missing or zero date opens the picker at today.
			if (date == null || date.toMillis(false) == 0l) {
				d = new Time();
				d.setToNow();
			} else {
				d = date;
			}
			// The captured date, which may be null, goes to DateListener instead of d, so it can
			// tell an empty field from a filled one and not overwrite today's Time.
			new DatePickerDialog(DatesActivity.this, new DateListener(v, date), d.year, d.month, d.monthDay).show();
		}

	}

	/**
	 * Receives the picked day for one button and updates that field's Time, or creates one.
	 */
	private class DateListener implements DatePickerDialog.OnDateSetListener {

		private final View view;
		/**
		 * Not final: it is replaced with a new Time when the field started empty.
		 */
		private Time date;

		public DateListener(View v, Time d) {
			view = v;
			date = d;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// A field without a date gets a new Time, stored in dates so that saving keeps it.
			if (date == null) {
				date = new Time();
				int id = this.view.getId();
				if (id == R.id.dates_pack_from_button) dates.setPackFrom(date);
				else if (id == R.id.dates_pack_to_button) dates.setPackTo(date);
				else if (id == R.id.dates_pack_prefer_button) dates.setPackPrefer(date);
				else if (id == R.id.dates_load_from_button) dates.setLoadFrom(date);
				else if (id == R.id.dates_load_to_button) dates.setLoadTo(date);
				else if (id == R.id.dates_load_prefer_button) dates.setLoadPrefer(date);
				else if (id == R.id.dates_deliver_from_button) dates.setDeliverFrom(date);
				else if (id == R.id.dates_deliver_to_button) dates.setDeliverTo(date);
				else if (id == R.id.dates_deliver_prefer_button) dates.setDeliverPrefer(date);
			}
			// The picked day is written into the Time the listener holds, so if that Time is
			// shared with dates, the model changes in place without a setter.
			date.year = year;
			date.month = monthOfYear;
			date.monthDay = dayOfMonth;
			// normalize makes the fields consistent before setDate formats and compares them.
			date.normalize(true);

			// Update the display
			setDate((Button) this.view, date);
		}

	}

}
