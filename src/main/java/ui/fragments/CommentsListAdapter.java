/*
 * Renders each QPDComment as a list row showing its username, creation time and text, reusing
 * recycled row views and printing the time with a fixed 24-hour pattern.
 */
package ui.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bridalor.qpd.northamerican.R;

import datamodel.QPDComment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentsListAdapter extends ArrayAdapter<QPDComment> {

    private List<QPDComment> commentList;

    /**
     * Keeps the same list the ArrayAdapter base holds, so getView reads rows by position from it.
     */
    public CommentsListAdapter(@NonNull Context context, int resource, @NonNull List<QPDComment> objects) {
        super(context, resource, objects);
        commentList = objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // There may be an easier way to format the date and time the way we want.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        // Inflates comment_list_item only when there is no recycled view; a null root with
        // attachToRoot false leaves attaching the row to the ListView.
        if (convertView == null) {
            boolean attachToRoot = false;
            int layID = R.layout.comment_list_item;
            LayoutInflater infService = LayoutInflater.from(getContext());
            convertView = infService.inflate(layID, null, attachToRoot);
        }
        QPDComment commentsItem = commentList.get(position);
        // A null comment skips binding, so a recycled row keeps its previous contents.
        if (commentsItem != null) {
            TextView tvUsername = convertView.findViewById(R.id.CommentUsernameTextView);
            TextView tvCreatedDate = convertView.findViewById(R.id.CommentCreatedDateTextView);
            TextView tvComment = convertView.findViewById(R.id.CommentTextView);
            String userName = commentsItem.getUsername();
            Time createdDate = commentsItem.getCreatedDate();
            String comment = commentsItem.getComment();
            tvUsername.setText(TextUtils.isEmpty(userName) ? "" : userName);
            // The Time value is converted to epoch milliseconds and printed with the
            // month/day/year date followed by the time, for example 14:05:09 for 2:05:09 PM.
            tvCreatedDate.setText(sdf.format(new Date(createdDate.toMillis(false))));
            tvComment.setText(TextUtils.isEmpty(comment) ? "" : comment);
        }
        return convertView;
    }
}
