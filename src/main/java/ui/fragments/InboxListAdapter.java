/*
 * Renders InboxMessage rows with the body, timestamp, sender and subject, and marks the selected
 * message with an arrow, two edge lines and a green gradient background. The selection state comes
 * from each message's isSelected flag, so code that toggles it must refresh the adapter for the
 * change to appear.
 */
package ui.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridalor.qpd.northamerican.R;

import datamodel.InboxMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InboxListAdapter extends ArrayAdapter<InboxMessage> {

    private List<InboxMessage> inboxItemList;

    /**
     * Keeps the list the base adapter holds, so getView indexes the same items getCount counts.
     */
    public InboxListAdapter(@NonNull Context context, int resource, @NonNull List<InboxMessage> objects) {
        super(context, resource, objects);
        inboxItemList = objects;
    }

    @NonNull
    @Override
    // Each list item in our List View gets populated through this method.
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A view is inflated only when none is recycled, so a recycled row must be fully rebound,
        // including its selection styling.
        if (convertView == null) {
            boolean attachToRoot = false;
            int layID = R.layout.inbox_item;
            LayoutInflater infService = LayoutInflater.from(getContext());
            convertView = infService.inflate(layID, null, attachToRoot);
        }
        InboxMessage inboxItem = inboxItemList.get(position);
        // There may be an easier way to format the date and time the way we want.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy hh:mm aa");
        if (inboxItem != null) {
            TextView tvBody = convertView.findViewById(R.id.InboxItemBodyTextView);
            TextView tvDateTimeStamp = convertView.findViewById(R.id.InboxItemDateTimeTextView);
            TextView tvSender = convertView.findViewById(R.id.InboxItemSenderTextView);
            TextView tvSubject = convertView.findViewById(R.id.InboxItemSubjectTextView);
            tvBody.setText(inboxItem.getBody());
            tvDateTimeStamp.setText(sdf.format(new Date(inboxItem.getDateTimeStamp().toMillis(false))));
            tvSender.setText(inboxItem.getSender());
            tvSubject.setText(inboxItem.getSubject());
            ImageView imgArrow = convertView.findViewById(R.id.InboxItemArrow);
            View vTopLine = convertView.findViewById(R.id.InboxItemTopLine);
            View vRightLine = convertView.findViewById(R.id.InboxItemRightLine);
            // Both branches set all three markers and the background, because a recycled row may
            // still carry the highlight of a previously selected message.
            if (inboxItem.isSelected()) {
                imgArrow.setVisibility(View.VISIBLE);
                vTopLine.setVisibility(View.VISIBLE);
                vRightLine.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.drawable.vertical_light_green_gradient);
            } else {
                // INVISIBLE rather than GONE keeps the markers' space, so the row layout does not
                // shift when the selection changes.
                imgArrow.setVisibility(View.INVISIBLE);
                vTopLine.setVisibility(View.INVISIBLE);
                vRightLine.setVisibility(View.INVISIBLE);
                convertView.setBackgroundDrawable(null);
            }
        }
        return convertView;
    }
}
