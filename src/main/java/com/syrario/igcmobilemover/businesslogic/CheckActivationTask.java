/*
 * Decides whether the app may run on this device and reports the outcome as an ActivationResult.
 * The task's background step calls checkActivation, and onPostExecute hands the result to an
 * OnFinishedListener. With a network connection it posts a SOAP request built from stored
 * credentials, the device id and driver data. ActivationParser fills an Activation from the reply,
 * and trial, device and credential rules are applied to it; local Miles.db and Pricing.db are
 * deleted and flagged for download when the company or a version changes. Without a connection
 * only local checks run. The ActivationControl loaded at the start is saved in a finally block on
 * every exit, including early returns.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.dataaccess.pvo.PVODriverDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Activation;
import com.syrario.igcmobilemover.datamodel.ActivationControl;
import com.syrario.igcmobilemover.datamodel.ActivationResult;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class CheckActivationTask extends AsyncTask<Void, Integer, ActivationResult>
{
	/**
	 * Trial length in days; the product of 15 days in milliseconds is 1,296,000,000, which still
	 * fits in int arithmetic.
	 */
	private final static int TRIAL_DAYS = 15;
	private static final long MILIS_IN_DAY = (24 * 60 * 60 * 1000);
	private static final long TRIAL_EXPIRE_MILLIS = 1000 * 60 * 60 * 24 * TRIAL_DAYS ;
	private final static int VALIDATE_DAYS = 30;
	/**
	 * The 1000L literal forces long arithmetic: 30 days is 2,592,000,000 ms, which is larger than
	 * the int maximum of 2,147,483,647.
	 */
	protected static final long VALIDATE_EXPIRE_MILLIS = 1000L * 60 * 60 * 24 * VALIDATE_DAYS;
	
	/**
	 * One minute, 60,000 ms.
	 */
	protected static final long VALIDATE_TEST_MILLIS = 1000 * 60;
	
	private static final String AWS_ACTIVATION_URL = "https://activation.vendor.example/ActivationCheck/Service.svc";
	private static final String AWS_ACTIVATIONBETA_URL = "https://activation.vendor.example/ActivationCheckBeta/Service.svc";
	/**
	 * Used both as the SOAP body element name and as the suffix of the SOAPAction header.
	 */
	private static final String AWS_ACTIVATION_METHOD_FOR_REQUEST = "CheckDeviceActivationForRequest";
	private static final String AWS_ACTIVATION_METHOD = "CheckDeviceActivation";
	/**
	 * Namespace prefix joined with the method name to form the SOAPAction header value.
	 */
	private static final String AWS_ACTIVATION_PREFIX = "http://vendor.example/activation.web/";
	private final Context context;
	private final OnFinishedListener onFinishedListener;
	
	/**
	 * The context is kept for string resources, preferences, the device id and the main-thread
	 * callback; the listener may be null.
	 */
	public CheckActivationTask(Context context, final OnFinishedListener onFinishedListener)
	{
		this.context = context;
		this.onFinishedListener = onFinishedListener;
	}
	
	@Override
	protected ActivationResult doInBackground(Void... params)
	{
		// Runs on the AsyncTask worker thread, so the network and database work inside
		// checkActivation stays off the UI thread.
		return checkActivation(context);
	}
	
	@Override
	protected void onPostExecute( ActivationResult result )
	{
		// onPostExecute runs on the main thread, so listeners can update UI directly with the
		// result.
		if(this.onFinishedListener != null)
			this.onFinishedListener.onActivationFinished(result);
	}
	
	/**
	 * Result codes used here: 0 allows use and unlocks the control, 2 means rejected credentials,
	 * 3 means denied, expired or failed, and 5 means missing credentials, a clock set earlier than
	 * the last open, or no device id.
	 */
	public ActivationResult checkActivation(Context context)
	{
		Activation activation = new Activation();
		ActivationResult result = new ActivationResult();
		result.setSuccessValue(0);
		// Loaded before the try so the finally block can always stamp and save it, even after an
		// early return or exception.
		ActivationControl control = BusinessRules.getActivatonControl(context);
		try{
			// do we at least have a username?
			if(!BusinessRules.checkForActivationCredentials(context))
			{
				result.setSuccessValue(5);
				result.setMessage(context.getString(R.string.ActivationNeedAccount));
				return result;
			}
	
			// the device date must not be before the last time the app was opened
			if(control.getLastOpenDate().toMillis(false) >= System.currentTimeMillis())
			{
				// A last-open time at or after now means the device clock was moved back since the
				// previous run, which would otherwise stretch the trial window.
				result.setMessage(context.getString(R.string.ActivationInvalid12));
				result.setSuccessValue(5);
				return result;
			}
			
			String deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			
			// Without a device id the server cannot match the device, so the task stops with code
			// 5 and no message.
			if(deviceId == null || deviceId.length() == 0)
			{
				result.setSuccessValue(5);
				return result;
			}
	        
	        if (BusinessRulesPVO.haveNetworkConnection(context, true, false))
	        {
	        	// get the current user/pw from the preferences
	        	String username = null;
	        	String password = null;
	        	
	        	SharedPreferences prefs = context.getSharedPreferences(MMApplication.Preferences_Location, 0);
	        	username = prefs.getString(context.getString(R.string.activation_username), null);
	        	password = prefs.getString(context.getString(R.string.activation_password), null);
	        	
        		// Replaces the initial result; the response fields themselves land in the
        		// activation object, which the following checks read.
        		result = getActivationData(context, activation, deviceId, username, password,null);
        		
        		result.setUserName(username);
        		
        		// fall back to local validation
        		if(result.getSuccessValue() == 4)
        		{
        			// When the result value is 4, the clock check is repeated and local validation
        			// decides the outcome instead of the server reply.
        			if(control.getLastOpenDate().toMillis(false) >= System.currentTimeMillis())
    				{
        				result.setMessage(context.getString(R.string.ActivationInvalid12));
        				result.setSuccessValue(5);
        				return result;
    				}
        			performBasicValidation(context, result, System.currentTimeMillis(), control);
        			
        			// Example: a trial begun 16 days ago gives 1,382,400,000 ms, which is at least
        			// 1,296,000,000, so the trial has expired.
        			if(System.currentTimeMillis() - control.getTrialBeginDate().toMillis(false) >= TRIAL_EXPIRE_MILLIS)
    				{
	    				result.setMessage(context.getString(R.string.ActivationTrialExpired));
	    				result.setSuccessValue(3);
	    				return result;
    				}
        			        				
        			// Still 4 means local validation found no problem, so use is allowed with code
        			// 0.
        			if(result.getSuccessValue() == 4)
        			{
        				result.setSuccessValue(0);
        				return result;
        			}
        		}
			
        		if(activation.pastTrial && !activation.allowDevice)
        		{
        			// we reached the end of the trial, it should no longer be allowed.
					result.setMessage(context.getString(R.string.ActivationInvalid89));
					result.setSuccessValue(3);
	    			return result;
        		}
	        	
        		// Restarting all three dates here means the trial and validation windows begin
        		// again from now; the finally block persists them.
        		if(activation.resetTrial)
        		{
        			// the user had a trial period, it has been reset, so reset our trial on the device, as well as validation data
        			control.setTrialBeginDate(System.currentTimeMillis());
        			control.setLastOpenDate(System.currentTimeMillis());
        			control.setLastValidationDate(System.currentTimeMillis());
        			control.setUnlocked(false);
        		}
	        	
	        	// Clearing the validation date makes a later offline run fail the
	        	// must-connect-once check in performBasicValidation.
	        	if(!activation.success)
	        	{
    				// invalid password info
    				
    				control.setUnlocked(false);
    				control.setLastValidationDate(0);
					// Saved immediately, and saved again with a fresh last-open date in the
					// finally block.
					BusinessRules.updateActivationControl(context, control);
					result.setSuccessValue(2);
				result.setMessage(context.getString(R.string.ActivationErrorValidUserNamePassword));
					return result;
	        	}
	        	
	        	if(!activation.deviceIdMatches)
	        	{
	        		control.setUnlocked(false);
	        		control.setLastValidationDate(0);
					BusinessRules.updateActivationControl(context, control);
					result.setMessage(context.getString(R.string.ActivationInvalid67));
					result.setSuccessValue(3);
	    			return result;
	        	}
	        	
	        	// Marks this as the last successful online validation, which offline runs compare
	        	// against the 30-day window.
	        	control.setLastValidationDate(System.currentTimeMillis());
	        	
    			if(!activation.allowDevice)
    			{
    				// A device that is not allowed is locked, but within the trial it continues
    				// and, if the code stays 0, is unlocked again at the end.
    				control.setUnlocked(false);
        			if(System.currentTimeMillis() - control.getTrialBeginDate().toMillis(false) >= TRIAL_EXPIRE_MILLIS)
        			{
	    				result.setMessage(context.getString(R.string.ActivationTrialExpired));
	    				result.setSuccessValue(3);
	    				return result;
        			}
    				
    			}
    			
    			/********************************************************************************************
    			 * 
    			 *  RELOADING - This section will handle loading new data if there is a new version.
    			 *
    			 */
    			
    			if(activation.success)
    			{
	    			// delete databases whose company or version changed so they are downloaded again
    				if(activation.vanlineDownloadID == 3)
    				{
    					// a download ID of 3 is not allowed
    					result.setMessage(context.getString(R.string.ActivationIncorrectTariffDownload));
    					result.setSuccessValue(3);
    					
    					return result;
    				}
    				
    				// A change of company makes both local databases stale; deleting them causes
    				// the existence checks below to request fresh downloads.
    				if(control.getFileCompanyPtr() != activation.vanlineDownloadID)
    				{
    					// company changed, remove both databases
    				new File(MMApplication.dbPath, "Miles.db").delete();
    				new File(MMApplication.dbPath, "Pricing.db").delete();
    					control.setFileCompanyPtr(activation.vanlineDownloadID);
    				}
    				
    				// Stored in the control for later downloads and also copied into the result
    				// for the caller.
    				control.setTariffDlFolder(activation.pricingDownloadLocation);
    				control.setMilesDlFolder(activation.milesDownloadLocation);
    				
    				result.setPricingDLFolder(activation.pricingDownloadLocation);
    				result.setMilesDLFolder(activation.milesDownloadLocation);
    				
    				// A non-positive pricing version means the account has no pricing data, so use
    				// is denied before any version comparison.
    				if(activation.pricingVersion <= 0)
    				{
    					// no pricing version for this account, do not allow them to use the app
    					result.setMessage("Your web account has not been associated with a Vanline.  Please contact Vendor Support for assistance.");
    					result.setSuccessValue(3);
    					
    					return result;
    				}
    				else
    				{
    					// there is a company and other information that makes sense.
    					// check missing database
    					if(control.getPricingDBVersion() != activation.pricingVersion)
		    				{
		    					// delete old one, new info available
		    					new File(MMApplication.dbPath, "Pricing.db").delete();
		    					control.setPricingDBVersion(activation.pricingVersion);
		    				}
    					if(control.getMilesDbVersion() != activation.milesVersion)
	    					{
	    						// delete old one, new info available
	    						new File(MMApplication.dbPath, "Miles.db").delete();
	    						control.setMilesDbVersion(activation.milesVersion);
	    					}
    				}
    			}
    			/********************************************************************************************
    			 * 	
    			 *  END OF RELOAD SECTION
    			 */
    			/********************************************************************************************
    			 * 	
    			 *  VERSION CHECK - This section will assure that the version we have locally can be read
    			 *	
    			 */


	        	if(!new File(MMApplication.dbPath, "Miles.db").exists())
	    		{
	    			result.setDownloadMilesDatabase(true);
	    		}
	        	
	        	if(!new File(MMApplication.dbPath, "Pricing.db").exists())
	    		{
	    			result.setDownloadPricingDatabase(true);
	    		}
	        	
	        	else
	        	{
	        		// if the database was downloaded, make sure it can be read; we do not lock people out
		        	SQLiteDatabase db = SQLiteDatabase . openDatabase( MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		        	// openDatabase is called before this try, so a failure to open goes to the
		        	// outer catch, not to this handler.
		        	try
		        	{
			        	BusinessRules.getVanLineId ();
		        	}
		        	catch( Exception e)
		        	{
		        		// it happens, people manage to get bad DB, we will assume that the version number from the website
		        		// matches this db... but we will download it.
		        		result.setDownloadPricingDatabase(true);
		        		
		        	}
		        	finally
		        	{
		        		if(db!=null)
		        		{
		        			db.close();
		        		}
		        	}
	        	}
			/**
			 * END VERSION CHECK
			 *******************************************************************************************/
	        }
            else
            {
            	// Offline, only local checks run; the result keeps its initial 0 unless
            	// performBasicValidation sets 3.
            	performBasicValidation(context, result, System.currentTimeMillis(), control);
            }
			
			// only unlock when the activation succeeded
			if ( result . getSuccessValue() == 0 )
				control . setUnlocked ( true );
	}
	catch(Exception ex)
	{
		// An exception is logged and the result is returned as it stood when the exception was
		// thrown.
		LogUtility.LogExceptionToDB(MMDatabaseHelper . getSurveyDb(), "checkActivation", "", "", ex);
	}
	finally
	{
		// always update the database information, global app settings always need to know were to go
    		control . setLastOpenDate ( System.currentTimeMillis());
    		BusinessRules.updateActivationControl(context, control);
    	}
    	
        return result;
	}

	/**
	 * Offline rule check: a working Pricing database, a stored validation date, and an online
	 * validation within the last 30 days for an unlocked device.
	 */
	private void performBasicValidation( Context context, ActivationResult result, long currentTime, ActivationControl control )
	{
		// Opened before the try, so failing to open the file propagates to the caller rather than
		// setting the missing-database message.
		SQLiteDatabase db = SQLiteDatabase . openDatabase( MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		try	{
			BusinessRules . getVanLineId ();
	    	}
	    	catch( Exception e )
	    	{
	    		result . setMessage( "A database is missing from the device.  Please establish an internet connection to continue using the application.");
	    		result.setDownloadPricingDatabase(true);
	    		result . setSuccessValue( 3 );
	    	}
	    	finally
		{
			if ( db != null )
				db . close();
	    	}
	    	
			// if the validation date is zero, and they are here
			if(control.getLastValidationDate() == null || control.getLastValidationDate().toMillis(false) == 0)
			{
				// they have loaded the data never having validated 
				result . setMessage( context . getString(R.string.ActivationInvalidMustConnectOnce));
				result.setSuccessValue(3);
			}
			// Example: last validated 31 days ago gives 2,678,400,000 ms, more than 2,592,000,000,
			// so the device is locked and the trial clock restarts; the result code is not changed
			// here.
			if(	control . isUnlocked()
			&& (currentTime - control.getLastValidationDate().toMillis(false)  > CheckActivationTask.VALIDATE_EXPIRE_MILLIS )
			)
			{
				control.setLastValidationDate(System.currentTimeMillis());
				control.setUnlocked(false);
				control.setTrialBeginDate(System.currentTimeMillis());
			}
	}
	   
	/**
	 * Returns only whether the exchange worked (0) or failed (3); the server's decision is written
	 * into the passed activation object.
	 */
	private ActivationResult getActivationData(Context context, Activation activation, String deviceId, String username, String password, String serviceURL)
	{
		ActivationResult result = new ActivationResult();
		// Starts as failure so that any exception path leaves 3 in place.
		result.setSuccessValue(3);
		
		try
		{
			String envelope = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><" + AWS_ACTIVATION_METHOD_FOR_REQUEST  + " xmlns=\"http://vendor.example/\">";
			// Agency code and driver number are read from the survey database and may be null, in
			// which case nil elements are sent.
			String agencyCode = PVODriverDao.getAgencyCode(MMDatabaseHelper.getSurveyDb());
			String driverNumber = PVODriverDao.getDriverNumber(MMDatabaseHelper.getSurveyDb());
			
			envelope += getActivationRequestXML(context, agencyCode, driverNumber, username, password);
			envelope += "</"+ AWS_ACTIVATION_METHOD_FOR_REQUEST + "></s:Body></s:Envelope>";
			
			URL url = new URL(ServerAddress.of(AWS_ACTIVATION_URL));
			
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            if (conn instanceof HttpsURLConnection)
            {
            	// Initialising with null key and trust managers uses the platform defaults for the
            	// TLS connection.
            	SSLContext sslContext = SSLContext.getInstance("TLS");
            	sslContext.init(null, null, new SecureRandom());
             
            	HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
            
            	httpsConn.setSSLSocketFactory(sslContext.getSocketFactory()); 
            }
            
            conn.setRequestMethod( "POST" );
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", AWS_ACTIVATION_PREFIX + AWS_ACTIVATION_METHOD_FOR_REQUEST);       
            conn.connect();
            
            OutputStream os = conn.getOutputStream();
            os.write(envelope.getBytes());
           
            // Forces the request to complete before the body is read; an HTTP error status makes
            // getInputStream throw, which ends in the catch with code 3.
            conn.getResponseCode();
            
            String data = null;
            
			data = SyncPVODataAdapter.inputStreamToString(conn.getInputStream());
			XmlPullParser parser = SyncUtilMethods.getXPPFromInputStream(new StringReader(data));
			
			ActivationParser.getActivationDataFromXML(parser, activation);
			// Means the reply was parsed, not that the account is valid.
			result.setSuccessValue(0);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			result.setMessage(ex.getMessage());
        	result.setSuccessValue(3);
			LogUtility.LogExceptionToDB(MMDatabaseHelper . getSurveyDb(),"getActivationData", "", "",ex);
            
		}
		
		return result;
	}
	
    /**
     * Builds the request element in the order the elements are appended; on any exception the
     * error is logged and an empty string is returned, leaving an empty request in the envelope.
     */
    public static String getActivationRequestXML(Context context, String agencyCode, String driverNumber, String username, String password) 
    {
        try 
        {
			StringBuilder xml = new StringBuilder();
			xml.append("<request z:Id=\"1\" xmlns:a=\"http://schemas.datacontract.org/2004/07/ActivationCheck.Model\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:z=\"http://schemas.microsoft.com/2003/10/Serialization/\">");
			
			String deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			
			if(agencyCode != null && agencyCode != null)
	            xml.append("<a:AgencyCode>").append(protectSpecialCharacters(agencyCode)).append("</a:AgencyCode>");
	        else
	        	 xml.append("<a:AgencyCode i:nil=\"true\" />");
			
			// The app version sent is the prefix "MM" followed by the literal version string.
			xml.append("<a:AppVersion>")
			.append("MM")
			.append(AndroidUtils.formatStringForXML("1.1.9"))
			.append("</a:AppVersion>")
			.append("<a:AtlasCNUsername i:nil=\"true\" />") // PVO Specific
			.append("<a:AtlasUsername i:nil=\"true\" />")   // PVO Specific
			.append("<a:DeviceID>").append(protectSpecialCharacters(deviceId)).append("</a:DeviceID>")
			.append("<a:DeviceVersion>").append(AndroidUtils.formatStringForXML(android.os.Build.MODEL + " - " + android.os.Build.VERSION.RELEASE)).append("</a:DeviceVersion>");
	        
	        if(driverNumber != null && driverNumber != null)
	            xml.append("<a:DriverNumber>").append(protectSpecialCharacters(driverNumber)).append("</a:DriverNumber>");
	        else
	        	xml.append("<a:DriverNumber i:nil=\"true\" />");
	        
			xml.append("<a:Password>").append(protectSpecialCharacters(AndroidUtils.formatStringForXML(password))).append("</a:Password>")
			.append("<a:Username>").append(protectSpecialCharacters(AndroidUtils.formatStringForXML(username))).append("</a:Username>")
			.append("</request>");
			
			return xml.toString();
        } catch (Exception e) 
        {
			LogUtility.LogExceptionToDB(MMDatabaseHelper.getSurveyDb(), "getActivationRequestXML", "", "", e);
			
			return "";
        }
	}
    
    /**
     * Turns null into an empty string so absent values produce empty elements rather than the text
     * "null".
     */
    public static String protectSpecialCharacters(String string)
    {
		if(string == null) return "";
		
		return AndroidUtils.formatStringForXML(string);
    }
	
	/**
	 * Receives the activation outcome on the main thread once the task finishes.
	 */
	public static interface OnFinishedListener
	{
		public abstract void onActivationFinished(ActivationResult result);
	}
}
