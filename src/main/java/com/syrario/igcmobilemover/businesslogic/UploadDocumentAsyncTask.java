/*
 * Uploads a customer's report document on a background thread and reports the outcome to an
 * UploadFinishedListener. doInBackground checks the customer's order number and, for local
 * pricing, the driver's hauling agent. It then loads the document bytes, either from a local file
 * or by downloading pdfURL, and passes them to SyncPVODataAdapter.uploadDocument. Error text
 * travels through the static SyncPVODataAdapter.lastError field, which onPostExecute reads when it
 * notifies the listener. A progress dialog covers the whole run.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;
import org.apache.http.util.ByteArrayBuffer;
import com.syrario.igcmobilemover.datamodel.PricingMode;

public class UploadDocumentAsyncTask extends CancellableAsyncTask<Void, Integer, Boolean> {
	private static final String TAG = "UploadDocumentAsync";
	private Context _context;
	private String pdfURL;
	private long customerId;
	private int documentType;
	private ProgressDialog dialog;
	private UploadFinishedListener finishedListener;
	private PVONavItems pvoNavItem;

	public UploadDocumentAsyncTask(Context context, UploadFinishedListener listener, long customerId, String pdfURL, int documentType, PVONavItems pvoNavItem, boolean locallyStored) {
		super(context);
		_context = context;
		this.finishedListener = listener;
		this.customerId = customerId;
		this.pdfURL = pdfURL;
		this.documentType = documentType;
		this.pvoNavItem = pvoNavItem;
		
		this.locallyStored = locallyStored;
	}
	
	/**
	 * Leaves locallyStored false, so pdfURL is always downloaded, and uses a fresh PVONavItems for
	 * both the nav item ID and the listener callback.
	 */
	public UploadDocumentAsyncTask(Context context, UploadFinishedListener listener, long customerId, String pdfURL, int documentType) {
		super(context);
		_context = context;
		this.finishedListener = listener;
		this.customerId = customerId;
		this.pdfURL = pdfURL;
		this.documentType = documentType;
		this.pvoNavItem = new PVONavItems();
	}
	

	@Override
	protected void onPreExecute() {
        dialog = ProgressDialog.show(_context, "", "Sending to Server", true);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		dialog.dismiss();
		if (finishedListener != null) {
			// lastError is shared static state. After a validation failure it holds the message
			// set in uploadDocument; after any other outcome it holds whatever text it had at that
			// point.
			finishedListener.onUploadFinished(success, SyncPVODataAdapter.lastError, pvoNavItem, customerId);
		}
	}
	
	/**
	 * The initializer runs before the constructor body, so the seven-argument constructor's
	 * assignment takes effect and the five-argument constructor keeps false.
	 */
	private boolean locallyStored = false;
	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// Any exception, including one caused by a missing customer record, ends as false
			// instead of reaching onPostExecute.
			return uploadDocument(_context, customerId, pdfURL, documentType, pvoNavItem.getNavItemID(), locallyStored);
		} catch (Exception e) {
			return false;
		}
	}
	
	private static boolean uploadDocument(Context _context, long customerId, String pdfURL, int documentType, int pvoNavItemID, boolean locallyStored) throws IllegalArgumentException, IllegalAccessException {
		byte[] byteArray;

		long dbCalls = 0, byteArrayCallStart = 0, byteArrayCallEnd = 0;

		dbCalls = System.currentTimeMillis();

		Customer customer = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), customerId);
		PVODriver pvoDriver = BusinessRulesPVO.getPVODriver();

		int vanline = MMApplication.getVanlineID();

		dbCalls = System.currentTimeMillis() - dbCalls;
		Log.wtf(TAG, "DB calls took " + dbCalls + "ms");
		
		// A blank order number fails in every pricing mode. The agency check applies only to local
		// pricing and treats a missing driver the same as a blank hauling agent.
		if (customer.getOrderNumber() == null || customer.getOrderNumber().trim().length() == 0) {
			SyncPVODataAdapter.lastError = "An order number is required for uploading Reports.";
			return false;
		} else if (customer.getPricingMode() == PricingMode.LOCAL && (pvoDriver == null || pvoDriver.getHaulingAgent() == null || pvoDriver.getHaulingAgent().trim().length() == 0)) {
			SyncPVODataAdapter.lastError = "An Agency Code is required for uploading Reports.";
			return false;
		}

		byteArrayCallStart = System.currentTimeMillis();

		if (locallyStored)
			byteArray = getByteArrayFromPath(pdfURL);
		else
			byteArray = downloadFile(pdfURL);

		byteArrayCallEnd = System.currentTimeMillis();

		Log.wtf(TAG, "Choosing between byteArrayFromPath or downloading file.");
		Log.wtf(TAG, (locallyStored ? "Getting byte array from path" : "Downloading file") + " took " + (byteArrayCallEnd - byteArrayCallStart) + "ms");

		// Null means the file read or the download failed; lastError is not changed on this path.
		if (byteArray != null) {

			// Interstate demo orders count as uploaded without contacting the server.
			if (customer.getPricingMode() == PricingMode.INTERSTATE && AppFunctionality.isDemoOrder(_context, customer.getOrderNumber())) {
				return true;
			} else {
				return SyncPVODataAdapter.uploadDocument(
						byteArray,
						documentType,
						customer, 
						vanline,
						_context,
						pvoNavItemID
						);
			}
		} else {
			return false;
		}
	}
	
	private static boolean findSuccess(String xml) {
		String start = "<success>";
		String end = "</success>";
		
		if (xml == null || xml.contentEquals("")) {
			return false;
		}
		
		int startIndex = xml.indexOf(start);
		if (startIndex > -1) {
			int endIndex = xml.indexOf(end);
			
			// Check to make sure that the startIndex is smaller than the endIndex,
			// otherwise substring throws a StringIndexOutOfBoundsException.
			if (startIndex + start.length() < endIndex) {
				String success = xml.substring(startIndex + start.length(), endIndex);
				
				return success.equalsIgnoreCase("true");
			}
		}
		
		return false;
	}
    
	private static byte[] getByteArrayFromPath(String pdfPath) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(pdfPath));
			// Reads the whole file into memory. An IOException yields null, and closeQuietly also
			// accepts the null stream left when opening the file fails.
			byte[] bytes = IOUtils.toByteArray(fis);
			
			return bytes;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			IOUtils.closeQuietly(fis);
		}
	}
	
	private static byte[] downloadFile(String url) {

		InputStream in = null;
		try {
			
			URL url2 = new URL(url);
			URLConnection ucon = url2.openConnection();
			in = ucon.getInputStream();

			BufferedInputStream bis = new BufferedInputStream(in);

			// Starts at 50 bytes and grows as needed; bytes are copied one at a time from the
			// buffered stream until the end of the stream.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}

			return baf.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
				}
			}
		}
	}
}
