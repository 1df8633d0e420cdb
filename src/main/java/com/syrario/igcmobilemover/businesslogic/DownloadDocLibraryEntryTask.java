/*
 * Works in three stages. onPreExecute shows a horizontal progress dialog and locks rotation.
 * doInBackground does the file and database work off the UI thread. onPostExecute releases both
 * before calling the listener. The first constructor builds a new DocLibraryEntry from loose
 * values, while the second reuses an existing entry, which is updated in place and saved again;
 * progress reaches the dialog through publishProgress as a percentage of the reported content
 * length.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.format.Time;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.dataaccess.survey.DocumentLibraryDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.DocLibraryEntry;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import com.syrario.igcmobilemover.datamodel.DocEntryType;

/**
 * Downloads one document library file into MMApplication.doc_library_location while showing a
 * progress dialog, then saves its DocLibraryEntry. The listener receives null on success and the
 * error's message when the download fails.
 */
public class DownloadDocLibraryEntryTask extends AsyncTask<Void, Integer, String> 
{
	/**
	 * Created in onPreExecute; onProgressUpdate and onPostExecute depend on it existing.
	 */
	private ProgressDialog progDlg;
	private final Activity context;
	
	private final String docURL, docName;
	
	private final long customerID;
	
	/**
	 * Null when built from loose values, in which case doInBackground creates it.
	 */
	private DocLibraryEntry docLibraryEntry;
	private final int docEntryType;
	
	private final OnFinishedListener onFinishedListener;
	
	public DownloadDocLibraryEntryTask(Activity context, String docURL, String docName, int docEntryType, long customerID,
			OnFinishedListener l)
	{
		this.context = context;
		
		this.docURL = docURL;
		this.docName = docName;
		this.docEntryType = docEntryType;
		this.customerID = customerID;
		this.onFinishedListener = l;
	}
	
	public DownloadDocLibraryEntryTask(Activity context, DocLibraryEntry docLibraryEntry,
			OnFinishedListener l)
	{
		this.context = context;
		
		this.docURL = docLibraryEntry.getDocURL();
		this.docName = docLibraryEntry.getDocName();
		// Only customer-type entries keep their customer ID; any other type gets -1.
		this.customerID = docLibraryEntry.getDocEntryType() == DocEntryType.CUSTOMER ? 
				docLibraryEntry.getCustomerID() : -1L;
		this.onFinishedListener = l;
		
		this.docLibraryEntry = docLibraryEntry;
		this.docEntryType = docLibraryEntry.getDocEntryType();
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		progDlg = new ProgressDialog(context);
		progDlg.setTitle("Downloading Document");
		progDlg.setMessage("Please wait while your document is downloaded...");
		progDlg.setIndeterminate(false);
		progDlg.setMax(100);
		progDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progDlg.show();
		
		AndroidUtils.lockScreenOrientation(context);
	}
	
	@Override
	protected String doInBackground(Void... params)
	{
		try
		{
			//ensure directories exist on sd card
			File sd_Card_File = new File(MMApplication.sd_Card_Location);
			// Creates the SD card folder and the library folder if absent; a failure to create
			// them shows up later, when the output file is opened.
			if(!sd_Card_File.exists())
				sd_Card_File.mkdirs();
			
			File doc_Library_File = new File(MMApplication.doc_library_location);
			if(!doc_Library_File.exists())
				doc_Library_File.mkdirs();
			
			//download new documents
			URL url = new URL(ServerAddress.of(docURL));
		    // The file name is the URL's last path segment, e.g. "a/b/form.pdf" gives "form.pdf".
		    String fileName = docURL.substring(docURL.lastIndexOf('/') + 1);
		    
		    File file = new File(MMApplication.doc_library_location + fileName);
		    if(file.exists())
		    {
		    	//Make sure we're not overwriting an existing file
		    	int append = 2;
		    	
		    	// Splits at the last dot, so "form.v2.pdf" becomes "form.v2" and ".pdf"; a name
		    	// without a dot gets no extension.
		    	String fileNameNoExt = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;
		    	String fileExt = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : null;
		    	
		    	// Tries "form(2).pdf", then "form(3).pdf" and so on until a free name turns up;
		    	// fileName takes the chosen name so the stored path matches the file written.
		    	file = new File(MMApplication.doc_library_location + fileNameNoExt + "(" + String.valueOf(append) + ")" + 
		    			(fileExt == null ? "" : fileExt));
		    	
		    	while(file.exists())
		    	{
		    		file = new File(MMApplication.doc_library_location + fileNameNoExt + "(" + String.valueOf(++append) + ")" + 
			    			(fileExt == null ? "" : fileExt));
		    	}
		    	
		    	fileName = file.getName();
		    }
		    
		    if(docLibraryEntry == null)
		    {
		    	docLibraryEntry = new DocLibraryEntry();
		    	
		    	// Only a positive customer ID is stored.
		    	if(customerID > 0L)
		    		docLibraryEntry.setCustomerID(customerID);
		    	
		    	docLibraryEntry.setDocEntryType(docEntryType);
		    }
		    
		    //set doc library data
		    docLibraryEntry.setDocURL(docURL);
		    docLibraryEntry.setDocName(docName);
		    // The path is set before downloading so the catch block can delete a partial file.
		    docLibraryEntry.setDocPath(MMApplication.doc_library_location + fileName);
		    docLibraryEntry.setSavedDate(new Time());
		    docLibraryEntry.getSavedDate().setToNow();
		    
		    // This connection supplies only the content length; url.openStream opens a separate
		    // connection for the bytes.
		    URLConnection connection = url.openConnection();
		    connection.connect();
		    // total size, used for the 0-100% progress bar
		    int fileLength = connection.getContentLength();

		    // download the file
		    InputStream input = new BufferedInputStream(url.openStream());
		    
		    OutputStream output = null;
		    try
		    {
		    output = new FileOutputStream(MMApplication.doc_library_location + fileName);

		    byte data[] = new byte[1024];
		    long total = 0;
		    int count;
		    while ((count = input.read(data)) != -1) 
		    {
		       total += count;
		       // publishing the progress....
		       if(fileLength > 0)
		    	   publishProgress((int) (total * 100 / fileLength));
		       output.write(data, 0, count);
		    }

		    output.flush();
		    }
		    finally
		    {
		    	// Closes both streams even when the copy throws; an exception raised here still
		    	// reaches the outer catch.
		    	if(output != null)
		    		output.close();
		    	input.close();
		    }
		    
		    //Save record into DB
		    DocumentLibraryDao.saveDocLibraryEntry(MMDatabaseHelper.getSurveyDb(), docLibraryEntry);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// A failed download leaves no partial file behind, and the caller is told of it.
			if(docLibraryEntry != null && docLibraryEntry.getDocPath() != null)
				new File(docLibraryEntry.getDocPath()).delete();
			// Some exceptions carry no message, so toString supplies at least the exception class;
			// a null return means success.
			return e.getMessage() == null ? e.toString() : e.getMessage();
		}
		
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) 
	{
	    super.onProgressUpdate(progress);
	    
	    progDlg.setProgress(progress[0]);
	}
	
	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		
		progDlg.dismiss();
		// Releases the orientation lock taken in onPreExecute before the listener runs.
		AndroidUtils.unlockScreenOrientation(context);
		
		if(onFinishedListener != null)
			onFinishedListener.onFinished(result);
	}
	
	public static interface OnFinishedListener
	{
		public void onFinished(String result);
	}
}
