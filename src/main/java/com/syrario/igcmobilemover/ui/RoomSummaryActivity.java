package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.CubeSheet;
import com.syrario.igcmobilemover.datamodel.RoomSummary;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.List;
import com.syrario.igcmobilemover.datamodel.ImageType;

/**
 * Activity displays information for a HHG survey.  It displays a list
 * of all rooms entered for the customer and their current totals.
 *
 */
public class RoomSummaryActivity extends MMBaseListActivity {

	private ListView listView;
	private long customerId;
	private long currRoomId;
	private String cameraFileName;
	private List<RoomSummary> roomSummaries;
	private CubeSheet cubeSheet;
	
	private RoomSummaryAdapter adapter;
	
	 
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_summary_layout);
        
        // Get the customer id
        Bundle bundle = this.getIntent().getExtras();
        // Also restored in onRestoreInstanceState, so it survives recreation.
        customerId = new PVOBundleSettings(getIntent()).getCustomerID();
        
        // Grab the List View
        listView = getListView();
    }
    
    /* ****************************************************************
     * Overridden menu methods
     * ****************************************************************/
    
    /**
     * Method run when the menu is created.  Calls the default method to
     * create the menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.room_summary_menu, menu);
    	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
		MenuItem weightFactorMenu = menu.findItem(R.id.WeightFactorMenuItem);
		return super.onPrepareOptionsMenu(menu);
    }
    
    
    /**
     * Method run when a menu item is selected. onPrepareOptionsMenu
     * will have been called before this method is called.
     */
	@Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
		if(item.getItemId() == R.id.AddRoomMenuItem)
		{
			PVOBundleSettings bundleSettings = new PVOBundleSettings(new Intent(this, AddRoomActivity.class)
				.setAction(Intent.ACTION_INSERT)
				.putExtra("CubeSheetId", cubeSheet.getCubeSheetId()));
			bundleSettings.setCustomerID(customerId);
			// Request code 7 is handled in onActivityResult. NO_HISTORY keeps AddRoomActivity off
			// the back stack once it is left.
			startActivityForResult(bundleSettings.getIntent().setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY), 7);
		}
		else if(applyMenuSelection(item))
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
   }
    
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item)
    {
    	
    	if(item.getItemId() == R.id.RoomSummaryHideItemsMenuItem)
    	{
    		startActivity(new PVOBundleSettings(new Intent(this, ItemMaintenanceActivity.class)).setCustomerID(customerId).getIntent());
    	}
    	else if(item.getItemId() == R.id.RoomSummaryHideRoomsMenuItem)
    	{
    		startActivity(new PVOBundleSettings(new Intent(this, RoomMaintenanceActivity.class)).setCustomerID(customerId).getIntent());
    	}
		return super.onMenuItemSelected(featureId, item);
    }
    
    /**
     * Click method launched from the 'Manage Photos' button located on
     * each row in the listadapter.
     * @param v the clicked button
     */
    public void btnManagePhotosClick(final View v) {
    	// The position comes from the button's parent row, so the button must sit directly in the
    	// row view. It indexes roomSummaries, the same list the adapter shows.
    	int pos = listView.getPositionForView((View)v.getParent());
    	
    	// Start the image gallery activity
    	startActivity(new Intent(RoomSummaryActivity.this, ImageGalleryActivity.class)
			.putExtra("CustomerId", customerId)
			.putExtra("id", roomSummaries.get(pos).getRoomId())
			.putExtra("ImageType", ImageType.ROOM));
		
    }
    
    /*****************************************************************
     * Overridden Methods to handle instance saves
     *****************************************************************/
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Restore UI State
    	customerId = savedInstanceState.getLong("CustomerId");
    	currRoomId = savedInstanceState.getLong("CurrRoomId");
    	cameraFileName = savedInstanceState.getString("CameraFileName");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Save UI State
        outState.putLong("CustomerId", customerId);
        outState.putLong("CurrRoomId", currRoomId);
        outState.putString("CameraFileName", cameraFileName);
    }
    
    /*****************************************************************
     * List Click Handler
     *****************************************************************/
    
    @Override
    /**
     * When a room row is clicked, launch the survey activity for that room.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	RoomSummary curr = roomSummaries.get(position);
    	if(curr.getRoomName() == "Total") {
    		return;
    	}
    	launchSurveyActivity(curr);
    }
    
    protected void launchSurveyActivity(RoomSummary curr) {
    	startActivity(new Intent(RoomSummaryActivity.this, SurveyActivity.class)
    	.putExtra("CubeSheetId", cubeSheet.getCubeSheetId())
    	.putExtra("RoomId", curr.getRoomId())
    	.putExtra("RoomName", curr.getRoomName())
    	.putExtra("CustomerId", customerId));
    }
    
    /***********************************************************
     * Get Data / Bind View
     ***********************************************************/
    
    /**
     * Handles the results of adding a room and of taking or selecting
     * a room picture.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
	    	super.onActivityResult(requestCode, resultCode, data);
	        switch(requestCode)
	        {
	        	// Request codes: 7 adds a room, 8 selects a picture and 0 takes a picture. A null
	        	// data intent skips the add and select cases.
	        	case 7: // Add room
	        		if(data != null)
	        		{
	        			RoomSummary room = new RoomSummary();
	        			// -1 if the result has no RoomId.
	        			room.setRoomId(data.getLongExtra("RoomId", -1));
	        			room.setRoomName(data.getStringExtra("RoomName"));
	        			// Packer initials are cleared before surveying the new room.
	        			BusinessRulesPVO.setLastPackerInitials(null);
	        			launchSurveyActivity(room);
	        		}
	        		break;
	        	case 8: // Select picture
	        		if(data != null)
	        		{
	        			String imagePath = AndroidUtils.getPath(this, data.getData());
	        			BusinessRules.saveRoomImage(MMDatabaseHelper.getSurveyDb(), customerId, currRoomId, imagePath);
	        		}
	        		break;
	        	case 0: // Take picture
	        		// The camera result is read from the stored cameraFileName, not from data. It
	        		// is restored with the instance state, so it survives recreation while the
	        		// camera is open.
	        		if(!AndroidUtils.isStringNullOrEmpty(cameraFileName))
	        		{
	        			BusinessRules.saveRoomImage(MMDatabaseHelper.getSurveyDb(), customerId, currRoomId, cameraFileName);
	        		}
	        }
    }
    
    
    /************************************************************
     * Data Access Handlers
     ************************************************************/
    
	/**
	 * Retrieves the cube sheet and the room summaries from the database
	 */
	protected void getData()
	{
		cubeSheet = BusinessRules.getCubeSheet(MMDatabaseHelper.getSurveyDb(), customerId);
		// The list ends with a total row in addition to the rooms.
		roomSummaries = BusinessRules.getItemSummaryByRoom(MMDatabaseHelper.getSurveyDb(), cubeSheet.getCubeSheetId());
	}
	
	/**
	 * Constructs the adapter and binds that adapter to the List View.
	 */
	@Override
	protected void bindView() {
		// When only the total row remains, the old adapter is cleared so stale rooms do not stay
		// listed. If no adapter was ever set, the list stays empty.
		if(roomSummaries.size() > 1) // We get back a list with just the total row present
		{
			adapter = new RoomSummaryAdapter(this, R.layout.room_summary_item, roomSummaries);
			setListAdapter(adapter);
		}
		else
		{
			if(adapter != null)
				adapter.clear();
		}
	}
	
	private boolean applyMenuSelection(MenuItem item) 
	{
		// Check the weight factor item
		if(item.getItemId() == R.id.WeightFactorMenuItem)
		{
			displayWeightFactorDialog();
			return true;
		}
		else
			return false;
	}
	
	private void displayWeightFactorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(RoomSummaryActivity.this);
		builder.setTitle("Select Weight Factor");
		final SQLiteDatabase surveyDb = MMDatabaseHelper.getSurveyDb();
		final Cursor weightFactorsCursor = BusinessRules.getWeightFactors(surveyDb);
		while (weightFactorsCursor.moveToNext()) {
			if (weightFactorsCursor.getDouble(1) == cubeSheet.getWeightFactor()) {
				break;
			}
		}
		// Rows are labelled from the WeightFactor column, and which is a cursor position in the
		// same cursor.
		builder.setCursor(weightFactorsCursor, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				try
				{
					if (weightFactorsCursor.moveToPosition(which))
					{
						cubeSheet.setWeightFactor(weightFactorsCursor.getDouble(1));
						BusinessRules.updateCubeSheet(surveyDb, cubeSheet);
						// Reloads and rebinds so the room totals reflect the new factor.
						getData();
						bindView();
					}
				}
				finally
				{
					// The cursor is closed after either button.
					weightFactorsCursor.close();
				}
			}
		}, "WeightFactor");
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				weightFactorsCursor.close();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				weightFactorsCursor.close();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
		// Set after show, since the dialog's list exists only once the dialog is created.
		alert.getListView().setSelection(weightFactorsCursor.getPosition());
	}
	
	@Override
	protected boolean saveData()
	{
		return false;
	}

	
	
}
