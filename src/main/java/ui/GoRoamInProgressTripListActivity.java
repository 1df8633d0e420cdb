/*
 * Lists in-progress trips through the list fragment in the layout and opens the detail screen for
 * the trip the user picks, passing its id as the trip.id extra.
 */
package ui;

import android.content.Intent;
import android.os.Bundle;

import com.bridalor.qpd.northamerican.R;

import datamodel.Trip;
import datamodel.TripStatus;

import ui.fragments.TripListFragment;

public class GoRoamInProgressTripListActivity extends QPDBaseActivity implements TripListFragment.OnTripSelected
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_roam_in_progress_trip_list);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The fragment is configured on every resume rather than once in onCreate, so the title,
		// the hidden details button and the status filter are reapplied each time the screen
		// returns.
		TripListFragment frag = (TripListFragment) getSupportFragmentManager().findFragmentById(
				R.id.InProgressTripListFragment);

		frag.setFragmentTitle("In Progress Trips");
		frag.setShowDetailsButton(false);
		frag.setTripStatus(TripStatus.IN_PROGRESS);
	}

	@Override
	public void onTripSelected(Trip trip)
	{
		Intent intent = new Intent(this, GoRoamInProgressTripDetailActivity.class);
		intent.putExtra("trip.id", trip.getId());
		startActivity(intent);
	}
}
