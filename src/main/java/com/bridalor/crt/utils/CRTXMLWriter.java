/*
 * Accumulates an XML fragment in a StringBuilder; each call appends opening, closing or value
 * elements in the order it is made. Nothing checks that tags are balanced. getXMLString returns
 * everything written so far.
 */
package com.bridalor.crt.utils;

import java.text.NumberFormat;

/**
 * Builds XML by appending strings. Names are written verbatim; string values are XML-escaped by
 * writeElementString.
 */
public class CRTXMLWriter
{
	/**
	 * Two fixed decimal places and no grouping, so 1234.5 becomes 1234.50; the decimal separator
	 * follows the default locale.
	 */
	final NumberFormat numFormatter;
	
	final StringBuilder sb;
	
	public CRTXMLWriter()
	{
		sb = new StringBuilder();
		
		numFormatter = NumberFormat.getNumberInstance();
		
		numFormatter.setMinimumFractionDigits(2);
		numFormatter.setMaximumFractionDigits(2);
		
		numFormatter.setGroupingUsed(false);
	}
	
	/**
	 * Appends raw markup without escaping.
	 */
	public void insertElement(String xml)
	{
		sb.append(xml);
	}
	
	public void writeStartElement(String name)
	{
		sb.append("<").append(name).append(">");
	}
	
	public void writeEndElement(String name)
	{
		sb.append("</").append(name).append(">");
	}
	
	public void writeStartEndElement(String name)
	{
		sb.append("<").append(name).append("/>");
	}
	
	public void writeElementString(String name, int value)
	{
		writeElementString(name, value, true);
	}
	
	public void writeElementString(String name, int value, boolean always)
	{
		// When always is false, zero and negative values are skipped entirely; for example, 0
		// writes nothing.
		if (always || value > 0)
		{
			writeElementString(name, Integer.toString(value));
		}
	}
	
	public void writeElementString(String name, String value)
	{
		// A null or empty string produces a self-closing element instead of an empty pair.
		if (value == null || value.isEmpty())
		{
			writeEmptyElement(name);
		}
		else
		{
			sb.append("<").append(name).append(">").append(CRTUtils.formatStringForXML(value)).append("</").append(name).append(">");
		}
	}
	
	public void writeElementString(String name, double value)
	{
		writeElementString(name, value, true);
	}
	
	public void writeElementString(String name, double value, boolean formatValue)
	{
		if (formatValue)
		{
			writeElementString(name, numFormatter.format(value));
		}
		else
		{
			// Unformatted, so 1234.5 is written as 1234.5, and very large or small values can
			// appear in exponent notation.
			writeElementString(name, Double.toString(value));
		}
	}
	
	public void writeElementString(String name, Boolean value)
	{
		// The value is appended without escaping, and a null value is written as the text null.
		sb.append("<").append(name).append(">").append(value).append("</").append(name).append(">");
	}
	
	public void writeEmptyElement(String name)
	{
		sb.append("<").append(name).append(" />");
	}
	
	public String getXMLString()
	{
		return sb.toString();
	}
}
