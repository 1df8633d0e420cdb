package com.syrario.igcmobilemover.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.RoomSummary;

import java.util.List;

/**
 * AddRoomActivity for a cube sheet that has surveyed items: it first offers the surveyed rooms
 * (Srvy), and all rooms on the All toggle.
 */
public class PVOAddRoomActivity extends AddRoomActivity implements View.OnClickListener
{
	private ToggleButton surveyedButton;
	private ToggleButton allButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
		surveyedButton = newToggle("Srvy", lp);
		allButton = newToggle("All", lp);
		boolean showAll = savedInstanceState != null && savedInstanceState.getBoolean("ShowAllRooms");
		surveyedButton.setChecked(!showAll);
		allButton.setChecked(showAll);
	}

	private ToggleButton newToggle(String text, LinearLayout.LayoutParams lp)
	{
		ToggleButton button = new ToggleButton(this);
		button.setText(text);
		button.setTextOn(text);
		button.setTextOff(text);
		button.setLayoutParams(lp);
		button.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.pvoLinearLayoutFooter)).addView(button);
		return button;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean("ShowAllRooms", allButton.isChecked());
	}

	@Override
	public void onClick(View v)
	{
		surveyedButton.setChecked(v == surveyedButton);
		allButton.setChecked(v == allButton);
		getData();
		bindView();
	}

	@Override
	protected List<RoomSummary> loadRooms()
	{
		if (allButton.isChecked())
			return super.loadRooms();
		List<RoomSummary> rooms = BusinessRules.getItemSummaryByRoom(MMDatabaseHelper.getSurveyDb(), cubeSheetId);
		// The last entry is the total row.
		if (rooms.size() > 0)
			rooms.remove(rooms.size() - 1);
		return rooms;
	}
}
