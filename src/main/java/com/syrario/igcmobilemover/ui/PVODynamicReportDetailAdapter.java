/*
 * Supplies list rows for the entries of a dynamic report section, pairing each entry with its
 * value record by data entry id. getView inflates a new row on every call, wraps its widgets in
 * one of three holder classes and fills them from the record. Text rows attach a watcher that
 * writes input straight back into the matching record as the user types. Both lists are the
 * references handed to the constructor, so the caller sees every edit in place and must give each
 * entry a record.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.datamodel.pvo.PVODynamicReportData;
import com.syrario.igcmobilemover.datamodel.pvo.PVODynamicReportEntry;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class PVODynamicReportDetailAdapter extends BaseAdapter {
	private Context context;
	private List<PVODynamicReportEntry> entries;
	private List<PVODynamicReportData> datas;
	private static final int TYPE_BUTTON = 0;
	private static final int TYPE_TEXT = 1;
	private static final int TYPE_TOGGLE = 2;
	private SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"MM/dd/yyyy", Locale.US);
	private SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm aa",
			Locale.US);
	private SimpleDateFormat dateTimeFormatter = new SimpleDateFormat(
			"yyyy-MM-dd' 'HH:mm:ss", Locale.US);
	
	/**
	 * Stores the lists by reference, so edits made by the watchers land in the caller's list.
	 */
	public PVODynamicReportDetailAdapter(Context context, List<PVODynamicReportEntry> entries, List<PVODynamicReportData> datas){
		this.context = context;
		this.entries = entries;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows can only be told apart by position.
		return 0;
	}

	/**
	 * Must equal the number of distinct values getItemViewType returns: 0, 1 and 2.
	 */
	@Override public int getViewTypeCount() {
	    return 3;
	  }

	  /**
	   * RDT_TEXT_NUMERIC is not a text type here. It falls to the default and becomes a button.
	   */
	  @Override  public int getItemViewType(int position) {
	    // Only text, integer and double become text rows here. The date kinds are listed as
	    // buttons, though the default already gives that.
	    switch (entries.get(position).getEntryType()) {
	    case PVODynamicReportEntry.RDT_TEXT:
	    case PVODynamicReportEntry.RDT_INTEGER:
	    case PVODynamicReportEntry.RDT_DOUBLE:
	      return TYPE_TEXT;
	    case PVODynamicReportEntry.RDT_DATE:
	    case PVODynamicReportEntry.RDT_TIME:
	    case PVODynamicReportEntry.RDT_DATE_TIME:
	      return TYPE_BUTTON;
	    case PVODynamicReportEntry.RDT_ON_OFF:
		  return TYPE_TOGGLE;
	    default:
	      return TYPE_BUTTON;
	    }
	  }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated every time, so each holder is tagged and read back within the same
		// call.
		LayoutInflater inflater = LayoutInflater.from(context);
		int type = getItemViewType(position);
		PVODynamicReportEntry entry = entries.get(position);
		PVODynamicReportData thisData = null;
		// Matches on data entry id only. thisData stays null when no record exists, and the
		// branches below read it directly, so every entry needs a record before its row is shown.
		for (PVODynamicReportData data : datas) {
			if (data.getDataEntryID() == entry
					.getDataEntryId()) {
				thisData = data;
				break;
			}
		}
    
		  if (type == TYPE_BUTTON) {
		      convertView = inflater.inflate(R.layout.dynamic_report_button, null);
		      DynamicReportButtonView buttonView = new DynamicReportButtonView();
		      buttonView.button = (Button) convertView
		    		  .findViewById(R.id.dynamic_report_button);
		      convertView.setTag(buttonView);
		      
		      DynamicReportButtonView holder = (DynamicReportButtonView) convertView.getTag();
		      // Same caption rules as the activity: the name alone until a non-zero date is
		      // stored, then the name, a colon and the formatted value.
		      if (entry.getEntryType() == PVODynamicReportEntry.RDT_DATE
		      			|| entry.getEntryType() == PVODynamicReportEntry.RDT_DATE_TIME
		      			|| entry.getEntryType() == PVODynamicReportEntry.RDT_TIME) {
		      		if (thisData.getDateValue() != null
		      				&& thisData.getDateValue().getTime() != 0) {
		      			if (entry.getEntryType() == PVODynamicReportEntry.RDT_DATE)
		      				holder.button.setText(entry.getEntryName()
		      						+ ": "
		      						+ dateFormatter.format(thisData
		      								.getDateValue()));
		      			else if (entry.getEntryType() == PVODynamicReportEntry.RDT_TIME)
		      				holder.button.setText(entry.getEntryName()
		      						+ ": "
		      						+ timeFormatter.format(thisData
		      								.getDateValue()));
		      			else if (entry.getEntryType() == PVODynamicReportEntry.RDT_DATE_TIME)
		      				holder.button.setText(entry.getEntryName()
		      						+ ": "
		      						+ dateTimeFormatter
		      								.format(thisData
		      										.getDateValue()));
		      		} else
		      			holder.button.setText(entry.getEntryName());
		      	}
		      	else if(entry.getEntryType() == PVODynamicReportEntry.RDT_MULTIPLE_CHOICE) {
		      		// An empty choice shows "<Select>".
		      		holder.button.setText(entry.getEntryName()+": "+((thisData.getTextValue() != null && thisData.getTextValue().length() != 0) ? thisData.getTextValue() : "<Select>"));
		      	}

		      	// The entry id on the button lets a click handler find the entry.
		      	holder.button.setTag(entry.getDataEntryId());

		  } else if (type == TYPE_TEXT) {
		    convertView = inflater.inflate(R.layout.dynamic_report_edit_text, null);
		    DynamicReportTextView textView = new DynamicReportTextView();
		    textView.textView = (TextView) convertView.findViewById(R.id.dynamic_report_textbox_textview);
		    textView.editText = (EditText) convertView.findViewById(R.id.dynamic_report_textbox_edit_text);
		    
		    int dataType = entry.getEntryType();
			// The keyboard is chosen by raw type codes, and anything else gets plain text.
			if (dataType == 7)
				textView.editText.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			else if (dataType == 6)
				textView.editText
						.setInputType(InputType.TYPE_CLASS_NUMBER);
			else
				textView.editText.setInputType(InputType.TYPE_CLASS_TEXT);
		    
		    convertView.setTag(textView);
		    
		    DynamicReportTextView holder = (DynamicReportTextView) convertView.getTag();
		    holder.textView.setText(entry.getEntryName());
			// The watcher is added before setText, so the initial setText below also fires
			// onTextChanged and writes the shown value back into the record.
			holder.editText.addTextChangedListener(new DynamicDataTextWatcher(position));
			holder.editText.setTag(entry.getDataEntryId());
			if (entry.getEntryType() == PVODynamicReportEntry.RDT_INTEGER) {
				holder.editText.setText(String.valueOf(thisData.getIntValue()));
			} else if (entry.getEntryType() == PVODynamicReportEntry.RDT_DOUBLE) {
				holder.editText.setText(String.valueOf(thisData.getDoubleValue()));
			} else if(entry.getEntryType() == PVODynamicReportEntry.RDT_TEXT) {
				holder.editText
				.setText(thisData.getTextValue() != null ? thisData
						.getTextValue() : "");
			}
		    
		  } else if (type == TYPE_TOGGLE) {
		    convertView = inflater.inflate(R.layout.dynamic_report_toggle_button, null);
		    DynamicReportToggleView toggleView = new DynamicReportToggleView();
		    toggleView.textView = (TextView) convertView.findViewById(R.id.dynamic_report_togglebutton_textview);
		    toggleView.toggleButton = (ToggleButton) convertView.findViewById(R.id.dynamic_report_togglebutton_button);
		    convertView.setTag(toggleView);
		    
		    DynamicReportToggleView holder = (DynamicReportToggleView) convertView.getTag();
		    holder.textView.setText(entry.getEntryName());
		    // A positive stored int shows as on.
		    holder.toggleButton
			.setChecked((thisData.getIntValue() <= 0 ? false
					: true));
		    holder.toggleButton.setTag(entry.getDataEntryId());
		  }
		  return convertView;
	}
	
	/**
	 * Holders keep a row's widgets. Here each one is built and read back within a single getView
	 * call.
	 */
	public static class DynamicReportTextView {
	    TextView textView;
	    EditText editText;
	  }
	
	public static class DynamicReportToggleView {
	    TextView textView;
	    ToggleButton toggleButton;
	  }
	
	public static class DynamicReportButtonView {
		Button button;
	  }
	
	/**
	 * Bound to a row position, it reads the enclosing adapter's entries and datas on every change.
	 */
	public class DynamicDataTextWatcher implements TextWatcher{
		int position;
		
		
		public DynamicDataTextWatcher(int position){
			this.position = position;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//find current data
			PVODynamicReportEntry entry = entries.get(position);
			// Looks the record up again on each change, matching by data entry id.
			PVODynamicReportData thisData = null;
			for (PVODynamicReportData data : datas) {
				if (data.getDataEntryID() == entry.getDataEntryId()) {
					thisData = data;
					break;
				}
			}
			// Parse failures are swallowed and keep the last good value. For an integer entry,
			// "42" stores 42, while clearing the field or typing "-" keeps the previous number.
			// Text entries store exactly what is shown, including an empty string.
			try {
				if (entry.getEntryType() == PVODynamicReportEntry.RDT_INTEGER)
					thisData.setIntValue(Integer.parseInt(s.toString()));
				else if (entry.getEntryType() == PVODynamicReportEntry.RDT_DOUBLE)
					thisData.setDoubleValue(Double.parseDouble(s.toString()));
				else if (entry.getEntryType() == PVODynamicReportEntry.RDT_TEXT)
					thisData.setTextValue(s.toString());
			} catch (NumberFormatException e) {
			}
		}

	}
}
