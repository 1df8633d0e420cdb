/*
 * Downloads a driver's inbox messages on a plain background AsyncTask with no screen lock, parses
 * the XML reply with MessageXML, and reports the list or the failure to the listener. The result
 * travels as an Object that is either the message list or the caught exception.
 */
package businesslogic;

import android.content.Context;
import android.os.AsyncTask;

import com.syrario.igcmobilemover.businesslogic.SyncUtilMethods;

import datamodel.InboxMessage;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetInboxMessagesAsync extends AsyncTask<Void, Void, Object> {

    public interface OnGetMessagesFinished {
        void onGetMessagesFinished(List<InboxMessage> messages);
        void onError( Exception e );
    }

    private OnGetMessagesFinished onGetMessagesFinished;
    private String driverId;
    private Context context;

    public GetInboxMessagesAsync( OnGetMessagesFinished onGetMessagesFinished, String driverId, Context context ){
        this.onGetMessagesFinished = onGetMessagesFinished;
        this.driverId = driverId;
        this.context = context;
    }

    @Override
    protected void onPostExecute( Object o ){

        // Any non-exception is treated as the list. MessageXML returns null when it hits an XML or
        // IO error, and that null reaches onGetMessagesFinished as it is.
        if( o instanceof Exception ){
            onGetMessagesFinished.onError( (Exception)o );
        }else{
            onGetMessagesFinished.onGetMessagesFinished( (ArrayList<InboxMessage>)o );
        }

    }

    @Override
    protected Object doInBackground( Void... params ){

        try{

            // A ParseException thrown from a bad message date, or any service or parser-setup
            // failure, is caught below and returned as the result.
            StringReader reader = QPDService.getInboxMessages( driverId, context );
            XmlPullParser p = SyncUtilMethods.getXPPFromInputStream( reader );
            List<InboxMessage> messages = MessageXML.getMessageFromXML(p);

            return messages;

        }catch( Exception e ){

            e.printStackTrace();
            return e;

        }

    }

}
