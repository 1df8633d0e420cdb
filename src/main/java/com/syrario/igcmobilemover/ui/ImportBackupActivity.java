/*
 * Copies the file behind a content URI, taken from the launching intent, into a zip file under the
 * backup location. onCreate passes the URI to importData, which starts a background task only for
 * the "content" scheme. The task shows a progress dialog, copies the stream on a worker thread,
 * then dismisses the dialog. On success it opens BackupActivity with the new file name; on failure
 * it returns to SplashActivity. The dialog field is shared between the task's pre- and
 * post-execute steps.
 */
package com.syrario.igcmobilemover.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.syrario.igcmobilemover.MMApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImportBackupActivity extends Activity {
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri data = intent.getData();
		if (data != null) {
			// Clears the URI on the intent once it has been read, so later reads of getIntent()
			// see no data.
			getIntent().setData(null);
			// Any exception while starting the import just closes the activity.
			try { importData(data); } catch (Exception ex) { this.finish(); }
		} 
	}
	
	private void importData(Uri data){
		// Non-content schemes start no task and leave the activity open.
		if("content".equals(data.getScheme())) { 
		    try {
		    	new SaveDBFromAttachment().execute(data);
		    } catch (Exception e) {
		    }
		}
	}
	
	/**
	 * Queries the resolver and reads the DISPLAY_NAME of the first row, or returns null when that
	 * column is absent; the finally block closes the cursor on either return.
	 */
	public static String getContentName(ContentResolver resolver, Uri uri) 
	{
	    Cursor cursor = resolver.query(uri, null, null, null, null);
	    try {
	    cursor.moveToFirst();
	    int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
	    if (nameIndex >= 0) {
	        return cursor.getString(nameIndex);
	    } else {
	        return null;
	    }
	    } finally {
	        cursor.close();
	    }
	}
	
	private class SaveDBFromAttachment extends AsyncTask<Uri, Integer, Boolean>{
		final SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd-HH.mm.ss");
		/**
		 * Fixed when the task object is built, in the form "email-yyyy-MM-dd-HH.mm.ss.zip", so the
		 * name written in doInBackground matches the one passed on in onPostExecute.
		 */
		final String filename = "email-"+formatter.format(new Date())+".zip";
		
		@Override
		protected void onPreExecute(){
			// Stored in the activity field so onPostExecute can dismiss it.
			dialog = ProgressDialog.show(ImportBackupActivity.this, "", "Creating Backup", true);
		}
		@Override
		protected Boolean doInBackground(Uri... params) {
            File dir = new File(MMApplication.Backup_Location);
            File file = new File(dir, filename);
            try {	
            	// Only the first URI passed to execute is copied.
            	InputStream input = ImportBackupActivity.this.getContentResolver().openInputStream(params[0]);
            	if (input != null)    {
            		try {
	            	OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
	            	try {

		
					byte[] buffer = new byte[4096];
					int n;
					// Copies in 4096-byte chunks until read returns 0 or -1.
					while ((n = input.read(buffer)) > 0) {
		              os.write(buffer, 0, n);
		            }
		            
		            } finally {
		            // The output is closed before the input, and both are closed even if copying
		            // throws.
		            os.close();
		            }
            		} finally {
		            input.close();	
            		}
            	} else {
            		Log.e("GMAIL ATTACHMENT","Mail attachment failed to resolve");
            		return false;
            	}
            		
        	 } catch(Exception ex) {
        		 // Any failure, including being unable to create the file, returns false without
        		 // logging.
        		 return false;
        	 }
             return true;
		}    
		
		@Override
		protected void onPostExecute(Boolean result){
			dialog.dismiss();
			if (result) {
				Toast toast = Toast.makeText(ImportBackupActivity.this, "Save successful.", Toast.LENGTH_SHORT);
				toast.show();
				Intent intent = new Intent(ImportBackupActivity.this, BackupActivity.class);
				// Only the bare file name, not the full path, is passed as "restoreFilename".
				ImportBackupActivity.this.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("restoreFilename", filename));		
			} else {
				Toast toast = Toast.makeText(ImportBackupActivity.this, "Error saving database.", Toast.LENGTH_SHORT);
				toast.show();
				Intent intent = new Intent(ImportBackupActivity.this, SplashActivity.class);
				ImportBackupActivity.this.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));		
			}
		}
	}
}
