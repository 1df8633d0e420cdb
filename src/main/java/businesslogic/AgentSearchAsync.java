package businesslogic;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.syrario.igcmobilemover.businesslogic.SyncUtilMethods;

import datamodel.Agent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * The result type is Object so the background step can return either the agent list or the
 * exception it caught. The UI thread then sorts them in onPostExecute.
 */
public class AgentSearchAsync extends AsyncTask<Void, Void, Object> {	
	public interface OnAgentSearchFinished {
		public void onAgentSearchFinished(List<Agent> agents);
		public void onError(Exception ex);
	};	
	
	private OnAgentSearchFinished onAgentSearchFinished;
	private String searchType;
	private String city;
	private String state;
	private String name;
	private LatLng position;
	private int radius;
	private Context context;
		
	public AgentSearchAsync(OnAgentSearchFinished onAgentSearchFinished, String searchType, String city, String state, String name, LatLng position, int radius, Context context) {
		this.onAgentSearchFinished = onAgentSearchFinished;
		this.searchType = searchType;
		this.city = city;
		this.state = state;
		this.name = name;
		this.position = position;
		this.radius = radius;
		this.context = context;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// Anything that is not an Exception is passed on as the list, including null. AgentXML
		// returns null on parser or IO errors, so onAgentSearchFinished can receive null.
		if(result instanceof Exception)
			this.onAgentSearchFinished.onError((Exception)result);
		else
			this.onAgentSearchFinished.onAgentSearchFinished((ArrayList<Agent>)result);			
	}

	@Override
	protected Object doInBackground(Void... arg0) {
		try {
			StringReader responseStream = QPDService.getAgentsForSearch(this.searchType, this.city, this.state, this.name, this.position, this.radius, context);			
			XmlPullParser parser = SyncUtilMethods.getXPPFromInputStream(responseStream);		
		
			return AgentXML.getAgentsFromXML(parser);			
		} catch (Exception ex) {
			ex.printStackTrace();
			// The exception is returned rather than thrown so it reaches onError on the UI thread.
			return ex;
		}			
	}
}
