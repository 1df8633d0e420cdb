package com.syrario.igcmobilemover.businesslogic.SIRVASpecificClasses;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.syrario.igcmobilemover.businesslogic.AsyncWithScreenLock;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.SyncPVODataAdapter;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.DocLibraryEntry;
import com.syrario.igcmobilemover.datamodel.VanLine;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * This class downloads the list of SISTRS reports available for a specific customer.
 *
 */
public class SirvaGetSistrsDocListTask extends AsyncWithScreenLock<Void, Void, List<DocLibraryEntry>> {

    /**
     * The customer whose documents are listed
     */
    private Customer customer;

    /**
     * The id of the customer whose documents are listed
     */
    private final long customerId;


    /**
     * The activty to run potential popup dialog on.
     */
    private final Activity activity;


    /**
     * A constant for the path to the report list method
     */
    private final String PATH_TO_METHOD;

    /**
     * A constant for the report list method
     */
    private final String SIRVA_REPORT_LIST_URL;

    /**
     * The listener for finished event
     */
    private final OnSirvaDocListDownloadFinished onFinished;


    /**
     * Callback that supplies the activity and receives the downloaded document list.
     *
     */
    public interface OnSirvaDocListDownloadFinished {
        public Activity getActivity();
        public void onFinishedDownloadingSirvaDocList(List<DocLibraryEntry> registerResult);
    }


    /**
     * Constructor.
     * @param onFinished the listener that supplies the activity and receives the result
     * @param customerId the id of the customer whose documents are listed
     */
    public SirvaGetSistrsDocListTask(OnSirvaDocListDownloadFinished onFinished, long customerId) {
        super(onFinished.getActivity(), null, null);
        PATH_TO_METHOD = "/AISyncService/api/sync/GetListOfSistrsReports";
        SIRVA_REPORT_LIST_URL = BusinessRules.getSirvaSyncUrl() + PATH_TO_METHOD;
        this.activity = onFinished.getActivity();
        this.customerId = customerId;
        this.onFinished = onFinished;
    }

    private long start;
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        start = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPostExecute(List<DocLibraryEntry> docList) {
        super.onPostExecute(docList);
        Log.e("GetSistrsDocList", "Took " + (SystemClock.elapsedRealtime() - start) + "ms");

        if(docList != null) {
            onFinished.onFinishedDownloadingSirvaDocList(docList);
        }
        else {
            Toast.makeText(activity, "Unable to download the document list for order " + customer.getOrderNumber(), Toast.LENGTH_SHORT).show();
        }
    }

    private String result;

    @Override
    protected List<DocLibraryEntry> doInBackground(Void... arg0) {

        this.customer = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), customerId);

        try {
            String brandString = VanLine.getBrandStringForXMLRequests(this.customer.getQpdBrand());
            String orderNumber = String.valueOf(this.customer.getOrderNumber());
            String url = SIRVA_REPORT_LIST_URL + String.format(Locale.US,
                    "?shipmentNumber=%s&brand=%s", orderNumber, brandString);

            if (BusinessRulesPVO.haveNetworkConnection(activity, true, false)) {
                URL connectionURL = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) connectionURL.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-type", "application/json");
                connection.connect();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    result = SyncPVODataAdapter.inputStreamToString(connection.getInputStream());
                    Log.wtf("DownloadSirvaDocList", result);
                }
            }

            JSONArray jsonArray = new JSONArray(result);
            return SirvaParser.getSirvaDocListFromJSON(jsonArray, customerId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
