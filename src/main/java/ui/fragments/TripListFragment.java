/*
 * Lists the trips of one status and reports taps to the host activity, which must implement
 * OnTripSelected. setTripStatus picks the source. For an online, non-demo driver it fetches with
 * GetTripsAsync, and onFinished replaces the stored trips for that status and shows the saved
 * list; otherwise the stored trips are shown directly. Each load builds a new adapter with the
 * current button flags, and the flag setters also update an adapter already in place. A running
 * fetch is cancelled when the fragment stops or the configuration changes.
 */
package ui.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import businesslogic.GetTripsAsync;
import businesslogic.QPDBusinessRules;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.bridalor.qpd.northamerican.R;

import dataaccess.QPDDriverDao;

import datamodel.QPDDriver;
import datamodel.Trip;
import datamodel.TripStatus;

import java.util.List;

public class TripListFragment extends Fragment implements GetTripsAsync.OnGetTripsFinished
{
	private TextView tvTitle;
	private ListView lvTrips;
	private OnTripSelected tripSelected;
	/**
	 * Only assigned in onFinished, to the list saveTripsForStatus returns; the offline path does
	 * not change it.
	 */
	private List<Trip> tripList;
	private TripStatus tripStatus;
	private boolean showDetailsButton;
	private boolean showStartButton;
	/**
	 * The latest fetch; setTripStatus checks whether it was cancelled before skipping a repeated
	 * status.
	 */
	private GetTripsAsync getTrips;
	/**
	 * Trip marked by the last tap; it is unmarked and redrawn when another row is tapped.
	 */
	private Trip selectedItem;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		tripSelected = (OnTripSelected)activity;
		// Locks the host activity to portrait as soon as the fragment attaches.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public List<Trip> getTripList()
	{
		return tripList;
	}

	public boolean showDetailsButton()
	{
		return showDetailsButton;
	}

	/**
	 * Kept here for adapters built later and pushed into the current adapter if there is one; rows
	 * already drawn change only when redrawn.
	 */
	public void setShowDetailsButton(boolean showDetailsButton)
	{
		this.showDetailsButton = showDetailsButton;
		if (lvTrips != null)
		{
			TripListAdapter adapter = (TripListAdapter)lvTrips.getAdapter();
			if (adapter != null)
				adapter.setShowDetailsButton(showDetailsButton);
		}
	}

	public boolean showStartButton()
	{
		return showStartButton;
	}

	public void setShowStartButton(boolean showStartButton)
	{
		this.showStartButton = showStartButton;
		if (lvTrips != null)
		{
			TripListAdapter adapter = (TripListAdapter)lvTrips.getAdapter();
			if (adapter != null)
				adapter.setShowStartButton(showStartButton);
		}
	}

	public void setFragmentTitle(String title)
	{
		if (tvTitle != null)
			tvTitle.setText(title);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.trip_list_fragment, container,false);
		
		tvTitle = v.findViewById(R.id.TripListTitleTextView);
		
		lvTrips = v.findViewById(R.id.TripListView);
		// Unmarks the previous trip and redraws its row if it is on screen, then marks the tapped
		// trip and redraws it, so only one row is highlighted before the host is told.
		lvTrips.setOnItemClickListener((parent, view, position, id) -> {
			if (selectedItem != null)
			{
				selectedItem.setSelected(false);
				int firstVisPos = lvTrips.getFirstVisiblePosition();
				int lastVisPos = lvTrips.getLastVisiblePosition();
				for (int pos = firstVisPos; pos <= lastVisPos; pos++)
				{
					// Matched by reference. The child index is relative to the first visible row:
					// with first visible 10 and pos 12, the child is 2.
					if (selectedItem == lvTrips.getItemAtPosition(pos))
					{
						View v1 = lvTrips.getChildAt(pos - firstVisPos);
						// Passing the existing child as convertView makes getView rebind that view
						// in place.
						lvTrips.getAdapter().getView(pos, v1, lvTrips);
					}
				}
			}
			selectedItem = (Trip)lvTrips.getAdapter().getItem(position);
			selectedItem.setSelected(true);
			lvTrips.getAdapter().getView(position, view, lvTrips);
			tripSelected.onTripSelected(selectedItem);
		});
		
		return v;
	}

	public interface OnTripSelected
	{
		void onTripSelected(Trip trip);
	}
	
	private TripListAdapter getAdapter(List<Trip> trips)
	{
		TripListAdapter adapter = new TripListAdapter(getActivity(),
				                            R.layout.trip_list_item,
				                            trips);
		adapter.setShowDetailsButton(showDetailsButton);
		adapter.setShowStartButton(showStartButton);
		return adapter;
	}

	@Override
	public void onFinished(List<Trip> tripList)
	{		
		// For COMPLETE trips, items are dropped from the front until three remain, so 5 trips lose
		// indexes 0 and 1. This changes the list passed in.
		while (tripList.size() > 3 && tripStatus == TripStatus.COMPLETE) {
			tripList.remove(0);
		}
		// The stored trips for this status are deleted before the fetched ones are saved, so the
		// local copy holds only the server result.
		QPDBusinessRules.deleteTripsForStatus(getActivity(),tripStatus);
		this.tripList = QPDBusinessRules.saveTripsForStatus(getActivity(),
				                                            tripList,tripStatus);
		lvTrips.setAdapter(getAdapter(this.tripList));
	}

	@Override
	public void onError(Exception e)
	{		
		e.printStackTrace();
		// The stored trips and the current list are left unchanged.
		BusinessRules.showMessageBox(getActivity(),"Error",
				"Unable to connect to server.  Please try again.  If errors continue, " +
				"please contact support and reference the following message: " + e.getMessage());
	}

	public TripStatus getTripStatus()
	{
		return tripStatus;
	}

	public void setTripStatus(TripStatus tripStatus)
	{
		// Setting the same status again does nothing unless its fetch was cancelled, so reloading
		// otherwise requires switching status first.
		if (this.tripStatus == tripStatus && (getTrips == null || !getTrips.isCancelled()))
			return;
		this.tripStatus = tripStatus;
		FragmentActivity activity = getActivity();		
		QPDDriver driver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(activity));
		// The driver record from the local database decides between a server fetch and the stored
		// trips.
		if (BusinessRulesPVO.haveNetworkConnection(activity) &&
				!driver.isDemo())
		{
			// Local trips for this status are cleared in onFinished, which then saves the new
			// list and sets the adapter.
			getTrips = new GetTripsAsync(this,driver.getDriverId(),tripStatus,activity);
			getTrips.execute();
		}
		else
		{
			// Shows the trips saved by the last successful fetch for this status.
			List<Trip> trips = QPDBusinessRules.getTripsForStatus(activity,tripStatus);
			lvTrips.setAdapter(getAdapter(trips));
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Cancelling here lets a later setTripStatus with the same status start a new fetch.
		if (getTrips != null)
			getTrips.cancel(true);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		if (getTrips != null)
			getTrips.cancel(true);
	}
}
