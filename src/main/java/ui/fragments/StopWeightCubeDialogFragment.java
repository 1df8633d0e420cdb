package ui.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.bridalor.qpd.northamerican.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StopWeightCubeDialogFragment extends DialogFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener{

    private Activity mActivity;
    private OnStopWeightDialogClose onStopWeightDialogClose;
    private Button btnCompleteDate, btnCompleteTime;
    private EditText etCube, etWeight;
    private Date completeDate;
    private SimpleDateFormat dFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    private SimpleDateFormat tFormatter = new SimpleDateFormat("hh:mm aa", Locale.US);

    void setOnStopWeightDialogCloseListener(OnStopWeightDialogClose onStopWeightDialogClose)
    {
        this.onStopWeightDialogClose = onStopWeightDialogClose;
    }

    public double getCube()
    {
        if(etCube != null && !etCube.getText().toString().isEmpty())
        {
            try
            {
                return Double.parseDouble(etCube.getText().toString());
            }
            catch (NumberFormatException e)
            {
                return 0;
            }
        }
        else
        {
            return 0;
        }
    }

    public double getWeight()
    {
        if(etWeight != null && !etWeight.getText().toString().isEmpty())
        {
            try
            {
                return Double.parseDouble(etWeight.getText().toString());
            }
            catch (NumberFormatException e)
            {
                return 0;
            }
        }
        else
        {
            return 0;
        }
    }

    /**
     * Called when a fragment is first attached to its context.
     * @param context - This is the activity that the fragment is being associated with.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity)context;
    }

    /**
     * Called when the fragment is detached from its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View v = inflater.inflate(R.layout.stop_weight_cube_dialog, null);
        Calendar c = Calendar.getInstance();
        completeDate = new Date();
        completeDate.setTime(c.getTimeInMillis());
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Confirm Stop Completion Details");
        etCube = v.findViewById(R.id.StopCubeEditText);
        etWeight = (EditText)v.findViewById(R.id.StopWeightEditText);
        Button okButton = v.findViewById(R.id.StopWeightCubeOKButton);
        Button cancelButton = v.findViewById(R.id.StopWeightCubeCancelButton);
        btnCompleteDate = v.findViewById(R.id.StopWeightCubeCompleteDateButton);
        btnCompleteTime = (Button) v.findViewById(R.id.StopWeightCubeCompleteTimeButton);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        btnCompleteDate.setOnClickListener(this);
        btnCompleteTime.setOnClickListener(this);
        btnCompleteDate.setText(R.string.set_date);
        btnCompleteTime.setText(R.string.set_time);
        builder.setView(v);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onClick(View view) {
        Calendar cal = Calendar.getInstance();

        switch(view.getId())
        {
            case R.id.StopWeightCubeCompleteDateButton:
                cal.setTime(completeDate);
                DatePickerDialog dlg = new DatePickerDialog(mActivity, this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                dlg.getDatePicker().setCalendarViewShown(false);
                dlg.show();
                break;
            case R.id.StopWeightCubeCompleteTimeButton:
                cal.setTime(completeDate);
                TimePickerDialog tDlg = new TimePickerDialog(mActivity, this, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);
                tDlg.show();
                break;
            case R.id.StopWeightCubeOKButton:
                if(btnCompleteDate.getText().toString().equals("Set Date") || btnCompleteTime.getText().toString().equals("Set Time"))
                {
                    BusinessRules.showMessageBox(mActivity, "Missing Information", "You must set your completion date and time to continue!");
                    return;
                }
                Calendar today = Calendar.getInstance();
                Date currentDate = today.getTime();
                if(currentDate.before(completeDate))
                {
                    BusinessRules.showMessageBox(mActivity, "Invalid Date!", "Your completion date/time cannot be set in the future.  Please set your completion date/time to be today or earlier!");
                    return;
                }

                if(onStopWeightDialogClose != null)
                {
                    onStopWeightDialogClose.onOKClicked(getCube(), getWeight(), completeDate);
                }
                dismiss();
                break;
            case R.id.StopWeightCubeCancelButton:
                dismiss();
                break;
        }


    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Date selectedDate = completeDate;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cal.set(Calendar.YEAR, year);
        if(selectedDate != null)
        {
            Calendar existingDate = Calendar.getInstance();
            existingDate.setTime(selectedDate);
            cal.set(Calendar.HOUR_OF_DAY, existingDate.get(Calendar.HOUR_OF_DAY));
            cal.set(Calendar.MINUTE, existingDate.get(Calendar.MINUTE));
        }
        Date d = cal.getTime();
        completeDate.setTime(d.getTime());
        btnCompleteDate.setText(dFormatter.format(d));
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int min) {
        Date selectedDate = completeDate;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);

        if(selectedDate != null)
        {
            Calendar existingDate = Calendar.getInstance();
            existingDate.setTime(selectedDate);
            cal.set(Calendar.MONTH, existingDate.get(Calendar.MONTH));
            cal.set(Calendar.DAY_OF_MONTH, existingDate.get(Calendar.DAY_OF_MONTH));
            cal.set(Calendar.YEAR, existingDate.get(Calendar.YEAR));
        }
        Date d = cal.getTime();
        completeDate.setTime(d.getTime());
        btnCompleteTime.setText(tFormatter.format(d));
    }

    public interface OnStopWeightDialogClose{
        void onOKClicked(double cube, double weight, Date complete);
    }
}
