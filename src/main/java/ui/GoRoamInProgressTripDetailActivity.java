/*
 * Shows one in-progress trip. onCreate reads the integer trip.id extra, loads the trip with its
 * stops and hands it to the details fragment declared in the layout. The fragment's view-schedule
 * callback then opens the schedule screen for the same trip id.
 */
package ui;

import android.content.Intent;
import android.os.Bundle;

import businesslogic.QPDBusinessRules;

import com.bridalor.qpd.northamerican.R;

import datamodel.Trip;

import ui.fragments.TripDetailsFragment;

public class GoRoamInProgressTripDetailActivity extends QPDBaseActivity implements TripDetailsFragment.OnTripAccepted,
		TripDetailsFragment.OnViewSchedule
{
	Trip trip;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_roam_in_progress_trip_detail);
		setTitle("Trip Detail");

		// The cast assumes the caller stored an Integer under this key, as the list screen does.
		int trip_id = (Integer) getIntent().getSerializableExtra("trip.id");
		trip = QPDBusinessRules.getTripAndStopsByID(this, trip_id);

		TripDetailsFragment frag = (TripDetailsFragment) getSupportFragmentManager().findFragmentById(
				R.id.InProgressTripDetailsFragment);
		frag.setTrip(trip);
	}
	
	@Override
	public void onTripAccepted()
	{
		
	}

	@Override
	public void onViewSchedule()
	{
		Intent intent = new Intent(this, GoRoamInProgressTripScheduleActivity.class);
		intent.putExtra("trip.id", trip.getId());
		startActivity(intent);
	}
	
}
