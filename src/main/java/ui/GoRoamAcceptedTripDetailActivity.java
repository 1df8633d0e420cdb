/*
 * Shows one accepted trip, loaded by its "trip.id" extra, in a TripDetailsFragment and lets the
 * driver start it. A local "start-accepted-trip" broadcast triggers the start. The receiver for it
 * is registered in onCreate and unregistered in onDestroy, and it calls askAboutStartTrip. That
 * method refuses if a trip is already in progress or if this trip's load date is not the earliest
 * among accepted trips; otherwise it asks for confirmation. On Yes it marks the trip in progress,
 * stamps the first stop's start date and queues a STOP_ARRIVED action. It then either sends the
 * queue in the background, with the result arriving through onActionQueueCompleted or
 * onActionQueueError, or broadcasts "back-to-landing" at once.
 */
package ui;

import android.app.AlertDialog;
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
import datamodel.QPDStopDates;
import datamodel.Trip;
import datamodel.TripStatus;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ui.fragments.TripDetailsFragment;

public class GoRoamAcceptedTripDetailActivity extends QPDBaseActivity implements TripDetailsFragment.OnTripAccepted,
		TripDetailsFragment.OnViewSchedule, ProcessActionQueueAsync.OnActionQueueCompleted
{
	/**
	 * Loaded once in onCreate and then shared by the schedule launcher, the start flow and the
	 * success message.
	 */
	Trip trip;
	private ProgressDialog progDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.go_roam_accepted_trip_detail);
		 
		this.setTitle("Trip Detail");
		 
		// The caller must supply "trip.id" as an Integer, because the cast unboxes it into an int.
		int trip_id = (Integer)getIntent().getSerializableExtra("trip.id");
		trip = QPDBusinessRules.getTripAndStopsByID(this, trip_id);
		 
		 
		/* Set the trip objects */
		TripDetailsFragment fragment = (TripDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.AcceptedTripDetailsFragment);

		// setContentView must run first so that findFragmentById can find the fragment declared in
		// the layout.
		fragment.setTrip(trip);
		
		/* Register the receiver */
		LocalBroadcastManager.getInstance(this).registerReceiver(mStartTripReceiver, new IntentFilter("start-accepted-trip")); 
	}
 
	@Override
	protected void onDestroy()
	{
		// This balances the registration in onCreate, so the receiver does not outlive the
		// activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mStartTripReceiver);  
		
		super.onDestroy();
	}

	/**
	 * Left empty because the interface requires this callback but this screen takes no action on
	 * it.
	 */
	@Override
	public void onTripAccepted()
	{
	}

	@Override
	public void onViewSchedule()
	{
		Intent intent = new Intent(this, GoRoamAcceptedTripScheduleActivity.class);
		// The schedule screen reloads the trip itself from this id.
		intent.putExtra("trip.id", trip.getId());
		startActivity(intent);
	}
	
	/**
	 * Any "start-accepted-trip" broadcast received while this activity is registered opens the
	 * start checks and confirmation.
	 */
	private BroadcastReceiver mStartTripReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			askAboutStartTrip();
		}
	};
	
	public void askAboutStartTrip()
	{
		// Read before the dialog is built and declared final so the click listener can check
		// isDemo after the driver answers.
		final QPDDriver driver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(this));
		
		/* Check if trip already in progress */
		List<Trip> trips = QPDBusinessRules.getTripsForStatus(this, TripStatus.IN_PROGRESS);
		// Only one trip may be in progress, so any in-progress trip blocks this start.
		if(trips.size() > 0)
		{
			/* Show message that trip already in progress */
			BusinessRules.showMessageBox(this, 
					"Cannot Start Trip", 
					"You already have a trip in progress, please complete that trip before starting a new one.");
			
			return;
		}
		
		/* Get the earliest trip */ 
		trips = QPDBusinessRules.getTripsForStatus(this, TripStatus.ACCEPTED);
		// Sorts ascending by load date in milliseconds so index 0 is the earliest accepted trip.
		// Long.compare avoids the overflow that subtracting longs could cause. Load dates of 2000
		// and 1000 end up ordered 1000, 2000.
		Collections.sort(trips, new Comparator<Trip>() {
			public int compare(Trip t1, Trip t2) {
				return Long.compare(t1.getLoadDate().toMillis(false), t2.getLoadDate().toMillis(false));
			}
		});
		
		if(trips!=null)
		{
			if(trips.size()>0)
			{
				// The check compares load dates, not trip identity, so another trip with the same
				// earliest date also passes. For example, if the earliest is 5000 and this trip is
				// 5000, the start is allowed; if this trip is 9000, it is refused.
				if(trips.get(0).getLoadDate().toMillis(false) != trip.getLoadDate().toMillis(false))
				{
					BusinessRules.showMessageBox(
							this, 
							"Cannot Start Trip", 
							"You must start trips in the order they are scheduled.");
					
					return;
				}
			}
		}
		
		/* Confirm that the driver wants to start the trip */
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
	    {
	        @Override
	        public void onClick(DialogInterface dialog, int which) 
	        {
	            switch (which)
	            {
	            // The status, the stop start date and the queued action are all stored locally
	            // before any network work, so offline and demo starts are still recorded.
	            case DialogInterface.BUTTON_POSITIVE:

	            	/* Start the trip */
	            	trip.setStatus(TripStatus.IN_PROGRESS);
	            	
	    			QPDBusinessRules.updateTripStatus(GoRoamAcceptedTripDetailActivity.this, trip);

	    			/* Record the start date of the trip's first stop */
					QPDStopDates stopDates;
					Calendar calendar = Calendar.getInstance();
					// The trip's start action and context ids select the first stop's dates
					// record, and the current time in milliseconds becomes its start date.
					stopDates = QPDBusinessRules.getStopDates(GoRoamAcceptedTripDetailActivity.this, trip.getStartActionId(), trip.getStartContextId());
					stopDates.setStartDate(calendar.getTimeInMillis());
					QPDBusinessRules.saveQPDStopDates(GoRoamAcceptedTripDetailActivity.this, stopDates);

					/* Create the action */
					QPDAction action = new QPDAction();
					action.setActionType(ActionType.STOP_ARRIVED);
					// The action id is the two ids joined by a comma; for example, 12 and 3 give
					// "12,3".
					action.setActionId(Integer.toString(trip.getStartActionId())+","+Integer.toString(trip.getStartContextId()));
					QPDBusinessRules.addActionToQueue(GoRoamAcceptedTripDetailActivity.this, action);
					
					/* Process the action queue in the back ground */
					if(BusinessRulesPVO.haveNetworkConnection(GoRoamAcceptedTripDetailActivity.this)
							&& driver.isDemo()==false)
					{
	    				/* Show progress dialog */
		            	progDlg = new ProgressDialog(GoRoamAcceptedTripDetailActivity.this);
		            	progDlg.setMessage("Updating trip "+Integer.toString(trip.getTripId())+" to in progress status...");
		            	progDlg.setCancelable(false);
		            	// Not cancelable, so it stays up until onActionQueueCompleted or
		            	// onActionQueueError dismisses it.
		            	progDlg.show();
		            	
	        			// The whole pending queue is sent, including any actions queued earlier,
	        			// not just the one added above.
	        			List<QPDAction> actionQueue = QPDBusinessRules.getActionQueue(GoRoamAcceptedTripDetailActivity.this);
	        			new ProcessActionQueueAsync(GoRoamAcceptedTripDetailActivity.this, actionQueue, GoRoamAcceptedTripDetailActivity.this).execute();
					}
					else
					{
						// Offline or in demo mode the action stays queued, and the app returns to
						// the landing screen without waiting.
						LocalBroadcastManager.getInstance(GoRoamAcceptedTripDetailActivity.this).sendBroadcast(new Intent("back-to-landing")); 
					}
	            	
	                dialog.dismiss();
	                
	                break;

	            case DialogInterface.BUTTON_NEGATIVE:
	                // No only closes the dialog; nothing has been changed at this point.
	                dialog.cancel();
	                
	                break;
	            }
	        }
	    };
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to start this trip?").setPositiveButton("Yes", dialogClickListener)
		    .setNegativeButton("No", dialogClickListener).show();
	}

    
	@Override
	public void onActionQueueCompleted()
	{
		// The dialog was created on the online path just before the queue task started, and that
		// is the only place this activity starts the task.
		progDlg.dismiss();
		
		BusinessRules.showMessageBox(
    			GoRoamAcceptedTripDetailActivity.this,
    			"Trip Update Successful",
    			"Trip "+trip.getTripId()+" has successfully been started!",
    			new DialogInterface.OnClickListener()
    			{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The app returns to the landing screen only after the driver acknowledges
						// the success message.
						LocalBroadcastManager.getInstance(GoRoamAcceptedTripDetailActivity.this).sendBroadcast(new Intent("back-to-landing")); 
					}
    			});
	}

	@Override
	public void onActionQueueError(Exception e)
	{
		progDlg.dismiss();
		
		e.printStackTrace();
		
		// The trip stays in progress locally and no landing broadcast is sent, so the driver
		// remains on this screen.
		BusinessRules.showMessageBox(
    			GoRoamAcceptedTripDetailActivity.this,
    			"Error",
    			e.getMessage());
	}
}
