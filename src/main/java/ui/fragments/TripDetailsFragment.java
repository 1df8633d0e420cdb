/*
 * Shows one trip's figures and dates and lets the driver accept, start or decline it. The host
 * must be a FragmentActivity implementing OnTripAccepted and OnViewSchedule, and setTrip only
 * works after onCreateView has bound the views. Accepting saves the trip as ACCEPTED locally and
 * queues an ACCEPT_TRIP action. For an online, non-demo driver it then sends the action queue
 * behind a progress dialog, whose completion and error callbacks close the dialog and notify the
 * host. Starting an accepted trip goes out as a local broadcast, and declining is passed to
 * TripDeclineDialogFragment.
 */
package ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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
import datamodel.Trip;
import datamodel.TripStatus;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TripDetailsFragment extends Fragment
        implements View.OnClickListener,
        		   ProcessActionQueueAsync.OnActionQueueCompleted
{
	/**
	 * Host callback that ends the accept flow, reached whether the queue was sent, skipped because
	 * the driver is offline or a demo driver, or failed.
	 */
	private OnTripAccepted tripAccepted;
	private OnViewSchedule onViewSchedule;
	private Trip trip;
	
	private TextView tvTripId, tvRegistrations, tvMiles, tvWeight, tvCubes, tvRevenue;
	private TextView tvRevenuePerMile, tvRevenuePerDay, tvLoadCityState, tvLoadDate;
	private TextView tvUnloadDate, tvUnloadCityState;
	private Button btnAccept, btnDecline;
	private Button btnViewSchedule;
	
	/**
	 * Host activity, used as the Context for dialogs, database access and broadcasts; it is set in
	 * onAttach and cleared in onDetach.
	 */
	private FragmentActivity mActivity;
	/**
	 * Shown only while the action queue is being sent; both queue callbacks dismiss it.
	 */
	private ProgressDialog progDlg;	
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Each cast throws ClassCastException unless the host implements both interfaces and is a
		// FragmentActivity.
		tripAccepted = (OnTripAccepted)context;
		onViewSchedule = (OnViewSchedule)context;
		mActivity = (FragmentActivity)context;
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		mActivity = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
						     Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.trip_details_fragment, container, false);
		
		tvTripId = v.findViewById(R.id.TripDetailsTripIDTextView);
		tvRegistrations = (TextView)v.findViewById(R.id.TripDetailsRegistrationsTextView);
		tvMiles = (TextView)v.findViewById(R.id.TripDetailsMilesTextView);
		tvWeight = (TextView)v.findViewById(R.id.TripDetailsWeightTextView);
		tvCubes = (TextView)v.findViewById(R.id.TripDetailsCubesTextView);
		tvRevenue = (TextView)v.findViewById(R.id.TripDetailsRevenueTextView);
		
		tvRevenuePerMile = v.findViewById(R.id.TripDetailsRevenuePerMileTextView);
		tvRevenuePerDay = (TextView)v.findViewById(R.id.TripDetailsRevenuePerDayTextView);
		
		tvLoadCityState = (TextView)v.findViewById(R.id.TripDetailsFirstLoadCityStateTextView);
		tvLoadDate = (TextView)v.findViewById(R.id.TripDetailsLoadDateTextView);
		
		tvUnloadCityState = (TextView)v.findViewById(R.id.TripDetailsLastUnloadCityStateTextView);
		tvUnloadDate = v.findViewById(R.id.TripDetailsUnloadDateTextView);
		
		btnAccept = v.findViewById(R.id.TripDetailsAcceptButton);
		btnDecline = (Button)v.findViewById(R.id.TripDetailsDeclineButton);
		btnViewSchedule = v.findViewById(R.id.TripDetailsViewScheduleButton);
		
		btnAccept.setOnClickListener(this);
		btnDecline.setOnClickListener(this);
		// findViewById returns null when the inflated layout has no schedule button, so this
		// button is null-checked here and in setTrip.
		if (btnViewSchedule != null)
			btnViewSchedule.setOnClickListener(view -> onViewSchedule.onViewSchedule());
		
		return v;
	}

	/**
	 * Stores the trip for the click handlers and fills the views bound in onCreateView. Dates use
	 * a fixed US MM/dd/yyyy pattern, while amounts use the device's default currency format.
	 */
	public void setTrip(Trip trip)
	{
		this.trip = trip;
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy",Locale.US);
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		
		// Called before any getter below is read, so the views show the trip as this call leaves
		// it.
		QPDBusinessRules.prepareForDisplay(trip);
		
		tvTripId.setText(Integer.toString(trip.getTripId()));
		tvRegistrations.setText(Integer.toString(trip.getNumRegs()));
		tvMiles.setText(Double.toString(trip.getMiles()));
		tvWeight.setText(Double.toString(trip.getWeight()));
		tvCubes.setText(Double.toString(trip.getCubes()));
		tvRevenue.setText(nf.format(trip.getRevenue()));
		
		tvRevenuePerMile.setText(nf.format(trip.getRevenuePerMile()));
		tvRevenuePerDay.setText(nf.format(trip.getRevenuePerDay()));
		
		tvLoadCityState.setText(String.format("%s, %s", trip.getFirstLoadCity(),
				                                            trip.getFirstLoadState()));
		// The millisecond value is wrapped in a java.util.Date so SimpleDateFormat can render it.
		tvLoadDate.setText(sdf.format(new Date(trip.getLoadDate().toMillis(false))));
		
		tvUnloadCityState.setText(String.format("%s, %s", 
				trip.getLastUnloadCity(),trip.getLastUnloadState()));
		tvUnloadDate.setText(sdf.format(new Date(trip.getUnloadDate().toMillis(false))));
		
		// Buttons per status: OFFERED shows Accept, Decline and schedule. ACCEPTED relabels Accept
		// to Start and hides Decline. IN_PROGRESS and COMPLETE keep only the schedule button, and
		// any other status hides all three.
		if (trip.getStatus() == TripStatus.OFFERED)
		{
			btnAccept.setVisibility(View.VISIBLE);
			btnDecline.setVisibility(View.VISIBLE);
			if (btnViewSchedule != null)
				btnViewSchedule.setVisibility(View.VISIBLE);
		}
		else if (trip.getStatus() == TripStatus.ACCEPTED)
		{
			btnAccept.setVisibility(View.VISIBLE);
			// onClick tells Start from Accept by the trip status, not by this label.
			btnAccept.setText("Start");
			btnDecline.setVisibility(View.GONE);
			if (btnViewSchedule != null)
				btnViewSchedule.setVisibility(View.VISIBLE);
		}
		else if (trip.getStatus() == TripStatus.IN_PROGRESS)
		{
			btnAccept.setVisibility(View.GONE);
			btnDecline.setVisibility(View.GONE);
			if (btnViewSchedule != null)
				btnViewSchedule.setVisibility(View.VISIBLE);
		}
		else if (trip.getStatus() == TripStatus.COMPLETE)
		{
			btnAccept.setVisibility(View.GONE);
			btnDecline.setVisibility(View.GONE);
			if (btnViewSchedule != null)
				btnViewSchedule.setVisibility(View.VISIBLE);
		}
		else
		{
			btnAccept.setVisibility(View.GONE);
			btnDecline.setVisibility(View.GONE);
			if (btnViewSchedule != null)
				btnViewSchedule.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Read before the branch because the confirm listener later checks the driver's demo flag.
		QPDDriver driver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(mActivity));
		
		int id = v.getId();
		if (id == R.id.TripDetailsAcceptButton)
		{
			// For an ACCEPTED trip this button reads Start; the request goes out as a
			// "start-accepted-trip" local broadcast, and nothing on the trip is changed here.
			if (trip.getStatus() == TripStatus.ACCEPTED)
			{
				Intent intent = new Intent("start-accepted-trip");
				LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
			}
			else
			{
				// One listener serves both dialog buttons; which tells the positive button from
				// the negative one.
				DialogInterface.OnClickListener listener = (dialog, which) -> {
					switch (which)
					{
					case DialogInterface.BUTTON_POSITIVE:
					{
						// Re-checks OFFERED so only an offered trip is moved to ACCEPTED and
						// queued.
						if (trip.getStatus() == TripStatus.OFFERED)
						{
							trip.setStatus(TripStatus.ACCEPTED);
							// The status is saved locally before the action is queued, so the trip
							// reads as accepted even when the queue is not sent now.
							QPDBusinessRules.updateTripStatus(mActivity,trip);

							QPDAction action = new QPDAction();
							action.setActionType(ActionType.ACCEPT_TRIP);
							action.setActionId(Integer.toString(trip.getTripId()));
							// The action id is the trip id as text; trip 1234 gives actionId
							// "1234".
							QPDBusinessRules.addActionToQueue(mActivity,action);
							
							// When online and not a demo driver, the whole queue returned by
							// getActionQueue is sent and a callback finishes the flow. Otherwise
							// the action stays queued and the host is told at once.
							if (BusinessRulesPVO.haveNetworkConnection(mActivity) &&
									!driver.isDemo())
							{
								progDlg = new ProgressDialog(mActivity);
								progDlg.setMessage("Updating trip " + trip.getTripId() +
										        " to accepted status...");
								// Not cancelable, so only a queue callback can close it.
								progDlg.setCancelable(false);
								progDlg.show();
								List<QPDAction> actionQueue =
										QPDBusinessRules.getActionQueue(mActivity);
								// Passing this routes the result to onActionQueueCompleted or
								// onActionQueueError.
								new ProcessActionQueueAsync(this,actionQueue,mActivity).execute();
							}
							else
							{
								tripAccepted.onTripAccepted();
							}
							
							dialog.dismiss();
						}
						break; 
					}
					case DialogInterface.BUTTON_NEGATIVE:
					{
						dialog.cancel();
						break; 
					}
					}
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage("Are you sure you want to accept this trip?")
				.setPositiveButton("Yes",listener)
				.setNegativeButton("No",listener).show();
			}
		}
		else if (id == R.id.TripDetailsDeclineButton)
		{
			// Declining is handled by TripDeclineDialogFragment with the current trip.
			TripDeclineDialogFragment frag = new TripDeclineDialogFragment();
			frag.setTrip(trip);
			frag.show(mActivity.getSupportFragmentManager(),"Decline Trip");
		}
	}
	
	/**
	 * Implemented by the host activity and called once the accept flow ends.
	 */
	public interface OnTripAccepted
	{
		void onTripAccepted();
	}
	
	/**
	 * Implemented by the host activity and called from the schedule button.
	 */
	public interface OnViewSchedule
	{
		void onViewSchedule();
	}

	@Override
	public void onActionQueueCompleted()
	{
		// Closes the progress dialog; the host is notified only when the driver dismisses the
		// success message.
		progDlg.dismiss();
		BusinessRules.showMessageBox(mActivity,"Trip Update Successful",
				                     "Trip " + trip.getTripId() + " has successfully been accepted!",
				                     (dialog,which) -> tripAccepted.onTripAccepted());
	}
	
	@Override
	public void onActionQueueError(Exception e)
	{
		// The error message is shown and the host is notified straight away, since the trip was
		// already saved locally as ACCEPTED.
		progDlg.dismiss();
		e.printStackTrace();
		BusinessRules.showMessageBox(mActivity,"Error",e.getMessage());
		tripAccepted.onTripAccepted();
	}
}
