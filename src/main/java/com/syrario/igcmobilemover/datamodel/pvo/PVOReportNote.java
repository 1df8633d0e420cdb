package com.syrario.igcmobilemover.datamodel.pvo;

/**
 * A free-text report note for one customer, with an int note type.
 */
public class PVOReportNote
{

	private long customerId;

	private int reportNoteType;


	private int pvoReportNoteId;

	private String reportNote;

	/**
	 * Retrieves the customer id
	 * 
	 * @return The customer id
	 */
	public long getCustomerId()
	{
		return customerId;
	}

	/**
	 * Changes the customer id
	 * 
	 * @param customerId The new customer id
	 */
	public void setCustomerId(Long customerId)
	{
		// The boxed Long is unboxed into the primitive field, so a null argument throws
		// NullPointerException.
		this.customerId = customerId;
	}

	public int getReportNoteType()
	{
		return reportNoteType;
	}

	public void setReportNoteType(int reportNoteType)
	{
		this.reportNoteType = reportNoteType;
	}

	/**
	 * Retrieves the note
	 * 
	 * @return The note
	 */
	public String getNote()
	{
		return reportNote;
	}

	/**
	 * Changes the note.
	 * 
	 * @param reportNote The note
	 */
	public void setNote(String reportNote)
	{
		this.reportNote = reportNote;
	}

}
