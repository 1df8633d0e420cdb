package com.syrario.igcmobilemover.businesslogic;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.datamodel.Agent;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.Location;
import com.syrario.igcmobilemover.datamodel.PhoneNumber;
import com.syrario.igcmobilemover.datamodel.pvo.PVOColors;
import com.syrario.igcmobilemover.datamodel.pvo.PVODynamicReportData;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.datamodel.pvo.PVOReportNote;
import com.syrario.igcmobilemover.datamodel.pvo.PVOValuationType;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CustomerXML
{
	/**
	 * Keeps a location together with the phone numbers parsed for it, because getLocationFromXML
	 * returns its phone numbers in a separate list.
	 */
	private static class extraLocation
	{
		Location location;
		List<PhoneNumber> numbers;

		extraLocation()
		{
			location = new Location();
			numbers = new ArrayList<PhoneNumber>();
		}
	}
	
	public static List<String> getCommentsFromXml(XmlPullParser xpp)
	{
		final List<String> comments = new ArrayList<String>();
		final List<String> dates = new ArrayList<String>();
		try
		{
			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					String tag = xpp.getName();
					if(tag.equalsIgnoreCase("comment_data"))
					{
						// Moves onto the element's text. An empty element gives a null entry here.
						xpp.next();
						comments.add(xpp.getText());
					}
					else if(tag.equalsIgnoreCase("created_date"))
					{
						xpp.next();
						dates.add(xpp.getText());
					}
				}
				eventType = xpp.next();
			}
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
		List<String> ret = new ArrayList<String>();
		// Comments and dates are paired by position: the i-th created_date goes with the i-th
		// comment_data, so there must be at least as many dates as comments.
		if(comments.size() > 0)
			for(int i = 0; i < comments.size(); ++i)
				ret.add( String.format(Locale.ENGLISH, "%s - %s", dates.get(i), comments.get(i) ) );
		return ret;
	}

	public static List<String> getOpportunityImageDocumentIdsFromXml(XmlPullParser xpp)
	{
		return buildStringListForXmlTag(xpp, "document_id");
	}

	private static List<String> buildStringListForXmlTag(XmlPullParser xpp, String tagName)
	{
		final List<String> ret = new ArrayList<>();
		try
		{
			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					String tag = xpp.getName();
					// The match ignores case and applies at any depth. The text that follows each
					// matching tag is collected in document order.
					if(tag.equalsIgnoreCase(tagName))
					{
						xpp.next();
						ret.add(xpp.getText());
					}
				}
				eventType = xpp.next();
			}
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
		return ret;

	}

	/**
	 * Builds and saves the starting inventory record for a customer: item numbering starts at 1
	 * and the valuation type is 0. It always returns true.
	 */
	public static boolean insertInitialPVOData(Customer customer, boolean downloading, String loadType, int MPROweight, int SPROweight, boolean lockLoadTypeFlag)
	{
		PVOInventoryData data = new PVOInventoryData();
		data.setCustomerID(customer.getCustomerId());
		data.setStartingItemNumber(1);
		data.setNextItemNumber(1);
		// The weights are only set when positive; zero or negative keeps the default.
		if(MPROweight > 0)
			data.setMproWeight(MPROweight);
		if(SPROweight > 0)
			data.setSproWeight(SPROweight);

		String desc = "";

	    if(loadType != null && loadType.length() > 0)
	    {
	    	desc = loadType;
	    	data.setLoadType(BusinessRulesPVO.getPVOLoadTypeFromDescriptiong(desc));
	    }

	    // Falls back to "Household" when no load type was given or the lookup returns one with no
	    // description.
	    if (data.getLoadType() == null || data.getLoadType().getloadTypeDescriptiong() == null || data.getLoadType().getloadTypeDescriptiong().contentEquals("")) {
	    	desc = "Household";
		    data.setLoadType(BusinessRulesPVO.getPVOLoadTypeFromDescriptiong(desc));
	    }

		PVOValuationType valuationType = new PVOValuationType();
		valuationType.setValuationTypeID(0);
		data.setValuationType(valuationType);

	    if (AppFunctionality.lockInventoryLoadTypeOnDownload(customer.getPricingMode())) {
	    	data.setLockLoadType(true);
	    } else {
	    	data.setLockLoadType(false);
	    }

		// Make sure we have a current color set
	    if (data.getCurrentTagColor() == null || data.getCurrentTagColor().getcolorID() < 1) {
	    	data.setCurrentTagColor(new PVOColors());
	    	data.getCurrentTagColor().setcolorID(BusinessRulesPVO.getPVOTagColorIDFromColor("Red"));
	    }

		// Downloaded records are marked as not new but dirty.
		if(downloading)
		{
			data.setNewFlag(false);
			data.setDirtyFlag(true);
		}
		data.save();
		return true;
	}
	
	private static List<extraLocation> getExtraLocatiomFromXML(XmlPullParser xpp, SQLiteDatabase db)
	{
		final List<extraLocation> ret = new ArrayList<extraLocation>();
		try
		{						
			int eventType = xpp.getEventType();
			extraLocation location = null;
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					String tag = xpp.getName();
					if(tag.equals("location"))
					{
						// Tags for id, address, sequence and orig_dest are only valid inside a
						// location element. Outside one, the null holder throws, and the outer
						// catch ends parsing with the entries collected so far.
						location = new extraLocation();
						ret.add(location);
					}
					else if(tag.equals("address"))
					{
						getLocationFromXML(xpp, location.location, location.numbers, db);
					}
					else if(tag.equals("id"))
					{
						xpp.next();
						location.location.setName(xpp.getText());
					}
					else if(tag.equals("orig_dest"))
					{
						xpp.next();
						// Any text containing "origin" becomes type 2; everything else, including
						// destination, becomes type 4.
						location.location.setLocationType((short)(xpp.getText().toLowerCase().contains("origin") ? 2 : 4));
					}
					else if(tag.equals("sequence"))
					{
						xpp.next();
						try
						{
							location.location.setSequenceNo(Integer.parseInt(xpp.getText()));
						}
						catch(Exception e)
						{
							Log.e("CustomerXML", ".parseExtraLocation : error parsing sequence:" + xpp.getText(), e);
						}
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					String tag = xpp.getName();
					if(tag.equals("location"))
					{
						location = null;
					}
					else if(tag.equals("extra_locations"))
					{
						break;
					}
				}
				eventType = xpp.next();
			}	
		}
		catch(Exception e){}
		return ret;
	}
	
	private static List<PVOReportNote> getReportNotesFromXML(XmlPullParser xpp, SQLiteDatabase db)
	{				
		final List<PVOReportNote> ret = new ArrayList<PVOReportNote>();			
		try
		{			
			int eventType = xpp.getEventType();			
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					String tag = xpp.getName();
					if(tag.equalsIgnoreCase("report_note"))
					{
						PVOReportNote note = new PVOReportNote();
						// The note is added before its attributes are read. A type that does not
						// parse still leaves a note in the list, and in that case its text is not
						// read either.
						ret.add(note);
						try
						{
							note.setReportNoteType(Integer.parseInt(xpp.getAttributeValue(null, "type")));
							note.setNote(xpp.getAttributeValue(null, "note"));
						}
						catch(Exception e){}
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					String tag = xpp.getName();
					if(tag.equals("report_notes"))
					{
						break;
					}
				}
				eventType = xpp.next();
			}
		}
		catch(Exception e){}
		return ret;
	}
	
	private static List<PVODynamicReportData> getDynamicReportDataFromXML(XmlPullParser xpp)
	{		
		final List<PVODynamicReportData> ret = new ArrayList<PVODynamicReportData>();
		try
		{
			int eventType = xpp.getEventType();
			PVODynamicReportData data = null;
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					String tag = xpp.getName();
					if(tag.equalsIgnoreCase("dynamic_entry"))
					{
						data = new PVODynamicReportData();
						ret.add(data);
						// Each attribute is parsed on its own, so a missing or non-numeric one
						// keeps its default and does not affect the others.
						String temp = xpp.getAttributeValue(null, "report_id");
						if(temp != null)
							try{data.setReportID(Integer.parseInt(temp));}catch(Exception e){}
						temp = xpp.getAttributeValue(null, "section_id");
						if(temp != null)
							try{data.setDataSectionID(Integer.parseInt(temp));}catch(Exception e){}
						temp = xpp.getAttributeValue(null, "entry_id");
						if(temp != null)
							try{data.setDataEntryID(Integer.parseInt(temp));}catch(Exception e){}
					}
					else if(tag.equalsIgnoreCase("int_value"))
					{
						xpp.next();
						String temp = xpp.getText();
						if(temp != null)
							try{data.setIntValue(Integer.parseInt(temp));}catch(Exception e){}
					}
					else if(tag.equalsIgnoreCase("double_value"))
					{
						xpp.next();
						String temp = xpp.getText();
						if(temp != null)
							try{data.setDoubleValue(Double.parseDouble(temp));}catch(Exception e){}
					}
					else if(tag.equalsIgnoreCase("date_value"))
					{
						// Only steps past the date text; the value is not stored.
						xpp.next();
					}
					else if(tag.equalsIgnoreCase("text_value"))
					{
						xpp.next();
						String temp = xpp.getText();
						data.setTextValue(temp);
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					String tag = xpp.getName();

					if(tag.equals("dynamic_report_entries"))
						break;
				}
				eventType = xpp.next();
			}			
		}
		catch(Exception e){}
		return ret;
	}
	
	public static void getLocationFromXML(XmlPullParser xpp, Location location, List<PhoneNumber> phoneNumbers, SQLiteDatabase db)
	{		
		try
		{
			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					String tag = xpp.getName();
					if(tag.equals("add1"))
					{
						xpp.next();
						location.setAddress1(xpp.getText());
					}
					else if(tag.equals("add2"))
					{
						xpp.next();
						location.setAddress2(xpp.getText());
					}
					else if(tag.equals("city"))
					{
						xpp.next();
						location.setCity(xpp.getText());
					}
					else if(tag.equals("state"))
					{
						xpp.next();
						location.setState(xpp.getText());
					}
					else if(tag.equals("zip"))
					{
						xpp.next();
						location.setZip(xpp.getText());
					}
					else if(tag.equals("county"))
					{
						xpp.next();
						location.setCounty(xpp.getText());
					}
					else if(tag.equals("country") || tag.equals("country_code"))
					{
						xpp.next();
						location.setCountry(xpp.getText());
					}
					else if(tag.equals("home_phone"))
					{
						phoneNumbers.add(addPhone(xpp, location, 2));
					}
					else if(tag.equals("work_phone"))
					{
						phoneNumbers.add(addPhone(xpp, location, 3));
					}
					else if(tag.equals("mobile_phone"))
					{
						phoneNumbers.add(addPhone(xpp, location, 1));
					}
					else if(tag.equals("other_phone"))
					{
						phoneNumbers.add(addPhone(xpp, location, 4));
					}
					else if(tag.equals("fax_phone"))
					{
						// Fax numbers share type 4 with other numbers.
						phoneNumbers.add(addPhone(xpp, location, 4));
					}
					else if(tag.equals("first_name"))
					{
						xpp.next();
						location.setFirstName(xpp.getText());
					}
					else if(tag.equals("last_name"))
					{
						xpp.next();
						location.setLastName(xpp.getText());
					}
					else if(tag.equals("company_name"))
					{
						xpp.next();
						location.setCompanyName(xpp.getText());
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					String tag = xpp.getName();
					// Stopping on the closing tag leaves the parser on it, so the caller's own
					// loop resumes just after this block.
					if(tag.equals("origin_info") ||
					   tag.equals("dest_info") ||
					   tag.equals("address"))
						break;
				}
				eventType = xpp.next();
			}
		}
		catch(Exception e){}
	}
	
	private static PhoneNumber addPhone(XmlPullParser xpp, Location location, int type) throws XmlPullParserException, IOException
	{
		PhoneNumber ret = new PhoneNumber();
		// The location type is copied when the phone tag is reached, so any tag that sets the
		// location type must come before the phone tags.
		ret.setLocationType(location.getLocationType());
		ret.setPhoneNumberType(type);
		// A phone is marked primary only when it is a home number (type 2) on a location whose
		// type is 1 at the moment the tag is read.
		ret.setIsPrimary((location.getLocationType() == 1 && type == 2));
		xpp.next();
		ret.setPhoneNumber(xpp.getText());
		return ret;
	}
	
	public static void getAgentFromXML(XmlPullParser xpp, Agent agent)
	{			
		try
		{
			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					String tag = xpp.getName();
					if(tag.equals("code"))
					{
						xpp.next();
						agent.setCode(xpp.getText());
					}
					else if(tag.equals("name"))
					{
						xpp.next();
						agent.setName(xpp.getText());
					}
					else if(tag.equals("add1"))
					{
						xpp.next();
						agent.setAddress(xpp.getText());
					}
					else if(tag.equals("add2"))
					{
						xpp.next();
						// Appends to the address set by add1 with a space between them, so add1
						// has to come first.
						agent.setAddress(agent.getAddress() + " " + xpp.getText());
					}
					else if(tag.equals("city"))
					{
						xpp.next();
						agent.setCity(xpp.getText());
					}
					else if(tag.equals("state"))
					{
						xpp.next();
						agent.setState(xpp.getText());
					}
					else if(tag.equals("zip"))
					{
						xpp.next();
						agent.setZip(xpp.getText());
					}
					else if(tag.equals("phone"))
					{
						xpp.next();
						agent.setPhone(xpp.getText());
					}
					else if(tag.equals("contact"))
					{
						xpp.next();
						agent.setContact(xpp.getText());
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					String tag = xpp.getName();
					if(tag.equals("origin_agent") ||
					   tag.equals("dest_agent") ||
					   tag.equals("booking_agent"))
						break;
				}
				eventType = xpp.next();
			}
		}
		catch(Exception e){}			
	}
	
	public static String checkXMLForErrors(StringReader xml) throws Exception
	{
		XmlPullParser xpp = SyncUtilMethods.getXPPFromInputStream(xml);
		int eventType = xpp.getEventType();
		while(eventType != XmlPullParser.END_DOCUMENT)
		{
			switch(eventType)
			{	
				case XmlPullParser.START_TAG:
					String tag = xpp.getName();
					if(tag.equals("error"))
					{
						eventType = xpp.next();
						if(eventType == XmlPullParser.TEXT)
						{
							String temp = xpp.getText();
							// An empty or missing error text is ignored and scanning goes on to
							// the next error tag.
							if(!AndroidUtils.isStringNullOrEmpty(temp))
							{
								return temp;
							}
						}
					}					
					break;
			}
			eventType = xpp.next();
		}
		// Rewinds the reader to the start of the string so the caller can parse it again. This
		// happens only when no error was found.
		xml.reset();
		return null;
	}

	public static String customerToXML(SQLiteDatabase db, long customerID, Context context, boolean getUpdatesOnly)
	{	
		// Uses an empty nav item set when none is supplied.
		return customerToXML(db, customerID, new PVONavItems(), context, null, getUpdatesOnly);
	}
	
	public static String customerToXML(SQLiteDatabase db, long customerID, PVONavItems navItems, Context context, boolean getUpdatesOnly)
	{
		return customerToXML(db, customerID, navItems, context, null, getUpdatesOnly);
	}

}
