/*
 * Converts between report-related XML and app objects: one method pulls ReportOption objects out
 * of a report list document, the other builds the email request XML naming sender, recipients and
 * optional mail server settings. The parser walks pull events once, carrying the current tag and
 * the service address from the enclosing element into every report it creates. The email builder
 * reads its flags and custom server settings from the app's shared preferences, so its output
 * depends on what the user saved there, and each free-text value goes through
 * AndroidUtils.formatStringForXML before being embedded.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.content.Context;
import android.content.SharedPreferences;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.datamodel.ReportOption;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ReportOptionXML {

	/**
	 * Returns an empty array when no report elements are present and null when the parser raises
	 * an XML or I/O error; a non-numeric value in a numeric tag throws NumberFormatException,
	 * which is not caught here.
	 */
	public static ReportOption[] getReportOptionsFromXML(
			XmlPullParser xpp) {
		try {
			List<ReportOption> list = new ArrayList<ReportOption>();
			int type = xpp.getEventType();
			String currTagName = "";
			String serviceAddress = "";
			ReportOption currReportOption = null;

			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					currTagName = xpp.getName();
					// The service address is read by attribute position, not by name, so it must
					// be the first attribute on the reports element.
					if (currTagName.contentEquals("reports")) {
						// the service address applies to every report in the list
						serviceAddress = xpp.getAttributeValue(0);
					}
					else if (currTagName.contentEquals("report")) {
						currReportOption = new ReportOption();
						currReportOption.setServiceAddress(serviceAddress);
					} else if (currTagName.contentEquals("report_name")) {
						// Every child field follows this pattern: step one event past the start
						// tag and take that event's text as the value.
						xpp.next();
						currReportOption
								.setReportName(xpp.getText());
					} else if (currTagName.contentEquals("report_id")) {
						xpp.next();
						String id = xpp.getText();
						currReportOption.setReportID(Integer
								.parseInt(id));
					} else if( currTagName.contentEquals( "html_supported" )) {
						xpp.next();
						// Any text other than 'true' in any letter case, such as 'yes', counts as
						// false.
						currReportOption.setHtmlSupported( xpp.getText().equalsIgnoreCase( "true" ));
					} else if( currTagName.contentEquals( "html_revision" )) {
						xpp.next();
						currReportOption.setHtmlRevision( Integer.parseInt( xpp.getText()) );
					} else if( currTagName.contentEquals( "html_location" )) {
						xpp.next();
						currReportOption.setHtmlBundleLocation( xpp.getText() );
					} else if( currTagName.contentEquals( "html_target_file" )) {
						xpp.next();
						currReportOption.setHtmlTargetFile( xpp.getText() );
					} else if( currTagName.contentEquals( "html_supports_images" )) {
						xpp.next();
						currReportOption.setHtmlSupportsImages( xpp.getText().equalsIgnoreCase("true") );
					} else if( currTagName.contentEquals( "page_size" )) {
						xpp.next();
						String pageSize = xpp.getText();
						currReportOption.setPageSize( Integer.parseInt(pageSize));
					}
					break;
				case XmlPullParser.END_TAG:
					String tagEnded = xpp.getName();
					if (tagEnded.contentEquals("report")) {
						// Once we get to the end of a report, add it and start a new one
						list.add(currReportOption);
						currReportOption = null;
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				type = xpp.next();
			}

			// Copies into an array sized to the list, keeping reports in document order.
			ReportOption[] retVal = new ReportOption[list.size()];
			list.toArray(retVal);
			return retVal;
		} catch (XmlPullParserException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Convenience overload with no extra, CC or BCC recipients.
	 */
	public static String emailsToXML(String senderName, String senderEmail, String receiverName, String receiverEmail, Context context) {
		return emailsToXML(senderName, senderEmail, receiverName, receiverEmail, null, null, null, context);
	}
	
	public static String emailsToXML(String senderName, String senderEmail,
			String receiverName, String receiverEmail, String[] receiverEmails, String[] receiverCcEmails, String receiverBccEmails[], Context context) {
		SharedPreferences saveSettings = context.getSharedPreferences(MMApplication.Preferences_Location, 0);
		// When set, the sender is also added as a BCC recipient of their own email.
		boolean isBcc = saveSettings.getBoolean(context.getString(R.string.emailsettings_isbccon), false);
		
		//custom email server
		boolean customServer = saveSettings.getBoolean(context.getString(R.string.emailsettings_iscustommailserver), false);
		String serverAddress = saveSettings.getString(context.getString(R.string.emailsettings_serveraddress), null);
		String username = saveSettings.getString(context.getString(R.string.emailsettings_username), null);
		String password = saveSettings.getString(context.getString(R.string.emailsettings_password), null);
		boolean isSSL = saveSettings.getBoolean(context.getString(R.string.emailsettings_isssl), false);
		// The port is stored as a string preference and defaults to 25 when missing; a non-numeric
		// stored value makes parseInt throw.
		int port = Integer.parseInt(saveSettings.getString(context.getString(R.string.emailsettings_mailport), "25"));
		
		StringBuilder xml = new StringBuilder();
		xml.append("<email>");

		// sender
		xml.append("<sender>");
		xml.append("<name>" + AndroidUtils.formatStringForXML( senderName ) + "</name>");
		xml.append("<email_address>" + AndroidUtils.formatStringForXML( senderEmail ) + "</email_address>");
		xml.append("</sender>");

		// receiver
		xml.append("<receivers>");
		
		// The primary receiver is always written, even when its name or address is null or empty.
		xml.append("<receiver>");
		xml.append("<name>" + AndroidUtils.formatStringForXML( receiverName ) + "</name>");
		xml.append("<email_address>" + AndroidUtils.formatStringForXML( receiverEmail ) + "</email_address>");
		xml.append("</receiver>");
		
		if(isBcc) {
			xml.append("<receiver bcc=\"true\">");
			xml.append("<email_address>" + AndroidUtils.formatStringForXML( senderEmail ) + "</email_address>");
			xml.append("</receiver>");
		}

		if(receiverEmails != null && receiverEmails.length > 0) {
			for(String em: receiverEmails) {
				// Extra receivers are only checked for being non-blank, while CC and BCC entries
				// below must pass isValidEmailAddress.
				if(em != null && !em.trim().equalsIgnoreCase("")) {
					xml.append("<receiver>");
					xml.append("<email_address>" + AndroidUtils.formatStringForXML( em ) + "</email_address>");
					xml.append("</receiver>");
				}
			}
		}
		
		//CC emails
		if(receiverCcEmails != null && receiverCcEmails.length > 0) {
			for(String em: receiverCcEmails) {
				if(BusinessRulesPVO.isValidEmailAddress(em)) {
					xml.append("<receiver cc=\"true\">");
					xml.append("<email_address>" + AndroidUtils.formatStringForXML( em ) + "</email_address>");
					xml.append("</receiver>");
				}
			}
		}
		
		//BCC emails
		if(receiverBccEmails != null && receiverBccEmails.length > 0) {
			for(String em: receiverBccEmails) {
				if(BusinessRulesPVO.isValidEmailAddress(em)) {
					xml.append("<receiver bcc=\"true\">");
					xml.append("<email_address>" + AndroidUtils.formatStringForXML( em ) + "</email_address>");
					xml.append("</receiver>");
				}
			}
		}
		
		xml.append("</receivers>");

		//check if custom server is needed
		if(customServer){
			xml.append("<custom_server>");
			if(!AndroidUtils.isStringNullOrEmpty(serverAddress))
				xml.append("<address>" + 
						AndroidUtils.formatStringForXML(serverAddress) +
				"</address>");
			if(!AndroidUtils.isStringNullOrEmpty(username))
				xml.append("<username>" + 
						AndroidUtils.formatStringForXML(username) +
				"</username>");
			if(!AndroidUtils.isStringNullOrEmpty(password))
				xml.append("<password>" + 
						AndroidUtils.formatStringForXML(password) +
				"</password>");
			xml.append("<ssl>" + (isSSL ? "true" : "false") + "</ssl>");
			xml.append("<port>" + Integer.toString(port) + "</port>");
			xml.append("</custom_server>");
		}
		
		xml.append("</email>");

		return xml.toString();
	}
}
