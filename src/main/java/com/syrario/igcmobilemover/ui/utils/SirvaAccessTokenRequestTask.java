package com.syrario.igcmobilemover.ui.utils;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a client-credentials token request in the background and passes the result to the callback
 * in onPostExecute, on the UI thread.
 */
public class SirvaAccessTokenRequestTask extends AsyncTask<Void, Void, SirvaAccessTokenRequestTask.SirvaAccessTokenResponse>{
    
    String oauthKey;
    String oauthSecret;
    String urlToGetOAuthToken;
    String hostName;
        
    String accessToken;
    String errMsg;
    
    OnGetAccessTokenFinished onFinished = null;
   
    /**
	 * Get the Access Token.
	 * 
	 * @param oauthKey
	 *            The OAuth Consumer Key.
	 * @param oauthSecret
	 *            The OAuth Consumer Secret.
	 * @param urlToGetOAuthToken
	 *            The URL to request the auth token from.
	 * @param hostName
	 *            The host name sent in the Host header of the token request.
	 */
    public SirvaAccessTokenRequestTask( String oauthKey, String oauthSecret, String urlToGetOAuthToken
									  , String hostName, OnGetAccessTokenFinished callback ){
		this.oauthKey = oauthKey;
		this.oauthSecret = oauthSecret;
		this.urlToGetOAuthToken = urlToGetOAuthToken;
		this.hostName = hostName;
		// Messages are appended, so several failures end up concatenated. Any non-empty value at
		// the end marks the response as an error.
		errMsg = "";
		onFinished = callback;
    }
    
    @Override
    protected SirvaAccessTokenResponse doInBackground(Void... params) {
    	SirvaAccessTokenResponse response;
 
    	// Capture the credentials into a base64 encoded string.
    	String encodedSirvaOAuthCredentials = Base64.encodeToString((oauthKey + ":" + oauthSecret).getBytes(), Base64.NO_WRAP);
    	
		HttpClient httpclient = new DefaultHttpClient();
	    
	    HttpPost request = new HttpPost(urlToGetOAuthToken);
	    request.setHeader("Content-Type", "application/x-www-form-urlencoded");
	    request.setHeader("Authorization", "Basic " + encodedSirvaOAuthCredentials);
	    request.setHeader("Accept", "application/json");
	    request.setHeader("Host", hostName);
	    
	    List<NameValuePair> httpRequestBodyValues = new ArrayList<NameValuePair>();
	    httpRequestBodyValues.add(new BasicNameValuePair("grant_type", "client_credentials"));
	    httpRequestBodyValues.add(new BasicNameValuePair("scope", ""));
	    httpRequestBodyValues.add(new BasicNameValuePair("client_id", oauthKey));
	    
	    // Add the request body
	    try{
	    	// If this fails, the request is still sent without a body. The recorded message still
	    	// makes the response an error, even if a token comes back.
	    	request.setEntity(new UrlEncodedFormEntity(httpRequestBodyValues));
	    }
	    catch( UnsupportedEncodingException e ){
	    	this.errMsg += "Unable to add http request body due to an encoding error.";
	    }
	    
	    // Send the request for the Token
	    try{
		    HttpResponse httpResponse = httpclient.execute(request);
		    			  		    
		    String jsonResponse;
		    
		    // The body is parsed whatever the HTTP status, so an error reply without access_token
		    // ends up in the JSONException branch.
		    jsonResponse = EntityUtils.toString(httpResponse.getEntity());
		    		    		    		    
		    // Convert the response to a JSON object
		    JSONObject responseBodyJSON = new JSONObject(jsonResponse);	
		    
		    // Parse the JSON for the Access Token.
		    accessToken = responseBodyJSON.getString("access_token");	
		    
	    }
	    catch(IOException ioException){
	    	this.errMsg += "An IO exception occurred when retrieving the message body JSON.";
	    }
	    catch( JSONException jsonException ){
	    	this.errMsg += "A JSON object was received but did not contain an access token.";
	    }
	    finally{
	    	httpclient.getConnectionManager().shutdown();
	    }
	    
	    // Build the response Object.
	    response = new SirvaAccessTokenResponse();
	    // Check for an error.
	    if( this.errMsg.length() > 0 ){
		    // On error accessToken keeps its default of "".
		    response.hasError = true;
		    response.errMsg = this.errMsg;
	    }
	    else{
	    	response.hasError = false;
		    // Set the access token.
		    response.accessToken = accessToken;
	    }
		    return response;
    }
    
    /**
     * onFinished is called unconditionally, so the constructor's callback must not be null.
     */
    @Override
    protected void onPostExecute( SirvaAccessTokenResponse response ){
    	// Hand the response to the callback.
    	onFinished.onGetAccessTokenFinished(response);
    }
    
    /**
     * Receives the formed response once the token request has finished.
     */
    public interface OnGetAccessTokenFinished{
    	public void onGetAccessTokenFinished( SirvaAccessTokenResponse response );
    }
    
    /**
     * This is an inner class, so instances need an enclosing task.
     */
    public class SirvaAccessTokenResponse{
    	// Indicates if this response contains an error.
    	public boolean hasError = false;
    	// The access token received when there is no error.
    	public String accessToken = "";
    	// The collected error messages when there is an error.
    	public String errMsg = "";
    }
}
