package ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import businesslogic.GetDriverAsync;
import businesslogic.QPDBusinessRules;

import com.google.android.gcm.GCMRegistrar;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.SupportedDevices;
import com.bridalor.qpd.northamerican.R;

import dataaccess.QPDDriverDao;

import datamodel.QPDDriver;

/**
 * Login screen. It registers for GCM push and blocks login on unsupported devices or devices
 * without a lock screen. Login then runs either locally with the demo account or against the
 * server through GetDriverAsync.
 */
public class GoRoamLoginActivity extends QPDBaseActivity implements GetDriverAsync.OnGetDriverFinished {
	private String[] envOptions = {
			"UAT",
			"PROD",
			"SB"
	};
	private String ENV_PASSWORD = "ENV_PASSWORD_PLACEHOLDER";
	
	private TextView tvError;

	private EditText etUsername;

	private EditText etPassword;

	private Button btnLogin;

	private ProgressDialog progDlg;
	private QPDDriver driver = null;

	private String SENDER_ID = "GCM_SENDER_ID_PLACEHOLDER";
	private String regId;
	private int clickCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.go_roam_login);
		setTitle("QPD Driver Login");

		forceDBUpgrade();

		//Check the device to be sure it can run the app correctly.
		GCMRegistrar.checkDevice(this);
		//Check the manifest to be sure the app is using the correct permissions.
		GCMRegistrar.checkManifest(this);
		//Get GCM Reg ID
		regId =GCMRegistrar.getRegistrationId(this);
		// GCMRegistrar returns an empty string until registration has completed. register() does
		// not wait for that, so regId can still be empty when the user logs in, which is why the
		// login handler reads it again.
		if (regId.equals("")) {
			GCMRegistrar.register(this, SENDER_ID);
		} else {
			Log.v("Mobile Mover - Example", "Already registered");
		}
		// This must run before the keyboard calls below and before onResume, which both use the
		// views it looks up.
		getControls();

		//This will prevent the keyboard from covering the edittext fields on the devices w/ smaller screens
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etUsername.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
	}//onCreate()

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the test-credential cycle in fillNextTestCredentials each time the screen comes
		// back.
		clickCount = 0;
		// The checks run in order and only the first failure is shown. The login button reappears
		// only when both pass. This runs on every resume, so returning from the security settings
		// checks the lock screen again.
		if (!SupportedDevices.deviceSupportsFunctionality(SupportedDevices.Functionality.MEETS_SIRVA_API_REQUIREMENTS, this)){
			preventLogin(R.string.API16Requirement);
		}else if(!BusinessRules.doesDeviceHaveLockScreen(this)){
			preventLogin(R.string.QPDLockScreenError);
		}else{
			tvError.setVisibility(View.GONE);
			btnLogin.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.qpd_login_menu, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The back press is consumed here. The activity closes only when Yes calls the superclass
		// handler; No just closes the dialog.
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					GoRoamLoginActivity.super.onBackPressed();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					dialog.cancel();
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you would like to leave QPD Mobile?").setPositiveButton("Yes", clickListener)
		.setNegativeButton("No", clickListener).show();

	};//onBackPressed()

	/**
	 * Gets the values of the controls from the .xml
	 */
	protected void getControls() {

		tvError = findViewById(R.id.errorTextView);
		etUsername = findViewById(R.id.GoRoamLoginUsernameEditText);
		etPassword = findViewById(R.id.GoRoamLoginPasswordEditText);
		btnLogin = findViewById(R.id.GoRoamLoginButton);
		// Both login paths end in onGetDriverFinished or onGetDriverError, and those dismiss the
		// progress dialog opened first.
		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showProgressDialog();
				
				new Thread(new Runnable() {
					public void run() {
						// run() executes the runnable on the calling thread, so driver is loaded
						// before it is read below.
						driver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(GoRoamLoginActivity.this));
					}
				}).run();

				String driverID = etUsername.getText().toString();
				String password = etPassword.getText().toString();
				// Trips are cleared on every attempt, before either path, even when the attempt
				// then stops for lack of a network.
				QPDBusinessRules.clearTrips(GoRoamLoginActivity.this);

				// demo/demo builds a local demo driver and demo trip and completes login without
				// any network call.
				if (driverID.contentEquals("demo") && password.contentEquals("demo")) {
					driver.setName("DEMO DRIVER");
					driver.setDriverId("00000D");
					driver.setActive(true);
					driver.setBrand("NAVL");
					driver.setCos(4.1);
					
					QPDBusinessRules.createDemoTrip(GoRoamLoginActivity.this);
					
					onGetDriverFinished(driver);
				}else{
					//This is where the check for internet 
					//connection will occur
					if (!BusinessRulesPVO.haveNetworkConnection(GoRoamLoginActivity.this)) {
						progDlg.dismiss();
						BusinessRules.showMessageBox(GoRoamLoginActivity.this, "No Internet Connection", "You require an active internet connection to login to QPD.  Please make sure you're connected to the internet and try again.");
					} else {
						// Registration started in onCreate may have finished since then, so the ID
						// is read again. It can still be empty.
						if (regId.equals("")) 
							regId = GCMRegistrar.getRegistrationId(GoRoamLoginActivity.this);
						//Just to be safe, this will add the current driver to the db if it isn't already in there
						QPDDriverDao.saveDriver(QPDBusinessRules.getQPDDatabase(GoRoamLoginActivity.this), driver);
						// The result comes back to this activity through onGetDriverFinished or
						// onGetDriverError.
						GetDriverAsync legalJobs = new GetDriverAsync(GoRoamLoginActivity.this, driverID, password, regId, GoRoamLoginActivity.this);
						legalJobs.execute(new Void[0]);
					}
				}
			}
		});
	}

	/**
	 * Fills username and password in for the user with the demo trip if that's what they want
	 *
	 * @param view
	 */
	private void fillDemoCredentials(View view) {
		etUsername.setText("demo");
		etPassword.setText("demo");
	}

	/**
	 * Every time this is clicked, it will go to a new property and fill in the credentials necessary
	 *
	 * @param view
	 */
	private void fillNextTestCredentials(View view) {
		// Each call fills the next test account and advances clickCount. Starting from 0 after a
		// resume, it fills set 0, then 1, 2 and 3. At 4 the default branch resets the count and
		// fills set 0, so the sets repeat 0,1,2,3,0.
		final int CASE_ONE = 1, CASE_TWO = 2, CASE_THREE = 3;
		String driverID = "", password = "";

		switch (clickCount) {
		// 1st item on list, CASE_ONE
		case CASE_ONE:
			driverID = "TEST_DRIVER_ID_1";
			password = "TEST_DRIVER_PASSWORD_1";
			break;
		case CASE_TWO:
			driverID = "TEST_DRIVER_ID_2";
			password = "TEST_DRIVER_PASSWORD_2";
			break;
		case CASE_THREE:
			driverID = "TEST_DRIVER_ID_3";
			password = "TEST_DRIVER_PASSWORD_3";
			break;
		default:
			clickCount = 0;
			driverID = "TEST_DRIVER_ID_0";
			password = "TEST_DRIVER_PASSWORD_0";
			break;
		}

		etUsername.setText(driverID);
		etPassword.setText(password);
		clickCount++;
	}

	/**
	 * 
	 * Called once the QPDDriver object has been retrieved, either from the
	 * mobile services or from the demo login.
	 * 
	 * @param driver returned QPDDriver object
	 * 
	 */
	public void onGetDriverFinished(QPDDriver driver){
		// progDlg was created by the login click handler before either path could reach this
		// point.
		progDlg.dismiss();

		// If active, persist to database and continue on
		if (driver.isActive()){
			QPDDriverDao.saveDriver(QPDBusinessRules.getQPDDatabase(GoRoamLoginActivity.this), driver);

			Intent i = new Intent(GoRoamLoginActivity.this, GoRoamLandingActivity.class);
			startActivity(i);
		}else{
			//Show a message to the driver if the account is inactive.
			BusinessRules.showMessageBox(GoRoamLoginActivity.this, "Inactive Driver", "Your account has been deactivated, please contact support.");
		}
	}//onGetDriverFinished()
	
	@Override
	public void onGetDriverError(Exception e) {
		progDlg.dismiss();
		 BusinessRules.showMessageBox(GoRoamLoginActivity.this, "Login Error", e.getMessage());
	}

	/**
	* Show a progress dialog while we attempt to log in
	*/
	private void showProgressDialog(){
		progDlg = new ProgressDialog(GoRoamLoginActivity.this);
		progDlg.setMessage("Validating your login credentials...");
		// Not cancelable, so the user cannot dismiss it while the login request is running.
		progDlg.setCancelable(false);
		progDlg.show();
	}
	
	/**
	 * Hides the login button and shows the given error message. For the lock screen error,
	 * tapping the message opens the security settings.
	 * @param msg string resource id of the error message
	 */
	private void preventLogin(int msg){
		tvError.setText(msg);
		tvError.setVisibility(View.VISIBLE);
		btnLogin.setVisibility(View.GONE);
		// Only the lock-screen error gets a click handler. It opens the security settings, and
		// onResume runs the checks again on return.
		if(msg == R.string.QPDLockScreenError){
			tvError.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					startActivityForResult(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS), 0);
				}
			});
		}
	}

	/**
	 * The returned database is discarded; the call is made only for the effect of opening it.
	 * run() executes on the calling thread, so this finishes before onCreate continues.
	 */
	private void forceDBUpgrade(){
		new Thread(new Runnable() {
			public void run() {
				QPDBusinessRules.getQPDDatabase(GoRoamLoginActivity.this);
			}
		}).run();
	}
}
