/*
 * Binds each cursor row of inventory items to a one-line list entry, reading id, item name, item
 * number and lot number from columns 0 to 3 in that order. bindView stores those values in a Data
 * holder set as the row view's tag, so row handlers can get the id without the cursor. It then
 * builds the label from a padded lot number, the item number, the name, and an asterisk when
 * BusinessRulesPVO reports damages for the id. newView only inflates the row layout.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;

public class PVODeliveriesItemsAdapter extends CursorAdapter {

	private Context context;

	public PVODeliveriesItemsAdapter(Context context, Cursor c) {
		super(context, c);
		this.context = context;

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		Data data = new Data();
		data.setId(cursor.getLong(0));
		data.setItemName(cursor.getString(1));
		data.setItemNumber(cursor.getString(2));
		data.setlotNumber(cursor.getString(3));
		TextView tvName = view.findViewById(R.id.textView1);
		view.setTag(data);
		// A lot number of seven or more characters is used as is; for example lot "42", item "7",
		// name "Box" gives "4200000" followed by "7-Box". The replace also turns any space inside
		// a shorter lot number into 0.
		int maxLenght = 7;
		int remaining = maxLenght - data.getlotNumber().length();
		if (remaining < 0) {
			remaining = 0;
		}
		// Right-pad the lot number with zeros up to seven characters
		String lotNumberPadded = remaining > 0 ? String.format("%1$-" + maxLenght + "s", data.getlotNumber()).replace(' ', '0') : data
				.getlotNumber();
		// The damage lookup runs on every bind, so it repeats whenever a row is rebound during
		// scrolling.
		tvName.setText(lotNumberPadded + data.getItemNumber() + "-" + data.getItemName()+(BusinessRulesPVO.pvoInventoryItemHasDamages(data.getId())?"*":""));

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflating with a null parent means the layout params on the XML root are not applied.
		return LayoutInflater.from(context).inflate(R.layout.pvo_simple_list_item, null);
	}

	/**
	 * Plain holder for one row's values, attached as the view tag in bindView.
	 */
	public static class Data {
		private long id;
		private String itemName;
		private String itemNumber;
		private String lotNumber;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getItemName() {
			return itemName;
		}

		public void setItemName(String itemName) {
			this.itemName = itemName;
		}

		public String getItemNumber() {
			return itemNumber;
		}

		public void setItemNumber(String itemNumber) {
			this.itemNumber = itemNumber;
		}

		public String getlotNumber() {
			return lotNumber;
		}

		public void setlotNumber(String lotNumber) {
			this.lotNumber = lotNumber;
		}
	}
}
