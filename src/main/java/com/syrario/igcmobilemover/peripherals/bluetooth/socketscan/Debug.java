package com.syrario.igcmobilemover.peripherals.bluetooth.socketscan;

import android.util.Log;

/**
 * Log output of the ScanAPI code: level 1 debug, 2 warning, 3 error.
 */
public class Debug {
	private static final String TAG = "ScanAPI";

	public static void MSG(int level, String message) {
		if (level >= 3)
			Log.e(TAG, message);
		else if (level == 2)
			Log.w(TAG, message);
		else
			Log.d(TAG, message);
	}
}
