/*
 * Adapts a list of checklist items for a list view, drawing each as a row with a read-only
 * checkbox and its description, and supports text filtering plus a fast-scroll index of digits and
 * letters. The adapter keeps three lists: the ArrayAdapter's own storage, listCheckedItems as the
 * full copy the filter searches, and filteredCheckListItems as the current result that getItem and
 * the section methods read. CheckListItemFilter and changeItemsList both replace the filtered
 * list, rebuild the base storage and clear the alphaMap cache so counts, rows and section
 * positions agree. The section search is a binary search, so its positions are correct only when
 * the filtered items are ordered by description under the collator.
 */
package com.syrario.igcmobilemover.ui.models;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;

import java.text.Collator;
import java.util.ArrayList;

public class ChecklistAdapter extends ArrayAdapter<ChecklistItem> implements SectionIndexer {
    /**
     * Description of the single placeholder row added when a filter matches nothing;
     * listHasFilterResults is false whenever that row is shown.
     */
    public static final String NoItemsFound = "No items found in category.";
    protected boolean listHasFilterResults;
    /**
     * Full item list that every filter pass searches; only changeItemsList replaces it.
     */
    protected ArrayList<ChecklistItem> listCheckedItems;
    /**
     * List currently shown; getItem, getItemId and both section methods index into it, not into
     * the base storage.
     */
    protected ArrayList<ChecklistItem> filteredCheckListItems;

    private ArrayList<ChecklistItem> _items;
    private final Context _context;
    private final String[] alphabetArray;
    private final int alphabetLength;
    /**
     * Caches the start position found for each section letter, keyed by the letter character; it
     * is cleared whenever the shown list changes.
     */
    private final SparseIntArray alphaMap;
    private final Collator collator;
    /**
     * Section i is the character at index i: ten digits then 26 letters, so 'A' is section 10 and
     * 'Z' is section 35.
     */
    private final CharSequence ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    CheckListItemFilter filter;

    public ChecklistAdapter(Context context, ArrayList<ChecklistItem> items) {
        // The resource id is never used for inflation because getView inflates its own layout.
        super(context, -1, items);
        listHasFilterResults = true;
        _context = context;
        // ArrayList.clone is shallow, so both copies share the same ChecklistItem objects and a
        // checked state set through one is seen through the other.
        this.listCheckedItems = (ArrayList<ChecklistItem>) items.clone();
        this.filteredCheckListItems  = (ArrayList<ChecklistItem>) items.clone();

        alphabetLength = ALPHABET.length();
        alphaMap = new SparseIntArray(alphabetLength);

        alphabetArray = new String[alphabetLength];
        for (int i = 0; i < alphabetLength; i++) {
            alphabetArray[i] = Character.toString(ALPHABET.charAt(i));
        }

        collator = Collator.getInstance();
        // Primary strength ignores case and accents, so "a" compares equal to "A" and lowercase
        // descriptions fall into the uppercase sections.
        collator.setStrength(Collator.PRIMARY);
    }

    @Override
    public int getCount() {

        // After filtering this equals the filtered list size, since publishResults re-adds every
        // filtered item to the base storage.
        return super.getCount();
    }

	@Override
	public ChecklistItem getItem(int position) {
        if (this.filteredCheckListItems == null || this.filteredCheckListItems.size() < position) {
            return null;
        }

        return this.filteredCheckListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
        if (this.getCount() < position) {
            return 0;
        }

		return this.getItem(position).getId();
	}

    /**
     * Replaces both copies and the base list, so any earlier filter result is dropped until the
     * filter runs again.
     */
    public void changeItemsList(ArrayList<ChecklistItem> items)
    {
        this.listCheckedItems = (ArrayList<ChecklistItem>)items.clone();
        this.filteredCheckListItems = (ArrayList<ChecklistItem>)items.clone();
        clear();
        addAll(this.listCheckedItems);
        alphaMap.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is; only the checkbox and text are refreshed below.
        LinearLayout cell = (LinearLayout)convertView;
        if (cell == null) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cell = (LinearLayout)inflater.inflate(R.layout.pvo_simple_checklist_item, null);
        }

        CheckBox checkBox = cell.findViewById(R.id.checkBox1);
        TextView text = cell.findViewById(R.id.textView1);
        ChecklistItem cli = getItem(position);
        if (cli != null) {
            checkBox.setChecked(cli.getIsChecked());
            // Not clickable, so the checkbox only mirrors the item's state.
            checkBox.setClickable(false);
            text.setText(cli.getDescription() == null ? "" : cli.getDescription());
        }
        return(cell);
    }

    @Override
    public int getPositionForSection(int section) {
        // Section 0 and negative sections map to the top of the list without searching.
        if (section <= 0) {
            return 0;
        }
        // Sections past the end are clamped to the last one.
        if (section >= alphabetLength) {
            section = alphabetLength - 1;
        }

        int start = 0;
        int end = filteredCheckListItems.size();
        final char startLetter = ALPHABET.charAt(section);

        // This helps us save previous queries, so we don't have to do it
        // every time.
        final String startLetterString = Character.toString(startLetter);
        int pos = alphaMap.get(startLetter, Integer.MIN_VALUE);

        if (Integer.MIN_VALUE != pos) {
            if (pos < 0) {
                end = -pos;
            } else {
                return pos;
            }
        }

        // Check if we can use information from previous letter
        if (section > 0) {
            final char prevLetter = ALPHABET.charAt(section - 1);
            final int prevLetterPos = alphaMap.get(prevLetter, Integer.MIN_VALUE);
            if (Integer.MIN_VALUE != prevLetterPos) {
                start = Math.abs(prevLetterPos);
            }
        }

        // Now we have to do the search
        int pivot = (start + end) / 2;
        while (pivot < end) {
            // Get description of element
            String elementString = filteredCheckListItems.get(pivot).getDescription();
            if (null != elementString) {
                // Compare sectionLetter with first letter of pivot element
                int compare = compare(elementString, startLetterString);
                // A match only means the first character equals the letter, so the search keeps
                // narrowing leftward until start meets pivot.
                if (compare == 0) {
                    // We found letter. Check if it's first element with such
                    // letter
                    if (start == pivot) {
                        break;
                    } else {
                        // Value in the left elements belong to different
                        // section
                        end = pivot;
                    }
                } else if (compare < 0) {
                    start = pivot + 1;
                    // When every item sorts before the letter the result is the list size, one
                    // past the last row.
                    if (start >= filteredCheckListItems.size()) {
                        // We have reached the end of the list
                        pivot = filteredCheckListItems.size();
                        break;
                    }
                } else {
                    end = pivot;
                }
            } else {
                // Current item has a null value. Null descriptions sort first, so the search goes
                // on to the right of it.
                start = pivot + 1;
            }

            // Calculate next pivot
            pivot = (start + end) / 2;
        }

        // Cached by letter until the list is changed or filtered.
        alphaMap.put(startLetter, pivot);

        return pivot;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Get description of element
        String elementString = filteredCheckListItems.get(position).getDescription();

        // Search through alphabet and find out to which section the element
        // belongs
        for (int i = 0; i < alphabetLength; i++) {
            if (compare(elementString, Character.toString(ALPHABET.charAt(i))) == 0) {
                return i;
            }
        }

        // If we can't determine the correct section then the item will be in
        // first section
        return 0;
    }

    @Override
    public Object[] getSections() {
        return alphabetArray;
    }

    /**
     * Compares only the first character. A null or empty description is compared as a single space,
     * which matches no section.
     */
    private int compare(String elementString, String targetString) {
        String substring = " ";
        if (elementString != null && elementString.length() != 0)
        {
            // Only the first character takes part, so "Box" and "Bz" land in the same section.
            substring = elementString.substring(0, 1);
        }
        return collator.compare(substring, targetString);
    }

    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards.
        if (filter == null)
            filter = new CheckListItemFilter();
        return filter;
    }

    private class CheckListItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both the constraint and each description are lowercased, so matching is a
            // case-insensitive substring test.
            if (constraint != null)
                constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            boolean hasResults;
            ArrayList<ChecklistItem> list = new ArrayList<ChecklistItem>();
            // A null or empty constraint matches everything, yielding a copy of the full list.
            hasResults = constraint != null && constraint.toString().length() > 0;
            synchronized (this) {
                for (ChecklistItem i : listCheckedItems)
                {
                    if (hasResults && i.getDescription() != null && i.getDescription().toLowerCase().contains(constraint.toString()))
                        list.add(i);
                }
            }
            // A copy rather than listCheckedItems itself, because publishResults may add the
            // placeholder row to whatever list it receives.
            result.values = hasResults ? list : listCheckedItems.clone();
            result.count = hasResults ? list.size() : listCheckedItems.size();
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredCheckListItems = (ArrayList<ChecklistItem>) results.values;
            if (filteredCheckListItems.size() == 0)
            {
                listHasFilterResults = false;
                // The placeholder is a default item: unchecked, not deleted, id 0.
                ChecklistItem nf = new ChecklistItem();
                nf.setDescription(NoItemsFound);
                filteredCheckListItems.add(nf);
            }
            else
            {
                listHasFilterResults = true;
            }
            // Rebuilds the base storage from the filtered list so getCount matches what getItem
            // returns.
            clear();
            for (int index = 0, nIndexes = filteredCheckListItems.size(); index < nIndexes; index += 1) {
                add(filteredCheckListItems.get(index));
            }
            // Cached section positions refer to the previous list and must be recomputed.
            alphaMap.clear();
            notifyDataSetChanged();
        }
    }
}
