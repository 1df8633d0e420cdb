/*
 * Drives in-progress trips through three panes: the trip list, the selected trip's stop schedule,
 * and the selected stop's registration details. Picking a trip stores it in selectedTrip and shows
 * its stops. Picking a stop shows its details, and completing a stop updates the schedule and
 * hides the details. When the schedule fragment reports that all stops are complete, a
 * confirmation marks the trip COMPLETE locally and queues a COMPLETE_TRIP action. If the device is
 * online and the driver is not a demo driver, it then processes the queue, finishing on success or
 * resetting the panes on error. Otherwise it finishes at once and leaves the action queued.
 */
package ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import businesslogic.ProcessActionQueueAsync;
import businesslogic.QPDBusinessRules;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.bridalor.qpd.northamerican.R;

import dataaccess.QPDDriverDao;

import datamodel.ActionType;
import datamodel.QPDAction;
import datamodel.QPDDriver;
import datamodel.Stop;
import datamodel.StopStatus;
import datamodel.Trip;
import datamodel.TripStatus;

import java.util.List;

import ui.fragments.RegistrationDetailsFragment;
import ui.fragments.ShipmentDeclineDialogFragment;
import ui.fragments.TripListFragment;
import ui.fragments.TripScheduleFragment;

public class GoRoamInProgressActivity extends SlideMenuActivity implements
		TripListFragment.OnTripSelected, TripScheduleFragment.OnStopSelected, RegistrationDetailsFragment.OnStopCompleted,
		TripScheduleFragment.OnAllStopsCompleted, ProcessActionQueueAsync.OnActionQueueCompleted,
		RegistrationDetailsFragment.OnShipmentAccepted, ShipmentDeclineDialogFragment.OnShipmentDeclined,
		RegistrationDetailsFragment.OnStopArrived {

	private ProgressDialog progDlg;
	/**
	 * Set in onTripSelected and read when all stops complete, so a trip must have been selected
	 * before that callback fires.
	 */
	private Trip selectedTrip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_roam_in_progress);


		TripListFragment frag = (TripListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.InProgressTripListFragment);
		frag.setFragmentTitle("In Progress Trips");
		frag.setShowDetailsButton(true);
		frag.setTripStatus(TripStatus.IN_PROGRESS);
		
		
		// The all-stops-completed listener is registered directly on the fragment rather than
		// found through the activity, and the fragment is given the IN_PROGRESS status.
		TripScheduleFragment tripScheduleFrag = (TripScheduleFragment) getSupportFragmentManager().findFragmentById(R.id.InProgressTripScheduleFragment);
		tripScheduleFrag.setShowSelectedArrow(true);
		tripScheduleFrag.setOnAllStopsCompletedListener(this);
		tripScheduleFrag.setTripStatus(TripStatus.IN_PROGRESS);
	}

	@Override
	public void onTripSelected(Trip trip) {

		this.selectedTrip = trip;
		// Set TripScheduleFragment list to have stops from selected trip.
		TripScheduleFragment tripScheduleFrag = (TripScheduleFragment) getSupportFragmentManager()
				.findFragmentById(R.id.InProgressTripScheduleFragment);
		tripScheduleFrag.setStopList(trip.getStops());

		// Hide registration details layout and divider
		LinearLayout registrationDetailsLayout = findViewById(R.id.InProgressRegistrationDetailsLayout);
		// Hides any stop details left from the previously selected trip until a stop of the new
		// trip is picked.
		registrationDetailsLayout.setVisibility(View.INVISIBLE);
		View dividerView = findViewById(R.id.InProgressDividerView);
		dividerView.setVisibility(View.INVISIBLE);
		
		// Show Trip Schedule Fragment.
		LinearLayout tripScheduleLayout = findViewById(R.id.InProgressTripScheduleLayout);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(500);
		tripScheduleLayout.startAnimation(alphaAnimation);
		tripScheduleLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStopSelected(Stop stop) {
		RegistrationDetailsFragment regFrag = (RegistrationDetailsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.InProgressRegistrationDetailsFragment);
		regFrag.setStop(stop);
		
		// Action buttons appear only for stops that are neither OFFERED nor REJECTED.
		if (stop.getStatus() != StopStatus.OFFERED && stop.getStatus() != StopStatus.REJECTED) {
			regFrag.showRegistrationDetailsButtons(true);
		}else {
			regFrag.showRegistrationDetailsButtons(false);
		}
		
		// Show Registration Details Layout and divider.
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setDuration(500);

		LinearLayout registrationDetailsLayout = findViewById(R.id.InProgressRegistrationDetailsLayout);
		registrationDetailsLayout.startAnimation(fadeIn);
		registrationDetailsLayout.setVisibility(View.VISIBLE);
		
		View dividerView = findViewById(R.id.InProgressDividerView);
		dividerView.startAnimation(fadeIn);
		dividerView.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onStopCompleted(Stop stop) {

		TripScheduleFragment tripScheduleFrag = (TripScheduleFragment) getSupportFragmentManager()
				.findFragmentById(R.id.InProgressTripScheduleFragment);

		// Marks the stop done in the schedule, then hides the details because the completed stop
		// no longer needs them.
		tripScheduleFrag.updateCompletedStop(stop);

		LinearLayout registrationDetailsLayout = findViewById(R.id.InProgressRegistrationDetailsLayout);
		View dividerView = findViewById(R.id.InProgressDividerView);

		registrationDetailsLayout.setVisibility(View.INVISIBLE);
		dividerView.setVisibility(View.INVISIBLE);
	}

	/**
	 * The arrived stop's details stay on screen.
	 */
	@Override
	public void onStopArrived() {
	}

	@Override
	public void onAllStopsCompleted() {
		
		// The driver is read before the dialog is shown, and the click handler uses that captured
		// value to decide whether to sync.
		QPDDriver driver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(this));
		
		DialogInterface.OnClickListener o = (dialog, which) -> {

				// The status is saved locally and the action is queued before any network attempt,
				// so the trip stays COMPLETE on the device even if the sync later fails.
				this.selectedTrip.setStatus(TripStatus.COMPLETE);
				QPDBusinessRules.updateTripStatus(this, this.selectedTrip);

				QPDAction action = new QPDAction();
				action.setActionType(ActionType.COMPLETE_TRIP);
				// The action id is the trip's trip id as text, for example 1234 becomes "1234".
				action.setActionId(Integer.toString(this.selectedTrip.getTripId()));
				QPDBusinessRules.addActionToQueue(this, action);
				
				// The whole stored queue is sent, including actions queued earlier, not only this
				// COMPLETE_TRIP action.
				if (BusinessRulesPVO.haveNetworkConnection(this) && !driver.isDemo()) {
					progDlg = new ProgressDialog(this);
					progDlg.setMessage("Updating trip "+this.selectedTrip.getTripId()+" to complete status...");
					progDlg.setCancelable(false);
					progDlg.show();
					List<QPDAction> actions = QPDBusinessRules.getActionQueue(this);
					new ProcessActionQueueAsync(this, actions, this).execute();
				} else {
					// Move us back to the trip list.
					this.finish();
				}

				dialog.dismiss();
		}; 						 
		
		// all stops complete						
		new AlertDialog.Builder(this).setMessage("The final registration has been completed.").setPositiveButton("OK", o).setTitle("Trip Completed").show(); 
	}

	@Override
	public void onActionQueueCompleted() {
		// progDlg is created just before the queue task starts, so it exists when this callback
		// runs.
		progDlg.dismiss();
		// Move us back to the trip list.
		this.finish();
		
	}

	@Override
	public void onActionQueueError(Exception e) {
		progDlg.dismiss();
		e.printStackTrace();
		BusinessRules.showMessageBox(this, "Error", e.getMessage());
		
		// Hide the schedule and details and reload the in progress trips.
		resetScreen();
	}

	/**
	 * Hides the schedule, details and divider, then sets the IN_PROGRESS status on the list
	 * fragment again.
	 */
	private void resetScreen() {
		LinearLayout tripScheduleLayout = findViewById(R.id.InProgressTripScheduleLayout);
		LinearLayout regDetailsLayout = findViewById(R.id.InProgressRegistrationDetailsLayout);
		View dividerView = findViewById(R.id.InProgressDividerView);

		tripScheduleLayout.setVisibility(View.INVISIBLE);
		regDetailsLayout.setVisibility(View.INVISIBLE);
		dividerView.setVisibility(View.INVISIBLE);
		
		TripListFragment tripListFrag = (TripListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.InProgressTripListFragment);
		tripListFrag.setTripStatus(TripStatus.IN_PROGRESS);
	}

	@Override
	public void onShipmentDeclined() {
		this.finish();		
	}

	@Override
	public void onShipmentAccepted() {
		this.finish();		
	}

}
