/*
 * Hosts the offered-trip list and opens the detail screen for a selected trip, passing only the
 * trip's id.
 */
package ui;

import android.content.Intent;
import android.os.Bundle;

import com.bridalor.qpd.northamerican.R;

import datamodel.Trip;
import datamodel.TripStatus;

import ui.fragments.TripListFragment;

public class GoRoamOfferedTripListActivity extends QPDBaseActivity implements TripListFragment.OnTripSelected {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_roam_offered_trip_list);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs in onResume rather than onCreate, so the title, button setting and offered
		// status are applied again each time the screen comes back to the foreground, for example
		// after the detail screen closes.
		TripListFragment tripListFrag = (TripListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.OfferedTripListFragment);
		
		tripListFrag.setFragmentTitle("Offered Trips");
		tripListFrag.setShowDetailsButton(false);
		tripListFrag.setTripStatus(TripStatus.OFFERED);
	}
	
	@Override
	public void onTripSelected(Trip trip) {
		Intent i = new Intent(GoRoamOfferedTripListActivity.this, GoRoamOfferedTripDetailActivity.class);
		i.putExtra("trip.id", trip.getId());
		startActivity(i);
	}
}
