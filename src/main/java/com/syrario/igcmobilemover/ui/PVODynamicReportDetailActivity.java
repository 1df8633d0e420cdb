/*
 * Shows one section of a dynamic report for one customer as a vertical list of editable rows, and
 * saves the values to the survey database. onCreate reads the customer, report and section ids
 * from the intent, and getData loads the entry definitions and the stored value records. bindView
 * then builds one row per entry from those two lists. Text fields and toggles are copied back into
 * the value records only when saveData runs, from buttonClick or the back key. Date, time and
 * notes entries open another activity with the entry id as the request code, and onActivityResult
 * writes the result back. Multiple-choice entries use a dialog instead.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVODynamicReportDataDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOMultipleChoiceOptions;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVODynamicReportData;
import com.syrario.igcmobilemover.datamodel.pvo.PVODynamicReportEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PVODynamicReportDetailActivity extends MMSimpleActivity {
	/**
	 * Row kinds returned by getItemViewType and switched on in bindView; the values only need to
	 * be distinct.
	 */
	private static final int TYPE_BUTTON = 0;
	private static final int TYPE_TEXT = 1;
	private static final int TYPE_TOGGLE = 2;

	/**
	 * Entry definitions for this section. Each carries report, section and data entry ids, an
	 * entry type and an optional default text.
	 */
	private List<PVODynamicReportEntry> entries;
	/**
	 * Value records for this customer's section. getPVODynamicReportDataForEntry appends a record
	 * for any entry that had none, and saveData writes the whole list back.
	 */
	private List<PVODynamicReportData> datas;
	private PVODynamicReportEntry edittingEntry;
	/**
	 * Caption formatters for date-only, time-only (12-hour with AM/PM marker) and date-time
	 * entries; Locale.US fixes the marker text whatever the device locale.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"MM/dd/yyyy", Locale.US);
	private SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm aa",
			Locale.US);
	private SimpleDateFormat dateTimeFormatter = new SimpleDateFormat(
			"yyyy-MM-dd' 'HH:mm:ss", Locale.US);
	private int reportId;
	private int dataSectionId;
	private String sectionName;
	private LinearLayout dynamicLayout;
	private long customerId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_layout);
		dynamicLayout = findViewById(R.id.LocationItems);
		
		// A missing int or long extra reads as 0 and a missing string as null, and that null then
		// becomes the title.
		Bundle bundle = getIntent().getExtras();
		customerId = bundle.getLong("CustomerId");
		reportId = bundle.getInt("ReportId");
		dataSectionId = bundle.getInt("DataSectionId");
		sectionName = bundle.getString("SectionName");

		setTitle(sectionName);

		// getData must run first, because bindView dereferences each entry's value record and
		// getData is what creates records for entries with none stored.
		getData();
		bindView();
	}

	/**
	 * Rebuilds every row from entries and datas. Anything typed but not yet copied by
	 * getUpdatedDynamicDetailValues is therefore discarded, which is why buttonClick saves before
	 * any action that later rebinds.
	 */
	protected void bindView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dynamicLayout.removeAllViews();

		for (final PVODynamicReportEntry entry : this.entries) {
			final PVODynamicReportData pvoDynamicReportData = getPvoDynamicReportData(entry
					.getDataEntryId());
			final int type = getItemViewType(entry);
			View convertView = null;
			switch (type) {
			case TYPE_BUTTON:
				convertView = inflater
						.inflate(R.layout.dynamic_report_button, null);
				Button btn = (Button) convertView
						.findViewById(R.id.dynamic_report_button);
				btn.setText(entry.getEntryName());
				// The caption shows the name alone until a non-zero date is stored, then appends
				// the value in the matching format. A stored time of 0 ms counts as unset.
				if (entry.getEntryType() == PVODynamicReportEntry.RDT_DATE
						|| entry.getEntryType() == PVODynamicReportEntry.RDT_DATE_TIME
						|| entry.getEntryType() == PVODynamicReportEntry.RDT_TIME) {
					if (pvoDynamicReportData.getDateValue() != null
							&& pvoDynamicReportData.getDateValue().getTime() != 0) {
						if (entry.getEntryType() == PVODynamicReportEntry.RDT_DATE)
							btn.setText(entry.getEntryName()
									+ ": "
									+ dateFormatter.format(pvoDynamicReportData
											.getDateValue()));
						else if (entry.getEntryType() == PVODynamicReportEntry.RDT_TIME)
							btn.setText(entry.getEntryName()
									+ ": "
									+ timeFormatter.format(pvoDynamicReportData
											.getDateValue()));
						else if (entry.getEntryType() == PVODynamicReportEntry.RDT_DATE_TIME)
							btn.setText(entry.getEntryName()
									+ ": "
									+ dateTimeFormatter
											.format(pvoDynamicReportData
													.getDateValue()));
					} else
						btn.setText(entry.getEntryName());
				}
				else if(entry.getEntryType() == PVODynamicReportEntry.RDT_MULTIPLE_CHOICE) {
					// An empty or null choice reads as "Name: <Select>", and a chosen value reads
					// as "Name: value".
					btn.setText(entry.getEntryName()+": "+((pvoDynamicReportData.getTextValue() != null && pvoDynamicReportData.getTextValue().length() != 0) ? pvoDynamicReportData.getTextValue() : "<Select>"));
				}

				// buttonClick reads this tag back as an Integer to find the tapped entry.
				btn.setTag(entry.getDataEntryId());
				convertView.setTag(entry.getEntryType());

				break;
			case TYPE_TEXT:
				convertView = inflater.inflate(R.layout.dynamic_report_edit_text,
						null);
				final TextView dynamicTextView = (TextView) convertView
						.findViewById(R.id.dynamic_report_textbox_textview);
				EditText dynamicEditText = (EditText) convertView
						.findViewById(R.id.dynamic_report_textbox_edit_text);
				dynamicTextView.setText(entry.getEntryName());
				// if number type set keyboard number
				int dataType = entry.getEntryType();
				// The keyboard is chosen by raw type codes, and any code not listed gets a plain
				// text keyboard.
				if (dataType == 7)
					dynamicEditText.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				else if (dataType == 6)
					dynamicEditText
							.setInputType(InputType.TYPE_CLASS_NUMBER);
				else if (dataType == 10)
					dynamicEditText
							.setInputType(InputType.TYPE_CLASS_NUMBER);
				else
					dynamicEditText.setInputType(InputType.TYPE_CLASS_TEXT);

				dynamicTextView.setText(entry.getEntryName());
				// Numbers are always shown, so an unset value appears as "0" for an integer and
				// "0.0" for a double rather than as empty.
				if (entry.getEntryType() == PVODynamicReportEntry.RDT_INTEGER) {
					dynamicEditText.setText(String
							.valueOf(pvoDynamicReportData.getIntValue()));
				} else if (entry.getEntryType() == PVODynamicReportEntry.RDT_DOUBLE) {
					dynamicEditText.setText(String
							.valueOf(pvoDynamicReportData.getDoubleValue()));
				} else if(entry.getEntryType() == PVODynamicReportEntry.RDT_TEXT) {
					dynamicEditText
							.setText(pvoDynamicReportData.getTextValue() != null ? pvoDynamicReportData
									.getTextValue() : "");
				}
				else if(entry.getEntryType() == PVODynamicReportEntry.RDT_TEXT_NUMERIC)
				{
					dynamicEditText.setText(pvoDynamicReportData.getTextValue() != null ? pvoDynamicReportData
							.getTextValue() : "");
				}
				// getUpdatedDynamicDetailValues finds this field by id and uses this tag to map
				// the typed text back to its entry.
				dynamicEditText.setTag(entry.getDataEntryId());
				convertView.setTag(entry.getEntryType());
				break;
			case TYPE_TOGGLE:
				convertView = inflater.inflate(
						R.layout.dynamic_report_toggle_button, null);
				final String message = entry.getEntryName();
				LinearLayout lnLayout = convertView.findViewById(R.id.LinearLayout);
				// Tapping the row area, not the toggle itself, shows the entry's name in a dialog
				// titled with the section name.
				lnLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(PVODynamicReportDetailActivity.this)
						.setTitle(sectionName)
						.setMessage(message)
						.setPositiveButton("OK", null)
						.show();
					}
				});
				TextView dynamicToggleTextView = (TextView) convertView
						.findViewById(R.id.dynamic_report_togglebutton_textview);
				ToggleButton dynamicToggleButton = (ToggleButton) convertView
						.findViewById(R.id.dynamic_report_togglebutton_button);

				dynamicToggleTextView.setText(entry.getEntryName());
				// Any positive stored int shows the toggle on, and 0 or a negative value shows it
				// off. Saving writes back only 1 or 0.
				dynamicToggleButton
						.setChecked((pvoDynamicReportData.getIntValue() <= 0 ? false
								: true));
				dynamicToggleButton.setTag(entry.getDataEntryId());

				convertView.setTag(entry.getEntryType());
				break;
			}

			dynamicLayout.addView(convertView);
		}
	}

	/**
	 * Loads definitions and stored values, then calls getPVODynamicReportDataForEntry for each
	 * entry only for its side effect of adding a defaulted record where none exists.
	 */
	protected void getData() {
		entries = BusinessRulesPVO
				.getPVOReportDataEntriesArrayList(reportId, dataSectionId);
		datas = PVODynamicReportDataDao.getPVODynamicReportData(
				MMDatabaseHelper.getSurveyDb(), customerId, reportId,
				dataSectionId);
		for (PVODynamicReportEntry entry : entries)
			getPVODynamicReportDataForEntry(entry);
	}

	/**
	 * Copies the visible field and toggle states into datas, then persists the full list,
	 * including defaulted records the user never touched.
	 */
	protected boolean saveData() {
		getUpdatedDynamicDetailValues();
		PVODynamicReportDataDao.savePVODynamicReportData(
				MMDatabaseHelper.getSurveyDb(), datas);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is the data entry id given to startActivityForResult, so it maps straight
		// back to an entry. Unknown ids are ignored.
		if (resultCode == RESULT_CANCELED || data == null)
			return;
		final PVODynamicReportEntry pvoDynamicReportEntry = getPvoDynamicReportEntry(requestCode);
		if (pvoDynamicReportEntry == null)
			return;
		
		// Multiple choice is handled by an in-activity dialog, so no launched-activity result
		// applies to it.
		if(pvoDynamicReportEntry.getEntryType() == PVODynamicReportEntry.RDT_MULTIPLE_CHOICE)
			return;
		
		// Everything but the notes text returns from the date picker
		if (pvoDynamicReportEntry.getEntryType() == PVODynamicReportEntry.RDT_LONG_TEXT)
			getPVODynamicReportDataForEntry(pvoDynamicReportEntry).setTextValue(
					data.getStringExtra("Notes"));
		else {
			// SelectedDate defaults to 0 when absent, which bindView then shows as no date. The
			// rebuild refreshes the button caption.
			getPVODynamicReportDataForEntry(pvoDynamicReportEntry).setDateValue(
					new Date(data.getLongExtra("SelectedDate", 0)));
			bindView();
		}
	}

	/**
	 * Fetches the option strings for this entry's three ids and lists them. Picking one stores
	 * that string as the text value and rebuilds the rows. Cancel leaves the value unchanged.
	 */
	private void launchDynamicMultiChoiceSelect(
			PVODynamicReportEntry pvoDynamicReportEntry,
			final PVODynamicReportData thisData) {
		final String[] choices = PVOMultipleChoiceOptions
				.getPVOMultipleChoiceOptions(
						pvoDynamicReportEntry.getReportId(),
						pvoDynamicReportEntry.getDataSectionId(),
						pvoDynamicReportEntry.getDataEntryId());

		new AlertDialog.Builder(this)
				.setTitle(pvoDynamicReportEntry.getEntryName())
				.setItems(choices, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						thisData.setTextValue(choices[which]);
						bindView();
					}

				}).setNegativeButton("Cancel", null).show();

	}

	public void buttonClick(View v) {
		// saveData runs before anything else so that typed values survive the bindView that
		// follows a picker or choice result.
		int entryId = (Integer) v.getTag();
		saveData();
		PVODynamicReportEntry entry = getPvoDynamicReportEntry(entryId);
		PVODynamicReportData thisData = getPvoDynamicReportData(entryId);
		int type = entry.getEntryType();

		// Dispatch uses raw type codes. The first three go to the date-time picker with the
		// current value in ms (0 when unset), the next to the choice dialog, and the last to the
		// notes screen. Other codes only trigger the save.
		if (type == 2
				|| type == 4
				|| type == 3) {
			launchDatePicker(
					entryId,
					entry,
					thisData != null && thisData.getDateValue() != null ? thisData
							.getDateValue().getTime() : 0);
		} else if (type == 8) {
			launchDynamicMultiChoiceSelect(entry, thisData);
		} else if (type == 9) {
			launchNotesActivity(entryId, entry, thisData);
		}
	}

	private void launchDatePicker(int entryId, PVODynamicReportEntry entry,
			long displayDate) {
		// Date-only entries hide the time part and time-only entries hide the date part; date-time
		// entries show both.
		boolean hideTime = entry.getEntryType() == PVODynamicReportEntry.RDT_DATE;
		boolean hideDate = entry.getEntryType() == PVODynamicReportEntry.RDT_TIME;
		Intent dateTimeIntent = new Intent(this, DateTimePickerActivity.class)
				.putExtra("DisplayDate", displayDate)
				.putExtra("DisplayName", entry.getEntryName())
				.putExtra("HideDate", hideDate).putExtra("HideTime", hideTime);
		startActivityForResult(dateTimeIntent, entryId);
	}

	private void launchNotesActivity(int entryId, PVODynamicReportEntry entry,
			PVODynamicReportData thisData) {
		// The current text, possibly null, is passed so the notes screen opens with it. The length
		// cap comes from a per-customer setting.
		Intent intent = new Intent(this, NotesActivity.class).putExtra("Title",
				entry.getEntryName() + ":")
				.putExtra("NoteType", 2)
				.putExtra("Notes", thisData.getTextValue())
				.putExtra("MaxLength", AppFunctionality.maxNotesLength(customerId));
		startActivityForResult(intent, entryId);
	}

	/**
	 * Matches on data entry id alone and returns null when there is no record. After getData,
	 * every listed entry has one.
	 */
	private PVODynamicReportData getPvoDynamicReportData(int dataEntryId) {
		for (PVODynamicReportData pvoDynamicReportData : datas) {
			if (pvoDynamicReportData.getDataEntryID() == dataEntryId)
				return pvoDynamicReportData;
		}
		return null;
	}

	/**
	 * Walks the rows in layout order and probes each one by id for a text field and a toggle. A
	 * row with neither keeps entryId -1 and is skipped, since pickers and the dialog set those
	 * values directly.
	 */
	private void getUpdatedDynamicDetailValues() {

		int childCount = dynamicLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = dynamicLayout.getChildAt(i);
			EditText editTextView = (EditText) view
					.findViewById(R.id.dynamic_report_textbox_edit_text);
			ToggleButton toggleButton = (ToggleButton) view
					.findViewById(R.id.dynamic_report_togglebutton_button);
			int entryId = -1;

			if (editTextView != null) {
				entryId = (Integer) editTextView.getTag();
			} else if (toggleButton != null) {
				entryId = (Integer) toggleButton.getTag();
			}
			if (entryId >= 0) {

				PVODynamicReportEntry entry = getPvoDynamicReportEntry(entryId);
				if (entry == null)
					continue;

				PVODynamicReportData data = getPVODynamicReportDataForEntry(entry);
				// Unparsable input falls back to 0. For example, "12.5" stores 12.5, while "" or
				// "abc" stores 0.
				if (entry.getEntryType() == PVODynamicReportEntry.RDT_DOUBLE) {
					if (editTextView != null) {
						try {
							data.setDoubleValue(Double
									.parseDouble(editTextView.getText()
											.toString()));
						} catch (Exception e) {
							data.setDoubleValue(0);
						}
					}
				} else if (entry.getEntryType() == PVODynamicReportEntry.RDT_INTEGER) {
					if (editTextView != null) {
						try {
							data.setIntValue(Integer.parseInt(editTextView
									.getText().toString()));
						} catch (Exception e) {
							data.setIntValue(0);
						}
					}
				} else if (entry.getEntryType() == PVODynamicReportEntry.RDT_TEXT) {
					// An empty field is saved as null rather than as an empty string.
					if(editTextView != null) {
						data.setTextValue(
								editTextView.getText().toString() == null
								|| editTextView.getText().toString()
								.length() == 0 ? null
								: editTextView.getText().toString());
					}
				} else if (entry.getEntryType() == PVODynamicReportEntry.RDT_ON_OFF) {
					if (toggleButton != null) {
						data.setIntValue(toggleButton.isChecked() ? 1 : 0);
					}
				}
				else if (entry.getEntryType() == PVODynamicReportEntry.RDT_TEXT_NUMERIC) {
					if(editTextView != null) {
						data.setTextValue(
								editTextView.getText().toString() == null
								|| editTextView.getText().toString()
								.length() == 0 ? null
								: editTextView.getText().toString());
					}
				}
			}
		}

	}

	/**
	 * Linear search by data entry id that returns null for ids not in entries. Both callers check
	 * for that null.
	 */
	private PVODynamicReportEntry getPvoDynamicReportEntry(int dataEntryId) {
		for (PVODynamicReportEntry pvoDynamicReportEntry : entries) {
			if (pvoDynamicReportEntry.getDataEntryId() == dataEntryId)
				return pvoDynamicReportEntry;
		}
		return null;
	}

	/**
	 * Returns the record matching all three ids. Otherwise it creates one, appends it to datas so
	 * later lookups and saveData see it, and seeds it from the entry's default text.
	 */
	private PVODynamicReportData getPVODynamicReportDataForEntry(
			PVODynamicReportEntry entry) {
		for (PVODynamicReportData data : datas) {
			if (data.getReportID() == entry.getReportId()
					&& data.getDataSectionID() == entry.getDataSectionId()
					&& data.getDataEntryID() == entry.getDataEntryId())
				return data;
		}
		PVODynamicReportData data = new PVODynamicReportData();
		data.setCustomerID(customerId);
		data.setReportID(entry.getReportId());
		data.setDataSectionID(entry.getDataSectionId());
		data.setDataEntryID(entry.getDataEntryId());
		datas.add(data);

		if (entry.getDefaultValue() != null
				&& entry.getDefaultValue().length() != 0) {
			// For date kinds the only default honoured is "today" in any letter case, which stores
			// the current time. A numeric default that fails to parse leaves the new record at its
			// initial value.
			if (entry.getEntryType() == PVODynamicReportEntry.RDT_DATE
					|| entry.getEntryType() == PVODynamicReportEntry.RDT_DATE_TIME
					|| entry.getEntryType() == PVODynamicReportEntry.RDT_TIME) {
				if (entry.getDefaultValue() != null
						&& entry.getDefaultValue().toLowerCase()
								.equals("today")) {
					data.setDateValue(new Date());
				}
			} else if (entry.getEntryType() == PVODynamicReportEntry.RDT_INTEGER) {
				try {
					data.setIntValue(Integer.parseInt(entry.getDefaultValue()));
				} catch (Exception e) {
				}
			} else if (entry.getEntryType() == PVODynamicReportEntry.RDT_DOUBLE) {
				try {
					data.setDoubleValue(Double.parseDouble(entry
							.getDefaultValue()));
				} catch (Exception e) {
				}
			} else if (entry.getEntryType() == PVODynamicReportEntry.RDT_TEXT) {
				data.setTextValue(entry.getDefaultValue());
			}
			else if(entry.getEntryType() == PVODynamicReportEntry.RDT_TEXT_NUMERIC) {
				data.setTextValue(entry.getDefaultValue());
			}
		}
		return data;

	}

	@Override
	public void onBackPressed() {
		// Saves before closing so values that exist only in the visible fields reach the database;
		// finish does the closing.
		saveData();
		finish();
	}

	/**
	 * Multiple choice and any other type fall to the default and are buttons.
	 */
	public int getItemViewType(PVODynamicReportEntry entry) {
		// Text, integer, double and numeric-text kinds become editable rows, and on/off becomes a
		// toggle. The date kinds and long text are listed as buttons, the same result the default
		// gives.
		switch (entry.getEntryType()) {
		case PVODynamicReportEntry.RDT_TEXT:
		case PVODynamicReportEntry.RDT_INTEGER:
		case PVODynamicReportEntry.RDT_DOUBLE:
		case PVODynamicReportEntry.RDT_TEXT_NUMERIC:
			return TYPE_TEXT;
		case PVODynamicReportEntry.RDT_DATE:
		case PVODynamicReportEntry.RDT_TIME:
		case PVODynamicReportEntry.RDT_DATE_TIME:
		case PVODynamicReportEntry.RDT_LONG_TEXT:
			return TYPE_BUTTON;
		case PVODynamicReportEntry.RDT_ON_OFF:
			return TYPE_TOGGLE;
		default:
			return TYPE_BUTTON;
		}
	}

}
