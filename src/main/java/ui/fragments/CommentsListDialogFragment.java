/*
 * Builds a dialog that lists comments under a title using CommentsListAdapter and, when a listener
 * is given, adds an Add Comment button. The list, title and listener are plain fields read in
 * onCreateDialog, so the setters must be called before the dialog is shown.
 */
package ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bridalor.qpd.northamerican.R;

import datamodel.QPDComment;

import java.util.ArrayList;
import java.util.List;

public class CommentsListDialogFragment extends DialogFragment {

    private List<QPDComment> commentList;
    private String title;
    private DialogInterface.OnClickListener addCommentClicked;

    public CommentsListDialogFragment() {}

    /**
     * The list goes to the adapter as it is; a null list is replaced with an empty one when the
     * dialog is built.
     */
    public void setCommentList(List<QPDComment> comments) {
        commentList = comments;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Shows an "Add Comment" button that calls the listener.
     */
    public void setOnAddCommentClickedListener(DialogInterface.OnClickListener listener) {
        addCommentClicked = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View contentView = inflater.inflate(R.layout.comments_list_dialog, null);
        int backColor = ContextCompat.getColor(getActivity(), R.color.qpd_gray);
        contentView.setBackgroundColor(backColor);
        ListView lv = contentView.findViewById(R.id.CommentsListView);
        TextView tvTitle = contentView.findViewById(R.id.CommentsListTitleTextView);
        if (commentList == null) {
            commentList = new ArrayList<>();
        }
        // The adapter shares the same list object, so the rows show the list's contents at the
        // time the dialog is built.
        CommentsListAdapter adapter = new CommentsListAdapter(getActivity(), R.layout.comment_list_item, commentList);
        lv.setAdapter(adapter);
        tvTitle.setText(title);
        builder.setView(contentView);
        // Without a listener no positive button is added, so the dialog shows only the title and
        // the list.
        if (addCommentClicked != null) {
            builder.setPositiveButton("Add Comment", addCommentClicked);
        }
        return builder.create();
    }
}
