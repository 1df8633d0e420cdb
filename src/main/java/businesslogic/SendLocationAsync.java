/*
 * Submits one stored location fix through QPDService.submitDriverLocation on a background thread.
 * Only when that call returns without an exception is the fix deleted from the local queue through
 * QPDBusinessRules. The result, null or the exception, goes to an empty onPostExecute, so the
 * outcome shows only in the log.
 */
package businesslogic;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import datamodel.QPDDriver;
import datamodel.QPDLocation;

public class SendLocationAsync extends AsyncTask<Void, Void, Object> {

	private final String timestamp;
	private final QPDLocation location;
	private final QPDDriver driver;
	private final String regId;
	private final Context context;
	
	public SendLocationAsync(QPDLocation location, QPDDriver driver, String regId, String timestamp, Context context)
	{
		this.timestamp = timestamp;
		this.location = location;
		this.driver = driver;
		this.regId = regId;
		this.context = context;
	}
	
	@Override
	protected Object doInBackground(Void... params) {
		try {

			// Must come before the deletion: if it throws, control jumps to the catch and the
			// deletion is skipped.
			QPDService.submitDriverLocation(location, driver, regId, timestamp);

			Log.e("SendLocationAsync", "DriverLocation submitted");
			
			// Location submitted successfully. Remove from queue.
			QPDBusinessRules.deleteLocationFromQueue(context, location);
			
			Log.e("SendLocationAsync", "Location removed from queue");
			
			return null;
		} catch (Exception e) {
			Log.e("SendLocationAsync", "Could not submit to server");
			e.printStackTrace();

			return e;// Could not submit. Location will stay in queue until it
						// actually gets to the server.
		}
	}
	
	/**
	 * The result is ignored; nothing is reported back to the caller.
	 */
	@Override
	protected void onPostExecute(Object result)
	{
        
	}

}
