/*
 * Lists the bulky item kinds for a navigation item and opens a summary screen for the chosen kind.
 * onCreate reads the customer, origin flag and nav item from the intent, getData fills bulkyItems
 * from the business rules, and bindView puts that list into an MMArrayAdapter. Each row shows the
 * kind's name and the number of stored items of that kind for this customer, which is queried from
 * the database whenever the row is bound.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOBulkyInventoryItemDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Item;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.lang.reflect.Method;
import java.util.List;

public class PVOBulkyInventoryActivity extends MMBaseActivity {
	
	private List<Item> bulkyItems;
	private MMArrayAdapter<Item> arrayAdapter;
	private boolean isOrigin;
	private long customerID;
	private PVONavItems navItem;
	private ListView lv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_inventory_vehicle_list);
		
		PVOBundleSettings settings = new PVOBundleSettings(getIntent());
		this.customerID = settings.getCustomerID();
		this.isOrigin = settings.getIsOrigin();
		this.navItem = settings.getPVONavItem();
    }
	
	/**
	 * Row clicks index bulkyItems by position, so the adapter must be built on this same list. The
	 * carton bulky id goes forward as the inventory type, and an id of 1 also sets the
	 * auto-inventory flag.
	 */
	protected void bindView() {
    	this.lv= findViewById(android.R.id.list);
    	registerForContextMenu(lv);
    	
    	((TextView) findViewById(android.R.id.empty)).setText("To add a bulky item, tap the plus button.");
    	lv.setEmptyView(findViewById(android.R.id.empty));
    	
    	int layoutResourceId =
    			R.layout.pvo_simple_list_layout_item_with_drawableright;
    	List<Item> collection = this.bulkyItems;
    	int[] viewIds = { R.id.text1, R.id.text2 };
    	Class<Item> classType = Item.class;
    	MMArrayAdapter.ViewBinder<Item> viewBinder = getNewArrayAdapterViewBinder();

    	this.arrayAdapter =
    			new MMArrayAdapter<Item>(this, layoutResourceId, collection, classType, viewIds, viewBinder);
    	lv.setAdapter(this.arrayAdapter);
    	
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				Item selectedItem = bulkyItems.get(position);
				int pvoBlkInvItemID = selectedItem.getCartonBulkyId();
				startActivity(
						new PVOBundleSettings(new Intent(PVOBulkyInventoryActivity.this, PVOBulkyItemsSummaryActivity.class))
								.setCustomerID(customerID)
	     						.setIsOrigin(isOrigin)
	     						.setInventoryTypeId(pvoBlkInvItemID)
	     						.setIsAutoInventory((pvoBlkInvItemID == 1))
						        .setPVONavItem(navItem)
						        .getIntent());
    		}
    	});
	}
	
	/**
	 * The binder picks what to show by view id; text2 runs a count query on each bind, so a count
	 * of 3 shows as "3 Items". It returns true for every view, including ids it does not handle.
	 */
	private MMArrayAdapter.ViewBinder<Item> getNewArrayAdapterViewBinder() {
		
    	/* override ArrayAdapter ViewBinder to set text */
    	MMArrayAdapter.ViewBinder<Item> viewBinder = new MMArrayAdapter.ViewBinder<Item>() {

    		public boolean setViewValue(View view, Item object, Method methodPointer) {

    			/* use view ID to determine what used on row */
    			switch (view.getId()) {

    			/* set name */
    			case R.id.text1:
    				((TextView)view).setText(object.getItemName());
    				break;

    				/* set qty */
    			case R.id.text2:
    				int count = PVOBulkyInventoryItemDao.getPVOBulkyItemCount(MMDatabaseHelper.getSurveyDb(),
    						customerID, object.getCartonBulkyId());
    				((TextView)view).setText(String.valueOf(count) + " Items");
    				break;
    			}
    			return true;
    		}                                         
    	};	
    	
    	return viewBinder;
	}

	@Override
	protected void getData() {
		// The list depends only on the nav item, not on the customer.
		this.bulkyItems = BusinessRulesPVO.getAllWireframeItemsForNavItem(this.navItem);
	}
	
	@Override
	protected boolean saveData() {
		return false;
	}
}
