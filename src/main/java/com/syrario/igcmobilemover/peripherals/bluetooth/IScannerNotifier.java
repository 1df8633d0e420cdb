/*
 * Callbacks that a scanner handler uses to report status and scanned bar codes, and to ask its
 * host to start an activity for a result.
 */
package com.syrario.igcmobilemover.peripherals.bluetooth;

import android.content.Intent;

public interface IScannerNotifier {
	void onStatusChanged(int status, int scannerType, String statusMessage);

	void onBarCodeReceived(String barCode);

	void requestActivityForResult(Intent activity, int requestCode);

	void startConnecting();

	void endConnecting();
}
