/*
 * Fits a KDC Bluetooth bar-code scanner into ScannerConnectionHandler by calling static
 * KDCScannerUtility methods. onCreateHandler binds to the scanner service and onDestroyHandler
 * unbinds it. The notifier that gets scanner callbacks is re-registered with KDCScannerUtility
 * whenever it is replaced or the active state changes. Pairing goes through DeviceListActivity,
 * which the notifier launches, and its result returns through connectToDeviceResult.
 */
package com.syrario.igcmobilemover.peripherals.bluetooth.kdc;

import android.content.Context;
import android.content.Intent;

import com.syrario.igcmobilemover.peripherals.bluetooth.DeviceListActivity;
import com.syrario.igcmobilemover.peripherals.bluetooth.IScannerNotifier;
import com.syrario.igcmobilemover.ui.utils.ScannerConnectionHandler;

public class KDCScannerConnectionHandler extends ScannerConnectionHandler {
	public static final int SCANNER_TYPE = 100;
	public static final String TAG = "KDCScannerConnectionHandler";
	
	private KDCScannerUtility.KDCScannerServiceConnection scannerConnection;
	
	@Override
	public int get_ScannerType() {
		return SCANNER_TYPE;
	}

	@Override
	public void onCreateHandler(Context context, IScannerNotifier notifier) {
		// Repeated calls bind only once; the connection is kept so that onDestroyHandler can
		// unbind it.
		if(scannerConnection == null) {
			scannerConnection = KDCScannerUtility.bindToScanner(context, notifier, this);
		}
	}
	
	@Override
	public void set_ScannerNotifier(IScannerNotifier scannerNotifier, boolean isActive) {
		// The old notifier is made inactive before the base class replaces it, and the new one is
		// then made active, so the previous notifier stops receiving scanner events.
		KDCScannerUtility.setInactivateNotifier(get_ScannerNotifier());
		super.set_ScannerNotifier(scannerNotifier, isActive);
		KDCScannerUtility.setActiveNotifier(get_ScannerNotifier());
	}

	@Override
	public void onDestroyHandler() {
		if(scannerConnection != null) {
			KDCScannerUtility.unBindFromScanner(get_Context(), scannerConnection);
			scannerConnection = null;
		}
	}

	@Override
	public void connectToDeviceResult(int requestCode, int resultCode,
			Intent data) {
		KDCScannerUtility.kdxHandleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean connectDevice() {
		boolean result = false;
		Intent serverIntent = null;
		serverIntent = new Intent(get_Context(), DeviceListActivity.class);
		// With no notifier there is no way to start the activity, so the method returns false.
		if(get_ScannerNotifier() != null) {
			// request code 1: connect to a device
			get_ScannerNotifier().requestActivityForResult(serverIntent, 1);
			result = true;
		}
		return result;			
	}

	@Override
	public boolean IsConnected() {
		return KDCScannerUtility.IsConnected();
	}
	
	@Override
	public void onActiveChange(boolean isActive) {
		super.onActiveChange(isActive);
		
		if(isActive) {
			KDCScannerUtility.setActiveNotifier(get_ScannerNotifier());
		} else {
			KDCScannerUtility.setInactivateNotifier(get_ScannerNotifier());
		}
	}
}
