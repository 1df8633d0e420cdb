/*
 * Home screen for a driver. Each resume reloads the driver record, binds the menu tiles, driver
 * details, brand logo and app version, and starts the background location service if it is not
 * running. The tiles open trip lists by status, the agent directory or the customer list. Tablets
 * get combined screens, while phones get separate list screens with no transition animation. On
 * phones the screen listens for the local back-to-landing broadcast that the schedule screen sends
 * to return here. Pressing back asks for confirmation before leaving.
 */
package ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import businesslogic.QPDBusinessRules;

import com.google.android.material.snackbar.Snackbar;
import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.ui.PVOCustomerListActivity;
import com.syrario.igcmobilemover.ui.PreferencesActivity;
import com.bridalor.qpd.northamerican.R;

import dataaccess.QPDDriverDao;

import datamodel.QPDDriver;

import location_service.QPDBackgroundService;

public class GoRoamLandingActivity extends QPDBaseActivity implements View.OnClickListener
{
	private final String TAG = "GoRoamLanding";
	
	private final String ENV_PASSWORD = "<ENV_PASSWORD>"; 

    /**
     * Tile views are looked up and wired in getControls; this activity handles their clicks in
     * onClick.
     */
    private LinearLayout imgBtnOffered, imgBtnAccepted, imgBtnInProgress, imgBtnCompleted, imgBtnMM, imgBtnDirectory;
    private TextView tvDriverName, tvDriverId, tvDriverCOS, tvDriverCSA, tvVersion;
    private QPDDriver driver = null;

	private final String[] envOptions = {"UAT", "PROD", "SB"};

	/**
	 * Brings the existing landing screen to the top and closes anything above it. The schedule
	 * screen sends this broadcast after a trip is marked complete.
	 */
	private BroadcastReceiver mBackToLandingReceiver = new BroadcastReceiver()
	{		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Intent newIntent = new Intent(context, GoRoamLandingActivity.class);
			newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(newIntent);
		}
	};
		
	public GoRoamLandingActivity() 
	{
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.go_roam_landing);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Read on every resume so changes to the stored driver appear when the user comes back.
		driver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(GoRoamLandingActivity.this));
		
		// Outside production, a banner stays on screen until it is dismissed or replaced.
		if (!BusinessRules.isProductionEnvironment()) {
			showSnackBar();
		}

        getControls(); 
        
		// The service is started only when it is not already running, so repeated resumes do not
		// send extra start requests.
		if ( !AndroidUtils.isMyServiceRunning(this, QPDBackgroundService.class) ) {
			startService(new Intent(this, QPDBackgroundService.class));
		}		
		
		// Unregistering first keeps exactly one registration even though onResume runs many times.
		// On tablets nothing is registered here.
		if (!QPDBusinessRules.isTablet(this)) 
		{
			//register the broadcast receiver
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mBackToLandingReceiver);
			LocalBroadcastManager.getInstance(this).registerReceiver(mBackToLandingReceiver,
					new IntentFilter("back-to-landing"));
		}
	}

	@Override
	protected void onDestroy()
	{
		// LocalBroadcastManager ignores unregistering a receiver that was never registered, as on
		// tablets, so this call is needed in every case.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBackToLandingReceiver);
		super.onDestroy();
	}

	private void showSnackBar() {
		Snackbar snackbar = Snackbar
				.make(findViewById(R.id.LandingCoordinatorLayout), "You are in the UAT environment.",
						Snackbar.LENGTH_INDEFINITE);

		View snackbarView = snackbar.getView();
		// The banner gets a black background so it stands out from the screen behind it.
		snackbarView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
		snackbar.show();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflates the shared login menu; only its preferences item is handled below.
		getMenuInflater().inflate(R.menu.qpd_login_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		if (item.getItemId() == R.id.PreferencesMenuItem) {
			Intent intent = new Intent(this, PreferencesActivity.class);
			startActivity(intent);
		}

		// Super runs for every item, including preferences, so the default handling still applies.
		return super.onOptionsItemSelected(item);
	}
		
	@Override
	public void onBackPressed()
	{
		// Only Yes passes back to the default handling, which finishes this screen. No just
		// cancels the dialog and stays.
		DialogInterface.OnClickListener listener = (dialog, which) -> {
			switch(which) {
			case DialogInterface.BUTTON_POSITIVE:
				dialog.dismiss();
				GoRoamLandingActivity.super.onBackPressed();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				dialog.cancel();
				break;
			}
		};

		new AlertDialog.Builder(GoRoamLandingActivity.this)
				.setMessage("Are you sure you would like to leave QPD Mobile?")
				.setPositiveButton("Yes", listener)
				.setNegativeButton("No", listener).show();
	}

	
	protected void getControls() 
	{
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The mobile-mover tile is shown and clickable only when this preference is true. A
        // missing preference counts as false.
        boolean mmAccess = settings.getBoolean("MM Access", false);
        
        //set our image button objects
        imgBtnOffered = findViewById(R.id.GoRoamOfferedImgButton);
        imgBtnOffered.setOnClickListener(this);
        
        imgBtnAccepted = (LinearLayout)findViewById(R.id.GoRoamAcceptedImgButton);
        imgBtnAccepted.setOnClickListener(this);
        
        imgBtnInProgress = (LinearLayout)findViewById(R.id.GoRoamInProgressImgButton);
        imgBtnInProgress.setOnClickListener(this);
        
        imgBtnCompleted = (LinearLayout)findViewById(R.id.GoRoamCompletedImgButton);
        imgBtnCompleted.setOnClickListener(this);
        
        imgBtnMM = (LinearLayout)findViewById(R.id.GoRoamMobileMoverImgButton);
        if (mmAccess) {
	        imgBtnMM.setVisibility(View.VISIBLE);
	        imgBtnMM.setOnClickListener(this);
        } else {
        	// INVISIBLE keeps the tile's space in the layout. With no listener set, it cannot be
        	// tapped through to anything.
        	imgBtnMM.setVisibility(View.INVISIBLE);
        }    
        
        imgBtnDirectory = (LinearLayout)findViewById(R.id.GoRoamAgentDirectoryImgButton);
        imgBtnDirectory.setOnClickListener(this);

        //Set right logo
		ImageView imgVanLine = findViewById(R.id.LandingVanLineImageView);
        QPDDriver driver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(this));
        driver.isDemo();
        // Any brand string containing the letter N picks the first logo; every other brand,
        // including an empty string, picks the second.
        if (driver.getBrand().contains("N")) {
        	imgVanLine.setImageResource(R.drawable.north_american);
        } else {
        	imgVanLine.setImageResource(R.drawable.allied);	
        }
                
        tvDriverName = findViewById(R.id.LandingDriverNameTextView);
        tvDriverId = (TextView) findViewById(R.id.LandingDriverIdTextView);
        tvDriverCOS = (TextView) findViewById(R.id.LandingDriverCOSTextView);
        tvDriverCSA = (TextView) findViewById(R.id.LandingDriverCSATextView);

        tvDriverName.setText(driver.getName());
        tvDriverId.setText(driver.getDriverId());
        // The COS and CSA values are prefixed with their labels because these text views show the
        // value only.
        tvDriverCOS.setText("COS: " + driver.getCos());
        tvDriverCSA.setText("CSA: " + driver.getCsa());
        
        tvVersion = (TextView) findViewById(R.id.LandingVersionTextView);
		//get package info (and app version)
		try 
		{
	    	// Built from this activity, the component's package name is this app's own, so the
	    	// lookup returns this app's version name. The catch shows fallback text instead of
	    	// leaving the field blank.
	    	ComponentName currentActivity = new ComponentName(this, this.getClass());
	    	PackageInfo pInfo = getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
	    	tvVersion.setText(pInfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
			tvVersion.setText("Could not retrieve version number.");
		}        
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.GoRoamOfferedImgButton:
			// Tablets open the combined activity for the status. Phones open the list-only
			// activity and turn off the transition.
			if (QPDBusinessRules.isTablet(this))
			{
				Intent offeredIntent = new Intent(this, GoRoamOfferedActivity.class);
				startActivity(offeredIntent);
			}
			else
			{
				Intent offeredIntent = new Intent(this, GoRoamOfferedTripListActivity.class);
				// setFlags(0) clears every flag. The zero transition on the next lines still
				// removes the animation, as in the other phone branches.
				offeredIntent.setFlags(0);
				startActivity(offeredIntent);
				overridePendingTransition(0,0);
			}
			break;
			
		case R.id.GoRoamAcceptedImgButton:
			if (QPDBusinessRules.isTablet(this))
			{
				Intent acceptedIntent = new Intent(this, GoRoamAcceptedActivity.class);
				startActivity(acceptedIntent);
			}
			else
			{
				Intent acceptedIntent = new Intent(this, GoRoamAcceptedTripListActivity.class);
				acceptedIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(acceptedIntent);
				overridePendingTransition(0,0);
			}
			break;
			
		case R.id.GoRoamInProgressImgButton:
			if (QPDBusinessRules.isTablet(this))
			{
				Intent inProgIntent = new Intent(this, GoRoamInProgressActivity.class);
				startActivity(inProgIntent);
			}
			else
			{
				Intent inProgIntent = new Intent(this, GoRoamInProgressTripListActivity.class);
				inProgIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(inProgIntent);
				overridePendingTransition(0,0);
			}
			break;
			
		case R.id.GoRoamCompletedImgButton:
			if (QPDBusinessRules.isTablet(this))
			{
				Intent compIntent = new Intent(this, GoRoamCompletedActivity.class);
				startActivity(compIntent);
			}
			else
			{
				Intent compIntent = new Intent(this, GoRoamCompletedTripListActivity.class);
				compIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(compIntent);
				overridePendingTransition(0,0);
			}
			break;
			
		case R.id.GoRoamMobileMoverImgButton:
			Intent moveIntent = new Intent(this, PVOCustomerListActivity.class);
			// The customer list is launched the same way on every device, with this app's package
			// name passed under CurrentPackage.
			moveIntent.putExtra("CurrentPackage", "com.bridalor.qpd.northamerican");
			moveIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(moveIntent);
			overridePendingTransition(0, 0);
			break;
			
		case R.id.GoRoamAgentDirectoryImgButton:
			// The agent directory uses a single activity for both tablets and phones.
			Intent dirIntent = new Intent(this, GoRoamAgentDirectoryActivity.class);
			dirIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(dirIntent);
			overridePendingTransition(0, 0);
			break;
		}
	}
}
