/*
 * Shows one NavButton per navigation item in a RecyclerView and marks each button's completeness.
 * Every button is inflated from the nav_button layout and bound to its item, label and its own
 * click handling. A background AsyncTask then checks completeness from the shared inventory data
 * and customer id given to the constructor. The result is applied back on the main thread.
 */
package com.syrario.igcmobilemover.adapters;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.ui.utils.NavButton;

import java.util.List;

public class NavRecyclerAdapter extends RecyclerView.Adapter<NavRecyclerAdapter.NavViewHolder> {

    // private vars
    private final List<PVONavItems> mItems;
    private final long mCustomerId;
    private final PVOInventoryData mData;

    // constructor
    public NavRecyclerAdapter(List<PVONavItems> items, PVOInventoryData data, long customerId) {
        mItems = items;
        mCustomerId = customerId;
        mData = data;
    }

    @NonNull
    @Override
    public NavViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches each item view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.nav_button, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NavViewHolder holder, int position) {
        // get Nav Button and item
        final NavButton button = holder.getNavButton();
        // The position indexes straight into the list passed to the constructor, so the list must
        // not shrink without the adapter being told.
        PVONavItems pvoNavItems = mItems.get(position);

        // set the item to the button
        button.setNavItem(pvoNavItems);
        // set the view
        button.setText(pvoNavItems.getNavDescription());
        // set click listener
        button.setOnClickListener(button);
        // set complete tag
        button.setTag(false);

        /*AsyncTask to set the completeness*/
        AsyncTask<Void, Void, Integer>
                checkComplete = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // Runs off the main thread, so the completeness check can read the inventory data
                // without blocking scrolling.
                return NavButton.checkCompleteness(button, mData, mCustomerId);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
                // onPostExecute runs on the main thread, so the button view can be updated here.
                button.setComplete(integer);
            }
        };
        // The task starts after the tag has been reset to false, so the button begins as not
        // complete until the check returns.
        checkComplete.execute();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class NavViewHolder extends RecyclerView.ViewHolder {

        private NavButton navButton;

        // constructor
        NavViewHolder(@NonNull View itemView) {
            super(itemView);
            // The cast works only because the root of the nav_button layout is a NavButton; any
            // other root throws ClassCastException.
            navButton = (NavButton) itemView;
        }

        NavButton getNavButton() {
            return navButton;
        }
    }
}
