/*
 * Shows a time picker opened at the current time and passes the chosen hour and minute to the
 * listener supplied through newInstance.
 */
package com.bridalor.crt.utils.nonCRTutils;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    /**
     * Static, so it is shared by every instance and each newInstance call replaces the previous
     * listener.
     */
    private static OnDismissListener onDismissListener;

    public static TimePickerFragment newInstance(OnDismissListener listener) {
        onDismissListener = listener;
        return new TimePickerFragment();
    }

    // Initialize the dialog.
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        // Calendar.HOUR_OF_DAY is the 24-hour clock value, 0 to 23.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // The false argument selects the 12-hour display; the starting hour passed in is still 0
        // to 23.
        return new TimePickerDialog(getActivity(), this, hour, minute, false);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // hourOfDay arrives in 24-hour form whatever the display; newInstance must have been
        // called first or the listener is null.
        onDismissListener.onDismissTimePicker(hourOfDay, minute);
    }

    public interface OnDismissListener {
        void onDismissTimePicker(int hour, int minute);
    }
}
