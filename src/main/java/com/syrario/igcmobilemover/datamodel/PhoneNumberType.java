/*
 * Holds a phone number type as an id and a description, and defines int codes for the types; the
 * class never uses the codes itself, and ADD is -1, apart from the positive codes 1 to 4.
 */
package com.syrario.igcmobilemover.datamodel;

public class PhoneNumberType {
	public static final int ADD = -1;
	public static final int MOBILE = 1;
	public static final int HOME = 2;
	public static final int WORK = 3;
	public static final int OTHER = 4;
	
	private long phoneNumberTypeId;
	private String Description;
	
	public void setPhoneNumberTypeId(long aPhoneNumberTypeId) {
		phoneNumberTypeId = aPhoneNumberTypeId;
	}
	
	public long getPhoneNumberTypeId() {
		return phoneNumberTypeId;
	}
	
	public void setDescription(String aDescription) {
		Description  = aDescription;
	}
	
	public String getDescription() {
		return Description;
	}
}
