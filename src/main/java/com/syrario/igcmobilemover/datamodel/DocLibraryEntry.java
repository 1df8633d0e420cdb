package com.syrario.igcmobilemover.datamodel;

import android.app.Activity;
import android.text.format.Time;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.businesslogic.DownloadDocLibraryEntryTask;
import com.syrario.igcmobilemover.businesslogic.SIRVASpecificClasses.SirvaGetSistrsReportTask;

import java.io.File;

/**
 * Holds a single entry for the Document Library
 *
 */
public class DocLibraryEntry {
	
	
	/**
	 * Document Library ID for the path 
	 */
	private int docEntryID = -1;
	
	/**
	 * The documents original name as uploaded by the user.
	 */
	private String docName;
	
	/**
	 * File path where the document is stored after it is downloaded or loaded to the device
	 */
	private String docPath;
	
	/**
	 * URL for the document on the web server
	 */
	private String docURL;
	
	/**
	 * The type of document.
	 */
	private int docEntryType;
	
	/**
	 * True if the document entry is synchronized, false otherwise.
	 */
	private boolean isSynchronized;
	
	/**
	 * The ID for the associated customer, -1 otherwise
	 */
	private long customerID = -1;
	
	/**
	 * The date and time the document was downloaded to the device.
	 */
	private Time savedDate;
	
	/**
	 * This is an ID sent and returned to web service for PVO claims documents.
	 * Empty otherwise
	 */
	private String sirvaDocType;
	
	/**
	 * The date and time a PVO claims document was uploaded
	 * Empty otherwise
	 */
	private String sirvaDateUploaded;
	
	/**
	 * The ID of the eHHG PVO claims order for the document
	 */
	private int	sirvaOrderID;
	
	/**
	 * The ID of the report for the PVO claims order.
	 */
	private int sirvaOrderReportId;
	
	/**
	 * The page ID for the PVO claims order
	 */
	private String sirvaPageID;
	
	/**
	 * The page number for the requested page for a PVO claims order.
	 */
	private int sirvaPageNumber;
	
	/**
	 * COnstructor for the class.
	 */
	public DocLibraryEntry() { 
		
		// An entry always has a saved date, set to the time it was built. Loading from the store
		// should overwrite it through setSavedDate.
		savedDate = new Time();
		savedDate.setToNow();
 	}
	
	/**
	 * Returns the doc Entry ID for the document.
	 * @return
	 */
	public int getDocEntryID() { return docEntryID; }
	
	/**
	 * This is called to assign the ID for the document entry relative to the mobile devices data store.
	 * This is called by the datastore and should never be used in a web service proxy or web service.
	 * @param docEntryID
	 */
	public void setDocEntryID(int docEntryID) { this.docEntryID = docEntryID; }
	
	/**
	 * Returns the document entry type: reference, customer, etc..
	 * @return
	 */
	public int getDocEntryType() { return docEntryType; }
	
	/**
	 * Assigns the entry type for the doc library.
	 * @param docEntryType
	 */
	public void setDocEntryType(int docEntryType) { this.docEntryType = docEntryType; }
	
	/**
	 * Returns the customer ID for the entry, or -1 if there is none.
	 * @return
	 */
	public long getCustomerID() { return customerID; }
	
	/**
	 * Assigns the customer ID for the entry, or -1 if there is not one.
	 * @param customerID
	 */
	public void setCustomerID(long customerID) { this.customerID = customerID; }
	
	/**
	 * Returns the URL to the doc library entry on the web service
	 * @return
	 */
	public String getDocURL() { return docURL; }
	
	/**
	 * Assigns the URL to the doc library entry on the web service
	 * @param docURL
	 */
	public void setDocURL(String docURL) { this.docURL = docURL; }
	
	/**
	 * Returns the doc entry name
	 * @return
	 */
	public String getDocName() { return docName; }
	
	/**
	 * Assigns the doc entry name.
	 * @param docName
	 */
	public void setDocName(String docName) { this.docName = docName; }
	
	/**
	 * Returns the path of the document stored on the device.
	 * @return
	 */
	public String getDocPath() { return docPath; }
	
	/**
	 * Assigns the path for the document stored on the devices storage media.
	 * @param docPath
	 */
	public void setDocPath(String docPath) { this.docPath = docPath; }
	
	/**
	 * Returns the date and time the document was saved to the device.
	 * @return
	 */
	public Time getSavedDate() { return savedDate; }
	
	/**
	 * Sets the date the document was saved to the device
	 * @param savedDate
	 */
	public void setSavedDate(Time savedDate) { this.savedDate = savedDate; }
	
	/**
	 * Assigns the date and time the document was saved to the device based on the value 
	 * 		for the time long.
	 * @param savedDate
	 */
	public void setSavedDate(long savedDate) { 
		// Replaces the Time rather than changing it, so a Time returned earlier by getSavedDate
		// keeps its old value. The long is read as epoch milliseconds.
		this.savedDate = new Time();
		this.savedDate.set(savedDate);
	}
	
	/**
	 * Returns the Sirva document type ID for a PVO claims document.
	 * @return
	 */
	public String getSirvaDocType() { return sirvaDocType; }
	
	/**
	 * Assigns the Sirva document type ID for a PVO claims document.
	 * @param sirvaDocType
	 */
	public void setSirvaDocType(String sirvaDocType) { this.sirvaDocType = sirvaDocType; }
	
	/**
	 * Returns the date a PVO claims Sirva document was uploaded
	 * @return
	 */
	public String getSirvaDateUploaded() { return sirvaDateUploaded; }
	
	/**
	 * Assigns the date the Sirva document was uploaded
	 * @param sirvaDateUploaded
	 */
	public void setSirvaDateUploaded(String sirvaDateUploaded) { this.sirvaDateUploaded = sirvaDateUploaded; }
	
	/**
	 * Returns the PVO claims order ID.
	 * @return
	 */
	public int getSirvaOrderID() { return  sirvaOrderID; }
	
	/**
	 * Assigns the PVO claims order ID.
	 * @param sirvaOrderID
	 */
	public void setSirvaOrderID(int sirvaOrderID) { this.sirvaOrderID = sirvaOrderID; }

	/**
	 * Returns the report ID for the PVO claims order.
	 * @return
	 */
	public int getSirvaOrderReportId() { return sirvaOrderReportId; }
	
	/**
	 * Assigns the report ID for the PVO claims order.
	 * @param sirvaOrderReportId
	 */
	public void setSirvaOrderReportId(int sirvaOrderReportId) { this.sirvaOrderReportId = sirvaOrderReportId; }
	
	/**
	 * Returns true if the doc is synchronized, false otherwise.
	 * @return
	 */
	public boolean isSynchronized() { return isSynchronized; }
	
	/**
	 * Assigns the value for the Synchronized flag.
	 * @param isSynchronized
	 */
	public void setSynchronized(boolean isSynchronized) { this.isSynchronized = isSynchronized; }
	
	/**
	 * Returns the page ID for the PVO claims order.
	 * @return
	 */
	public String getSirvaPageID() { return sirvaPageID; }
	
	/**
	 * Assigns the page ID for the PVO claims order.
	 * @param sirvaPageID
	 */
	public void setSirvaPageID(String sirvaPageID) { this.sirvaPageID = sirvaPageID; }
	
	/**
	 * Returns the page number of the requested page for a PVO claims order.
	 * @return
	 */
	public int getSirvaPageNumber() { return sirvaPageNumber; }
	
	/**
	 * Assigns the page number of the requested page for a PVO claims order.
	 * @param sirvaPageNumber
	 */
	public void setSirvaPageNumber(int sirvaPageNumber) { this.sirvaPageNumber = sirvaPageNumber; }
	
	/**
	 * Determines if teh mobile device has the doc specified on the device.
	 * @return
	 * @throws NullPointerException
	 */
	public boolean haveDocumentOnDevice() throws NullPointerException {
		
		// A null or empty docPath gives false without touching the file system.
		boolean result = false;
		
		if (!AndroidUtils.isStringNullOrEmpty(docPath)) {
			
			// exists() only reports whether the file is there at the moment of the call. It can be
			// gone by the time it is opened.
			File file = new File(docPath);
			if (file.exists())
				result = true;
			
			file = null;
		}
			
		return result;
	}
	
	/**
	 * This will go out and down the specified document and cause the calling activity
	 * 		to be called back once the document is downloaded.  The callback will pass 
	 * 		on the DocLibraryEntry for this docuement.
	 * @param activity
	 * @param onFinishedListener
	 * @throws NullPointerException
	 */
	public void downloadDocument(Activity activity, 
			DownloadDocLibraryEntryTask.OnFinishedListener onFinishedListener) throws NullPointerException {
		
		// The URL is checked before any task is built, so a missing URL throws here and no
		// download is started.
		if (AndroidUtils.isStringNullOrEmpty(docURL))
			throw new NullPointerException("A document URL has not been assigned.");
		
		// The task is given this same entry, and the listener gets that instance back, so fields
		// the task sets show up on this object.
		DownloadDocLibraryEntryTask task = new DownloadDocLibraryEntryTask(activity, this, onFinishedListener);
		task.execute(new Void[0]);
	}
	
	/**
	 * This will go out and download the specified document and cause the calling activity
	 * 		to be called back once the document is download.  The callback will pass on
	 * 		the DocLibraryEntry for this document.
	 * @param activity
	 * @param onFinishedListener
	 * @throws NullPointerException
	 */
	public void downloadSirvaDocument(Activity activity, 
			SirvaGetSistrsReportTask.OnFinishedListener onFinishedListener) throws NullPointerException {
		
		// A page number of zero, which is the default, or a negative one throws before the report
		// task is built. The message text is shown to the user.
		if (sirvaPageNumber <= 0)
			throw new NullPointerException("The device does not have the required report ID.  Please contact support.");
		
		// Like downloadDocument, the task is given this entry and hands it back to the listener.
		SirvaGetSistrsReportTask task = new SirvaGetSistrsReportTask(activity, this, onFinishedListener);
		task.execute(new Void[0]);
	}
}
