/*
 * Wraps a report-printing SOAP service: it lists the reports for a van line id, fetches one PVO
 * report option, submits report XML, emails a report, and emails a zipped set of PDFs. The list
 * and PVO calls send a ksoap2 envelope, Base64-decode the reply, drop its first 21 characters and
 * hand the rest to ReportOptionXML, which builds ReportOption objects carrying a service address.
 * The submit and email calls post to that address, so a ReportOption from getAvailableReports or
 * getPVOReport is normally obtained first. emailReportPDFs builds its SOAP 1.2 envelope by hand
 * and streams it over HttpURLConnection so it can report progress. IO and XML parse failures are
 * caught and returned as null, an empty string or an unsuccessful result rather than thrown.
 */
package com.bridalor.crt.utils.nonCRTutils;

import android.util.Log;

import com.bridalor.crt.Base64;
import com.bridalor.crt.data.model.CRTReport;
import com.bridalor.crt.data.model.ReportOption;
import com.bridalor.crt.ui.CRTReportsActivity;
import com.bridalor.crt.utils.CRTUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PrintReportAdapter {
	private static final String 	TAG 					= "PrintReportAdapter";
	/**
	 * Endpoint for the report list calls only, passed through ServerAddress.of before use; the PVO
	 * and email calls use getPVOReportUrl or the address carried by a ReportOption.
	 */
	private static final String 	PROD_URL 				= "https://print.reports.example/base/ReportingService.asmx";
	/**
	 * Compared with CRTReportsActivity.getSirvaEnvironment(); only this value selects the
	 * production directory here and the production bcc mailbox in ReportOptionXML, and every other
	 * value gets the QA ones.
	 */
	public static final int 		SIRVA_PROD_ENV = 2;
	/**
	 * Used both as the namespace of each SOAP element and, with a method name appended, as the
	 * SOAPAction, e.g. NAMESPACE + "GetReport" is the action for submitPVOReport.
	 */
	public static final String 		NAMESPACE 				= "http://reports.example/PrintService/";
	public static final String 		METHOD_GETREPORT 				= "GetReport";
	public static final String 		METHOD_EMAILREPORT 				= "EmailReport";
	public static final String METHOD_EMAILREPORT_PDFS = "EmailReportPDFs";
	public static final String 		METHOD_GETAVAILABLEREPORTS 				= "GetAvailableReports";
	public static final String 		METHOD_GETAVAILABLEREPORTSCHECKCUSTOM 	= "GetAvailableReportsCheckCustom";
	public static final String 		METHOD_GETPVOREPORT 	= "GetPVOReport";

	/**
	 * getPVOReportUrl joins server, directory and service path in that order, so the server's
	 * trailing slash and the service's leading slash give one separator on each side of the
	 * directory.
	 */
	public static final String PVOREPORTS_SERVER_URL = "https://print.reports.example/";
	public static final String PVOREPORTS_SERVICE_URL = "/ReportingService.asmx";
	public static final String PVOREPORTS_DIRECTORY_URL_QA = "PVOBeta2";
	public static final String PVOREPORTS_DIRECTORY_URL_PROD = "PVOReports";

	/**
	 * A null checkCustom selects the plain GetAvailableReports method.
	 */
	public static ReportOption[] getAvailableReports(int vanLineId) {
		return getAvailableReports(vanLineId, null);
	}

	/**
	 * Any non-empty checkCustom switches to GetAvailableReportsCheckCustom, but its content is
	 * never sent; only the van line id goes in the request. Returns null on an IO or parse failure
	 * and an empty array when the reply holds no report elements.
	 */
	public static ReportOption[] getAvailableReports(int vanLineId, String checkCustom) {
		try {
			SoapObject soap;			
			
			if(CRTUtils.isStringNullOrEmpty(checkCustom))
			{
				soap = new SoapObject(NAMESPACE, METHOD_GETAVAILABLEREPORTS);
			}
			else
			{
				soap = new SoapObject(NAMESPACE, METHOD_GETAVAILABLEREPORTSCHECKCUSTOM);
			}
			
			soap.addProperty("vanLineId", vanLineId);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);		
			// dotNet mode is set on every ksoap2 envelope in this class, matching the .asmx
			// service it calls.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soap);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(com.syrario.igcmobilemover.businesslogic.ServerAddress.of(PROD_URL));
		
			// The action must name the same method chosen for the SoapObject above, so both
			// branches test the same condition.
			if(CRTUtils.isStringNullOrEmpty(checkCustom))
			{
				androidHttpTransport.call(NAMESPACE + PrintReportAdapter.METHOD_GETAVAILABLEREPORTS, envelope);
			}
			else
			{
				androidHttpTransport.call(NAMESPACE + PrintReportAdapter.METHOD_GETAVAILABLEREPORTSCHECKCUSTOM, envelope);
			}
            
			String result = envelope.getResponse().toString();
						
			// The reply is Base64 text; the decoded bytes become a String with the platform
			// default charset.
			byte[] b = Base64.decode(result);
			
            	String sb = new String(b);
	            // The first 21 characters of the decoded text are dropped and only the remainder
	            // is parsed.
	            sb = sb.substring(21);
	            
	            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
	            pullParserFactory.setNamespaceAware(true);
	            XmlPullParser parser = pullParserFactory.newPullParser();
	            parser.setInput(new StringReader(sb));
	            return ReportOptionXML.getReportOptionsFromXML(parser);
		} catch(IOException iexc) {
		}
		catch(XmlPullParserException iexc)
		{

		}
		
		return null;
	}

	/**
	 * Fetches the definition of one reportId from the environment-specific PVO service and returns
	 * only the first parsed option, or null when the reply has none or a call fails.
	 */
	public static ReportOption getPVOReport(int vanLineId, int reportId) {
		ReportOption op = null;
		try {
			SoapObject soap = new SoapObject(NAMESPACE, METHOD_GETPVOREPORT);			
			soap.addProperty("vanLineId", vanLineId);
			soap.addProperty("reportID", reportId);
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);		
			envelope.dotNet = true;
			envelope.setOutputSoapObject(soap);
			
			final String pvoReportLocation = PrintReportAdapter.getPVOReportUrl();
			
			HttpTransportSE androidHttpTransport = new HttpTransportSE(pvoReportLocation);		
			androidHttpTransport.call(NAMESPACE + PrintReportAdapter.METHOD_GETPVOREPORT, envelope);
            
			String result = envelope.getResponse().toString();
						
			byte[] b = Base64.decode(result);
			
        	String sb = new String(b);
            sb = sb.substring(21);
            
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            pullParserFactory.setNamespaceAware(true);
            XmlPullParser parser = pullParserFactory.newPullParser();
            parser.setInput(new StringReader(sb));
				
			ReportOption[] reportOptions = ReportOptionXML.getReportOptionsFromXML(parser);

				// When the reply's reports element gave no address, the option falls back to the
				// URL it was fetched from, so later submit and email calls post to that same
				// service.
				if(reportOptions != null && reportOptions.length > 0 && CRTUtils.isStringNullOrEmpty(reportOptions[0].getServiceAddress()))
					reportOptions[0].setServiceAddress(pvoReportLocation);

				if(reportOptions != null && reportOptions.length > 0)
					op = reportOptions[0];
		} catch(IOException iexc) {
		} catch(XmlPullParserException iexc) {
		}
		
		return op;
	}
	
	/**
	 * Sends the report XML Base64-encoded as byteArray under GetReport to the option's own service
	 * address and returns the decoded reply as text, so getServiceAddress() must already be set.
	 * Returns an empty string on an IO or SOAP parse failure.
	 */
	public static String submitPVOReport(ReportOption reportOption, String xml) {
		try {
 		   SoapObject soap = new SoapObject(NAMESPACE, METHOD_GETREPORT);

			Log.i("XXXXXXXXXXXXXXXXXX", xml);
 		   String b64 = Base64.encodeBytes(xml.getBytes());
 		   soap.addProperty("reportID", reportOption.getReportID());
 		   soap.addProperty("byteArray", b64);
 		
 		    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);			
 		    envelope.dotNet = true;
 		    envelope.setOutputSoapObject(soap);
 		   
 		   HttpTransportSE androidHttpTransport = new HttpTransportSE(reportOption.getServiceAddress());			
 		   androidHttpTransport.call(NAMESPACE + PrintReportAdapter.METHOD_GETREPORT, envelope);
 		   
 		    
 		   String result = envelope.getResponse().toString();

 		   byte[] b = Base64.decode(result);
 		   String sb = new String(b);

			return sb;
  		} catch(IOException iexc) {
  		} catch(XmlPullParserException iexc) {
  		}
		
		return "";
	}
	
	/**
	 * Same request as submitPVOReport under EmailReport plus optional fields: the recipient string
	 * is Base64-encoded like the XML, while subject and body go as plain text, and each is left
	 * out when null or empty. Returns the decoded reply bytes, or null on failure.
	 */
	public static byte[] emailReport(ReportOption reportOption,
		String xml, String emails, String subject, String body) {
		
		try {
			SoapObject soap = new SoapObject(NAMESPACE, METHOD_EMAILREPORT);
			String b64 = Base64.encodeBytes(xml.getBytes());
			soap.addProperty("reportID", reportOption.getReportID());
			soap.addProperty("byteArray", b64);
			
			if(!CRTUtils.isStringNullOrEmpty(emails))	
			{
				b64 = Base64.encodeBytes(emails.getBytes());
				soap.addProperty("emailAddresses", b64);
			}
			
			if(!CRTUtils.isStringNullOrEmpty(subject))
				soap.addProperty("subject", subject);
			
			if(!CRTUtils.isStringNullOrEmpty(body))
				soap.addProperty("body", body);
		
		   	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);			
		    envelope.dotNet = true;
		    envelope.setOutputSoapObject(soap);
		   
		    HttpTransportSE androidHttpTransport = new HttpTransportSE(reportOption.getServiceAddress());			
		    androidHttpTransport.call(NAMESPACE + PrintReportAdapter.METHOD_EMAILREPORT, envelope);
	   
		    String result = envelope.getResponse().toString();
			return Base64.decode(result);
		} catch(IOException iexc) {
		} catch(XmlPullParserException iexc) {
		}
		
		return null;
	}

	/**
	 * Outcome of emailReportPDFs: on success result holds the decoded EmailReportPDFsResult text
	 * or the raw response; on failure it holds a SOAP faultstring, a fixed error message or an
	 * exception message.
	 */
	public static class EmailReportPdfsResult {
		private boolean success;
		private String result;

		public boolean success() { return success; }
		public String result() { return result; }

		/**
		 * Setters are private and return this, so only the enclosing class builds results,
		 * chaining both values in one expression.
		 */
		private EmailReportPdfsResult setSuccess(boolean success) { this.success = success; return this; }
		private EmailReportPdfsResult setResult(String result) { this.result = result; return this; }
	}

	/**
	 * Each method reports an amount done against a total and is called on the thread that runs
	 * emailReportPDFs.
	 */
	public interface EmailReportPdfsProgress {
		void zipProgressUpdate(long done, long total);
		void uploadProgressUpdate(long done, long total);
		void downloadProgressUpdate(long done, long total);
	}

	/**
	 * Three phases run in order: zip the PDFs into memory, post a hand-built SOAP 1.2
	 * EmailReportPDFs envelope, then take either the decoded result or the faultstring out of the
	 * response text. callback may be null; a null xml or emails ends in an unsuccessful result
	 * carrying the exception message, and trailer is used only when PDFs are given.
	 */
	public static EmailReportPdfsResult emailReportPDFs(CRTReport trailer, ReportOption reportOption,
		String xml, String emails, String subject, String body, List<String> pdfFiles, final EmailReportPdfsProgress callback) {
		try {
			// zip the pdfs
			byte[] zipFileBytes = {};
			// With no PDFs, zipFileBytes stays empty and the pdfs element carries the encoding of
			// zero bytes.
			if(pdfFiles != null && pdfFiles.size() > 0) {
				ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
				ZipUtility.ZipOutputHelper zipOutputHelper = new ZipUtility.ZipOutputHelper(memoryStream);

				for (int i = 0; i < pdfFiles.size(); i++) {
					String innerPart = trailer.getTrailerNum();
					// Entries are named after the trailer number: the first is <trailer>.pdf and
					// later ones append their 1-based position, e.g. trailer T12 with three files
					// gives T12.pdf, T122.pdf and T123.pdf.
					String outerPart = i > 0 ? String.valueOf(i + 1) : "";
					String zipFilename = String.format(innerPart + "%s.pdf", outerPart);
					try {
						ZipUtility.zipFile(zipOutputHelper, new File(pdfFiles.get(i)), zipFilename, new ZipUtility.ZipOutputProgress() {
							@Override
							public void progressUpdate(long progress, long max) {
								if (callback != null) {
									callback.zipProgressUpdate(progress, max);
								}
							}
						});
					} catch (IOException exc) {
						// A file that cannot be zipped stops the whole send with its message,
						// before anything is posted.
						return new EmailReportPdfsResult().setSuccess(false).setResult(exc.getLocalizedMessage());
					}
				}
				// Closed once every PDF is in, so all of them reach the zip.
				try {
					zipOutputHelper.close();
					// If closing fails, zipFileBytes keeps its empty value and no PDFs are sent.
					zipFileBytes = memoryStream.toByteArray();
					memoryStream.close();
					memoryStream.reset();
				} catch (IOException ignored) {
				}
			}

			// submit request
			String base64String;
			try {
				// A null reportOption sends an empty reportIDs element; otherwise it holds one
				// <int> entry with the option's id.
				String reportId = reportOption != null ? "<int>" + String.valueOf(reportOption.getReportID()) + "</int>" : "";
				// Subject and body are placed straight into the XML text, so they are escaped with
				// formatStringForXML; xml and emails are Base64-encoded and need no escaping.
				String safeSubject = CRTUtils.formatStringForXML(subject);
				String xmlEnvelope = new StringBuilder()
						.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
						.append("<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">")
						.append("<soap12:Body>")
						.append(String.format("<%s xmlns=\"%s\">", "EmailReportPDFs", NAMESPACE))
						.append("<reportIDs>").append(reportId).append("</reportIDs>")
						.append("<pdfs>").append(Base64.encodeBytes(zipFileBytes)).append("</pdfs>")
						.append("<byteArray>").append(Base64.encodeBytes(xml.getBytes())).append("</byteArray>")
						.append("<emailAddresses>").append(Base64.encodeBytes(emails.getBytes())).append("</emailAddresses>")
						.append("<subject>").append(CRTUtils.isStringNullOrEmpty(safeSubject) ? "" : safeSubject).append("</subject>")
						.append("<body>").append(!CRTUtils.isStringNullOrEmpty(body) ? CRTUtils.formatStringForXML(body) : "").append("</body>")
						.append("</").append("EmailReportPDFs").append("></soap12:Body></soap12:Envelope>")
						.toString();

				// Posts to the option's service address when it has one, otherwise to the PVO URL
				// for the current environment.
				String url = !((reportOption == null || CRTUtils.isStringNullOrEmpty(reportOption.getServiceAddress())))
						? reportOption.getServiceAddress() : getPVOReportUrl();
				boolean isSuccess = true;
				String result = "";
				HttpURLConnection urlConnection = null;
				try {
					urlConnection = (HttpURLConnection) new URL(url).openConnection();
					urlConnection.setRequestMethod("POST");
					urlConnection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
					// The SOAPAction uses the same NAMESPACE-plus-method form as the ksoap2 calls
					// above.
					urlConnection.setRequestProperty("SOAPAction", String.format("%s%s", NAMESPACE, METHOD_EMAILREPORT_PDFS));
					urlConnection.setRequestProperty("User-Agent", "AISync Android");
					// Chunked streaming sends the body as it is written instead of buffering all
					// of it first, so the upload progress below follows bytes actually handed to
					// the connection.
					urlConnection.setChunkedStreamingMode(8192);
					urlConnection.setDoOutput(true);

					byte[] bytes = xmlEnvelope.getBytes("utf-8");
					int bytesLength = bytes.length;
					ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
					urlConnection.setRequestProperty("Content-length", String.valueOf(bytesLength));

					byte[] buffer = new byte[8192]; // <-- our icky buffer
					DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());

					int i, transferLength = 0;
					// Writes up to 8192 bytes at a time and flushes each slice, e.g. a 20000-byte
					// envelope reports 8192, 16384 and then 20000 of 20000.
					while ((i = inputStream.read(buffer)) > 0) {
						outputStream.write(buffer, 0, i);
						outputStream.flush();
						transferLength += i;
						if (callback != null) {
							callback.uploadProgressUpdate(transferLength, bytesLength);
						}
					}

					outputStream.close();

					BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
					// getContentLength() gives -1 when the response has no Content-Length header,
					// so downloadProgressUpdate may receive a negative total.
					int responseLength = urlConnection.getContentLength();

					ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();

					transferLength = 0;
					while ((i = in.read(buffer)) > 0) {
						memoryStream.write(buffer, 0, i);
						transferLength += i;
						if (callback != null) {
							callback.downloadProgressUpdate(transferLength, responseLength);
						}
					}
					memoryStream.flush();
					// The response bytes are turned into text with the platform default charset.
					result = new String(memoryStream.toByteArray());
					memoryStream.close();
					memoryStream.reset();

					in.close();
				} catch (Exception exc) {
					isSuccess = false;
					result = "An unknown error occurred while trying to email the Report.";
				} finally {
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				}

				// The lower-cased check separates SOAP faults from normal replies whatever the
				// tag's case.
				if (!result.toLowerCase().contains("faultstring")) {
					base64String = result;
					String xs = "<EmailReportPDFsResult>";
					String xe = "</EmailReportPDFsResult>";

					int start = base64String.indexOf(xs);
					if (start != -1) {
						int end = base64String.indexOf(xe);
						if (end != -1) {
							start += xs.length();
							// Only the text between the EmailReportPDFsResult tags is
							// Base64-decoded; if either tag is missing or the element is empty,
							// the raw response is returned as is.
							if (end > start) {
								base64String = base64String.substring(start, end);
								byte[] decoded = Base64.decode(base64String);
								base64String = new String(decoded);
							}
						}
					}
				} else {
					base64String = result;

					// find the error in the responses
					XmlPullParser xpp = CRTUtils.getXPPFromInputStream(new StringReader(base64String));
					int eventType = xpp.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT) {
						if (eventType == XmlPullParser.START_TAG) {
							String xmlTag = xpp.getName();
							if (xmlTag.equals("faultstring")) {
								xpp.next();
								base64String = xpp.getText();
								isSuccess = false;
							}
						}
						eventType = xpp.next();
					}
				}
				return new EmailReportPdfsResult().setSuccess(isSuccess).setResult(base64String);
			} catch (Exception ex) {
				// Parse or decode errors in this block become an unsuccessful result with the
				// exception message.
				base64String = ex.getLocalizedMessage();
			}
			return new EmailReportPdfsResult().setSuccess(false).setResult(base64String);
		} catch(Exception ex) {
			// Catches failures outside the request block, such as those from the zip phase.
			return new EmailReportPdfsResult().setSuccess(false).setResult(ex.getLocalizedMessage());
		}
	}
	/**
	 * Picks the production directory only when the environment equals SIRVA_PROD_ENV and the QA
	 * directory otherwise, then passes the joined URL through ServerAddress.of.
	 */
	public static String getPVOReportUrl() {
		String environmentUrl = CRTReportsActivity.getSirvaEnvironment() == SIRVA_PROD_ENV ? PVOREPORTS_DIRECTORY_URL_PROD : PVOREPORTS_DIRECTORY_URL_QA;
		return com.syrario.igcmobilemover.businesslogic.ServerAddress.of(String.format("%s%s%s", PVOREPORTS_SERVER_URL, environmentUrl, PVOREPORTS_SERVICE_URL));
	}
}
