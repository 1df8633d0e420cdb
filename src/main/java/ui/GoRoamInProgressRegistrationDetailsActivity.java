/*
 * Shows one stop (registration) of an in-progress trip, with ids from the "stop.id" and "trip.id"
 * extras. Instead of finishing itself, it tells other screens where to go by sending local
 * broadcasts: "back-to-schedule" after an arrival or a non-final completion, and "back-to-landing"
 * after accept, decline, or the end of trip completion. Completing the last stop of the trip shows
 * the same completion flow as the in-progress screen: the trip is marked COMPLETE, a COMPLETE_TRIP
 * action is queued, and the queue is processed when online and not in demo. Each outcome of that
 * flow ends in a message box whose OK button sends "back-to-landing".
 */
package ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import ui.fragments.TripScheduleFragment;

public class GoRoamInProgressRegistrationDetailsActivity extends QPDBaseActivity
		implements RegistrationDetailsFragment.OnStopCompleted, RegistrationDetailsFragment.OnStopArrived,
		RegistrationDetailsFragment.OnShipmentAccepted, ShipmentDeclineDialogFragment.OnShipmentDeclined,
		ProcessActionQueueAsync.OnActionQueueCompleted {

	/**
	 * Kept from the intent so the completion check and completion dialog can look up the trip.
	 */
	private int trip_id;
	private Stop stop;
	private ProgressDialog progDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_roam_in_progress_registration_details);
		setTitle("Registration Details");
		
		// The stop id is kept boxed, while the trip id below is unboxed and throws
		// NullPointerException if the extra is missing.
		Integer stop_id = (Integer) getIntent().getSerializableExtra("stop.id");
		this.stop = QPDBusinessRules.getStopByID(this, stop_id);
		trip_id = (Integer) getIntent().getSerializableExtra("trip.id");
		
		RegistrationDetailsFragment frag = (RegistrationDetailsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.InProgressRegistrationDetailsFragment);
		
		if (frag != null) {
			frag.setStop(this.stop);
			frag.showRegistrationDetailsButtons(true);
		}
	}

	@Override
	public void onStopCompleted(Stop stop) {
		// The schedule fragment comes from a static accessor on the schedule activity, and the
		// stop's status is set to COMPLETE before it is passed in.
		TripScheduleFragment scheduleFrag = GoRoamInProgressTripScheduleActivity.getTripScheduleFrag();
		
		stop.setStatus(StopStatus.COMPLETE);
		scheduleFrag.updateCompletedStop(stop);
		
		// The completion check reads the stored stops of the trip by id rather than the in-memory
		// schedule.
		if (QPDBusinessRules.allStopsAreCompletedForTrip(this, trip_id)) {
			showCompleteDialog();
		} else {
			Intent intent = new Intent("back-to-schedule");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}  
	}

	@Override
	public void onShipmentAccepted() {
		Intent intent = new Intent("back-to-landing");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onShipmentDeclined() {
		Intent intent = new Intent("back-to-landing");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);		
	}

	@Override
	public void onStopArrived() {
		Intent intent = new Intent("back-to-schedule");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void showCompleteDialog() {

		QPDDriver driver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(this));
		
		// Load trip data here
		Trip selectedTrip = QPDBusinessRules.getTripByID(this, trip_id);			
		
		DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The context is taken from the dialog because this anonymous listener's own
				// "this" is not a Context.
				Context context = ((Dialog)dialog).getContext();
				selectedTrip.setStatus(TripStatus.COMPLETE);
				QPDBusinessRules.updateTripStatus(context, selectedTrip);
				
				QPDAction action = new QPDAction();
				action.setActionType(ActionType.COMPLETE_TRIP);
				action.setActionId(Integer.toString(selectedTrip.getTripId()));
				QPDBusinessRules.addActionToQueue(context, action);
				
				if (BusinessRulesPVO.haveNetworkConnection(context) && !driver.isDemo()) {
					progDlg = new ProgressDialog(context);
					progDlg.setMessage("Updating trip "+Integer.toString(selectedTrip.getTripId())+" to complete status...");
					progDlg.setCancelable(false);
					progDlg.show();
					List<QPDAction> actions = QPDBusinessRules.getActionQueue(context);
					// The activity is passed as the completion listener so onActionQueueCompleted
					// or onActionQueueError runs here.
					new ProcessActionQueueAsync(GoRoamInProgressRegistrationDetailsActivity.this, actions, context).execute();
				} else {
					// When offline or in demo, the same error path runs, so the user sees "Unable
					// to Update Trip" and the queued action stays for a later sync.
					onActionQueueError(new Exception("No Internet Connection Detected"));
				}
				dialog.dismiss();
			}

		};						 
		
		// all stops complete						
		new AlertDialog.Builder(this).setMessage("The final registration has been completed.").setPositiveButton("OK", o).setTitle("Trip Completed").show();
	}

	@Override
	public void onActionQueueCompleted() {
		dismissDialog();
		// Clicking OK sends "back-to-landing" to return the app to its landing screen.
		BusinessRules.showMessageBox(this, "Trip Updated", "Trip ID: "+this.trip_id+" has been successfully completed.", false, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent("back-to-landing");
				LocalBroadcastManager.getInstance(GoRoamInProgressRegistrationDetailsActivity.this)
						.sendBroadcast(intent);	
			}
		});
	}
	
	/**
	 * The guard is needed because progDlg is never created on the offline or demo path, yet the
	 * error handler still calls this.
	 */
	private void dismissDialog() {
		if (progDlg != null && progDlg.isShowing()) {
			progDlg.dismiss();
		}
	}

	@Override
	public void onActionQueueError(Exception e) {
		dismissDialog();
		BusinessRules.showMessageBox(this, "Unable to Update Trip", "The trip will be updated on the next action taken with a stable internet connection.  The following error was returned: " + e.getLocalizedMessage(), false, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent("back-to-landing");
				LocalBroadcastManager.getInstance(GoRoamInProgressRegistrationDetailsActivity.this)
						.sendBroadcast(intent);	
			}
		});
		
	}	
	
	

}
