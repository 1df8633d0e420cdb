/*
 * Builds an XML string by appending elements to a single StringBuilder. Null values are written as
 * i:nil elements and empty strings as self-closing elements.
 */
package com.syrario.igcmobilemover.businesslogic;

import java.text.NumberFormat;

public class XMLWriter {


	/**
	 * Configured in the constructor to write exactly two decimals without grouping in the default
	 * locale; for example, 1234.5 becomes 1234.50 where that locale uses a dot.
	 */
	final NumberFormat numFormatter = NumberFormat.getNumberInstance();
	final StringBuilder sb = new StringBuilder();

	public XMLWriter() {
		numFormatter.setMinimumFractionDigits(2);
		numFormatter.setMaximumFractionDigits(2);
		numFormatter.setGroupingUsed(false);
	}

	public void insertElement(String xml) {
		sb.append(xml);
	}



	public void writeStartElement(String elementName) {
		sb.append("<" + elementName + ">");
	}

	public void writeEndElement(String elementName) {
		sb.append("</" + elementName + ">");
	}

	public void writeStartEndElement(String elementName) {
		sb.append("<" + elementName + "/>");
	}

	public void writeElementString(String elementName, int value) {
		writeElementString(elementName, value, true);
	}

	/**
	 * With forceWrite false, zero and negative values are skipped entirely; for example, 0 writes
	 * nothing, while 5 writes <n>5</n>.
	 */
	public void writeElementString(String elementName, int value, boolean forceWrite) {
		if (forceWrite || value > 0) {
			String elementValue = Integer.toString(value);
			writeElementString(elementName, elementValue);
		}
	}

	/**
	 * Values are appended without escaping. An empty value gives <n />, and null gives <n
	 * i:nil="true" />.
	 */
	public void writeElementString(String elementName, String elementValue) {
		if (elementValue != null && !elementValue.isEmpty()) {
			sb.append("<" + elementName + ">" + elementValue + "</"	+ elementName + ">");
		} else if (elementValue != null && elementValue.isEmpty()) {
			writeEmptyElement(elementName);
		} else {
			sb.append("<" + elementName + " i:nil=\"true\" />");
		}
	}

	public void writeElementString(String elementName, double value) {
		writeElementString(elementName, value, true);
	}

	public void writeElementString(String elementName, double value, boolean useFormatter) {
		String elementValue;

		// The formatter rounds to two decimal places; otherwise the full value is written.
		if (useFormatter) {
			elementValue = numFormatter.format(value);
		} else {
			elementValue = Double.toString(value);
		}
		
		writeElementString(elementName, elementValue);
	}
	
	/**
	 * String concatenation writes a null Boolean as the text null, not as an i:nil element.
	 */
	public void writeElementString(String elementName, Boolean bool) {
		sb.append("<" + elementName + ">" + bool + "</"	+ elementName + ">");
	}
	
	public void writeEmptyElement(String elementName) {
		sb.append("<" + elementName + " />");
	}


	/**
	 * The builder is never cleared, so each call returns everything written so far.
	 */
	public String getXMLString() {
		return sb.toString();
	}
}
