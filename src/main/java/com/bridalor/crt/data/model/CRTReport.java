/*
 * Models one report as a set of mostly string fields, and serializes it with its items and photos
 * into a single Report XML document. The items and photos are read through the DAOs. writeToXML
 * uses reportType to pick the sections it emits. Inventory reports carry trailer data, pads,
 * debris, door seals, remarks and photos, while the two warehouse types carry only a Misc block
 * whose fields depend on the direction. Every report ends with a Signature block holding the names
 * and the Base64 signature image. Nested parts are built by separate writers and inserted as
 * finished strings.
 */
package com.bridalor.crt.data.model;

import android.content.Context;

import com.bridalor.crt.data.access.CRTItemDAO;
import com.bridalor.crt.data.access.CRTPhotoDAO;
import com.bridalor.crt.utils.CRTUtils;
import com.bridalor.crt.utils.CRTXMLWriter;

import java.util.List;

import org.kobjects.base64.Base64;

public class CRTReport {
	
		/**
		 * Stays -1 from the constructor until setID is called; writeToXML looks up the items and
		 * photos by this value, so it must be set first.
		 */
		private int id;
		private String agencyCode;
		private String preparer;
		private String reportDate;
		private String submitDate;
		/**
		 * Starts null, but writeToXML needs it set, because getReportTypeString switches on it and
		 * a switch on a null enum throws NullPointerException.
		 */
		private CRTReportType reportType;
		private CRTReportStatus.ReportStatus reportStatus;
		private String regNum;
		private String trailerNum;
		private String loadType;
		/**
		 * disposed, prepForShip and recFromFreight are compared against exactly "Yes" in
		 * writeToXML, so any other value, including the empty default, is written as "No".
		 */
		private String disposed;
		private String prepForShip;
		private String recFromFreight;
		private String misc;
		private String pads;
		private String debris;
		private String remarks;
		private String doorSealNums;
		/**
		 * These three are not set by the constructor and stay null until their setters run;
		 * writeToXML reads the signature image from signaturePath.
		 */
		private String printedName;
		private String userName;
		private String signaturePath;
		
		/**
		 * Every string field except the three signature fields starts empty, so the equals calls
		 * in writeToXML meet no null unless a setter stores one.
		 */
		public CRTReport(){
			this.id = -1;
			this.agencyCode = "";
			this.preparer = "";
			this.reportDate = "";
			this.submitDate = "";
			this.reportType = null;
            this.reportStatus = null;
			this.regNum = "";
			this.trailerNum = "";
			this.loadType = "";
			this.disposed = "";
			this.prepForShip = "";
			this.recFromFreight = "";
			this.misc = "";
			this.pads = "";
			this.debris = "";
			this.remarks = "";
			this.doorSealNums = "";
		}
		public int getId() {
			return id;
		}
		public void setID(int id) {
			this.id = id;
		}
		public String getAgencyCode() {
			return agencyCode;
		}
		public void setAgencyCode(String agencyCode) {
			this.agencyCode = agencyCode;
		}
		public String getPreparer() {
			return preparer;
		}
		public void setPreparer(String preparer) {
			this.preparer = preparer;
		}
		public String getReportDate() {
			return reportDate;
		}
		public void setReportDate(String reportDate) {
			this.reportDate = reportDate;
		}
		public String getSubmitDate() {
			return submitDate;
		}
		public void setSubmitDate(String submitDate) {
			this.submitDate = submitDate;
		}

		
		public CRTReportStatus.ReportStatus getReportStatus() {
			return this.reportStatus;
		}

		public void setReportStatus(CRTReportStatus.ReportStatus status) {
			this.reportStatus = status;
		}

		public CRTReportType getReportType() {
			return this.reportType;
		}
		public void setReportType(CRTReportType type) {
			this.reportType = type;
		}
		public String getDisposed() {
			return disposed;
		}
		public void setDisposed(String disposed) {
			this.disposed = disposed;
		}
		public String getLoadType() {
			return loadType;
		}
		public void setLoadType(String loadType) {
			this.loadType = loadType;
		}
		public String getMisc() {
			return misc;
		}
		public void setMisc(String misc) {
			this.misc = misc;
		}
		public String getPrepForShip() {
			return prepForShip;
		}
		public void setPrepForShip(String prepForShip) {
			this.prepForShip = prepForShip;
		}
		public String getRecFromFreight() {
			return recFromFreight;
		}
		public void setRecFromFreight(String recFromFreight) {
			this.recFromFreight = recFromFreight;
		}
		public String getRegNum() {
			return regNum;
		}
		public void setRegNum(String regNum) {
			this.regNum = regNum;
		}
		public String getTrailerNum() {
			return trailerNum;
		}
		public void setTrailerNum(String trailerNum) {
			this.trailerNum = trailerNum;
		}
		public String getPads() {
			return pads;
		}
		public void setPads(String pads) {
			this.pads = pads;
		}
		public String getDebris() {
			return debris;
		}
		public void setDebris(String debris) {
			this.debris = debris;
		}
		public String getRemarks() {
			return remarks;
		}
		public void setRemarks(String remarks) {
			this.remarks = remarks;
		}
		public String getDoorSealNums() {
			return doorSealNums;
		}
		public void setDoorSealNums(String doorSealNums) {
			this.doorSealNums = doorSealNums;
		}
		public String getPrintedName(){
			return printedName;
		}
		public void setPrintedName(String printedName){
			this.printedName = printedName;
		}
		public String getUserName(){
			return userName;
		}
		public void setUserName(String userName){
			this.userName = userName;
		}
		public String getSignaturePath(){
			return signaturePath;
		}
		public void setSignaturePath(String signaturePath){
			this.signaturePath = signaturePath;
		}

		
		public String writeToXML(Context ctx){
			
			CRTXMLWriter xmlWriter = new CRTXMLWriter();
			// Items go into every report type, while photos are written only by the inventory
			// branch below.
			List<CRTItem> items = CRTItemDAO.getAllItemsByReportID(ctx, this.id);
			List<CRTPhoto> photos = CRTPhotoDAO.getAllPhotosByReportID(ctx, this.id);
			xmlWriter.writeStartElement("Report");
			// Spaces are stripped from the display name, so kCRTWarehouseIn is written as
			// reportType="WarehouseIn".
			xmlWriter.writeStartElement("Header reportType=\"" + CRTReportType.getReportTypeString(reportType).replace(" ", "") + "\"");
			xmlWriter.writeElementString("Date", this.reportDate);
			xmlWriter.writeElementString("Preparer", this.preparer);
			xmlWriter.writeElementString("AgencyCode", this.agencyCode);
			xmlWriter.writeEndElement("Header");
			// Identity comparison works because enum constants are singletons; any non-inventory
			// type takes the else branch.
			if(this.reportType == CRTReportType.kCRTInventory){
				xmlWriter.writeStartElement("TrailerHeader");
				xmlWriter.writeElementString("Registration", this.regNum);
				xmlWriter.writeElementString("TrailerNumber", this.trailerNum);
				xmlWriter.writeElementString("LoadUnload", this.loadType);
				xmlWriter.writeEndElement("TrailerHeader");
				// The Inventory fragment is built by writeInventory and inserted as a ready string
				// between the trailer header and the Misc block.
				xmlWriter.insertElement(this.writeInventory(items));
				xmlWriter.writeStartElement("Misc");
				xmlWriter.writeElementString("PadsFolded", this.pads);
				xmlWriter.writeElementString("DebrisRemoved", this.debris);
				xmlWriter.writeElementString("DoorSeals", this.doorSealNums);
				xmlWriter.writeElementString("Remarks", this.remarks);
				xmlWriter.writeEndElement("Misc");
				xmlWriter.writeStartElement("Photos");
				for(CRTPhoto photo : photos){
					xmlWriter.insertElement(photo.writeToXML());
				}
				xmlWriter.writeEndElement("Photos");
			}
			else{
				xmlWriter.insertElement(this.writeInventory(items));
				xmlWriter.writeStartElement("Misc");
				if(this.reportType == CRTReportType.kCRTWarehouseIn){
					// Source is "Yes" only on an exact match, and TrailerNumber is written only
					// when recFromFreight is not "Yes".
					boolean source = recFromFreight.equals("Yes");
                    xmlWriter.writeElementString("Source", (source ? "Yes" : "No"));
                    if(!source){
                    	xmlWriter.writeElementString("TrailerNumber", this.trailerNum);
                    }
 				}
				else if(this.reportType == CRTReportType.kCRTWarehouseOut){
					// Both flags are normalized to "Yes" or "No", and TrailerNumber appears only
					// when prepForShip is not "Yes".
					boolean ship = prepForShip.equals("Yes");
					boolean disp = disposed.equals("Yes");
					xmlWriter.writeElementString("Disposed", (disp) ? "Yes" : "No");
					xmlWriter.writeElementString("PreppedForShipment", (ship) ? "Yes" : "No");
					if(!ship){
						xmlWriter.writeElementString("TrailerNumber", this.trailerNum);
					}
				}
				// MiscItems is written for both warehouse types.
				xmlWriter.writeElementString("MiscItems", this.misc);
				xmlWriter.writeEndElement("Misc");
			}
			// The signature image is loaded from signaturePath, cropped with cropAllBlackContent,
			// then Base64-encoded; this runs for every report type.
			String encodedSignature = Base64.encode(CRTUtils.cropAllBlackContent(CRTUtils.getImageFromFile(signaturePath, 0)));
			xmlWriter.writeStartElement("Signature");
			xmlWriter.writeElementString("PrintedName", this.printedName);
			xmlWriter.writeElementString("UserName", this.userName);
			xmlWriter.writeElementString("File", encodedSignature);
			xmlWriter.writeEndElement("Signature");
			xmlWriter.writeEndElement("Report");
			return xmlWriter.getXMLString();
		}
		
		/**
		 * Wraps each item's own XML in one Inventory element; an empty list gives an Inventory
		 * element with no children.
		 */
		private String writeInventory(List<CRTItem> items){
			CRTXMLWriter xmlWriter = new CRTXMLWriter();
			xmlWriter.writeStartElement("Inventory");
			for(CRTItem item : items){
				xmlWriter.insertElement(item.writeToXML());
			}
			xmlWriter.writeEndElement("Inventory");
			return xmlWriter.getXMLString();
		}
}
