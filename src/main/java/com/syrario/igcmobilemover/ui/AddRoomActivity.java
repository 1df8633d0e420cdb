/*
 * Lists the names of the customer's rooms and returns the room the user taps, or a new room named
 * in a dialog opened from the floating button. Rooms are read into a list, and bindView turns that
 * list into an adapter of their names. A tap maps a name back to its room. Both paths end in
 * returnRoom, which also looks up whether the room already has surveyed items on this cube sheet.
 * The ids are protected fields and loadRooms and returnRoom are protected, so subclasses can
 * change the list or the result.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.survey.RoomDao;
import com.syrario.igcmobilemover.dataaccess.survey.SurveyedItemDao;
import com.syrario.igcmobilemover.datamodel.RoomSummary;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a room of the customer's room list, or names a new one, for the cube sheet. Returns
 * RESULT_OK with RoomId, RoomName and the bundle's IsRoomSurveyed.
 */
public class AddRoomActivity extends MMBaseActivity implements AdapterView.OnItemClickListener
{
	protected long customerId;
	protected long cubeSheetId;
	protected long pvoLocationId;
	private ListView listView;
	private List<RoomSummary> rooms;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pvo_simple_list_layout);

		PVOBundleSettings settings = new PVOBundleSettings(getIntent());
		customerId = settings.getCustomerID();
		cubeSheetId = settings.getCubeSheetId();
		pvoLocationId = settings.getPVOLocationID();
		// Location type 10 keeps locations in its room list.
		setTitle(pvoLocationId == 10L ? "Select Location" : "Select Room");

		listView = findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		// With filtering on, adapter positions follow the filtered names, not the rooms list,
		// which is why onItemClick looks a room up by name.
		listView.setTextFilterEnabled(true);
		listView.setEmptyView(findViewById(android.R.id.empty));

		FloatingActionButton fab = findViewById(R.id.fabBtn);
		fab.setVisibility(View.VISIBLE);
		fab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showNewRoomDialog();
			}
		});
	}

	/**
	 * The rooms offered: the customer's rooms (for a location that limits items, its own rooms).
	 */
	protected List<RoomSummary> loadRooms()
	{
		List<RoomSummary> list = new ArrayList<RoomSummary>();
		// pvoLocationId goes into the query as well, so the rooms offered can differ by location.
		Cursor c = RoomDao.getRooms(MMDatabaseHelper.getSurveyDb(), customerId, pvoLocationId);
		try
		{
			while (c.moveToNext())
			{
				RoomSummary room = new RoomSummary();
				room.setRoomId(c.getLong(RoomDao.COLUMN_ROOMID));
				room.setRoomName(c.getString(RoomDao.COLUMN_ROOMNAME));
				list.add(room);
			}
		}
		finally
		{
			// The cursor is closed even when reading a row throws.
			c.close();
		}
		return list;
	}

	@Override
	protected void getData()
	{
		rooms = loadRooms();
	}

	/**
	 * The names keep the order of rooms, but filtering can change positions, so positions are not
	 * used to index rooms.
	 */
	@Override
	protected void bindView()
	{
		List<String> names = new ArrayList<String>();
		for (RoomSummary room : rooms)
			names.add(room.getRoomName());
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected boolean saveData()
	{
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// getItemAtPosition returns the shown name string, which findRoom matches back to a
		// RoomSummary.
		RoomSummary room = findRoom(parent.getItemAtPosition(position));
		returnRoom(room.getRoomId(), room.getRoomName());
	}

	/**
	 * Two passes: identity first, so the exact string object given to the adapter finds its own
	 * room before an equal name from another room can; equals() is the fallback. Returns null when
	 * no room carries the name.
	 */
	private RoomSummary findRoom(Object name)
	{
		for (RoomSummary room : rooms)
			if (room.getRoomName() == name)
				return room;
		for (RoomSummary room : rooms)
			if (name != null && name.equals(room.getRoomName()))
				return room;
		return null;
	}

	private void showNewRoomDialog()
	{
		final View content = getLayoutInflater().inflate(R.layout.edit_dialog, null);
		new AlertDialog.Builder(this).setTitle(pvoLocationId == 10L ? "New Location" : "New Room").setView(content)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// An empty or all-blank name closes the dialog without adding a room.
						String name = ((EditText) content.findViewById(R.id.DialogEditText)).getText().toString().trim();
						if (name.length() > 0)
							returnRoom(BusinessRules.addRoom(MMDatabaseHelper.getSurveyDb(), name, customerId), name);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * IsRoomSurveyed is true when the room already holds a surveyed item on this cube sheet, so
	 * the caller can tell a room it has not surveyed yet from one it has.
	 */
	protected void returnRoom(long roomId, String roomName)
	{
		setResult(RESULT_OK, new PVOBundleSettings(new Intent())
				.setRoomId(roomId)
				.setRoomName(roomName)
				.setIsRoomSurveyed(SurveyedItemDao.doesRoomIdHaveASurveyedItem(MMDatabaseHelper.getSurveyDb(), roomId, cubeSheetId))
				.getIntent());
		finish();
	}
}
