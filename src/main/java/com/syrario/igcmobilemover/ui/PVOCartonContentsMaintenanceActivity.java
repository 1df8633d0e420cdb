/*
 * Lets the user mark carton contents and hide them. Rows come from the customer's full contents
 * list and are built in onCreate, all unchecked. A tap toggles the checked flag on a
 * ChecklistItem, and these flags are the only record of the selection. The Hide button collects
 * the checked IDs, asks for confirmation, hides each one through BusinessRulesPVO, and returns
 * RESULT_OK with the incoming extras; Cancel returns RESULT_CANCELED with the same extras.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.datamodel.pvo.PVOCartonContents;
import com.syrario.igcmobilemover.ui.models.ChecklistAdapter;
import com.syrario.igcmobilemover.ui.models.ChecklistItem;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.ArrayList;
import java.util.List;

public class PVOCartonContentsMaintenanceActivity extends MMBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ArrayList<ChecklistItem> itemsList;
	private TextView textViewNoItems;
	private ListView listView;
	private Button hideSelectedItems;
	private Button cancel;
	private ChecklistAdapter adapter;
	private long customerID;

	public static final int CARTON_CONTENTS_CALLED_FOR_RESULT_CODE = 200;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.setTitle("Hide Contents");
		
		setContentView(R.layout.pvo_room_select_layout);
		this.textViewNoItems = this.findViewById(android.R.id.empty);
		this.listView = this.findViewById(android.R.id.list);
		this.listView.setItemsCanFocus(false);
		this.listView.setFastScrollEnabled(true);
		this.listView.setCacheColorHint(Color.TRANSPARENT);
		this.listView.setOnItemClickListener(this);
		this.listView.setEmptyView(this.textViewNoItems);

		PVOBundleSettings data = new PVOBundleSettings(this.getIntent());
		this.customerID = data.getCustomerID();

		// Must run before setAdapter, because the first call is what creates the adapter.
		this.rebuildItemsListAndAdapter();
		
		this.listView.setAdapter(this.adapter);
		
		setupFooter();
	}

	/**
	 * Reuses the adapter when one exists, and switches between the empty text and the list by
	 * hand, on top of the empty view set in onCreate.
	 */
	protected void rebuildItemsListAndAdapter() {
		this.itemsList = getItemsList();
		if (this.adapter == null) {
			this.adapter = new ChecklistAdapter(this, this.itemsList);
		} else {
			this.adapter.changeItemsList(this.itemsList);
		}
		if (this.itemsList == null || this.itemsList.size() == 0) {
			this.textViewNoItems.setVisibility(View.VISIBLE);
			this.listView.setVisibility(View.GONE);
		} else {
			this.textViewNoItems.setVisibility(View.GONE);
			this.listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Scans the rows' checked flags rather than a separate ID list; returns null when none are
	 * checked, which onClick treats as no selection.
	 */
	private long[] getCheckedItemIds() {
		ArrayList<Long> itemArray = new ArrayList<Long>();
		if (this.itemsList != null && this.itemsList.size() > 0) {
			for (int itemCount = 0; itemCount < this.itemsList.size(); itemCount++) {
				ChecklistItem item = this.itemsList.get(itemCount);
				if (item.getIsChecked()) {
					itemArray.add(new Long(item.getId()));
				}
			}
		}
		if (itemArray.size() == 0) {
			return null;
		}
		long returnItemArray[] = new long[itemArray.size()];
		for (int i = 0; i < itemArray.size(); i++) {
			returnItemArray[i] = itemArray.get(i);
		}
		return returnItemArray;
	}
	
	/**
	 * Every row starts unchecked, and each call yields fresh items, so a rebuild clears the
	 * selection.
	 */
	protected ArrayList<ChecklistItem> getItemsList() {
		List<PVOCartonContents> pvoCartonContentsList = BusinessRulesPVO.getCartonContentsItemsList(false, this.customerID);
		ArrayList<ChecklistItem> returnList = new ArrayList<ChecklistItem>();
		if (pvoCartonContentsList != null && pvoCartonContentsList.size() > 0) {
			for (int itemCount = 0; itemCount < pvoCartonContentsList.size(); itemCount++) {
				PVOCartonContents cartonContentItem = pvoCartonContentsList.get(itemCount);
				ChecklistItem item = new ChecklistItem();
				item.setIsChecked(false);
				item.setId(cartonContentItem.getCartonContentID());
				item.setDescription(cartonContentItem.getCartonContentDescription());
				returnList.add(item);
			}
		}
		return returnList;
	}

	/**
	 * Replaces the footer's contents with the Hide and Cancel buttons, which onClick tells apart
	 * by their tags.
	 */
	private void setupFooter() {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.weight = (float) 0.5;

		this.hideSelectedItems = new Button(this);
		this.hideSelectedItems.setText("Hide selected items");
		this.hideSelectedItems.setLayoutParams(p);
		this.cancel = new Button(this);
		this.cancel.setText("Cancel");
		this.cancel.setLayoutParams(p);

		this.hideSelectedItems.setTag("hide");
		this.hideSelectedItems.setOnClickListener(this);

		this.cancel.setTag("cancel");
		this.cancel.setOnClickListener(this);

		LinearLayout ll = this.findViewById(R.id.pvoLinearLayoutFooter);
		ll.removeAllViews();
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.addView(this.hideSelectedItems);
		ll.addView(this.cancel);

	}

	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag != null && tag.getClass().equals(String.class)) {
			String strTag = (String) tag;
			// Extras are copied only when the intent has any, so both results carry the caller's
			// extras or none.
			final PVOBundleSettings data = new PVOBundleSettings(new Intent());
			if (this.getIntent().getExtras() != null) {
				data.getIntent().putExtras(this.getIntent().getExtras());
			}

			if (strTag.equalsIgnoreCase("hide")) {
				// Taken before the dialog opens; the confirm handler hides exactly these IDs.
				final long[] checkedItems = this.getCheckedItemIds();
				if (checkedItems == null || checkedItems.length == 0) {
					new AlertDialog.Builder(this)
						.setTitle("No Items Selected")
						.setMessage("You must select one or more items before tapping the Hide button.")
						.setPositiveButton("Ok", null)
						.show();
				} else {
					new AlertDialog.Builder(this)
						.setMessage("Are you sure that you would like to remove the checked items from the visible carton contents list?")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Hide all of the checked items.
										for (long itemID : checkedItems) {
											// Each ID is hidden in its own call, and the screen
											// finishes only after the whole loop.
											BusinessRulesPVO.hideUnhideCartonContent(itemID, true);
										}
										
										PVOCartonContentsMaintenanceActivity.this.setResult(RESULT_OK, data.getIntent());
										finish();
									}
								})
						.setNegativeButton("No", null)
						.show();
				} 
			} else if (strTag.equalsIgnoreCase("cancel")) {
				this.setResult(RESULT_CANCELED, data.getIntent());
				finish();
			}
		}
	}

	/**
	 * Left empty: views and data are set up in onCreate and rebuildItemsListAndAdapter.
	 */
	@Override
	protected void bindView() {
		
	}

	@Override
	protected void getData() {
		return;
	}

	@Override
	protected boolean saveData() {
		return false;
	}

	/**
	 * Flips the row's stored flag and its checkbox together; the stored flag is what
	 * getCheckedItemIds reads.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		ChecklistItem item = adapter.getItem(position);
		if (item != null) {
			item.setIsChecked(!item.getIsChecked());
			((CheckBox) v.findViewById(R.id.checkBox1)).setChecked(item.getIsChecked());
		}
	}
}
