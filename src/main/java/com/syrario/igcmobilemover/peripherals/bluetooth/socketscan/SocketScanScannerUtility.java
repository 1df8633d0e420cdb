/*
 * Keeps one process-wide scanner session in static fields plus a private singleton. bindToScanner
 * runs Init once to check Bluetooth, which may request enabling it with code 2. It then calls
 * setupChat, which registers one broadcast receiver for scanner events. When no device name is
 * saved, setupChat also shows a connecting state for ten seconds. The receiver turns each
 * broadcast into a connection-flag change, a toast and a call on whichever IScannerNotifier is
 * active at that moment. handleActivityResult sends picker results (code 1) to connectToAddress,
 * which broadcasts an EZ pair start, and Bluetooth-enable results (code 2) back to setupChat.
 */
package com.syrario.igcmobilemover.peripherals.bluetooth.socketscan;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.peripherals.bluetooth.DeviceListActivity;
import com.syrario.igcmobilemover.peripherals.bluetooth.IScannerNotifier;

public class SocketScanScannerUtility {

	public static final String TAG = "SocketScanScannerUtil";
	/**
	 * Holds the per-session state; every public entry point is static and acts on this one object.
	 */
	private static SocketScanScannerUtility _instance = new SocketScanScannerUtility();

	private static BluetoothAdapter mBluetoothAdapter = null;


	private static boolean askedBlueToothConnect = false;
	/**
	 * Once set, Init returns true at once on later calls, even if the first call had to ask for
	 * Bluetooth to be enabled.
	 */
	private static boolean hasInit = false;
	private static String lastAddressAttempt = null;

	/**
	 * Set after an EZ pair start is broadcast; the next scanner arrival clears it and broadcasts
	 * STOP_EZ_PAIR.
	 */
	private static boolean connectingToNewScanner = false;

	/**
	 * One receiver serves several actions and dispatches by comparing the action
	 * case-insensitively; each branch checks for a null active notifier before calling it.
	 */
	private static final BroadcastReceiver _newItemsReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context ctx, Intent intent) {
	    if (intent.getAction().equalsIgnoreCase(MMApplication.NOTIFY_SCANPI_INITIALIZED)) {

				    Toast.makeText(ctx, "Initializing scanner connection", Toast.LENGTH_SHORT).show();
					SocketScanScannerUtility._instance.isConnected = false;
				    if (_instance.activeNotifier != null)
				    	_instance.activeNotifier.onStatusChanged(MMApplication.NOTIFY_CODE_SCANPI_INITIALIZED, SocketScanConnectionHandler.SCANNER_TYPE, "Waiting for scanner...");
				    
			    } else if (intent.getAction().equalsIgnoreCase(MMApplication.NOTIFY_SCANNER_ARRIVAL)) {
				    String deviceName = intent.getStringExtra(MMApplication.EXTRA_DEVICENAME);
					SocketScanScannerUtility._instance.isConnected = true;
					Toast.makeText(MMApplication.getAppContext(), "Connected to scanner", Toast.LENGTH_SHORT).show();
					// Pairing is stopped only if this process started it, so an arrival without a
					// pending pair sends no stop.
					if (connectingToNewScanner)
					{
						connectingToNewScanner = false;
						Intent intentToStop = new Intent(MMApplication.STOP_EZ_PAIR);
						MMApplication.getAppContext().sendBroadcast(intentToStop);
					}
					
				    if (_instance.activeNotifier != null)
				    	_instance.activeNotifier.onStatusChanged(MMApplication.NOTIFY_CODE_SCANNER_ARRIVAL, SocketScanConnectionHandler.SCANNER_TYPE, deviceName);
			    } else if (intent.getAction().equalsIgnoreCase(MMApplication.NOTIFY_SCANNER_REMOVAL)) {
				    SocketScanScannerUtility._instance.isConnected = false;
				    Toast.makeText(MMApplication.getAppContext(), "Device connection was lost", Toast.LENGTH_SHORT).show();
				    if (_instance.activeNotifier != null)
				    	_instance.activeNotifier.onStatusChanged(MMApplication.NOTIFY_CODE_SCANNER_REMOVAL, SocketScanConnectionHandler.SCANNER_TYPE, "Waiting for scanner...");
			    } else if (intent.getAction().equalsIgnoreCase(MMApplication.NOTIFY_DECODED_DATA)) {
				    char[] decodedData = intent.getCharArrayExtra(MMApplication.EXTRA_DECODEDDATA);
				    if (_instance.activeNotifier != null)
				    	_instance.activeNotifier.onBarCodeReceived(new String(decodedData).replaceAll("[^a-zA-Z0-9]", ""));
			    } else if (intent.getAction().equalsIgnoreCase(MMApplication.NOTIFY_ERROR_MESSAGE)) {
				    String errorMessage = intent.getStringExtra(MMApplication.EXTRA_ERROR_MESSAGE);
				    Toast.makeText(ctx, errorMessage, Toast.LENGTH_LONG).show();
				    if (_instance.activeNotifier != null)
				    	_instance.activeNotifier.onStatusChanged(MMApplication.NOTIFY_CODE_ERROR_MESSAGE, SocketScanConnectionHandler.SCANNER_TYPE, errorMessage);
			    }
	    }
	};
		
	private boolean alreadyAttemptedToConnect = false;
	private boolean isConnected = false;
	/**
	 * Guards setupChat so the receiver is registered only once per process.
	 */
	private boolean isRegistered = false;
	
	private IScannerNotifier activeNotifier = null;
	private SocketScanConnectionHandler activeHandler = null;
	private SocketScanScannerUtility() {
		// Prevent instantiation except internal.
	}

	public static void setActiveNotifier(IScannerNotifier notifier)
	{
		_instance.activeNotifier = notifier;
	}
	private static void saveDeviceToPreferences(String deviceName) {
		SharedPreferences prefs = MMApplication.getAppContext().getSharedPreferences(MMApplication.Preferences_Location, 0);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("KDCLastLocation", deviceName);
	    editor.commit();
	}

	/**
	 * Compares by reference and returns whether it cleared anything; null matches when no notifier
	 * is active.
	 */
	public static boolean setInactivateNotifier(IScannerNotifier notifier)
	{
		if (_instance.activeNotifier == notifier)
		{
			_instance.activeNotifier = null;
			return true;
		}
		return false;
	}
	
	/**
	 * Returns false only when Bluetooth is off and a notifier exists to ask for enabling it. In
	 * that case setupChat waits for request code 2 to come back with RESULT_OK. With no adapter it
	 * returns true, and setupChat then does nothing.
	 */
	public static boolean Init(Context ctx, IScannerNotifier myNotifier)
	{
		if (hasInit)
		{
			return true;
		}
		hasInit = true;
		
		if (!askedBlueToothConnect)
		{
			if (mBluetoothAdapter == null)
			{
				askedBlueToothConnect = true;

				// Get local Bluetooth adapter
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

				// If the adapter is null, then Bluetooth is not supported
				if (mBluetoothAdapter == null) {
					Toast.makeText(ctx, "Bluetooth is not available", Toast.LENGTH_LONG).show();
					return true;
				}
				
				Log.e(TAG, "++ ON START ++");
				// If BT is not on, request that it be enabled.
				if (!mBluetoothAdapter.isEnabled()) {
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					if (myNotifier != null)
					{
						myNotifier.requestActivityForResult(enableIntent, 2);
						return false;
					}
				}
			}
		}
		return true;
	}
	
	public static void bindToScanner(Context ctx, IScannerNotifier myNotifier, SocketScanConnectionHandler activeHandler)
	{
		_instance.activeNotifier = myNotifier;
		_instance.activeHandler = activeHandler;
		// A false result means an enable request is pending, so setupChat runs later from
		// handleActivityResult.
		if (Init(ctx, myNotifier))
		{
			_instance.setupChat(myNotifier);
		}
	}

	public static void unBindFromScanner(Context ctx, SocketScanConnectionHandler activeHandler)
	{
		// The notifier and handler are cleared only when the one being unbound is current, so a
		// handler bound later keeps its notifier.
		if ((_instance.activeHandler != null ) && (_instance.activeHandler.equals(activeHandler)))
		{
			_instance.activeNotifier = null;
			_instance.activeHandler = null;
		}
		MMApplication appInstance = MMApplication.getApplicationInstance();
		// This decrement pairs with the increment that each setupChat call makes.
		if (appInstance.decreaseViewCount() < 1)
		{
			if (_instance.isRegistered)
			{
				// The receivers stay registered once set up.
			}
		}
	}
	/**
	 * The request codes match the ones used by connectDevice (1) and Init (2).
	 */
	public static void handleActivityResult(int requestCode, int resultCode, Intent data, Context context) {
	    switch (requestCode) {
	    case 1:
            // When DeviceListActivity returns with a device to connect
            if (resultCode == Activity.RESULT_OK) {
        		// Get the device MAC address
                String address = data.getExtras()
                                     .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        			String name = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);
				_instance.connectToAddress(address, name);
            }
            break;
	    case 2:
	    	// When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
            	// Bluetooth is now enabled, so set up a chat session
            	_instance.setupChat(_instance.activeNotifier);
            } else {
                // User did not enable Bluetooth or an error occurred
                Toast.makeText(context, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
            }
        }
	}

	public static boolean IsConnected()
	{
		return _instance.isConnected;
	}
	
	private void connectToAddress(String address, String friendlyName)
	{
		Context ctx = MMApplication.getAppContext();
		// The address is recorded even when there is no adapter and nothing else happens.
		lastAddressAttempt = address;

		if (mBluetoothAdapter != null)
		{
			String kdcLastLocation = null;
			SharedPreferences prefs = ctx.getSharedPreferences(MMApplication.Preferences_Location, 0);
			kdcLastLocation = prefs.getString("KDCLastLocation", null);
			
			// The pairing broadcast is sent only when no device is saved or the saved name equals
			// the chosen name, ignoring case; otherwise the call has no effect.
			if ((kdcLastLocation == null) || (kdcLastLocation.equalsIgnoreCase(friendlyName)))
			{
		    	Intent stopCurrentSessions = new Intent(MMApplication.START_EZ_PAIR);
		    	stopCurrentSessions.putExtra(MMApplication.EXTRA_EZ_PAIR_DEVICE, friendlyName);

		    	// The host Bluetooth address is read from the adapter on older releases, from secure settings on newer ones
		    	String hostAddr;
		    	
		    	// Up to API 22 the adapter reports its own address; later releases read the
		    	// "bluetooth_address" secure setting, which may be null.
		    	if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
		    	{
		    		hostAddr = mBluetoothAdapter.getAddress();
		    	} else
		    	{
		    		hostAddr = Settings.Secure.getString(ctx.getContentResolver(), "bluetooth_address");
		    	}
		    	if (hostAddr != null)
		    		hostAddr = hostAddr.replace(":", "");
		    	stopCurrentSessions.putExtra(MMApplication.EXTRA_EZ_PAIR_HOST_ADDRESS, hostAddr);
		    	
				MMApplication.getAppContext().sendBroadcast(stopCurrentSessions);
				connectingToNewScanner = true;
			}
			
		}
	}

	private static void registerScannerReceiver(IntentFilter filter) {
		Context appContext = MMApplication.getAppContext();
		// From API 33 a runtime receiver must declare whether it is exported, and
		// RECEIVER_NOT_EXPORTED keeps other apps from sending to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			appContext.registerReceiver(_newItemsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(_newItemsReceiver, filter);
		}
	}

	private void setupChat(IScannerNotifier myNotifier) {

		if (mBluetoothAdapter != null)
		{			
			if (!isRegistered)
			{
				// The flag is set before registering; each action gets its own filter, and every
				// filter registers the same receiver.
				isRegistered = true;
				IntentFilter iF = new IntentFilter(MMApplication.NOTIFY_SCANPI_INITIALIZED);
				registerScannerReceiver(iF);
				iF = new IntentFilter(MMApplication.NOTIFY_SCANNER_ARRIVAL);
				registerScannerReceiver(iF);
				iF = new IntentFilter(MMApplication.NOTIFY_SCANNER_REMOVAL);
				registerScannerReceiver(iF);
				iF = new IntentFilter(MMApplication.NOTIFY_DECODED_DATA);
				registerScannerReceiver(iF);
				iF = new IntentFilter(MMApplication.NOTIFY_ERROR_MESSAGE);
				registerScannerReceiver(iF);
				iF = new IntentFilter(MMApplication.NOTIFY_CLOSE_ACTIVITY);
				registerScannerReceiver(iF);			
			}
			MMApplication appInstance = MMApplication.getApplicationInstance();
			// The count grows on each call that passes the adapter check, even after registration
			// is already done.
			appInstance.increaseViewCount();
			
		    SharedPreferences prefs = MMApplication.getAppContext().getSharedPreferences(MMApplication.Preferences_Location, 0);
		    prefs.getString("KDCLastLocation", null);
			// With no saved device, the notifier shows a connecting state that is ended after a
			// ten-second background wait; onPostExecute runs on the main thread.
			if (prefs.getString("KDCLastLocation", null) == null)
			{
				AsyncTask<Void,Void,Void> asyncTask = new AsyncTask<Void,Void,Void>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						activeHandler.get_ScannerNotifier().startConnecting();
					}
					
					@Override
					protected Void doInBackground(Void... params) {
						try {
								// An interrupt just ends the wait early.
								Thread.sleep(10000);
							} catch (InterruptedException e) {
							}
						return null;
					}
					
					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						if (activeHandler != null)
							activeHandler.get_ScannerNotifier().endConnecting();
					}

				};
				
				asyncTask.execute();
				
				return;
			}
		}
	}
}
