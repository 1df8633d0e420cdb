/*
 * Shows room summaries as list rows, each with the room name and a locale-formatted shipping count
 * followed by "items". The photo button is always kept hidden. Rows are reused through a holder
 * object stored in each view's tag, and the last row is reported as disabled so it cannot be
 * selected.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.datamodel.RoomSummary;

import java.text.NumberFormat;
import java.util.List;

public class RoomSummaryAdapter extends ArrayAdapter<RoomSummary>
{
	private final int viewResourceId;
	private final NumberFormat numberFormatter = NumberFormat.getNumberInstance();
	
	public RoomSummaryAdapter(Context context, int textViewResourceId, List<RoomSummary> roomSummaryList)
	{
		super(context, textViewResourceId, roomSummaryList);
		viewResourceId = textViewResourceId;
	}
	
	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		// Only the final position is disabled. With three items, positions 0 and 1 are enabled and
		// 2 is not. For an empty list, getCount()-1 is -1, which matches no real position.
		return position != getCount()-1;
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		ViewWrapper wrapper;
		if(v == null)
		{
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(viewResourceId, parent, false);
			
			wrapper = new ViewWrapper();
			wrapper.text1 = (TextView)v.findViewById(R.id.text1);
			wrapper.text2 = (TextView)v.findViewById(R.id.text2);
			wrapper.imageView = (ImageView)v.findViewById(R.id.RoomSummaryItemManagePhotosButton);
			wrapper.imageView.setVisibility(View.GONE);
			
			// Storing the holder in the tag means a reused row skips the three findViewById
			// lookups on later calls.
			v.setTag(wrapper);
		}
		else
			wrapper = (ViewWrapper)v.getTag();
        
		bindView(wrapper, position);
		if(position == getCount()-1)
		{
			v.setClickable(false);
		}
		return v;
	}
	
	protected void bindView(ViewWrapper wrapper, int position)
	{
		RoomSummary item = getItem(position);
	    wrapper.text1.setText(item.getRoomName());
	    // For example, a count of 1234 in a US English locale is shown as a tab followed by "1,234
	    // items".
	    wrapper.text2.setText("\t" + numberFormatter.format(item.getShippingCount()) + " items");
	    
		// This runs again on every bind because reused rows come through here as well as new ones.
		wrapper.imageView.setVisibility(View.GONE);
	}

	private static class ViewWrapper
	{
		private TextView text1;
		private TextView text2;
		private ImageView imageView;
	}
}
