/*
 * Shows a date picker dialog that opens on today's date and passes the picked date, with a numeric
 * id parsed from the fragment's tag, to an OnDismissListener. The listener is given to
 * newInstance, but onAttach replaces it whenever the host context implements the interface.
 */
package com.bridalor.crt.utils.nonCRTutils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private OnDismissListener onDismissListener;

    public interface OnDismissListener{
        void onDismissDatePicker(int id, int year, int month, int day);
    }

    /**
     * The listener is kept only in a field, not in the fragment arguments, so a fragment that
     * Android recreates gets a listener again only through onAttach.
     */
    public static DatePickerFragment newInstance(OnDismissListener onDismissListener) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.onDismissListener = onDismissListener;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDismissListener) {
            onDismissListener = (OnDismissListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so months stay zero-based up
        // to the listener; March arrives as 2.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The tag must be a decimal integer string: show(manager, "3") gives id 3, while a null or
        // non-numeric tag makes parseInt throw before the listener is called.
        int id = Integer.parseInt(getTag());
        if (onDismissListener != null) {
            onDismissListener.onDismissDatePicker(id, year, month, day);
        }
    }
}
