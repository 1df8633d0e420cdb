package com.syrario.igcmobilemover.datamodel;

/**
 * This class is to contain standard values for determining the type of document entry
 * by various DAO objects for the document library.
 *
 */
public class DocEntryType {
	
	/**
	 * This is used to determine if a document library entry is for a reference only.
	 * This is for standard reference material from the company.
	 */
	public static final short REFERENCE = 0;
	
	/**
	 * This is used to determine if a document library entry is for a specific customer.
	 */
	public static final short CUSTOMER = 1;
	
	/**
	 * This is used to determine if a document library entry is for a SIRVA PVO claim.
	 */
	public static final short SIRVA = 2;
}
