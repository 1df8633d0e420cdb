/*
 * Adapts the generic scanner-handler lifecycle to the static SocketScanScannerUtility. Creating
 * the handler binds it to the utility, and destroying it unbinds it. Swapping the notifier moves
 * the utility's active notifier to the new one. Picking a device opens DeviceListActivity with
 * request code 1, and its result goes back to the utility to start connecting.
 */
package com.syrario.igcmobilemover.peripherals.bluetooth.socketscan;

import android.content.Context;
import android.content.Intent;

import com.syrario.igcmobilemover.peripherals.bluetooth.DeviceListActivity;
import com.syrario.igcmobilemover.peripherals.bluetooth.IScannerNotifier;
import com.syrario.igcmobilemover.ui.utils.ScannerConnectionHandler;

public class SocketScanConnectionHandler extends ScannerConnectionHandler {
	public static final int SCANNER_TYPE = 100;
	@Override
	protected void onCreateHandler(Context context, IScannerNotifier scannerNotifier) {
		SocketScanScannerUtility.bindToScanner(context, scannerNotifier, this);
	}

	@Override
	public void set_ScannerNotifier(IScannerNotifier value, boolean fromDestroy) {
		// The old notifier is cleared in the utility only if it is still the active one, so a
		// notifier set by another handler is left alone.
		SocketScanScannerUtility.setInactivateNotifier(this.get_ScannerNotifier());
		super.set_ScannerNotifier(value, fromDestroy);
		SocketScanScannerUtility.setActiveNotifier(value);
	}

	@Override
	protected void onDestroyHandler() {
		SocketScanScannerUtility.unBindFromScanner(this.get_Context(), this);
	}

	@Override
	public void connectToDeviceResult(int resultCode, int requestCode, Intent data) {
		// The utility takes requestCode before resultCode, so the two are passed in the order its
		// signature expects.
		SocketScanScannerUtility.handleActivityResult(requestCode, resultCode, data, this.get_Context());
	}

	@Override
	public boolean connectDevice() {
		// Launch the DeviceListActivity to pick a device to connect to
		Intent serverIntent = new Intent(this.get_Context(), DeviceListActivity.class);
		if (this.get_ScannerNotifier() != null) {
			// Request code 1 must match the case in handleActivityResult that reads the picked
			// device's address and name.
			this.get_ScannerNotifier().requestActivityForResult(serverIntent, 1);
			return true;
		}
		// Without a notifier no activity can be started, so false reports that no picker was
		// shown.
		return false;
	}

	@Override
	public boolean IsConnected() {
		return SocketScanScannerUtility.IsConnected();
	}

	@Override
	public int get_ScannerType() {
		return SCANNER_TYPE;
	}

}
