/*
 * Sends a SOAP CheckActivation request carrying the stored activation username, the app version
 * and the device ID, then reads back either the activation result or a fault message. GetUserToken
 * builds the envelope, POSTs it, and then either parses a faultstring or cuts out the
 * CheckActivationResult text. In every case it stores a message in the AtomicReference, and it
 * returns true only when a non-empty result element is found. With no fault and no usable result,
 * the raw response becomes the message; exceptions produce an "EXCEPTION:" text.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.xmlpull.v1.XmlPullParser;

public class HeartbeatWebService {
    private static final String URL = "https://print.service.example/HeartBeat/Service1.svc";
    private static final String NAMESPACE = "http://ActivationCheckService.ServiceModel";
    private static final String CHECK_ACTIVATION_METHOD = "CheckActivation";

    public static boolean GetUserToken(Context c, AtomicReference<String> message) {
        boolean success = false;
        String ret_value = "";
        HttpURLConnection connection = null;
        try {
            // The package name comes from this ComponentName. If the lookup fails, an empty
            // PackageInfo leaves versionName null, and the envelope then contains the text "null".
            ComponentName component_name = new ComponentName(c, SyncPVODataAdapter.class);
            PackageInfo packageInfo;
            try {
                packageInfo = c.getPackageManager().getPackageInfo(component_name.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = new PackageInfo();
            }

            String android_id = Settings.Secure.getString(c.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            SharedPreferences prefs = c.getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE);
            // Null when no activation username is stored, which likewise appears as "null" in the
            // envelope.
            String username = prefs.getString(c.getString(R.string.activation_username), null);

            String envelope = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><" + CHECK_ACTIVATION_METHOD + " xmlns=\"" + NAMESPACE + "\">";
            envelope += "<username>" + username + "</username>";
            envelope += "<softwareVersion>" + packageInfo.versionName + "</softwareVersion>";
            envelope += "<appName>Android MobileMover</appName>";
            envelope += "<deviceID>" + android_id + "</deviceID>";
            envelope += "</" + CHECK_ACTIVATION_METHOD + "></s:Body></s:Envelope>";

            // The service address is passed through ServerAddress.of before the URL is built.
            URL object = new URL(ServerAddress.of(URL)); //URL of the web service
            connection = (HttpURLConnection) object.openConnection(); //Connect using HttpURLConnection
            if (connection instanceof HttpsURLConnection) {
                SSLContext sslcontext = SSLContext.getInstance("TLS");
                sslcontext.init(null, null, new java.security.SecureRandom()); //The default SSLContext is sufficient for connections with trusted certificate authority
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslcontext.getSocketFactory());
            }
            connection.setRequestMethod("POST");
            connection.setDoOutput(true); //Enable Output
            connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");    //Set Content-Type
            connection.setRequestProperty("SOAPAction", NAMESPACE + "/IActivationCheckService/" + CHECK_ACTIVATION_METHOD);//Set SOAPAction
            connection.connect();
            // getBytes uses the platform default charset, which is UTF-8 on Android and matches
            // the declared content type.
            byte[] array = envelope.getBytes();
            OutputStream out = connection.getOutputStream();
            out.write(array);
            out.close();

            int responseCode = connection.getResponseCode();
            // For status codes of 400 and above getInputStream throws, so those responses end in
            // the catch block rather than the fault parsing.
            InputStream responseBody = connection.getInputStream();

            String output = SyncPVODataAdapter.inputStreamToString(responseBody);
            responseBody.close();
            // the raw response is reported unless a result or fault string is found
            ret_value = output;
            // The match is case-insensitive and can hit anywhere in the response body.
            if (output.toLowerCase().contains("fault")) {
                XmlPullParser xpp = SyncUtilMethods.getXPPFromInputStream(new StringReader(output));
                String error = output;

                int event = xpp.getEventType();
                // Every faultstring element is visited, so the last one wins; if none exists, the
                // raw output stays as the message.
                while (event != XmlPullParser.END_DOCUMENT) {
                    if ((event == XmlPullParser.START_TAG) && (xpp.getName().equals("faultstring"))) {
                        // Advances to the text node inside the faultstring tag so getText returns
                        // its content.
                        xpp.next();
                        error = xpp.getText();
                    }
                    event = xpp.next();
                }
                ret_value = error;
            } else {
                String result_string;

                int result_start;
                int result_end;

                String result_start_tag = "<CheckActivationResult>";
                result_start = output.indexOf(result_start_tag);
                if (result_start != -1) {
                    String result_end_tag = "</CheckActivationResult>";
                    result_end = output.indexOf(result_end_tag);
                    // The end tag must come after the start tag with at least one character
                    // between them. With the start at index 10 and the 23-character tag, the end
                    // must be beyond 33, so an empty result element leaves success false.
                    if (result_end != -1 && result_end > result_start + result_start_tag.length()) {
                        result_string = output.substring(result_start + result_start_tag.length(), result_end);
                        success = true;
                        ret_value = result_string;
                    }
                }
            }

        } catch (Exception e) {
            // success stays false here, and the message carries the exception text instead of a
            // server reply.
            ret_value = "EXCEPTION: " + e.getMessage() + " STACK: " + e.getStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Set after the finally block, so the caller gets a message on every path that returns.
        message.set(ret_value);
        return success;
    }
}
