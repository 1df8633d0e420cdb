/*
 * Turns report-list XML into ReportOption objects and builds the addressing XML sent with report
 * emails. getReportOptionsFromXML is fed by PrintReportAdapter's list and PVO calls: each report
 * element becomes one option filled from the text of its child elements, and each option takes the
 * address held in the first attribute of the enclosing reports element.
 */
package com.bridalor.crt.utils.nonCRTutils;

import com.bridalor.crt.data.model.ReportOption;
import com.bridalor.crt.ui.CRTReportsActivity;
import com.bridalor.crt.utils.CRTUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReportOptionXML
{
	/**
	 * Single pass over parser events: a report start tag creates the current option, known child
	 * tags fill it by stepping onto their text, and the report end tag adds it to the list.
	 * Unknown tags are skipped; returns an empty array when no report elements appear and null on
	 * a parse or IO error.
	 */
	public static ReportOption[] getReportOptionsFromXML(XmlPullParser parser) {
		try {
			List<ReportOption> reportOptions = new ArrayList<ReportOption>();
			
			ReportOption currOption = null;
			// Stays empty until a reports element is seen, so options before one get an empty
			// address, which getPVOReport replaces with its own URL for the option it returns.
			String serviceAddress = "";
			
            int eventType = parser.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT) {
                switch(eventType)  {
					case XmlPullParser.START_TAG:
						
						String name = parser.getName();
						if(name.contentEquals("reports"))
							serviceAddress = parser.getAttributeValue(0);
						else if(name.contentEquals("report")) {
							currOption = new ReportOption();
							currOption.setServiceAddress(serviceAddress);
						}else if(name.contentEquals("report_name")) {
							// next() steps from the start tag to the element's text, which
							// getText() then returns.
							parser.next();
							currOption.setReportName(parser.getText());
						}else if(name.contentEquals("report_id")) {
							parser.next();
							currOption.setReportID(Integer.parseInt(parser.getText()));
						}else if(name.contentEquals("html_supported")){
							parser.next();
							// Boolean fields are true only for the text true in any letter case;
							// any other text gives false.
							currOption.setHtmlSupported(parser.getText().equalsIgnoreCase("true"));
						}else if(name.contentEquals("html_revision")) {
							parser.next();
							currOption.setHtmlRevision(Integer.parseInt(parser.getText()));
						}else if(name.contentEquals("html_location")) {
							parser.next();
							currOption.setHtmlBundleLocation(parser.getText());
						}else if(name.contentEquals("html_target_file")) {
							parser.next();
							currOption.setHtmlTargetFile(parser.getText());
						}else if(name.contentEquals("html_supports_images")) {
							parser.next();
							currOption.setHtmlSupportsImages(parser.getText().equalsIgnoreCase("true"));
						}else if(name.contentEquals("page_size")) {
							parser.next();
							currOption.setPageSize(Integer.parseInt(parser.getText()));
						}
						
						break;
					case XmlPullParser.END_TAG:
						// The option is added on its end tag, so a report missing some child
						// elements is still recorded, with those fields left as ReportOption
						// starts them.
						if(parser.getName().contentEquals("report")) {
								reportOptions.add(currOption);
								currOption = null;
						}
						
						break;
                }

                eventType = parser.next();
            }

			ReportOption[] ret = new ReportOption[reportOptions.size()];
			reportOptions.toArray(ret);
			return ret;
		} catch(XmlPullParserException iexc) {
		}
		catch(IOException iexc) {
		}
	
		return null;
	}

	/**
	 * Names and email addresses are escaped with formatStringForXML, and a bcc receiver is always
	 * appended after the given one, its mailbox chosen by whether getSirvaEnvironment() equals
	 * SIRVA_PROD_ENV.
	 */
	public static String emailsToXML(String pickUpName, String pickUpEmail, String sendToName, String sendToEmail)
	{
		String xml = "<email>";
		xml += "<sender><name>" + CRTUtils.formatStringForXML(pickUpName) + "</name>";
		xml += "<email_address>" + CRTUtils.formatStringForXML(pickUpEmail) + "</email_address></sender>";
		xml += "<receivers><receiver>";
		xml += "<name>" + CRTUtils.formatStringForXML(sendToName) + "</name>";
		xml += "<email_address>" + CRTUtils.formatStringForXML(sendToEmail) + "</email_address></receiver>";
		String sendToAddress = CRTReportsActivity.getSirvaEnvironment() == PrintReportAdapter.SIRVA_PROD_ENV ? "trailerdocs@mail.example" : "trailerdocs-test@mail.example";
		xml += "<receiver bcc=\"true\"><email_address>" + sendToAddress + "</email_address></receiver>";
		
		xml += "</receivers></email>";
		
		return xml;
	}
}
