/*
 * Fetches the shipment detail for one customer from a SOAP endpoint on a background thread and
 * hands either the trimmed XML or an error message to a listener. The constructor loads the
 * customer from the survey database and builds the service URL. doInBackground posts an envelope
 * built from the order number and brand, cuts the response down to the result element, and on a
 * false success flag pulls out the first exception text through getSirvaErrors. The errorOccurred
 * flag, set in doInBackground and read in onPostExecute, decides which listener method receives
 * the returned string.
 */
package com.syrario.igcmobilemover.businesslogic.SIRVASpecificClasses;

import android.content.Context;
import android.os.AsyncTask;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.SyncPVODataAdapter;
import com.syrario.igcmobilemover.businesslogic.SyncUtilMethods;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.VanLine;

import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class gets the bill of lading info for a specific customer.  This functionality is completely
 * contained within these files since this comes via a web service call.
 *
 */
public class SirvaGetBillOfLadingInfoTask extends AsyncTask<Void, Void, String> {

    /**
     * Callback for the result of the bill of lading request.
     */
    public interface OnSirvaBOLFinishedListener{
        /**
         * Receives the response text from the start of the GetShipmentDetailResult element up to,
         * but not including, the closing GetShipmentDetailResponse tag.
         */
        void onSirvaBOLFinished(String xmlResponse);

        /**
         * Receives a fixed server error message, the first exception text from the response, an
         * exception's localized message, or a generic message when none of these is available.
         */
        void onSirvaBOLError(String error);
    }

    /**
     * A constant for the path to the Sync service method
     */
    private final String PATH_TO_METHOD;

    /**
     * A constant for the Sync service method
     */
    private final String SIRVA_SERVICE_URL;

    /**
     * The context the task was created with
     */
    private final Context context;

    /**
     * The listener for finished event
     */
    private final OnSirvaBOLFinishedListener finishedListener;

    /**
     * The customer to get the bill of lading for
     */
    private final Customer customer;

    /**
     * Holds the raw response body, then the trimmed fragment, or an exception's message after a
     * failure.
     */
    private String result;
    /**
     * Needed because an error message and a successful XML result are both plain strings, so
     * onPostExecute cannot tell them apart from the value alone.
     */
    private boolean errorOccurred;

    /**
     * Constructor.  Takes in the application context and the customer id
     *
     * @param context The application context.
     */
    public SirvaGetBillOfLadingInfoTask(Context context, long customer, OnSirvaBOLFinishedListener onFinishedListener) {
        PATH_TO_METHOD = "/AISyncService/SyncService.svc";
        SIRVA_SERVICE_URL = BusinessRules.getSirvaSyncUrl() + PATH_TO_METHOD;
        this.context = context;
        this.finishedListener = onFinishedListener;
        // The customer is read when the task is constructed, and doInBackground dereferences it
        // without a null check.
        this.customer = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), customer);
        this.errorOccurred = false;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        String brandString = VanLine.getBrandStringForXMLRequests(this.customer.getQpdBrand());
        String requestbody = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><GetShipmentDetail xmlns=\"https://AICloudService.ServiceModel\"><shipmentNumber>";
        String orderNumber = String.valueOf(this.customer.getOrderNumber());
        // Keeps at most the first six characters of the order number, so 12345678 is sent as
        // 123456 while a shorter number is sent whole.
        orderNumber = orderNumber.substring(0, Math.min(6, orderNumber.length()));
        requestbody += orderNumber;
        requestbody += "</shipmentNumber>";
        requestbody += "<brand>";
        requestbody += brandString;
        requestbody += "</brand></GetShipmentDetail></s:Body></s:Envelope>";

        try {
            URL url = new URL(SIRVA_SERVICE_URL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-type", "text/xml; charset=UTF-8");
            connection.setRequestProperty("SOAPAction", "https://AICloudService.ServiceModel/ISyncService/GetShipmentDetail");
            connection.connect();
            connection.getOutputStream().write(requestbody.getBytes());

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                result = SyncPVODataAdapter.inputStreamToString(connection.getInputStream());
            } else {
                errorOccurred = true;
                return "Error:  Unable to get a response from the server.  Please contact support.";
            }

            int firstTagIndex = result.indexOf("<GetShipmentDetailResult");
            int lastTagIndex = result.indexOf("</GetShipmentDetailResponse>");
            // Rejects a response that lacks the start tag or whose closing tag is missing or comes
            // first, so the substring below cannot throw.
            if (firstTagIndex < 0 || lastTagIndex < firstTagIndex) {
                errorOccurred = true;
                return "Error:  Unable to get a response from the server.  Please contact support.";
            }
            result = result.substring(firstTagIndex, lastTagIndex);

            // A Success flag of false is the only server-side failure detected here, and the
            // message returned is parsed from the fragment rather than being the fragment itself.
            if (result.contains("<a:Success>false</a:Success>")) {
                errorOccurred = true;
                XmlPullParser parser = SyncUtilMethods.getXPPFromInputStream(new StringReader(result));
                return SirvaGetBillOfLadingInfoTask.getSirvaErrors(parser);
            }

        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
            errorOccurred = true;
            // getLocalizedMessage may yield null, which onPostExecute replaces with its generic
            // message.
            result = e.getLocalizedMessage();
        }
        return result;
    }

    /**
     * Walks the parser events until the first non-empty exceptions element and, if the next event
     * is a string start tag, returns that element's text. It returns null when no such element is
     * found or when parsing throws.
     */
    private static String getSirvaErrors(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("exceptions") && !parser.isEmptyElementTag()) {
                    parser.next();
                    if (parser.getName().equals("string")) {
                        parser.next();
                        return parser.getText();
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // A null result always goes to onSirvaBOLError, whatever the flag says.
        if(result != null && !errorOccurred) {
            finishedListener.onSirvaBOLFinished(result);
        } else {
            if(result == null) {
                result = "An unknown error has occurred.  Please contact support.";
            }
            finishedListener.onSirvaBOLError(result);
        }
    }
}
