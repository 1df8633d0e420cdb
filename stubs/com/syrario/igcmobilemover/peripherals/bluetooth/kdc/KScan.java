/*
 * Stand-in for a class of the KDC (KoamTac) barcode scanner SDK, which the project keeps in this
 * package and uses without import; the SDK is not served by any registry here. Written from its
 * callers in KDCScannerUtility; this stand-in finds no scanner.
 * The engine that talks the scanner'\''s protocol. No scanner is ever connected here, so no data
 * reaches it and it has nothing to send.
 */
package com.syrario.igcmobilemover.peripherals.bluetooth.kdc;

import android.content.Context;
import android.os.Handler;

public class KScan {
    public Handler mHandler;

    public KScan(Context context, Handler handler) {
        mHandler = handler;
    }

    public void OpenFile() {
    }

    public void NormalSynchronize() {
    }

    public void LockUnlockScanButton(boolean lock) {
    }

    public void DeviceConnected(boolean connected) {
    }

    public void HandleInputData(byte data, boolean lastData) {
    }

    public void InitialVariables() {
    }
}
