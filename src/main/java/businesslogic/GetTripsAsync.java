/*
 * Retrieves the driver's trips that have one TripStatus on a background task built on
 * AsyncWithScreenLock, and parses the XML reply with TripXML. The progress message is built from
 * the status. For example, a status whose UI string is "Accepted" gives "Retrieving accepted
 * trips...". The Object result is a trip list, a caught exception or null, and onPostExecute
 * routes it to the listener.
 */
package businesslogic;

import android.app.Activity;

import com.syrario.igcmobilemover.businesslogic.AsyncWithScreenLock;
import com.syrario.igcmobilemover.businesslogic.SyncUtilMethods;

import datamodel.Trip;
import datamodel.TripStatus;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetTripsAsync extends AsyncWithScreenLock<Void, Void, Object> {

    public interface OnGetTripsFinished{
        void onFinished( List<Trip> trips );
        void onError( Exception e );
    }

    private OnGetTripsFinished onFinished;
    private String driverId;
    private TripStatus status;
    private Activity context;

    public GetTripsAsync( OnGetTripsFinished onFinished, String driverId, TripStatus status, Activity context ){
        // The title is null and only the message is set. getUIStringValueForTripStatus must return
        // non-null here, or toLowerCase throws inside the constructor.
        super( context, null, "Retrieving " + TripStatus.getUIStringValueForTripStatus( status ).toLowerCase() + " trips..." );
        this.onFinished = onFinished;
        this.driverId = driverId;
        this.status = status;
        this.context = context;
    }

    @Override
    protected void onPostExecute( Object o ){
        super.onPostExecute(o);

        // With no listener, the result is dropped after the superclass's post-execute work has
        // run.
        if( onFinished == null ){ return; }

        // Any List counts as success. Every other result goes to onError; null (a reply the parser
        // could not read) goes as an exception of its own.
        if( o instanceof List ){
            onFinished.onFinished( (ArrayList<Trip>)o );
        }else{
            onFinished.onError( o == null ? new Exception( "The trip list from the server could not be read." ) : (Exception)o );
        }

    }

    @Override
    protected Object doInBackground( Void... params ){

        try{

            // The status chosen at construction decides which trips the service is asked for.
            StringReader reader = QPDService.getTrips(driverId, status, context);
            XmlPullParser p = SyncUtilMethods.getXPPFromInputStream( reader );
            // TripXML receives the activity as well as the parser.
            return TripXML.getTripsFromXML(p, context);

        }catch( Exception e ){
            e.printStackTrace();
            return e;
        }

    }

}
