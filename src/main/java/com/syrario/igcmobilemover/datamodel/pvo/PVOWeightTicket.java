/*
 * Holds one weight ticket (gross weight, date, description, customer id and weight type code)
 * behind getters and setters, and writes it out as an XML fragment through flushToXML. That method
 * builds the element text by hand and sends only the description through escapeXml. The other
 * values are a number, a formatted date or fixed words.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PVOWeightTicket
{
    private long weightTicketID;
    private int grossWeight;
    private Date ticketDate;
    private String description;
    private long customerID;
    private int weightType;

    public long getWeightTicketID()
    {
        return weightTicketID;
    }

    public void setWeightTicketID(long weightTicketID)
    {
        this.weightTicketID = weightTicketID;
    }

    public int getGrossWeight()
    {
        return grossWeight;
    }

    public void setGrossWeight(int grossWeight)
    {
        this.grossWeight = grossWeight;
    }

    public Date getTicketDate()
    {
        return ticketDate;
    }

    public void setTicketDate(Date ticketDate)
    {
        this.ticketDate = ticketDate;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public int getWeightType() {
		return weightType;
	}

	public void setWeightType(int weightType) {
		this.weightType = weightType;
	}
    
    public long getCustomerID()
    {
        return customerID;
    }

    public void setCustomerID(long customerID)
    {
        this.customerID = customerID;
    }
    
    public String flushToXML()
    {
    	StringBuilder xmlText = new StringBuilder();
    	// A new formatter is made on each call, so no formatter state carries over between calls.
    	// It uses the default time zone and adds no zone suffix, and Locale.ENGLISH keeps the
    	// digits ASCII. ticketDate must be set before this call, because format reads the date.
    	SimpleDateFormat weightTicketDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
    	// Weight type: 1 = gross, 2 = tare, 3 = net
    	xmlText.append("<weight_ticket>")
    			.append("<gross_weight>" + String.valueOf(grossWeight) + "</gross_weight>")
    			.append("<ticket_date>" +  weightTicketDateFormat.format(ticketDate) + "</ticket_date>")
    			.append("<description>" +  escapeXml(description) + "</description>")
    			.append("<weight_type>" + (weightType == 1
    					? "GROSS"
    			        : weightType == 2
    			        ? "TARE"
                        : weightType == 3
                        ? "NET"
                        : "") + "</weight_type>")
    			.append("</weight_ticket>");
		// The returned text maps weightType 2 to <weight_type>TARE</weight_type>. Any value other
		// than 1, 2 or 3, including the default 0, gives an empty <weight_type></weight_type>
		// element.
		return xmlText.toString();
    }

    // Escapes XML markup characters in free text; null stays null
    private static String escapeXml(String text)
    {
        if (text == null)
            return null;
        // & must be replaced first. Replacing it later would turn the & of &lt; and the other
        // entities into &amp;lt;. Example: a<b&c becomes a&lt;b&amp;c.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

}
