/*
 * Shows the details of one completed trip, given its id in the "trip.id" extra, by loading the
 * trip with its stops and handing it to the details fragment. Viewing the schedule opens the
 * completed-trip schedule screen with the same id.
 */
package ui;

import android.content.Intent;
import android.os.Bundle;

import businesslogic.QPDBusinessRules;

import com.bridalor.qpd.northamerican.R;

import datamodel.Trip;

import ui.fragments.TripDetailsFragment;

public class GoRoamCompletedTripDetailActivity extends QPDBaseActivity implements
		TripDetailsFragment.OnTripAccepted, TripDetailsFragment.OnViewSchedule {

	/**
	 * Kept from onCreate so onViewSchedule can pass its id on.
	 */
	Trip trip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_roam_completed_trip_detail);
		setTitle("Trip Detail");

		// Unboxing the Integer extra throws NullPointerException if the caller did not supply
		// "trip.id".
		int trip_id = (Integer) getIntent().getSerializableExtra("trip.id");
		trip = QPDBusinessRules.getTripAndStopsByID(this, trip_id);
		
		TripDetailsFragment tripDetailFrag = (TripDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.CompletedTripDetailsFragment);
		tripDetailFrag.setTrip(trip);
	}

	@Override
	public void onViewSchedule() {
		Intent schedIntent = new Intent(this, GoRoamCompletedTripScheduleActivity.class);
		schedIntent.putExtra("trip.id", trip.getId());
		startActivity(schedIntent);		
	}

	@Override
	public void onTripAccepted() {
		// Not implemented.
	}	
}
