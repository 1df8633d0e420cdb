/*
 * Shows one tab's list of selectable items and opens the item details screen when a row is tapped.
 * The tab id comes from the fragment arguments, and the customer, room, cube sheet and PVO
 * location ids come from the host activity's intent. getData loads the items through
 * BusinessRules, and bindView wraps them in a PVOItemSelectListAdapter. The adapter is filtered
 * with the host's current search text when it is created, and again later through
 * addFilterToAdapter.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.datamodel.SurveyedItem;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

public class PVOItemsListForResultFragment extends Fragment{
	private View fragmentView;
	private long customerId;
	private long roomID;
	private long pvoLocationID;
	private long cubeSheetID;
	private int roomDataSelection;
	private SurveyedItem[] items;
	private ListView listView;
	private PVOItemSelectListAdapter adapter;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
		// Inflate the layout for this fragment
    	fragmentView = inflater.inflate(R.layout.pvo_item_for_result, container, false);
		Bundle args = this.getArguments();
		PVOBundleSettings metaData = new PVOBundleSettings(this.getActivity().getIntent());
		// The host puts this value under this key for each tab; it selects which item set getData
		// loads.
		this.roomDataSelection = args.getInt("RoomDataSelection");
		this.customerId = metaData.getCustomerID();
		this.pvoLocationID = metaData.getPVOLocationID();
		this.roomID = metaData.getRoomId();
		this.cubeSheetID = metaData.getCubeSheetId();

		getData();

		bindView();
		
		return fragmentView;
	}

	/**
	 * Reloads the items and replaces the adapter, using the ids already held in the fields.
	 */
	public void refreshListViewAfterRotate() {
		getData();
		bindView();
	}

	public void addFilterToAdapter(String query) {
		// The adapter is null when the tab has no items, and then the query is ignored.
		if (this.adapter != null) {
			this.adapter.getFilter().filter(query);
		}		
	}

	private void getFilterForAdapter() {
		// Assumes the host is PVOItemsListForResultActivity; any other host causes a
		// ClassCastException here.
		PVOItemsListForResultActivity activity = (PVOItemsListForResultActivity)getActivity();
		if (activity != null) {
			String query = activity.getSearchQuery();
			addFilterToAdapter(query);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outstate){
		super.onSaveInstanceState(outstate);
		
		outstate.putLong("CustomerId", customerId);
		outstate.putInt("RoomDataSelection", this.roomDataSelection);
		outstate.putLong("PVOLocationID", this.pvoLocationID);
		outstate.putLong("RoomID", this.roomID);
		outstate.putLong("CubesheetID", this.cubeSheetID);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}
    
	public void createAdapter() {
		if(this.items != null && this.items.length > 0){
			// The last argument is true only for the Surveyed tab.
			adapter = new PVOItemSelectListAdapter(this.getActivity(), this.items,this.roomDataSelection == PVOItemsListForResultActivity.SRVY_BUTT);
			// The filter is applied before the adapter is attached, so the list opens already
			// narrowed by text typed on another tab.
			getFilterForAdapter();							
			this.listView.setAdapter(adapter);
		} else {
			// With null or no items, the adapter is removed and the list shows the empty view set
			// in bindView.
			adapter = null;
			this.listView.setAdapter(null);
		}
	}
	
	protected void bindView() {
		listView = fragmentView.findViewById(android.R.id.list);// in fragment, must call view.findViewById, in activity, must call findViewById
		listView.setEmptyView(fragmentView.findViewById(android.R.id.empty)); 
		createAdapter();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	   			// The position refers to the adapter's filtered rows, not to the full
        	   			// items array.
        	   			SurveyedItem item = adapter.getItem(position);
        	   			handleItemClick(item);
             }
        });
	}

	public void handleItemClick(SurveyedItem item) {
		// Ignores null and the placeholder row whose name matches the message, in any case. The
		// details intent carries all host extras, with this fragment's ids and tab and the chosen
		// item written over them, and a PVOItemId of -1.
		if(item != null && !item.getItemName().equalsIgnoreCase("No items found in category.")){
			// this intent starts in the item entry methods activity
			startActivity(
					new PVOBundleSettings(
							new Intent(getActivity(),
									PVOItemDetailsActivity.class)
							.putExtras(getActivity().getIntent().getExtras())
							).setCustomerID(customerId)
							.setRoomId(roomID)
							.setItemId(item.getItemId())
							.setItemName(item.getItemName())
							.setIsCrate(item.isCrate())
							.setPVOLocationID(pvoLocationID)
							.setHasCartonContents(item.isCartonCP())										
							.setRoomDataSelection(this.roomDataSelection)
							.setPVOItemId(-1L)
		    						.getIntent()
		    		);		
		}
	}
	
	protected void getData() {
		// The result depends on roomDataSelection, so each tab loads its own item set.
		this.items = BusinessRules.getItemsForSelectList(customerId, this.cubeSheetID, roomID, pvoLocationID, roomDataSelection);
	}

	/**
	 * Saves nothing and reports false.
	 */
	protected boolean saveData() {
		//do nothing here
		return false;
	}
}
