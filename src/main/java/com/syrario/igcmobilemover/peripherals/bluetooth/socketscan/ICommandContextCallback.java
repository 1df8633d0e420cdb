package com.syrario.igcmobilemover.peripherals.bluetooth.socketscan;

import com.SocketMobile.ScanAPI.ISktScanObject;

/**
 * Called with ScanAPI's answer to a command posted through ScanApiHelper.
 */
public interface ICommandContextCallback {
	void run(ISktScanObject object);
}
