/*
 * AsyncTask whose background step produces a version message. On the UI thread the message is
 * shown in an alert when it is non-empty, and it is then handed to the optional listener.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class NewVersionCheckAsyncTask extends AsyncTask<Void, Integer, String> {
	private ProgressDialog dialog;
	private Context _context;
	private NewVersionCheckFinishedListener newVersionCheckFinishedListener;

	public NewVersionCheckAsyncTask(Context context, NewVersionCheckFinishedListener newVersionCheckFinishedListener) {
		
		this._context = context;
		this.newVersionCheckFinishedListener = newVersionCheckFinishedListener;
	}

	@Override
	protected void onPreExecute() {
	
	}

	@Override
	protected String doInBackground(Void... args) {
		
		// Returns null, so onPostExecute shows no dialog and the listener receives null.
		return null;
	}
	
	@Override
	protected void onPostExecute(String newVersionInfo) {
		
		// show the new version info to the user via Android alert
		try {
			if(newVersionInfo != null && newVersionInfo.length() != 0) {
				new AlertDialog.Builder(this._context)
				.setTitle("New Version!")
				.setMessage(newVersionInfo)
				.setPositiveButton("OK", null)
				
				.show();
			}
		}
		catch (Exception e) {
			
		}
		
		// The listener runs whether the dialog appeared, failed or was skipped, so callers can
		// always continue their flow.
		if(newVersionCheckFinishedListener != null) {
			newVersionCheckFinishedListener.onNewVersionCheckFinished(newVersionInfo);
		}
	}
	
	public interface NewVersionCheckFinishedListener {
		
		void onNewVersionCheckFinished(String newVersionInfo);
	}
}
