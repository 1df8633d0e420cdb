/*
 * Holds the options for one report type as plain fields: service address, report name and
 * location, page size, and HTML template details. hasHtmlBundleFile is the only method that does
 * more than get or set a field.
 */
package com.bridalor.crt.data.model;

import com.bridalor.crt.utils.CRTUtils;

import java.io.File;

/**
 * A class to model a Report Option object
 */
public class ReportOption {
	
	private int reportTypeId;
	private String serviceAddress;
	private String htmlBundleLocation;
	private String htmlTargetFile;
	private String reportLocation;
	private String reportName;
	private int pageSize;
	private boolean htmlSupported;
	private boolean htmlSupportsImages;
	/**
	 * Read and written through getReportID and setReportID, not through reportTypeId, which has
	 * its own accessors.
	 */
	private int htmlReportId;
	private int htmlRevision;

	public void setServiceAddress(String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}
	public String getServiceAddress() {
		return this.serviceAddress;
	}
	
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}
	public String getReportName() {
		return this.reportName;
	}
	
	public String getReportLocation() {
		return this.reportLocation;
	}

	public void setReportLocation(String reportLocation) {
		this.reportLocation = reportLocation;
	}
	
	public void setReportID(int reportId){
		this.htmlReportId = reportId;
	}
	public int getReportID(){
		return this.htmlReportId;
	}

	public int getReportTypeId() {
		return reportTypeId;
	}

	public void setReportTypeId(int reportTypeId) {
		this.reportTypeId = reportTypeId;
	}

	public void setHtmlBundleLocation(String htmlBundleLocation) {
		this.htmlBundleLocation = htmlBundleLocation;
	}

	public String getHtmlBundleLocation() {
		return htmlBundleLocation;
	}

	public void setHtmlTargetFile(String htmlTargetFile) {
		this.htmlTargetFile = htmlTargetFile;
	}

	public String getHtmlTargetFile() {
		return htmlTargetFile;
	}

	public void setHtmlRevision(int htmlRevision) {
		this.htmlRevision = htmlRevision;
	}

	public int getHtmlRevision() {
		return htmlRevision;
	}

	public void setHtmlSupported(boolean htmlSupported) {
		this.htmlSupported = htmlSupported;
	}

	public boolean isHtmlSupported() {
		return htmlSupported;
	}
	
	/**
	 * True only when HTML is supported, the bundle location is neither null nor empty by
	 * CRTUtils.isStringNullOrEmpty, and a file or directory exists at that path. The short-circuit
	 * order keeps new File from ever receiving a null path, which would throw.
	 */
	public boolean hasHtmlBundleFile(){
		return this.htmlSupported && !CRTUtils.isStringNullOrEmpty(this.htmlBundleLocation) && new File(this.htmlBundleLocation).exists();		
	}
	
	public boolean getHtmlSupportsImages(){
		return this.htmlSupportsImages;
	}
	
	public void setHtmlSupportsImages(boolean supportsImages){
		this.htmlSupportsImages = supportsImages;
	}
	
	public int getPageSize(){
		return this.pageSize;
	}

	/**
	 * Stored as given, with no range check.
	 */
	public void setPageSize(int size){
		this.pageSize = size;
	}
}
