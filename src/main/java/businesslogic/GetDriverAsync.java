/*
 * Fetches one driver's record from the service on a background thread, parses the XML reply into a
 * QPDDriver, and reports the outcome to the caller's listener. The superclass AsyncWithScreenLock
 * is given the activity and a title and message. doInBackground returns either the parsed driver
 * or the caught exception as a plain Object. onPostExecute then sorts that value into exactly one
 * of the listener's two methods.
 */
package businesslogic;

import android.app.Activity;

import com.syrario.igcmobilemover.businesslogic.AsyncWithScreenLock;
import com.syrario.igcmobilemover.businesslogic.SyncUtilMethods;
import com.bridalor.qpd.northamerican.R;

import datamodel.QPDDriver;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class GetDriverAsync extends AsyncWithScreenLock<Void, Void, Object> {

    public interface OnGetDriverFinished {
        void onGetDriverError(Exception e);
        void onGetDriverFinished(QPDDriver driver);
    }

    private OnGetDriverFinished onFinished;
    private String driverId;
    private String password;
    private String pushToken;
    private Activity mActivity;

    /**
     * driverId, password and pushToken are passed unchanged to QPDService.getDriver. The activity
     * is the superclass host, the service context and the source of the error string.
     */
    public GetDriverAsync( OnGetDriverFinished onFinished, String driverId, String password, String pushToken, Activity activity ){
        super( activity, "Downloading Driver Data", "Please Wait..." );
        this.onFinished = onFinished;
        this.driverId = driverId;
        this.password = password;
        this.pushToken = pushToken;
        mActivity = activity;
    }

    @Override
    protected void onPostExecute( Object o ){
        // The superclass's post-execute work runs before either listener method is called.
        super.onPostExecute(o);

        // Only an exact QPDDriver counts as success. A caught exception is passed on as it is;
        // null from the parser or a subclass becomes the auth-failure message.
        if( o instanceof Exception ){
            onFinished.onGetDriverError( (Exception)o );
            return;
        }
        if( o == null || !o.getClass().equals(QPDDriver.class) ){
            onFinished.onGetDriverError(new Exception(mActivity.getString(R.string.qpd_auth_failure)));
            return;
        }

        onFinished.onGetDriverFinished( (QPDDriver)o );

    }

    @Override
    protected Object doInBackground( Void... params ){
        // Try-with-resources closes the reader whether parsing ends or fails. Any exception,
        // including one from getDriver itself, is returned instead of thrown, so it reaches
        // onPostExecute as the result.
        try(StringReader sr = QPDService.getDriver( driverId, password, pushToken, mActivity )){
            XmlPullParser p = SyncUtilMethods.getXPPFromInputStream( sr );
            return DriverXML.getDriverFromXML(p);
        } catch( Exception e ){
            e.printStackTrace();
            return e;
        }
    }
}
