/*
 * Renders each carton content as a row showing its description, with a check mark when its tag is
 * Boolean true. It reads the list passed to its constructor directly, so edits to that list appear
 * after notifyDataSetChanged, but a list replaced by the caller needs a new adapter.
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
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryCartonContent;

import java.util.List;

public class PVOCartonContentsAdapter extends BaseAdapter {

	private Context _context;
	
	private List<PVOInventoryCartonContent> items;
	public PVOCartonContentsAdapter(Context context, List<PVOInventoryCartonContent> items) {
		this.items = items;
		_context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row view is reused and only inflated when none is supplied.
		if (convertView == null) {
			LayoutInflater LayoutInflater = (LayoutInflater)_context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = LayoutInflater.inflate(R.layout.pvo_exceptions_listing_list_item, null);
		}
    
 
		PVOInventoryCartonContent ex;
		
		ex = items.get(position);

		ImageView checkMark = convertView.findViewById(R.id.pvoExceptionsListingListItemCheckMark);

		if (ex.getTag() != null && Boolean.class.isInstance(ex.getTag()) && (Boolean) ex.getTag() == true)
		{
			checkMark.setVisibility(View.VISIBLE);
		}else {
			// INVISIBLE rather than GONE keeps the check's space, so text stays aligned across
			// checked and unchecked rows.
			checkMark.setVisibility(View.INVISIBLE);
		}

		TextView text = convertView.findViewById(R.id.pvoExceptionsListingListItemText);
		text.setText(ex.getCartonContent().getCartonContentDescription());

		return convertView;
	}



	@Override
	public int getCount() {
		return items.size();
	}



	@Override
	public Object getItem(int position) {
		return items.get(position);
	}



	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers identify rows by position.
		return 0;
	}

}
