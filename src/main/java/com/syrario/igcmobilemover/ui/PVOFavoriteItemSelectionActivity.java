package com.syrario.igcmobilemover.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.MMAlphaBetSimpleCursorAdapter;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

/**
 * Lists the items of one customer. A tap toggles that item's favorite flag, returns RESULT_OK and
 * closes the screen.
 */
public class PVOFavoriteItemSelectionActivity extends MMBaseListActivity {
	public static final int SELECT_FAVORITE_FOR_RESULT = 0;
	private ListView listView;
	private Cursor itemsCursor;
	private long customerID;

	@Override
	protected void bindView() {

	}

	@Override
	protected void getData() {

	}

	@Override
	protected boolean saveData() {
		return false;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

		PVOBundleSettings bundlePackage = new PVOBundleSettings(getIntent());
	
		// get the customerID to identify which items should be shown
		customerID = bundlePackage.getCustomerID();
	
		// get cursor with items to show
		itemsCursor = BusinessRules.getItems(MMDatabaseHelper.getSurveyDb(), false, customerID);
		
		// The activity manages this cursor's lifecycle, so it follows the activity's stop and
		// restart.
		startManagingCursor(itemsCursor);

		// create the adapter using the cursor pointing to the desired data 
		//as well as the layout information
		MMAlphaBetSimpleCursorAdapter adapter = 
			new MMAlphaBetSimpleCursorAdapter(this, android.R.layout.simple_list_item_1,
					itemsCursor, new String[] {"ItemName"}, new int[] {android.R.id.text1});
		
		this.setListAdapter(adapter);

		// get a reference to listView so the fast scroll can be enabled
		listView = getListView();
		listView.setFastScrollEnabled(true);

    }

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// point the cursor at the clicked row
		itemsCursor.moveToPosition(position);
		// set the isFavorite field based on whether current setting is true of false
		boolean selected = ((itemsCursor.getInt(3) == 1) ? true : false);
		BusinessRules.setItemAsFavorite(!selected, itemsCursor.getLong(0));
		setResult(Activity.RESULT_OK);
		super.onListItemClick(l, v, position, id);
		finish();
	}
	
}
