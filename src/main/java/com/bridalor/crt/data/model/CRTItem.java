package com.bridalor.crt.data.model;

import com.bridalor.crt.utils.CRTXMLWriter;

/**
 * Item row: one counted piece of equipment of a report, found by its name and reportID.
 */
public class CRTItem {

	private int id;
	private String name;
	private int count;
	private String fromTrailerNum;
	private int reportID;

	/**
	 * id starts at -1, the mark of an item not yet inserted.
	 */
	public CRTItem(){
		this.id = -1;
		this.name = "";
		this.count = 0;
		this.fromTrailerNum = "";
		this.reportID = -1;
	}

	public CRTItem(String name, int reportID){
		this();
		this.name = name;
		this.reportID = reportID;
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getFromTrailerNum() {
		return fromTrailerNum;
	}

	public void setFromTrailerNum(String fromTrailerNum) {
		this.fromTrailerNum = fromTrailerNum;
	}

	public int getReportID() {
		return reportID;
	}

	public void setReportID(int reportID) {
		this.reportID = reportID;
	}

	/**
	 * Builds an Item element holding Name, Count and FromTrailerNumber, for the report's
	 * Inventory element.
	 */
	public String writeToXML(){
		CRTXMLWriter xmlWriter = new CRTXMLWriter();
		xmlWriter.writeStartElement("Item");
		xmlWriter.writeElementString("Name", name);
		xmlWriter.writeElementString("Count", count);
		xmlWriter.writeElementString("FromTrailerNumber", fromTrailerNum);
		xmlWriter.writeEndElement("Item");
		return xmlWriter.getXMLString();
	}

}
