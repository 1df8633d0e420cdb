package com.syrario.igcmobilemover.datamodel;

/**
 * The note of a customer (table CustomerNotes, one row per customer).
 */
public class CustomerNote extends IGCBase {
	private long customerId = -1;
	private String note;

	public long getCustomerId() { return customerId; }
	public void setCustomerId(long customerId) { this.customerId = customerId; }
	public String getNote() { return note; }
	public void setNote(String note) { this.note = note; }
}
