/*
 * Lists a customer's rooms from the survey database and lets the user toggle a room between hidden
 * and visible. The rooms cursor is opened in onCreate, handed to the activity to manage and bound
 * to the list. A tap reads that row from the same cursor, asks for confirmation, updates the room,
 * returns RESULT_OK with the incoming extras and finishes. The base-class data hooks do nothing
 * here.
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

/**
 * Activity used for managing (hiding / unhiding) rooms
 */
public class RoomMaintenanceActivity extends MMBaseActivity implements AdapterView.OnItemClickListener
{
	private ListView listView;
	private Cursor roomsCursor;
	private long customerID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_listview);
		
		customerID = new PVOBundleSettings(getIntent()).getCustomerID();
		roomsCursor = BusinessRules.getRoomsForMaintenance(MMDatabaseHelper.getSurveyDb(), customerID, true);
		// The activity manages the cursor's lifecycle, which is why it is never closed here.
		startManagingCursor(roomsCursor);
		MMAlphaBetSimpleCursorAdapter adapter = new MMAlphaBetSimpleCursorAdapter(this, android.R.layout.simple_list_item_1, roomsCursor, new String[] {"RoomName"}, new int[] {android.R.id.text1});
		listView = findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setTextFilterEnabled(true);
		listView.setFastScrollEnabled(true);
		listView.setEmptyView(findViewById(android.R.id.empty));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The result intent carries a copy of the extras this activity was started with, so the
		// caller gets its own settings back.
		final PVOBundleSettings data = new PVOBundleSettings(new Intent());
		if (getIntent().getExtras() != null)
		{
			data.getIntent().putExtras(getIntent().getExtras());
		}
		// Rows are read by list position, which relies on the adapter showing rows in cursor
		// order.
		roomsCursor.moveToPosition(position);
		// Column 2 equal to 0 selects the hide action; any other value selects unhide. Column 0
		// holds the room id and column 1 the display name.
		final boolean isHidden = roomsCursor.getInt(2) == 0 ? true : false;
		final long roomID = roomsCursor.getLong(0);
		// The " - (hidden)" suffix is stripped so the prompt shows the plain room name.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage("Are you sure that you would like to " + (isHidden ? "hide" : "unhide") + " the room " + roomsCursor.getString(1).replace(" - (hidden)", "") + "?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						if(isHidden)
						{
							BusinessRules.hideRoom(MMDatabaseHelper.getSurveyDb(), roomID);
						}
						else
						{
							BusinessRules.unhideRoom(MMDatabaseHelper.getSurveyDb(), roomID);
						}
						// The result is only set on a confirmed change. Pressing "No" leaves the
						// activity open.
						setResult(RESULT_OK, data.getIntent());
						finish();
					}
				}).setNegativeButton("No", null);
		builder.show();
	}
	
	@Override
	protected void getData()
	{
		
	}
	
	@Override
	protected void bindView()
	{
		
	}

	@Override
	protected boolean saveData()
	{
		// Returns false because this screen has nothing to save through the base-class hook.
		return false;
	}
}
