/*
 * Downloads the last inventory activity for a registration number on a background thread and turns
 * the returned XML into inventory item containers for the given customer. onPreExecute shows a
 * spinner, doInBackground fetches and parses, and onPostExecute dismisses the spinner and reports
 * to the listener. The background step's return value doubles as the outcome: null means success
 * and any string is the error text, while the parsed items travel separately in _items.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class ReceiveLoadAsyncTask extends AsyncTask<Void, Integer, String> {

	private long _customerId;
	private String _regNumber;
	/**
	 * Filled only by a successful parse in doInBackground; it stays null on any failure and is
	 * handed to the listener either way.
	 */
	private ArrayList<CustomerXML.PVOInventoryItemContainer> _items;
	private Context _context;
	private ProgressDialog dialog;
	private short _pricingMode;


	public interface ReceiveLoadFinishedListener {
		public void onReceiveLoadFinished( boolean wasSuccessful,
				String errMsg, ArrayList<CustomerXML.PVOInventoryItemContainer> pvoInventoryItemContainer );
	}

	private ReceiveLoadFinishedListener receiveFinishedListener;

	public ReceiveLoadAsyncTask(Context context,
			ReceiveLoadFinishedListener receiveFinishedListener,
			long customerId, String registrationNumber, short pricingMode) {
		_context = context;
		this.receiveFinishedListener = receiveFinishedListener;
		this._customerId = customerId;
		this._regNumber = registrationNumber;
		this._pricingMode = pricingMode;
	}

	@Override
	protected void onPreExecute() {
		dialog = ProgressDialog.show(_context, "", "Receiving Load Items",
				true);
	}

	@Override
	protected void onPostExecute(String result) {
		dialog.dismiss();

		if (receiveFinishedListener != null) {
			// Success is signalled by a null result, so the error message argument is null exactly
			// when wasSuccessful is true.
			receiveFinishedListener.onReceiveLoadFinished(result == null,
					result, _items);
		}
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String error = "Could not download any data. "
				+ "An order with the Specified "
				+ "registration number may not exist or "
				+ "a connection could not be established to download order";
		PVODriver driver = BusinessRulesPVO.getPVODriver();
		int vanlineID = MMApplication.getVanlineID();

		// Carries both outputs of the receive call: the error text when it returns false, and the
		// downloaded XML when it returns true.
		AtomicReference<String> errorStr = new AtomicReference<String>("");
		String xmlStr;
		try {
			if( !SyncPVODataAdapter.receiveLastInventoryActivity( _regNumber, this._pricingMode, driver.getHaulingAgent(), vanlineID, _context, errorStr) ) {
				return errorStr.get();
			} 

			xmlStr = errorStr.get();
			if (xmlStr != null && !xmlStr.contentEquals("")) {
				// Swapped before parsing so that an exception thrown from here on reports a
				// data-reading problem rather than the connection message.
				error = "There was an issue read data downloaded. Please contact Support.";
				// Drops everything up to and including the XML declaration, e.g. '<?xml
				// version="1.0"?><items/>' becomes '<items/>'.
				int xmlStartPart = xmlStr.indexOf("?>");
				if( xmlStartPart != -1 ) {
					xmlStr = xmlStr.substring(xmlStartPart + 2);
				}
				_items = CustomerXML.getPVOReceiveFromXML(_context, SyncUtilMethods.getXPPFromInputStream(new StringReader(xmlStr)), _customerId );
				
				return null;
			}
		} catch( Exception e ) {
			return error;
		}

		// Reached when the receive call succeeded but returned a null or empty payload, so the
		// connection message is returned.
		return error;
	}
}
