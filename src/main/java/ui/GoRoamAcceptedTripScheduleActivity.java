/*
 * Shows the stops of one accepted trip, reloaded from the "trip.id" extra, in a
 * TripScheduleFragment, and offers a menu item that opens the trip on a map. Declining or
 * accepting a shipment in the hosted fragments ends the flow the same way, by broadcasting
 * "back-to-landing". Selecting a stop does nothing here.
 */
package ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import businesslogic.QPDBusinessRules;

import com.bridalor.qpd.northamerican.R;

import datamodel.Stop;
import datamodel.Trip;
import datamodel.TripStatus;

import ui.fragments.RegistrationDetailsFragment;
import ui.fragments.ShipmentDeclineDialogFragment;
import ui.fragments.TripScheduleFragment;

public class GoRoamAcceptedTripScheduleActivity extends QPDBaseActivity implements TripScheduleFragment.OnStopSelected,
		ShipmentDeclineDialogFragment.OnShipmentDeclined, RegistrationDetailsFragment.OnShipmentAccepted
{
	/**
	 * Kept apart from trip so the map screen receives exactly the id this screen was given.
	 */
	private int trip_id;
	private Trip trip;
 
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.go_roam_accepted_trip_schedule);
		
		this.setTitle("Trip Schedule");
		
		trip_id = (Integer)getIntent().getSerializableExtra("trip.id");
		trip = QPDBusinessRules.getTripAndStopsByID(this, trip_id);

		TripScheduleFragment tripScheduleFragment = (TripScheduleFragment) getSupportFragmentManager().findFragmentById(R.id.AcceptedTripScheduleFragment);
		
		// If the layout has no such fragment, the stops are simply not shown and nothing else
		// depends on them.
		if(tripScheduleFragment != null)
		{
			tripScheduleFragment.setTripStatus(TripStatus.ACCEPTED);
			tripScheduleFragment.setStopList(trip.getStops());
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.qpd_accepted_trip_map, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.AcceptedTripScheduleMapButton)
		{
			// The map screen gets the raw id and does its own loading.
			startActivity(new Intent(this, TripScheduleMapActivity.class).putExtra("trip.id", trip_id));
		}

		// Every item, including the map button, is also passed to the superclass so its handling
		// still runs.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onShipmentDeclined()
	{
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("back-to-landing")); 
	}

	@Override
	public void onShipmentAccepted()
	{
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("back-to-landing")); 
	}

	/**
	 * Left empty because the interface requires this callback but this screen takes no action on
	 * it.
	 */
	@Override
	public void onStopSelected(Stop stop)
	{
	}
}
