package com.syrario.igcmobilemover.businesslogic;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReportNotesDao;
import com.syrario.igcmobilemover.dataaccess.survey.AgentDao;
import com.syrario.igcmobilemover.dataaccess.survey.CubeSheetDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerNoteDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerSyncDao;
import com.syrario.igcmobilemover.dataaccess.survey.DatesDao;
import com.syrario.igcmobilemover.dataaccess.survey.PhoneNumberDao;
import com.syrario.igcmobilemover.dataaccess.survey.SurveyedItemDao;
import com.syrario.igcmobilemover.datamodel.Agent;
import com.syrario.igcmobilemover.datamodel.CubeSheet;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerNote;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.datamodel.Dates;
import com.syrario.igcmobilemover.datamodel.Location;
import com.syrario.igcmobilemover.datamodel.PhoneNumber;
import com.syrario.igcmobilemover.datamodel.RoomSummary;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.datamodel.pvo.PVOReportNote;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/*
 * Builds the customer XML upload document and provides small helpers for
 * writing tags and element strings.
 */
public class CustomerXML
    {
    /**
     * Builds the whole upload document for one customer key as a single string, wrapped in MMSync
     * and survey_upload. Customer, sync record, cube sheet, dates, locations and agents are used
     * without null checks, so they must exist for ckey. A missing note or empty report-note list
     * only drops that section. pvoNavItems must not be null because its nav item id is read first.
     */
    public static String customerToXML(SQLiteDatabase db, long ckey, PVONavItems pvoNavItems, Context context, String ticketInfoXML, boolean isBasicHHG)
        {
        int navItemID=pvoNavItems.getNavItemID();
        StringBuilder xml = new StringBuilder();

        xml.append("<MMSync>");
        xml.append("<survey_upload>");
        xml.append("<nav_item_id>" + String.valueOf(navItemID) + "</nav_item_id>");

        xml.append("<customer_type>Inventory</customer_type>");

        xml.append("<survey_version>Android 1.1.9</survey_version>");
        Customer customer = BusinessRules.getCustomer(db, ckey);
        CustomerSync customerSync = CustomerSyncDao.getCustomerSync(db, ckey);
        CustomerNote customerNote = CustomerNoteDao.getCustomerNote(db, ckey);

        List<PVOReportNote> pvoReportNotes = PVOReportNotesDao.getAllReportNotes(db, ckey);

        Location[] locations = BusinessRules.getAllLocations(db, ckey);

        PhoneNumber primaryPhoneNumber = PhoneNumberDao.getPrimaryPhoneNumber(db, ckey);
        List<PhoneNumber> originPhoneNumbers = PhoneNumberDao.getPhoneNumbersList(db, ckey, (short) 1);
        List<PhoneNumber> destPhoneNumbers = PhoneNumberDao.getPhoneNumbersList(db, ckey, (short) 3);

        List<Agent> agents = AgentDao.getAgents(db, ckey);

        Dates dates = DatesDao.getDates(db, ckey);

        CubeSheet cubeSheet = CubeSheetDao.getCubeSheet(db, ckey);
        // Room summaries are looked up by the cube sheet id, not by ckey, so the cube sheet must
        // be loaded first.
        List<RoomSummary> roomSummary = SurveyedItemDao.getItemSummaryByRoom(db, cubeSheet.getCubeSheetId());

        if (customerSync.getGeneralSyncId() != null)
            {
            xml.append("<sync_field>");
            xml.append(CustomerXML.protectSpecialCharacters(customerSync.getGeneralSyncId()));
            xml.append("</sync_field>");
            }
        if (customer.getFirstName() != null)
            {
            xml.append("<first_name>");
            xml.append(CustomerXML.protectSpecialCharacters(customer.getFirstName()));
            xml.append("</first_name>");
            }
        if (customer.getLastName() != null)
            {
            xml.append("<last_name>");
            xml.append(CustomerXML.protectSpecialCharacters(customer.getLastName()));
            xml.append("</last_name>");
            }

        if (customer.getCompanyName() != null)
            {
            xml.append("<company_name>");
            xml.append(CustomerXML.protectSpecialCharacters(customer.getCompanyName()));
            xml.append("</company_name>");
            }

        if(customer.getEmail() != null)
            {
            xml.append("<email>");
            xml.append(CustomerXML.protectSpecialCharacters(customer.getEmail()));
            xml.append("</email>");
            }

        int vanline_id=BusinessRules.getVanLineId(db);  
        // Only the top-level van_line_id is remapped. pvo_driver_data later writes the value read
        // straight from getVanLineId, so with 14 stored the two elements read 11 and 14.
        if (vanline_id==14)  // van line 14 is uploaded as 11
        	{
        	vanline_id=11;
        	}
  
        xml.append("<van_line_id>" + vanline_id + "</van_line_id>");

        // The waiver and brand elements are only sent in the Sirva flavor. Other flavors omit them
        // entirely rather than sending them empty.
        if(AppFunctionality.isSirvaFlavor())
            {
            xml.append("<deliver_all_waiver>");
            xml.append(BusinessRulesPVO.getDeliveryWaiverRejected(ckey));
            xml.append("</deliver_all_waiver>");
            xml.append("<deliver_all_waiver_rejected_date>");
            xml.append(BusinessRulesPVO.getDeliveryWaiverRejectedDate(ckey));
            xml.append("</deliver_all_waiver_rejected_date>");

            xml.append("<qlab_brand_id>");
            xml.append(customer.getQpdBrand());
            xml.append("</qlab_brand_id>");
            }

        xml.append("<weight_factor>" + cubeSheet.getWeightFactor() + "</weight_factor>");

        xml.append("<pricing_mode>");
        // 0 maps to Interstate, 3 to CNGOV and 2 to CNCIV. Any other value, 1 included, falls
        // through to Local.
        if (customer.getPricingMode() == 0)
            {
            xml.append("Interstate");
            }
        else if (customer.getPricingMode() == 3)
            {
            xml.append("CNGOV");
            }
        else if (customer.getPricingMode() == 2)
            {
            xml.append("CNCIV");
            }
        else
            {
            xml.append("Local");
            }
        xml.append("</pricing_mode>");
        if (customerNote != null)
            {
            if (customerNote.getNote() != null)
                {
                xml.append("<notes>");
                xml.append(CustomerXML.protectSpecialCharacters(customerNote.getNote()));
                xml.append("</notes>");
                }
            }

        xml.append("<is_OA>false</is_OA>");

        xml.append("<job_status>Estimate</job_status>");

        if(customer.getOrderNumber() != null)
            {
            xml.append("<order_number>");
            xml.append(CustomerXML.protectSpecialCharacters(customer.getOrderNumber()));
            xml.append("</order_number>");
            }

        // weight override
        if(customer.getWeight() != null && customer.getWeight().intValue() != 0)            
            {
            xml.append("<weight_override>");
            xml.append(customer.getWeight());
            xml.append("</weight_override>");
            }
        
        // When the list is null or empty the whole report_notes wrapper is left out. Each note
        // goes into an escaped attribute of an empty element, so quotes in the text must be
        // escaped there too.
        if (pvoReportNotes != null && pvoReportNotes.size() > 0)
            {
            xml.append("<report_notes>");
            for (PVOReportNote pvoReportNote : pvoReportNotes)
                {
                xml.append("<report_note type=\"" + pvoReportNote.getReportNoteType() + "\"");
                xml.append(" note=\"" + CustomerXML.protectSpecialCharacters(pvoReportNote.getNote()) + "\">");
                xml.append("</report_note>");
                }
            xml.append("</report_notes>");
            }
              

        // Only types 1 and 3 go through locationInfoToXml. Type 1 gets the phone list queried with
        // 1 and type 3 the list queried with 3, so the type codes and the phone query codes must
        // stay in step.
        for (Location location : locations)
            {
            if (location.getLocationType() == 1 || location.getLocationType() == 3)
                {
                List<PhoneNumber> phoneNumbers = (location.getLocationType() == 1) ? originPhoneNumbers : destPhoneNumbers;
                locationInfoToXml(db, context, xml, location, ckey, phoneNumbers);
                }
            }
        xml.append("<extra_locations>");
        for (Location location : locations)
            {
            // Every other type lands in extra_locations. Type 2 is labelled Origin and any
            // remaining type Destination. Empty or null address parts are left out, while id,
            // orig_dest and sequence are always written.
            if (location.getLocationType() != 1 && location.getLocationType() != 3)
                {
                xml.append("<location>");
                xml.append("<id>");
                xml.append(CustomerXML.protectSpecialCharacters(location.getName()));
                xml.append("</id>");
                xml.append("<orig_dest>");
                xml.append((location.getLocationType() == 2) ? "Origin" : "Destination");
                xml.append("</orig_dest>");
                xml.append("<sequence>");
                xml.append(location.getSequenceNo());
                xml.append("</sequence>");
                xml.append("<address>");
                if (!AndroidUtils.isStringNullOrEmpty(location.getAddress1()))
                    {
                    xml.append("<add1>");
                    xml.append(CustomerXML.protectSpecialCharacters(location.getAddress1()));
                    xml.append("</add1>");
                    }
                if (!AndroidUtils.isStringNullOrEmpty(location.getAddress2()))
                    {
                    xml.append("<add2>");
                    xml.append(CustomerXML.protectSpecialCharacters(location.getAddress2()));
                    xml.append("</add2>");
                    }
                if (!AndroidUtils.isStringNullOrEmpty(location.getCity()))
                    {
                    xml.append("<city>");
                    xml.append(CustomerXML.protectSpecialCharacters(location.getCity()));
                    xml.append("</city>");
                    }
                if (!AndroidUtils.isStringNullOrEmpty(location.getState()))
                    {
                    xml.append("<state>");
                    xml.append(CustomerXML.protectSpecialCharacters(location.getState()));
                    xml.append("</state>");
                    }
                if (!AndroidUtils.isStringNullOrEmpty(location.getZip()))
                    {
                    xml.append("<zip>");
                    xml.append(CustomerXML.protectSpecialCharacters(location.getZip()));
                    xml.append("</zip>");
                    }
                if (!AndroidUtils.isStringNullOrEmpty(location.getCounty()))
                    {
                    xml.append("<county>");
                    xml.append(CustomerXML.protectSpecialCharacters(location.getCounty()));
                    xml.append("</county>");
                    }
                if (!AndroidUtils.isStringNullOrEmpty(location.getCompanyName()))
                    {
                    xml.append("<company_name>");
                    xml.append(CustomerXML.protectSpecialCharacters(location.getCompanyName()));
                    xml.append("</company_name>");
                    }
                if (!AndroidUtils.isStringNullOrEmpty(location.getFirstName()))
                    {
                    xml.append("<first_name>");
                    xml.append(CustomerXML.protectSpecialCharacters(location.getFirstName()));
                    xml.append("</first_name>");
                    }
                if (!AndroidUtils.isStringNullOrEmpty(location.getLastName()))
                    {
                    xml.append("<last_name>");
                    xml.append(CustomerXML.protectSpecialCharacters(location.getLastName()));
                    xml.append("</last_name>");
                    }
                xml.append("</address>");
                xml.append("</location>");
                }
            }
        xml.append("</extra_locations>");
        writeTag("customer_type", true, xml);
        xml.append("Inventory");
        writeTag("customer_type", false, xml);
        writeTag("gbl_number", true, xml);
        // gbl_number is always present, written as an empty element pair when the customer has
        // none.
        xml.append((customer.getGBLNumber() != null) ? CustomerXML.protectSpecialCharacters(customer.getGBLNumber()) : "");
        writeTag("gbl_number", false, xml);
        
        writeTag("generate_for_upload", true, xml);
        xml.append("false");
        writeTag("generate_for_upload", false, xml);      
        
        getPVODriverData(db,xml);

        // The closing-tag chain further down must test the same types in the same order as this
        // opening chain. Otherwise the element tags will not pair up.
        for (Agent agent : agents)
            {
            if (agent.getAgentType() == 1)
                {
                xml.append("<origin_agent>");
                }
            else if (agent.getAgentType() == 2)
                {
                xml.append("<dest_agent>");
                }
            else if (agent.getAgentType() == 0)
                {
                xml.append("<booking_agent>");
                }
            if (agent.getCode() != null)
                {
                xml.append("<code>");
                xml.append(CustomerXML.protectSpecialCharacters(agent.getCode()));
                xml.append("</code>");
                }
            if (agent.getName() != null)
                {
                xml.append("<name>");
                xml.append(CustomerXML.protectSpecialCharacters(agent.getName()));
                xml.append("</name>");
                }
            if (agent.getAddress() != null)
                {
                xml.append("<add1>");
                xml.append(CustomerXML.protectSpecialCharacters(agent.getAddress()));
                xml.append("</add1>");
                }
            if (agent.getCity() != null)
                {
                xml.append("<city>");
                xml.append(CustomerXML.protectSpecialCharacters(agent.getCity()));
                xml.append("</city>");
                }
            if (agent.getState() != null)
                {
                xml.append("<state>");
                xml.append(CustomerXML.protectSpecialCharacters(agent.getState()));
                xml.append("</state>");
                }
            if (agent.getZip() != null)
                {
                xml.append("<zip>");
                xml.append(CustomerXML.protectSpecialCharacters(agent.getZip()));
                xml.append("</zip>");
                }
            if (agent.getPhone() != null)
                {
                xml.append("<phone>");
                xml.append(CustomerXML.protectSpecialCharacters(agent.getPhone()));
                xml.append("</phone>");
                }
            if (agent.getFax() != null)
                {
                xml.append("<fax>");
                xml.append(CustomerXML.protectSpecialCharacters(agent.getFax()));
                xml.append("</fax>");
                }
            if (agent.getContact() != null)
                {
                xml.append("<contact>");
                xml.append(CustomerXML.protectSpecialCharacters(agent.getContact()));
                xml.append("</contact>");
                }

            if (agent.getAgentType() == 1)
                {
                xml.append("</origin_agent>");
                }
            else if (agent.getAgentType() == 2)
                {
                xml.append("</dest_agent>");
                }
            else if (agent.getAgentType() == 0)
                {
                xml.append("</booking_agent>");
                }
            }
        // Unlike the optional email element near the top, the emails block and primary_phone are
        // always written. primary_phone is left empty when there is no primary number or it has no
        // digits.
        xml.append("<total_weight>" + BusinessRules.getShipmentWeight(db, ckey) + "</total_weight>");
        xml.append("<emails>");
        xml.append("<email primary=\"true\">");
        xml.append("<email_address>" + CustomerXML.protectSpecialCharacters(customer.getEmail()) + "</email_address>");
        xml.append("</email>");
        xml.append("</emails>");
        xml.append("<primary_phone>");
        xml.append((primaryPhoneNumber != null && primaryPhoneNumber.getPhoneNumber() != null) ? CustomerXML
                .protectSpecialCharacters(primaryPhoneNumber.getPhoneNumber()) : "");
        xml.append("</primary_phone>");

        // Uses the device's default time zone and month/day/year order with four-digit years, so
        // the fifth of March comes out as 03/05/yyyy.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        xml.append("<dates>");
        // Each no-pack, no-load and no-deliver flag hides all three of its dates, even when values
        // are stored. Survey, decision and follow-up dates have no such flag.
        if (dates.getPackFrom() != null && !dates.isNoPack())
            {
            xml.append("<pack_from>" + formatter.format(new Date(dates.getPackFrom().toMillis(false))) + "</pack_from>");
            }
        if (dates.getPackTo() != null && !dates.isNoPack())
            {
            xml.append("<pack_to>" + formatter.format(new Date(dates.getPackTo().toMillis(false))) + "</pack_to>");
            }
        if (dates.getPackPrefer() != null && !dates.isNoPack())
            {
            xml.append("<pack_prefer>" + formatter.format(new Date(dates.getPackPrefer().toMillis(false))) + "</pack_prefer>");
            }
        if (dates.getLoadFrom() != null && !dates.isNoLoad())
            {
            xml.append("<load_from>" + formatter.format(new Date(dates.getLoadFrom().toMillis(false))) + "</load_from>");
            }
        if (dates.getLoadTo() != null && !dates.isNoLoad())
            {
            xml.append("<load_to>" + formatter.format(new Date(dates.getLoadTo().toMillis(false))) + "</load_to>");
            }
        if (dates.getLoadPrefer() != null && !dates.isNoLoad())
            {
            xml.append("<load_prefer>" + formatter.format(new Date(dates.getLoadPrefer().toMillis(false))) + "</load_prefer>");
            }
        if (dates.getDeliverFrom() != null && !dates.isNoDeliver())
            {
            xml.append("<deliver_from>" + formatter.format(new Date(dates.getDeliverFrom().toMillis(false))) + "</deliver_from>");
            }
        if (dates.getDeliverTo() != null && !dates.isNoDeliver())
            {
            xml.append("<deliver_to>" + formatter.format(new Date(dates.getDeliverTo().toMillis(false))) + "</deliver_to>");
            }
        if (dates.getDeliverPrefer() != null && !dates.isNoDeliver())
            {
            xml.append("<deliver_prefer>" + formatter.format(new Date(dates.getDeliverPrefer().toMillis(false))) + "</deliver_prefer>");
            }
        if (dates.getSurvey() != null)
            {
            // The survey date is sent under the inventory tag.
            xml.append("<inventory>" + formatter.format(new Date(dates.getSurvey().toMillis(false))) + "</inventory>");
            }
        if (dates.getDecision() != null)
            {
            xml.append("<decision>" + formatter.format(new Date(dates.getDecision().toMillis(false))) + "</decision>");
            }
        if (dates.getFollowUp() != null)
            {
            xml.append("<follow_up>" + formatter.format(new Date(dates.getFollowUp().toMillis(false))) + "</follow_up>");
            }
        xml.append("</dates>");

        // Extra XML supplied by the caller is appended here as is.
        if (ticketInfoXML != null)
            xml.append(ticketInfoXML);

        // Each log line reports thread CPU time for the step just before it. start and end take
        // turns as the "previous mark", which is why the subtractions flip between end - start and
        // start - end. Moving a step means moving its mark with it.
        long start;
        long end;
        start = SystemClock.currentThreadTimeMillis();
		Log.e("Generating XML...","BEGIN - Line 1824");
        cubeSheetToXml(db, xml, cubeSheet, roomSummary);
        end = SystemClock.currentThreadTimeMillis();
		Log.e("Generating XML...","Line 1832 Time Elapsed: " + (end - start));
        dynamicReportData(db, xml, ckey);
        start = SystemClock.currentThreadTimeMillis();
		Log.e("Generating XML...","Line 1840 Time Elapsed: " + (start-end));
        driverInventory(db, context, xml, ckey);
        end = SystemClock.currentThreadTimeMillis();
		Log.e("Generating XML...","Line 1846 Time Elapsed: " + (end - start));
        pvoBulkyInventoryItemToXML(db, context, xml, ckey);
        start = SystemClock.currentThreadTimeMillis();
		Log.e("Generating XML...","Line 1852 Time Elapsed: " + (start-end));
        pvoVehiclesToXML(db, context, xml, ckey);
        end = SystemClock.currentThreadTimeMillis();
		Log.e("Generating XML...","Line 1858 Time Elapsed: " + (end - start));
		pvoSignatures(db, xml, ckey, pvoNavItems);
		Log.e("Generating XML...","Line 1865 Time Elapsed: " + (SystemClock.currentThreadTimeMillis() - end));
        // These two closing tags must stay last. Every section above, including the caller's
        // fragment, has to sit inside survey_upload.
        xml.append("</survey_upload>");
        xml.append("</MMSync>");
        return xml.toString();
        }

	/**
	 * Appends the pvo_driver_data block from the single stored driver record. String fields are
	 * escaped and written even when empty.
	 */
	private static void getPVODriverData(SQLiteDatabase db, StringBuilder xml) 
		{
		PVODriver pvoDriver=BusinessRulesPVO.getPVODriver(db);
		
		xml.append("<pvo_driver_data>");
        int appVanLineID=BusinessRules.getVanLineId(db);
        
        xml.append("<van_line_id>"+appVanLineID+"</van_line_id>");
        
        xml.append("<hauling_agent>");
        xml.append(CustomerXML.protectSpecialCharacters(pvoDriver.getHaulingAgent()));
        xml.append("</hauling_agent>");
        
        xml.append("<safety_number>");
        xml.append(CustomerXML.protectSpecialCharacters(pvoDriver.getSafetyNumber()));
        xml.append("</safety_number>");
        
        xml.append("<driver_name>");
        xml.append(CustomerXML.protectSpecialCharacters(pvoDriver.getDriverName()));
        xml.append("</driver_name>");
        
        xml.append("<driver_number>");
        xml.append(CustomerXML.protectSpecialCharacters(pvoDriver.getDriverNumber()));
        xml.append("</driver_number>");
        
        xml.append("<driver_password>");
        xml.append(CustomerXML.protectSpecialCharacters(pvoDriver.getUploadPassword()));
        xml.append("</driver_password>");
        
        xml.append("<hauling_agent_email>");
        xml.append(CustomerXML.protectSpecialCharacters(pvoDriver.getHaulingAgentEmail()));
        xml.append("</hauling_agent_email>");
       
        xml.append("<driver_email>");
        xml.append(CustomerXML.protectSpecialCharacters(pvoDriver.getDriverEmail()));
        xml.append("</driver_email>");

        // Trailer and tractor numbers are left out only when the optional flag is on, the always
        // flag is off and the driver has not chosen to show them. In every other case both
        // elements are written.
        if(AppFunctionality.showTractorTrailerAlways()||(!AppFunctionality.showTractorTrailerOptional()||pvoDriver.getShowTractorTrailer()))
        	{
        	xml.append("<unit_number>");
	        xml.append(CustomerXML.protectSpecialCharacters(pvoDriver.getTrailerNumber()));
	        xml.append("</unit_number>");
	        
	        xml.append("<tractor_number>");
	        xml.append(CustomerXML.protectSpecialCharacters(pvoDriver.getTractorNumber()));
	        xml.append("</tractor_number>");
        	}

        xml.append("<damages_report_view>");
        xml.append(pvoDriver.getUseCodesInDamageReport()?"Codes":"Descriptions");
        xml.append("</damages_report_view>");
        
        xml.append("<driver_type>");
        // Type 2 is reported as Packer. Every other value, unknown ones included, is reported as
        // Driver.
        xml.append(pvoDriver.getDriverType() == 2
        	?"Packer"
        	:"Driver");
        xml.append("</driver_type>");
        xml.append("</pvo_driver_data>");
		} 
	
    /**
     * Writes only the bracketed tag, with no content. For example, "gbl_number" with startingTag
     * false gives </gbl_number>.
     */
    private static void writeTag(String tag, boolean startingTag, StringBuilder xml)
        {
        xml.append("<");
        xml.append(startingTag ? "" : "/");
        xml.append(tag);
        xml.append(">");
        }

    /**
     * Shorthand that always produces a self-closing element, such as <zip />.
     */
    private static void writeElementString(String tag, StringBuilder xml)
        {
        writeElementString(tag, "", xml);
        }

    /**
     * content must not be null because its length is read first. Non-empty content is escaped and
     * wrapped in open and close tags, while an empty string gives a self-closing tag with a space
     * before the slash.
     */
    private static void writeElementString(String tag, String content, StringBuilder xml)
        {
        if (content.length() > 0)
            {
            xml.append("<");
            xml.append(tag);
            xml.append(">");
            xml.append(CustomerXML.protectSpecialCharacters(content));
            xml.append("</");
            xml.append(tag);
            xml.append(">");
            }
        else
            {
            xml.append("<");
            xml.append(tag);
            xml.append(" />");
            }
        }

}
