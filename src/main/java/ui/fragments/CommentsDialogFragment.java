package ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.bridalor.qpd.northamerican.R;

/**
 * Dialog fragment that shows when the user clicks on the add comments button.
 */
public class CommentsDialogFragment extends DialogFragment {

    private FragmentActivity mActivity;
    /**
     * Set through setOnSaveCommentsClickedListener before Save is pressed. It is a plain field, so
     * it is not kept when the framework recreates the fragment; onAttach then takes the parent
     * fragment, the stop that showed the dialog.
     */
    OnSaveCommentsClicked saveCommentsClicked;

    // Declaring our interface
    public interface OnSaveCommentsClicked {
        void onSaveCommentsClicked(String userComments);
    }

    // Assigning the listener that receives the saved comments
    public void setOnSaveCommentsClickedListener(final OnSaveCommentsClicked toExecute) {
        this.saveCommentsClicked = toExecute;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity. It is held until onDetach so onCreateDialog can
        // inflate views and build the dialog with it.
        mActivity = (FragmentActivity) context;
        if (saveCommentsClicked == null && getParentFragment() instanceof OnSaveCommentsClicked) {
            saveCommentsClicked = (OnSaveCommentsClicked) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // The root is null because AlertDialog.setView supplies the parent.
        View contentView = inflater.inflate(R.layout.comments_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        int backColor = ContextCompat.getColor(mActivity, R.color.qpd_gray);
        contentView.setBackgroundColor(backColor);
        final EditText etComments = contentView.findViewById(R.id.CommentsEditText);
        Button btnSave = contentView.findViewById(R.id.CommentsSaveButton);
        Button btnCancel = contentView.findViewById(R.id.CommentsCancelButton);
        btnSave.setOnClickListener(view -> {
            // The dialog is dismissed first and then the text is handed over. An empty comment is
            // passed on as is; nothing here checks it.
            dismiss();
            saveCommentsClicked.onSaveCommentsClicked(etComments.getText().toString());
        });
        btnCancel.setOnClickListener(view -> dismiss());
        builder.setView(contentView);
        return builder.create();
    }
}
