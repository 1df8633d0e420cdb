/*
 * Holds the settings for one report: its name, location, ids, an optional HTML bundle with its
 * target file and revision, a page size and a service address. Every member except
 * hasHtmlBundleFile only stores or returns a value, without checks. hasHtmlBundleFile combines the
 * HTML flag with a file-system check on the bundle path, so its answer depends on the disk as well
 * as on the fields.
 */
package com.syrario.igcmobilemover.datamodel;

import com.syrario.igcmobilemover.AndroidUtils;

import java.io.File;

public class ReportOption {
	private String reportName;
	private String reportLocation;
	private int reportId;
	private int reportTypeId;
	private String htmlBundleLocation;
	private String htmlTargetFile;
	private int htmlRevision;
	private boolean htmlSupported;
	private boolean htmlSupportsImages;
	private int pageSize;
	private String serviceAddress;
	
	public void setServiceAddress(String sVal){
		serviceAddress = sVal;
	}
	
	public String getServiceAddress(){
		return serviceAddress;
	}
	
	public void setReportName(String newVal) {
		reportName = newVal;
	}

	public String getReportName() {
		return reportName;
	}

	public String getReportLocation() {
		return reportLocation;
	}

	public void setReportLocation(String newVal) {
		reportLocation = newVal;
	}

	public void setReportID(int newVal) {
		reportId = newVal;
	}

	public int getReportID() {
		return reportId;
	}

    public int getReportTypeId() {
        return reportTypeId;
    }

    public void setReportTypeId(int reportTypeId) {
        this.reportTypeId = reportTypeId;
    }

    public void setHtmlBundleLocation(String newVal) {
		htmlBundleLocation = newVal;
	}
	
	public String getHtmlBundleLocation() {
		return htmlBundleLocation;
	}

	public void setHtmlTargetFile(String newVal) {
		htmlTargetFile = newVal;
	}
	
	public String getHtmlTargetFile() {
		return htmlTargetFile;
	}
	
	public void setHtmlRevision(int newVal) {
		htmlRevision = newVal;
	}
	
	public int getHtmlRevision() {
		return htmlRevision;
	}
	
	public void setHtmlSupported(boolean newVal) {
		htmlSupported = newVal;
	}
	
	public boolean isHtmlSupported() {
		return htmlSupported;
	}
	
	/**
	 * Returns true only when HTML is marked supported, the bundle path is neither null nor empty,
	 * and something exists at that path. A directory counts, and a relative path resolves against
	 * the process working directory. Checking the string first avoids passing null to the File
	 * constructor, which would throw. The answer reflects the disk at call time, so it can change
	 * between calls even when no setter runs.
	 */
	public boolean hasHtmlBundleFile() {
		if( htmlSupported && !AndroidUtils.isStringNullOrEmpty( htmlBundleLocation )) {
			File f = new File( htmlBundleLocation );
			return f.exists();
		}
		
		return false;
	}

	/**
	 * @return the htmlSupportsImages
	 */
	public boolean getHtmlSupportsImages() {
		return htmlSupportsImages;
	}

	/**
	 * @param htmlSupportsImages the htmlSupportsImages to set
	 */
	public void setHtmlSupportsImages(boolean htmlSupportsImages) {
		this.htmlSupportsImages = htmlSupportsImages;
	}

	/**
	 * @return the pageSize
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * @param pageSize the pageSize to set
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	
}
