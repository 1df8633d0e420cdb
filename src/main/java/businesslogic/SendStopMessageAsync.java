/*
 * Runs QPDService.sendStopMessage in doInBackground and returns null or the caught exception.
 * onPostExecute then calls onSendFinished or onError on the OnMessageSent listener.
 */
package businesslogic;

import android.content.Context;
import android.os.AsyncTask;

public class SendStopMessageAsync extends AsyncTask<Void, Void, Object>
{

	private OnMessageSent onsent;
	private int stopId;
	private String message;
	private Context context;

	public SendStopMessageAsync(OnMessageSent _onsent, int _stopId, String _message, Context _c)
	{
		onsent = _onsent;
		stopId = _stopId;
		message = _message;
		context = _c;
	}
	
	@Override
	protected void onPostExecute(Object result) {

		// Null means both the HTTP call and its fault check passed; the only other possible result
		// is an Exception.
		if(result == null)
			onsent.onSendFinished();
		else if(Exception.class.isInstance(result))
		{
			onsent.onError((Exception)result);
		}
	}

	@Override
	protected Object doInBackground(Void... params)
	{
		try
        {
			QPDService.sendStopMessage(stopId, message, context);
		}
        catch(Exception e)
        {
        	e.printStackTrace();
            return e;
        }
		
		return null;
	}
	
	
	public interface OnMessageSent
	{
		public void onError(Exception e);
		public void onSendFinished();
	}

}
