/*
 * Shows a placeholder telling the user there are no segments and how to add one.
 */
package com.syrario.igcmobilemover.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syrario.igcmobilemover.R;

public class EmptyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment framework attaches the view to the
        // container itself.
        View v = inflater.inflate(R.layout.empty_fragment_layout, container, false);

        TextView textView = v.findViewById(android.R.id.empty);
        textView.setText("There are no segments. \n\n Please tap the Plus Button and Select Add New Segment from the Menu.");
        return v;
    }
}
