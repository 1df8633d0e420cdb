/*
 * Builds Trip objects, with their stops and stop comments, from a pull-parser stream of trip XML,
 * then deletes the stored trips whose ids appeared in it. getTripsFromXML walks the whole
 * document: it starts a Trip at each Trip start tag and fills it from child elements. At each stop
 * start tag it hands the same parser to getStopFromXML, which hands usercomment elements on to
 * getCommentsFromXML. All three share the parser's position, so each helper returns with the
 * parser on its own closing tag, and the caller's next parser.next() resumes after that element.
 * Pull, IO and date-parse errors are printed, and null is returned in place of a result.
 */
package businesslogic;

import android.content.Context;

import com.syrario.igcmobilemover.AndroidUtils;

import dataaccess.QPDTripDao;

import datamodel.QPDComment;
import datamodel.Stop;
import datamodel.StopStatus;
import datamodel.StopType;
import datamodel.Trip;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static methods, and keeps no state between calls; everything flows through the parser
 * argument.
 */
public class TripXML {
    ////////////////////
    // TRIP STUFF
    ////////////////////
    public static List<Trip> getTripsFromXML(XmlPullParser parser, Context context) {
    	try {
			List<Trip>trips = new ArrayList<Trip>();
			List<Integer> tripIdsToDelete = new ArrayList<Integer>();
			// The trip being built; a new one replaces it at each Trip start tag.
			Trip te = null;   
  		int eventType = parser.getEventType();   
  		while (eventType != XmlPullParser.END_DOCUMENT){   
  			if(eventType == XmlPullParser.START_TAG){   
  				String name = parser.getName();   
  				if (name.contentEquals("Trip")){
  					te = new Trip();
  				} 
  				else if (name.contentEquals("shiftcode")) {
  					// next() moves onto the element's text event, so getText returns the element's
  					// content instead of the tag name.
  					parser.next();
  					int tripId = Integer.parseInt(parser.getText());
  					te.setTripId(tripId);
  					// The shiftcode value serves as both the trip id and the entity id.
  					te.setId(tripId);
  					// The stored trip with this id is deleted only after the whole document has
  					// parsed, so a later parse failure leaves it in place.
  					tripIdsToDelete.add(tripId);
  				}
  				else if (name.contentEquals("truckcode")) {
  					// The text is stepped onto and ignored; the loop's own next() then moves on to
  					// the closing tag.
  					parser.next();
  				}
  				else if (name.contentEquals("trailercode")) {
  					parser.next();
  				}
  				else if (name.contentEquals("drivercode")) {
  					parser.next();
  				}
  				else if (name.contentEquals("revenue")) {
  					parser.next();
  					double revenue = QPDBusinessRules.getDoubleFromString(parser.getText());
  					te.setRevenue(revenue);
  				}
  				else if (name.contentEquals("distance")) {
  					parser.next();
  					double miles = QPDBusinessRules.getDoubleFromString(parser.getText());
  					te.setMiles(miles);
  				}
  				else if (name.contentEquals("revenuepermile")) {
  					parser.next();
  					double rpm = QPDBusinessRules.getDoubleFromString(parser.getText());
  					te.setRevenuePerMile(rpm);
  				}
  				else if (name.contentEquals("revenueperday")) {
  					parser.next();
  					double rpd = QPDBusinessRules.getDoubleFromString(parser.getText());
  					te.setRevenuePerDay(rpd);
  				}
  				else if (name.contentEquals("LBS")) {
  					parser.next();
  					double weight = QPDBusinessRules.getDoubleFromString(parser.getText());
  					te.setWeight(weight);
  				}
  				else if (name.contentEquals("Cubes")) {
  					parser.next();
  					double cubes = QPDBusinessRules.getDoubleFromString(parser.getText());
  					te.setCubes(cubes);
  				}
  				else if (name.contentEquals("nofDelivers")) {
  					// For an empty element such as <nofDelivers/>, next() would land on the end
  					// tag, which has no text, so the count is left unset instead.
  					if (!parser.isEmptyElementTag()) {
  						parser.next();
  						int regs = Integer.parseInt(parser.getText());
  						te.setNumRegs(regs);
  					}
  				}
  				else if (name.contentEquals("start_id_action")) {
  					parser.next();
  					int idAction = Integer.parseInt(parser.getText());
  					te.setStartActionId(idAction);
  				}
  				else if (name.contentEquals("start_contextId")) {
  					parser.next();
  					int contextId = Integer.parseInt(parser.getText());
  					te.setStartContextId(contextId);
  				}
				else if (name.contentEquals("stop")) {   
					// The list is created only when the first stop arrives, so a trip without stop
					// elements keeps a null stop list.
					if (te.getStops() == null) {
						te.setStops(new ArrayList<Stop>());
					}
					// This call consumes events up to and including the stop's closing tag, so
					// none of the stop's children reach the branches above. It returns null if the
					// document ends first or a pull or IO error occurs.
					Stop stop = getStopFromXML(parser);
					// planned stops are not shown
					if (stop != null && stop.getStatus() != StopStatus.PLANNED) {
						te.getStops().add(stop);
					}
  				} 
  			}   
  			else if(eventType == XmlPullParser.END_TAG) {   
  				String name = parser.getName();   
  				if (name.contentEquals("Trip")){
  					// Runs at the closing tag, once every stop of the trip has been collected.
  					QPDBusinessRules.prepareForDisplay(te);
  					trips.add(te);
  				}
  			}   
  			eventType = parser.next();   
  		}
  		// Reached only after the whole document has parsed. If an exception jumped to a catch
  		// block, no stored trip is deleted.
  		for (Integer deleteId : tripIdsToDelete) {
  			QPDTripDao.deleteTrip(QPDBusinessRules.getQPDDatabase(context), deleteId);
  		}
  		// Sorting happens after the deletions and needs Trip to be Comparable.
  		Collections.sort(trips);
  		return trips;
 		} catch (XmlPullParserException e) {
 			e.printStackTrace();
 		} catch (IOException e) {
 			e.printStackTrace();
 		} catch (ParseException e) {
 			e.printStackTrace();
 		}  
 		// Reached only through one of the catch blocks. Callers therefore see null, not a partial
 		// list.
 		return null;
 	}
	
	/**
	 * Starts on the current event, a stop start tag, and returns the stop when the matching stop
	 * end tag is reached. Returns null if the document ends first or a pull or IO error is caught.
	 * A ParseException from a timestamp is not caught here and passes to getTripsFromXML.
	 */
	private static Stop getStopFromXML(XmlPullParser parser) throws ParseException {
		try {
			Stop stop = new Stop();
			// The pattern has no zone or fraction part, so timestamps are read in the device's
			// default time zone and turned into epoch milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			int eventType = parser.getEventType();
			// Stays 0 when the stop has no orderLineNumber element, which keeps the stop's base
			// type at the end tag.
			int orderLineNumber = 0;
	  		while (eventType != XmlPullParser.END_DOCUMENT){  
	  			if(eventType == XmlPullParser.START_TAG){   
	  				String name = parser.getName();
	  				if (name.contentEquals("streetName")) {
	  					parser.next();
	  					stop.setAddress(parser.getText());
	  				}
	  				else if (name.contentEquals("cityName")) {
	  					parser.next();
	  					stop.setCity(parser.getText());
	  				}
	  				else if (name.contentEquals("stateName")) {
	  					parser.next();
	  					stop.setState(parser.getText());
	  				}
	  				else if (name.contentEquals("zipcode")) {
	  					parser.next();
	  					stop.setZip(parser.getText());
	  				}
	  				else if (name.contentEquals("phone")) {
	  					parser.next();
	  					stop.setPhone(parser.getText());
	  				}
	  				else if (name.contentEquals("id_action")) {
	  					parser.next();
	  					int stopId = Integer.parseInt(parser.getText());
	  					stop.setStopId(stopId);
	  				}
	  				else if (name.contentEquals("contextId")) {
	  					parser.next();
	  					int contextId = Integer.parseInt(parser.getText());
	  					stop.setContextId(contextId);
	  				}
	  				else if (name.contentEquals("ordernumber")) {
	  					parser.next();
	  					String regnum = parser.getText();
	  					stop.setRegId(regnum);
	  				}
	  				else if (name.contentEquals("udf_pickupFrom")) {
	  					parser.next();
	  					// Each window timestamp must match the pattern exactly, or the
	  					// ParseException ends the whole trip parse.
	  					long lngPickupFrom = sdf.parse(parser.getText()).getTime();
	  					stop.setPuFrom(lngPickupFrom);
	  				}
	  				else if (name.contentEquals("udf_pickupTill")) {
	  					parser.next();
	  					long lngPickupTo = sdf.parse(parser.getText()).getTime();
	  					stop.setPuTo(lngPickupTo);
	  				}
	  				else if (name.contentEquals("udf_deliverFrom")) {
	  					parser.next();
	  					long lngDeliverFrom = sdf.parse(parser.getText()).getTime();
	  					stop.setDelFrom(lngDeliverFrom);
	  				}
	  				else if (name.contentEquals("udf_deliverTill")) {
	  					parser.next();
	  					long lngDeliverTo = sdf.parse(parser.getText()).getTime();
	  					stop.setDelTo(lngDeliverTo);
	  				}
	  				else if (name.contentEquals("udf_COD")) {
	  					parser.next();
	  					stop.setPaymentStatus(parser.getText());
	  				}
	  				else if (name.contentEquals("agreed_amount")) {
	  					parser.next();
	  					double estRev = Double.parseDouble(parser.getText());
	  					stop.setEstHaulerRevenue(estRev);
	  				}
	  				else if (name.contentEquals("startInstant")) {
	  					parser.next();
	  					long lngStartTime = sdf.parse(parser.getText()).getTime();
	  					stop.setStartInstant(lngStartTime);
	  				}
	  				else if (name.contentEquals("finishInstant")) {
	  					parser.next();
	  					long lngFinishTime = sdf.parse(parser.getText()).getTime();
	  					stop.setFinishInstant(lngFinishTime);
	  				}
	  				else if (name.contentEquals("actionKindCode")) {
	  					parser.next();
	  					String type = parser.getText();
	  					// Any other value leaves the stop type unset.
	  					if (type.contentEquals("pickup")) {
	  						stop.setStopType(StopType.PICKUP);
	  					}
	  					else if (type.contentEquals("deliver")) {
	  						stop.setStopType(StopType.DELIVER);
	  					}
	  				}
	  				else if (name.contentEquals("contact_name")) {
	  					parser.next();
	  					stop.setContactName(parser.getText());
	  				}
	  				else if (name.contentEquals("pounds")) {
	  					parser.next();
	  					double weight = Double.parseDouble(parser.getText());
	  					stop.setEstWeight(weight);
	  				}
	  				else if (name.contentEquals("cubes")) {
	  					parser.next();
	  					double cubes = Double.parseDouble(parser.getText());
	  					stop.setEstCubes(cubes);
	  				}
	  				else if (name.contentEquals("udf_priceType")) {
	  					parser.next();
	  					stop.setPriceType(parser.getText());
	  				}
	  				else if (name.contentEquals("udf_AccountName")) {
	  					parser.next();
	  					stop.setAccountName(parser.getText());
	  				}
	  				else if (name.contains("orderKindName")) {
	  					parser.next();
	  					stop.setShipmentType(parser.getText());
	  				}
	  				else if (name.contentEquals("BAagentName")) {
	  					parser.next();
	  					stop.setBookAgentName(parser.getText());
	  				}
	  				else if (name.contentEquals("BAPhone")) {
	  					parser.next();
	  					stop.setBookAgentPhone(parser.getText());
	  				}
	  				else if (name.contentEquals("agentCode")) {
	  					parser.next();
	  					stop.setBookAgentCode(parser.getText());
	  				}
	  				else if (name.contains("BAStreetName")) {
	  					parser.next();
	  					stop.setBookAgentAddress(parser.getText());
	  				}
	  				else if (name.contentEquals("BACity")) {
	  					parser.next();
	  					stop.setBookAgentCity(parser.getText());
	  				}
	  				else if (name.contentEquals("BAState")) {
	  					parser.next();
	  					stop.setBookAgentState(parser.getText());
	  				}
	  				else if (name.contentEquals("BAZipCode")) {
	  					parser.next();
	  					stop.setBookAgentZip(parser.getText());
	  				}
	  				else if (name.contentEquals("OAagentCode")) {
	  					parser.next();
	  					stop.setOrigAgentCode(parser.getText());
	  				}
	  				else if (name.contentEquals("OAagentName")) {
	  					parser.next();
	  					stop.setOrigAgentName(parser.getText());
	  				}
	  				else if (name.contentEquals("OAPhone")) {
	  					parser.next();
	  					stop.setOrigAgentPhone(parser.getText());
	  				}
	  				else if (name.contentEquals("OAStreetName")) {
	  					parser.next();
	  					stop.setOrigAgentAddress(parser.getText());
	  				}
	  				else if (name.contentEquals("OACity")) {
	  					parser.next();
	  					stop.setOrigAgentCity(parser.getText());
	  				}
	  				else if (name.contentEquals("OAState")) {
	  					parser.next();
	  					stop.setOrigAgentState(parser.getText());
	  				}
	  				else if (name.contentEquals("OAZipCode")) {
	  					parser.next();
	  					stop.setOrigAgentZip(parser.getText());
	  				}
	  				else if (name.contentEquals("DAagentCode")) {
	  					parser.next();
	  					stop.setDestAgentCode(parser.getText());
	  				}
	  				else if (name.contentEquals("DAagentName")) {
	  					parser.next();
	  					stop.setDestAgentName(parser.getText());
	  				}
	  				else if (name.contentEquals("DAPhone")) {
	  					parser.next();
	  					stop.setDestAgentPhone(parser.getText());
	  				}
	  				else if (name.contentEquals("DAStreetName")) {
	  					parser.next();
	  					stop.setDestAgentAddress(parser.getText());
	  				}
	  				else if (name.contentEquals("DACity")) {
	  					parser.next();
	  					stop.setDestAgentCity(parser.getText());
	  				}
	  				else if (name.contentEquals("DAState")) {
	  					parser.next();
	  					stop.setDestAgentState(parser.getText());
	  				}
	  				else if (name.contentEquals("DAZipCode")) {
	  					parser.next();
	  					stop.setDestAgentZip(parser.getText());
	  				}
	  				else if (name.contentEquals("udf_SALES")) {
	  					parser.next();
	  					stop.setSalesRepCode(parser.getText());
	  				}
	  				else if (name.contentEquals("orderLineNumber")) {
	  					parser.next();
	  					// Only the value is kept; it is applied at the closing stop tag.
	  					orderLineNumber = Integer.parseInt(parser.getText());
	  				}
	  				else if (name.contentEquals("actionstatus")) {
	  					parser.next();
	  					String status = parser.getText();
	  					// An empty actionstatus element gives null text and leaves the status
	  					// unset. Unrecognised text falls through to PENDING.
	  					if(status != null){
	  						if (status.contentEquals("started")) {
		  						stop.setStatus(StopStatus.IN_PROGRESS);
		  					}
		  					else if (status.contentEquals("completed")) {
		  						stop.setStatus(StopStatus.COMPLETE);
		  					}
		  					else if (status.contentEquals("offered")) {
		  						stop.setStatus(StopStatus.OFFERED);
		  					}
		  					else if (status.contentEquals("rejected")) {
		  						stop.setStatus(StopStatus.REJECTED);
		  					}
		  					else if (status.contentEquals("planned")) {
		  						// Stops marked planned are built in full, but the trip parser
		  						// drops them.
		  						stop.setStatus(StopStatus.PLANNED);
		  					}
		  					else {
		  						stop.setStatus(StopStatus.PENDING);
		  					}
	  					}
	  				}
	  				else if (name.contentEquals("usercomment")) {
	  					if (stop.getComments() == null) {
	  						stop.setComments(new ArrayList<QPDComment>());
	  					}
	  					// The helper consumes the comment's elements through its closing tag, so
	  					// its username and comment children never reach this loop.
	  					stop.getComments().add(getCommentsFromXML(parser));
	  				}
	  				else if(name.toLowerCase().contentEquals("order_externalid")){
	  					parser.next();
	  					stop.setShipmentCode(parser.getText());
	  				}
	  				else if(name.contentEquals("udf_GBL_Number")){
	  					if(!parser.isEmptyElementTag()){
		  					parser.next();
		  					stop.setGblNumber(parser.getText());
	  					}
	  				}
	  				else if(name.contentEquals("udf_Binding_Estimate_Code")){
	  					if(!parser.isEmptyElementTag()){
		  					parser.next();
		  					stop.setBindEstCode(parser.getText());
	  					}
	  				}
	  				else if(name.contentEquals("udf_selfHaul")){
	  					if(!parser.isEmptyElementTag()){
		  					parser.next();
		  					// Only exactly "Y" gives true; "y", "N" or other text give false.
		  					stop.setSelfHaul(parser.getText().contentEquals("Y"));
	  					}
	  				}
	  				else if(name.contentEquals("udf_miles")){
	  					if(!parser.isEmptyElementTag()){
		  					parser.next();
		  					stop.setMiles(Integer.parseInt(parser.getText()));
	  					}
	  				}
	  				else if(name.contentEquals("udf_PLH")){
	  					if(!parser.isEmptyElementTag()){
		  					parser.next();
		  					stop.setPlh(parser.getText().contentEquals("Y"));
	  					}
	  				}
					else if(name.contentEquals("udf_brand")){
	  					if(!parser.isEmptyElementTag()){
		  					parser.next();
		  					// Exactly "N" maps to "NAVL", and any other text maps to "AVL".
		  					stop.setBookingBrand(parser.getText().contentEquals("N") ? "NAVL": "AVL");
	  					}
	  				}
	  				else if(name.contentEquals("actualCube")){
	  					if(!parser.isEmptyElementTag()){
		  					parser.next();
		  					stop.setActCube(Double.parseDouble(parser.getText()));
	  					}
	  				}
	  				else if(name.contentEquals("actualLBS")){
	  					if(!parser.isEmptyElementTag()){
		  					parser.next();
		  					stop.setActWeight(Double.parseDouble(parser.getText()));
	  					}
	  				}
					else if (name.contentEquals("BAMillitaryApproved")) {
	  					if(!parser.isEmptyElementTag()){
		  					parser.next();
		  					stop.setBookAgentMilitaryApproved(parser.getText().equals("Y"));
		  					}
					}
	  				else if (name.contentEquals("DAMillitaryApproved")) {
	  					if(!parser.isEmptyElementTag()){
		  					parser.next();
		  					stop.setDestAgentMilitaryApproved(parser.getText().equals("Y"));
		  					}
					}
	  				else if (name.contentEquals("OAMillitaryApproved")) {
	  					if(!parser.isEmptyElementTag()){
		  					parser.next();
		  					stop.setOrigAgentMilitaryApproved(parser.getText().equals("Y"));
		  					}
					}	
					else if(name.contentEquals("udf_cars")){
	  					if(!parser.isEmptyElementTag()){
		  					parser.next();
		  					stop.setCars(parser.getText());
		  					}
	  				}	
					else if(name.contentEquals("udf_otherBulkyItems")){
	  					if(!parser.isEmptyElementTag()){
		  					parser.next();
		  					stop.setOtherBulkies(parser.getText());
		  					}
	  				}	
					else if(name.contentEquals("udf_bulkyDescription")){
	  					if(!parser.isEmptyElementTag()){
		  					parser.next();
		  					stop.setBulkyDescription(parser.getText());
		  					}
	  				}
					else if(name.contentEquals("udf_carsDescription")){
	  					if(!parser.isEmptyElementTag()){
		  					parser.next();
		  					// Repeated elements accumulate: "sedan" followed by "truck" gives
		  					// "sedan truck", because the first value is stored as is and later
		  					// ones are appended after a space.
		  					if(AndroidUtils.isStringNullOrEmpty(stop.getAutoDescription()))
		  						stop.setAutoDescription(parser.getText());
		  					else
		  						stop.setAutoDescription(stop.getAutoDescription() + " " + parser.getText());
		  					}
	  				}
	  				
	  			}
	  			else if(eventType == XmlPullParser.END_TAG) {   
	  				String name = parser.getName();   
	  				if (name.contentEquals("stop")){
	  					// order lines after the first are extra pickups/deliveries
	  					if( orderLineNumber > 1 ){
	  						stop.setStopType(stop.getStopType() == StopType.PICKUP ? StopType.EXTRA_PICKUP : StopType.EXTRA_DELIVER);
	  					}
	  					// Returning here leaves the parser on the stop end tag, so the caller's
	  					// next() continues after this stop.
	  					return stop;
	  				}
	  			}   
	  			eventType = parser.next();   
	  		}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
		// Reached when the document ends inside the stop or a pull or IO error was caught.
		return null;
	}
	
	///////////////////////////////////
	// GET COMMENTS
	///////////////////////////////////
	private static QPDComment getCommentsFromXML(XmlPullParser parser) throws ParseException {
		try {
			QPDComment comment = new QPDComment();
			// Same zone-less pattern as the stop timestamps, so createdDateTime is read in the
			// default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			int eventType = parser.getEventType();
	  		while (eventType != XmlPullParser.END_DOCUMENT){  
	  			if(eventType == XmlPullParser.START_TAG){   
	  				String name = parser.getName();   
	  				if (name.contentEquals("username")) {
	  					parser.next();
	  					comment.setUsername(parser.getText());
	  				}
	  				else if (name.contentEquals("createdDateTime")) {
	  					parser.next();
	  					long lngTime = sdf.parse(parser.getText()).getTime();
	  					comment.setCreatedDate(lngTime);
	  				}
	  				else if (name.contentEquals("comment")) {
	  					parser.next();
	  					comment.setComment(parser.getText());
	  				}
	  			}
	  			else if(eventType == XmlPullParser.END_TAG) {   
	  				String name = parser.getName();   
	  				if (name.contentEquals("usercomment")){
	  					// The parser is left on the usercomment end tag for the stop loop to step
	  					// past.
	  					return comment;
	  				}
	  			}   
	  			eventType = parser.next();   
	  		}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return null;
	}
}
