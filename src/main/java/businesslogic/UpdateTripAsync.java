/*
 * Runs QPDService.updateTripStatus for one trip off the UI thread and reports the outcome through
 * OnStatusUpdateFinished on the UI thread, either onUpdateFinished or onError with the caught
 * exception.
 */
package businesslogic;

import android.content.Context;
import android.os.AsyncTask;

import datamodel.TripStatus;

public class UpdateTripAsync extends AsyncTask<Void, Void, Object> {

	private Context context;
	private OnStatusUpdateFinished onFinished;
	private int tripId;
	private TripStatus status;
	private String declineReason;
	private String declineNotes;

	/**
	 * For status changes without decline details; the service receives null for both reason and
	 * notes.
	 */
	public UpdateTripAsync(OnStatusUpdateFinished onFinished, int tripId, TripStatus newStatus, Context context) {
		this.onFinished = onFinished;
		this.tripId = tripId;
		this.status = newStatus;
		this.declineReason = null;
		this.declineNotes = null;
		this.context = context;
	}

	/**
	 * For a decline, passing the reason and notes through to the service unchanged.
	 */
	public UpdateTripAsync(OnStatusUpdateFinished onFinished, int tripId, TripStatus newStatus, String declineReason, String declineNotes, Context context) {
		this.onFinished = onFinished;
		this.tripId = tripId;
		this.status = newStatus;
		this.declineReason = declineReason;
		this.declineNotes = declineNotes;
		this.context = context;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Null means the service call completed; an Exception result came from doInBackground.
		// onFinished is used without a null check.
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
			QPDService.updateTripStatus(tripId, status, declineReason, declineNotes, context);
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
