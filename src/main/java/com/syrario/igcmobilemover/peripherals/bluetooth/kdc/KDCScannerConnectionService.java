/*
 * Bound Android service that controls the KDC scanner's lifetime. The first bind initialises
 * KDCScannerUtility, and destroying the service pauses, stops and then destroys it. Clients get
 * the service instance through the binder's getService.
 */
package com.syrario.igcmobilemover.peripherals.bluetooth.kdc;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class KDCScannerConnectionService extends Service {
	private static final String TAG = "KDCScannerConnectionService";
	private IBinder mBinder = new KDCScannerConnectionServiceBinder();
	private boolean mServiceRunning = false;
	
	@Override
	public void onCreate() {
		super.onCreate();

	}
	@Override
	public IBinder onBind(Intent intent) {
		// The mServiceRunning flag makes Init run only on the first bind, until onDestroy clears
		// the flag.
		if(!mServiceRunning) {
			mServiceRunning = true;
			
			KDCScannerUtility.Init();
		}
		return mBinder;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		mServiceRunning = false;
		
		KDCScannerUtility.Pause();
		KDCScannerUtility.Stop();
		KDCScannerUtility.Destroy();
		
	}
	
	public class KDCScannerConnectionServiceBinder extends Binder {
		public KDCScannerConnectionService getService() {
			return KDCScannerConnectionService.this;
		}
	}
}
