/*
 * Lists the items for the customer named in the intent and lets the user hide or unhide one after
 * a confirmation dialog. The list is loaded with BusinessRules.getItems with its flag set to true.
 * On "Yes" the item is updated in the survey database, RESULT_OK is returned with a copy of the
 * incoming extras, and the activity finishes. The load, bind and save hooks do nothing here.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.MMAlphaBetSimpleCursorAdapter;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

public class ItemMaintenanceActivity extends MMBaseActivity implements AdapterView.OnItemClickListener {
	
	private Cursor itemsCursor;

  	private long customerID;
  	
  	private ListView listView;
  	
  	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_listview);
        
        PVOBundleSettings settings = new PVOBundleSettings(getIntent());
        customerID = settings.getCustomerID();
               
        itemsCursor = BusinessRules.getItems(MMDatabaseHelper.getSurveyDb(),true, customerID);	
        // Ties the cursor's lifecycle to the activity.
        startManagingCursor(itemsCursor);
        MMAlphaBetSimpleCursorAdapter adapter = new MMAlphaBetSimpleCursorAdapter(this, android.R.layout.simple_list_item_1, itemsCursor,  new String[] {"ItemName"}, new int[] {android.R.id.text1});

        listView =findViewById( android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setTextFilterEnabled(true);
		listView.setFastScrollEnabled(true);
		listView.setEmptyView(findViewById(android.R.id.empty));  
    }
  	
  	 /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	// The result carries a copy of this activity's extras, so the caller gets its own bundle
    	// back.
    	PVOBundleSettings settings = new PVOBundleSettings(new Intent());
		if (getIntent().getExtras() != null)
			settings.getIntent().putExtras(getIntent().getExtras());
		
		final PVOBundleSettings bundleSettings = settings;

		itemsCursor.moveToPosition(position);
		// Column 2 picks the action: 0 offers to hide the item, any other value offers to unhide
		// it. Column 0 supplies the id. Both are captured now because the cursor may move before
		// the user answers.
		final boolean hide = (itemsCursor.getInt(2) == 0);
		final long itemId = itemsCursor.getLong(0);
		// Strips the " - (hidden)" suffix from the name in column 1 for the message.
		new AlertDialog.Builder(this).setMessage("Are you sure that you would like to "	+ (hide ? "hide" : "unhide") + " the item " + itemsCursor.getString(1).replace(" - (hidden)", "") + "?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (hide) {
							BusinessRules.hideItem(MMDatabaseHelper.getSurveyDb(), itemId);
						}
						else {
							BusinessRules.unhideItem(MMDatabaseHelper.getSurveyDb(), itemId);
						}
						
						setResult(RESULT_OK, bundleSettings.getIntent());
						ItemMaintenanceActivity.this.finish();
					}
				})
		.setNegativeButton("No",null).show();	
    }   
	
	protected void bindView() {
		
	}

	protected void getData() {
	}

	@Override
	protected boolean saveData() {
		
		// Nothing is saved here, although the base class calls this on every pause.
		return false;
	}
}
