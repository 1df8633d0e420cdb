/*
 * Sends SOAP 1.1 requests over HTTP POST, one static method per remote operation. Each operation
 * follows the same path. It picks an HTTP client by environment, gets the endpoint from
 * getEnvironmentURL, builds the envelope by string concatenation under the shared namespace, and
 * sets SOAPAction to the shared prefix plus the operation name. It then reads the body with
 * BasicResponseHandler and runs checkReturnForErrors so that a fault in the reply becomes an
 * exception. Most methods return a fresh StringReader over the raw reply; submitDriverLocation
 * only checks it. No state is kept between calls apart from the constant fields, and every call
 * blocks on the network.
 */
package businesslogic;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.SyncUtilMethods;

import datamodel.QPDDriver;
import datamodel.QPDLocation;
import datamodel.QPDStopDates;
import datamodel.StopStatus;
import datamodel.TripStatus;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;

public class QPDService {

	/**
	 * Namespace placed on each operation element and used as the base of every SOAPAction value.
	 */
	private static String serviceXMLNS = "http://QPDMobileService.ServiceModel";
	/**
	 * Each method appends the same name it uses as its body element, e.g. this prefix plus
	 * GetDriver for getDriver.
	 */
	private static String soapActionPrefix = serviceXMLNS + "/IQPDMobileService/";
	/**
	 * Endpoint chosen by getEnvironmentURL for the DEV and QA environments.
	 */
	private static String serverAddressUAT = "https://uat.qpd.example/QPDMobile/QPDMobileService.svc";
	private static String serverAddressSB = "http://sandbox.qpd.example/QPDMobileSB/QPDMobileService.svc";
	/**
	 * Endpoint chosen by getEnvironmentURL for every other environment value.
	 */
	private static String serverAddressPROD = "https://prod.qpd.example/QPDMobile/QPDMobileService.svc";
	
	/**
	 * Requests the driver record for an id, password and push token, and returns a reader over the
	 * reply. Only the password passes through formatStringForXML; driverId and
	 * pushNotificationToken are inserted as given.
	 */
	public static StringReader getDriver(String driverId, String password, String pushNotificationToken, Context c) throws Exception {
		try
		{
			// Production uses the client built by getNewHttpClient with its explicit http and
			// https scheme registry; every other environment gets a default client.
			HttpClient httpclient = BusinessRules.isProductionEnvironment() ? getNewHttpClient() : new DefaultHttpClient();
			String url = getEnvironmentURL();
			HttpPost httppost = new HttpPost(url);
			
			String xmlBody = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><GetDriver xmlns=\"" + serviceXMLNS + "\"><driverID>" + 
					driverId + "</driverID><password>" + AndroidUtils.formatStringForXML(password) + "</password><pushNotificationToken>" + 
					pushNotificationToken + "</pushNotificationToken></GetDriver></s:Body></s:Envelope>";
					
			// The body is encoded as UTF-8, matching the charset declared in the Content-Type
			// header set below.
			StringEntity entity = new StringEntity(xmlBody, "UTF-8");
			entity.setContentType("text/xml");
			
			httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
			httppost.setHeader("SOAPAction", soapActionPrefix + "GetDriver");
			httppost.setEntity(entity);
			
		    // BasicResponseHandler returns the body as a string for status codes below 300 and
		    // throws HttpResponseException otherwise, so an HTTP error never reaches the fault
		    // check.
		    ResponseHandler<String> responseHandler = new BasicResponseHandler();
		    HttpResponse response = httpclient.execute(httppost);
			String res = responseHandler.handleResponse(response);
			
			// The check consumes its own reader; a second reader over the same string is returned
			// so the caller starts parsing at the first character.
			checkReturnForErrors(new StringReader(res));
			return new StringReader(res);
		}
		catch(Exception e)
		{
			//For debugging
			e.printStackTrace();
			// Rethrown unchanged after logging, so callers get the original type and message,
			// including the exception raised by checkReturnForErrors.
			throw e;
		}		
	}
	
	/**
	 * Fetches the driver's trips for one status, sent in the text form produced by
	 * TripStatus.getStringValueForTripStatus.
	 */
	public static StringReader getTrips(String driverId, TripStatus status, Context c) throws Exception {
		try
		{
			HttpClient httpclient = BusinessRules.isProductionEnvironment() ? getNewHttpClient() : new DefaultHttpClient();
			String url = getEnvironmentURL();
			HttpPost httppost = new HttpPost(url);
			String xmlBody = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><GetTripsForDriver xmlns=\"" + serviceXMLNS + "\"><driverID>" + 
					driverId + "</driverID><status>" + TripStatus.getStringValueForTripStatus(status) + "</status></GetTripsForDriver></s:Body></s:Envelope>";
					
			StringEntity entity = new StringEntity(xmlBody, "UTF-8");
			entity.setContentType("text/xml");
			
			httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
			httppost.setHeader("SOAPAction", soapActionPrefix + "GetTripsForDriver");
			httppost.setEntity(entity);
			
		    ResponseHandler<String> responseHandler = new BasicResponseHandler();
		    HttpResponse response = httpclient.execute(httppost);
			String res = responseHandler.handleResponse(response);
			
			checkReturnForErrors(new StringReader(res));
			return new StringReader(res);
		}
		catch(Exception e)
		{
			//For debugging
			e.printStackTrace();
			throw e;
		}		
	}
	
	/**
	 * Changes a trip's status, with optional decline details. A null declineReason or declineNotes
	 * is sent as an empty self-closing element rather than left out, so both elements are always
	 * present. Non-null values pass through formatStringForXML.
	 */
	public static StringReader updateTripStatus(int tripId, TripStatus newStatus, String declineReason, String declineNotes, Context c) throws Exception {
		try
		{
			HttpClient httpclient = BusinessRules.isProductionEnvironment() ? getNewHttpClient() : new DefaultHttpClient();
			String url = getEnvironmentURL();
			HttpPost httppost = new HttpPost(url);
			String xmlBody = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><UpdateTripStatus xmlns=\"" + serviceXMLNS + "\"><tripID>" + 
					Integer.toString(tripId) + "</tripID><newStatus>" + TripStatus.getStringValueForTripStatus(newStatus) + "</newStatus>" + (declineReason == null ? "<declineReason />" : "<declineReason>" + AndroidUtils.formatStringForXML(declineReason) + "</declineReason>") +
					(declineNotes == null ? "<declineNotes />" : "<declineNotes>" + AndroidUtils.formatStringForXML(declineNotes) + "</declineNotes>") + "</" + "UpdateTripStatus" + "></s:Body></s:Envelope>";
					
			StringEntity entity = new StringEntity(xmlBody, "UTF-8");
			entity.setContentType("text/xml");
			
			httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
			httppost.setHeader("SOAPAction", soapActionPrefix + "UpdateTripStatus");
			httppost.setEntity(entity);
			
		    ResponseHandler<String> responseHandler = new BasicResponseHandler();
		    HttpResponse response = httpclient.execute(httppost);
			String res = responseHandler.handleResponse(response);
			
			checkReturnForErrors(new StringReader(res));
			return new StringReader(res);
		}
		catch(Exception e)
		{
			//For debugging
			e.printStackTrace();
			throw e;
		}		
	}
	
	/**
	 * Reports one stop action with its start and finish times and the measured cube and weight.
	 * Missing dates are written back onto the caller's actionDates object before sending, so the
	 * caller sees the filled-in values afterwards.
	 */
	public static StringReader updateStoptatus(int actionId, int stopId, StopStatus newStatus, QPDStopDates actionDates, Context c) throws Exception {
		try
		{
			// The pattern has no zone designator and SimpleDateFormat uses the device's default
			// time zone, so times go out as local wall-clock values.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			HttpClient httpclient = BusinessRules.isProductionEnvironment() ? getNewHttpClient() : new DefaultHttpClient();
			
			// Filling both dates must come before the body is built, because building it calls
			// toMillis on each date.
			if(actionDates.getStartDate() == null)
				actionDates.setStartDate(new Date().getTime());
			if(actionDates.getEndDate() == null)
				actionDates.setEndDate(new Date().getTime());
				
			String url = getEnvironmentURL();
			HttpPost httppost = new HttpPost(url);
			// Cube and weight go through Double.toString, so a whole number such as 12 is sent as
			// 12.0.
			String xmlBody = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><UpdateStopStatus xmlns=\"" + serviceXMLNS + "\"><stopID>" + 
					Integer.toString(stopId) + "</stopID><actionID>" + Integer.toString(actionId) + "</actionID><newStatus>" + StopStatus.getStringValueForStopStatus(newStatus) + "</newStatus><startTime>" + formatter.format(new Date(actionDates.getStartDate().toMillis(false))) + "</startTime><finishTime>" + formatter.format(new Date(actionDates.getEndDate().toMillis(false))) + 
					"</finishTime><actualCube>" + Double.toString(actionDates.getActualCube()) + "</actualCube><actualWeight>" + Double.toString(actionDates.getActualWeight()) +
					"</actualWeight></UpdateStopStatus></s:Body></s:Envelope>";
					
			StringEntity entity = new StringEntity(xmlBody, "UTF-8");
			entity.setContentType("text/xml");
			
			httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
			httppost.setHeader("SOAPAction", soapActionPrefix + "UpdateStopStatus");
			httppost.setEntity(entity);
			
		    ResponseHandler<String> responseHandler = new BasicResponseHandler();
		    HttpResponse response = httpclient.execute(httppost);
			String res = responseHandler.handleResponse(response);
			
			checkReturnForErrors(new StringReader(res));
			return new StringReader(res);
		}
		catch(Exception e)
		{
			//For debugging
			e.printStackTrace();
			throw e;
		}		
	}
	
	/**
	 * Accepts or declines one shipment on a trip. acceptShipment is written as true or false. The
	 * decline fields follow the same rule as updateTripStatus: null becomes an empty element.
	 */
	public static StringReader updateShipmentStatus(int tripId, String shipmentCode, boolean acceptShipment, String declineReason, String declineNotes, Context c) throws Exception {
		try
		{
			HttpClient httpclient = BusinessRules.isProductionEnvironment() ? getNewHttpClient() : new DefaultHttpClient();
			String url = getEnvironmentURL();
			HttpPost httppost = new HttpPost(url);
			String xmlBody = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><UpdateShipmentStatus xmlns=\"" + serviceXMLNS + "\"><tripID>" + 
					Integer.toString(tripId) + "</tripID><shipmentCode>" + shipmentCode + "</shipmentCode><acceptShipment>" + 
					Boolean.toString(acceptShipment) + "</acceptShipment>" + (declineReason == null ? "<declineReason />" : "<declineReason>" + AndroidUtils.formatStringForXML(declineReason) + "</declineReason>") +
					(declineNotes == null ? "<declineNotes />" : "<declineNotes>" + AndroidUtils.formatStringForXML(declineNotes) + "</declineNotes>") + "</" + "UpdateShipmentStatus" + "></s:Body></s:Envelope>";
					
			StringEntity entity = new StringEntity(xmlBody, "UTF-8");
			entity.setContentType("text/xml");
			
			httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
			httppost.setHeader("SOAPAction", soapActionPrefix + "UpdateShipmentStatus");
			httppost.setEntity(entity);
			
		    ResponseHandler<String> responseHandler = new BasicResponseHandler();
		    HttpResponse response = httpclient.execute(httppost);
			String res = responseHandler.handleResponse(response);
			
			checkReturnForErrors(new StringReader(res));
			return new StringReader(res);
		}
		catch(Exception e)
		{
			//For debugging
			e.printStackTrace();
			throw e;
		}		
	}
	
	/**
	 * Posts free text against one stop; the message passes through formatStringForXML and the stop
	 * id is written as a decimal integer.
	 */
	public static StringReader sendStopMessage(int stopId, String message, Context c) throws Exception {
		try
		{
			HttpClient httpclient = BusinessRules.isProductionEnvironment() ? getNewHttpClient() : new DefaultHttpClient();
			String url = getEnvironmentURL();
			HttpPost httppost = new HttpPost(url);
			String xmlBody = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><SendStopMessage xmlns=\"" + serviceXMLNS + "\"><stopID>" + 
					Integer.toString(stopId) + "</stopID><message>" + AndroidUtils.formatStringForXML(message) + "</message></SendStopMessage></s:Body></s:Envelope>";
					
			StringEntity entity = new StringEntity(xmlBody, "UTF-8");
			entity.setContentType("text/xml");
			
			httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
			httppost.setHeader("SOAPAction", soapActionPrefix + "SendStopMessage");
			httppost.setEntity(entity);
			
		    ResponseHandler<String> responseHandler = new BasicResponseHandler();
		    HttpResponse response = httpclient.execute(httppost);
			String res = responseHandler.handleResponse(response);
			
			checkReturnForErrors(new StringReader(res));
			return new StringReader(res);
		}
		catch(Exception e)
		{
			//For debugging
			e.printStackTrace();
			throw e;
		}		
	}
	
	/**
	 * Fetches the driver's inbox with GetMessagesForDriver; driverId is the only value sent.
	 */
	public static StringReader getInboxMessages(String driverId, Context c) throws Exception {
		try
		{
			HttpClient httpclient = BusinessRules.isProductionEnvironment() ? getNewHttpClient() : new DefaultHttpClient();
			String url = getEnvironmentURL();
			HttpPost httppost = new HttpPost(url);
			String xmlBody = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><GetMessagesForDriver xmlns=\"" + serviceXMLNS + "\"><driverID>" + 
					driverId + "</driverID></GetMessagesForDriver></s:Body></s:Envelope>";
					
			StringEntity entity = new StringEntity(xmlBody, "UTF-8");
			entity.setContentType("text/xml");
			
			httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
			httppost.setHeader("SOAPAction", soapActionPrefix + "GetMessagesForDriver");
			httppost.setEntity(entity);
			
		    ResponseHandler<String> responseHandler = new BasicResponseHandler();
		    HttpResponse response = httpclient.execute(httppost);
			String res = responseHandler.handleResponse(response);
			
			checkReturnForErrors(new StringReader(res));
			return new StringReader(res);
		}
		catch(Exception e)
		{
			//For debugging
			e.printStackTrace();
			throw e;
		}		
	}	
	
	/**
	 * Searches agents by type, optional city, state and name, and a radius in miles around a
	 * point. A null or empty text filter becomes an empty element; type is inserted as given.
	 */
	public static StringReader getAgentsForSearch(String type, String city, String state, String name, LatLng latlng, int milesRadius, Context c) throws Exception {
		try
		{
			HttpClient httpclient = BusinessRules.isProductionEnvironment() ? QPDService.getNewHttpClient() : new DefaultHttpClient();
			String url = QPDService.getEnvironmentURL();
			HttpPost httppost = new HttpPost(url);
			String xmlBody = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><SearchAgents xmlns=\"" + QPDService.serviceXMLNS + "\"><type>" + type + "</type>" + 
					(AndroidUtils.isStringNullOrEmpty(city) ? "<city />" : "<city>" + AndroidUtils.formatStringForXML(city) + "</city>") + 
					(AndroidUtils.isStringNullOrEmpty(state) ? "<state />" : "<state>" + AndroidUtils.formatStringForXML(state) + "</state>") + 
					(AndroidUtils.isStringNullOrEmpty(name) ? "<name />" : "<name>" + AndroidUtils.formatStringForXML(name) + "</name>") + 
					"<lat>" + (latlng == null ? 0.0 : Double.toString(latlng.latitude)) + "</lat><lon>" + 
					(latlng == null ? 0.0 : Double.toString(latlng.longitude)) + 
					"</lon><milesRadius>" + Integer.toString(milesRadius) + 
					"</milesRadius></SearchAgents></s:Body></s:Envelope>";
					
			// HTTP.UTF_8 names the same UTF-8 encoding the earlier methods pass as a string.
			StringEntity entity = new StringEntity(xmlBody, HTTP.UTF_8);
			entity.setContentType("text/xml");
			
			httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
			httppost.setHeader("SOAPAction", QPDService.soapActionPrefix + "SearchAgents");
			httppost.setEntity(entity);
			
		    ResponseHandler<String> responseHandler = new BasicResponseHandler();
		    HttpResponse response = httpclient.execute(httppost);
			String res = responseHandler.handleResponse(response);
			
			checkReturnForErrors(new StringReader(res));
			return new StringReader(res);
		}
		catch(Exception e)
		{
			//For debugging
			e.printStackTrace();
			throw e;
		}		
	}
	
	/**
	 * Sends an inbox message from the driver; subject and body pass through formatStringForXML,
	 * driverId does not.
	 */
	public static StringReader sendInboxMessage(String driverId, String subject, String message, Context c) throws Exception {
		try
		{
			HttpClient httpclient = BusinessRules.isProductionEnvironment() ? QPDService.getNewHttpClient() : new DefaultHttpClient();
			String url = QPDService.getEnvironmentURL();
			HttpPost httppost = new HttpPost(url);
			String xmlBody = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><SendInboxMessage xmlns=\"" + QPDService.serviceXMLNS + "\"><driverID>" + driverId + 
					"</driverID><subject>" + AndroidUtils.formatStringForXML(subject) + "</subject><message>" + 
					AndroidUtils.formatStringForXML(message) + "</message></SendInboxMessage></s:Body></s:Envelope>";
					
			StringEntity entity = new StringEntity(xmlBody, HTTP.UTF_8);
			entity.setContentType("text/xml");
			
			httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
			httppost.setHeader("SOAPAction", QPDService.soapActionPrefix + "SendInboxMessage");
			httppost.setEntity(entity);
			
		    ResponseHandler<String> responseHandler = new BasicResponseHandler();
		    HttpResponse response = httpclient.execute(httppost);
			String res = responseHandler.handleResponse(response);
			
			checkReturnForErrors(new StringReader(res));
			return new StringReader(res);
		}
		catch(Exception e)
		{
			//For debugging
			e.printStackTrace();
			throw e;
		}		
	}
	
	
	/**
	 * Walks the whole reply and throws an Exception carrying the text of the first faultstring or
	 * ErrorMessage element met in document order, at any depth. A reply with neither element, or
	 * with only empty ones, returns normally. The reader is left rewound.
	 */
	public static void checkReturnForErrors(StringReader reader) throws Exception
	{
		XmlPullParser xpp = SyncUtilMethods.getXPPFromInputStream(reader);
		
		int evt = xpp.getEventType();
		while(evt != XmlPullParser.END_DOCUMENT)//Go through Document and get to parts
		{
			if(evt != XmlPullParser.START_TAG)//Don't care for closing tags
			{
				evt = xpp.next();
				continue;
			}
			if(xpp.getName().equals("faultstring"))
			{
				// For <faultstring>Timeout</faultstring> the event after the start tag is TEXT, so
				// Exception("Timeout") is thrown.
				evt = xpp.next();//Faultstring tag
				if(evt == XmlPullParser.TEXT)
				{
					throw new Exception(xpp.getText());
				}
			}
			else if(xpp.getName().equals("ErrorMessage"))
			{
				// An empty <ErrorMessage/> gives END_TAG here, so nothing is thrown and the scan
				// goes on.
				evt = xpp.next();//ErrorMessage tag
				if(evt == XmlPullParser.TEXT)
				{
					throw new Exception(xpp.getText());
				}				
			}
			// Reached only when no exception was thrown; moves past the current event.
			evt = xpp.next();
		}
		
		// The reader was never marked, so reset rewinds the StringReader to its start and it could
		// be parsed again.
		reader.reset();
	}

	/**
	 * Builds an HTTP/1.1 client with UTF-8 content charset. It uses a thread-safe connection
	 * manager that registers plain sockets on port 80 and the SSL socket factory on port 443. Any
	 * exception while building falls back to a default client, so the method never returns null.
	 */
	public static HttpClient getNewHttpClient() {
	    try {
	        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
	        // Hostname checks on https connections use the browser-compatible verifier.
	        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

	        HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory
	                .getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));

	        // The thread-safe manager lets one client serve several threads, though each service
	        // method still builds a new client per call.
	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
	                registry);

	        return new DefaultHttpClient(ccm, params);
	    } catch (Exception e) {
	        return new DefaultHttpClient();
	    }
	}
	
	/**
	 * Maps the application's environment setting to an endpoint. DEV falls through to QA, so both
	 * resolve the UAT address; every other value falls to the production address. The chosen
	 * string passes through ServerAddress.of before use.
	 */
	private static String getEnvironmentURL()
	{
        switch(MMApplication.sirvaEnvironment)
        {
        case DEV:
        case QA:
            return com.syrario.igcmobilemover.businesslogic.ServerAddress.of(serverAddressUAT);
        default:
        	return com.syrario.igcmobilemover.businesslogic.ServerAddress.of(serverAddressPROD);
        }
	}
	
	/**
	 * Posts one location fix for a driver with SaveDriverLocation. Nothing is returned: success
	 * means only that no exception was thrown, which SendLocationAsync relies on before dequeuing
	 * the fix. formatTS is inserted verbatim as the timestamp; resourceType and deviceOS are fixed
	 * literals.
	 */
	public static void submitDriverLocation(QPDLocation location, QPDDriver driver, String deviceToken, String formatTS) throws Exception {
		try
		{
            String nameSpace = serviceXMLNS;
            // Local copy under the same name as the static field, which it shadows for the rest of
            // the method.
            String soapActionPrefix = QPDService.soapActionPrefix;
            String serverAddress = getEnvironmentURL();

			HttpClient httpclient = BusinessRules.isProductionEnvironment() ? getNewHttpClient() : new DefaultHttpClient();
			HttpPost httppost = new HttpPost(serverAddress);				
			// String.valueOf turns a null street address or city into the text null before
			// formatting. State, postal code and country are concatenated directly, where a null
			// also becomes null.
			String xmlBodyString = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><SaveDriverLocation xmlns=\"" + 
					nameSpace + "\"><resourceId>" + driver.getDriverId() + 
                    "</resourceId><resourceType>d</resourceType><equipmentId>" + location.getEquipmentId() +
					"</equipmentId><latitude>" + location.getLatitude() + 
					"</latitude><longitude>" + location.getLongitude() + 
					"</longitude><timestamp>" + formatTS + 
					"</timestamp><deviceToken>" + deviceToken + "</deviceToken><deviceOS>0</deviceOS>" +
					"<streetAddress>" + AndroidUtils.formatStringForXML(String.valueOf(location.getStreetAddress())) + 
					"</streetAddress><city>" + AndroidUtils.formatStringForXML(String.valueOf(location.getCity())) + 
					"</city><stateProvince>" + location.getStateProvince() + 
					"</stateProvince><postalCode>" + location.getPostalCode() + 
					"</postalCode><country>" + location.getCountry() + "</country>" +
					"</SaveDriverLocation></s:Body></s:Envelope>";
							
			StringEntity entity = new StringEntity(xmlBodyString, HTTP.UTF_8);
			entity.setContentType("text/xml");					

			httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
			httppost.setHeader("SOAPAction", soapActionPrefix + "SaveDriverLocation");
			httppost.setEntity(entity);
					
		    ResponseHandler<String> responseHandler = new BasicResponseHandler();

			HttpResponse response = httpclient.execute(httppost);
			String res = responseHandler.handleResponse(response);	
			// The reply is only checked for faults and then dropped.
			checkReturnForErrors(new StringReader(res));
		}
		catch(Exception e)
		{
			//For debugging
			e.printStackTrace();
			throw e;
		}
	}

}
