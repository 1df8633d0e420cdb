/*
 * Lists completed trips and, when one is picked, opens the completed-trip detail screen with that
 * trip's id in the "trip.id" extra.
 */
package ui;

import android.content.Intent;
import android.os.Bundle;

import com.bridalor.qpd.northamerican.R;

import datamodel.Trip;
import datamodel.TripStatus;

import ui.fragments.TripListFragment;

public class GoRoamCompletedTripListActivity extends QPDBaseActivity implements
		TripListFragment.OnTripSelected {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_roam_completed_trip_list);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The list setup runs in onResume rather than onCreate, so the title, hidden details
		// button and COMPLETE filter are applied again each time the screen returns to the
		// foreground, such as after coming back from the detail screen.
		TripListFragment frag = (TripListFragment) getSupportFragmentManager().findFragmentById(R.id.CompletedTripListFragment);
		frag.setFragmentTitle("Completed Trips");
		frag.setShowDetailsButton(false);
		frag.setTripStatus(TripStatus.COMPLETE);		
	}
	
	@Override
	public void onTripSelected(Trip trip) {
		Intent detailIntent = new Intent(this, GoRoamCompletedTripDetailActivity.class);
		detailIntent.putExtra("trip.id", trip.getId());
		startActivity(detailIntent);
	}
}
