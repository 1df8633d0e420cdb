/*
 * Renders each Trip as a list row and highlights the row whose trip reports isSelected.
 * TripListFragment sets the two button flags when it builds the adapter. On the selected row,
 * those flags decide whether a Details button opening TripDetailsDialogFragment is shown, and
 * whether a Start button handled by the host activity is shown. Unselected rows hide the highlight
 * and both buttons.
 */
package ui.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bridalor.qpd.northamerican.R;

import datamodel.Trip;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ui.GoRoamAcceptedActivity;

public class TripListAdapter extends ArrayAdapter<Trip>
{
	/**
	 * The same list given to the ArrayAdapter constructor; getView reads rows from it by position.
	 */
	private List<Trip> tripList;
	private Context context;
	/**
	 * Trip of the last selected row drawn; the Details click opens this trip when it runs.
	 */
	private Trip selectedTrip;
	/**
	 * Both flags are read during each getView, so a change shows only on rows drawn afterwards.
	 */
	private boolean showDetailsButton = false;
	private boolean showStartButton = false;
	
	TripListAdapter(Context context, int textViewResourceId, List<Trip> trips)
	{
		super(context, textViewResourceId, trips);
		tripList = trips;
		this.context = context;
	}

	public boolean showDetailsButton()
	{
		return showDetailsButton;
	}

	public void setShowDetailsButton(boolean showDetailsButton)
	{
		this.showDetailsButton = showDetailsButton;
	}

	public boolean showStartButton()
	{
		return showStartButton;
	}

	void setShowStartButton(boolean showStartButton)
	{
		this.showStartButton = showStartButton;
	}
	
	/**
	 * The list may pass a recycled convertView that still holds another trip's state, so both
	 * branches set every highlight view, background and button visibility. A null trip leaves the
	 * view as it was.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(getContext()).inflate(R.layout.trip_list_item,null);
		
		Trip trip = tripList.get(position);
		// A new formatter pair is built for each row: dates as US MM/dd/yyyy, revenue in the
		// device's default currency.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy",Locale.US);
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		
		if (trip != null)
		{
			TextView tvTripId = view.findViewById(R.id.TripListItemTripIdTextView);
			TextView tvRegs = view.findViewById(R.id.TripListItemRegsTextView);
			TextView tvMiles = view.findViewById(R.id.TripListItemMilesTextView);
			TextView tvEstWeight = view.findViewById(R.id.TripListItemEstWeightTextView);
			TextView tvEstRevenue = view.findViewById(R.id.TripListItemEstRevenueTextView);
			TextView tvFirstLoadDate = view.findViewById(R.id.TripListItemFirstLoadDateTextView);
			TextView tvLastUnloadDate = view.findViewById(R.id.TripListItemLastUnloadDateTextView);

			tvTripId.setText(Integer.toString(trip.getTripId()));
			tvRegs.setText(Integer.toString(trip.getNumRegs()));
			tvMiles.setText(Double.toString(trip.getMiles()));
			tvEstWeight.setText(Double.toString(trip.getWeight()));
			tvEstRevenue.setText(nf.format(trip.getRevenue()));
			tvFirstLoadDate.setText(sdf.format(new Date(trip.getLoadDate().toMillis(false))));
			tvLastUnloadDate.setText(sdf.format(new Date(trip.getUnloadDate().toMillis(false))));
			
			ImageView iv = view.findViewById(R.id.TripListItemArrow);
			View topLineView = view.findViewById(R.id.TripListItemTopLine);
			View rightLineView = view.findViewById(R.id.TripListItemRightLine);
			Button btnDetails = view.findViewById(R.id.TripListItemDetailsButton);
			final Button btnStart = view.findViewById(R.id.TripListItemStartButton);
			
			if (trip.isSelected())
			{
				// Remembered so the Details click, which fires later, opens the trip that was
				// selected.
				selectedTrip = trip;
				iv.setVisibility(View.VISIBLE);
				topLineView.setVisibility(View.VISIBLE);
				rightLineView.setVisibility(View.VISIBLE);
				view.setBackgroundResource(R.drawable.vertical_light_green_gradient);
				if (showDetailsButton)
				{
					btnDetails.setVisibility(View.VISIBLE);
					btnDetails.setOnClickListener(v -> {
						TripDetailsDialogFragment frag = new TripDetailsDialogFragment();
						frag.setTrip(selectedTrip);
						frag.show(((FragmentActivity)context).getSupportFragmentManager(), "Trip Details");
					});
				}
				else
				{
					btnDetails.setVisibility(View.GONE);
				}
				if (showStartButton)
				{
					btnStart.setVisibility(View.VISIBLE);
					// The context must be a GoRoamAcceptedActivity, which receives the Start
					// click; the cast throws ClassCastException for any other context.
					btnStart.setOnClickListener((GoRoamAcceptedActivity)context);
				}
				else
				{
					btnStart.setVisibility(View.GONE);
				}
			}
			else
			{
				// INVISIBLE keeps each hidden view's space in the layout, unlike the GONE used for
				// disabled buttons on the selected row.
				iv.setVisibility(View.INVISIBLE);
				topLineView.setVisibility(View.INVISIBLE);
				rightLineView.setVisibility(View.INVISIBLE);
				view.setBackgroundDrawable(null);
				btnDetails.setVisibility(View.INVISIBLE);
				btnStart.setVisibility(View.INVISIBLE);
			}
		}
		
		return view;
	}
}
