/*
 * Declines a shipment: the driver picks a reason from the DeclineReasons array, and a free-text
 * note is enabled only for "Other". OK deletes the stop locally and queues a REJECT_SHIPMENT
 * action carrying the reason and the note. It then either syncs the queue through
 * ProcessActionQueueAsync or notifies the host at once. The fragment is retained across
 * configuration changes, so the stop and a running sync survive while onAttach and onStart bind
 * them to the new activity. The host must implement OnShipmentDeclined.
 */
package ui.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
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
import datamodel.Stop;
import datamodel.Trip;

import java.util.List;

public class ShipmentDeclineDialogFragment extends DialogFragment 
		implements View.OnClickListener, ProcessActionQueueAsync.OnActionQueueCompleted {
	
	private FragmentActivity mActivity;
	private Spinner spinReason;
	private EditText etNotes;
	private Stop stop;
	/**
	 * A non-null value means a sync was started; onStart uses it to show progress again after
	 * reattaching.
	 */
	private ProgressDialog progDlg;
	
	private OnShipmentDeclined shipmentDeclined;
	/**
	 * The host is notified on success, on a sync error, and on the offline or demo path.
	 */
	public interface OnShipmentDeclined {
		public void onShipmentDeclined();
	}
	
	public void setStop(Stop stop) {
		this.stop = stop;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stop and a running sync outlive a rotation with this same fragment.
		setRetainInstance(true);
	}

	@Override
	public void onStart() {
		// onDetach dismisses the old progress dialog, so after reattaching isShowing is false and
		// a fresh dialog is shown; before any sync progDlg is null and nothing appears.
		super.onStart();
		// A sync that outlived a rotation shows its progress again on the new screen.
		if (progDlg != null && !progDlg.isShowing())
			progDlg = ProgressDialog.show(mActivity, null, "Updating shipment to declined status...");
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		mActivity = (FragmentActivity) activity;
		// The host must implement OnShipmentDeclined; otherwise this cast throws.
		shipmentDeclined = (OnShipmentDeclined) activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mActivity = null;
		// The progress dialog belongs to the old screen's window.
		if (progDlg != null)
			progDlg.dismiss();
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = mActivity.getLayoutInflater().inflate(R.layout.trip_decline_fragment, null);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		
		spinReason = v.findViewById(R.id.TripDeclineReasonSpinner);
		etNotes = v.findViewById(R.id.TripDeclineNotesEditText);
		Button okButton = v.findViewById(R.id.TripDeclineOKButton);
		Button cancelButton = v.findViewById(R.id.TripDeclineCancelButton);
		
		spinReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The string array must line up by position with the spinner items. Only an exact
				// "Other" enables the notes, and any other choice disables and clears them, so
				// notes are only sent with "Other".
				String[] reasons=mActivity.getResources().getStringArray(R.array.DeclineReasons);
				if(reasons[position].contentEquals("Other")) {
					etNotes.setEnabled(true);
				} else {
					etNotes.setEnabled(false);
					etNotes.setText("");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }

		});
		
		etNotes.setEnabled(false);//Disable until "Other" is chosen
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		builder.setView(v);
		builder.setTitle("Decline Shipment");
		
		Dialog retVal=builder.create();
		// Keeps the soft keyboard hidden when the dialog opens.
		retVal.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		return retVal;
	}

	@Override
	public void onClick(View view) {
		// The driver is loaded on every click, Cancel included; only OK uses it.
		QPDDriver driver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(mActivity));
		switch(view.getId()) {

		case R.id.TripDeclineOKButton:
			
			// The parent trip is read before the stop is deleted locally.
			Trip parentTrip = QPDBusinessRules.getTripByID(mActivity, stop.getTripId());
			
			// The stop is removed by regId before any server response, and neither callback
			// restores it.
			QPDBusinessRules.deleteStop(mActivity, stop.getRegId());
			
			String[] reasons=mActivity.getResources().getStringArray(R.array.DeclineReasons);
			// The selected position indexes the same array, so position 2 gives the third reason.
			String reason = reasons[spinReason.getSelectedItemPosition()];
			String notes = etNotes.getText().toString();
			
			//Add the action to the queue and do an async callback to sync to the cloud
			QPDAction action = new QPDAction();
			action.setActionType(ActionType.REJECT_SHIPMENT);
			// Uses the same "tripId,shipmentCode" id format as the accept action.
			action.setActionId(parentTrip.getTripId()+","+stop.getShipmentCode());
			action.setActionValue1(reason);
			action.setActionValue2(notes);
			QPDBusinessRules.addActionToQueue(mActivity, action);

			// Without a network connection, or for a demo driver, the action stays queued and the
			// host is told immediately.
			if (BusinessRulesPVO.haveNetworkConnection(mActivity) && !driver.isDemo()){
				progDlg = new ProgressDialog(mActivity);
				progDlg.setMessage("Updating shipment to declined status...");
				progDlg.setCancelable(false);
				progDlg.show();

				List<QPDAction> actions = QPDBusinessRules.getActionQueue(mActivity);
				// Because the instance is retained, this callback target is still the same object
				// after a rotation.
				ProcessActionQueueAsync queueProc = new ProcessActionQueueAsync(this, actions, mActivity);
				queueProc.execute();
			}
			else {
				shipmentDeclined.onShipmentDeclined();	
				dismiss();
			}
			
			break;
			
		case R.id.TripDeclineCancelButton:
			dismiss();
			break;
		}
	}

	@Override
	public void onActionQueueCompleted() {
		// A screen left for good has no one to tell.
		if (mActivity == null)
			return;
		progDlg.dismiss();
		BusinessRules.showMessageBox(mActivity, "Shipment Update Successful", "The shipment has successfully been declined!");
		shipmentDeclined.onShipmentDeclined();	
		// Allows state loss because the sync result can arrive after the activity has saved its
		// state.
		dismissAllowingStateLoss();
	}

	@Override
	public void onActionQueueError(Exception ex) {
		ex.printStackTrace();
		if (mActivity == null)
			return;
		progDlg.dismiss();
		BusinessRules.showMessageBox(mActivity, "Error", ex.getMessage());
		// An error ends like success: the host is notified and the dialog closes with the stop
		// already deleted locally.
		shipmentDeclined.onShipmentDeclined();	
		dismissAllowingStateLoss();
	}
}
