/*
 * Shows the customer's items, loaded with BusinessRules.getItems and its flag set to false.
 * Tapping one returns its row id as "itemid" with RESULT_OK, and the activity finishes.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.MMAlphaBetSimpleCursorAdapter;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

public class ItemSelectionListActivity extends MMBaseListActivity{
	
	private Cursor itemsCursor;

  	private ListView listView;
  	
  	private long customerID;
  	
  	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
       
        PVOBundleSettings settings = new PVOBundleSettings(getIntent());
        customerID = settings.getCustomerID();
        
        itemsCursor = BusinessRules.getItems(MMDatabaseHelper.getSurveyDb(),false, customerID);
        // Ties the cursor's lifecycle to the activity.
        startManagingCursor(itemsCursor);
        MMAlphaBetSimpleCursorAdapter adapter = new MMAlphaBetSimpleCursorAdapter(this, android.R.layout.simple_list_item_1, itemsCursor,  new String[] {"ItemName"}, new int[] {android.R.id.text1});
        
        setListAdapter(adapter);
        listView = getListView();
        listView.setFastScrollEnabled(true);
        setTitle("Select Item");
    }
   
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	
    	// The id is the row id the adapter reports for the tapped position.
    	setResult(RESULT_OK, new Intent().putExtra("itemid", id));
    	
    	finish();
    }  
    
    
	/**
	 * The load, bind and save hooks are no-ops for this list.
	 */
	protected void bindView() {
	
	}

	protected void getData() {
	}

	@Override
	protected boolean saveData() {
		
		return false;
	}
}
