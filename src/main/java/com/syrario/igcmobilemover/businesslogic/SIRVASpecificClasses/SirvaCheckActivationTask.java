package com.syrario.igcmobilemover.businesslogic.SIRVASpecificClasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.ActivationParser;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.CheckActivationTask;
import com.syrario.igcmobilemover.businesslogic.SupportedDevices;
import com.syrario.igcmobilemover.businesslogic.SyncPVODataAdapter;
import com.syrario.igcmobilemover.datamodel.ActivationControl;
import com.syrario.igcmobilemover.datamodel.ActivationResult;
import com.syrario.igcmobilemover.datamodel.SirvaActivation;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * The activation task class that these devices use to validate and initialize an
 * activation of MobileMover.  It extends the {@link CheckActivationTask CheckActivationTask}.
 * </p>
 * <p>
 * This class checks the device requirements and the stored credentials, validates them against the
 * activation server when a network connection is available and otherwise falls back to a basic
 * offline validation.
 * </p>
 *
 */
public class SirvaCheckActivationTask extends CheckActivationTask{

    /**
     * The path to the activation URI.
     */
    private final String PATH_TO_METHOD;

    /**
     * Full path to the activation method.
     */
    private final String SIRVA_ACTIVATION_URL;

    /**
     * A test account that is used for the demo account.
     */
    private final String DEMO_USER;

    /**
     * A test password that is used for the demo account.
     */
    private final String DEMO_PASSWORD;

    /**
     * The application context.
     */
    private final Context context;

    /**
     * Constructor
     * @param context the application context
     * @param onFinFinishedListener the listener to be notified when the task finishes
     */
    public SirvaCheckActivationTask(Context context, OnFinishedListener onFinFinishedListener) {
        super(context, onFinFinishedListener);
        DEMO_USER = "DEMO_USER_PLACEHOLDER";
        DEMO_PASSWORD = "DEMO_PASSWORD_PLACEHOLDER";
        PATH_TO_METHOD = "/AISyncService/api/sync/ValidateCredentials";
        this.context = context;

        SIRVA_ACTIVATION_URL = BusinessRules.getSirvaSyncUrl() + PATH_TO_METHOD;
    }

    /**
     * Checks whether or not the current user has the ability to use the application currently.
     * This means:
     * <ol>
     *  <li>Does their version of the SDK allow for advanced security options
     *  <li>Does user have stored activation credentials?
     *  <li>Has it been past the last time that the application has been accessed?
     *  <li>Is there an active connection from the network to the outside world?
     * </ol>
     *
     * @param context The application context
     *
     * @return an ActivationResult, this contains all of the information that needs to be set in order for the
     * user to complete tasks within the application
     */
    @Override
    public ActivationResult checkActivation(Context context) {
        SirvaActivation activation = new SirvaActivation();
        ActivationResult activationResult = new ActivationResult();
        activationResult.setSuccessValue(0);
        //Get the activation control object for reference
        ActivationControl activationControl = BusinessRules.getActivatonControl(context);

        try {

            if (!SupportedDevices.deviceSupportsFunctionality(SupportedDevices.Functionality.MEETS_SIRVA_API_REQUIREMENTS, context)) {
                activationResult.setSuccessValue(5);
                activationResult.setMessage(context.getString(R.string.API16Requirement));
                return activationResult;
            }

            if (!SupportedDevices.deviceSupportsFunctionality(SupportedDevices.Functionality.DEVICE_LOCK_ENABLED, context)) {
                activationResult.setSuccessValue(5);
                activationResult.setMessage(context.getString(R.string.QPDLockScreenError));
                return activationResult;
            }


            //This is simple, do we have an activation done yet?
            if(!BusinessRules.checkForActivationCredentials(context)){
                activationResult.setSuccessValue(5);
                activationResult.setMessage(context.getString(R.string.ActivationNeedAccount));
                return activationResult;
            }

           //Now more extensive ones come in:  (Note that check date only matters on the next if)
            boolean failCheckDate = (activationControl.getLastOpenDate().toMillis(false) >= System.currentTimeMillis());

            if(failCheckDate) { //Date caught right here
                activationResult.setMessage(context.getString(R.string.ActivationInvalid12));
                activationResult.setSuccessValue(5);
                return activationResult;
            }

            String device_id;
           device_id = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

            if(device_id == null || device_id.length() == 0){
                activationResult.setSuccessValue(5);
                return activationResult;
            }

                //If you have internet access, then try to refresh contents
                if (BusinessRulesPVO.haveNetworkConnection(context, true, false)) {

                    SharedPreferences prefs = context.getSharedPreferences(MMApplication.Preferences_Location, 0);

                    //First, contact Server and determine if we can unlock MobileMover for this user
                    String userName = prefs.getString(context.getString(R.string.activation_username), null);
                    String password = prefs.getString(context.getString(R.string.activation_password), null);

                    /*
                    Lets the demo login (demo/demo) work.
                     */
                    if (userName != null && userName.contentEquals("demo") && password != null && password.contentEquals("demo")){
                        userName = DEMO_USER;
                        password = DEMO_PASSWORD;
                    }

                    //Now contact server to see if you should be granted access
                    activationResult = getSirvaActivationData(activation, device_id, userName, password);
                    activationResult.setUserName(userName);

                    //If the server could not be used, fall back to basic verification
                    if(activationResult.getSuccessValue() == 4) {

                        //The last open date being in the future prevents access
                        failCheckDate = ( activationControl.getLastOpenDate().toMillis(false) >= System.currentTimeMillis());

                        if(failCheckDate) { //Date caught right here
                            activationResult.setMessage(context.getString(R.string.ActivationInvalid12));
                            activationResult.setSuccessValue(5);
                            return activationResult;
                        }

                        //This basically verifies that there are files on the local file system
                        //and also if it has been 30 days since you have checked the databases
                        performBasicValidation(context, activationResult, System.currentTimeMillis(), activationControl);

                        if(activationResult.getSuccessValue() == 4) {
                            activationResult.setSuccessValue(0);
                            return activationResult;
                        }
                    }

                    //The server did not confirm the account, lock the activation
                    if (!activation.success) {
                        activationControl.setUnlocked(false);
                        activationControl.setLastValidationDate(0);
                        BusinessRules.updateActivationControl(context, activationControl);
                        activationResult.setSuccessValue(2);
                        activationResult.setMessage(context.getString(R.string.ActivationErrorValidUserNamePassword));
                        return activationResult;
                    }

                    activationControl.setLastValidationDate(System.currentTimeMillis());




                    if(activation.success) {

                        activationResult.setPricingDLFolder(activation.pricingDbUrl);
                        activationResult.setMilesDLFolder(activation.milesDbUrl);

                        activationControl.setTariffDlFolder(activation.pricingDbUrl);
                        activationControl.setMilesDlFolder(activation.milesDbUrl);



                        if(activation.pricingDbVersion <= 0){
                            activationResult.setMessage("Your web account has not been associated with a Vanline.  Please contact Example Support for assistance.");
                            activationResult.setSuccessValue(3);
                            return activationResult;
                        }

                        if(activationControl.getPricingDBVersion() !=  activation.pricingDbVersion){ //if your version differs from the latest, delete
                            new File(MMApplication.dbPath, "Pricing.db").delete();
                            activationControl.setPricingDBVersion(activation.pricingDbVersion);
                        }

                        if(activationControl.getMilesDbVersion() != activation.milesDbVersion){
                            new File(MMApplication.dbPath, "Miles.db").delete();
                            activationControl.setMilesDbVersion(activation.milesDbVersion);
                        }
                    }

                    File checkForFile;

                    //Check for miles db
                    checkForFile = new File(MMApplication.dbPath, "Miles.db");
                    if (!checkForFile.exists()) {
                        activationResult.setDownloadMilesDatabase(true);
                    }

                    //Check for pricing db
                    checkForFile = new File(MMApplication.dbPath, "Pricing.db");
                    if (!checkForFile.exists()) {
                        activationResult.setDownloadPricingDatabase(true);
                    } else
                    {
                        SQLiteDatabase pricingDBTest = null;
                        try {//open database
                            pricingDBTest = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                            BusinessRules.getVanLineId();
                        }
                        catch(Exception e) {
                            //set message and return
                            activationResult.setDownloadPricingDatabase(true);
                        }
                        finally {
                            if (pricingDBTest!=null) {
                                pricingDBTest.close();
                            }
                        }
                        //The pricing database could not be opened, so the activation stays locked
                        if (pricingDBTest == null) {
                            return activationResult;
                        }
                    }
                } else { //If there is not network, do basic validation
                    performBasicValidation(context, activationResult, System.currentTimeMillis(), activationControl);
                }

            if(activationResult.getSuccessValue() == 0){ //If no error has occured
                //Also unlock the activation control file.
                activationControl.setUnlocked(true);
            }

        }  finally {
            activationControl.setLastOpenDate(System.currentTimeMillis());
            BusinessRules.updateActivationControl(context, activationControl);

        }

        return activationResult;
    }

    /**
     * Validates the database from this date without connecting back to the network indicating that
     * there is not a network connection, however includes the ability to still determine if the
     * user can proceed or not.
     *
     * @param context the application context
     * @param activationResult the activation result, used to update the stuff on it for pop up purposes later on
     * @param systemCurrentTimeMillis the time since this checking for an activation started.
     * @param activationControl the current activation information captured in the activation file
     */
    private void performBasicValidation(Context context,
                                        ActivationResult activationResult,
                                        long systemCurrentTimeMillis,
                                        ActivationControl activationControl) {

        long timeofLastValidation;
        //Verify database between network connections
        boolean testBeta = AppFunctionality.hasBetaPassword(context, "testactivation") != null;
        if(testBeta) {
            timeofLastValidation = 1000 * 60; //1 minute
        }
        else
            timeofLastValidation = 1000L * 60 * 60 * 24 * 30; //30 days
        SQLiteDatabase db = null;
        try {//open database
            db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            BusinessRules.getVanLineId();
        }
        catch(Exception e) { //if any exception occurs
            //reset database to original, and have download dialog pop up
            activationResult.setMessage("A database is missing from the device.  Please establish an internet connection to continue using the application.");
            activationResult.setDownloadPricingDatabase(true);

            activationResult.setSuccessValue(3);
            return;
        }
        finally {
            if (db!=null) {
                db.close();
            }
        }

        if(activationControl.getLastValidationDate() == null || activationControl.getLastValidationDate().toMillis(false) == 0) { //if never hit up server yet
            activationResult.setMessage(context.getString(R.string.ActivationInvalidMustConnectOnce));
            activationResult.setSuccessValue(3);
        }
        else if(!activationControl.isUnlocked()){
            //Locked, the user has to reauthenticate
            activationResult.setMessage(context.getString(R.string.please_reauthenticate));
            activationResult.setSuccessValue(3);

        }
        else if(activationControl.isUnlocked() && (systemCurrentTimeMillis - activationControl.getLastValidationDate().toMillis(false)) > timeofLastValidation) { //if already hit up server, then check last time you did
            activationControl.setLastValidationDate(System.currentTimeMillis());
            activationControl.setUnlocked(false);
            activationResult.setMessage(context.getString(R.string.please_reauthenticate));
            activationResult.setSuccessValue(3);
        }


    }

    /**
     * This grabs the activation information from the remote activation server.  Once the information
     * is captured, it will then populate the object with the correct data.
     *
     * @param activation The object that will hold the data that has been received from the server.
     * @param deviceID The device ID that is to be used when making the query
     * @param username The stored activation username
     * @param password The stored activation password
     *
     * @return an ActivationResult describing the outcome of the request.
     */
    private ActivationResult getSirvaActivationData(SirvaActivation activation, String deviceID, String username, String password) {

        String JSONRequest;
        ActivationResult activationResult = new ActivationResult();
        activationResult.setSuccessValue(3);

        try {
            JSONRequest = getActivationRequestJSON(username, password, deviceID);

            URL url = new URL(SIRVA_ACTIVATION_URL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-type", "application/json");
            connection.connect();
            connection.getOutputStream().write(JSONRequest.getBytes());

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                activationResult.setSuccessValue(3);
                return activationResult;
            }



            //Now that there is a response from the server, capture, clean up, and parse
            String rs = SyncPVODataAdapter.inputStreamToString(connection.getInputStream());
            JSONObject jsonObject = new JSONObject(rs);
            ActivationParser.getSirvaActivationDataFromJSON(jsonObject, activation);

            setSirvaActivationConditions(activation);
            activationResult.setSuccessValue(0);

        } catch (Exception e) {
            e.printStackTrace();
            activationResult.setMessage(e.getMessage());
            activationResult.setSuccessValue(3);
        }

        return activationResult;
    }

    /**
     * Stores the activation conditions from the activation object in the default preferences.
     * @param activation the activation packet from the web service
     */
    private void setSirvaActivationConditions(SirvaActivation activation){

        SharedPreferences.Editor editor =  PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(SirvaActivationType.QPD_ACCESS, activation.qpdAccess);
        editor.putBoolean(SirvaActivationType.MM_ACCESS, activation.mmAccess);
        editor.putString(SirvaActivationType.MM_USER_TYPE, activation.userType);
        editor.apply();

    }

    /**
     * Gets the JSON Request that will be sent to the activation server.  This request returns
     * a JSON String.
     *
     * @param username the username to be used in the authentication process
     * @param password the password to be used in the authentication process
     * @param deviceID the ID of the device
     *
     * @return a string that is to be used as the JSON object that will be passed to server.
     */
    private String getActivationRequestJSON(String username, String password, String deviceID) {
        JSONObject json = new JSONObject();
        try {
            json.put("CarrierId", 18);
            json.put("DeviceID", deviceID);
            json.put("DeviceMake", android.os.Build.MANUFACTURER);
            json.put("DeviceModel", android.os.Build.MODEL);
            json.put("DeviceVersion", Build.VERSION.SDK_INT);
            json.put("Password", password);
            json.put("RequestType", "MobileMover");
            json.put("Username", username);
            json.put("AppVersion", "1.1.9");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();


    }

    /**
     * Escapes the special characters of a string for use in XML.
     * @param rawString the raw string to protect against
     * @return the protected string
     */
    public static String protectSpecialCharacters(String rawString) {
        // escape special characters
        if (rawString == null)
            return "";
        else
            return AndroidUtils.formatStringForXML(rawString);
    }


}
