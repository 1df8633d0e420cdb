/*
 * Talks to the mover sync web service over SOAP. Each public method builds a request envelope as a
 * string, POSTs it to the address chosen by getSyncUrl, reads the whole reply through
 * inputStreamToString and then picks out the answer. Most replies carry a Base64 payload between
 * <methodNameResult> tags, which is found by index search and decoded; SOAP faults are spotted by
 * the text faultstring, and their message is pulled out with an XmlPullParser. getSyncType chooses
 * between SOAP 1.2 with the Atlas namespace and SOAP 1.1 with NAMESPACE plus a SOAPAction header,
 * and that choice also picks method names and URL paths. Results come back as a boolean plus an
 * AtomicReference out-parameter, or through the shared static lastError that the upload methods
 * fill.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.syrario.igcmobilemover.AndroidUtils;
import com.bridalor.crt.Base64;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.businesslogic.SIRVASpecificClasses.SirvaEnvironment;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.ui.utils.ImageDownload;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import com.syrario.igcmobilemover.datamodel.PricingMode;
import com.syrario.igcmobilemover.datamodel.ImageType;
import com.syrario.igcmobilemover.datamodel.VanLine;

/**
 * Has only static members and no instance state, so calls are independent apart from the shared
 * lastError field.
 */
public class SyncPVODataAdapter {

	/**
	 * Shared by all callers and threads. uploadDocument clears it on entry and sets it from error,
	 * faultstring or exception text; uploadPVOData sets it from error or faultstring text but
	 * never clears it. Read it right after one of those methods returns false.
	 */
	public static String lastError = null;

	private static final String TAG = "SyncPVODataAdapater";

	/**
	 * Fallback host for the non-Atlas sync types when there is no beta override, the van line is
	 * not ARPIN and the build is not the SIRVA flavor; getSyncUrl appends SYNC_SERVICE_PATH to it.
	 */
	private static final String SYNC_SERVER = "https://primary.host-one.example";

	private static final String SYNC_SERVER_ARPIN = "http://sync.host-two.example";
	private static final String SYNC_DEV_SERVER_ARPIN = "http://staging.host-one.example:8080";
	private static final String SYNC_SERVICE_PATH = "/AISyncService/SyncService.svc";

	/**
	 * Read once when the class is initialised; because the field is static final, the URL stays
	 * fixed for the life of the process.
	 */
	private static final String SYNC_SERVER_SIRVA = BusinessRules.getSirvaSyncUrl();

	private static final String SYNC_DEV_SERVER = "http://staging.host-one.example";

	/**
	 * getSyncUrl returns SYNC_SERVER_ATLAS joined with SYNC_SERVICE_PATH_ATLAS for ATLAS_NET when
	 * no beta override is present.
	 */
	private static final String SYNC_SERVER_ATLAS = "http://prod.host-three.example";
	private static final String SYNC_QA_SERVER_ATLAS = "http://qa.host-three.example";
	private static final String SYNC_DEV_SERVER_ATLAS = "http://staging.host-three.example";
	private static final String SYNC_SERVICE_PATH_ATLAS = "/AtlasSurveySync/AtlasSyncService.asmx";

	/**
	 * With no "add" override, getSyncUrl joins SYNC_DEV_SERVER_ATLAS_CANADA with the beta path if
	 * a "cnbeta" password is present, and with the regular Canada path otherwise.
	 */
	private static final String SYNC_DEV_SERVER_ATLAS_CANADA = "http://app.host-four.example";
	private static final String SYNC_DEV_SERVER_ATLAS_CANADA_DEV = "http://staging.host-one.example:8083";
	private static final String SYNC_SERVICE_PATH_ATLAS_CANADA = "/AtlasCNSync/IGCWebSyncService.asmx";
	private static final String SYNC_SERVICE_PATH_ATLAS_CANADA_BETA = "/AtlasCNSyncBeta/IGCWebSyncService.asmx";
	private static final String SYNC_SERVICE_PATH_ATLAS_CANADA_DEV = "/IGCWebSync/IGCWebSyncService.asmx";

	/**
	 * Placed in the xmlns attribute of the body element in SOAP 1.2 envelopes; SOAP 1.1 envelopes
	 * use NAMESPACE instead.
	 */
	private static final String NAMESPACE_ATLAS = "AtlasSurveySync";
	private static final String NAMESPACE_ATLAS_CANADA = "IGCWebSync";
	/**
	 * Each method name is used in up to three places: as the body element of the request, as the
	 * suffix of the SOAPAction header in non-Atlas requests, and with Result appended as the
	 * response element whose contents are cut out.
	 */
	private static final String GET_ORDER_METHOD_ATLAS = "DownloadSurveyByOrderNumberWithAgency";
	private static final String GET_ORDER_BY_REQUEST_METHOD = "GetIGCSyncOrderByRequest";
	private static final String RECEIVE_LAST_INVENTORY_ACTIVITY_METHOD = "GetIGCSyncLastInventoryActivityByRequest";
	private static final String RECEIVE_LAST_INVENTORY_ACTIVITY_METHOD_ATLAS = "GetIGCSyncLastInventoryActivity";
	private static final String IMAGE_ITEM_METHOD = "UploadImageForInventoryItemByRequest";
	private static final String IMAGE_ITEM_METHOD_ATLAS = "UploadImageForInventoryItemByInterstateRegNum";
	private static final String IMAGE_ROOM_METHOD = "UploadImageForRoomByRequest";
	private static final String IMAGE_ROOM_METHOD_ATLAS = "UploadImageForRoomByInterstateRegNum";
	private static final String IMAGE_UNLOAD_ROOM_METHOD = "UploadImageForUnloadRoomByRequest";
	private static final String IMAGE_LOCATION_METHOD = "UploadImageForLocationByRequest";
	private static final String IMAGE_LOCATION_METHOD_ATLAS = "UploadImageForLocationByInterstateRegNum";
	private static final String IMAGE_WEIGHT_TICKET_METHOD = "UploadWeightTicketByRequest";
	private static final String UPLOAD_REPORT_METHOD = "UploadReportByRequest";
	private static final String UPLOAD_REPORT_METHOD_ATLAS = "UploadInventoryDocumentWithAgency";
	private static final String UPLOAD_REPORT_HV_METHOD_ATLAS = "UploadHighValueInventoryDocumentWithAgency";
	private static final String UPLOAD_REPORT_PACKING_SERVICES_ATLAS = "UploadPackServicesDocWithAgency";
	private static final String UPLOAD_REPORT_METHOD_WITH_REPORTTYPEID_ATLAS = "UploadDocumentWithAgencyForReportType";
	private static final String UPLOAD_REPORT_BOL_METHOD_ATLAS = "UploadBOLDocumentWithBOLType";
	private static final String UPLOAD_REPORT_CCR_METHOD_ATLAS = "UploadCustomerResponsibilitiesDocument";
	private static final String UPLOAD_REPORT_PPI_METHOD_ATLAS = "UploadPPIDocumentWithAgency";
	private static final String UPLOAD_REPORT_WEIGHT_TICKET_ATLAS = "UploadWeightTicketWithAgency";
	private static final String UPLOAD_REPORT_METHOD_WITH_REPORTTYPEID_ATLAS_CANADA = "UploadAtlasCanadaDocumentWithAgency";
	private static final String UPDATE_ACTUAL_DATE_METHOD_ATLAS = "UpdateActualDate";
	private static final String DOWNLOAD_BOL_METHOD_ATLAS = "DownloadBOLByOrderNumber";
	private static final String GET_LOCATION_IMAGES_METHOD = "GetIGCSyncLocationImages";
	private static final String GET_LOCATION_IMAGES_METHOD_ATLAS = "GetIGCSyncLocationImages";
	private static final String GET_ITEM_IMAGES_METHOD = "GetIGCSyncItemImages";
	private static final String GET_ITEM_IMAGES_METHOD_ATLAS = "GetIGCSyncItemImages";
	private static final String GET_ROOM_IMAGES_METHOD = "GetIGCSyncRoomImages";
	private static final String GET_ROOM_IMAGES_METHOD_ATLAS = "GetIGCSyncRoomImages";
	private static final String GET_PRESHIP_CHECKLIST_METHOD = "GetPreShipChecklistWithAgencyCode";
	private static final String GET_DOCUMENT_BY_ID_METHOD = "GetSIRVADocumentByID";
	private static final String UPLOAD_ORDER_METHOD = "SaveIGCSyncOrderWithReloCRMSettings";
	private static final String UPLOAD_ORDER_METHOD_ATLAS = "UploadInventory";
	// non-DEV SIRVA builds use the https form of the service namespace
	private static final String NAMESPACE = AppFunctionality.isSirvaFlavor()
			&& MMApplication.sirvaEnvironment != SirvaEnvironment.DEV ? "https://AICloudService.ServiceModel"
			: "http://AICloudService.ServiceModel";

	/**
	 * Chooses the envelope style, content type, method names and URL path for every request built
	 * in this class.
	 */
	private enum SYNC_TYPE {ATLAS_NET, MOBILE_MOVER, ATLAS_NET_CANADA}

	/**
	 * Returns MOBILE_MOVER. Every caller compares the result with ATLAS_NET, so these calls take
	 * their SOAP 1.1 branch with the text/xml content type and the SOAPAction header.
	 */
	private static SYNC_TYPE getSyncType() {
		return SYNC_TYPE.MOBILE_MOVER;
	}


	/**
	 * Gets the last inventory activity for an order and puts the decoded XML, the fault message or
	 * an exception message in results. Returns true for a demo order, or when a non-empty Result
	 * element was found and decoded.
	 */
	public static boolean receiveLastInventoryActivity(String orderNumber, short pricing_mode, String agencyCode, int carrierID, Context context, AtomicReference<String> results) {
		SYNC_TYPE syncType = getSyncType();
		// Starts as true so that a demo order reports success; the network path sets it back to
		// false before the reply is examined.
		boolean bRet = true;
		boolean isDemo = false;
		String xml;
		try {
			// Demo orders are answered from local demo XML with no network call.
			isDemo = AppFunctionality.isDemoOrder(context, orderNumber);
			if (isDemo) {
				xml = AppFunctionality.getDemoOrderXml(context, orderNumber);
			} else {
				String methodName;

				if (syncType == SYNC_TYPE.ATLAS_NET) {
					PVODriver drv = BusinessRulesPVO.getPVODriver();
					String drvNum = "";
					// A missing driver or driver number is sent as an empty driverNumber element
					// instead of being left out.
					if (drv != null && drv.getDriverNumber() != null) {
						drvNum = drv.getDriverNumber();
					}

					methodName = RECEIVE_LAST_INVENTORY_ACTIVITY_METHOD_ATLAS;
					StringBuilder sb = new StringBuilder();
					sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
					sb.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
					sb.append("<soap12:Body>");
					sb.append("<");
					sb.append(methodName);
					sb.append(" xmlns=\"");
					sb.append(NAMESPACE_ATLAS);
					sb.append("\">");
					sb.append("<regNumber>");
					sb.append(CustomerXML.protectSpecialCharacters(orderNumber));
					sb.append("</regNumber>");
					sb.append("<driverNumber>");
					sb.append(CustomerXML.protectSpecialCharacters(drvNum));
					sb.append("</driverNumber>");
					// The password element is always sent empty.
					sb.append("<password></password>");
					sb.append("<agencyCode>");
					sb.append(CustomerXML.protectSpecialCharacters(agencyCode));
					sb.append("</agencyCode>");
					sb.append("<carrierID>");
					sb.append(String.valueOf(carrierID));
					sb.append("</carrierID>");
					sb.append("</");
					sb.append(methodName);
					sb.append(">");
					sb.append("</soap12:Body>");
					sb.append("</soap12:Envelope>");
					xml = sb.toString();
				} else {
					methodName = RECEIVE_LAST_INVENTORY_ACTIVITY_METHOD;
					// No driver is passed here, unlike downloadCustomerPVOData, which passes the
					// current PVO driver and a client id.
					String orderRequest = CustomerXML.getOrderRequestXML(orderNumber, pricing_mode, agencyCode, carrierID, context, null);
					xml = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + "<" + methodName + " xmlns=\"" + NAMESPACE + "\">" + orderRequest + "</" + methodName + ">" + "</s:Body></s:Envelope>";
				}

				URL url = new URL(getSyncUrl(context, syncType, MMApplication.getVanlineID()));

				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// Only https URLs get a fresh TLS context built with the default key and trust
				// managers; plain http connections are used as they are.
				if (connection instanceof HttpsURLConnection) {
					SSLContext sc = SSLContext.getInstance("TLS");
					sc.init(null, null, new SecureRandom());
					HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
					httpsConnection.setSSLSocketFactory(sc.getSocketFactory());
				}
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);

				if (syncType == SYNC_TYPE.ATLAS_NET) {

					connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
				} else {

					connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");
					// The SOAPAction value is NAMESPACE followed by /ISyncService/ and the method
					// name, so it changes with NAMESPACE between http and https.
					connection.setRequestProperty("SOAPAction", NAMESPACE + "/ISyncService/" + methodName);
				}

				connection.connect();

				OutputStream os = connection.getOutputStream();
				os.write(xml.getBytes());

				// Forces the request to be sent and the status line to be read. For a status of
				// 400 or above, getInputStream then throws IOException, which the catch below
				// turns into an "Android Exception:" message.
				connection.getResponseCode();

				InputStream nis = connection.getInputStream();
				xml = inputStreamToString(nis);

				bRet = false;

				// Any reply containing faultstring in any letter case is treated as a fault. Only
				// replies without it are searched for a Result element.
				if (!xml.toLowerCase().contains("faultstring")) {
					// Example: the tag <GetIGCSyncLastInventoryActivityByRequestResult> has 48
					// characters, so if start is 100 then drop is 148, and the payload is the text
					// from index 148 up to the closing tag.
					int start = xml.indexOf("<" + methodName + "Result>");
					int startSize = ("<" + methodName + "Result>").length();
					int drop = startSize + start;

					if (start != -1) {
						int end = xml.indexOf("</" + methodName + "Result>");

						// The test end > drop needs at least one character of payload; an empty or
						// self-closed Result leaves bRet false and results holding the raw reply.
						if (end != -1 && end > drop) {
							byte[] bytes = Base64.decode(xml.substring(drop, end));
							xml = new String(bytes);
							bRet = true;
						}
					}
				} else {

					// Walks the fault reply and keeps the text that follows the last faultstring
					// start tag; if no such tag exists, results gets the whole raw reply.
					StringReader reader = new StringReader(xml);
					XmlPullParser xPPullParser = SyncUtilMethods.getXPPFromInputStream(reader);
					int eventType = xPPullParser.getEventType();

					while (eventType != XmlPullParser.END_DOCUMENT) {

						if (eventType == XmlPullParser.START_TAG) {

							if (xPPullParser.getName().equals("faultstring")) {
								eventType = xPPullParser.next();
								xml = xPPullParser.getText();
							}
						}
						eventType = xPPullParser.next();
					}
				}
			}
		} catch (Exception e) {
			xml = "Android Exception: " + e.getLocalizedMessage();
			// a demo order that cannot be read still reports success
			if (!isDemo) {
				bRet = false;
			}
		}

		// results is always set, whether it holds a decoded payload, fault text, raw reply or
		// exception text, so callers can show it even when the method returns false.
		results.set(xml);

		return bRet;
	}

	/**
	 * Downloads one order's survey data. It puts the decoded order XML, or a fault or exception
	 * message, in results and returns true only for a demo order or a successfully decoded Result
	 * payload.
	 */
	public static boolean downloadCustomerPVOData(String orderNumber, short pricing_mode, String agencyCode, int carrierID, int clientId, Context context, AtomicReference<String> results) {
		SYNC_TYPE syncType = getSyncType();
		boolean bRet = false;
		String xml;
		try {
			String methodName;

			// Demo orders skip the network and succeed with the local demo XML.
			if (AppFunctionality.isDemoOrder(context, orderNumber)) {
				bRet = true;
				xml = AppFunctionality.getDemoOrderXml(context, orderNumber);
			} else {

				bRet = false;

				if (syncType == SYNC_TYPE.ATLAS_NET) {
					PVODriver drv = BusinessRulesPVO.getPVODriver();
					String drvNum = "";
					if (drv != null && drv.getDriverNumber() != null) {
						drvNum = drv.getDriverNumber();
					}

					methodName = GET_ORDER_METHOD_ATLAS;
					StringBuilder sb = new StringBuilder();
					sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
					sb.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
					sb.append("<soap12:Body>");
					sb.append("<");
					sb.append(methodName);
					sb.append(" xmlns=\"");
					sb.append(NAMESPACE_ATLAS);
					sb.append("\">");
					sb.append("<driverNumber>");
					sb.append(CustomerXML.protectSpecialCharacters(drvNum));
					sb.append("</driverNumber>");
					sb.append("<orderNumber>");
					sb.append(CustomerXML.protectSpecialCharacters(orderNumber));
					sb.append("</orderNumber>");
					sb.append("<agencyCode>");
					sb.append(CustomerXML.protectSpecialCharacters(agencyCode));
					sb.append("</agencyCode>");
					sb.append("</");
					sb.append(methodName);
					sb.append(">");
					sb.append("</soap12:Body>");
					sb.append("</soap12:Envelope>");
					xml = sb.toString();
				} else {
					PVODriver drv = BusinessRulesPVO.getPVODriver();
					methodName = GET_ORDER_BY_REQUEST_METHOD;
					// This overload of getOrderRequestXML also takes the current PVO driver and
					// the clientId, so the request names the driver and client.
					String orderRequest = CustomerXML.getOrderRequestXML(orderNumber, pricing_mode, agencyCode, carrierID, context, drv, clientId);
					xml = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + "<" + GET_ORDER_BY_REQUEST_METHOD + " xmlns=\"" + NAMESPACE + "\">" + orderRequest + "</" + GET_ORDER_BY_REQUEST_METHOD + ">" + "</s:Body></s:Envelope>";
				}

				URL url = new URL(getSyncUrl(context, syncType, MMApplication.getVanlineID()));

				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				if (connection instanceof HttpsURLConnection) {
					SSLContext sc = SSLContext.getInstance("TLS");
					sc.init(null, null, new SecureRandom());
					HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
					httpsConnection.setSSLSocketFactory(sc.getSocketFactory());
				}
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);

				if (syncType == SYNC_TYPE.ATLAS_NET) {

					connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
				} else {

					connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");
					connection.setRequestProperty("SOAPAction", NAMESPACE + "/ISyncService/" + methodName);
				}

				connection.connect();

				OutputStream os = connection.getOutputStream();
				os.write(xml.getBytes());

				connection.getResponseCode();

				InputStream nis = connection.getInputStream();
				xml = inputStreamToString(nis);

				// The reply is unwrapped in the same way as in receiveLastInventoryActivity: the
				// text between the method's Result tags is Base64-decoded, and a reply mentioning
				// faultstring yields the fault text instead.
				if (!xml.toLowerCase().contains("faultstring")) {
					int start = xml.indexOf("<" + methodName + "Result>");
					int startSize = ("<" + methodName + "Result>").length();
					int drop = startSize + start;

					if (start != -1) {
						int end = xml.indexOf("</" + methodName + "Result>");

						if (end != -1 && end > drop) {
							byte[] bytes = Base64.decode(xml.substring(drop, end));
							xml = new String(bytes);
							bRet = true;
						}
					}
				} else {

					StringReader reader = new StringReader(xml);
					XmlPullParser xPPullParser = SyncUtilMethods.getXPPFromInputStream(reader);
					int eventType = xPPullParser.getEventType();

					while (eventType != XmlPullParser.END_DOCUMENT) {

						if (eventType == XmlPullParser.START_TAG) {

							if (xPPullParser.getName().equals("faultstring")) {
								eventType = xPPullParser.next();
								xml = xPPullParser.getText();
							}
						}
						eventType = xPPullParser.next();
					}
				}
				// This runs only when no exception was thrown earlier; on an exception path the
				// stream is left to inputStreamToString, which closes it after reading.
				nis.close();
			}
		} catch (MalformedURLException e) {
			xml = "Malformed Exception: " + e.getLocalizedMessage();
		} catch (NoSuchAlgorithmException e) {

			xml = "NoSuchAlgorithm Exception: " + e.getLocalizedMessage();
		} catch (XmlPullParserException e) {

			xml = "XmlPullParser Exception: " + e.getLocalizedMessage();
		} catch (ProtocolException e) {

			xml = "Protocol Exception: " + e.getLocalizedMessage();
		} catch (KeyManagementException e) {

			xml = "KeyManagement Exception: " + e.getLocalizedMessage();
		} catch (IOException e) {

			xml = "IO Exception: " + e.getLocalizedMessage();
		} catch (Exception e) {

			xml = "Generic Exception: " + e.getLocalizedMessage();
		}

		results.set(xml);

		return bRet;
	}

	/**
	 * Uploads a rendered report (value) for the customer's order. Returns true unless the reply
	 * holds success other than true, an error element or a faultstring, or an exception occurs;
	 * failure text goes to lastError.
	 */
	public static boolean uploadDocument(byte[] value, int docType, Customer customer, int carrierId, Context context, int bolType) {
		long startTotal = System.currentTimeMillis();
		lastError = null;
		boolean bRet;
		SYNC_TYPE syncType = getSyncType();
		PVODriver drv = BusinessRulesPVO.getPVODriver();
		try {

			// For most documents, a positive docType is what decides whether the Atlas request
			// carries pvoReportTypeID; the branches below override this for specific document
			// types.
			boolean paramDocId = docType > 0;
			boolean paramIsFastrac = false;
			boolean paramIsBol = false;
			StringBuilder sb = new StringBuilder();
			String methodName = UPLOAD_REPORT_METHOD;

			if (syncType == SYNC_TYPE.ATLAS_NET) {

				String namespace = NAMESPACE_ATLAS;
				methodName = UPLOAD_REPORT_METHOD_ATLAS;

				// pricing modes 2 and 3 upload to the Canadian service
				if (customer.getPricingMode() == PricingMode.CN_GOV || customer.getPricingMode() == PricingMode.CN_NON_GOV) {

					methodName = UPLOAD_REPORT_METHOD_WITH_REPORTTYPEID_ATLAS_CANADA;
					// After this switch, getSyncUrl picks the Canada path. The content-type test
					// and the reply unwrapping below compare against ATLAS_NET, so for this type
					// they take the text/xml branch and parse the reply without decoding it.
					syncType = SYNC_TYPE.ATLAS_NET_CANADA;
					namespace = NAMESPACE_ATLAS_CANADA;
					paramIsFastrac = false;
					paramIsBol = false;
					paramDocId = true;
				} else if (docType == 8 || docType == 9 || docType == 11) {

					// docType 8, 9 or 11 go to the high-value method with no report type id.
					methodName = UPLOAD_REPORT_HV_METHOD_ATLAS;
					paramIsFastrac = false;
					paramIsBol = false;
					paramDocId = false;
				} else {

					// The checks run in order, and the generic report-type method is used only
					// when none of 12, 39, 19, 29, 1, 6, 26 or 20 matched and docType is positive.
					// A docType of zero or less that matches nothing keeps
					// UPLOAD_REPORT_METHOD_ATLAS and sends no pvoReportTypeID.
					if (docType == 12) {

						methodName = UPLOAD_REPORT_CCR_METHOD_ATLAS;
						paramIsFastrac = false;
						paramIsBol = false;
						paramDocId = false;
					} else if (docType == 39) {
						paramIsFastrac = false;
						paramIsBol = false;
						paramDocId = false;
						methodName = UPLOAD_REPORT_WEIGHT_TICKET_ATLAS;
					} else if (docType == 19 || docType == 29){

						paramIsFastrac = false;
						paramIsBol = false;
						paramDocId = false;
						methodName = UPLOAD_REPORT_PACKING_SERVICES_ATLAS;
					} else if (docType == 1 || docType == 6) {

						methodName = UPLOAD_REPORT_METHOD_ATLAS;
						paramIsFastrac = false;
						paramIsBol = false;
						paramDocId = false;
					} else if (docType == 26) {

						// docType 26 is the only case that adds isFastrac and bolDocTypeID to the
						// request.
						methodName = UPLOAD_REPORT_BOL_METHOD_ATLAS;
						paramIsFastrac = true;
						paramIsBol = true;
						paramDocId = false;
					} else if (docType == 20) {

						methodName = UPLOAD_REPORT_PPI_METHOD_ATLAS;
						paramIsFastrac = false;
						paramIsBol = false;
						paramDocId = false;
					} else if (paramDocId) {

						methodName = UPLOAD_REPORT_METHOD_WITH_REPORTTYPEID_ATLAS;
						paramIsFastrac = false;
						paramIsBol = false;
					}
				}

				sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
				sb.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
				sb.append("<soap12:Body>");
				sb.append("<");
				sb.append(methodName);
				sb.append(" xmlns=\"");
				sb.append(namespace);
				sb.append("\">");

				sb.append("<driverNumber>");
				// A missing driver or driver number becomes an empty driverNumber element.
				sb.append(CustomerXML.protectSpecialCharacters(drv != null && drv.getDriverNumber() != null ? drv.getDriverNumber() : ""));
				sb.append("</driverNumber>");

				sb.append("<agencyCode>");
				sb.append(CustomerXML.protectSpecialCharacters(drv.getHaulingAgent()));
				sb.append("</agencyCode>");
				sb.append("<shipmentID>");
				sb.append(CustomerXML.protectSpecialCharacters(customer.getOrderNumber()));
				sb.append("</shipmentID>");


				if (paramDocId) {
					sb.append("<pvoReportTypeID>");
					sb.append(docType);
					sb.append("</pvoReportTypeID>");
				}

				sb.append("<fileContents>");
				// android.util.Base64 with DEFAULT inserts a line break every 76 output
				// characters, while the other branch and the other uploads use Base64.encodeBytes.
				sb.append(android.util.Base64.encodeToString(value, android.util.Base64.DEFAULT));
				sb.append("</fileContents>");

				if (paramIsFastrac) {

					sb.append("<isFastrac>");
					// When present, isFastrac is always sent as the text false.
					sb.append(("false"));
					sb.append("</isFastrac>");
				}

				if (paramIsBol) {

					int iBolDocTypeID;

					// Maps bolType to a server id. For example, 57 becomes 0, 58 becomes 1, and
					// any other value, including 0, becomes 2.
					if (bolType == 57) {

						iBolDocTypeID = 0;
					} else if (bolType == 58) {

						iBolDocTypeID = 1;
					} else {

						iBolDocTypeID = 2;
					}

					sb.append("<bolDocTypeID>");
					sb.append(iBolDocTypeID);
					sb.append("</bolDocTypeID>");
				}

				sb.append("</");
				sb.append(methodName);
				sb.append(">");
				sb.append("</soap12:Body>");
				sb.append("</soap12:Envelope>");
			} else {

				// The non-Atlas request is the standard order request XML followed by docType and
				// the report bytes as Base64 in reportData, all wrapped in the
				// UploadReportByRequest element.
				String xml = CustomerXML.getOrderRequestXML(customer.getOrderNumber(), customer.getPricingMode(),
						drv.getHaulingAgent(), carrierId, context);

				sb.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>");
				sb.append("<");
				sb.append(methodName);
				sb.append(" xmlns=\"");
				sb.append(NAMESPACE);
				sb.append("\">");
				sb.append(xml);

				sb.append("<docType>");
				sb.append(Integer.toString(docType));
				sb.append("</docType>");

				sb.append("<reportData>");
				sb.append(Base64.encodeBytes(value));
				sb.append("</reportData>");
				sb.append("</");
				sb.append(methodName);
				sb.append(">");
				sb.append("</s:Body></s:Envelope>");
			}

			URL url = new URL(getSyncUrl(context, syncType, MMApplication.getVanlineID()));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			if (connection instanceof HttpsURLConnection) {
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, null, new SecureRandom());
				HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
				httpsConnection.setSSLSocketFactory(sc.getSocketFactory());
			}
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);

			if (syncType == SYNC_TYPE.ATLAS_NET) {

				connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
			} else {

				connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");
				connection.setRequestProperty("SOAPAction", NAMESPACE + "/ISyncService/" + methodName);
			}

			// Log.wtf is used here for timing output: envelope build time, connect time, write
			// time and time to the response code, each in milliseconds.
			Log.wtf(TAG, "Building SOAP/XML header + setting up URL connection took " + (System.currentTimeMillis() - startTotal) + "ms");
			long begin;
			begin = System.currentTimeMillis();

			connection.connect();
			Log.wtf(TAG, "Connecting to URL took " + (System.currentTimeMillis() - begin) + "ms");
			begin = System.currentTimeMillis();

			// The whole envelope, including the Base64 report, is held in memory as one byte array
			// before it is written; message size logs its length.
			byte[] bytes = sb.toString().getBytes();
			Log.wtf(TAG, "message size = " + bytes.length);

			OutputStream os = connection.getOutputStream();
			os.write(bytes);
			Log.wtf(TAG, "Writing output stream took " + (System.currentTimeMillis() - begin) + "ms");
			begin = System.currentTimeMillis();

			connection.getResponseCode();
			Log.wtf(TAG, "getResponseCode took  " + (System.currentTimeMillis() - begin) + "ms");
			InputStream nis = connection.getInputStream();

			String xml = inputStreamToString(nis);

			// Only ATLAS_NET replies are decoded, and they are also trimmed to the text inside
			// <AtlasSync>. Other replies are parsed as raw SOAP.
			if (syncType == SYNC_TYPE.ATLAS_NET) {
				int start = xml.indexOf("<" + methodName + "Result>");
				int startSize = ("<" + methodName + "Result>").length();
				int drop = startSize + start;

				if (start != -1) {
					int end = xml.indexOf("</" + methodName + "Result>");

					if (end != -1 && end > drop) {
						byte[] result = Base64.decode(xml.substring(drop, end));
						xml = new String(result).trim();

						// Example: a decoded payload
						// "<AtlasSync><success>true</success></AtlasSync>" is reduced to
						// "<success>true</success>" before parsing.
						String find_start = "<AtlasSync>";
						String find_end = "</AtlasSync>";

						start = xml.indexOf(find_start);
						if (start != -1) {
							end = xml.indexOf(find_end);
							start += find_start.length();
							if (end != -1 && end > start) {
								xml = xml.substring(start, end).trim();
							}
						}
					}
				}
			}

			// The parsing loop sees every start tag in the reply, including SOAP envelope tags,
			// and acts only on success, error and faultstring.
			StringReader reader = new StringReader(xml);
			XmlPullParser xPPullParser = SyncUtilMethods.getXPPFromInputStream(reader);
			int eventType = xPPullParser.getEventType();

			// Starts as true, so a reply with none of the watched elements counts as a successful
			// upload.
			bRet = true;

			while (eventType != XmlPullParser.END_DOCUMENT) {

				String eleName = xPPullParser.getName();
				if (eventType == XmlPullParser.START_TAG) {

					eleName = xPPullParser.getName();

					// If several status elements appear, the last one seen decides the result; a
					// success element after an error can set bRet back to true while lastError
					// keeps the error text.
					if (eleName.equals("success")) {
						eventType = xPPullParser.next();
						String text = xPPullParser.getText();
						bRet = text.equalsIgnoreCase("true");
					} else if (eleName.equals("error")) {
						eventType = xPPullParser.next();
						lastError = xPPullParser.getText();
						bRet = false;
					} else if (eleName.equals("faultstring")) {
						eventType = xPPullParser.next();
						lastError = xPPullParser.getText();
						bRet = false;
					}
				}
				eventType = xPPullParser.next();
			}
		} catch (Exception e) {
			lastError = e.getLocalizedMessage();
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Uploads a whole order, given as the XML string value, using the driver and van line read
	 * from db. It returns true when the reply confirms the save and puts the raw or unwrapped
	 * reply, or an exception message, in results.
	 */
	public static boolean uploadPVOData(String value, SQLiteDatabase db, int carrierId, Context context, AtomicReference<String> results) {
		boolean bRet = false;
		String methodName;
		String xml;
		SYNC_TYPE syncType = getSyncType();
		try {

			PVODriver drv = BusinessRulesPVO.getPVODriver(db);
			bRet = false;

			StringBuilder sb = new StringBuilder();
			// Closes the opening body element and declares the i prefix, which the nil
			// driverNumber and agencyCode elements below rely on.
			String HEADER_2 = "\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">";
			String appendPart;
			if (syncType == SYNC_TYPE.ATLAS_NET) {

				methodName = UPLOAD_ORDER_METHOD_ATLAS;
				sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
				sb.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
				sb.append("<soap12:Body>");
				sb.append("<");
				sb.append(methodName);

				sb.append(" xmlns=\"");
				sb.append(NAMESPACE_ATLAS);
				sb.append(HEADER_2);
				sb.append("<driverNumber");

				// With no driver or driver number, the element is written as <driverNumber
				// i:nil="true" /> so the server receives an explicit null.
				appendPart = " i:nil=\"true\" />";
				if (drv != null) {
					String driverNumber = drv.getDriverNumber();
					if (driverNumber != null) {
						appendPart = ">" + CustomerXML.protectSpecialCharacters(drv.getDriverNumber()) + "</driverNumber>";
					}
				}
				sb.append(appendPart);

				sb.append("<message>");
				// The order XML is encoded with the platform default charset and then
				// Base64-encoded into the message element.
				sb.append(Base64.encodeBytes(value.getBytes()));
				sb.append("</message>");
				sb.append("</");
				sb.append(methodName);
				sb.append(">");
				sb.append("</soap12:Body> </soap12:Envelope>");
				xml = sb.toString();
			} else {

				// The CRM settings fragment from db goes in front of the order, inside the method
				// element.
				String crmSettingsXML = CustomerXML.getCRMSettingsXML(db);

				methodName = UPLOAD_ORDER_METHOD;
				sb.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>");
				sb.append("<");
				sb.append(methodName);
				sb.append(" xmlns=\"");
				sb.append(NAMESPACE);
				sb.append(HEADER_2);

				sb.append(crmSettingsXML);
				sb.append("<order>");
				sb.append(Base64.encodeBytes(value.getBytes()));
				sb.append("</order>");

				sb.append("<driverNumber");
				appendPart = " i:nil=\"true\" />";
				if (drv != null) {
					String driverNumber = drv.getDriverNumber();
					if (driverNumber != null) {
						appendPart = ">" + CustomerXML.protectSpecialCharacters(drv.getDriverNumber()) + "</driverNumber>";
					}
				}
				sb.append(appendPart);

				sb.append("<carrierID>");
				sb.append(String.valueOf(carrierId));
				sb.append("</carrierID>");

				sb.append("<agencyCode");
				appendPart = " i:nil=\"true\" />";
				if (drv != null) {
					String haulingAgent = drv.getHaulingAgent();
					if (haulingAgent != null) {
						appendPart = ">" + CustomerXML.protectSpecialCharacters(drv.getHaulingAgent()) + "</agencyCode>";
					}
				}
				sb.append(appendPart);
				sb.append("</");
				sb.append(methodName);
				sb.append(">");
				sb.append("</s:Body></s:Envelope>");
				xml = sb.toString();
			}

			// The van line comes from db here, while most other methods take it from
			// MMApplication.
			URL url = new URL(getSyncUrl(context, syncType, BusinessRules.getVanLineId(db)));

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (connection instanceof HttpsURLConnection) {
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, null, new SecureRandom());
				HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
				httpsConnection.setSSLSocketFactory(sc.getSocketFactory());
			}
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);

			if (syncType == SYNC_TYPE.ATLAS_NET) {

				connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
			} else {

				connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");
				connection.setRequestProperty("SOAPAction", NAMESPACE + "/ISyncService/" + methodName);
			}

			connection.connect();

			OutputStream os = connection.getOutputStream();
			os.write(xml.getBytes());

			connection.getResponseCode();

			InputStream nis = connection.getInputStream();
			xml = inputStreamToString(nis);

			if (syncType == SYNC_TYPE.ATLAS_NET) {

				int start = xml.indexOf("<" + methodName + "Result>");
				int startSize = ("<" + methodName + "Result>").length();
				int drop = startSize + start;

				if (start != -1) {
					int end = xml.indexOf("</" + methodName + "Result>");

					if (end != -1 && end > drop) {
						byte[] result = Base64.decode(xml.substring(drop, end));
						xml = new String(result).trim();

						String find_start = "<AtlasSync>";
						String find_end = "</AtlasSync>";

						start = xml.indexOf(find_start);
						if (start != -1) {
							end = xml.indexOf(find_end);
							start += find_start.length();
							if (end != -1 && end > start) {
								xml = xml.substring(start, end).trim();
							}
						}
					}
				}
			}

			StringReader reader = new StringReader(xml);
			XmlPullParser xPPullParser = SyncUtilMethods.getXPPFromInputStream(reader);
			// Starts the parse with bRet false, so success needs positive evidence from the reply.
			bRet = false;
			int eventType = xPPullParser.getEventType();
			String eleName;
			while (eventType != XmlPullParser.END_DOCUMENT) {

				eleName = xPPullParser.getName();
				if (eventType == XmlPullParser.START_TAG) {

					eleName = xPPullParser.getName();

					if (syncType == SYNC_TYPE.ATLAS_NET) {

						if (eleName.equals("success")) {
							eventType = xPPullParser.next();
							String text = xPPullParser.getText();
							bRet = text.equalsIgnoreCase("true");
						} else if (eleName.equals("error")) {
							eventType = xPPullParser.next();
							lastError = xPPullParser.getText();
							bRet = false;
						}
					} else if (syncType == SYNC_TYPE.MOBILE_MOVER) {

						// In the SOAP 1.1 style, seeing the
						// <SaveIGCSyncOrderWithReloCRMSettingsResult> start tag is enough for
						// success, whatever it contains; a faultstring copies its text into
						// lastError and sets false.
						if (eleName.equals(methodName + "Result")) {
							bRet = true;
						} else if (eleName.equals("faultstring")) {
							eventType = xPPullParser.next();
							lastError = xPPullParser.getText();
							bRet = false;
						}
					}
				}
				eventType = xPPullParser.next();
			}

			// results gets the reply text whether or not the upload succeeded.
			results.set(xml);
		} catch (Exception e) {
			// An exception sets results to the message, and bRet keeps the value it had when the
			// exception was thrown.
			xml = "Android Exception: " + e.getLocalizedMessage();
			results.set(xml);
		}
		return bRet;
	}

	/**
	 * Fetches the stored images of one room, item or location for an order. It returns them parsed
	 * by CustomerXML.parseImages, or an empty array on any failure or when there is no payload; it
	 * never returns null.
	 */
	public static ImageDownload[] downloadImages(long imageID, short imageType, String orderNumber, String agencyCode, short interstateFlag, Context context) {
		String methodName = "";
		ImageDownload[] images;
		SYNC_TYPE syncType = getSyncType();

		// An imageType other than ROOM, ITEM or LOCATION leaves methodName empty, so the request
		// names no method and the reply ends up as an empty array.
		switch (imageType) {
			case ImageType.ROOM:
				methodName = syncType == SYNC_TYPE.ATLAS_NET ? GET_ROOM_IMAGES_METHOD_ATLAS : GET_ROOM_IMAGES_METHOD;
				break;

			case ImageType.ITEM:
				methodName = syncType == SYNC_TYPE.ATLAS_NET ? GET_ITEM_IMAGES_METHOD_ATLAS : GET_ITEM_IMAGES_METHOD;
				break;

			case ImageType.LOCATION:
				methodName = syncType == SYNC_TYPE.ATLAS_NET ? GET_LOCATION_IMAGES_METHOD_ATLAS : GET_LOCATION_IMAGES_METHOD;
				break;

		}

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>");
			sb.append("<");
			sb.append(methodName);
			sb.append(" xmlns=\"");
			// The body namespace here is always the http form, even in builds where NAMESPACE,
			// which is used for the SOAPAction header, is the https form.
			sb.append("http://AICloudService.ServiceModel");
			sb.append("\">");
			sb.append("<regNumber>");
			sb.append(CustomerXML.protectSpecialCharacters(orderNumber));
			sb.append("</regNumber>");
			sb.append("<imageID>");
			sb.append(String.valueOf(imageID));
			sb.append("</imageID>");
			sb.append("<agencyCode>");
			sb.append(CustomerXML.protectSpecialCharacters(agencyCode));
			sb.append("</agencyCode>");
			sb.append("<isInterstate>");
			// isInterstate is true only when interstateFlag is 0; any other value sends false.
			sb.append((interstateFlag == 0) ? "true" : "false");
			sb.append("</isInterstate>");

			sb.append("</");
			sb.append(methodName);
			sb.append(">");
			sb.append("</s:Body></s:Envelope>");
			String xml = sb.toString();

			URL url = new URL(getSyncUrl(context, getSyncType(), MMApplication.getVanlineID()));

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (connection instanceof HttpsURLConnection) {
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, null, new SecureRandom());
				HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
				httpsConnection.setSSLSocketFactory(sc.getSocketFactory());
			}
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);

			if (getSyncType() == SYNC_TYPE.ATLAS_NET) {

				connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
			} else {

				connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");
				connection.setRequestProperty("SOAPAction", NAMESPACE + "/ISyncService/" + methodName);
			}

			connection.connect();

			OutputStream os = connection.getOutputStream();
			os.write(xml.getBytes());

			connection.getResponseCode();

			InputStream nis = connection.getInputStream();

			xml = inputStreamToString(nis);

			// The payload between the Result tags is Base64-decoded into image XML. There is no
			// faultstring check here, so a fault reply simply has no Result tag and gives an empty
			// array.
			int start = xml.indexOf("<" + methodName + "Result>");
			int startSize = ("<" + methodName + "Result>").length();
			int drop = startSize + start;

			if (start != -1) {
				int end = xml.indexOf("</" + methodName + "Result>");

				if (end != -1 && end > drop) {
					byte[] bytes = Base64.decode(xml.substring(drop, end));

					xml = new String(bytes);
					List<ImageDownload> imgList = CustomerXML.parseImages(xml);
					images = imgList.toArray(new ImageDownload[imgList.size()]);
				} else images = new ImageDownload[0];

			} else images = new ImageDownload[0];
		} catch (Exception e) {

			images = new ImageDownload[0];
		}

		return images;
	}

	/**
	 * Uploads one image of the given type for the customer's order. It returns true when the
	 * worker's reply has no faultstring, and puts fault text, an exception message or an empty
	 * string in results.
	 */
	public static boolean uploadImage(byte[] imageDetails, short imageType, String fileName, String agencyCode, Customer customer,
									  int carrierID, PVODriver orderDriver, String regString, Integer imageSequence, Context context, AtomicReference<String> results) {
		boolean bRet = false;
		String methodName = "";
		String sRet = "";
		SYNC_TYPE syncType = getSyncType();
		String orderNumber = customer.getOrderNumber();
		short pricingMode = customer.getPricingMode();
		// regStringXML names the element that carries regString: roomName for rooms, barcode for
		// items, locType for locations and weightTicketData for weight tickets.
		String regStringXML = "roomName";   // default for room images

		switch (imageType) {
			case ImageType.ROOM:
				methodName = syncType == SYNC_TYPE.ATLAS_NET ? IMAGE_ROOM_METHOD_ATLAS : IMAGE_ROOM_METHOD;
				break;

			case ImageType.ITEM:
				methodName = syncType == SYNC_TYPE.ATLAS_NET ? IMAGE_ITEM_METHOD_ATLAS : IMAGE_ITEM_METHOD;
				regStringXML = "barcode";
				break;

			case ImageType.DESTINATION_ROOM:
				methodName = IMAGE_UNLOAD_ROOM_METHOD;
				regStringXML = "roomName";
				break;

			case ImageType.LOCATION:
				methodName = syncType == SYNC_TYPE.ATLAS_NET ? IMAGE_LOCATION_METHOD_ATLAS : IMAGE_LOCATION_METHOD;
				regStringXML = "locType";
				break;

			// Bulky damage images are never sent, and the call still reports success.
			case ImageType.PVO_BULKY_DAMAGE:
				return true;

			// Weight tickets fail without any request when they are disabled or the sync type is
			// ATLAS_NET.
			case ImageType.WEIGHT_TICKET:
				if (AppFunctionality.disableWeightTickets() || syncType == SYNC_TYPE.ATLAS_NET) {
					return false;
				} else {
					regStringXML = "weightTicketData";
					methodName = IMAGE_WEIGHT_TICKET_METHOD;
					break;
				}
			// Any other image type fails without any request.
			default:
				return false;
		}

		try {

			if (syncType == SYNC_TYPE.ATLAS_NET) {
				sRet = uploadInterstateImageWorker(imageDetails, orderNumber, regStringXML, regString, fileName,
						NAMESPACE_ATLAS, methodName, getSyncUrl(context, syncType, MMApplication.getVanlineID()), imageSequence);
			} else {
				// A clientId of -1 is passed to the order request builder for image uploads.
				String orderRequestXML = CustomerXML.getOrderRequestXML(orderNumber, pricingMode, agencyCode, carrierID, context, orderDriver, -1);
				sRet = uploadImageWorkerByRequest(imageDetails, orderRequestXML, regStringXML, regString,
						fileName, methodName, imageSequence, context);
			}

			// Any non-null reply without faultstring counts as success, even an HTML error page or
			// an empty string; a worker exception gives null, which skips this branch and leaves
			// bRet false.
			if (sRet != null && !sRet.toLowerCase().contains("faultstring")) {
				sRet = "";
				bRet = true;
			} else if (!AndroidUtils.isStringNullOrEmpty(sRet)) {
				try {
					StringReader reader = new StringReader(sRet);
					XmlPullParser xPPullParser = SyncUtilMethods.getXPPFromInputStream(reader);
					int eventType = xPPullParser.getEventType();

					while (eventType != XmlPullParser.END_DOCUMENT) {

						if (eventType == XmlPullParser.START_TAG) {

							if (xPPullParser.getName().equals("faultstring")) {
								eventType = xPPullParser.next();
								sRet = xPPullParser.getText();
							}
						}
						eventType = xPPullParser.next();
					}
				} catch (Exception e) {
					sRet = "";
				}
			} else {
				sRet = "";
			}

		} catch (Exception e) {
			// getMessage can be null here; the null check when results is set turns that into an
			// empty string.
			sRet = e.getMessage();
			bRet = false;
		}

		results.set(sRet == null ? "" : sRet);
		return bRet;
	}

	/**
	 * Sends one image in the SOAP 1.2 style and returns the reply, decoded from its Result element
	 * when one is found, or null on any exception.
	 */
	private static String uploadInterstateImageWorker(byte[] imageDetails, String orderNumber, String elementName, String elementValue,
													  String fileName, String namespace, String method, String serverUrl, Integer imageSequence) {
		String result = null;
		String xml;
		try {
			String base64Details = Base64.encodeBytes(imageDetails);

			StringBuilder sb = new StringBuilder();
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			sb.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
			sb.append("<soap12:Body>");
			sb.append("<");
			sb.append(method);
			sb.append(" xmlns=\"");
			sb.append(namespace);
			sb.append("\">");

			sb.append("<interstateRegNum>");
			sb.append(orderNumber);
			sb.append("</interstateRegNum>");

			sb.append("<");
			sb.append(elementName);
			sb.append(">");
			sb.append(elementValue);
			sb.append("</");
			sb.append(elementName);
			sb.append(">");

			// sequence is sent only when imageSequence is not null.
			if (imageSequence != null) {
				sb.append("<sequence>");
				sb.append(imageSequence);
				sb.append("</sequence>");
			}

			sb.append("<fileName>");
			sb.append(fileName);
			sb.append("</fileName>");

			sb.append("<imageDetails>");
			sb.append(base64Details);
			sb.append("</imageDetails>");
			sb.append("</");
			sb.append(method);
			sb.append(">");
			sb.append("</soap12:Body>");
			sb.append("</soap12:Envelope>");

			xml = sb.toString();

			URL url = new URL(serverUrl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (connection instanceof HttpsURLConnection) {
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, null, new SecureRandom());
				HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
				httpsConnection.setSSLSocketFactory(sc.getSocketFactory());
			}
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);


			// Even though serverUrl comes from the caller, the headers follow getSyncType.
			if (getSyncType() == SYNC_TYPE.ATLAS_NET) {

				connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
			} else {

				connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");
				connection.setRequestProperty("SOAPAction", NAMESPACE + "/ISyncService/" + method);
			}

			// No explicit connect call is needed; getOutputStream opens the connection.
			OutputStream os = connection.getOutputStream();
			os.write(xml.getBytes());

			InputStream nis = connection.getInputStream();

			xml = inputStreamToString(nis);

			// This test is broader than faultstring: any reply containing fault in any letter case
			// is returned undecoded, so uploadImage can then look for its faultstring.
			if(!xml.toLowerCase().contains("fault")) {
				int start = xml.indexOf("<" + method + "Result>");
				int startSize = ("<" + method + "Result>").length();
				int drop = startSize + start;

				if (start != -1) {
					int end = xml.indexOf("</" + method + "Result>");

					if (end != -1 && end > drop) {
						byte[] bytes = Base64.decode(xml.substring(drop, end));
						xml = new String(bytes);
					}
				}
			}

			// When there is no Result element or it is empty, the raw reply is returned as it
			// came.
			result = xml;
		} catch (Exception e) {
			// a failed upload is reported as null
		}
		return result;
	}

	/**
	 * Sends one image in the SOAP 1.1 style with the order request XML in front and returns the
	 * raw, undecoded reply, or null on any exception.
	 */
	private static String uploadImageWorkerByRequest(byte[] imageBytes, String orderRequestXML, String tagName, String regNumValue,
													 String fileName, String method, Integer imageSequence, Context context) {
		String result = null;
		String xml;
		try {
			// Weight ticket uploads Base64-encode regNumValue before inserting it, while other
			// image types send it as plain text.
			boolean isWeightTicket = method.equals(IMAGE_WEIGHT_TICKET_METHOD);

			StringBuilder sb = new StringBuilder();
			// Newlines between elements are only whitespace in the XML and do not change what the
			// server reads.
			sb.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>\n");
			sb.append("<");
			sb.append(method);
			sb.append(" xmlns=\"");
			sb.append(NAMESPACE);
			sb.append("\">");
			sb.append("\n");
			sb.append(orderRequestXML);

			sb.append("<");
			sb.append(tagName);
			sb.append(">");
			if (isWeightTicket) regNumValue = Base64.encodeBytes(regNumValue.getBytes());
			sb.append(regNumValue);
			sb.append("</");
			sb.append(tagName);
			sb.append(">");
			sb.append("\n");
			sb.append("<fileName>");
			sb.append(fileName);
			sb.append("</fileName>");
			sb.append("\n");

			if (imageSequence != null) {
				sb.append("<sequence>");
				sb.append(imageSequence.toString());
				sb.append("</sequence>");
				sb.append("\n");
			}

			sb.append("<imageDetails>");
			sb.append(Base64.encodeBytes(imageBytes));
			sb.append("</imageDetails>");
			sb.append("\n");

			sb.append("</");
			sb.append(method);
			sb.append(">");
			sb.append("\n");

			sb.append("</s:Body>\n</s:Envelope>");

			xml = sb.toString();

			URL url = new URL(getSyncUrl(context, getSyncType(), MMApplication.getVanlineID()));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (connection instanceof HttpsURLConnection) {
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, null, new SecureRandom());
				HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
				httpsConnection.setSSLSocketFactory(sc.getSocketFactory());
			}
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", NAMESPACE + "/ISyncService/" + method);

			OutputStream os = connection.getOutputStream();
			os.write(xml.getBytes());

			InputStream nis = connection.getInputStream();

			// The reply is handed back undecoded; uploadImage only checks it for faultstring.
			result = inputStreamToString(nis);
		} catch (Exception e) {
			// a failed upload is reported as null
		}

		return result;

	}

	/**
	 * Reads the whole stream as text with the platform default charset, joins the lines with no
	 * separator, trims the result and closes the stream. Returns null if reading fails, and
	 * callers that then call methods on the result end up in their catch blocks.
	 */
	public static String inputStreamToString(InputStream is) {
		try {
			long begin = System.currentTimeMillis();
			StringBuilder sb = new StringBuilder();
			// Both branches give the same text: one uses readLine before API 24 (N), and the other
			// uses BufferedReader.lines, which is used only on API 24 and later.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String line;
				while ((line = br.readLine()) != null) {
					// readLine drops the line terminators, so "a\nb" comes back as "ab"; this also
					// keeps Base64 payloads that contain line breaks in one piece.
					sb.append(line);
				}
			} else {
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				Stream<String> stream = br.lines();
				stream.forEach(sb::append);
			}
			is.close();
			long took = System.currentTimeMillis() - begin;
			// Logs the read time under the SurveyImageDownload tag at error level for every call,
			// whatever called it.
			Log.e("SurveyImageDownload", "Took " + took + "ms");
			return sb.toString().trim();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Tells the Atlas service to record the actual pickup or delivery date for a shipment. Returns
	 * true when the reply contains an UpdateActualDateResult element and puts the raw reply, fault
	 * text or exception message in results.
	 */
	public static boolean updateActualDate(String driverNumber, String agencyCode, String orderNumber, boolean isPickup, AtomicReference<String> results) {

		SYNC_TYPE syncType = getSyncType();

		// For any sync type other than ATLAS_NET, it returns false at once with no request, and
		// results is left untouched.
		if (syncType != SYNC_TYPE.ATLAS_NET) return false;

		String xml;
		boolean bRet = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			sb.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">");
			sb.append("<soap12:Body>");
			sb.append("<");
			sb.append(UPDATE_ACTUAL_DATE_METHOD_ATLAS);

			sb.append(" xmlns=\"");
			sb.append(NAMESPACE_ATLAS);
			sb.append("\">");

			sb.append("<driverNumber>");
			sb.append(CustomerXML.protectSpecialCharacters(driverNumber));
			sb.append("</driverNumber>");

			sb.append("<agencyCode>");
			sb.append(CustomerXML.protectSpecialCharacters(agencyCode));
			sb.append("</agencyCode>");

			sb.append("<shipmentID>");
			sb.append(CustomerXML.protectSpecialCharacters(orderNumber));
			sb.append("</shipmentID>");

			sb.append("<pickup>");
			sb.append(isPickup ? "true" : "false");
			sb.append("</pickup>");

			sb.append("</");
			sb.append(UPDATE_ACTUAL_DATE_METHOD_ATLAS);
			sb.append(">");

			sb.append("</soap12:Body>");
			sb.append("</soap12:Envelope>");

			xml = sb.toString();

			// No Context parameter is taken, so the application context is used to look up the
			// beta override.
			URL url = new URL(getSyncUrl(MMApplication.getAppContext(), syncType, MMApplication.getVanlineID()));

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (connection instanceof HttpsURLConnection) {
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, null, new SecureRandom());
				HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
				httpsConnection.setSSLSocketFactory(sc.getSocketFactory());
			}
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);

			connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");

			connection.connect();

			OutputStream os = connection.getOutputStream();
			os.write(xml.getBytes());

			connection.getResponseCode();

			InputStream nis = connection.getInputStream();
			xml = inputStreamToString(nis);

			StringReader reader = new StringReader(xml);
			XmlPullParser xPPullParser = SyncUtilMethods.getXPPFromInputStream(reader);
			int eventType = xPPullParser.getEventType();
			String eleName;

			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG) {

					eleName = xPPullParser.getName();

					// Fault text replaces the reply in results but does not clear bRet, so a reply
					// with both a Result element and a fault still returns true.
					if (eleName.equals("faultstring")) {
						eventType = xPPullParser.next();
						xml = xPPullParser.getText();
					} else if (eleName.equals(UPDATE_ACTUAL_DATE_METHOD_ATLAS + "Result")) {
						bRet = true;
					}
				}
				eventType = xPPullParser.next();
			}
		} catch (Exception e) {
			xml = "Android Exception: " + e.getLocalizedMessage();
		}

		results.set(xml);

		return bRet;
	}

	/**
	 * Builds the service URL. A beta "add" value, when set, replaces the host; otherwise the
	 * built-in host is picked by sync type, then van line, then build flavor. The service path is
	 * always added for the sync type.
	 */
	private static String getSyncUrl(Context context, SYNC_TYPE syncType, int vanLineID) {

		AppFunctionality.BetaPassword uriData = AppFunctionality.hasBetaPassword(context, "add");

		String uriBase;
		// The built-in hosts are used when there is no "add" beta entry or its value is null or
		// empty.
		if (uriData == null || AndroidUtils.isStringNullOrEmpty(uriData.value())) {
			// The Atlas types return here directly, without going through ServerAddress.of;
			// MOBILE_MOVER has no case and falls through to the van line choice.
			switch (syncType) {
				case ATLAS_NET:
					uriBase = SYNC_SERVER_ATLAS;
					return uriBase + SYNC_SERVICE_PATH_ATLAS;

				case ATLAS_NET_CANADA:
					uriBase = SYNC_DEV_SERVER_ATLAS_CANADA;

					uriData = AppFunctionality.hasBetaPassword(context, "cnbeta");
					if (uriData != null && !AndroidUtils.isStringNullOrEmpty(uriData.password())){

						return uriBase + SYNC_SERVICE_PATH_ATLAS_CANADA_BETA;
					} else
						return uriBase + SYNC_SERVICE_PATH_ATLAS_CANADA;
			}

			// van line 2 has its own sync server
			if (vanLineID == VanLine.ARPIN) {
				uriBase = SYNC_SERVER_ARPIN;
			} else if (AppFunctionality.isSirvaFlavor()) {
				uriBase = SYNC_SERVER_SIRVA;
			} else {
				uriBase = SYNC_SERVER;
			}
			// Example: on a non-SIRVA build with a van line other than ARPIN, the result is
			// SYNC_SERVER followed by /AISyncService/SyncService.svc, which is then passed through
			// ServerAddress.of.
			uriBase += SYNC_SERVICE_PATH;

		} else {
			uriBase = uriData.value();
			if (uriBase.contains(" ")) {
				uriBase = uriBase.substring(uriBase.indexOf(" ") + 1);
			}
			// A value with no scheme gets https only when it ends in :443, and http otherwise; a
			// value that already starts with http is left as it is.
			if (!uriBase.startsWith("http")) {
				if (uriBase.endsWith(":443")) {
					uriBase = "https://" + uriBase;
				} else {
					uriBase = "http://" + uriBase;
				}
			}
			switch (syncType) {
				case ATLAS_NET:
					return uriBase + SYNC_SERVICE_PATH_ATLAS;
				case ATLAS_NET_CANADA:

					uriData = AppFunctionality.hasBetaPassword(context, "cnbeta");
					if (uriData != null && !AndroidUtils.isStringNullOrEmpty(uriData.password())){
						uriBase += SYNC_SERVICE_PATH_ATLAS_CANADA_BETA;
					} else uriBase += SYNC_SERVICE_PATH_ATLAS_CANADA;
					break;
				default:
					break;
			}
			uriBase += SYNC_SERVICE_PATH;
		}
		// Only the MOBILE_MOVER path and the override path go through ServerAddress.of before
		// being returned.
		return ServerAddress.of(uriBase);
	}

	/**
	 * Downloads the pre-ship checklist lines for an agency. It returns the list found inside
	 * checklist_download, null for ATLAS_NET or when no checklist element is seen, and whatever
	 * had been collected if parsing fails.
	 */
	public static List<String> downloadPreShipChecklist(SQLiteDatabase db, String agencyCode, Context context) {
		SYNC_TYPE syncType = getSyncType();
		if (syncType == SYNC_TYPE.ATLAS_NET) return null;

		List<String> items = null;
		try {

			String crmSettingsXML = CustomerXML.getCRMSettingsXML(db);

			// The request has the CRM settings from db followed by the escaped agency code; a null
			// agencyCode is joined into the string as the text null.
			String xml = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + "<" + GET_PRESHIP_CHECKLIST_METHOD + " xmlns=\"" +
					NAMESPACE + "\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">" +
					crmSettingsXML +
					"<agencyCode>" + (agencyCode != null ? CustomerXML.protectSpecialCharacters(agencyCode) : agencyCode) + "</agencyCode>" +
					"</" + GET_PRESHIP_CHECKLIST_METHOD + ">" + "</s:Body></s:Envelope>";

			URL url = new URL(getSyncUrl(context, syncType, BusinessRules.getVanLineId(db)));

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (connection instanceof HttpsURLConnection) {
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, null, new SecureRandom());
				HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
				httpsConnection.setSSLSocketFactory(sc.getSocketFactory());
			}
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);

			if (syncType == SYNC_TYPE.ATLAS_NET) {

				connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
			} else {

				connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");
				connection.setRequestProperty("SOAPAction", NAMESPACE + "/ISyncService/" + GET_PRESHIP_CHECKLIST_METHOD);
			}

			connection.connect();

			OutputStream os = connection.getOutputStream();
			os.write(xml.getBytes());

			connection.getResponseCode();

			InputStream nis = connection.getInputStream();
			xml = inputStreamToString(nis);

			// A reply without faultstring is decoded from its Result element and reduced to the
			// text inside <IGCSync>. A fault reply is parsed as it is, so items stays null.
			if (!xml.toLowerCase().contains("faultstring")) {
				int start = xml.indexOf("<" + GET_PRESHIP_CHECKLIST_METHOD + "Result>");
				int startSize = ("<" + GET_PRESHIP_CHECKLIST_METHOD + "Result>").length();
				int drop = startSize + start;

				if (start != -1) {
					int end = xml.indexOf("</" + GET_PRESHIP_CHECKLIST_METHOD + "Result>");

					if (end != -1 && end > drop) {
						byte[] bytes = Base64.decode(xml.substring(drop, end));
						xml = new String(bytes).trim();

						String find_start = "<IGCSync>";
						String find_end = "</IGCSync>";

						start = xml.indexOf(find_start);
						if (start != -1) {
							end = xml.indexOf(find_end);
							start += find_start.length();
							if (end != -1 && end > start) {
								xml = xml.substring(start, end).trim();
							}
						}
					}
				}
			}

			XmlPullParser xPPullParser = SyncUtilMethods.getXPPFromInputStream(new StringReader(xml));
			int eventType = xPPullParser.getEventType();
			String eleName = "";

			// items is created at the checklist_download start tag, and each checklist_item adds
			// the text that follows it. A checklist_item that comes before checklist_download
			// causes an exception and the method returns null.
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
					case XmlPullParser.START_TAG:

						eleName = xPPullParser.getName();
						switch (eleName) {
							case "checklist_download":
								items = new ArrayList<>();
								break;
							case "checklist_item":
								eventType = xPPullParser.next();
								items.add(xPPullParser.getText());
								break;
						}
						break;
					case XmlPullParser.END_TAG:

						// The method returns as soon as checklist_download closes, so anything
						// after it in the reply is ignored.
						if (xPPullParser.getName().equals("checklist_download")) {

							return items;

						}
				}
				eventType = xPPullParser.next();
			}
		} catch (Exception e) {
			// return whatever was collected before the failure
		}
		return items;
	}

	/**
	 * Fetches one document by id and returns the text between the Result tags, which is still
	 * Base64-encoded. It returns the fault message when the reply has a faultstring, or a prefixed
	 * exception message on failure.
	 */
	public static String downloadSurveyImage(String documentID, Context context) {
		SYNC_TYPE syncType = getSyncType();
		String xml;
		try {
			// documentID is inserted into the envelope without escaping.
			xml = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>" + "<" + GET_DOCUMENT_BY_ID_METHOD + " xmlns=\"" +
					NAMESPACE + "\">" +
					"<documentID>" + documentID + "</documentID>" +
					"</" + GET_DOCUMENT_BY_ID_METHOD + ">" + "</s:Body></s:Envelope>";
			
			URL url = new URL(getSyncUrl(context, syncType, MMApplication.getVanlineID()));
			
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			if (connection instanceof HttpsURLConnection) {
				SSLContext sc = SSLContext.getInstance("TLS");
				sc.init(null, null, new SecureRandom());
				HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
				httpsConnection.setSSLSocketFactory(sc.getSocketFactory());
			}
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			
			if (syncType == SYNC_TYPE.ATLAS_NET) {
				
				connection.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
			} else {
				
				connection.setRequestProperty("Content-type", "text/xml; charset=utf-8");
				connection.setRequestProperty("SOAPAction", NAMESPACE + "/ISyncService/" + GET_DOCUMENT_BY_ID_METHOD);
			}
			
			connection.connect();
			
			OutputStream os = connection.getOutputStream();
			os.write(xml.getBytes());
			
			connection.getResponseCode();
			
			InputStream nis = connection.getInputStream();
			xml = inputStreamToString(nis);
			
			// No decoding is done here, so the caller gets the Base64 text between the Result
			// tags; if those tags are missing or empty, the caller gets the whole raw reply.
			if (!xml.toLowerCase().contains("faultstring")) {
				int start = xml.indexOf("<" + GET_DOCUMENT_BY_ID_METHOD + "Result>");
				int startSize = ("<" + GET_DOCUMENT_BY_ID_METHOD + "Result>").length();
				int drop = startSize + start;
				
				if (start != -1) {
					int end = xml.indexOf("</" + GET_DOCUMENT_BY_ID_METHOD + "Result>");
					
					if (end != -1 && end > drop) {
						xml = xml.substring(drop, end);
					}
				}
			} else {
				StringReader reader = new StringReader(xml);
				XmlPullParser xPPullParser = SyncUtilMethods.getXPPFromInputStream(reader);
				int eventType = xPPullParser.getEventType();
				
				while (eventType != XmlPullParser.END_DOCUMENT) {
					
					if (eventType == XmlPullParser.START_TAG) {
						
						if (xPPullParser.getName().equals("faultstring")) {
							eventType = xPPullParser.next();
							xml = xPPullParser.getText();
						}
					}
					eventType = xPPullParser.next();
				}
			}
		} catch (MalformedURLException e) {
			xml = "Malformed Exception: " + e.getLocalizedMessage();
		} catch (NoSuchAlgorithmException e) {
			
			xml = "NoSuchAlgorithm Exception: " + e.getLocalizedMessage();
		} catch (XmlPullParserException e) {
			
			xml = "XmlPullParser Exception: " + e.getLocalizedMessage();
		} catch (ProtocolException e) {
			
			xml = "Protocol Exception: " + e.getLocalizedMessage();
		} catch (KeyManagementException e) {
			
			xml = "KeyManagement Exception: " + e.getLocalizedMessage();
		} catch (IOException e) {
			
			xml = "IO Exception: " + e.getLocalizedMessage();
		} catch (Exception e) {
			
			xml = "Generic Exception: " + e.getLocalizedMessage();
		}
		
		// Logs the full returned text at debug level, including a large Base64 document.
		Log.d("GetDocIDResults", xml);
		return xml;
	}

}
