/*
 * Shows offered trips in a list. When one is picked, it fills the on-screen detail and schedule
 * panes with that trip and fades the detail area into view. The list is set up once in onCreate to
 * show only offered trips, and accepting or declining a trip closes the screen.
 */
package ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.bridalor.qpd.northamerican.R;

import datamodel.Stop;
import datamodel.Trip;
import datamodel.TripStatus;

import ui.fragments.RegistrationDetailsFragment;
import ui.fragments.TripDeclineDialogFragment;
import ui.fragments.TripDetailsFragment;
import ui.fragments.TripListFragment;
import ui.fragments.TripScheduleFragment;

public class GoRoamOfferedActivity extends SlideMenuActivity implements TripListFragment.OnTripSelected, 
																		TripScheduleFragment.OnStopSelected,
																		 TripDeclineDialogFragment.OnTripDeclined,
																		 TripDetailsFragment.OnTripAccepted,
																		 RegistrationDetailsFragment.OnShipmentAccepted,
																		 TripDetailsFragment.OnViewSchedule {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_roam_offered);
		
		// The list fragment is cast and used without a null check, so the layout must contain it;
		// the detail and schedule panes below are optional.
		TripListFragment tripListFrag = (TripListFragment) getSupportFragmentManager().findFragmentById(R.id.OfferedTripListFragment);
		tripListFrag.setFragmentTitle("Offered Trips");
		tripListFrag.setShowDetailsButton(false);
		tripListFrag.setTripStatus(TripStatus.OFFERED);
	}
	
	@Override
	public void onTripSelected(Trip trip) {
		// Either pane may be absent from the current layout, so each is updated only if found; the
		// schedule pane gets the trip's stops rather than the trip itself.
		TripDetailsFragment tripDetailsFrag = (TripDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.OfferedTripDetailsFragment);
		if(tripDetailsFrag != null)
			tripDetailsFrag.setTrip(trip);
			
		TripScheduleFragment tripSchedFrag = (TripScheduleFragment) getSupportFragmentManager().findFragmentById(R.id.OfferedTripScheduleFragment);
		if(tripSchedFrag != null)
			tripSchedFrag.setStopList(trip.getStops());
		
		LinearLayout linLayout = findViewById(R.id.OfferedTripDetailsLayout);
		
		//Animate the trip details
		Animation fadeIn = new AlphaAnimation((float) 0.0, (float) 1.0);
		// The fade goes from alpha 0 (transparent) to 1 (opaque) over 500 ms.
		fadeIn.setDuration(500);
		linLayout.startAnimation(fadeIn);
	
		linLayout.setVisibility(View.VISIBLE);
	}//onTripSelected
	
	/**
	 * Declining or accepting a trip closes this screen and returns to the activity that launched
	 * it.
	 */
	@Override
	public void onTripDeclined() {
		this.finish();
	}
	
	@Override
	public void onTripAccepted() {
		this.finish();
	}
	
	private void resetScreen() {
		TripListFragment tripListFrag = (TripListFragment) getSupportFragmentManager().findFragmentById(R.id.OfferedTripListFragment);
		tripListFrag.setTripStatus(TripStatus.OFFERED);
		
		LinearLayout linLyaout = findViewById(R.id.OfferedTripDetailsLayout);
		linLyaout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onViewSchedule() {
	}

	@Override
	public void onShipmentAccepted() {
	}

	@Override
	public void onStopSelected(Stop stop) {
	}
}
