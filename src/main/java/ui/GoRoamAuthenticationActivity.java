/*
 * Logs the driver in on every resume. It checks connectivity, opens and closes the database so
 * upgrades apply, clears stored trips and registers for push messages if the device has no
 * registration id, then authenticates. The demo/demo credentials, which are also the defaults when
 * nothing is stored, build a demo driver and a demo trip locally. Any other pair downloads the
 * driver through GetDriverAsync together with the push registration id. Both paths end in
 * onGetDriverFinished, which saves the driver and opens the landing screen. A download error sends
 * the user to activation, and the download task is cancelled on configuration change, state save
 * and stop.
 */
package ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import businesslogic.GetDriverAsync;
import businesslogic.QPDBusinessRules;

import com.google.android.gcm.GCMRegistrar;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.ui.ActivationActivity;
import com.bridalor.qpd.northamerican.R;

import dataaccess.QPDDriverDao;

import datamodel.QPDDriver;

public class GoRoamAuthenticationActivity extends QPDBaseActivity implements GetDriverAsync.OnGetDriverFinished
{   
    private final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    
    private SharedPreferences prefs;
    private GetDriverAsync getDriverTask;
    private String regId;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_roam_auth);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// When offline this opens the activation screen but does not return, so the rest of
		// onResume still runs.
		checkInternetConnection();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		forceDBUpgrade();
		
		// Runs on every resume, so trips from an earlier session are gone before the demo trip is
		// created or the driver is downloaded.
		QPDBusinessRules.clearTrips(this);
		
	    // Check device for Push Notifications support.
	    GCMRegistrar.checkDevice(this);
	    
	    // Check manifest for Push Notifications support.
	    GCMRegistrar.checkManifest(this);
	    // An empty id means the device has not registered yet. Registration is then requested, but
	    // regId is not updated in this class, so the download below receives the empty string.
	    regId = GCMRegistrar.getRegistrationId(this);
	    
	    if (regId.equals(""))
	    {
	       // Register with GCM
	       GCMRegistrar.register(this, SENDER_ID);
	    }
	    else
	    {
	        Log.v("Mobile Mover - Northwind", "Already registered");
	    }
	    
		authenticateUser();
	}
	
	private void checkInternetConnection()
	{
		String message = getString(R.string.QPDNoInternetErrorMessage);
		
		/* Check for internet connection */
		if(!BusinessRulesPVO.haveNetworkConnection(this, true, true))
		{
			/* Login requires an internet connection */
			startActivity(new Intent(this, ActivationActivity.class)
				.putExtra("Message", message)
				.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
		}
	}
	
	private void authenticateUser()
	{	
		/* Validate username and password */
		String username = prefs.getString(this.getString(R.string.activation_username), "demo");
		// Missing preferences fall back to "demo", so without stored credentials the user logs in
		// as the demo driver.
		String password = prefs.getString(this.getString(R.string.activation_password), "demo");
		
		QPDDriver driver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(this));
		
		// contentEquals compares characters exactly, so both values must be exactly "demo",
		// including case.
		if(username.contentEquals("demo") && password.contentEquals("demo"))
		{
			/* Driver is demo account */
			driver.setName("DEMO DRIVER");
			// The demo driver reuses the stored driver record with fixed values and makes no
			// network call.
			driver.setDriverId("00000D");
			driver.setActive(true);
			driver.setBrand("NAVL");
			driver.setCos(4.1);
			
			QPDBusinessRules.createDemoTrip(this);
			
			// Calling the callback directly lets the demo path share the same save-and-navigate
			// step as the download path.
			onGetDriverFinished(driver);
		}
		else
		{
			/* Download the driver from the server */
			String driverLogin = username+'d'; /* Add the letter d for driver */
			// Kept in a field so the lifecycle callbacks can cancel it. The login gets a "d"
			// appended, so "smith" becomes "smithd".
			getDriverTask = new GetDriverAsync(this, driverLogin, password, regId, this);
			getDriverTask.execute();
		}
	}

	@Override
	public void onGetDriverFinished(QPDDriver driver)
	{	
		/* Save the driver in the database */
		QPDDriverDao.saveDriver(QPDBusinessRules.getQPDDatabase(this), driver);
		
		// NO_ANIMATION together with overridePendingTransition(0, 0) switches to the landing
		// screen with no transition.
		startActivity(new Intent(this, GoRoamLandingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
		overridePendingTransition(0, 0);
	}

	@Override
	public void onGetDriverError(Exception e)
	{	
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The captured exception's message becomes the text shown on the activation
				// screen.
				startActivity(new Intent(GoRoamAuthenticationActivity.this, ActivationActivity.class)
					.putExtra("Message", e.getMessage()));
			}
		};
		
		BusinessRules.showMessageBox(this, "Error", "Unable to Download Driver Data", listener);
	}
	
	private void forceDBUpgrade()
	{
		/* Opening and closing the database applies any pending upgrade */
		QPDBusinessRules.getQPDDatabase(this).close();
	}

	/* Close gets driver task on configuration change */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{ 
		super.onConfigurationChanged(newConfig);
		// A download in progress is abandoned here; the next onResume calls authenticateUser again
		// and starts a new task.
		if(getDriverTask!=null)
		{
			getDriverTask.cancel(true);
		}
	}
	
	/* Close gets driver task on instance state saved */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if(getDriverTask!=null)
		{
			// Same cancellation as on configuration change, so no result is delivered after the
			// state has been saved.
			getDriverTask.cancel(true);
		}
	}
	
	/* Close gets driver task on stop */
	@Override
	protected void onStop()
	{
		super.onStop();
		if(getDriverTask!=null)
		{
			// Same cancellation when the screen stops, including after the landing screen has
			// opened.
			getDriverTask.cancel(true);
		}
	}
}
