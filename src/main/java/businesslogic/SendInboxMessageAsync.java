/*
 * Runs QPDService.sendInboxMessage on a background thread and reports the outcome to an
 * OnInboxMessageSent listener on the main thread. doInBackground returns null on success or the
 * caught exception, and onPostExecute turns that into onSendFinished or onError.
 */
package businesslogic;

import android.content.Context;
import android.os.AsyncTask;

import datamodel.InboxMessage;

public class SendInboxMessageAsync extends AsyncTask<Void, Void, Object>
{

	private OnInboxMessageSent onMessageSent;
	private String driverId;
	private InboxMessage message;
	private Context context;

	public SendInboxMessageAsync(OnInboxMessageSent _onMessageSent, String _driverId, InboxMessage _message, Context _c)
	{
		onMessageSent = _onMessageSent;
		driverId = _driverId;
		message = _message;
		context = _c;
	}
	
	@Override
	protected void onPostExecute(Object result) {

		// The result is only ever null or an Exception, so exactly one callback fires; the
		// listener must be non-null.
		if(result == null)
			onMessageSent.onSendFinished();
		else if(Exception.class.isInstance(result))
		{
			onMessageSent.onError((Exception)result);
		}
	}

	@Override
	protected Object doInBackground(Void... params)
	{
		try
        {
			QPDService.sendInboxMessage(driverId, message.getSubject(), message.getBody(), context);
		}
        catch(Exception e)
        {
        	e.printStackTrace();
            return e;
        }
		
		return null;
	}
	
	
	public interface OnInboxMessageSent
	{
		public void onError(Exception e);
		public void onSendFinished();
	}

}
