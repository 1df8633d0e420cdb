/*
 * Shows the stop schedule of one in-progress trip and closes out the trip once every stop is done.
 * Each resume redraws the schedule from the stored trip. When the fragment reports completion
 * through onAllStopsCompleted, a flag is set so the next redraw shows the completion dialog
 * instead of the list. Confirming that dialog marks the trip complete and queues a complete-trip
 * action, then either uploads the queue in the background or finishes at once. A local
 * back-to-schedule broadcast, registered from onCreate until onDestroy, brings this screen back to
 * the top.
 */
package ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import datamodel.Trip;
import datamodel.TripStatus;

import java.util.List;

import ui.fragments.TripScheduleFragment;

public class GoRoamInProgressTripScheduleActivity extends QPDBaseActivity implements TripScheduleFragment.OnStopSelected,
		TripScheduleFragment.OnAllStopsCompleted, ProcessActionQueueAsync.OnActionQueueCompleted
{
	/**
	 * Static so other screens can reach the current schedule fragment through getTripScheduleFrag.
	 * It is reassigned on each redraw that does not end in the completion dialog.
	 */
	private static TripScheduleFragment scheduleFrag;
	/**
	 * Created only when the queue upload starts; both queue callbacks dismiss it.
	 */
	private ProgressDialog progDlg;
	/**
	 * Set by the fragment's callback. Once true, every later redraw shows the completion dialog
	 * instead of the stop list.
	 */
	private boolean allStopsComplete;

	/**
	 * Stays 0 when the launching intent carries no trip.id extra.
	 */
	private int trip_id;

	private BroadcastReceiver mBackToScheduleReceiver = new BroadcastReceiver()
	{		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Intent newIntent = new Intent(context, GoRoamInProgressTripScheduleActivity.class);
			// CLEAR_TOP removes the screens opened above this one, so the broadcast returns the
			// user here. The trip id is put on the new intent again.
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			newIntent.putExtra("trip.id", trip_id);

			startActivity(newIntent);
		}
	};

	private void redrawSchedule()
	{
		// Reloaded on every redraw so that stop changes made in other screens show up.
		Trip trip = QPDBusinessRules.getTripAndStopsByID(this, trip_id);
		if (allStopsComplete) 
		{
			showCompleteDialog();
		}
		else
		{
			scheduleFrag = (TripScheduleFragment) getSupportFragmentManager().findFragmentById(
					R.id.InProgressTripScheduleFragment);
			scheduleFrag.setOnAllStopsCompletedListener(this);
	
			if (scheduleFrag != null) 
			{
				scheduleFrag.setTripStatus(TripStatus.IN_PROGRESS);
				scheduleFrag.setStopList(trip.getStops());
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.go_roam_in_progress_trip_schedule);
		setTitle("Trip Schedule");
		
		if (getIntent().getSerializableExtra("trip.id") != null) 
		{
			trip_id = (Integer) getIntent().getSerializableExtra("trip.id");
		}

		//register the broadcast receiver
		LocalBroadcastManager.getInstance(this).registerReceiver(mBackToScheduleReceiver,
				new IntentFilter("back-to-schedule"));
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Returning from a stop's registration screen refreshes the list here. If the fragment has
		// reported all stops complete, the completion dialog appears instead.
		redrawSchedule();
	}
	
	@Override
	protected void onDestroy() 
	{
		//unregister the broadcast receiver
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBackToScheduleReceiver);
		
		super.onDestroy();
	}

	@Override
	public void onStopSelected(Stop stop)
	{
		// The registration screen gets both ids: the stop to show and the trip it belongs to.
		Intent intent = new Intent(this, GoRoamInProgressRegistrationDetailsActivity.class);
		intent.putExtra("stop.id", stop.getId());
		intent.putExtra("trip.id", trip_id);
		startActivity(intent);
	}

	@Override
	public void onAllStopsCompleted()
	{
		allStopsComplete = true;
	}

	@Override
	public void onActionQueueCompleted()
	{
		// The queue upload succeeded, so the schedule screen closes.
		progDlg.dismiss();
		this.finish();
	}
	
	@Override
	public void onActionQueueError(Exception ex)
	{
		progDlg.dismiss();
		ex.printStackTrace();
		BusinessRules.showMessageBox(this, "Error", ex.getMessage());
		// The screen stays open on failure. Because allStopsComplete is still true, this redraw
		// shows the completion dialog again so the user can retry.
		redrawSchedule();
	}

	public static TripScheduleFragment getTripScheduleFrag()
	{
		return scheduleFrag;
	}
	
	private void showCompleteDialog()
	{
		QPDDriver driver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(this));
		final Trip selectedTrip = QPDBusinessRules.getTripByID(this, trip_id);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Context context = ((Dialog) dialog).getContext();

				// The trip is saved as complete on the device before the action is queued, so its
				// local status changes whether or not the upload runs now.
				selectedTrip.setStatus(TripStatus.COMPLETE);
				QPDBusinessRules.updateTripStatus(context, selectedTrip);

				QPDAction action = new QPDAction();
				action.setActionType(ActionType.COMPLETE_TRIP);
				action.setActionId(Integer.toString(selectedTrip.getTripId()));

				QPDBusinessRules.addActionToQueue(context, action);

				// The upload runs now only when the device is online and the driver is not a demo
				// driver. Otherwise the queued action is left for later and the screen simply
				// closes.
				if (BusinessRulesPVO.haveNetworkConnection(context)
						&& !driver.isDemo()) {
					progDlg = new ProgressDialog(context);
					progDlg.setMessage("Updating trip " + Integer.toString(selectedTrip.getTripId()) + " to complete status...");
					progDlg.setCancelable(false);
					progDlg.show();
					
					List<QPDAction> actionList = QPDBusinessRules.getActionQueue(context);
	
					// This activity is passed as the first argument, matching the
					// OnActionQueueCompleted callbacks it implements, so the dialog is dismissed
					// there.
					ProcessActionQueueAsync asyncTask = new ProcessActionQueueAsync(GoRoamInProgressTripScheduleActivity.this,
							actionList, context);
					asyncTask.execute();
				}
				else 
				{
					finish();
				}
				
				dialog.dismiss();
				
				// Sent in both branches, so the landing screen is brought forward wherever it has
				// registered for this broadcast.
				Intent intent = new Intent("back-to-landing");
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		};

		new AlertDialog.Builder(this).setMessage("The final registration has been completed.").setPositiveButton(
				"OK", listener).setTitle("Trip Completed").show();
	}
}
