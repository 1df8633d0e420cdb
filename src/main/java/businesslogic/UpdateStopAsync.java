/*
 * Runs QPDService.updateStoptatus for one stop off the UI thread with the new status and stop
 * dates, then reports success or the caught exception through OnStatusUpdateFinished.
 */
package businesslogic;

import android.content.Context;
import android.os.AsyncTask;

import datamodel.QPDStopDates;
import datamodel.StopStatus;

public class UpdateStopAsync extends AsyncTask<Void, Void, Object> {

	private Context context;
	private OnStatusUpdateFinished onFinished;
	private int stopId;
	private int contextId;
	private StopStatus status;
	private QPDStopDates stopDates;

	public UpdateStopAsync(OnStatusUpdateFinished onFinished, int stopId, int contextId, StopStatus newStatus, QPDStopDates stopDates, Context context) {
		this.onFinished = onFinished;
		this.stopId = stopId;
		this.contextId = contextId;
		this.status = newStatus;
		this.stopDates = stopDates;
		this.context = context;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Null means the service call returned normally; an Exception is the one doInBackground
		// caught. onFinished is called without a null check, so it must be supplied.
		if (result == null) {
			onFinished.onUpdateFinished();
		}
		else if (Exception.class.isInstance(result)) {
			onFinished.onError((Exception) result);
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			QPDService.updateStoptatus(stopId, contextId, status, stopDates, context);
		}
		catch (Exception e) {
			e.printStackTrace();
			return e;
		}

		return null;
	}

	public interface OnStatusUpdateFinished {
		void onUpdateFinished();
		void onError(Exception e);
	}
}
