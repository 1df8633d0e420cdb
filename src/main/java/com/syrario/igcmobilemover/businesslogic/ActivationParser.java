/*
 * Fills a caller-supplied activation object from a server response, either as an XML pull-parser
 * stream or as a JSON object. The XML methods walk events up to END_DOCUMENT. On a known,
 * non-empty start tag they step one event forward to its text and store it: booleans are true only
 * for a case-insensitive "true", and numbers go through AndroidUtils.tryParseInt. Unknown tags are
 * skipped, and any exception stops the walk but still returns the object as filled so far. The
 * JSON method reads required top-level keys and then the nested SirvaDetails object into the same
 * instance.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.util.Log;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.datamodel.Activation;
import com.syrario.igcmobilemover.datamodel.SirvaActivation;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class ActivationParser {

    /**
     * The same instance that was passed in is filled and returned, so values it already held
     * survive for tags that are absent.
     */
    public static Activation getActivationDataFromXML(XmlPullParser parser, Activation activation) {
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equals("Success") && !parser.isEmptyElementTag()) {
                            // Moves to the element's content, which for simple elements is the
                            // TEXT event that getText reads. If no text follows, getText can
                            // return null and the resulting exception ends parsing through the
                            // catch below.
                            parser.next();
                            // For example, "True" or "TRUE" gives true, while "yes", "1" or
                            // "false" give false.
                            activation.success = parser.getText().equalsIgnoreCase("true");
                        } else if (tag.equals("AllowDevice") && !parser.isEmptyElementTag()) {
                            parser.next();
                            activation.allowDevice = parser.getText().equalsIgnoreCase("true");
                        } else if (tag.equals("DeviceID") && !parser.isEmptyElementTag()) {
                            parser.next();
                            activation.deviceId = parser.getText();
                        } else if (tag.equals("DeviceIDMatches") && !parser.isEmptyElementTag()) {
                            parser.next();
                            activation.deviceIdMatches = parser.getText().equalsIgnoreCase("true");
                        } else if (tag.equals("VanlineDownloadID") && !parser.isEmptyElementTag()) {
                            parser.next();
                            activation.vanlineDownloadID = AndroidUtils.tryParseInt(parser.getText());
                        } else if (tag.equals("PricingVersion") && !parser.isEmptyElementTag()) {
                            parser.next();
                            activation.pricingVersion = AndroidUtils.tryParseInt(parser.getText());
                        } else if (tag.equals("PricingDownloadLocation") && !parser.isEmptyElementTag()) {
                            parser.next();
                            activation.pricingDownloadLocation = parser.getText();
                        } else if (tag.equals("MilesVersion") && !parser.isEmptyElementTag()) {
                            parser.next();
                            activation.milesVersion = AndroidUtils.tryParseInt(parser.getText());
                        } else if (tag.equals("MilesDownloadLocation") && !parser.isEmptyElementTag()) {
                            parser.next();
                            activation.milesDownloadLocation = parser.getText();
                        } else if (tag.equals("PastTrial") && !parser.isEmptyElementTag()) {
                            parser.next();
                            activation.pastTrial = parser.getText().equalsIgnoreCase("true");
                        } else if (tag.equals("ResetTrial") && !parser.isEmptyElementTag()) {
                            parser.next();
                            activation.resetTrial = parser.getText().equalsIgnoreCase("true");
                        } else if (tag.equals("ActivatedFunctionality") && !parser.isEmptyElementTag() ){
                            parser.next();
                            activation.activatedFunctionality = parser.getText();
                        } else if (tag.equals("IgnoreUpdates") && !parser.isEmptyElementTag()) {
                            parser.next();
                            activation.ignoreUpdates = parser.getText().equalsIgnoreCase("true");
                        }
                }
                // Advances after each event. After a matched tag has already been moved to its
                // text, this step lands on the closing tag.
                eventType = parser.next();
            }
        } catch (Exception e) {
            // The error is only printed, and the caller cannot tell a partial parse from a full
            // one.
            e.printStackTrace();
        }
        return activation;
    }

    /**
     * Uses the same event walk as the method above but with SIRVA tag names. For example,
     * ApplicationMode goes to appMode and MobileMoverAccess goes to mmAccess.
     */
    public static SirvaActivation getSirvaActivationDataFromXML(XmlPullParser parser,
                                                                SirvaActivation activation) {
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = parser.getName();
                        if (tag.equals("Success") && !parser.isEmptyElementTag()) {
                            parser.next();
                            activation.success = parser.getText().equalsIgnoreCase("true");
                        } else if (tag.equals("ErrorMessage") && !parser.isEmptyElementTag()) {
                            parser.next();
                            activation.errorMessage = parser.getText();
                        } else if (tag.equals("ApplicationMode") && !parser.isEmptyElementTag()) {
                            parser.next();
                            activation.appMode = parser.getText();
                        } else if (tag.equals("InterstateAccess") && !parser.isEmptyElementTag()) {
                            parser.next();
                            activation.interstateAccess = parser.getText().equalsIgnoreCase("true");
                        } else if (tag.equals("MobileMoverAccess") && !parser.isEmptyElementTag()) {
                            parser.next();
                            activation.mmAccess = parser.getText().equalsIgnoreCase("true");
                        } else if (tag.equals("QPDAccess") && !parser.isEmptyElementTag()) {
                            parser.next();
                            activation.qpdAccess = parser.getText().equalsIgnoreCase("true");
                        } else if (tag.equals("UserType") && !parser.isEmptyElementTag()) {
                            parser.next();
                            activation.userType = parser.getText();
                        } else if (tag.equals("Username") && !parser.isEmptyElementTag()) {
                            parser.next();
                            activation.userName = parser.getText();
                        }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return activation;
    }

    public static SirvaActivation getSirvaActivationDataFromJSON(JSONObject jsonObject, SirvaActivation activation) {

        Log.wtf("ActivationParser", "SIRVA Activation info: " + jsonObject.toString());

        try {
            // The org.json getters throw JSONException when a key is missing or cannot be
            // converted, so every key read here is required. getInt also accepts a numeric string,
            // so "TariffVersion":"12" yields 12.
            activation.success = jsonObject.getBoolean("Success");
            activation.errorMessage = jsonObject.getString("ErrorMessage");
            activation.userName = jsonObject.getString("Username");

            activation.pricingDbVersion = jsonObject.getInt("TariffVersion");
            activation.pricingDbUrl = jsonObject.getString("TariffURL");

            activation.milesDbVersion = jsonObject.getInt("MilesVersion");
            activation.milesDbUrl = jsonObject.getString("MilesURL");
            // getJSONObject throws when SirvaDetails is absent or not an object, which leads to
            // the null return below.
            JSONObject jobj = jsonObject.getJSONObject("SirvaDetails");
            if(jobj != null){
                // The details are written into the same activation, and that object is what gets
                // returned.
                return getSirvaDetailsFromJSON(jsonObject.getJSONObject("SirvaDetails"), activation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // null tells the caller the response was unusable. Fields assigned before the failing
            // key still stay set on the passed object.
            return null;
        }

        return activation;
    }

    /**
     * Unlike the top-level JSON method, a missing or mistyped key here returns the partly filled
     * activation rather than null. Fields after the failing key keep their earlier values.
     */
    public static SirvaActivation getSirvaDetailsFromJSON(JSONObject jsonObject, SirvaActivation activation) {
        try {
            activation.appMode = jsonObject.getString("ApplicationMode");
            activation.interstateAccess = jsonObject.getBoolean("InterstateAccess");
            activation.mmAccess = jsonObject.getBoolean("MobileMoverAccess");
            activation.qpdAccess = jsonObject.getBoolean("QPDAccess");
            activation.userType = jsonObject.getString("UserType");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return activation;
    }
}
