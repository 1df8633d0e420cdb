package ui.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import businesslogic.ProcessActionQueueAsync;
import businesslogic.QPDBusinessRules;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.bridalor.qpd.northamerican.R;

import dataaccess.QPDDriverDao;

import datamodel.ActionType;
import datamodel.QPDAction;
import datamodel.QPDDriver;
import datamodel.Trip;

import java.util.List;

public class TripDeclineDialogFragment extends DialogFragment implements View.OnClickListener, ProcessActionQueueAsync.OnActionQueueCompleted{

    private FragmentActivity mActivity;
    private Trip trip;
    private Spinner spinReason;
    private EditText etNotes;
    private OnTripDeclined tripDeclined;
    private ProgressDialog progDlg;


    public interface OnTripDeclined{
        void onTripDeclined();
    }

    public void setTrip(Trip trip)
    {
        this.trip = trip;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The trip and a running sync outlive a rotation with this same fragment.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A sync that outlived a rotation shows its progress again on the new screen.
        if (progDlg != null && !progDlg.isShowing())
            progDlg = ProgressDialog.show(mActivity, null, "Updating trip " + trip.getTripId() + " to declined status...");
    }

    /**
     * Called when a fragment is first attached to its context.  The activity must implement OnTripDeclined.
     * @param context - This is the activity that the fragment is being associated with.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        tripDeclined = (OnTripDeclined)context;
        mActivity = (FragmentActivity)context;
    }

    /**
     * Called when the fragment is detached from its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
        // The progress dialog belongs to the old screen's window.
        if (progDlg != null)
            progDlg.dismiss();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = mActivity.getLayoutInflater();

        View v = inflater.inflate(R.layout.trip_decline_fragment, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        spinReason = v.findViewById(R.id.TripDeclineReasonSpinner);
        etNotes = v.findViewById(R.id.TripDeclineNotesEditText);
        Button okButton = v.findViewById(R.id.TripDeclineOKButton);
        Button cancelButton = v.findViewById(R.id.TripDeclineCancelButton);
        spinReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String reason = mActivity.getResources().getStringArray(R.array.DeclineReasons)[i];
                if(reason.contentEquals("Other"))
                {
                    etNotes.setEnabled(true);
                }
                else
                {
                    etNotes.setEnabled(false);
                    etNotes.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        etNotes.setEnabled(false);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        builder.setView(v);
        builder.setTitle("Decline Trip");
        Dialog dlg = builder.create();
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return dlg;
    }

    public void onClick(View v)
    {
        QPDDriver driver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(mActivity));
        switch(v.getId())
        {
            case R.id.TripDeclineCancelButton:
                dismiss();
                break;
            case R.id.TripDeclineOKButton:
                //Set the trip as rejected by deleting the current trip..
                QPDBusinessRules.deleteTrip(mActivity, trip.getId());
                //Capture the reason and the notes then create an action, add it to the action queue, then try and process the
                //action queue if connectivity is available....
                String reason = mActivity.getResources().getStringArray(R.array.DeclineReasons)[spinReason.getSelectedItemPosition()];
                String notes = etNotes.getText().toString();

                QPDAction action = new QPDAction();
                action.setActionType(ActionType.REJECT_TRIP);
                action.setActionId(Integer.toString(trip.getTripId()));
                action.setActionValue1(reason);
                action.setActionValue2(notes);

                QPDBusinessRules.addActionToQueue(mActivity, action);

                if (!BusinessRulesPVO.haveNetworkConnection(mActivity) || driver.isDemo()){
                        tripDeclined.onTripDeclined();
                        dismiss();
                        return;
                }
                progDlg = new ProgressDialog(mActivity);
                progDlg.setMessage("Updating trip " + trip.getTripId() + " to declined status...");
                progDlg.setCancelable(false);
                progDlg.show();
                List<QPDAction> list = QPDBusinessRules.getActionQueue(mActivity);
                ProcessActionQueueAsync asyncTask = new ProcessActionQueueAsync(this, list, mActivity);
                asyncTask.execute();
                break;
        }
    }

    @Override
    public void onActionQueueCompleted() {
        // A screen left for good has no one to tell.
        if (mActivity == null)
            return;
        progDlg.dismiss();
        BusinessRules.showMessageBox(mActivity,"Trip Update Successful", "Trip " + trip.getTripId() + " has successfully been declined!");
        tripDeclined.onTripDeclined();
        dismissAllowingStateLoss();
    }

    @Override
    public void onActionQueueError(Exception e) {
        e.printStackTrace();
        if (mActivity == null)
            return;
        progDlg.dismiss();
        BusinessRules.showMessageBox(mActivity, "Error", e.getMessage());

        tripDeclined.onTripDeclined();
        dismissAllowingStateLoss();
    }
}
