/*
 * Adapts a list of stops into trip schedule rows. The constructor edits the passed list in place,
 * dropping stops tied to another primary stop and context, and marks as complete any stop with a
 * recorded end date. getView then builds each row from the stop, the trip status and the arrow
 * flag. The setters only change fields that getView reads, so callers must redraw the list
 * themselves for a change to show.
 */
package ui.fragments;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import businesslogic.QPDBusinessRules;

import com.bridalor.qpd.northamerican.R;

import datamodel.QPDStopDates;
import datamodel.Stop;
import datamodel.StopStatus;
import datamodel.StopType;
import datamodel.TripStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TripScheduleAdapter extends ArrayAdapter<Stop> {

    private List<Stop> stopList;
    private boolean showSelectedArrow = false;
    private TripStatus tripStatus = TripStatus.OFFERED;

    public TripScheduleAdapter(@NonNull Context context, int resource, @NonNull List<Stop> stops) {
        super(context, resource, stops);

        // Remove stops that belong to a different primary stop
        List<Stop> skipList = new ArrayList<>();
        // A stop is dropped only when all four checks hold. For example, stop 5 with primary stop
        // 3 is kept if its context and primary context are both 10, because the context check
        // fails.
        for (Stop stop : stops) {
            if (stop.getPrimaryStopId() != 0 &&
                    stop.getPrimaryStopId() != stop.getStopId() &&
                    stop.getPrimaryContextId() != 0 &&
                    stop.getPrimaryContextId() != stop.getContextId()) {
                skipList.add(stop);
            }
        }
        // Both the base adapter and stopList work on this same edited list, so the removal affects
        // both.
        if (skipList.size() > 0)
            stops.removeAll(skipList);

        stopList = stops;

        // Mark stops that already have an end date as complete
        for (Stop stop : stopList) {
            // Dates are looked up once per stop, here and not in getView. This only ever upgrades
            // a stop to COMPLETE and never clears a status.
            QPDStopDates stopDates = QPDBusinessRules.getStopDates(context, stop.getStopId(), stop.getContextId());
            // A missing end date, or one still at the epoch, means the stop is not finished.
            if (stopDates != null && stopDates.getEndDate() != null && !Time.isEpoch(stopDates.getEndDate())) {
                stop.setStatus(StopStatus.COMPLETE);
            }
        }
    }

    //<editor-fold desc="++ Getter / Setter ++">
    public boolean showSelectedArrow() {
        return showSelectedArrow;
    }

    public void setShowSelectedArrow(boolean showSelectedArrow) {
        this.showSelectedArrow = showSelectedArrow;
    }

    public TripStatus getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(TripStatus tripStatus) {
        this.tripStatus = tripStatus;
    }
    //</editor-fold>

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A new row is inflated only when no recycled view is passed in. Otherwise every field
        // below is set again, so nothing stays from the stop the row showed before.
        if(convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.trip_schedule_item, null);

        Stop stop = stopList.get(position);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");

        if (stop != null) {
            ImageView ivStopItem = convertView.findViewById(R.id.TripSchedItemImageView);
            ImageView ivStopSelected = convertView.findViewById(R.id.TripSchedItemSelectedImageView);
            TextView tvCustomer = convertView.findViewById(R.id.TripSchedItemCustomerNameTextView);
            TextView tvType = convertView.findViewById(R.id.TripSchedItemTypeTextView);
            TextView tvRegId = convertView.findViewById(R.id.TripSchedItemRegIdTextView);
            TextView tvDate = convertView.findViewById(R.id.TripSchedItemDateTextView);
            TextView tvCityState = convertView.findViewById(R.id.TripSchedItemCityStateTextView);

            // Completed stops are faded only while the trip is in progress. In any other trip
            // state every row is fully opaque.
            if (stop.getStatus() == StopStatus.COMPLETE && tripStatus == TripStatus.IN_PROGRESS)
                convertView.setAlpha(.5f);
            else
                convertView.setAlpha(1f);

            // This check comes before the rejected check, so an offered stop on a trip that is no
            // longer offered gets the offer icon.
            if (stop.getStatus() == StopStatus.OFFERED && tripStatus != TripStatus.OFFERED)
                ivStopItem.setImageResource(R.drawable.offer_reg_green);
            else {
                if (stop.getStatus() == StopStatus.REJECTED)
                    ivStopItem.setImageResource(R.drawable.rejected);
                else if (stop.getStopType() == StopType.PICKUP || stop.getStopType() == StopType.EXTRA_PICKUP)
                    ivStopItem.setImageResource(R.drawable.pu_green);
                else
                    ivStopItem.setImageResource(R.drawable.del_green);
            }

            // The arrow can show only when the adapter flag is on and the stop is selected.
            if (showSelectedArrow)
                ivStopSelected.setVisibility(stop.isSelected() ? View.VISIBLE : View.GONE);
            else
                ivStopSelected.setVisibility(View.GONE);

            // Any stop type other than the first three is labelled Extra Deliver.
            if (stop.getStopType() == StopType.PICKUP)
                tvType.setText("Pickup");
            else if (stop.getStopType() == StopType.EXTRA_PICKUP)
                tvType.setText("Extra Pickup");
            else if (stop.getStopType() == StopType.DELIVER)
                tvType.setText("Deliver");
            else
                tvType.setText("Extra Deliver");

            tvCustomer.setText(stop.getContactName());
            tvRegId.setText(stop.getRegId());

            Time time;
            // Only PICKUP uses the start instant. EXTRA_PICKUP and every delivery type use the
            // finish instant.
            if (stop.getStopType() == StopType.PICKUP) {
                time = stop.getStartInstant();
            } else {
                time = stop.getFinishInstant();
            }
            tvDate.setText(dateFormat.format(new Date(time.toMillis(false))));

            tvCityState.setText(stop.getCity() + ", " + stop.getState());
        }

        return convertView;
    }
}
