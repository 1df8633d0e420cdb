/*
 * Sends report requests as hand-built SOAP 1.2 envelopes over HTTP POST to a reporting web service
 * and unpacks the answers. getPVOReport asks for a report option and fills in its service address
 * when the server leaves it blank. submitPVOReport, emailReport and emailReportPDFs then post
 * Base64-encoded XML to the option's service address. Each call cuts the payload out from between
 * the "<MethodResult>" and "</MethodResult>" markers and Base64-decodes it. emailReportPDFs also
 * zips PDF files in memory, reports progress through EmailReportPdfsProgress, and returns an
 * EmailReportPdfsResult rather than a bare value.
 */
package com.syrario.igcmobilemover.businesslogic;

import com.syrario.igcmobilemover.AndroidUtils;
import com.bridalor.crt.Base64;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.datamodel.ReportOption;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PrintReportAdapter {

	/**
	 * Serves as both the xmlns of each request's body element and the prefix of the SOAPAction
	 * header, so the two always match.
	 */
	public static final String NAMESPACE = "http://reports.example/PrinterInTheSky/";
	private static final String PROD_URL = "https://print.reports.example/base/IGCReportingService.asmx";
	private static final String BETA_URL = "https://print.reports.example/Beta/IGCReportingService.asmx";
	public static final String PVOREPORTS_SERVER_URL = "https://print.reports.example/";
	public static final String PVOREPORTS_DIRECTORY_URL = "PVOReports";
	public static final String PVOREPORTS_SERVICE_URL = "/IGCReportingService.asmx";
	public static final String METHOD_GETAVAILABLEREPORTS = "GetAvailableReports";
	public static final String METHOD_GETAVAILABLEREPORTSCHECKCUSTOM = "GetAvailableReportsCheckCustom";
	/**
	 * Each METHOD_ constant names three things at once: the body element, the SOAPAction suffix,
	 * and the "<nameResult>" marker searched for in the response.
	 */
	public static final String METHOD_GETPVOREPORT = "GetPVOReport";
	public static final String METHOD_GETREPORT = "GetReport";
	public static final String METHOD_EMAILREPORT = "EmailReport";
	public static final String METHOD_EMAILREPORT_PDFS = "EmailReportPDFs";

	/**
	 * Get the PVO report option
	 * 
	 * @param vanlineid
	 * @param reportId
	 * @param reportsPassword - the password for the custom PVO reports
	 * @return
	 */
	public static ReportOption getPVOReport(int vanlineid, int reportId, String reportsPassword)
	{
		// Stays null if no report option is parsed or if anything in the try block throws, because
		// the catch below does nothing.
		ReportOption ret = null;
	      	
		try
		{
			// Only the password comes from outside the code, so only the password is escaped. A
			// null password is sent as an empty element.
			String XMLDataString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
					"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">" +
					"<soap12:Body>" +
					"<"+METHOD_GETPVOREPORT+" xmlns=\""+NAMESPACE+"\">" +
						"<vanLineId>" + String.valueOf(vanlineid) + "</vanLineId>" +
						"<reportID>" + String.valueOf(reportId) + "</reportID>" +
						"<customReportsPassword>" + CustomerXML.protectSpecialCharacters(reportsPassword == null ? "" : reportsPassword) + "</customReportsPassword>" +
					"</" + METHOD_GETPVOREPORT + ">" +
					"</soap12:Body>" +
					"</soap12:Envelope>";
			
			//Get the service url
			String serviceUrl = getPVOReportUrl();
			
			//Create a soap request
			URL url = new URL(serviceUrl);
			// The HTTPS branch below is taken only for https URLs. Plain http connections keep
			// their default settings.
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			
			//Use a TLS context with the default trust managers
			if (urlConnection instanceof HttpsURLConnection)
			{
				SSLContext ctx = SSLContext.getInstance("TLS");
				ctx.init(null, null, new SecureRandom());
				
				((HttpsURLConnection)urlConnection).setSSLSocketFactory(ctx.getSocketFactory());
			}
			
			urlConnection.setRequestMethod("POST");
			// Output must be enabled before getOutputStream is called, or the request body cannot
			// be written.
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Content-type", "text/xml; charset=utf-8");
			urlConnection.setRequestProperty("SOAPAction", NAMESPACE + METHOD_GETPVOREPORT);
			urlConnection.setRequestProperty("User-Agent", "AISync Android");
			urlConnection.connect();
			
			//Write the data to servier
			OutputStream os = urlConnection.getOutputStream();
			os.write(XMLDataString.getBytes());
			
			//Get the response from the server
			urlConnection.getResponseCode();
			
			//Build a string from the InputStream
			InputStream is = urlConnection.getInputStream();
			// Reads the whole response into memory before any parsing.
			String result = SyncPVODataAdapter.inputStreamToString(is);
			String startString = "<"+METHOD_GETPVOREPORT+"Result>";
			String endString = "</"+METHOD_GETPVOREPORT+"Result>";

			// When the result marker or a non-empty payload is missing, result keeps the raw SOAP
			// response, and the parser below runs over that instead. With "<GetPVOReportResult>"
			// (20 characters) found at index 100, the payload starts at 120, so the end marker
			// must be past 120.
			int startIndex = result.indexOf(startString);
			
			if (startIndex != -1)
			{
				int endIndex = result.indexOf(endString);

				if ((endIndex != -1) && (endIndex>(startIndex+startString.length())))
				{
					//Grab the Xml data off the soap
					String xmlData = result.substring(startIndex + startString.length(), endIndex);

					//Decode the data
					byte[] unencoded = Base64.decode(xmlData);

					//Cast the data to a string + XML
					xmlData = new String(unencoded).trim();

					// Since we know the xml opening tag will use quotes, remove
					// it using a fixed start index of 21
					result = xmlData.substring(21);
				}
			}

		    // The parser is namespace aware and reads from whatever text result holds at this
		    // point.
		    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    factory.setNamespaceAware(true);
		    XmlPullParser xpp = factory.newPullParser();
		    xpp.setInput(new StringReader(result));
		    
		    // Only the first parsed option is used. A blank service address is filled with the URL
		    // just called, so submitPVOReport and emailReport can post back to the same service.
		    ReportOption[] reportsArray = ReportOptionXML.getReportOptionsFromXML(xpp);
			if (reportsArray != null && reportsArray.length > 0)
			{
				if (AndroidUtils.isStringNullOrEmpty(reportsArray[0].getServiceAddress()))
					reportsArray[0].setServiceAddress(serviceUrl);
				ret = reportsArray[0];
			}
		}
		
		catch(Exception e)
		{
		}

	      return ret;
	}
	
	/**
	 * Submit the PVO report to the IGC Service.
	 * @param reportOption
	 * @param pvoXml
	 * @return
	 */
	public static String submitPVOReport(ReportOption reportOption, String pvoXml)
	{
		// An empty string is returned if any step throws.
		String ret = "";
		
		try
		{
			//Create the data to be sent to the server
			byte[] bytes = pvoXml.getBytes();
			// The XML is Base64-encoded, so it can sit inside the byteArray element without
			// escaping.
			String encodedXml = Base64.encodeBytes(bytes);   
			
			String XMLDataString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
					"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">" +
					"<soap12:Body>" +
					"<"+METHOD_GETREPORT+" xmlns=\""+NAMESPACE+"\">" +
						"<reportID>" + String.valueOf(reportOption.getReportID()) + "</reportID>" +
						"<byteArray>" + encodedXml + "</byteArray>" +
					"</" + METHOD_GETREPORT + ">" +
					"</soap12:Body>" +
					"</soap12:Envelope>";
			
			//Get the service url
			String serviceUrl = reportOption.getServiceAddress();
			
			//Create a soap request
			URL url = new URL(serviceUrl);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			
			//Use a TLS context with the default trust managers
			if (urlConnection instanceof HttpsURLConnection)
			{
				SSLContext ctx = SSLContext.getInstance("TLS");
				ctx.init(null, null, new SecureRandom());
				
				((HttpsURLConnection)urlConnection).setSSLSocketFactory(ctx.getSocketFactory());
			}
			
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Content-type", "text/xml; charset=utf-8");
			urlConnection.setRequestProperty("SOAPAction", NAMESPACE + METHOD_GETREPORT);
			urlConnection.setRequestProperty("User-Agent", "AISync Android");
			urlConnection.connect();
			
			//Write the data to servier
			OutputStream os = urlConnection.getOutputStream();
			os.write(XMLDataString.getBytes());
			
			//Get the response from the server
			urlConnection.getResponseCode();
			
			//Build a string from the InputStream
			InputStream is = urlConnection.getInputStream();
			// Unlike getPVOReport, this moves startIndex past the marker before comparing, so
			// endIndex > startIndex means a non-empty payload. If the markers are missing, the raw
			// response text is what gets returned.
			String responseData = SyncPVODataAdapter.inputStreamToString(is);
			String startString = "<"+METHOD_GETREPORT+"Result>";
			String endString = "</"+METHOD_GETREPORT+"Result>";
			
			int startIndex = responseData.indexOf(startString);
			
			if (startIndex != -1)
			{
				int endIndex = responseData.indexOf(endString);
				if (endIndex != -1)
				{
					startIndex += startString.length();
					if (endIndex > startIndex)
					{
						//Decode the data
						String extractedResponseData = responseData.substring(startIndex, endIndex);
						// The decoded bytes are trimmed below, so leading or trailing whitespace
						// in the payload never reaches the caller.
						byte[] unencoded = Base64.decode(extractedResponseData);
						
						//Cast the data to a string
						responseData = new String(unencoded);
						
						//Trim the data
						responseData = responseData.trim();
					}
				}
			}
			
			ret = responseData;
		}
		
		catch (Exception e)
		{	
		}
		
		return ret;
	}
	
	/**
	 * Submit the email report data to the IGC Service
	 * @param reportOption
	 * @param pvoXml
	 * @return
	 */
	public static byte[] emailReport(ReportOption reportOption, String pvoXml, String emails, String subject, String message)
	{
		try
		{
			//Create the data to be sent to the server
			byte[] bytes = pvoXml.getBytes();
			String encodedXml = Base64.encodeBytes(bytes);   
			
			// Addresses are Base64-encoded only when present. Otherwise the emailAddresses element
			// is sent empty.
			String encodedEmails = "";
			if (AndroidUtils.isStringNullOrEmpty(emails) == false)
				encodedEmails = Base64.encodeBytes(emails.getBytes());
			
			// Subject and body are escaped for XML, and a null or empty value becomes an empty
			// element.
			String XMLDataString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
					"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">" +
					"<soap12:Body>" +
					"<"+METHOD_EMAILREPORT+" xmlns=\""+NAMESPACE+"\">" +
					"<reportID>" + String.valueOf(reportOption.getReportID()) + "</reportID>" +
					"<byteArray>" + encodedXml + "</byteArray>" +
					"<emailAddresses>" + encodedEmails + "</emailAddresses>" +
					"<subject>" + (AndroidUtils.isStringNullOrEmpty(subject) ? "" : CustomerXML.protectSpecialCharacters(subject)) + "</subject>" +
					"<body>" + (AndroidUtils.isStringNullOrEmpty(message) ? "" : CustomerXML.protectSpecialCharacters(message)) + "</body>" +
					"</" + METHOD_EMAILREPORT + ">" +
					"</soap12:Body>" +
					"</soap12:Envelope>";
			
			//Get the service url
			String serviceUrl = reportOption.getServiceAddress();
			
			//Create a soap request
			URL url = new URL(serviceUrl);
			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
			
			//Use a TLS context with the default trust managers
			if (urlConnection instanceof HttpsURLConnection)
			{
				SSLContext ctx = SSLContext.getInstance("TLS");
				ctx.init(null, null, new SecureRandom());
				
				((HttpsURLConnection)urlConnection).setSSLSocketFactory(ctx.getSocketFactory());
			}
			
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestProperty("Content-type", "text/xml; charset=utf-8");
			urlConnection.setRequestProperty("SOAPAction", NAMESPACE + METHOD_EMAILREPORT);
			urlConnection.setRequestProperty("User-Agent", "AISync Android");
			urlConnection.connect();
			
			//Write the data to servier
			OutputStream os = urlConnection.getOutputStream();
			os.write(XMLDataString.getBytes());
			
			//Get the response from the server
			urlConnection.getResponseCode();
			
			//Build a string from the InputStream
			InputStream is = urlConnection.getInputStream();
			String responseData = SyncPVODataAdapter.inputStreamToString(is);
			
			String startString = "<"+METHOD_EMAILREPORT+"Result>";
			String endString = "</"+METHOD_EMAILREPORT+"Result>";
			
			// If the markers are absent, the whole response is handed to Base64.decode. Any
			// exception that decode throws lands in the catch below.
			int startIndex = responseData.indexOf(startString);
			
			if (startIndex != -1)
			{
				int endIndex = responseData.indexOf(endString);
				if (endIndex != -1)
				{
					startIndex += startString.length();
					if (endIndex > startIndex)
						responseData = responseData.substring(startIndex, endIndex);
				}
			}
			
			// The decoded bytes go to the caller unchanged, with no conversion to text.
			return Base64.decode(responseData);
		}
		
		catch (Exception e)
		{	
			// Failures also come back as bytes: the message text is encoded the same way as a
			// successful payload. The exception text is appended only when the verbose-errors beta
			// password is set.
			String errorMessage = "An error occurred when attempting to email a non-PDF report.  Please contact support. ";
			if (AppFunctionality.hasVerboseErrorsBetaPassword())
				errorMessage += e.getLocalizedMessage();
			return errorMessage.getBytes();
		}
	}

	/**
	 * Submit the email data and the zipped PDFs to the server
	 * @param reportOption
	 * @param pvoXml - string representation of the data to go to the server
	 * @param emails
	 * @param subject
	 * @param message
	 * @param PDMPaths - paths of the PDF files to zip and send
	 * @param progress
	 */
	public static EmailReportPdfsResult emailReportPDFs(ReportOption reportOption, String pvoXml, String emails, String subject, String message, List<String> PDMPaths, final EmailReportPdfsProgress progress)
	{
		// This outer catch handles failures outside the transmission block, such as building the
		// envelope or parsing a fault. Network failures are handled by the inner catch further
		// down.
		try
		{
			//Zip the PDFs
			byte[] pdfsToZip = new byte[]{};
			// This stays empty when reportOption is null, which leaves reportIDs empty.
			String reportInnerTags = "";
			// With no paths, nothing is zipped, and the pdfs element carries the encoding of an
			// empty array.
			if (PDMPaths != null && PDMPaths.size() > 0)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
				// The zip is built entirely in memory in baos.
				ZipUtility.ZipOutputHelper zipOutputHelper = new ZipUtility.ZipOutputHelper(baos);
				
				//loop through the pdfs and add each one to the zip
				for (int a=0; a<PDMPaths.size(); a++)
				{
					String path = PDMPaths.get(a);
					File file = new File(path);
					
					try
					{
						// Entry names run "report.pdf", "report2.pdf", "report3.pdf" for indexes
						// 0, 1, 2. Zip progress is forwarded only when a progress listener was
						// given.
						ZipUtility.zipFile(zipOutputHelper,  file, String.format("report%s.pdf", a>0 ? String.valueOf(a + 1) : ""), new ZipUtility.ZipOutputProgress()
						{
							@Override
							public void progressUpdate(long current, long total)
							{
								if (progress != null)
									progress.zipProgressUpdate(current, total);
							}
						});
						// The helper is closed only after the last file is added, and baos is read
						// only then, so pdfsToZip holds the finished archive.
						if (a == PDMPaths.size() - 1)
						{
							zipOutputHelper.close();
							pdfsToZip = baos.toByteArray();
							baos.close();
							baos.reset();
						}
					}
					catch (IOException e)
					{
						// An IOException on any single file stops the whole send and returns a
						// failed result. No request is made.
						String zipFileErrorMessage = "An error occurred when trying to compress(zip) the PDF.  Please contact support. ";
						if (AppFunctionality.hasVerboseErrorsBetaPassword())
							zipFileErrorMessage += "\n" + e.getLocalizedMessage();
						return new EmailReportPdfsResult().setSuccess(false).setResult(zipFileErrorMessage);
					}
				}
			}
			
			//Only a single report ID is sent with this method
			if (reportOption != null)
				reportInnerTags = "<int>" + String.valueOf(reportOption.getReportID()) + "</int>";
			
			// emails is encoded without a null check, so a null value throws here and produces the
			// generic XML error result. Subject and body are escaped with
			// AndroidUtils.formatStringForXML rather than CustomerXML.
			String XMLDataString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
					"<soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">" +
					"<soap12:Body>" +
						"<" + METHOD_EMAILREPORT_PDFS + " xmlns=\"" + NAMESPACE + "\">" +
							"<reportIDs>" + reportInnerTags +
							"</reportIDs>" +
							"<pdfs>" + Base64.encodeBytes(pdfsToZip) + "</pdfs>" +
							"<byteArray>" + Base64.encodeBytes(pvoXml.getBytes()) + "</byteArray>" +
							"<emailAddresses>" + Base64.encodeBytes(emails.getBytes()) + "</emailAddresses>" +
							"<subject>" + (AndroidUtils.isStringNullOrEmpty(subject) ? "" : AndroidUtils.formatStringForXML(subject)) + "</subject>" +
							"<body>" + (AndroidUtils.isStringNullOrEmpty(message) ? "" : AndroidUtils.formatStringForXML(message)) + "</body>" +
						"</" + METHOD_EMAILREPORT_PDFS + ">" +
					"</soap12:Body>" +
					"</soap12:Envelope>";
			
			//Get the service url
			String serviceUrl = reportOption != null && !AndroidUtils.isStringNullOrEmpty(reportOption.getServiceAddress()) ? reportOption.getServiceAddress() : getPVOReportUrl();
			// serviceUrl prefers the option's own address and falls back to getPVOReportUrl. The
			// connection is declared outside the try so the finally block can disconnect it on
			// every path.
			HttpURLConnection urlConnection = null;
			String responseData;
			try
			{				
				URL url = new URL(serviceUrl);
				urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				urlConnection.setRequestProperty("SOAPAction", NAMESPACE + METHOD_EMAILREPORT_PDFS);
				urlConnection.setRequestProperty("User-Agent", "AISync Android");
				// Chunked mode lets the body stream in 8192-byte chunks without a preset length.
				// It must be set before getOutputStream is called.
				urlConnection.setChunkedStreamingMode(8192);
				urlConnection.setDoOutput(true);
				
				int bufferSize = 1024;
				int bytesRead = 0;
				// The buffer holds 1024 * 1024 = 1,048,576 bytes and is reused for both the upload
				// and the download loops.
				byte[] buffer = new byte[bufferSize*bufferSize];
				
				//send the string to the server
				byte[] xmlBytes = XMLDataString.getBytes("UTF-8");
				int bytesToSend = xmlBytes.length;
				ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlBytes);
				
				urlConnection.setRequestProperty("Content-length", String.valueOf(bytesToSend));
				
				// The connectivity check runs after setup but before getOutputStream starts
				// sending. The early return still goes through the finally block's disconnect.
				if (BusinessRulesPVO.haveNetworkConnection(MMApplication.getAppContext(), false, false) == false)
					return new EmailReportPdfsResult().setSuccess(false).setResult("An internet connection is required to email reports");
				
				DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
				int totalBytesRead = 0;
				// Progress reports cumulative bytes. For a 2,500,000-byte body, reads of
				// 1,048,576, 1,048,576 and 402,848 report 1,048,576, 2,097,152 and then 2,500,000
				// out of 2,500,000.
				while((bytesRead = inputStream.read(buffer)) > 0)
				{
					dos.write(buffer, 0, bytesRead);
					dos.flush();
					totalBytesRead += bytesRead;
					if (progress != null)
						progress.uploadProgressUpdate(totalBytesRead, bytesToSend);
				}
				// Closing the stream ends the request body, after which the response can be read.
				dos.close();
				
				//Build a string from the InputStream
				InputStream is = new BufferedInputStream(urlConnection.getInputStream());
				// getContentLength returns -1 when the server sends no length, so the download
				// total passed to progress may be -1.
				int size = urlConnection.getContentLength();
				int totalBytesReceived = 0;
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream(); 
				while ((bytesRead = is.read(buffer)) > 0)
				{
					outputStream.write(buffer, 0, bytesRead);
					totalBytesReceived += bytesRead;
					if (progress != null)
						progress.downloadProgressUpdate(totalBytesReceived, size);
				}
				outputStream.flush();
				responseData = new String(outputStream.toByteArray());
				outputStream.close();
				outputStream.reset();
				is.close();
			}
			catch (Exception e)
			{
				// Any failure while sending or receiving returns this message. The exception text
				// is added only under the verbose-errors beta password.
				String errorMessage = "An error occurred while trying to transmit data to the email server.  Please check the quality of your internet connection and try again. ";
				if (AppFunctionality.hasVerboseErrorsBetaPassword())
					errorMessage += "\n" + e.getLocalizedMessage();
				return new EmailReportPdfsResult().setSuccess(false).setResult(errorMessage);
			}
			finally
			{
				//Close the connection
				if (urlConnection != null)
					urlConnection.disconnect();
			}

			//This is an error response
			boolean success = true;
			// The check is a case-insensitive text search anywhere in the response. On a match,
			// the text of the faultstring element replaces responseData; with several such
			// elements, the last one wins.
			if (responseData.toLowerCase().contains("faultstring"))
			{
				//Parse the response and take the text of the fault
				XmlPullParser xpp = SyncUtilMethods.getXPPFromInputStream(new StringReader(responseData));
				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("faultstring"))
					{
						// This advances from the start tag to its text event, so getText returns
						// the fault message.
						xpp.next();
						responseData = xpp.getText();
						success = false;
					}
					eventType = xpp.next();
				}
			}
			//This is a successful response. Parse the string result
			else
			{
				// If the result markers are missing, the raw response is returned with success
				// still true.
				String startString = "<"+METHOD_EMAILREPORT_PDFS+"Result>";
				String endString = "</"+METHOD_EMAILREPORT_PDFS+"Result>";
				int startIndex = responseData.indexOf(startString);
				if (startIndex!=-1)
				{
					int endIndex = responseData.indexOf(endString);
					if (endIndex != -1)
					{
						startIndex += startString.length();
						if (endIndex > startIndex)
						{
							//Decode the data
							byte[] unencoded = Base64.decode(responseData.substring(startIndex, endIndex));
							
							//Cast the data to a string
							responseData = new String(unencoded);
						}
					}
				}
			}
			
			return new EmailReportPdfsResult().setSuccess(success).setResult(responseData);
		}
		
		catch (Exception e)
		{
			String errorMessage = "An error occurred when generating or parsing XML.  Please contact support. ";
			if (AppFunctionality.hasVerboseErrorsBetaPassword())
				errorMessage += "\n" + e.getLocalizedMessage();
			return new EmailReportPdfsResult().setSuccess(false).setResult(errorMessage);
		}
	}
	
	/**
	 * These callbacks cover the three stages of emailReportPDFs: zipping, uploading and
	 * downloading. Each receives the bytes done so far and the total.
	 */
	public interface EmailReportPdfsProgress
	{
		public void uploadProgressUpdate(long progress, long total);
		public void downloadProgressUpdate(long progress, long total);
		public void zipProgressUpdate(long progress, long total);
	}
	
	/**
	 * The setters are private and return this, so only this adapter can build a result, and it
	 * does so in one chained expression.
	 */
	public static class EmailReportPdfsResult
	{
		private boolean success;
		private String result;
		
		public EmailReportPdfsResult() { }
		
		public boolean success()
		{
			return success;
		}
		
		public String result()
		{
			return result;
		}
		
		private EmailReportPdfsResult setSuccess(boolean value)
		{
			success = value;
			return this;
			
		}

		private EmailReportPdfsResult setResult(String value)
		{
			result = value;
			return this;
			
		}
	}
	
	private static String getPVOReportUrl()
	{
		String siteName = "";
		String serviceUrl = "";
		
		AppFunctionality.BetaPassword webDir = AppFunctionality.hasBetaPassword("webdir");
		if (webDir != null && !AndroidUtils.isStringNullOrEmpty(webDir.value()))
			siteName = webDir.value();
		else
			siteName = PVOREPORTS_DIRECTORY_URL;
		
		AppFunctionality.BetaPassword md = AppFunctionality.hasBetaPassword("md");
		if (md != null && !AndroidUtils.isStringNullOrEmpty(md.value()))
			serviceUrl = String.format("https://%s/", md.value());
		else
			serviceUrl = PVOREPORTS_SERVER_URL;
		
		serviceUrl += siteName + PVOREPORTS_SERVICE_URL;
		
		return ServerAddress.of(serviceUrl);
	}
}
