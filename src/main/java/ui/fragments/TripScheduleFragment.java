package ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import businesslogic.QPDBusinessRules;

import com.bridalor.qpd.northamerican.R;

import datamodel.Stop;
import datamodel.StopStatus;
import datamodel.TripStatus;

import java.util.Collections;
import java.util.List;

/**
 * Shows a trip's stops, tracks the single selected stop and reports when every stop is complete.
 */
public class TripScheduleFragment extends Fragment {

    //<editor-fold desc="++ Class Instance Fields ++">
    private OnAllStopsCompleted onAllStopsCompleted;
    private OnStopSelected stopSelected;
    private FragmentActivity mActivity;
    private ListView lvStops;
    private Stop selectedItem;
    private boolean showSelectedArrow;
    private TripStatus tripStatus = TripStatus.OFFERED;
    //</editor-fold>

    //<editor-fold desc="++ Getter / Setter ++">
    public TripStatus getTripStatus() {
        return tripStatus;
    }

    /**
     * Also stored so that adapters built later by setStopList receive the same status.
     */
    public void setTripStatus(TripStatus tripStatus) {
        this.tripStatus = tripStatus;
        if (lvStops != null) {
            TripScheduleAdapter adapter = (TripScheduleAdapter)lvStops.getAdapter();
            if (adapter != null) {
                adapter.setTripStatus(this.tripStatus);
                lvStops.invalidateViews();
            }
        }
    }



    public boolean showSelectedArrow() {
        return showSelectedArrow;
    }

    /**
     * Also stored so that adapters built later by setStopList receive the same flag.
     */
    public void setShowSelectedArrow(boolean showSelectedArrow) {
        this.showSelectedArrow = showSelectedArrow;
        if (lvStops != null) {
            TripScheduleAdapter adapter = (TripScheduleAdapter)lvStops.getAdapter();
            if (adapter != null)
                adapter.setShowSelectedArrow(this.showSelectedArrow);
        }
    }
    //</editor-fold>

    //<editor-fold desc="++ Public Methods ++">
    /**
     * set the stop list
     * @param stops stop list
     */
    public void setStopList(@NonNull List<Stop> stops) {
        // Sorts the caller's list in place by Stop's natural order. Requires onCreateView to have
        // run, since lvStops is used directly.
        Collections.sort(stops);
        lvStops.setAdapter(getAdapter(stops));
    }

    /**
     * Mark the given stop complete in the list and notify the listener once all stops are complete.
     * @param stop the completed stop
     */
    public void updateCompletedStop(@NonNull Stop stop) {
        int i;
        View view;
        boolean tripCompleted = true;
        TripScheduleAdapter adapter = (TripScheduleAdapter)lvStops.getAdapter();
        // Stops are matched by stop id only. An empty list leaves tripCompleted true, so the
        // listener fires.
        for (i = 0; i < adapter.getCount(); i++) {
            Stop item = adapter.getItem(i);
            if (item != null) {
                if (item.getStopId() == stop.getStopId()) {
                    item.setStatus(StopStatus.COMPLETE);
                    item.setSelected(false);
                    // Child views are indexed from the first visible row
                    view = lvStops.getChildAt(i - lvStops.getFirstVisiblePosition());
                    lvStops.getAdapter().getView(i, view, lvStops);
                }
                // Null items are skipped and do not block completion.
                if (item.getStatus() != StopStatus.COMPLETE)
                    tripCompleted = false;
            }
        }

        if (tripCompleted && onAllStopsCompleted != null)
            onAllStopsCompleted.onAllStopsCompleted();
    }

    /**
     * Set listener to be notified when all stops have been completed
     * @param listener called when all the stops are complete
     */
    public void setOnAllStopsCompletedListener(@NonNull OnAllStopsCompleted listener) {
        onAllStopsCompleted = listener;
    }
    //</editor-fold>

    //<editor-fold desc="++ Overrides ++">
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement OnStopSelected and be a FragmentActivity, or these casts throw
        // ClassCastException.
        stopSelected = (OnStopSelected) context;
        mActivity = (FragmentActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.trip_schedule_fragment, container, false);
        lvStops = view.findViewById(R.id.TripScheduleListView);
        // Handle selection of a stop in the list
        lvStops.setOnItemClickListener((adapterView, view2, i, l) -> {

            // If there is a row currently selected, then turn
            // the selection arrow off.
            if (selectedItem != null) {
                selectedItem.setSelected(false);

                int firstVisiblePosition = lvStops.getFirstVisiblePosition();
                int lastVisiblePosition = lvStops.getLastVisiblePosition();

                // Refresh the visible row of the previously selected stop
                for (int loop = firstVisiblePosition; loop <= lastVisiblePosition; loop++) {
                    // Compared by reference, so only the exact previously selected Stop object is
                    // redrawn. It is redrawn only if its row is visible.
                    if (selectedItem ==  lvStops.getItemAtPosition(loop)) {
                        View v = lvStops.getChildAt( loop - firstVisiblePosition);
                        lvStops.getAdapter().getView(loop, v, lvStops);
                    }
                }
            }

            // Only one stop is selected at a time. The old one was cleared above before this one
            // is marked.
            selectedItem = (Stop) lvStops.getAdapter().getItem(i);
            selectedItem.setSelected(true);

            // Refresh the newly selected row
            lvStops.getAdapter().getView(i, view2, lvStops);

            stopSelected.onStopSelected(selectedItem);
            // The details dialog is shown only when the trip is not in progress.
            if (tripStatus != TripStatus.IN_PROGRESS || QPDBusinessRules.isTablet(adapterView.getContext())) {
                if (tripStatus != TripStatus.IN_PROGRESS) {
                    RegistrationDetailsDialogFragment dialog = new RegistrationDetailsDialogFragment();
                    dialog.setStop(selectedItem);
                    dialog.show(mActivity.getSupportFragmentManager(), "Registration Details");
                }
            }

        });
        return view;
    }
    //</editor-fold>

    //<editor-fold desc="++ Private Methods ++">
    private TripScheduleAdapter getAdapter(@NonNull List<Stop> stopList) {
        // Uses mActivity, so this must run while the fragment is attached.
        TripScheduleAdapter adapter = new TripScheduleAdapter(mActivity, R.layout.trip_schedule_item, stopList);
        adapter.setShowSelectedArrow(showSelectedArrow);
        adapter.setTripStatus(tripStatus);
        return adapter;
    }
    //</editor-fold>


    //<editor-fold desc="++ Listener Interfaces ++">
    public interface OnAllStopsCompleted {
        void onAllStopsCompleted();
    }

    public interface OnStopSelected {
        void onStopSelected(Stop stop);
    }
    //</editor-fold>
}
