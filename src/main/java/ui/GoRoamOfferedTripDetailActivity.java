/*
 * Loads one offered trip by the id passed in the launching intent and hands it to the detail
 * fragment. Accepting or declining sends a local "back-to-landing" broadcast rather than finishing
 * here. Viewing the schedule opens the schedule screen with the same trip id.
 */
package ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import businesslogic.QPDBusinessRules;

import com.bridalor.qpd.northamerican.R;

import datamodel.Trip;

import ui.fragments.TripDeclineDialogFragment;
import ui.fragments.TripDetailsFragment;

public class GoRoamOfferedTripDetailActivity extends QPDBaseActivity implements TripDetailsFragment.OnTripAccepted, 
		TripDetailsFragment.OnViewSchedule, 
		TripDeclineDialogFragment.OnTripDeclined {
	Trip trip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_roam_offered_trip_detail);
		this.setTitle("Trip Detail");
		
		// The intent must carry "trip.id" as an Integer; a missing extra makes the unboxing throw
		// a NullPointerException.
		int tripId = (Integer) (getIntent().getSerializableExtra("trip.id"));
		trip = QPDBusinessRules.getTripAndStopsByID(GoRoamOfferedTripDetailActivity.this, tripId);
		
		TripDetailsFragment tdf = (TripDetailsFragment) 
				getSupportFragmentManager().findFragmentById(R.id.OfferedTripDetailsFragment);
		tdf.setTrip(trip);
	}
	
	@Override
	public void onTripAccepted() {
		// Only receivers registered through LocalBroadcastManager in this app for the
		// "back-to-landing" action get this intent.
		Intent i = new Intent("back-to-landing");
		LocalBroadcastManager.getInstance(GoRoamOfferedTripDetailActivity.this).sendBroadcast(i);
	}
	
	@Override
	public void onTripDeclined() {
		Intent i = new Intent("back-to-landing");
		LocalBroadcastManager.getInstance(GoRoamOfferedTripDetailActivity.this).sendBroadcast(i);
	}
	
	@Override
	public void onViewSchedule() {
		Intent i = new Intent(GoRoamOfferedTripDetailActivity.this, 
				GoRoamOfferedTripScheduleActivity.class);
		
		// Only the id is passed, so the schedule screen reloads the trip and its stops on its own.
		i.putExtra("trip.id", trip.getId());
		startActivity(i);
	}
}
