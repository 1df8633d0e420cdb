/*
 * Shows completed trips as a list, and when one is picked, fills the trip details and stop
 * schedule fragments in the same layout and fades the details area in. The list fragment is set up
 * once in onCreate to show only trips with COMPLETE status and no details button. The stop,
 * trip-accept, shipment and schedule callbacks exist only to satisfy the fragment interfaces.
 */
package ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.bridalor.qpd.northamerican.R;

import datamodel.Stop;
import datamodel.Trip;
import datamodel.TripStatus;

import ui.fragments.RegistrationDetailsFragment;
import ui.fragments.TripDetailsFragment;
import ui.fragments.TripListFragment;
import ui.fragments.TripScheduleFragment;

public class GoRoamCompletedActivity extends SlideMenuActivity implements
		TripListFragment.OnTripSelected, TripScheduleFragment.OnStopSelected, TripDetailsFragment.OnTripAccepted,
		RegistrationDetailsFragment.OnShipmentAccepted, TripDetailsFragment.OnViewSchedule {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_roam_completed);
		
		// The fragment is declared in the layout, so it can be looked up only after setContentView
		// has inflated it.
		TripListFragment frag = (TripListFragment) getSupportFragmentManager().findFragmentById(R.id.CompletedTripListFragment);
		frag.setFragmentTitle("Completed Trips");
		frag.setShowDetailsButton(false);
		frag.setTripStatus(TripStatus.COMPLETE);
	}
	
	@Override
	public void onTripSelected(Trip trip) {
		
		TripDetailsFragment tripDetailsFrag = (TripDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.CompletedTripDetailsFragment);
		// The layout may not contain this fragment; in that case the check skips filling it.
		if (tripDetailsFrag != null) {
			tripDetailsFrag.setTrip(trip);
		};
		
		// Load up the stops into the Trip Schedule Fragment
		TripScheduleFragment tripScheduleFrag = (TripScheduleFragment) getSupportFragmentManager().findFragmentById(R.id.CompletedTripScheduleFragment);
		if (tripScheduleFrag != null) {
			tripScheduleFrag.setStopList(trip.getStops());
		};
			
		LinearLayout completedTripDetailsLayout = findViewById(R.id.CompletedTripDetailsLayout);
		// Alpha goes from 0 (transparent) to 1 (opaque) over 500 ms, and the layout is made
		// visible right after the animation starts so it appears while fading in.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(500);
		completedTripDetailsLayout.startAnimation(alphaAnimation);
		completedTripDetailsLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStopSelected(Stop stop) {
		// Not implemented.
		
	}

	@Override
	public void onTripAccepted() {
		// Not implemented.
		
	}
	
	@Override
	public void onShipmentAccepted() {
		// Not implemented.
		
	}

	@Override
	public void onViewSchedule() {
		// Not implemented.
	}

}
