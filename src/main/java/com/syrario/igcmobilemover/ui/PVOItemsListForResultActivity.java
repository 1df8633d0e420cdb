/*
 * Shows the items that can be picked for one room or location as a row of tabs, each backed by a
 * PVOItemsListForResultFragment, with a shared search box and an add button. getData decides which
 * tabs exist and stores their ids in segments. initializeTabControls turns segments into tabs and
 * keeps currentTab in step with the selected tab. currentTab is seeded from the launching intent,
 * kept across state saves, and read by the search watcher and the add button. When a new item is
 * added, the activity relaunches itself on the All tab and finishes, so the lists are reloaded.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.ItemTypes;
import com.syrario.igcmobilemover.datamodel.SurveyedItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.ArrayList;
import java.util.List;

public class PVOItemsListForResultActivity extends MMBaseActivity {
	public static final String DATA_SELECTION = "DataSelection";
	/**
	 * Request code for AddItemActivity, matched in onActivityResult.
	 */
	public static final int REQUEST_NEW_ITEM = 123;
	/**
	 * The DATA_* and *_BUTT values are tab ids: each is used as the tab tag, as the fragment tag,
	 * and as the fragment's RoomDataSelection argument.
	 */
	public static final int DATA_ROOM = 0;
    public static final int DATA_ALL = 1;
    public static final int DATA_CP = 2;
    public static final int DATA_PBO = 3;
    public static final int DATA_DONE = 4;
    public static final int FAV_BUTT = 5;
    public static final int SRVY_BUTT = 6;
	private long customerId;
	private long cubeSheetId;
	private long roomId;
	private String roomName;
	private int currentTab;
	private boolean showRoomItems;
	private boolean showCPItems;
	private boolean showPBOItems;
	private boolean showSurveyedItems;
	
	private TextView surveySearchBox;
	private FragmentTabHost tabHost;
	
	/**
	 * Ordered tab ids for this screen, rebuilt by getData and read by initializeTabControls.
	 */
	private List<Integer> segments = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pvo_item_select_tab_layout);
		tabHost = findViewById(android.R.id.tabhost);
		
		FloatingActionButton fb = findViewById(R.id.fabBtn);
		
		if(fb!=null) {
			fb.setVisibility(View.VISIBLE);
			fb.setOnClickListener(new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					handleAddItemClick();
				}});
		}
		
		PVOBundleSettings metaData = new PVOBundleSettings(getIntent());
		this.customerId = metaData.getCustomerID();
		cubeSheetId = metaData.getCubeSheetId();
		roomId = metaData.getRoomId();
		roomName = metaData.getRoomName();
		// Initial tab; onRestoreInstanceState can replace it, and getData moves it off DATA_ROOM
		// when there is no room.
		this.currentTab = metaData.getRoomDataSelection();
		if(metaData.getRoomId() > 0){
			this.setTitle(roomName);
		}
		else{
			// With no positive room id, the title comes from the location type of the PVO load
			// named in the intent.
			this.setTitle(BusinessRulesPVO.getPVOLoadForPVOLoadId(MMDatabaseHelper.getSurveyDb(), metaData.getPVOLoadId())
					.getLocationTypeName());
		}

		surveySearchBox = findViewById(R.id.surveySearchBox);
		surveySearchBox.addTextChangedListener(filterTextWatcher);
		surveySearchBox.setVisibility(View.VISIBLE);

		PVOInventoryData inventoryData = BusinessRulesPVO.getPVOInventoryData(MMDatabaseHelper.getSurveyDb(), customerId);
		int nextItemNumberInt = inventoryData.getNextItemNumber();
        String nextItemNumber = String.valueOf(nextItemNumberInt);
		nextItemNumber = BusinessRulesPVO.paddedItemNumber(nextItemNumber);
		// This appends the padded next item number to the title set above.
		this.setTitle(this.getTitle() + " : " + nextItemNumber);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initializeTabControls();
	}
	
	/**
	 * Builds tabs from segments; if segments is still empty when this runs, no tabs are added.
	 */
	private void initializeTabControls() {
		// setup is repeated on every resume, but tabs are only added while the widget has none, so
		// resuming does not duplicate them.
		this.tabHost.setup(this, this.getSupportFragmentManager(), android.R.id.tabcontent);
		if (tabHost.getTabWidget().getTabCount() == 0) {
			for (int i = 0; i < this.segments.size(); ++i) {
				final int buttonName = segments.get(i);
				TabHost.TabSpec spec = tabHost.newTabSpec(Integer.toString(buttonName));
				spec.setIndicator(getTabIndicator(buttonName));
				Bundle args = new Bundle();
				args.putInt("RoomDataSelection", buttonName);
				this.tabHost.addTab(spec, PVOItemsListForResultFragment.class, args);
				View tab = tabHost.getTabWidget().getChildTabViewAt(i);
				// Child tab views are indexed in the same order the tabs were added, so index i is
				// the tab just created.
				registerForContextMenu(tab);
				tab.setTag(buttonName);
			}
			this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					// The tab id is the decimal form of the segment value, so parsing it gives
					// back DATA_* or *_BUTT.
					currentTab = Integer.parseInt(tabId);		
				} 
			});
		}	
		// Selects the tab whose tag matches currentTab; for example, a currentTab of 2 selects the
		// CP tab when CP items are shown.
		this.tabHost.setCurrentTabByTag(Integer.toString(currentTab));
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored so the same tab is selected again after the activity is recreated.
		outState.putInt(DATA_SELECTION, currentTab);
		
		super.onSaveInstanceState(outState);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Overrides the selection taken from the intent in onCreate.
		currentTab = savedInstanceState.getInt(DATA_SELECTION);

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void bindView() {
	}

	@Override
	protected void getData() {
		PVOBundleSettings metaData = new PVOBundleSettings(getIntent());
		//
    	// Are the item types allowed and are they allowed to see the segment
    	//
		ItemTypes itemTypes = AppFunctionality.getItemTypes(customerId, BusinessRulesPVO.getPVODriverType());

		// If no items exist in the allowed items define the fragment segment 
		this.showCPItems = true;
		this.showPBOItems = true;		
		
		this.showRoomItems = roomId > 0;
		if(itemTypes != null){

        	// A non-empty allowed list works as a whitelist. For example, allowed {2} with no
        	// hidden types hides CP and keeps PBO.
        	if (itemTypes.getAllowedItemTypes().length > 0) {
        		if(!itemTypes.isAllowedItemType(1)){
        			this.showCPItems = false;
        		}
        		if(!itemTypes.isAllowedItemType(2)){
        			this.showPBOItems = false;
        		}
        	}

        	// Hidden types are removed even if they are also allowed.
        	if (itemTypes.getHiddenItemTypes().length > 0) {
        		if (itemTypes.isHiddenItemType(1)) {
        			this.showCPItems = false;
        		}
        		if (itemTypes.isHiddenItemType(2)) {
        			this.showPBOItems = false;
        		}
        	}
		}
		
		BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), customerId);
		SurveyedItem[] surveyItems = BusinessRulesPVO.getSurveyedItemsList(this.cubeSheetId, roomId,itemTypes, customerId);
		// The Surveyed tab needs both the intent's surveyed flag and at least one surveyed item.
		if(metaData.isRoomSurveyed() && surveyItems.length > 0){
			this.showSurveyedItems = true;
		}
		else{
			this.showSurveyedItems = false;
		}
		
		this.segments.clear();
		if (this.showRoomItems) {
			this.segments.add(DATA_ROOM);
		}
		else{
			// Without a room tab there is no DATA_ROOM tag to select, so the selection falls back
			// to All.
			if (currentTab == DATA_ROOM){
				currentTab = DATA_ALL;
			}
		}
		
		this.segments.add(DATA_ALL);
		
		if(this.showCPItems){
			this.segments.add(DATA_CP);
		}
		
		if(this.showPBOItems){
			this.segments.add(DATA_PBO);
		}

		// All and Fav are always present. For example, with a room, CP and PBO allowed and
		// surveyed items present, the result is [0, 1, 2, 3, 5, 6].
		this.segments.add(FAV_BUTT);

		
		if(this.showSurveyedItems){
			this.segments.add(SRVY_BUTT);
		}
		
	}	

	public String getSearchQuery() {
		return this.surveySearchBox.getText().toString();
		
	}

	@Override
	protected boolean saveData() {
		return true;
	}
    
    private void handleAddItemClick() {
    	saveData();
		// The add button acts on the current tab. Favorites opens the favorites setup, Surveyed
		// refuses with a dialog, and any other tab opens AddItemActivity for a result.
		if(currentTab == FAV_BUTT){
			startActivity(new PVOBundleSettings(new Intent(this.getApplicationContext(),
					PVOSetupFavoritesListActivity.class))
					.setCustomerID(customerId)
		    		.getIntent());
		}
		else if (currentTab == SRVY_BUTT) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("Action Not Allowed");
				dialog.setMessage("You cannot add an item to the Surveyed Rooms list");
				dialog.setPositiveButton("OK", null);
				dialog.show();
		}else {
			// Forwards every extra of this activity, plus the room, cube sheet and customer; the
			// result comes back under REQUEST_NEW_ITEM.
			startActivityForResult(
					new Intent(this, AddItemActivity.class)
					.setAction(Intent.ACTION_INSERT)
					.putExtras(getIntent().getExtras())
					.putExtra("RoomId", roomId)
					.putExtra("RoomName", roomName)
					.putExtra("CubeSheetId", cubeSheetId)
					.putExtra("CustomerID", customerId)
			, REQUEST_NEW_ITEM);
		}
    }
    
	// create an OnActivityResult handler to process results as they return. 
    @Override 
    protected void onActivityResult(int requestCode, 
    		int resultCode, Intent data) { 
    	super.onActivityResult(requestCode, resultCode, data); 
		PVOBundleSettings metaData = new PVOBundleSettings(getIntent());

    	// Any other request code or result code leaves the screen unchanged.
    	if(requestCode == REQUEST_NEW_ITEM){
    		if(resultCode == RESULT_OK){ 
        		currentTab = DATA_ALL;	        			
        		saveData();
    			
    			// Starts a fresh copy of this screen with the same extras, the All tab selected
    			// and the same PVO location, then finishes this copy, so the new item is loaded by
    			// new fragments.
    			startActivity(
    					new PVOBundleSettings(
    							new Intent(this, PVOItemsListForResultActivity.class)
    							.putExtras(this.getIntent().getExtras())
    							).setRoomDataSelection(currentTab)
    							.setPVOLocationID(metaData.getPVOLocationID())
    		    					.getIntent()
    							.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
    							.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
    		    				);
    			finish();
        	}

    	}
	}    
    
	@Override
	protected void onDestroy() {
		// Detaches the watcher registered in onCreate.
		surveySearchBox.removeTextChangedListener(filterTextWatcher);
		super.onDestroy();
	}
				
	private TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
	        // Only the visible tab's fragment is filtered at once; FragmentTabHost tags each
	        // fragment with its tab tag. Other tabs pick up the query through getSearchQuery when
	        // they build their adapter.
	        PVOItemsListForResultFragment fragment = (PVOItemsListForResultFragment)getSupportFragmentManager().findFragmentByTag(String.valueOf(currentTab));
	        if (fragment != null) {
	            fragment.addFilterToAdapter(s.toString());
	        }
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};
	
	@Override
	  public void onBackPressed() {
	    // Does not call super. Returns to the room contents list with the same extras; CLEAR_TOP
	    // removes the activities above an existing instance of that screen in the task.
	    startActivity(
	    		new Intent(this, PVORoomContentsListActivity.class)
	    		.putExtras(getIntent().getExtras())
	    		.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
	    	);
	  }

    /**
     * Maps a tab id to its label; an unknown id gives an empty label.
     */
    public String getTabIndicator(int tab) {
        switch(tab){
        case(FAV_BUTT):
        	return "Fav";
        case(DATA_ALL):
        	return "All";
        case(DATA_CP):
        	return "CP";
        case(DATA_PBO):
        	return "PBO";
        case(SRVY_BUTT):
        	return "Srvy";
        case(DATA_ROOM):
        	return "Typ";
        }
		// Reached only for ids outside the six cases above.
		return "";        	
    }
}
