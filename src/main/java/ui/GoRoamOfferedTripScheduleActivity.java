/*
 * Looks up the trip named by the intent's "trip.id" extra, together with its stops, and shows
 * those stops in the schedule fragment; selecting a stop only writes a log line.
 */
package ui;

import android.os.Bundle;
import android.util.Log;

import businesslogic.QPDBusinessRules;

import com.bridalor.qpd.northamerican.R;

import datamodel.Stop;
import datamodel.Trip;

import ui.fragments.RegistrationDetailsFragment;
import ui.fragments.TripScheduleFragment;

public class GoRoamOfferedTripScheduleActivity extends QPDBaseActivity implements TripScheduleFragment.OnStopSelected, 
																				 RegistrationDetailsFragment.OnShipmentAccepted {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_roam_offered_trip_schedule);

		this.setTitle("Trip Schedule");
		
		// The extra must be present as an Integer, as put by the screens that launch this one; a
		// null value would fail on unboxing.
		int tripId = (Integer) (getIntent().getSerializableExtra("trip.id"));
		Trip trip = QPDBusinessRules.getTripAndStopsByID(GoRoamOfferedTripScheduleActivity.this, tripId);
		
		TripScheduleFragment tripSchedFrag = (TripScheduleFragment) getSupportFragmentManager().findFragmentById(R.id.OfferedTripScheduleFragment);
		
		// The schedule fragment may be absent from the layout.
		if (tripSchedFrag != null)
			tripSchedFrag.setStopList(trip.getStops());
		
		
	}

	@Override
	public void onStopSelected(Stop stop) {
		Log.i("igcmobilemover", "onStopSelected");		
	}
	
	@Override
	public void onShipmentAccepted() {
	}
}
