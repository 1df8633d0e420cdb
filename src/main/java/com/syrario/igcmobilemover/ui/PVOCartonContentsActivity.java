/*
 * Shows the carton contents recorded for one inventory item as a list. The user can add contents
 * through a checklist screen, open or create a per-content inventory item, delete contents, and
 * finish the item. getData loads the contents and restores each row's visited check from the
 * stored visited-id list. bindView wraps that same list in PVOCartonContentsAdapter, tapping a row
 * marks it visited, and saveData writes the marked ids back. Continue either opens the exceptions
 * chooser or marks the item done and returns to the item list, depending on a flag read in
 * onCreate.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOInventoryItemsDao;
import com.syrario.igcmobilemover.dataaccess.survey.ItemDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.survey.RoomDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOCartonContents;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryCartonContent;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;
import com.syrario.igcmobilemover.ui.utils.LaunchExceptionsUtil;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.ArrayList;
import java.util.List;

public class PVOCartonContentsActivity extends MMBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{														 
	/**
	 * Id of the inventory item whose contents are listed; new contents are linked to it and it is
	 * marked done on Continue.
	 */
	private long pvoitemId;
	private long itemId;
	private long customerId;
	private boolean hasException;
	/**
	 * Read once in onCreate, but the tap and context-menu handlers query AppFunctionality again
	 * instead of using this field.
	 */
	private boolean useExpandedCartonContents;
	
	private ListView listView;
	private TextView textViewNoItems;
	public static final String NoItemsFound = "No Carton Contents added to view.";
	private PVOCartonContentsAdapter adapter;
	/**
	 * The adapter reads this same list object, so replacing it through getData needs a new adapter
	 * before the screen reflects it.
	 */
	private List<PVOInventoryCartonContent> items;
	
	private Button continueButton;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        PVOBundleSettings settings = new PVOBundleSettings(getIntent());
        
        customerId = settings.getCustomerID();
        useExpandedCartonContents = AppFunctionality.useExpandedCartonContents(customerId);
        pvoitemId = settings.getPVOItemid();
        itemId = settings.getItemid();		
		// Holds the negation of the bundle's item-has-exceptions flag; handleContinueClick treats
		// true as the cue to show the exceptions chooser rather than finishing the item.
		hasException = !settings.getItemHasExceptions();
		
		setContentView(R.layout.pvo_simple_list_layout);
        this.listView = findViewById(android.R.id.list);
        this.listView.setOnItemClickListener(this);
        
        // Makes a long press on a row call onCreateContextMenu, which builds the Delete and
        // Content Details menu.
        registerForContextMenu(listView);
        
        FloatingActionButton fab = findViewById(R.id.fabBtn);
        fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchAddCartonContent();
			}
		});
	}
	
	@Override
	public void onClick(View v)
	{
		Object tag = v.getTag();
		// Only String tags are acted on; views with no tag or another tag type are ignored.
		if (tag != null && tag.getClass().equals(String.class))
		{
			String tagValue = (String) tag;
			
			// Compared ignoring case, so the footer button's lowercase "continue" tag still
			// reaches this branch.
			if (tagValue.equalsIgnoreCase("Continue"))
			{
				handleContinueClick();
			}else if (tagValue.equalsIgnoreCase("Add")) {
				launchAddCartonContent();
			}

		}
	} 
	
	private void handleContinueClick()
	{
		PVOBundleSettings settings = new PVOBundleSettings(getIntent());

		if (hasException) {
			LaunchExceptionsUtil utility = new LaunchExceptionsUtil(settings, this, new LaunchExceptionsUtil.OnLaunchExceptionsResult() {
				@Override
				public void launchExceptions(int exceptionFormMode) {
					// -1: no action, 0: wheel, otherwise buttons
					if(exceptionFormMode != -1 )
						PVOCartonContentsActivity.this.launchExceptions(exceptionFormMode == 0);
				}
			});
			utility.show();
		} else {
			// CLEAR_TOP brings an existing item-list activity forward and closes the activities
			// above it, rather than stacking a new copy.
			BusinessRulesPVO.markPVOInventoryItemDoneWorking(pvoitemId);
			startActivity(new Intent(this, PVOItemsListForResultActivity.class)
					.putExtras(getIntent().getExtras())
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}

	private void launchExceptions(boolean launchWheel)
	{
		PVOBundleSettings settings;
		PVOInventoryItem item;
		boolean isRiderDamage = false;
		
		// Rider damage stays false when rider exceptions are disabled or the item's load cannot be
		// found.
		if (AppFunctionality.disableRiderExceptions() == false)
		{
			item = BusinessRulesPVO.getPVOInventoryItem(pvoitemId);
			PVOLoad load = BusinessRulesPVO.getPVOLoadForPVOLoadId(MMDatabaseHelper.getSurveyDb(), item.getPVOLoadID());
	
			if (load != null)
			{
				// location id 6 is the colli location
				boolean isColliTagged = load.getReceivedFromPVOLocationId() == 6 && load.getPvoLocationId() != 6;
				// For example, a load received from location 6 and now at location 3, for an item
				// with content id 0, is a candidate; it stays rider damage only if the receivable
				// lookup below finds a match.
				isRiderDamage = isColliTagged && item.getPvoInventoryContentID() <= 0;
				
				if (isRiderDamage == true)
				{
					// The match uses the customer, the load's source location, and the item's
					// number, lot and tag color.
					isRiderDamage = 
						BusinessRulesPVO.hasPVOReceivableItem(
												customerId, 
												load.getReceivedFromPVOLocationId(), 
												item.getItemNumber(),
												item.getLotNumber(), 
												item.getTagColor());
				}
			}
		}

		Intent i;
		if (launchWheel)
		{
			i = new Intent(this, PVOExceptionsWheelActivity.class);
			settings = new PVOBundleSettings(i);
			settings.getIntent().putExtras(this.getIntent().getExtras());
		}else
		{
			i = new Intent(this, PVOExceptionsButtonActivity.class);
			settings = new PVOBundleSettings(i);
			settings.getIntent().putExtras(this.getIntent().getExtras());

		}
		
		// The current screen's extras are copied first, so these explicit values override any
		// same-named extras.
		Intent newIntent = settings
						.setIsDestinationDamage(false)
						.setIsRiderDamage(isRiderDamage)
						.setQuickScanMode(false)
						.setHideNextItem(false)
						.setCustomerID(customerId)
						.getIntent();
		
		startActivity(newIntent);	
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		PVOInventoryCartonContent content = (PVOInventoryCartonContent) adapter.getItem(position);
		// A true tag is the visited mark: the adapter shows a check for it, and saveData persists
		// it later.
		content.setTag(true);
		adapter.notifyDataSetChanged();
		
		PVOBundleSettings settings = new PVOBundleSettings(getIntent());
		// Without expanded carton contents, a tap only marks the row visited.
		if (AppFunctionality.useExpandedCartonContents(customerId)) {
			launchCartonContentDetail(settings, content);
		}
	}
	
	private void launchCartonContentDetail(PVOBundleSettings settings, PVOInventoryCartonContent content)
	{
		// item is the parent inventory item; itemForContent is the separate inventory item
		// recorded for this content, if one exists.
		PVOInventoryItem item = PVOInventoryItemsDao.getPVOInventoryItem(MMDatabaseHelper.getSurveyDb(), content.getPVOItemID());
		PVOInventoryItem itemForContent = PVOInventoryItemsDao.getPVOInventoryItemByContentID(MMDatabaseHelper.getSurveyDb(), content.getPVOInventoryContentId());
		// With no item yet for this content, one is created and saved with zero item and load ids,
		// copying room, item, lot, number, tag color and signature state from the parent.
		if (itemForContent == null)
		{
			itemForContent = new PVOInventoryItem();
			
			itemForContent.setPVOItemID(0);
			itemForContent.setPVOLoadID(0);
			itemForContent.setRoomID(item.getRoomID());
			itemForContent.setItemID(item.getItemID());
			itemForContent.setLotNumber(item.getLotNumber());
			itemForContent.setItemNumber(item.getItemNumber());
			itemForContent.setTagColor(item.getTagColor());
			itemForContent.setPvoInventoryContentID(content.getPVOInventoryContentId());
			itemForContent.setInventoriedAfterSignature(item.getInventoriedAfterSignature());
			itemForContent.setNewFlag(true);
			itemForContent.setDoneWorking(true);
			
			itemForContent.save();
		}

		// Room and item names are looked up from the parent's ids, and only when those ids are
		// positive; otherwise the descriptions stay as loaded.
		if (item.getRoomID() > 0)
		{		
			itemForContent.setRoomDescription(RoomDao.getRoomName(MMDatabaseHelper.getSurveyDb(), item.getRoomID()));
		}
		
		if (item.getItemID() > 0) {
			itemForContent.setItemDescription (ItemDao.getItem(MMDatabaseHelper.getSurveyDb(), item.getItemID(), customerId).getItemName());
		}
		
		itemForContent.setDoneWorking(true);
		
	
		PVOBundleSettings newSettings = new PVOBundleSettings(new Intent(this, PVOItemDetailsActivity.class)
			.putExtras(getIntent().getExtras()))
			.setPVOItemId(itemForContent.getPVOItemID())
			.setRoomName(itemForContent.getRoomDescription())
			.setItemName(itemForContent.getItemDescription())
			.setPVOLocationID(settings.getPVOLocationID())
			.setItemId(itemForContent.getItemID())
			.setIsVoidingTag(false);
		
		Intent i = newSettings.getIntent();
		startActivity(i);
	}

	private void setupFooter()
	{
		// Replaces whatever the footer holds with a single Continue button wired to this
		// activity's onClick.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		continueButton = new Button(this);
		continueButton.setText("Continue");
		continueButton.setLayoutParams(lp);
		continueButton.setCompoundDrawablesWithIntrinsicBounds(null, null,  getResources().getDrawable(R.drawable.ic_action_next_item_black), null);
		continueButton.setTag("continue");
		continueButton.setOnClickListener(this);

		LinearLayout linearLayout = findViewById(R.id.pvoLinearLayoutFooter);
		linearLayout.removeAllViews(); 
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(continueButton);
	}
	
	private void launchAddCartonContent()
	{
		// The checklist returns the chosen carton content ids, which onActivityResult turns into
		// saved content rows.
		Intent intent = new PVOBundleSettings(new Intent(this.getApplicationContext(), PVOCartonContentsChecklistActivity.class))
		.setCartonContentForHiding(false)
		.setCustomerID(customerId)
		.getIntent();
		
		startActivityForResult(intent, PVOCartonContentsChecklistActivity.CARTON_CONTENTS_CHECKLIST_CALLED_FOR_RESULT_CODE);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// Cancelled or failed results are ignored, so nothing is saved.
    	if (resultCode == RESULT_OK)
    	{
    		PVOBundleSettings settings = new PVOBundleSettings(data);
    		
	    	if (requestCode == PVOCartonContentsChecklistActivity.CARTON_CONTENTS_CHECKLIST_CALLED_FOR_RESULT_CODE)
	    	{
	    		long[] cartoncontentids = settings.getCartonContentIds();
	    		if (cartoncontentids != null && cartoncontentids.length > 0)
	    		{
	    			for (int i = 0; i < cartoncontentids.length; i++) {
	    				long id = cartoncontentids[i];
	    				// Non-positive ids are skipped; each positive id becomes a new content row
	    				// linked to pvoitemId.
	    				if (id > 0) {
	    					PVOInventoryCartonContent content = new PVOInventoryCartonContent();
	    					content.setPVOItemID(pvoitemId);
	    					content.setCartonContent(new PVOCartonContents());
	    					content.getCartonContent().setCartonContentID(id);
	    					
	    					content.save();
	    				}
	    			}
	    		}
	    	}
    	}
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)  {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pvo_carton_contents_summary_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.pvo_carton_contents_complete) {
            handleContinueClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	 public void onCreateContextMenu(ContextMenu menu,                                  
			 View v,                                  
			 ContextMenu.ContextMenuInfo menuInfo)
	 {	
		handleCreateContextMenu(menu, v, menuInfo);
		
		 super.onCreateContextMenu(menu, v, menuInfo);
	 }
	
	 protected void handleCreateContextMenu(ContextMenu menu,                                  
			 View v,                                  
			 ContextMenu.ContextMenuInfo menuInfo)
		 {
		 // onContextItemSelected dispatches on these titles as text, so a renamed title must be
		 // changed in both places.
		 if (AppFunctionality.useExpandedCartonContents(customerId)) {
			 menu.add("Content Details");
		 }
		 menu.add("Delete");
	 }
	 
	 @Override
	 public boolean onContextItemSelected(MenuItem item)
	 {
		 // The menu position is taken as an index into the adapter's current list.
		 AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		 PVOInventoryCartonContent listItem = (PVOInventoryCartonContent)adapter.getItem(info.position);
		 
		 if (item.getTitle().toString().equalsIgnoreCase("Delete"))
		 {
			 if (listItem != null)
			 {
				 if (listItem.delete())
				 {
					 // getData assigns a fresh list, and the old adapter still points at the
					 // previous one, so a new adapter is bound.
					 getData();
					 adapter = new PVOCartonContentsAdapter(this, items);
					 this.listView.setAdapter(adapter);
				 }
			 }
		 }else if(item.getTitle().toString().equalsIgnoreCase("Content Details"))
		 {
			 PVOBundleSettings settings = new PVOBundleSettings(getIntent());
			 this.launchCartonContentDetail(settings, listItem);
		 }
		 
		 return super.onContextItemSelected(item);
	 }
	 
		@Override
		protected boolean saveData() {
			// Collects the ids of rows whose tag is Boolean true; with an empty or missing list
			// the stored visited ids are left untouched.
			if (items != null && items.size() > 0) {
		 		ArrayList<Long> inventoryContentIds = new ArrayList<Long>();
				for (PVOInventoryCartonContent content : items) {
					if (content.getTag() != null &&
						Boolean.class.isInstance(content.getTag()) &&
						(Boolean) content.getTag() == true
					) {
						inventoryContentIds.add(content.getPVOInventoryContentId());
					}
				}
		 		
				BusinessRulesPVO.setVisitedCartonContents(inventoryContentIds);
		 	}
			return false;
		}

		@Override
		protected void bindView() {
	 		// Reads items, so getData must have filled it; a null list would fail at the size
	 		// check below.
	 		adapter = new PVOCartonContentsAdapter(this, items);
	 		this.listView.setAdapter(adapter);
	 		
			textViewNoItems = findViewById(android.R.id.empty);
			textViewNoItems.setText(NoItemsFound);
			
			this.listView.setEmptyView(textViewNoItems);
			
			// In quick-conditions mode, an item with no contents opens the add checklist straight
			// away.
			if (
				BusinessRulesPVO.getPVODriver().isQuickConditions() && 
				items.size() == 0
			) {
				launchAddCartonContent();
			}
		}

		@Override
		protected void getData() {
			items = BusinessRulesPVO.getCartonContentsForItem(pvoitemId, customerId);
			//assign checked value
	 		ArrayList<Long> visitedItems = BusinessRulesPVO.getVisitedCartonContents();
	 		// When no visited list is stored, every row starts unchecked.
	 		for (PVOInventoryCartonContent content : items) {
	 			if (
	 				visitedItems != null &&
	 				visitedItems.contains(content.getPVOInventoryContentId())
	 			) {
	 				content.setTag(true);
	 			} else {
	 				content.setTag(false);
	 			}
	 		}
		}
}
