/*
 * Runs the app's startup sequence. Each resume either shows an about panel or walks a chain of
 * asynchronous steps: check activation credentials, create the survey database once, request
 * runtime permissions, require GPS, apply database script updates, check activation, download
 * rating databases and report options, apply vanline updates, then open the landing screen and
 * finish. Each step's completion listener starts the next one, and a step with nothing to do calls
 * its successor directly. A failure at any step opens ActivationActivity with a message.
 * threadReferenceCount makes only the last finished download advance the chain, while
 * requestedPermissions and the static dbCreated stop onResume from repeating permission requests
 * and database creation.
 */
package com.syrario.igcmobilemover.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.crashlytics.android.Crashlytics;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.CheckActivationTask;
import com.syrario.igcmobilemover.businesslogic.DatabaseUpdates;
import com.syrario.igcmobilemover.businesslogic.DownloadHTMLReports;
import com.syrario.igcmobilemover.businesslogic.DownloadZippedFileAsync;
import com.syrario.igcmobilemover.businesslogic.SIRVASpecificClasses.SirvaCheckActivationTask;
import com.syrario.igcmobilemover.businesslogic.SupportedDevices;
import com.syrario.igcmobilemover.dataaccess.ExecuteDatabaseScriptTask;
import com.syrario.igcmobilemover.dataaccess.UpdateDatabaseScriptTask;
import com.syrario.igcmobilemover.dataaccess.VanlineDatabaseUpdatesTask;
import com.syrario.igcmobilemover.dataaccess.pvo.PVODatabaseVanlineUpdatesDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.ActivationResult;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import io.fabric.sdk.android.Fabric;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ui.GoRoamAuthenticationActivity;

public class SplashActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored.
     */
    private static final int REQUEST_PERMISSIONS = 1;
    private final static String QPD_AUTHENTICATION_ACTIVITY = "ui.GoRoamAuthenticationActivity";

	private Context appCtx;
	private boolean isAbout;
	private String versionName;
	/**
	 * requestedPermissions turns true when permissions are first requested and back to false on
	 * denial, so the next resume asks again.
	 */
	private boolean isHTMLReportsRefreshOnly,
	                isRecreateDatabase,
                    requestedPermissions = false;

	private ProgressBar splashMilesProgressBar,
						splashPricingProgressBar,
						splashReportOptionsProgressBar;
	private TextView splashTextView1,
					splashTextView2,
					splashTextView3,
					versionNumber;
	private View activationLayout,
				splashAbout;
	/**
	 * Number of rating database downloads still running. For example, when both miles and pricing
	 * are requested it becomes 2; the first success brings it to 1 and does nothing more, and the
	 * second brings it to 0 and continues the chain.
	 */
	private int threadReferenceCount;
	/**
	 * Static, so it lasts for the whole process: survey database creation starts at most once,
	 * even if the activity resumes again before the script has finished and the database exists.
	 */
	private static boolean dbCreated;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		/*
			When started from the launcher while the task already exists, end this instance
			instead of restarting the splash screen.
		 */
		if( !isTaskRoot() && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) ) {
			finish();
			return;
		}

		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.splash);


		// The IsAbout extra makes onResume show the about panel instead of running the startup
		// chain.
		isAbout = getIntent().getBooleanExtra("IsAbout", false);
		isHTMLReportsRefreshOnly = getIntent().getBooleanExtra("IsHTMLReportsRefreshOnly", false);

		splashTextView1 = findViewById(R.id.SplashTextView1);
		splashTextView2 = (TextView)findViewById(R.id.SplashTextView2);
		splashTextView3 = findViewById(R.id.SplashTextView3);

		splashMilesProgressBar = findViewById(R.id.SplashMilesProgressBar);
		splashPricingProgressBar = findViewById(R.id.SplashPricingProgressBar);
		splashReportOptionsProgressBar = findViewById(R.id.SplashReportOptionsProgressBar);

		activationLayout = findViewById(R.id.SplashActivationLinearLayout);

		versionNumber = (TextView) findViewById(R.id.SplashVersionNumberTextView);

		// The version name comes from this package's info; if the lookup fails, a fallback text is
		// shown and versionName stays null.
		try {
			ComponentName comp = new ComponentName(this, getClass());
			PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			versionName = pinfo.versionName;
			versionNumber.setText(versionName);

		} catch (PackageManager.NameNotFoundException e) {
			versionNumber.setText("Could not retrieve version number.");
		}

		// The application context is kept for the background tasks and listeners started later in
		// the chain.
		appCtx = getApplicationContext();

        // Hide the debug text view
		findViewById(R.id.SplashDebugTextView).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flavor environment is set on every resume, before any chain step runs.
		if(AppFunctionality.isSirvaFlavor()){
			AppFunctionality.setSirvaEnvironment(this);
		}

		if (isAbout) {
			// A ViewStub can be inflated only once, so a later resume reuses the view that is
			// already inflated.
			if (splashAbout == null)
				splashAbout = ((ViewStub) findViewById(R.id.SplashAboutViewStub)).inflate();

			TextView aboutVerN = findViewById(R.id.AboutVersionNumberTextView);
			aboutVerN.setText(versionName);
			TextView aboutCopyrightN = findViewById(R.id.AboutCopyrightYearTextView);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.US);
			Calendar cal = Calendar.getInstance();
			aboutCopyrightN.setText(sdf.format(cal.getTime()));

			// The startup widgets are hidden so that only the about panel and version stay
			// visible.
			splashTextView1.setVisibility(View.INVISIBLE);
			splashTextView2.setVisibility(View.INVISIBLE);
			splashMilesProgressBar.setVisibility(View.INVISIBLE);
			splashPricingProgressBar.setVisibility(View.INVISIBLE);
			splashReportOptionsProgressBar.setVisibility(View.INVISIBLE);
			activationLayout.setVisibility(View.INVISIBLE);

		} else {

			// The activation database must exist before credentials are read from it on the next
			// line.
			BusinessRules.checkActivatonDatabaseExists(appCtx, true);

			boolean activationInformation = BusinessRules.checkForActivationCredentials(getApplicationContext());

			// Without stored credentials, ActivationActivity opens on top; this activity stays
			// behind, so returning to it resumes and runs this check again.
			if ( !activationInformation ) {

				startActivity(new Intent(this, ActivationActivity.class));

            }

            else {

				threadReferenceCount = 0;

				// The branches run in order: creation first, then permissions, then GPS, and only
				// one starts per resume. Later steps are reached through createSurveyDatabase's
				// listener or a later resume. Runtime permissions exist only above API 22.
				if( !BusinessRules.isSurveyDatabaseExist(appCtx) && !dbCreated) {
					dbCreated = true;
					createSurveyDatabase(appCtx, MMDatabaseHelper.getSurveyDb());
				}

				// Permissions are requested only once; later resumes proceed to the next step.
				else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !requestedPermissions) {

					checkAppPermissions();

				}

				else if (checkLocationServiceEnabledOrError()) {

					applySubUpdates(appCtx);
				}
			}
        }
    }

	/**
	 * With the flavor, the activation result holds the full download URI; otherwise its folder
	 * name is placed inside a fixed path. The zip is unpacked into Pricing.db under
	 * MMApplication.dbPath. A malformed URI counts as a failed download.
	 */
	private void downloadPricingDB(Context context, ActivationResult ar, boolean isSirvaFlavor) {
		try {
			URI pricingZip;

			if (isSirvaFlavor) {
				pricingZip = new URI(ar.getPricingDLFolder());
			}
			else {
				pricingZip = new URI("https://update.example/jBa96LP1v/iphone/tariff/" + ar.getPricingDLFolder() + "/Pricing.zip");
			}

			new DownloadZippedFileAsync(context, splashPricingProgressBar, splashTextView2,
					new downloadCompleteListener(), "Application Data")
					.execute(pricingZip, new URI("file:" + MMApplication.dbPath + "Pricing.db"));
		}

		catch (URISyntaxException ex2) {
			new downloadCompleteListener().onFinish(false);
		}
	}

	/**
	 * Same as the pricing download, but it reports progress on the miles bar and the first text
	 * view and writes Miles.db.
	 */
	private void downloadMilesDB(Context context, ActivationResult ar, boolean isSirvaFlavor) {
		try {
			URI milesZip;

			if(isSirvaFlavor) {
				milesZip = new URI(ar.getMilesDLFolder());
			}
			else {
				milesZip = new URI("https://update.example/jBa96LP1v/iphone/mileage/" + ar.getMilesDLFolder() + "/Miles.zip");
			}

			new DownloadZippedFileAsync(context, splashMilesProgressBar, splashTextView1,
					new downloadCompleteListener(), "Application Data")
					.execute(milesZip, new URI("file:" + MMApplication.dbPath + "Miles.db"));
		}

		catch (URISyntaxException ex2) {
			new downloadCompleteListener().onFinish(false);
		}
	}

	/**
	 * Both downloads share this logic through the outer counter. A success decrements it, and the
	 * success that reaches zero continues with HTML report options when the device supports them,
	 * or with vanline updates otherwise. Any failure opens the activation screen with code 34,
	 * whatever the other download is doing.
	 */
	private class downloadCompleteListener implements DownloadZippedFileAsync.OnFinishedListener {
		@Override
		public void onFinish(boolean success) {
			if (success) {
				threadReferenceCount--;

				if (threadReferenceCount == 0) {
					if (SupportedDevices.deviceSupportsFunctionality(SupportedDevices.Functionality.HTML_REPORTS, appCtx)) {
						downloadHTMLReportOptions(appCtx);
					}
					else {
						applyVanlineSubUpdates();
					}
				}
			}
			else {
				Intent intent = new Intent(SplashActivity.this, ActivationActivity.class);
				intent.putExtra("Message", "Error receiving file provided by Site.  Code 34.");
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		}
	}

	/**
	 * This will create the initial local database that we will use for the Survey
	 * Module of MMPVO.
	 *
	 * @param appCtx Context object
	 * @param db (SQLiteDatabase object)
	 */
	private void createSurveyDatabase(final Context appCtx, SQLiteDatabase db) {
		// The miles bar and first text view are reused to show progress while the base script
		// runs, followed by the update script.
		activationLayout.setVisibility(View.GONE);
		splashMilesProgressBar.setVisibility(View.VISIBLE);

		new ExecuteDatabaseScriptTask(appCtx, db, splashMilesProgressBar,
				splashTextView1, "Creating " + appCtx.getResources().getString(R.string.app_name)
						+ " database...",
				() -> {
						splashTextView1.setText(null);
						splashMilesProgressBar.setVisibility(View.GONE);
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !requestedPermissions) {

						    checkAppPermissions();

						}

						else if (checkLocationServiceEnabledOrError()) {

							applySubUpdates(appCtx);
						}

				}).execute(R.raw.survey_database, R.raw.pvo_survey_database_update);
	}

	/**
	 * PerformDatabaseUpdates returns true when it has started an update task, and the listener
	 * then continues the chain. False means nothing was started, so activation is checked at once.
	 */
	private void applySubUpdates(final Context appCtx){
		/*
		application updates are done right from the start.
		*/
		boolean success = DatabaseUpdates.PerformDatabaseUpdates(SplashActivity.this, splashMilesProgressBar,
				splashTextView1, false, new UpdateDatabaseScriptTask.OnFinishedListener(){

					@Override
					public void onFinished() {

						// Clear the flag once the updates have completed
						MMApplication.subUpdatesApplied = false;

						Log.wtf("UpdateDBScriptTask", "Updates completed");
						splashTextView1.setText(null);
						splashMilesProgressBar.setVisibility(View.GONE);

						// If the survey database still has pending updates after the run, the
						// chain stops and BackupActivity opens in error mode.
						if (DatabaseUpdates.HasUpdatesAvailable(MMDatabaseHelper.getSurveyDb())) {

							// Updates are still pending: open the backup activity in error mode
							Intent intent = new PVOBundleSettings(new Intent(SplashActivity.this, BackupActivity.class))
									.setIsLaunchBackupActivityForError(true)
									.getIntent();

							startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));

						}
						else {
							checkActivation(appCtx);
						}
					}
				});

		// When updates were started, the listener continues with the activation check.
		if (success) {
			return;
		}

		checkActivation(appCtx);
	}

	/**
	 * The activation layout stays visible while the check runs. The flavor picks the task type,
	 * and both task types report to catListener.
	 */
	private void checkActivation(Context appCtx){
		activationLayout.setVisibility(View.VISIBLE);

		if (AppFunctionality.isSirvaFlavor()) {
			new SirvaCheckActivationTask(appCtx, catListener).execute((Void[]) null);
		}
		else {
			new CheckActivationTask(appCtx, catListener).execute((Void[]) null);
		}
	}

	/**
	 * A success value of 0 continues the chain, going straight to vanline updates when no rating
	 * database needs downloading. A value of 2 opens the activation screen without a message, and
	 * any other value passes the result's message along.
	 */
	private CheckActivationTask.OnFinishedListener catListener = new CheckActivationTask.OnFinishedListener(){

		@Override
		public void onActivationFinished(ActivationResult result) {
			activationLayout.setVisibility(View.GONE);

			if (result.getSuccessValue() == 0) {
				if (result.isDownloadMilesDatabase() || result.isDownloadPricingDatabase()) {
					downloadRatingDatabases(appCtx, result);
				}
				else {
					applyVanlineSubUpdates();
				}
			}
			else if (result.getSuccessValue() == 2){
				startActivity(new Intent(SplashActivity.this, ActivationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
			}
			else {
				startActivity(new Intent(SplashActivity.this, ActivationActivity.class)
						.putExtra("Message", result.getMessage()).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
			}
		}

		// The counter is reset, then incremented before each download starts, so afterwards it
		// equals the number of downloads started: 1 or 2, since this runs only when at least one
		// flag is set. Bars for skipped downloads use INVISIBLE, so they keep their layout space.
		private void downloadRatingDatabases(Context appCtx, ActivationResult result) {
			threadReferenceCount = 0;

			boolean isSirvaFlavor = AppFunctionality.isSirvaFlavor();
			boolean downloadMiles = result.isDownloadMilesDatabase();
			boolean downloadPricing = result.isDownloadPricingDatabase();

			splashMilesProgressBar.setVisibility( downloadMiles ? View.VISIBLE : View.INVISIBLE);
			splashPricingProgressBar.setVisibility( downloadPricing ? View.VISIBLE : View.INVISIBLE);

			if (downloadMiles) {
				threadReferenceCount++;

				downloadMilesDB(appCtx, result, isSirvaFlavor);
			}

			if (downloadPricing) {
				threadReferenceCount++;

				downloadPricingDB(appCtx, result, isSirvaFlavor);
			}
		}
	};

	/**
	 * Progress shows on the third bar and text view; when it finishes, the chain continues with
	 * vanline updates.
	 */
	private void downloadHTMLReportOptions(Context appCtx) {
		splashTextView3.setText(R.string.dl_report_update);

		try {
			new DownloadHTMLReports(appCtx, splashReportOptionsProgressBar,
									splashTextView3, new DownloadHTMLReports.OnFinishedListener(){

				@Override
				public void onFinish() {
					applyVanlineSubUpdates();
				}

				@Override
				public void onCancelled() {

				}
			}).execute();
		}
		catch (Exception ex){}
	}

	/**
	 * The vanline ID is read from the survey database and stored in MMApplication. A final copy is
	 * kept so the listener marks updates done for that same ID.
	 */
	private void applyVanlineSubUpdates() {

		// Retrieve PVO vanline database updates for vanline update set from the control database.
		MMApplication.setVanlineID( BusinessRules.getVanLineId(MMDatabaseHelper.getSurveyDb()) );
		final int vanLineId = MMApplication.getVanlineID();

		// This follows the same pattern as applySubUpdates: true means an update task is running
		// and its listener will launch the landing activity.
		boolean success = DatabaseUpdates.performVanlineDatabaseUpdates(MMDatabaseHelper.getSurveyDb(), vanLineId,
				splashMilesProgressBar, splashTextView1, new VanlineDatabaseUpdatesTask.OnFinishedListener(){

					@Override
					public void onFinished(String results) {

						splashTextView1.setText(null);
						splashMilesProgressBar.setVisibility(View.GONE);

						// Once the updates finish, they are recorded as up to date for this
						// vanline before the app leaves the splash screen.
						PVODatabaseVanlineUpdatesDao.setUpdatesUpToDate(
								MMDatabaseHelper.getSurveyDb(), vanLineId);

						launchLandingActivity();
					}
				});

		if (success) {
			// The listener launches the landing activity
			return;
		}

		launchLandingActivity();
	}

	/**
	 * For the flavor, the "QPD Access" preference is checked before "MM Access", and with neither
	 * set the activation screen opens with a message. Other builds use an implicit intent by
	 * action, limited to one package. Every branch ends in finish(), so the splash screen leaves
	 * the back stack.
	 */
	private void launchLandingActivity() {
		if (AppFunctionality.isSirvaFlavor()) {

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            if(sharedPreferences.getBoolean("QPD Access", false)){

                startActivity(new Intent(this, GoRoamAuthenticationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));

                // Zero animation resources suppress the transition animation between the two
                // screens.
                overridePendingTransition(0, 0);
            }
            else if(sharedPreferences.getBoolean("MM Access", false)){

                startActivity(new Intent(this, PVOCustomerListActivity.class)
                        .setPackage("com.bridalor.qpd.northamerican")
                        .setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        .putExtra("CurrentPackage", "com.bridalor.qpd.northamerican"));

                overridePendingTransition(0, 0);
            }
			else{
            	Intent intent = new Intent(SplashActivity.this, ActivationActivity.class);
            	intent.putExtra("Message", "Sorry, you don't have access to this application.  If you believe this is an error, please contact support");
				startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
			}
		}
		else {
            startActivity(new Intent().setAction("com.syrario.igcmobilemover.VIEW_CUSTOMERS_PVO")
                    .setPackage("com.bridalor.qpd.northamerican"));
		}

		finish();
	}


    /**
     * The flag is set first because the permission dialog pauses and resumes this activity, and
     * onResume must not request again. Only permissions not yet granted are requested; if none are
     * missing, the chain goes straight on to the GPS check.
     */
    private void checkAppPermissions() {

	    requestedPermissions = true;

	    List<String> permissions = getPermissionList();

	    List<String> permission_friendly_names = new ArrayList<>();


	    for(String permission : permissions){

	        if(needsPermission(permission)){

	            // The list holds the permission names exactly as given in the manifest, not
	            // display names.
	            permission_friendly_names.add(permission);

            }

        }

        if(!permission_friendly_names.isEmpty()){

	        ActivityCompat.requestPermissions(this, permission_friendly_names.toArray(new String[permission_friendly_names.size()]), REQUEST_PERMISSIONS);

        }
        else{

	        // Permission is not missing
            if(checkLocationServiceEnabledOrError()){

                applySubUpdates(appCtx);

            }

        }

    }

    private boolean needsPermission(String permission_name){

        return (ActivityCompat.checkSelfPermission(this, permission_name) != PackageManager.PERMISSION_GRANTED);

    }


    /**
     * READ_EXTERNAL_STORAGE is added only from API 16, where that permission exists, so the list
     * has six or seven entries.
     */
    private ArrayList<String> getPermissionList(){

        final int LIST_SIZE = 6;

	    ArrayList<String> list = new ArrayList<>(LIST_SIZE);   // Initial capacity

	    list.add(Manifest.permission.ACCESS_FINE_LOCATION);
	    list.add(Manifest.permission.ACCESS_COARSE_LOCATION);

	    list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

	        list.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        }

		list.add(Manifest.permission.CAMERA);

		list.add(Manifest.permission.BLUETOOTH);
		list.add(Manifest.permission.BLUETOOTH_ADMIN);

	    return list;
    }

	/**
	 * Only the first result is checked, which belongs to the first missing permission in list
	 * order, such as fine location if it was not granted. An empty result array, as when the
	 * request is interrupted, is treated as a denial.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult){

        if(requestCode == REQUEST_PERMISSIONS){

            if(grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED){


                if(checkLocationServiceEnabledOrError()) {

                    applySubUpdates(appCtx);

                }
            }
			else{	// Permission was denied

                // Clearing the flag lets the next resume show the permission request again.
                requestedPermissions =false;

                Intent intent = new Intent(SplashActivity.this, ActivationActivity.class);
                intent.putExtra("Message", "User denied permission for critical application functions. Access denied.");
                startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));

            }

        }
    }

    /**
     * Only the GPS provider counts, so network location alone is not enough. When this returns
     * false it has already opened the activation screen, so callers simply stop.
     */
    private boolean checkLocationServiceEnabledOrError(){

	    // If the location services are enabled, continue
        LocationManager locationMgr = (LocationManager)getSystemService(LOCATION_SERVICE);

        if(locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)){

        	return true;


        }
        else{	// The GPS provider is not turned on, so we cannot continue

			Intent intent = new Intent(SplashActivity.this, ActivationActivity.class);
			intent.putExtra("Message", "Location services are required. Please enable location services to resume using the app.");
			startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));

			return false;
		}

    }
}
