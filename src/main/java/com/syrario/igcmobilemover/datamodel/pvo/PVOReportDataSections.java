/*
 * A plain mutable record for one report section: its ids, a name, a sort key and a signature id
 * string, each read and written through its own getter and setter. None of the setters checks its
 * argument, so ids can be zero or negative and both strings can be null.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

import java.util.Objects;

public class PVOReportDataSections
{

	private int navItemId;
	private int reportId;
	private int reportSectionId;
	private String sectionName;
	/**
	 * Takes part in equals, so two sections that differ only in sortKey are not equal.
	 */
	private int sortKey;
	private String signatureID;

	public int getNavItemId()
	{
		return navItemId;
	}

	public void setNavItemId(int navItemId)
	{
		this.navItemId = navItemId;
	}

	public int getReportId()
	{
		return reportId;
	}

	public void setReportId(int reportId)
	{
		this.reportId = reportId;
	}

	public int getReportSectionId()
	{
		return reportSectionId;
	}

	public void setReportSectionId(int reportSectionId)
	{
		this.reportSectionId = reportSectionId;
	}

	public String getSectionName()
	{
		return sectionName;
	}
	
	public String getSignatureID()
	{
		return signatureID;
	}

	public void setSignatureID(String signatureID)
	{
		this.signatureID = signatureID;
	}

	public void setSectionName(String sectionName)
	{
		this.sectionName = sectionName;
	}

	public int getSortKey()
	{
		return sortKey;
	}

	public void setSortKey(int sortKey)
	{
		this.sortKey = sortKey;
	}


	/**
	 * Two sections are equal only when all six fields match. sectionName and signatureID are
	 * compared by value, and two null values count as matching.
	 */
	@Override
    public boolean equals(Object o)
	{
        if (this == o)
        	return true;
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
        // plain PVOReportDataSections, even when every field matches.
        if (o == null || getClass() != o.getClass())
        	return false;

        PVOReportDataSections that = (PVOReportDataSections) o;

        if (navItemId == that.navItemId && reportId == that.reportId
        		&& reportSectionId == that.reportSectionId
        		&& sortKey == that.sortKey
        		&& Objects.equals(sectionName, that.sectionName)
        		&& Objects.equals(signatureID, that.signatureID)
				)
			   	return true;

        return false;
	}

}
