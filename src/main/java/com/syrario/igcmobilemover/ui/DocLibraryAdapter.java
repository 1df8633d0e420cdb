/*
 * Shows each document library entry as a list row whose two text lines depend on the entry type:
 * customer entries show name and saved date, SIRVA entries show name and page or category, upload
 * date and page, and all others show name and URL. Non-SIRVA rows get a check box whose state is
 * kept in the public docCheckedState array by list position, so callers can read which rows are
 * ticked. Views are recycled, so each row's check box listener is reset before its stored state is
 * applied.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.datamodel.DocLibraryEntry;

import java.util.List;
import com.syrario.igcmobilemover.datamodel.DocEntryType;

public class DocLibraryAdapter extends ArrayAdapter<DocLibraryEntry> {

    /**
     * One flag per list position, sized once in the constructor from the list's length and all
     * starting false; it is not resized if the list changes later.
     */
    public boolean[] docCheckedState;

    private List<DocLibraryEntry> docLibraryEntries;
    private Context context;

    public DocLibraryAdapter(Context context, int resource, List<DocLibraryEntry> objects) {
        super(context, resource, objects);
        docCheckedState = new boolean[objects.size()];
        docLibraryEntries = objects;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);

            convertView = inflater.inflate(R.layout.doc_library_item, parent, false);
        }

        DocLibraryEntry entry = docLibraryEntries.get(position);
        if (entry != null) {

            TextView nameTextView = convertView.findViewById(R.id.DocLibraryNameTextView);
            TextView urlTextView = convertView.findViewById(R.id.DocLibraryURLTextView);
            CheckBox checkBox = convertView.findViewById(R.id.DocumentCheckBox);

            if (entry.getDocEntryType() == DocEntryType.CUSTOMER) {
                nameTextView.setText(entry.getDocName());
                // A normalized value of 0 is treated as no saved date, so the second line is left
                // blank rather than showing a formatted epoch time.
                long millis = entry.getSavedDate().normalize(true);
                urlTextView.setText(millis != 0 ? DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME) : "");
            } else if (entry.getDocEntryType() == DocEntryType.SIRVA) {
                String docName = entry.getDocName();
                // if the document has a name assigned, use it, else use the category name
                if (!AndroidUtils.isStringNullOrEmpty(docName)) {
                    // A named SIRVA page shows the name and page on one line, e.g. name
                    // "Inventory" and page 2 give "Inventory - 2", with the second line cleared.
                    nameTextView.setText(docName + " - " + entry.getSirvaPageNumber());
                    urlTextView.setText("");
                } else {
                    nameTextView.setText(entry.getSirvaDocType());
                    // An unnamed page falls back to its category name, and the upload date and
                    // page move to the second line, e.g. the date text followed by " Page: 2".
                    urlTextView.setText(entry.getSirvaDateUploaded() + " Page: " + entry.getSirvaPageNumber());
                }
            } else {
                nameTextView.setText(entry.getDocName());
                urlTextView.setText(entry.getDocURL());
            }

            // only show the check box for local or server documents
            if (entry.getDocEntryType() == DocEntryType.SIRVA) {
                // SIRVA rows are not selectable, so their docCheckedState slot stays false.
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                // detach the recycled listener before restoring this row's checked state
                checkBox.setOnCheckedChangeListener(null);
                // Without the detach above, this call would fire the listener left on the recycled
                // view and overwrite the stored state of the row that view showed before.
                checkBox.setChecked(docCheckedState[position]);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The listener captures this row's final position, so a toggle writes only
                        // to this row's slot.
                        docCheckedState[position] = isChecked;
                    }
                });
            }
        }

        return convertView;
    }
}
