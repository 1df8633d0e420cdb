/*
 * Shows directions in a ListView through DirectionListAdapter; the list view is found in
 * onCreateView and filled later by setDirectionlist.
 */
package ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bridalor.qpd.northamerican.R;

import datamodel.DirectionsSummary;
import datamodel.Leg;
import datamodel.Step;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Name:   DirectionListFragment
 * Purpose:      This fragment manages a list view of the steps of every leg of a directions summary.
 */

public class DirectionListFragment extends Fragment {

    /**
     * Null until onCreateView runs, so setDirectionlist must be called after the view exists.
     */
    ListView lvDirections;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.directions_list_fragment, container, false);
        lvDirections = view.findViewById(R.id.DirectionsListView);
        return view;
    }

    /**
     * Keeps leg order and, within each leg, step order; for example, legs of 3 and 2 steps give 5
     * rows with the first leg's three on top. Each call installs a new adapter, replacing the
     * previous rows.
     */
    public void setDirectionlist(DirectionsSummary directionsSummary) {
        List<Step> stepList = new ArrayList<>();
        for (Leg directionLeg : directionsSummary.getLegs()) {
            for (Step directionStep : directionLeg.getSteps()) {
                stepList.add(directionStep);
            }
        }
        DirectionListAdapter directionListAdapter = new DirectionListAdapter(getActivity(), R.layout.direction_list_item, stepList);
        lvDirections.setAdapter(directionListAdapter);
    }
}
