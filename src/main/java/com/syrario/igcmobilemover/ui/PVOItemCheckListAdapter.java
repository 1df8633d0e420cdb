/*
 * Adds a case-insensitive substring filter to a checklist adapter. Per the Android Filter
 * contract, performFiltering builds the matching subset of the inherited listCheckedItems off the
 * UI thread and publishResults swaps the result into the adapter on the UI thread. An empty result
 * is shown as a single placeholder row, and listHasFilterResults is set to false.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.widget.Filter;

import com.syrario.igcmobilemover.ui.models.ChecklistAdapter;
import com.syrario.igcmobilemover.ui.models.ChecklistItem;

import java.util.ArrayList;

public class PVOItemCheckListAdapter extends ChecklistAdapter {
	public PVOItemCheckListAdapter(Context context, ArrayList<ChecklistItem> checklistItems) {
		super(context, checklistItems);
	}
	
	/**
	 * Created on first request and reused afterwards.
	 */
	CheckListItemFilter filter;
	
	@Override
	public Filter getFilter() {
		
		if (filter == null)
			filter = new CheckListItemFilter();
		return filter;
	}

	private class CheckListItemFilter extends Filter
	{

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			// Both the term and each description are lowercased, so "SO" matches "Sofa".
			constraint = constraint.toString().toLowerCase();

			FilterResults result = new FilterResults();
			ArrayList<ChecklistItem> filteredResults = new ArrayList<ChecklistItem>();
			boolean filtering = false;
			
			if(constraint != null && constraint.toString().length() > 0) // there is something on the term for filtering, need to scroll all elements checking if term exists
			{
				filtering = true;
			}
			
			synchronized(this) { 
				for (ChecklistItem i : listCheckedItems) {
					if (filtering == true && i.getDescription().toLowerCase().contains(constraint.toString())) {
						filteredResults.add(i);
					}
				}
			}
			
			// With no term, a shallow clone of the full list is returned. If publishResults adds
			// the placeholder, it goes into the copy and never into listCheckedItems.
			result.values = filtering == false ? listCheckedItems.clone() : filteredResults;
			result.count = filtering == false ? listCheckedItems.size() : filteredResults.size();

			return result;

		}
		
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			filteredCheckListItems = (ArrayList<ChecklistItem>)results.values; 

			// The placeholder row carries only the message text, and listHasFilterResults lets
			// other code tell it apart from a real match.
			if (filteredCheckListItems.size() == 0) { // No results,
				listHasFilterResults = false;
				ChecklistItem noResults = new ChecklistItem();
				noResults.setDescription("No items found in category.");
				filteredCheckListItems.add(noResults);
			}
			else {
				listHasFilterResults = true;				
			}

			// The adapter contents are fully replaced by the filtered list before observers are
			// notified.
			clear();
			for(int i = 0, l = filteredCheckListItems.size(); i < l; i++)
				add(filteredCheckListItems.get(i));
			notifyDataSetChanged();

		}
	}
}
