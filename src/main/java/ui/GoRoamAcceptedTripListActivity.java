/*
 * Lists accepted trips through a TripListFragment and opens the detail screen for the chosen trip,
 * passing its id as "trip.id".
 */
package ui;

import android.content.Intent;
import android.os.Bundle;

import com.bridalor.qpd.northamerican.R;

import datamodel.Trip;
import datamodel.TripStatus;

import ui.fragments.TripListFragment;

public class GoRoamAcceptedTripListActivity extends QPDBaseActivity implements TripListFragment.OnTripSelected
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.go_roam_accepted_trip_list);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The fragment is set up in onResume, so the title, the hidden details button and the
		// ACCEPTED filter are applied again each time the screen comes back.
		TripListFragment tripListFragment = (TripListFragment) getSupportFragmentManager().findFragmentById(R.id.AcceptedTripListFragment);
		tripListFragment.setFragmentTitle("Accepted Trips");
		tripListFragment.setShowDetailsButton(false);
		tripListFragment.setTripStatus(TripStatus.ACCEPTED);
	}

	@Override
	public void onTripSelected(Trip trip)
	{
		Intent intent = new Intent(this, GoRoamAcceptedTripDetailActivity.class);
		intent.putExtra("trip.id", trip.getId());
		startActivity(intent);
	}

}
