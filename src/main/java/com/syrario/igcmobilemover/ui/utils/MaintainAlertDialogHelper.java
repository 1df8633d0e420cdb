/*
 * Base for dialogs that edit one piece of data. The constructor chain builds an AlertDialog with
 * optional Save, Cancel and neutral buttons and lets the subclass extend the builder. It creates
 * the dialog once and hooks its show event. Each button starts with a null listener and is wired
 * only in onShow with the subclass's View.OnClickListener. That listener replaces AlertDialog's
 * own click handling, so a click dismisses the dialog only if the listener does. show() calls
 * bindAlertDialog before each display.
 */
package com.syrario.igcmobilemover.ui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.syrario.igcmobilemover.AndroidUtils;

public abstract class MaintainAlertDialogHelper<MaintainData> {

    private final AlertDialog dialog;

    public MaintainAlertDialogHelper(Context context, String title) {
        this(context, title, false);
    }

    public MaintainAlertDialogHelper(Context context, String title, boolean hideSave) {
        this(context, title, hideSave, false);
    }

    public MaintainAlertDialogHelper(Context context, String title, boolean hideSave, boolean hideCancel) {
        this(context, title, hideSave, hideCancel, null);
    }

    public MaintainAlertDialogHelper(Context context, String title, boolean hideSave, boolean hideCancel, String neutralName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!AndroidUtils.isStringNullOrEmpty(title)) {
            builder.setTitle(title);
        }
        if (!hideSave) {
            builder.setPositiveButton("Save", null);
        }
        if (!hideCancel) {
            builder.setNegativeButton("Cancel", null);
        }
        // A null neutralName means no neutral button; an empty one still adds a button.
        if (neutralName != null) {
            builder.setNeutralButton(neutralName, null);
        }

        // This runs from the superclass constructor, before any subclass field initializers, so
        // the subclass implementation must not depend on its own fields.
        bindAlertDialogBuilder(builder);
        dialog = builder.create();


        setOnShowListener(dialog);
    }

    private void setOnShowListener(AlertDialog dialog) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // Buttons exist only once the dialog is shown, so they are fetched here rather
                // than in the constructor. A button omitted by the flags comes back null and is
                // skipped.
                Button b = MaintainAlertDialogHelper.this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (b != null) {
                    View.OnClickListener clickListener = getOnSaveClickListener();
                    // A subclass that returns null for a button gets a plain dismiss on that
                    // button.
                    b.setOnClickListener(clickListener != null ? clickListener : getDefaultDismissOnClickListener());
                }

                b = MaintainAlertDialogHelper.this.dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (b != null) {
                    View.OnClickListener clickListener = getOnCancelClickListener();
                    b.setOnClickListener(clickListener != null ? clickListener : getDefaultDismissOnClickListener());
                }

                b = MaintainAlertDialogHelper.this.dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                if (b != null) {
                    View.OnClickListener clickListener = getOnNeutralClickListener();
                    b.setOnClickListener(clickListener != null ? clickListener : getDefaultDismissOnClickListener());
                }
            }
        });
    }

    // if the OnClickListener is explicitly null, this will be used instead.
    private View.OnClickListener getDefaultDismissOnClickListener() {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        // While the dialog is already showing, this does nothing, so bindAlertDialog runs once per
        // display and not on repeated calls.
        if (!isShowing()) {
            bindAlertDialog(dialog);
            dialog.show();
        }
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    protected abstract void bindAlertDialogBuilder(AlertDialog.Builder builder);

    protected abstract void bindAlertDialog(AlertDialog dialog);

    protected abstract View.OnClickListener getOnSaveClickListener();

    protected abstract View.OnClickListener getOnCancelClickListener();

    protected abstract View.OnClickListener getOnNeutralClickListener();

    protected AlertDialog getAlertDialog() {
        return dialog;
    }

    /**
     * Subclasses return the data edited in the dialog; nothing here calls this method.
     */
    public abstract MaintainData getMaintainData();
}
