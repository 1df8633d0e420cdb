/*
 * Lists the inventory items passed in the PVO bundle, marks each one as selected when tapped, and
 * launches an exceptions screen for it once the user picks the wheel or button view. Selection
 * flags travel in the SelectedItems intent extra: onCreate reads them to mark items already
 * handled, and saveData writes the current flags back into this activity's intent. The footer
 * button opens the item list screen with the same extras, minus SelectedItems and with the item id
 * set to -1, then finishes this screen; back presses are ignored.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.ui.utils.LaunchExceptionsUtil;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.ArrayList;
import java.util.List;

public class PVOExceptionsListingActivity extends MMBaseListActivity implements View.OnClickListener {

	private ListView listView;
	private TextView header;
	private List<PVOInventoryItem> items;
	private QuickScanAdapter adapter;
	private Button doneButton;
	private long customerID;
	private int damagePref;
	/**
	 * Set when the footer button leaves the screen, which stops a later saveData call from writing
	 * flags back.
	 */
	private boolean buttonClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pvo_quick_scan_layout);

		// Initialize views
		listView = getListView();
		header = this.findViewById(R.id.pvoQuickScanTextViewHeader);
		doneButton = this.findViewById(R.id.pvoQuickScanButtonFooter);
		doneButton.setText("Next Item");
		header.setText("Exceptions");
		doneButton.setOnClickListener(this);

		// Initialize
		items = new ArrayList<PVOInventoryItem>();
		adapter = new QuickScanAdapter(this, items);
		setListAdapter(adapter);

		// Capture the PVO bundle
		PVOBundleSettings settings = new PVOBundleSettings(getIntent());
		customerID = settings.getCustomerID();
		long[] selections = settings.getPVOItemIdArray();
		damagePref = settings.getDamagePreference();

		// Previously selected items (if any)
		boolean[] selected = getIntent().getBooleanArrayExtra("SelectedItems");

		// Show already selected items (if any)
		PVOInventoryItem temp;
		for (int i = 0; i < selections.length; i++) {
			// Items are loaded in the order of the selected ids, so index i of SelectedItems
			// matches index i of the list.
			temp = BusinessRulesPVO.getPVOInventoryItem(selections[i]);
			if (selected != null && selected.length > i && selected[i]) {
				// Each item's tag holds a Boolean selected flag.
				temp.setTag(true);
			} else {
				temp.setTag(false);
			}
			items.add(temp);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Update adapter
		PVOInventoryItem item = (PVOInventoryItem) adapter.getItem(position);
		// The item is marked before the prompt appears, so it stays marked even if the prompt is
		// canceled.
		item.setTag(true);
		adapter.notifyDataSetChanged();

		// Prompt for the exceptions view to use for this item
		PVOBundleSettings settings = new PVOBundleSettings(getIntent());
		settings.setPVOItemId(item.getPVOItemID());

		LaunchExceptionsUtil dmgPref = new LaunchExceptionsUtil(settings, this, new LaunchExceptionsUtil.OnLaunchExceptionsResult() {

			@Override
			public void launchExceptions(int whichButton) {
				// -1 means the prompt was canceled, 0 selects the wheel view
				if (whichButton != -1) {
					// Button 0 picks the wheel view; any other choice that is not a cancel picks
					// the button view.
					PVOExceptionsListingActivity.this.launchExceptions((whichButton == 0) ? true : false);
				}
			}
		});
		dmgPref.show();
	}

	/**
	 * Copies every extra of this screen's intent, then sets the customer id, quick scan mode and
	 * hidden next item on the new intent.
	 */
	private void launchExceptions(boolean wheelSelected) {
		// Launch Exceptions for the selected item
		startActivity(new PVOBundleSettings(new Intent(this, wheelSelected ? PVOExceptionsWheelActivity.class
				: PVOExceptionsButtonActivity.class).putExtras(getIntent().getExtras())).setCustomerID(customerID)
				.setQuickScanMode(true).setHideNextItem(true).getIntent());
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.pvoQuickScanButtonFooter) {

			// Close this screen and return to the items list
			Intent i = new Intent(PVOExceptionsListingActivity.this, PVOItemsListForResultActivity.class)
					.putExtras(getIntent().getExtras());
			// Selection flags belong to this screen only, so they are not passed on.
			i.removeExtra("SelectedItems");
			PVOBundleSettings settings = new PVOBundleSettings(i).setPVOItemId(-1);
			startActivity(settings.getIntent());
			// Set before finishing so that a later saveData call skips storing flags.
			buttonClick = true;
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		buttonClick = false;
	}

	@Override
	protected void getData() {
		// No Code Needed
	}

	@Override
	protected void bindView() {
		// No Code Needed
	}

	protected boolean saveData() {
		// Remember which items have been selected
		if (!buttonClick && items != null && items.size() > 0) {
			boolean[] selected = new boolean[items.size()];
			int i = 0;
			for (PVOInventoryItem item : items) {
				// A missing or non-Boolean tag counts as false; e.g. tags true, null, false give
				// [true, false, false].
				selected[i++] = (item.getTag() == null || !Boolean.class.isInstance(item.getTag())) ? false
						: (Boolean) item.getTag();
			}
			// Flags are stored in this activity's own intent, under the key that onCreate reads.
			getIntent().putExtra("SelectedItems", selected);
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Cannot go backwards
		return;
	}
}
