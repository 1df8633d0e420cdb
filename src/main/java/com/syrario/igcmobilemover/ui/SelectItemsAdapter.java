/*
 * Shows vehicle checklist items as rows, each with a description and a check image that is visible
 * only when the item's selected flag is set. The list given to the three-argument constructor is
 * kept, and its items' selected flags are read and changed directly, so selection changes apply to
 * the caller's own item objects. The query methods count, collect or test those flags, and
 * updateSelectedStatus toggles them in single-select or multi-select mode. Changed flags appear in
 * the rows the next time getView runs.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.datamodel.pvo.PVOVehicleCheckListItem;

import java.util.ArrayList;
import java.util.List;

public class SelectItemsAdapter extends ArrayAdapter<PVOVehicleCheckListItem> {

    private List<PVOVehicleCheckListItem> vehicleCheckListItems;
    private Context context;

    /**
     * This constructor leaves the kept list and context null. With a null list, the null-checking
     * helpers report nothing selected, and allItemChecked reports true.
     */
    public SelectItemsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public SelectItemsAdapter(Context context, int resource, List<PVOVehicleCheckListItem> items) {
        super(context, resource, items);
        this.vehicleCheckListItems = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(context);
            // A supplied convertView is reused as is. Otherwise a new row is inflated with no
            // parent view.
            v = vi.inflate(R.layout.select_checklist_item, null);
        }
        PVOVehicleCheckListItem p = vehicleCheckListItems.get(position);
        if (p != null) {
            TextView description = v.findViewById(R.id.SurveyedItemTextView);
            ImageView imageView = v.findViewById(R.id.SurveyedItemCheckImage);

            description.setText(p.description);

            // INVISIBLE, rather than GONE, keeps the image's space in the row, so descriptions
            // stay aligned whether or not an item is checked.
            if (p.selected) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }
        return v;
    }

    @Override
    public PVOVehicleCheckListItem getItem(int position) {

        PVOVehicleCheckListItem item = super.getItem(position);

        return item;
    }

    /**
     * In single mode every flag is cleared first, so the tapped item always ends up selected. For
     * example, tapping the already selected item A resets A to false and then flips it back to
     * true. In multi mode only the tapped item flips, so tapping item B twice sets it true and
     * then false.
     */
    public void updateSelectedStatus(int position, boolean singleSelection) {
        if (singleSelection) {
            resetAllSelectedFlags();

            this.vehicleCheckListItems.get(position).selected = !this.vehicleCheckListItems.get(position).selected;
        } else {
            this.vehicleCheckListItems.get(position).selected = !this.vehicleCheckListItems.get(position).selected;
        }
    }

    public void resetAllSelectedFlags() {
        if (vehicleCheckListItems != null && !vehicleCheckListItems.isEmpty()) {
            for (int i = 0; i < vehicleCheckListItems.size(); i++) {
                vehicleCheckListItems.get(i).selected = false;
            }
        }
    }

    public ArrayList<PVOVehicleCheckListItem> getSelectedSurveyedItems() {

        ArrayList<PVOVehicleCheckListItem> surveyedItems = new ArrayList<PVOVehicleCheckListItem>();

        if (vehicleCheckListItems != null && !vehicleCheckListItems.isEmpty()) {
            for (int i = 0; i < vehicleCheckListItems.size(); i++) {
                if (vehicleCheckListItems.get(i).selected) {
                    surveyedItems.add(vehicleCheckListItems.get(i));
                }
            }
        }

        return surveyedItems;
    }

    /**
     * Returns true only if every flag is set, and also for a null or empty list. For example,
     * flags [true, false, true] give false.
     */
    public boolean allItemChecked() {
        boolean result = true;
        if (vehicleCheckListItems != null && !vehicleCheckListItems.isEmpty()) {
            result = true;
            for (int i = 0; i < vehicleCheckListItems.size(); i++) {
                if (!vehicleCheckListItems.get(i).selected) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Returns true for exactly one set flag. Both [true, true] and an empty list give false.
     */
    public boolean singleChoiceSelected() {
        int selectedCount = 0;
        if (vehicleCheckListItems != null && !vehicleCheckListItems.isEmpty()) {
            for (int i = 0; i < vehicleCheckListItems.size(); i++) {
                if (vehicleCheckListItems.get(i).selected) {
                    selectedCount++;
                }
            }
        }
        return (selectedCount == 1) ? true : false;
    }

    public int selectedCount() {
        int selectedCount = 0;
        if (vehicleCheckListItems != null && !vehicleCheckListItems.isEmpty()) {
            for (int i = 0; i < vehicleCheckListItems.size(); i++) {
                if (vehicleCheckListItems.get(i).selected) {
                    selectedCount++;
                }
            }
        }
        return selectedCount;
    }

    /**
     * Returns the item ID of the first selected item in list order, or -1 when none is selected.
     */
    public int getSelectedItem() {
        int itemId = -1;
        for (int i = 0; i < vehicleCheckListItems.size(); i++) {
            if (vehicleCheckListItems.get(i).selected) {
                itemId = vehicleCheckListItems.get(i).getItemID();
                break;
            }
        }

        return itemId;
    }


}
