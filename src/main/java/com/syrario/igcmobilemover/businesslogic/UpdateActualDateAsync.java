/*
 * Uploads a shipment's actual load or delivery date on a background thread and reports the outcome
 * as text. The static meetsRequiredDataCheck lets callers first confirm that the vanline, driver
 * record and customer record permit an automatic upload, and it can explain what is missing. An
 * instance carries the driver number, agency code, shipment ID and pickup flag from its
 * constructor into doInBackground. A progress dialog covers the call, and the result string goes
 * to OnFinishedListener on the UI thread.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.ui.IMMGetActivityContext;

import java.util.concurrent.atomic.AtomicReference;
import com.syrario.igcmobilemover.datamodel.VanLine;

public class UpdateActualDateAsync extends AsyncTask<String, String, String> {
	
	/**
	 * Receives the success message, the failure message with error text, or an exception's
	 * message.
	 */
	public interface OnFinishedListener {
		void onFinished(String string);
	}
	
	/**
	 * Returns true only when the current vanline matches, a driver record exists, the customer
	 * exists, and both the customer's order number and the driver number are non-empty. The order
	 * number is checked first, so when both are missing only the order-number message appears.
	 * When showMessage is true, ctx must be non-null, or the check fails without showing a
	 * message.
	 */
	public static <T extends Context & IMMGetActivityContext> boolean meetsRequiredDataCheck(boolean showMessage, T ctx, long customerID) {
		boolean requiredFieldsAvailable = true;
		
		// Only applies to vanline 3
		if (MMApplication.getVanlineID() != VanLine.ATLAS) {
			return false;
		}
		
		if (showMessage && ctx == null) {
			return false;
		}
		
		
		PVODriver driver = BusinessRulesPVO.getPVODriver(MMDatabaseHelper.getSurveyDb());
		if (driver == null) {
			return false;
		}
		
		Customer c = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), customerID);
		if (c == null) {
			return false;
		}
		
		if (AndroidUtils.isStringNullOrEmpty(c.getOrderNumber())) {
			requiredFieldsAvailable = false;
			if (showMessage) {
				BusinessRules.showMessageBoxFromActivity(
						ctx, 
						"Required Fields", 
						String.format(
								"An order # is required to automatically upload load/delivery dates when the customer signs at origin/destination.  " +
								"Enter the order # and use %s to upload the actual date.",
								ctx.getString(R.string.pvoSaveToServer)));
			}
		}
		else if (AndroidUtils.isStringNullOrEmpty(driver.getDriverNumber())) {
			requiredFieldsAvailable = false;	
			if (showMessage) {
				BusinessRules.showMessageBoxFromActivity(
						ctx, 
						"Required Fields", 
						String.format(
								"A driver # is required to automatically upload load/delivery dates when the customer signs at origin/destination.  " +
								"Enter the driver # and use %s to upload the actual date.",
								ctx.getString(R.string.pvoSaveToServer)));
			}
		}
		
		return requiredFieldsAvailable;
	}
	
	public static boolean shouldUploadDates(long customerID, PVONavItems navItem) {
		return false;
	}
	
	private String driverNumber, agencyCode, shipmentID;
	private boolean pickup;
	private String returnMessage;
	private ProgressDialog progDlg;
	private Context ctx;
	/**
	 * It is called in onPostExecute without a null check, so a listener must be supplied.
	 */
	private final OnFinishedListener onFinishedListener;
	
	@Override
	protected void onPreExecute() {
		// Dismisses any dialog handed to the constructor that is still showing, so only one
		// progress dialog stays on screen.
		if ((progDlg != null) && progDlg.isShowing()) {
			progDlg.dismiss();
		}
		progDlg = ProgressDialog.show(ctx, "Please wait...", "Uploading Actual Date.");
	}
	
	@Override
	protected void onPostExecute(final String result) {
		progDlg.dismiss();
		onFinishedListener.onFinished(result);
	}
	
	public UpdateActualDateAsync(ProgressDialog progDlg, OnFinishedListener onFinishedListener, Context ctx, String driverNumber, String agencyCode, String shipmentID, boolean pickup) {
		super();
		this.onFinishedListener = onFinishedListener;
		this.ctx = ctx;
		this.driverNumber = driverNumber;
		this.agencyCode = agencyCode;
		this.shipmentID = shipmentID;
		this.pickup = pickup;
		this.progDlg = progDlg;
	}
	
	@Override
	protected String doInBackground(String... params) {
		try {
			// Starts empty and is passed so the adapter can hand back error text. The execute
			// arguments are ignored; all input comes from the constructor fields.
			AtomicReference<String> error = new AtomicReference<String>("");
			if (!SyncPVODataAdapter.updateActualDate(driverNumber, agencyCode, shipmentID, pickup, error)) {
				returnMessage = "Failure during Actual Date update...\n" + error.get();
			} else {
				returnMessage = "Actual Date updated successfully";
			}
			
			return returnMessage;
			
		} catch (Exception e) {
			e.printStackTrace();
			
			return e.getMessage();
		}
	}
	
    @Override
    protected void onProgressUpdate(String... progress){
        super.onProgressUpdate(progress);
    }
}
