/*
 * Adapts a list of inventory items to rows that show a check mark and a text label. Each row shows
 * the check mark only when the item's tag is Boolean true. The label joins the lot number,
 * right-padded with zeros to seven characters, to the item number, a dash and the description. The
 * list is held by reference, so count and lookups always reflect its current contents.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;

import java.util.List;

public class QuickScanAdapter extends BaseAdapter {

	private List<PVOInventoryItem> items;
	
	// Used to get a layout inflator
	private Context _context;
	
	public QuickScanAdapter(Context context, List<PVOInventoryItem> data)
	{
		items = data;
		// Set the context
		_context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
				
		// Inflation only happens when there is no recycled row to reuse.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) _context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		
			row = inflater.inflate(R.layout.pvo_exceptions_listing_list_item, null);
		}
		
		// Grab the data
		PVOInventoryItem data = items.get(position);
		
		ImageView check = row.findViewById(R.id.pvoExceptionsListingListItemCheckMark);
		
		Boolean tagTest = (Boolean)data.getTag();
		if(data.getTag() != null && Boolean.class.isInstance(data.getTag()) && (Boolean)data.getTag())
		{
			check.setVisibility(View.VISIBLE);
		}
		else
			check.setVisibility(View.INVISIBLE);
		
		TextView textView = row.findViewById(R.id.pvoExceptionsListingListItemText);
		// Create the text to display
		int numberOfZerosNeeded = 7;
		if(data.getLotNumber() != null)
			numberOfZerosNeeded = 7 - data.getLotNumber().length();
		
		if(numberOfZerosNeeded < 0)
			numberOfZerosNeeded = 0;
		
		String lotNumberWithZeros = data.getLotNumber();
		// A null lot gives 7 zeros, so it is shown as "0000000". A lot of 7 or more characters is
		// used unchanged.
		if(numberOfZerosNeeded > 0)
		{
			String dataString = data.getLotNumber() == null ? "" : data.getLotNumber();
			// The format pads on the right with spaces, and each space then becomes '0'. For
			// example, "123" becomes "1230000"; any space inside the lot itself is also turned
			// into '0'.
			lotNumberWithZeros = String.format("%1$-7s", dataString).replace(' ', '0');
		}
		String text = lotNumberWithZeros + data.getItemNumber() + "-" + data.getItemDescription();
		
		textView.setText(text);
		
		return row;
	}
	
	@Override
	public int getCount() {
		// Just return the number of items
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		// Return item if asked for
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so callers must identify rows by position.
		return 0;
	}
	
}
