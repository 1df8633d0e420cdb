package com.syrario.igcmobilemover;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.SocketMobile.ScanAPI.ISktScanDecodedData;
import com.SocketMobile.ScanAPI.ISktScanObject;
import com.SocketMobile.ScanAPI.SktScanApiOwnership;
import com.SocketMobile.ScanAPI.SktScanErrors;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.SIRVASpecificClasses.SirvaEnvironment;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.peripherals.bluetooth.socketscan.CommandContext;
import com.syrario.igcmobilemover.peripherals.bluetooth.socketscan.Debug;
import com.syrario.igcmobilemover.peripherals.bluetooth.socketscan.DeviceInfo;
import com.syrario.igcmobilemover.peripherals.bluetooth.socketscan.ICommandContextCallback;
import com.syrario.igcmobilemover.peripherals.bluetooth.socketscan.ScanApiHelper;
import com.syrario.igcmobilemover.ui.utils.ScannerConnectionUtility;

import java.io.File;

/**
 * An object that is the central place to access application objects that are
 * referenced by other objects of the application.
 * 
 * To access the object, use {@link #getApplicationInstance()}.
 */
public class MMApplication extends MultiDexApplication {
	private static MMApplication _singleton;
	private static int vanlineID;
	public static final int NOTIFY_CODE_SCANPI_INITIALIZED = 100;
	public static final int NOTIFY_CODE_SCANNER_ARRIVAL = 200;
	public static final int NOTIFY_CODE_DECODED_DATA = 400;
	public static final int NOTIFY_CODE_ERROR_MESSAGE = 500;
	public static final int NOTIFY_CODE_CLOSE_ACTIVITY = 600;
	/**
	 * Action and extra names are prefixed with this class name so they do not collide with other
	 * apps' intent names.
	 */
	public static final String START_EZ_PAIR = MMApplication.class.getName() + ".StartEzPair";
	public static final String STOP_EZ_PAIR = MMApplication.class.getName() + ".StopEzPair";
	public static final String NOTIFY_EZ_PAIR_COMPLETED = MMApplication.class.getName() + ".NotifyEzPairCompleted";
	public static final String EXTRA_EZ_PAIR_DEVICE = MMApplication.class.getName() + ".EzPairDevice";
	public static final String EXTRA_EZ_PAIR_HOST_ADDRESS = MMApplication.class.getName() + ".EzPairHostAddress";
	public static final String NOTIFY_SCANPI_INITIALIZED = MMApplication.class.getName() + ".NotifyScanApiInitialized";
	public static final String NOTIFY_SCANNER_ARRIVAL = MMApplication.class.getName() + ".NotifyScannerArrival";
	public static final String NOTIFY_SCANNER_REMOVAL = MMApplication.class.getName() + ".NotifyScannerRemoval";
	public static final String NOTIFY_DECODED_DATA = MMApplication.class.getName() + ".NotifyDecodedData";
	public static final String NOTIFY_ERROR_MESSAGE = MMApplication.class.getName() + ".NotifyErrorMessage";
	public static final String NOTIFY_CLOSE_ACTIVITY = MMApplication.class.getName() + ".NotifyCloseActivity";
	public static final String EXTRA_ERROR_MESSAGE = MMApplication.class.getName() + ".ErrorMessage";
	public static final String EXTRA_DEVICENAME = MMApplication.class.getName() + ".DeviceName";
	public static final String EXTRA_DEVICEID =  MMApplication.class.getName()  + ".DeviceID";
	public static final String EXTRA_SYMBOLOGY_NAME = MMApplication.class.getName() + ".SymbologyName";
	public static final String EXTRA_DECODEDDATA = MMApplication.class.getName() + ".DecodedData";
	public static final int NOTIFY_CODE_SCANNER_REMOVAL = 300;
	protected static final int defaultConnectedTimeout = 0;
	private final int CLOSE_SCAN_API = 1;
	/**
	 * 12 * 12 * 12 = 1728.
	 */
	public static final int CUBE_OF_12 = 1728;
	public static final String PRICING_ZIP = "Pricing.zip";
	public static final String PRICING_DB = "Pricing.db";
	public static final String CRT_DB = "CRT.db";
	public static final String MILES_ZIP = "Miles.zip";
	public static final String MILES_DB = "Miles.db";
	public static final String ACTIVATION_DB = "Activation.db";
	public static final String DOWNLOAD_PRICING_URL = "http://update.vendor.example/PLACEHOLDER_PATH/iphone/tariff/"; 
	public static final String DOWNLOAD_MILEAGE_URL = "http://update.vendor.example/PLACEHOLDER_PATH/iphone/mileage/"; 
	public static final String DEFAULT_INCHES_ADD = "4";
	public static final String BASE_PACKAGE = "com.syrario.igcmobilemover";
	public static final String CUSTOMER_ID = "CustomerId";
	public static final String CUSTOMER_NAME = "CustomerName";
	public static final int AvailableUpdatesCount = 57;
	public static boolean subUpdatesApplied = false;
	public static int cartonContentBackgroundColor = Color.rgb(212, 172, 103);
	public static int defaultBackgroundColor = Color.rgb(0, 0, 0);
	public static final int DEFAULT_WEIGHT_FACTOR = 7;
	
	/**
	 * %.23s keeps at most the first 23 characters, so the 27-character literal becomes a
	 * 23-character tag.
	 */
	public static final String TAG_NAME = String.format("%.23s","com.bridalor.qpd.northamerican" );
	
	//Define a handler to debounce the OnResume-OnPause sequence
	private Handler _messageHandler;
	//Handle the count of current view that are created
	private int _viewCount;
	//Define to know if the UI has to be closed.  
	private boolean _forceCloseUI;
	//Keep track of the last broadcast done by the ScanApiHelper Notification
	private Intent _lastBroadcastedState;
	//Define an event to wait for the TERMINATE ScanAPI event to be received
	//to send the close activity notification
	class Event 
	{
	  /**
	   * A manual-reset flag. Once set it stays set, and every waitFor call returns true at once,
	   * until reset() clears it. set() wakes only one waiting thread.
	   */
	  private boolean _set;

	  public Event (boolean isSet)
	  {
	    _set = isSet;
	  }
	
	  public synchronized void set ()
	  {
	    _set = true;
	    notify ();
	  }
	
	  public synchronized void reset()
	  {
	    _set = false;
	  }
	
	  /**
	   * Waits until set() is called or the timeout runs out, and returns the flag either way. Each
	   * wake-up that finds the flag still clear recomputes the time left from the original
	   * deadline, so early wake-ups do not stretch the total wait. An interrupt ends the wait and
	   * returns whatever the flag holds at that moment.
	   */
	  public synchronized boolean waitFor (long timeout)
	  {
		long start;
		long end;
		
	    while (!_set)
	    {
	      try
	      {
	        start = System.currentTimeMillis();
	        wait (timeout);
	        end = System.currentTimeMillis();
	        if( _set )
	        	break;
	        if( end >= (start + timeout))
	        	break;
	        timeout = (start + timeout) - end;
	      }
	      catch (InterruptedException e)
	      {
	        break;
	      }
	    }
	  return _set;
	  }
	}
	private Event _consumerTerminatedEvent;
	//Variables to handle the Ezpair mode
	private String _ezPairDeviceName;
	private String _ezPairHostAddress;

	public static int getVanlineID() {
		// Zero means not yet loaded. The value is fetched from BusinessRules on first use and
		// cached. A real ID of 0 is fetched again on every call.
		if ( vanlineID == 0  ) {
			vanlineID = BusinessRules.getVanLineId();
		} 
		return vanlineID;
	}

	public static void setVanlineID(int vanlineID) {
		MMApplication.vanlineID = vanlineID;
	}
	
	/**
	 * Get the application object. All the non UI classes are called
	 * in the context of the application that is a singleton of this class
	 * 
	 * @return a MMApplication reference
	 */
	public static MMApplication getApplicationInstance ()
    {
		return _singleton;
    }
	
	/**
	 * Get the application context that can then used to access application resources
	 * that can be shared. Otherwise if the context is the current activity, resources
	 * are destroyed when the activity crash.
	 * 
	 * @return a Context reference
	 */
	public static Context getAppContext()
    {
         return MMApplication.getApplicationInstance().getApplicationContext();
    }	

	/*
	 * Application onCreate() will be called before any of the other applications objects
	 * have been created. Only called when the app first created, will NOT be called when the
	 * activity gets a configuration change.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be assigned before anything calls getApplicationInstance or getAppContext. Before
		// this line both see a null instance.
		_singleton = this;
		setupLibraries();

		AppFunctionality.setSirvaEnvironment(this);

		ComponentName thisCN = new ComponentName(this, getClass());
		
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(thisCN.getPackageName(), 0);

			appDataPath = pinfo.applicationInfo.dataDir;
			dbPath = pinfo.applicationInfo.dataDir + "/databases/";
			signaturePath = pinfo.applicationInfo.dataDir + "/signatures/";
			Image_Location = pinfo.applicationInfo.dataDir + "com.bridalor.qpd.northamerican/files/images";
			Wireframe_Damage_Location = pinfo.applicationInfo.dataDir + "com.bridalor.qpd.northamerican/files/wireframe_damages";
			Reports_Location = pinfo.applicationInfo.dataDir + "/report_bundles/";
			Reports_Generate_Location = pinfo.applicationInfo.dataDir + "/workingHTML/";

			// getExternalFilesDir can return null when external storage is unavailable. The
			// NullPointerException catch then leaves this field and the paths after it unassigned.
			sd_Card_Location = getAppContext().getExternalFilesDir(null).toString() +"/Android/data/com.bridalor.qpd.northamerican/files/";
			Backup_Location = sd_Card_Location + "backups/";
			//Used to get old Backup files
			Old_MM_Backup_Location = getAppContext().getExternalFilesDir(null) + "/Android/data/" + BASE_PACKAGE + "/files/backups/";
			Error_Log_Location = sd_Card_Location + "errors/";
			doc_library_location = sd_Card_Location + "doc_library/";
			Preferences_Location = "com.bridalor.qpd.northamerican_preferences";


		} catch (NullPointerException e) {
		} catch (PackageManager.NameNotFoundException e) {

        }

        Image_Location = "/Android/data/com.bridalor.qpd.northamerican/files/images";

		_viewCount = 0;
		_forceCloseUI = false;
		_lastBroadcastedState = null;
		// Created already set, so the first openScanApi does not wait for a terminate that never
		// happened.
		_consumerTerminatedEvent = new Event(true);
		Debug.MSG(1, "Application onCreate" );
		_scanApiHelper = new ScanApiHelper();
		_scanApiHelper.setNotification(_scanApiHelperNotification);
		_scanApiOwnership = new SktScanApiOwnership(_scanApiOwnershipNotification, 
				getString( R.string.app_name));		
		
		IntentFilter intentFilter = new IntentFilter(START_EZ_PAIR);
		// Not exported, so only broadcasts sent from within this app reach the EzPair receiver.
		registerReceiver(_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		intentFilter = new IntentFilter(STOP_EZ_PAIR);
		registerReceiver(_broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

		BusinessRules.createBackupDatabaseLocation();
	}

	private void setupLibraries() {
	}


	/*
	 * Application onTerminate() will not be called on the device, for debugging only.
	 */
	@Override
	public void onTerminate() {
		//Close the database so the db is pushed to the file system
		if( MMDatabaseHelper.getSurveyDb() != null )
			MMDatabaseHelper.getSurveyDb().close();
				
		// A nonzero count makes any pending CLOSE_SCAN_API message skip its close, because the
		// handler only closes at zero.
		_viewCount = 1;
		
		ScannerConnectionUtility.disconnectFromScanner();
		unregisterReceiver(_broadcastReceiver);
		try {
			File file = new File(Reports_Generate_Location);
			if (file.exists())
				BusinessRules.deleteRecursive(file);
		} catch (Exception e) {

		}
		
		super.onTerminate();
	}
	
	//Create a constant for the default ScanAPI config string
	public static final String DEFAULT_SCANAPI_CONFIGURATION = "Server:ScanAPI-1";
	private String _originalScanAPIConfiguration = DEFAULT_SCANAPI_CONFIGURATION;
	private boolean _ezPairInProgress;

	//Create a local BroadcastReceiver to handle EzPair mode information
	private BroadcastReceiver _broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Matched with contains, so any action string that includes the START or STOP name
			// triggers the branch.
			if( intent.getAction().contains(START_EZ_PAIR) )
			{
				// A repeated START while pairing is in progress is ignored, so the saved original
				// is not replaced by the client configuration.
				if( _ezPairInProgress == false )
				{
					_ezPairDeviceName = intent.getStringExtra(EXTRA_EZ_PAIR_DEVICE);
					_ezPairHostAddress = intent.getStringExtra(EXTRA_EZ_PAIR_HOST_ADDRESS);
					_ezPairInProgress = true;
					// The get is posted before the set, so the value saved as
					// _originalScanAPIConfiguration is the one in place before the client setting.
					// STOP_EZ_PAIR and errors restore that value.
					_scanApiHelper.postGetScanAPIConfiguration("SerialPorts",_onGetScanApiConfiguration);
					//Set the new configuration
					_scanApiHelper.postSetScanAPIConfiguration("SerialPorts", "client:" 
									+_ezPairDeviceName, _onSetScanApiConfiguration);
				}
			}
			else if (intent.getAction().contains(STOP_EZ_PAIR) )
			{
				if( _ezPairInProgress == true )
				{
					//Reset the flag
					_ezPairInProgress = false;
					//Restore the original configuration
					_scanApiHelper.postSetScanAPIConfiguration("SerialPorts",
							_originalScanAPIConfiguration, _onSetScanApiConfiguration);
				}
			}
		}
	};
		
	/*
	 * Define a message Id to debounce the OnResume-OnPause sequence
	 * received by the ScanAPI library.  It is possible to receive an
	 * OnResume followed by an OnPause followed by an OnResume. 
	 * 
	 * It may also be possible to decrease the view count before the increase 
	 * view count for an activity transition. 
	 */
	public MMApplication() {
		super();
		// The callback-only Handler constructor binds to the current thread's Looper, so this
		// handler runs its messages on the thread that builds the application object.
		_messageHandler = new Handler(new Handler.Callback() {					
			@Override
			public boolean handleMessage(Message msg) {				
				if( msg.what == CLOSE_SCAN_API )
				{
					Debug.MSG(1, "Receive a CLOSE SCAN API Message and View Count=" + _viewCount + "ScanAPI open:" + _scanApiHelper.isScanApiOpen());
					//Only close if the view count is zero
					if( _viewCount == 0 && _scanApiHelper.isScanApiOpen() ) {
						//Release ownership of ScanAPI
						unregisterScanApiOwnership();
						//Close ScanAPI
						closeScanApi();
					}
					
				}
				return false;
			}
		});
	}

	/**
	 * When this method is called, it means this is the first activity 
	 * activated. Therefore the ScanAPI should be open.  But first it is
	 * necessary to make sure that the ScanAPI is not yet open.
	 * May happen during transitioning of activities.
	 * If the ScanAPI is not yet open, all the notification and objects
	 * must be handled to open it.
	 */
	public void increaseViewCount() {		
		// ScanAPI is opened only when the count was zero. A nonzero count with ScanAPI closed is
		// only logged, and the count is still incremented.
		if( _scanApiHelper.isScanApiOpen() == false )
		{
			//Start by taking ownership of the ScanAPI process
			if( _viewCount == 0 ) {
				registerScanApiOwnership();
				
				openScanApi();				
			}
			else
				Debug.MSG(2, "There is more View created without ScanAPI opened??");
		}		
		else
		{
			//ScanAPI is already open, resend the last state
			if( _lastBroadcastedState != null )
				sendBroadcast(_lastBroadcastedState);
		}
		_viewCount++;
		Debug.MSG(1, "Increase View count, New view count: " + _viewCount);
	}
	
	/**
	 * When this method is called, it could mean that the activity is
	 * de-activated or it is destroyed.  In the case that it is de-activated
	 * because an application is activated the ScanAPI object is already closed.
	 * 
	 * @return the view count
	 */
	public int decreaseViewCount() {
		// Checked before the decrement: a count of 1 here means this call takes the count to zero.
		if( _viewCount == 1 ) {			
			//Only one view left therefore it is possible that
			//an app is being started.
			if( _scanApiHelper.isScanApiOpen() ) {
				Debug.MSG(1, "Post a differed request to close ScanAPI");
				//Delay the close so a quick view transition can keep ScanAPI open
				_messageHandler.sendEmptyMessageDelayed(CLOSE_SCAN_API, 500);
			}
		}
		_viewCount--;
		// The count never goes below zero, so extra decrease calls are logged and absorbed.
		if( _viewCount < 0 )
		{
			_viewCount = 0;
			Debug.MSG(2, "try to decrease more view count that possible");
		}
		Debug.MSG(1, "Decrease View count, New view count: " + _viewCount);
		return _viewCount;
	}	
	
	/**
     * Define an ScanAPI helper object to centralize the scanner object 
     * instead of creating multiple instances of the helper
     */
    private ScanApiHelper _scanApiHelper;      
    //Create a class object to handle the scanner ownership
    private SktScanApiOwnership _scanApiOwnership; 
	 /****************************************************************
     * 
     * ScanAPI related notifications
     *
     ****************************************************************/
    private SktScanApiOwnership.Notification _scanApiOwnershipNotification = 
    		new SktScanApiOwnership.Notification() { 		
		
		@Override
		public void onScanApiOwnershipChange(Context context, boolean bOwningScannerApi) {
			// A true flag closes ScanAPI and a false flag opens it.
			if( bOwningScannerApi )
			{
				closeScanApi();
			}
			else
			{				
				openScanApi();
			}
		}
	};
		
    //ScanApi notifications
	private ScanApiHelper.ScanApiHelperNotification _scanApiHelperNotification =
			new ScanApiHelper.ScanApiHelperNotification() {

		@Override
		public void onScanApiTerminated() {
			// Lets a pending openScanApi proceed. The close-activity broadcast is sent only when
			// _forceCloseUI is set.
			_consumerTerminatedEvent.set();
			if( _forceCloseUI ) {
				Intent intent = new Intent(NOTIFY_CLOSE_ACTIVITY);
				sendBroadcast(intent);
			}
		}
		
		@Override
		public void onScanApiInitializeComplete(long result) {
			Intent intent;
			
			if( SktScanErrors.SKTSUCCESS(result) == false )
			{
				//Since the TERMINATE will not be received, release the event
				//just in case a new sequence is in progress
				_consumerTerminatedEvent.set();
				//Release the scanner API object
				_scanApiOwnership.releaseOwnership();
				
				String errorMessage = "ScanAPI failed to initialize with error: " + result;
				intent = new Intent(NOTIFY_ERROR_MESSAGE);
				intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
				sendBroadcast(intent);
				// Kept so that increaseViewCount can resend the latest state to a view opened
				// while ScanAPI is already running.
				_lastBroadcastedState = intent;
			}
			else
			{
				intent = new Intent(NOTIFY_SCANPI_INITIALIZED);
				sendBroadcast(intent);
				_lastBroadcastedState = intent;				
				//Get the ScanAPI Configuration
				_scanApiHelper.postGetScanAPIConfiguration("SerialPorts",_onGetScanApiConfiguration);
			}
		}
		
		@Override
		public void onError(long result) {
			Intent intent;	
			Debug.MSG(3, "receive an error:" + result);
			String errorMessage = "ScanAPI is reporting an error: " + result;
			
			if( result == -21  )
			{
				//Add more context information for ScanAPI error code -21
				errorMessage = "Unable to initialize the scanner. Please power cycle the scanner.";
					
			}
			intent = new Intent(NOTIFY_ERROR_MESSAGE);
			intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
			sendBroadcast(intent);
			_lastBroadcastedState = intent;
			// An error ends any EzPair in progress. The saved configuration is restored only if
			// pairing was active, but the flag is cleared in both cases.
			if( _ezPairInProgress == true )
			{
				_scanApiHelper.postSetScanAPIConfiguration("SerialPorts", 
						_originalScanAPIConfiguration, _onSetScanApiConfiguration);
			}
			_ezPairInProgress = false;
		}
		
		@Override
		public void onDeviceRemoval(DeviceInfo deviceRemoved) {
			Intent intent = null;		
			// This is the only place that sends NOTIFY_EZ_PAIR_COMPLETED, and it clears the
			// in-progress flag after restoring the saved configuration.
			if( _ezPairInProgress == false )
			{			
				intent = new Intent(NOTIFY_SCANNER_REMOVAL);
				intent.putExtra(EXTRA_DEVICENAME, deviceRemoved.getName());
				sendBroadcast(intent);
				_lastBroadcastedState = intent;
			}
			else
			{
				//Restore the original configuration
				_scanApiHelper.postSetScanAPIConfiguration("SerialPorts",
						_originalScanAPIConfiguration, _onSetScanApiConfiguration);
				//Send event notification that the scanner has been removed
				intent = new Intent(NOTIFY_EZ_PAIR_COMPLETED);
				sendBroadcast(intent);
				_ezPairInProgress = false;
			}
		}
		
		@Override
		public void onDeviceArrival(long result, DeviceInfo deviceInfo) {
			//Set the UI with device information
			Intent intent = null;			
			if( SktScanErrors.SKTSUCCESS(result) )
			{
				if( _ezPairInProgress == false )
				{
					intent = new Intent(NOTIFY_SCANNER_ARRIVAL);
					intent.putExtra(EXTRA_DEVICENAME, deviceInfo.getName());
					intent.putExtra(EXTRA_DEVICEID, deviceInfo.getBTAddress());
					_scanApiHelper.postGetTimersDevice(deviceInfo, 
							_onGetTimersDevice);
				}
				else
				{
					//Set the host address
					_scanApiHelper.postSetProfileConfigDevice(deviceInfo, 
							_ezPairHostAddress, _onSetProfileConfigDevice);
					//When Ezpair process completed then disconnect the device
					_scanApiHelper.postSetDisconnectDevice(deviceInfo, _onSetDisconnectDevice);					
				}
			}
			else
			{
				String errorMessage = "Error " + result + " during device arrival notification";
				intent = new Intent(NOTIFY_ERROR_MESSAGE);
				intent.putExtra(EXTRA_ERROR_MESSAGE,errorMessage);
			}	
			if( intent != null )
				sendBroadcast(intent);
			// Assigned even when intent is null, as in the EzPair path, so a view created later
			// gets no stale state replayed.
			_lastBroadcastedState = intent;
		}
		
		@Override
		public void onDecodedData(DeviceInfo deviceInfo,
				ISktScanDecodedData decodedData) {
			//Get information from decoded data
			Intent intent = new Intent(NOTIFY_DECODED_DATA);
			intent.putExtra(EXTRA_SYMBOLOGY_NAME, decodedData.getSymbologyName());
			intent.putExtra(EXTRA_DECODEDDATA, decodedData.getData());
			sendBroadcast(intent);
			
		}
				
		@Override
		public void onErrorRetrievingScanObject(long result) {
			Intent intent = new Intent(NOTIFY_ERROR_MESSAGE);			
            String errorMessage = "Error unable to retrieve ScanAPI message: (" + result + ")";
            errorMessage += "Please close this application and restart it";
            intent.putExtra(EXTRA_ERROR_MESSAGE,errorMessage);
            sendBroadcast(intent);
            _lastBroadcastedState = intent;
		}
	};
	
	
	private void registerScanApiOwnership() {
		_scanApiOwnership.register(this);		
	}
	
	private void unregisterScanApiOwnership() {
		_scanApiOwnership.unregister();
	}

	private void openScanApi() {
		_scanApiOwnership.claimOwnership();
		Debug.MSG(1, "Wait for the previous terminate event to be set");
		//Wait for 3 seconds for the previous OnTerminate to be received
		if( _consumerTerminatedEvent.waitFor(3000) ) {
			Debug.MSG(1, "the previous terminate event has been set");
			//Reset the event
			_consumerTerminatedEvent.reset();
			//Remove all commands that may be in the queue
			_scanApiHelper.removeCommands(null);
			//Open ScanAPI
			_scanApiHelper.open();
		} else {
			Debug.MSG(1, "the previous terminate event has NOT been set");
			//Notify that ScanAPI could not be started
			Intent intent = new Intent(NOTIFY_ERROR_MESSAGE);			
            String errorMessage = "Unable to start ScanAPI because the previous close hasn't been completed. Restart this application.";
            intent.putExtra(EXTRA_ERROR_MESSAGE,errorMessage);
            sendBroadcast(intent);
		}
		
	}
	
	private void closeScanApi() {
		//Release the ownership
		_scanApiOwnership.releaseOwnership();
		//Close the ScanAPI helper that will also closed ScanAPI
		_scanApiHelper.close();
	}
	
	/**
     * Define a command context to set the modification of 
     * scanapi configuration 
     * 
     */
    protected ICommandContextCallback _onSetScanApiConfiguration =
    		new ICommandContextCallback() {

		@Override
		public void run(ISktScanObject object) {			
			//Validate the result
			long result = object.getMessage().getResult();
			if( SktScanErrors.SKTSUCCESS(result) == false ) {
				String errorMessage = "Error " + result + " setting ScanAPI configuration";
				Intent intent = new Intent(NOTIFY_ERROR_MESSAGE);
				intent.putExtra(EXTRA_ERROR_MESSAGE,errorMessage);
				sendBroadcast(intent);                             
			}
		}
	};
	
	/**
     * Define a command context to set the modification of 
     * Profile Configuration information for a device
     * 
     */
    protected ICommandContextCallback _onSetProfileConfigDevice =
    		new ICommandContextCallback() {

		@Override
		public void run(ISktScanObject object) {			
			//Validate the result
			long result = object.getMessage().getResult();
			if( SktScanErrors.SKTSUCCESS(result) == false ) {
				String errorMessage = "Error " + result + " setting Device profile Configuration";
				Intent intent = new Intent(NOTIFY_ERROR_MESSAGE);
				intent.putExtra(EXTRA_ERROR_MESSAGE,errorMessage);
				sendBroadcast(intent);                             
			}
		}
	};
	
	 /**
     * Define a command context to set the disconnect of 
     * a device
     * 
     */
    protected ICommandContextCallback _onSetDisconnectDevice =
    		new ICommandContextCallback() {

		@Override
		public void run(ISktScanObject object) {			
			//Validate the result
			long result = object.getMessage().getResult();
			if( SktScanErrors.SKTSUCCESS(result) == false ) {
				String errorMessage = "Error " + result + " disconnecting the device";
				Intent intent = new Intent(NOTIFY_ERROR_MESSAGE);
				intent.putExtra(EXTRA_ERROR_MESSAGE,errorMessage);
				sendBroadcast(intent);
			}
		}
	};
    
    /**
     * Define a command context to set the device timers 
     * 
     */
    protected ICommandContextCallback _onSetTimersDevice =
    		new ICommandContextCallback() {

		@Override
		public void run(ISktScanObject object) {			
			//Validate the result
			long result = object.getMessage().getResult();
			if( SktScanErrors.SKTSUCCESS(result) == false ) {
				String errorMessage = "Error " + result + " setting the device timers";
				Intent intent = new Intent(NOTIFY_ERROR_MESSAGE);
				intent.putExtra(EXTRA_ERROR_MESSAGE,errorMessage);
				sendBroadcast(intent);
			}
		}
	};
	 /**
     * Define a command context to get the device timers and
     * reset them when the last timer value is not 0
     * 
     */
    protected ICommandContextCallback _onGetTimersDevice =
    		new ICommandContextCallback() {

		@Override
		public void run(ISktScanObject object) {			
			
			//Validate the result
			long result = object.getMessage().getResult();
			if( SktScanErrors.SKTSUCCESS(result) == false ) {
				String errorMessage = "Error " + result + " getting the device timers information";
				Intent intent = new Intent(NOTIFY_ERROR_MESSAGE);
				intent.putExtra(EXTRA_ERROR_MESSAGE,errorMessage);
				sendBroadcast(intent);
			}
			else
			{
				//Get the timers associated to this device
				char values[] = object.getProperty().getArray().getValue();
				if( object.getProperty().getArray().getLength() >= 8 )
				{
					// Bytes 6 and 7 form one 16-bit value, high byte first; for example
					// values[6]=1 and values[7]=44 give 1*256+44 = 300. Any nonzero value triggers
					// the reset below, and the length check above guarantees both indexes exist.
					int blink = values[6]*256 + values[7];
					//If not set to 0, then set to 0
					if( blink > 0 )
					{
						//Get the CommandContext
						CommandContext commandContext = ((CommandContext)object.getProperty().getContext());
						_scanApiHelper.postSetTimersDevice(commandContext.getDeviceInfo(),
								4, 0, 0, 0, _onSetTimersDevice );
					}
				}
				else
				{
					Intent intent = new Intent(NOTIFY_ERROR_MESSAGE);
					intent.putExtra(EXTRA_ERROR_MESSAGE,"the device timers information has an incorrect format");
					sendBroadcast(intent);
				}
			}
		}
	};
    
    /**
     * Define a command context to get scanapi configuration 
     * 
     */
     protected ICommandContextCallback _onGetScanApiConfiguration =
    		new ICommandContextCallback() {

		@Override
		public void run(ISktScanObject object) {
			
			//Validate the result
			long result = object.getMessage().getResult();
			if( SktScanErrors.SKTSUCCESS(result) ) {
				//Save the original configuration
				_originalScanAPIConfiguration = object.getProperty().getString().getValue();
				//Default not set
				if( _originalScanAPIConfiguration.toLowerCase().contains("server") == false )
				{	
					_originalScanAPIConfiguration = DEFAULT_SCANAPI_CONFIGURATION;
					if( _ezPairInProgress == false )
						_scanApiHelper.postSetScanAPIConfiguration("SerialPorts", 
								_originalScanAPIConfiguration, 
								_onSetScanApiConfiguration);
				}
			}
			else
			{
				String errorMessage = "Error " + result + " getting ScanAPI configuration";
				Intent intent = new Intent(NOTIFY_ERROR_MESSAGE);
				intent.putExtra(EXTRA_ERROR_MESSAGE,errorMessage);
				sendBroadcast(intent);
			}
		}
	};
	
	
	public static int getVanLineAvailableUpdates(int vanlineID){
		switch (vanlineID) {
			case 2:
				return 4;

			default:
				return 1;
		}
	}

    public static String Preferences_Location;
	public static String sd_Card_Location;
	public static String Image_Location;
	public static String Wireframe_Damage_Location;
	public static String Reports_Location;
	public static String Backup_Location;
	public static String Old_MM_Backup_Location;
	public static String Error_Log_Location;
	public static String doc_library_location;
	public static String Reports_Generate_Location;
	public static String signaturePath;
	public static String appDataPath;
	public static String dbPath;

    public static SirvaEnvironment sirvaEnvironment= SirvaEnvironment.PROD;
    public static final String ATLAS_FLAVOR = "atlasnet";
    public static final String SIRVA_FLAVOR = "sirva";



	private void setStrictMode() {
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so classes in secondary dex files can be loaded by the time
		// application code starts.
		MultiDex.install(MMApplication.this);
	}
}
