/*
 * Adapts a list of report data sections to a ListView, showing each section's name in a single
 * TextView row. getView inflates a row only when no recycled view is supplied, and stores a holder
 * in the row's tag so recycled rows skip the TextView lookup. getItem returns the section object
 * itself, which the section screen casts back on click.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.datamodel.pvo.PVOReportDataSections;

import java.util.List;

public class PVODynamicReportSectionAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Held by reference exactly as passed in, not copied.
	 */
	private List<PVOReportDataSections> pvoReportDataSections;

	public PVODynamicReportSectionAdapter(Context context, 
			List<PVOReportDataSections> pvoReportDataSections) {
		
		this.context = context;
		this.pvoReportDataSections = pvoReportDataSections;
	}
	@Override
	public int getCount() {
		return pvoReportDataSections.size();
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0; callers use the position and getItem instead of the id.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return pvoReportDataSections.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object sectionsObject;
		DynamicReportTextView dynamicReportTextView = null;
		View view = null;
		
		final LayoutInflater layoutInflater = LayoutInflater.from(context);
		// A null convertView means there is no row to recycle, so a new row is inflated and given
		// its holder; recycled rows already carry a holder in their tag.
		if(convertView == null) {
			view = layoutInflater.inflate(R.layout.dynamic_report_section_item, null);
			
			dynamicReportTextView = new DynamicReportTextView();
			dynamicReportTextView.textView = ((TextView) view.findViewById(R.id.dynamic_report_section_item));
			view.setTag(dynamicReportTextView);
		} else {
			view = convertView;
		}
		sectionsObject = pvoReportDataSections.get(position);
		
		// Cast then populate the data into the appropriate View
		dynamicReportTextView = (DynamicReportTextView) view.getTag();
		dynamicReportTextView.textView.setText(((PVOReportDataSections) sectionsObject).getSectionName());
				
		return view;
	}
	
	/**
	 * Holds the TextView of a list row.
	 *
	 */
	private static class DynamicReportTextView
	{
		TextView textView;
	}
}
