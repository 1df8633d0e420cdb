/*
 * Shows the stop schedule of one completed trip. It reads the trip id from the "trip.id" extra,
 * loads the trip with its stops, and gives the stop list to the schedule fragment. The stop and
 * registration callbacks exist only to satisfy the fragment interfaces.
 */
package ui;

import android.os.Bundle;

import businesslogic.QPDBusinessRules;

import com.bridalor.qpd.northamerican.R;

import datamodel.Stop;
import datamodel.Trip;

import ui.fragments.RegistrationDetailsFragment;
import ui.fragments.TripScheduleFragment;

public class GoRoamCompletedTripScheduleActivity extends QPDBaseActivity
		implements TripScheduleFragment.OnStopSelected, RegistrationDetailsFragment.OnShipmentAccepted,
		RegistrationDetailsFragment.OnStopArrived, RegistrationDetailsFragment.OnStopCompleted {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_roam_completed_trip_schedule);
		setTitle("Trip Schedule");
				
		// Unboxing throws NullPointerException if the "trip.id" extra is absent.
		int trip_id = (Integer) getIntent().getSerializableExtra("trip.id");
		
		// Load stop data here
		Trip trip = QPDBusinessRules.getTripAndStopsByID(this, trip_id);
		
		TripScheduleFragment tripScheduleFrag = (TripScheduleFragment) getSupportFragmentManager().findFragmentById(R.id.CompletedTripScheduleFragment);
		// If the layout has no schedule fragment, the trip is still loaded but nothing is
		// displayed.
		if(tripScheduleFrag!=null)
			tripScheduleFrag.setStopList(trip.getStops());
	}

	@Override
	public void onStopCompleted(Stop stop) {
		// Not implemented.
	}

	@Override
	public void onStopArrived() {
		// Not implemented.
	}

	@Override
	public void onShipmentAccepted() {
		// Not implemented.
	}

	@Override
	public void onStopSelected(Stop stop) {
		// Not implemented.
	}
	
}
