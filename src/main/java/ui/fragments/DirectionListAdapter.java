/*
 * Renders each direction Step as a row showing its instruction, distance and duration text,
 * reusing views the ListView recycles.
 */
package ui.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridalor.qpd.northamerican.R;

import datamodel.Step;

import java.util.List;

public class DirectionListAdapter extends ArrayAdapter<Step> {
    private List<Step> stepList;

    /**
     * Keeps the list the base adapter holds, so getView can index it by position.
     */
    public DirectionListAdapter(@NonNull Context context, int resource, @NonNull List<Step> objects) {
        super(context, resource, objects);
        stepList = objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Inflates direction_list_item only when no view is recycled; a null root with
        // attachToRoot false leaves attaching the row to the ListView.
        if (convertView == null) {
            boolean attachToRoot = false;
            int layID = R.layout.direction_list_item;
            LayoutInflater infService = LayoutInflater.from(getContext());
            convertView = infService.inflate(layID, null, attachToRoot);
        }
        Step stepItem = stepList.get(position);
        // A null step skips binding, so a recycled row keeps the previous step's text.
        if (stepItem != null) {
            TextView tvInstruction = convertView.findViewById(R.id.DirectionListItemInstructionTextView);
            TextView tvDistance = convertView.findViewById(R.id.DirectionsListItemDistanceTextView);
            TextView tvDuration = convertView.findViewById(R.id.DirectionListItemDurationTextView);
            tvInstruction.setText(stepItem.getInstructions());
            tvDistance.setText(stepItem.getDistance());
            tvDuration.setText(stepItem.getDuration());
        }
        return convertView;
    }
}
