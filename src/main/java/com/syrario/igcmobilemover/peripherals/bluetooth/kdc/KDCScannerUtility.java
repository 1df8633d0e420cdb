package com.syrario.igcmobilemover.peripherals.bluetooth.kdc;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.peripherals.bluetooth.DeviceListActivity;
import com.syrario.igcmobilemover.peripherals.bluetooth.IScannerNotifier;
import com.syrario.igcmobilemover.ui.utils.ScannerConnectionHandler;

public class KDCScannerUtility {

	/*******************************************************************
	 * Begin bridge code
	 *****************************************************************/
	// Singleton instance we can use
	static private KDCScannerUtility _instance = new KDCScannerUtility();
	private ScannerConnectionHandler _scannerConnectionhandler;
	private StringBuffer mOutStringBuffer;

	private KDCScannerUtility() {
	}

	// The active notifier. This class only supports one notifier at a time.
	public interface KDCScannerNotifier extends IScannerNotifier {

	}

	private IScannerNotifier _notifier;
	private Context _context;

	private static KDCScannerConnectionService runningService;

	public static class KDCScannerServiceConnection implements ServiceConnection {

		private KDCScannerConnectionService scannerService;
		private IScannerNotifier _notifier;

		public KDCScannerServiceConnection(IScannerNotifier notifier) {
			_notifier = notifier;
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service. Because we have bound to a explicit
			// service that we know is running in our own process, we can
			// cast its IBinder to a concrete class and directly access it.

			// If it's the KDC Scanner connection service, then get the service
			if (className.getClassName().equals(
					KDCScannerConnectionService.class.getName())) {
				// The cast holds only because the service runs in this process. Start must run
				// before Resume, because Start creates the chat service that Resume starts and
				// reconnects through.
				runningService = ((KDCScannerConnectionService.KDCScannerConnectionServiceBinder) service)
						.getService();
				Start();
				Resume();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			// Because it is running in our same process, we should never
			// see this happen.
		}
	};

	/**
	 * Call this method to establish a connection with the service
	 */
	public static KDCScannerServiceConnection bindToScanner(Context ctx, IScannerNotifier notifier, KDCScannerConnectionHandler scannerConnectionhandler1) {
		_instance._context = ctx;
		_instance._scannerConnectionhandler = scannerConnectionhandler1; 
				
		// Bind to the KDCScannerConnectionService
		Intent serviceIntent = new Intent(ctx,
				KDCScannerConnectionService.class);

		KDCScannerServiceConnection connection = new KDCScannerServiceConnection(
				notifier);

		ctx.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

		return connection;
	}

	/**
	 * Once you pass in a connection object you cannot use that object again. If
	 * you wish to reconnect you must get a new object and pass that to this
	 * method.
	 * 
	 * @param context
	 * @param connection
	 */
	public static void unBindFromScanner(Context context,
			KDCScannerServiceConnection connection) {
		// Unbinds whether or not the service has connected yet. Unbind failures are printed and
		// ignored.
		if (connection != null) {
			try {
				context.unbindService(connection);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setActiveNotifier(IScannerNotifier _notifier) {
		_instance._notifier = _notifier;
	}

	public static boolean setInactivateNotifier(IScannerNotifier _notifier) {
		// Compares by identity, so only the notifier that is currently active gets cleared.
		if (_instance._notifier == _notifier) {
			_instance._notifier = null;
			return true;
		}

		/**
		 * If someone else has since made their notifier active, theirs is
		 * left in place
		 */

		return false;

	}

	public static void Init() {
		_instance.kdcInit();
	}

	/*******************************************************************
	 * End bridge code
	 *****************************************************************/

	private boolean isConnected = false;
	private boolean alreadyAttemptedToConnect = false;

	// Debugging
	private static final String TAG = "BluetoothChat";
	private static final boolean D = false;

	// Message types sent from the BluetoothChatService Handler
	private static final int MESSAGE_STATE_CHANGE = 1;
	private static final int MESSAGE_READ = 2;
	private static final int MESSAGE_WRITE = 7;
	private static final int MESSAGE_DEVICE_NAME = 4;
	private static final int MESSAGE_TOAST = 5;

	private static final int MESSAGE_DATA_READY = 6;

	// Key names received from the BluetoothChatService Handler
	private static final String DEVICE_NAME = "device_name";
	private static final String TOAST = "toast";

	public boolean shift;
	// Name of the connected device
	private String mConnectedDeviceName = null;

	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	// Device last asked to connect to
	private BluetoothDevice connecteddevice = null;

	public static boolean AlertAttempt = true;

	/**
	 * Uses _context, so bindToScanner must run before Init. Without an adapter, KScan is not
	 * created and the buffers are not reset.
	 */
	private void kdcInit() {
		// Get local Bluetooth adapter
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			Toast.makeText(_context, "Bluetooth is not available",
					Toast.LENGTH_LONG).show();
		} else {

			// Initialize KScan when BT is available
			KTSyncData.mKScan = new KScan(_context, mHandler);

			// Reset Buffer
			KTSyncData.BufferRead = KTSyncData.BufferWrite = 0;

			// Only the first ten entries of each array are reset.
			for (int i = 0; i < 10; i++) {
				KTSyncData.SerialNumber[i] = '0';
				KTSyncData.FWVersion[i] = '0';
			}
			GetPreferences();

			KTSyncData.bIsRunning = true;
			KTSyncData.bIsOver_222 = false;
			// Check Android version 2.2.2
			StringBuffer strBuild = new StringBuffer();
			strBuild.append(Build.VERSION.RELEASE);
			// The version strings are compared as text, character by character, so "2.3" sorts
			// after "2.2.2". Any API level above Froyo also counts as over 2.2.2.
			if (strBuild.toString().compareTo("2.2.2") > 0
					|| Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
				KTSyncData.bIsOver_222 = true;

		}
	}

	/**
	 * Does nothing unless a connection has been marked.
	 */
	public static void StartBatchDownload() {

		if (_instance.isConnected) {
			KTSyncData.mKScan.OpenFile();
			KTSyncData.mKScan.NormalSynchronize();
		}
	}

	private void GetPreferences() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(_context);

		KTSyncData.AutoConnect = prefs.getBoolean("Auto Connect", true);
		KTSyncData.AttachTimestamp = prefs.getBoolean("AttachTimeStamp", false);
		KTSyncData.AttachType = prefs.getBoolean("AttachBarcodeType", false);
		KTSyncData.AttachSerialNumber = prefs.getBoolean("AttachSerialNumber",
				false);
		// Only the first character of the stored text counts, as its digit value: "4" gives 52 -
		// 48 = 4, and "12" gives 1. An empty stored string has no first byte and throws.
		KTSyncData.DataDelimiter = prefs.getString("Data Delimiter",
				"4").getBytes()[0] - '0';
		KTSyncData.RecordDelimiter = prefs.getString(
				"Record Delimiter", "1").getBytes()[0] - '0';
		KTSyncData.AttachLocation = prefs.getBoolean("AttachLocationData",
				false);
		KTSyncData.SyncNonCompliant = prefs
				.getBoolean("SyncNonCompliant", false);
		KTSyncData.AttachQuantity = prefs.getBoolean("AttachQuantity", false);
	}

	public static void Start() {
		_instance.kdcStart();
	}

	public static void Resume() {
		_instance.kdcResume();
	}

	public static void Pause() {
		_instance.kdcPause();
	}

	public static void Stop() {
		_instance.kdcStop();
	}

	public static void Destroy() {
		_instance.kdcDestroy();
	}

	public static boolean IsConnected() {
		return _instance.isConnected;
	}

	/**
	 * mBluetoothAdapter comes from kdcInit, so Init must run before Start.
	 */
	private void kdcStart() {
		// If BT is not on, request that it be enabled.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);

			// Without an active notifier, no enable request is made and no chat service is created
			// on this call.
			if (_instance._notifier != null) {
				// Request code 2: enable Bluetooth
				_instance._notifier.requestActivityForResult(enableIntent, 2);
			}

			// Otherwise, setup the chat session
		} else {
			if (KTSyncData.mChatService == null)
				setupChat();
		}
	}

	private void kdcResume() {

		if (KTSyncData.mChatService != null) {
			// State 0: the chat service is idle
			if (KTSyncData.mChatService.getState() == 0) {
				// Start the Bluetooth chat services
				KTSyncData.mChatService.start();
			}
		}

		KTSyncData.bIsBackground = false;

		// Unlock Scan button
		if (KTSyncData.bIsConnected && KTSyncData.LockUnlock) {
			Toast.makeText(_context, "KDC resuming...", Toast.LENGTH_LONG)
					.show();
			KTSyncData.mKScan.LockUnlockScanButton(true);
		}
		// Set Handler again
		KTSyncData.mKScan.mHandler = mHandler;

		// Reconnects to the saved address only when a chat service exists. Otherwise the
		// connection handler is asked, and it is asked again on later resumes only until
		// connectDevice returns true.
		if (!isConnected) {
			// If not connected then we need to reconnect
			SharedPreferences settings = _context.getSharedPreferences(
					MMApplication.Preferences_Location, Context.MODE_PRIVATE);

			settings.getString("KDCLastLocation", null);

			if (settings.getString("KDCLastLocation", null) != null
					&& KTSyncData.mChatService != null) {
				// Get the device MAC address
				String address = settings.getString("KDCLastLocation", null);
				connectToAddress(address);
			} else {
				// Attempt to get a connection, sort of like auto-connect
				// If we have attempted, there's no point in going for it
				if (!alreadyAttemptedToConnect) {
					// This handler is set in bindToScanner, so binding must happen before the
					// first resume.
					alreadyAttemptedToConnect = _instance._scannerConnectionhandler.connectDevice();
				}
			}
		}

	}

	private void kdcPause() {
	}

	private void kdcStop() {
		KTSyncData.bIsBackground = true;
	}

	private void kdcDestroy() {
		if (KTSyncData.mChatService != null)
			KTSyncData.mChatService.stop();

		// Cleared so that the next kdcStart builds a new chat service.
		KTSyncData.mChatService = null;
		KTSyncData.bIsRunning = false;
		_instance.isConnected = false;

	}

	public static void handleActivityResult(int resultCode, int requestCode,
			Intent data) {
		kdxHandleActivityResult(resultCode, requestCode, data);
	}

	/**
	 * Request code 1 is the device list and 2 is the Bluetooth enable request. Other codes are
	 * ignored. Note that resultCode comes before requestCode.
	 */
	public static void kdxHandleActivityResult(int resultCode, int requestCode,
			Intent data) {
		switch (requestCode) {
		case 1:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				// Re-enables the "initializing" toast for state changes after a chosen device.
				AlertAttempt = true;
				// Get the device MAC address
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				_instance.connectToAddress(address);
			}
			break;
		case 2:
			// When the request to enable Bluetooth returns
			if (resultCode == Activity.RESULT_OK) {
				// Bluetooth is now enabled, so set up a session
				_instance.setupChat();
			} else {
				// User did not enable Bluetooth or an error occurred
				Toast.makeText(_instance._context, R.string.bt_not_enabled_leaving,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The address is put in the editor first but committed only after getRemoteDevice succeeds, so
	 * an address that makes getRemoteDevice throw is never saved. Any exception ends the attempt
	 * silently.
	 */
	private void connectToAddress(String address) {
		
		SharedPreferences settings = _context.getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE);

		try
		{
			SharedPreferences.Editor editor = settings.edit();
	
			editor.putString("KDCLastLocation", address);
	
			connecteddevice = mBluetoothAdapter
					.getRemoteDevice(address);
	
			editor.commit();
			// Attempt to connect to the device
			KTSyncData.mChatService.connect(connecteddevice);
	
			// Set as soon as a connection is requested. Later state-change messages from the
			// handler overwrite it with the real link state.
			isConnected = true;
			
			
		}
		catch (Exception e)
		{
			/**
			 * Couldn't make the connection
			 */
		}
	
	}

	private void setupChat() {
		// Initialize KDCService
		KTSyncData.mChatService = new BluetoothChatService(_context,
				mHandler);

		// Initialize the buffer for outgoing messages
		mOutStringBuffer = new StringBuffer("");
	}

	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {

			// Connect KDC Device
			if (KTSyncData.AutoConnect)
				if (KTSyncData.bIsRunning) {
					KTSyncData.mChatService.connect(connecteddevice);
				}
		}
	};

	// The Handler that gets information back from the BluetoothChatService
	private final Handler mHandler = new Handler() {
		private byte[] displayBuf = new byte[256];
		private String displayMessage;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				case 3:
					// Connected

					_instance.isConnected = true;
					
					if (_instance._notifier != null)
						_instance._notifier.onStatusChanged(3, KDCScannerConnectionHandler.SCANNER_TYPE,
								_context.getResources().getString(R.string.title_connected_to) + mConnectedDeviceName);


					// Cancels any pending auto-connect run once the link is up.
					removeCallbacks(mUpdateTimeTask);
					KTSyncData.mKScan.DeviceConnected(true);
					
					Toast.makeText(_context, "connected to scanner", Toast.LENGTH_SHORT).show();
					break;

				case 2:
					// Connecting

					_instance.isConnected = false;
					
					if (_instance._notifier != null)
						_instance._notifier.onStatusChanged(2, KDCScannerConnectionHandler.SCANNER_TYPE,
								_context.getResources().getString(R.string.title_connecting));

					break;
					
				case 0:
				case 1:

					_instance.isConnected = false;
					// When AlertAttempt is false, the disconnect is reported only to the notifier.
					if (AlertAttempt) {
						Toast.makeText(_context, "initializing scanner connection", Toast.LENGTH_SHORT)
								.show();
					}

					if (_instance._notifier != null)
						_instance._notifier.onStatusChanged(0, KDCScannerConnectionHandler.SCANNER_TYPE,
								_context.getResources().getString(R.string.title_not_connected));

					break;

				// Only the shared KTSyncData flag is cleared here, and isConnected keeps its
				// value.
				case 4:
					KTSyncData.bIsConnected = false;
					
					if (_instance._notifier != null)
						_instance._notifier.onStatusChanged(4, KDCScannerConnectionHandler.SCANNER_TYPE,
								_context.getResources().getString(R.string.title_not_connected));

					break;
					
				case 5:
					_instance.isConnected = false;
					
					if (_instance._notifier != null)
						_instance._notifier.onStatusChanged(5, KDCScannerConnectionHandler.SCANNER_TYPE,
								_context.getResources().getString(R.string.title_not_connected));
					break;
					
				}
				// In order to the KDC works successfully
				// Some functions cannot be operated until initialize functions
				KTSyncData.mKScan.InitialVariables();

				break;
			case MESSAGE_WRITE:
				byte[] writeBuf = (byte[]) msg.obj;
				if (KTSyncData.mChatService != null)
					KTSyncData.mChatService.write(writeBuf);
				break;
			case MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;

				// construct a string from the valid bytes in the buffer
				String readMessage = new String(readBuf, 0, msg.arg1);

				boolean lastData;

				// lastData is true only for the final valid byte of this chunk. With arg1 = 3 the
				// flags are false, false, true.
				for (int i = 0; i < msg.arg1; i++) {
					lastData = (i + 1 == msg.arg1) ? true : false;
					KTSyncData.mKScan.HandleInputData(readBuf[i], lastData);
				}

				break;
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				Toast.makeText(_context, "Connected to " + mConnectedDeviceName,
						Toast.LENGTH_SHORT).show();

				break;
			case MESSAGE_TOAST:
				Toast.makeText(_context, msg.getData().getString(TOAST),
						Toast.LENGTH_SHORT).show();
				break;

			case MESSAGE_DATA_READY:
				// The array field is replaced by the message's own array, not copied into.
				displayBuf = (byte[]) msg.obj;

				// construct a string from the valid bytes in the buffer
				displayMessage = new String(displayBuf, 0, msg.arg1);

				if (_instance._notifier != null) {
					// Pass the data along to any active listeners
					_instance._notifier.onStatusChanged(6, KDCScannerConnectionHandler.SCANNER_TYPE, displayMessage);
					// Now crunch the data and pass along the barcode itself
					String bc = displayMessage.replaceAll("[^a-zA-Z0-9]", "");
					
					_instance._notifier.onBarCodeReceived(bc);
				}

				KTSyncData.bIsSyncFinished = true;

				break;
			}
		}
	};

	
}
