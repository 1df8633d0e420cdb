/*
 * Asks the user to confirm an arrival moment using separate date and time pickers, then returns it
 * through OnConfirmArriveDialogClose. A single Date, arriveDate, is reset to now when the dialog
 * is built and is updated in place by onDateSet and onTimeSet, each keeping the part the other
 * set. OK succeeds only after both buttons have been used and the chosen moment is not later than
 * the current time. The button labels also serve as the flags that mark a field as not yet set.
 */
package ui.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.bridalor.qpd.northamerican.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ConfirmArriveDialogFragment extends DialogFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Label for the date button after a pick: month/day/year with a four-digit year, in the US
     * locale.
     */
    private SimpleDateFormat dFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    /**
     * Label for the time button: 12-hour time with AM/PM, so hour 14, minute 5 shows as 02:05 PM.
     */
    private SimpleDateFormat tFormatter = new SimpleDateFormat("hh:mm aa", Locale.US);
    /**
     * Changed in place and never replaced after onCreateDialog, so the object passed to
     * onOKClicked is the same one this fragment edits.
     */
    private Date arriveDate;

    public interface OnConfirmArriveDialogClose {
        void onOKClicked(Date arriveDate);
    }

    private OnConfirmArriveDialogClose onConfirmArriveDialogClose;
    private Button btnArriveDate, btnArriveTime;

    /**
     * Must be set before OK is accepted, because onClick calls the listener directly.
     */
    public void setConfirmArriveDialogCloseListener(final OnConfirmArriveDialogClose onDialogClose) {
        this.onConfirmArriveDialogClose = onDialogClose;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        // Starts at the current moment, so the pickers open on today and now, and a rebuilt dialog
        // discards earlier picks.
        arriveDate = new Date();
        arriveDate.setTime(cal.getTimeInMillis());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Confirm Arrival Date/Time");
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.arrive_date_confirm, null);
        Button btnOK, btnCancel;
        btnOK = contentView.findViewById(R.id.ArriveConfirmOKButton);
        btnCancel = contentView.findViewById(R.id.ArriveConfirmCancelButton);
        btnArriveDate = contentView.findViewById(R.id.ArriveConfirmDateButton);
        btnArriveTime = contentView.findViewById(R.id.ArriveConfirmTimeButton);
        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnArriveDate.setOnClickListener(this);
        btnArriveTime.setOnClickListener(this);
        // These exact labels mark a field as unset, and onClick compares against them, so changing
        // one text means changing the other.
        btnArriveDate.setText("Set Date");
        btnArriveTime.setText("Set Time");
        builder.setView(contentView);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        Calendar cal = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.ArriveConfirmOKButton: //Check Required Fields
                if (btnArriveDate.getText().toString().equals("Set Date") || btnArriveTime.getText().toString().equals("Set Time")) {
                    BusinessRules.showMessageBox(getActivity(), "Missing Information", "You must set your arrival date and time to continue!");
                } else if (cal.getTime().before(arriveDate)) {
                    BusinessRules.showMessageBox(getActivity(), "Invalid Date!", "Your arrival date/time cannot be set in the future.  " +
                            "Please set your arrival date/time to be today or earlier!");
                } else {
                    // The listener runs before dismiss and receives the shared arriveDate object.
                    onConfirmArriveDialogClose.onOKClicked(arriveDate);
                    dismiss();
                }
                break;
            case R.id.ArriveConfirmCancelButton:
                dismiss();
                break;
            case R.id.ArriveConfirmDateButton: {
                // Each picker opens on the stored value rather than on the current time.
                cal.setTime(arriveDate);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog d = new DatePickerDialog(getActivity(), this, year, month, day);
                d.getDatePicker().setCalendarViewShown(false);
                d.show();
                break;
            }
            case R.id.ArriveConfirmTimeButton:
                cal.setTime(arriveDate);
                int hour24 = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                // The false argument puts the time picker in 12-hour mode, matching tFormatter.
                TimePickerDialog t = new TimePickerDialog(getActivity(), this, hour24, minute, false);
                t.show();
                break;
        }
    }

    /**
     * Builds the new moment from a fresh Calendar and sets the picked year, month and day;
     * DatePicker months are zero-based like Calendar.MONTH. It then copies the hour and minute
     * from the stored value, while seconds and milliseconds come from the current clock.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Date pickerTime = arriveDate;
        Calendar calendarBeginTime = Calendar.getInstance();
        calendarBeginTime.set(Calendar.MONTH, monthOfYear);
        calendarBeginTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendarBeginTime.set(Calendar.YEAR, year);
        if (pickerTime != null) { // Keep the previously set time of day
            Calendar calendarOldDate = Calendar.getInstance();
            calendarOldDate.setTime(pickerTime);
            calendarBeginTime.set(Calendar.HOUR_OF_DAY, calendarOldDate.get(Calendar.HOUR_OF_DAY));
            calendarBeginTime.set(Calendar.MINUTE, calendarOldDate.get(Calendar.MINUTE));
        }
        pickerTime = calendarBeginTime.getTime();
        arriveDate.setTime(pickerTime.getTime());
        btnArriveDate.setText(dFormatter.format(pickerTime));
    }

    /**
     * Mirrors onDateSet: the picked hour and minute are combined with the stored year, month and
     * day, and seconds and milliseconds again come from the current clock.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Date pickerDate = arriveDate;
        Calendar calendarBeginDate = Calendar.getInstance();
        calendarBeginDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendarBeginDate.set(Calendar.MINUTE, minute);
        if (pickerDate != null) { // Keep the previously set date
            Calendar calendarOldTime = Calendar.getInstance();
            calendarOldTime.setTime(pickerDate);
            calendarBeginDate.set(Calendar.MONTH, calendarOldTime.get(Calendar.MONTH));
            calendarBeginDate.set(Calendar.DAY_OF_MONTH, calendarOldTime.get(Calendar.DAY_OF_MONTH));
            calendarBeginDate.set(Calendar.YEAR, calendarOldTime.get(Calendar.YEAR));
        }
        pickerDate = calendarBeginDate.getTime();
        arriveDate.setTime(pickerDate.getTime());
        btnArriveTime.setText(tFormatter.format(pickerDate));
    }
}
