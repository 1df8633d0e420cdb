/*
 * Static facade between the app and its local SQLite store for trips, stops, stop dates, comments,
 * queued actions, queued locations and the driver. Most data methods open a fresh database through
 * getQPDDatabase, make one or more DAO calls, and close that database in a finally block.
 * getStopsForTrip is the exception: it borrows a database the caller already has open. Trips are
 * written through saveTripsForStatus, which links stops to their pickup stop, keeps stop start and
 * end dates in step with stop status, and stores comments. Reads attach stops and derive trip
 * display fields with prepareForDisplay.
 */
package businesslogic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;
import android.util.Log;

import com.syrario.igcmobilemover.MMApplication;

import dataaccess.QPDActionQueueDao;
import dataaccess.QPDCommentDao;
import dataaccess.QPDDatabaseHelper;
import dataaccess.QPDDriverDao;
import dataaccess.QPDLocationDao;
import dataaccess.QPDStopDao;
import dataaccess.QPDStopDatesDao;
import dataaccess.QPDTripDao;

import datamodel.QPDAction;
import datamodel.QPDComment;
import datamodel.QPDDriver;
import datamodel.QPDLocation;
import datamodel.QPDStopDates;
import datamodel.Stop;
import datamodel.StopStatus;
import datamodel.StopType;
import datamodel.Trip;
import datamodel.TripStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class QPDBusinessRules {

	public static final int ENVIRONMENT_UAT = 0;
	public static final int ENVIRONMENT_PROD = 1;
	public static final int ENVIRONMENT_SB = 2;
	
	/**
	 * A null context falls back to the application context. Throws IllegalStateException wrapping
	 * the IOException if createDataBase fails. Every call creates a new helper, and each caller closes the database it gets
	 * back.
	 */
	public static SQLiteDatabase getQPDDatabase(Context in_ctx) {
		Context ctx = in_ctx;
		if (ctx == null) {
			ctx = MMApplication.getAppContext();
		}
		// A new helper per call means getWritableDatabase hands back a connection owned by this
		// caller alone, which is why every method below closes it in its own finally block.
		QPDDatabaseHelper dbHelper = new QPDDatabaseHelper(ctx);
		SQLiteDatabase db = null;
		try {
			dbHelper.createDataBase();
			db = dbHelper.getWritableDatabase();
		} catch (IOException e) {
			throw new IllegalStateException("Unable to create database", e);
		}
		return db;
	}

	/**
	 * Action-queue methods each open and close their own database, so a caller can interleave them
	 * freely, but no two of them run as one unit of work.
	 */
	public static List<QPDAction> getActionQueue(Context in_ctx) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		try {
			return QPDActionQueueDao.getAllActions(db);
		} finally {
			db.close();
		}
	}

	public static void addActionToQueue(Context in_ctx, QPDAction in_action) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		try {
			QPDActionQueueDao.saveAction(db, in_action);
		} finally {
			db.close();
		}
	}

	public static void deleteActionQueueItem(Context in_ctx, QPDAction in_action) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		try {
			QPDActionQueueDao
					.deleteAction(db, in_action);
		} finally {
			db.close();
		}
	}
	
	public static void clearActionQueue(Context in_ctx) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		try {
			QPDActionQueueDao.deleteAllActions(db);
		} finally {
			db.close();
		}
	}

	public static void deleteTripsForStatus(Context in_ctx, TripStatus in_tripStatus) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		try {
			// Before we delete the Trips, let's get them
			List<Trip> trips = QPDBusinessRules.getTripsForStatus(in_ctx, in_tripStatus);
			
			// Delete All trips for provided TripStatus
			QPDTripDao.deleteAllTripsForStatus(db, in_tripStatus);
			
			// Comments are keyed by stop id and stops by trip id, so per trip the stop list is
			// read first, then its comments are removed, and only then the stops themselves.
			for (Trip trip : trips) {
				List<Stop> stops = QPDBusinessRules.getStopsForTrip(db, trip.getTripId());
				// Delete All comments for each stop on Trip
				for (Stop stop : stops) {
					QPDCommentDao.deleteStopComments(db, stop.getStopId());
				}
				// Delete stops for this Trip Id
				QPDStopDao.deleteAllStopsForTrip(db, trip.getTripId());
			}
			
		} finally {
			db.close();
		}
	}
	
	public static void deleteTrip(Context in_ctx, int in_tripId) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);

		try {
			// The stops are read first: deleting the trip deletes its stops too.
			List<Stop> stops = QPDBusinessRules.getStopsForTrip(db, in_tripId);
			QPDTripDao.deleteTrip(db, in_tripId);
			// Comments hang off stop ids, so the stop list read above is what lets them be found
			// once the trip row is gone.
			for (Stop stop : stops) {
				QPDCommentDao.deleteStopComments(db, stop.getStopId());
			}
			QPDStopDao.deleteAllStopsForTrip(db, in_tripId);
		} finally {
			db.close();
		}

	}

	public static void updateTripStatus(Context in_ctx, Trip in_trip) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		try {
			QPDTripDao.updateTripStatus(db, in_trip);
		} finally {
			db.close();
		}
	}

	public static List<Trip> getTripsForStatus(Context in_ctx, TripStatus in_tripStatus) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		List<Trip> trips = null;
		try {
			trips = QPDTripDao.getAllTripsForStatus(db, in_tripStatus);
			// Each returned trip gets its stops from the same open database, then
			// prepareForDisplay sorts them and fills the load and unload fields.
			for (Trip trip : trips) {
				trip.setStops(QPDBusinessRules.getStopsForTrip(db,
						trip.getTripId()));
				QPDBusinessRules.prepareForDisplay(trip);
			}
		} finally {
			db.close();
		}
		return trips;
	}

	public static Trip getTripByID(Context in_ctx, long in_id) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		try {
			return QPDTripDao.getTrip(db, in_id);
		} finally {
			db.close();
		}
	}

	/**
	 * Unlike getTripsForStatus, this attaches stops but does not call prepareForDisplay, so the
	 * stops keep the DAO's order and the trip's load and unload fields are not filled here.
	 */
	public static Trip getTripAndStopsByID(Context in_ctx, long in_id) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		Trip trip = null;
		try {
			trip = QPDTripDao.getTrip(db, in_id);
			trip.setStops(QPDBusinessRules.getStopsForTrip(db, trip.getTripId()));
		} finally {
			db.close();
		}
		return trip;
	}
	
	/**
	 * Mutates and returns the same list: every trip takes the given status, every stop takes the
	 * id returned by saveTrip, and each stop gets a primaryStopId and a stop-dates record that
	 * depends on its status. All writes share one database, closed once at the end.
	 */
	public static List<Trip> saveTripsForStatus(Context in_ctx, List<Trip> in_trips,
			TripStatus in_tripStatus) {

		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		try {
			for (Trip trip : in_trips) {
				trip.setStatus(in_tripStatus);
				long tripId = QPDTripDao.saveTrip(db, trip);
				for (Stop stop : trip.getStops()) {
					stop.setTripId(tripId);
					// Links each stop to the PICKUP stop of the same trip with an equal
					// registration id, so a pickup points at itself. With several matching
					// pickups, the last one scanned wins. In the demo trip all four stops share
					// one regId and only stop 100000 is a PICKUP, so all four get primaryStopId
					// 100000. getRegId must be non-null for every stop.
					for (Stop psStop : trip.getStops()) {
						if (psStop.getStopType() == StopType.PICKUP) {
							if (stop.getRegId().equals(psStop.getRegId())) {
								stop.setPrimaryStopId(psStop.getStopId());
							}
						}
					}
					QPDStopDao.saveStop(db, stop);
					
					// One timestamp per stop, so a COMPLETE stop whose dates were both unset gets
					// identical start and end millis.
					Calendar calendar = Calendar.getInstance();
					QPDStopDates qpdStopDates = QPDStopDatesDao.getStopDates(db, stop.getStopId(), stop.getContextId());
					
					// With no stored row, a blank record keyed by stop id and context id is built;
					// it is only written if a case below saves it.
					if (qpdStopDates == null) {
						qpdStopDates = new QPDStopDates();
						qpdStopDates.setStopId(stop.getStopId());
						qpdStopDates.setContextId(stop.getContextId());
					}
					
					switch (stop.getStatus()) {
						// A null or epoch date counts as unset. Starting a stop fills a missing
						// start with now and clears a recorded end back to 0, so a stop that
						// returns to IN_PROGRESS loses its finish time but keeps its original
						// start.
						case IN_PROGRESS:
							if (qpdStopDates.getStartDate() == null || Time.isEpoch(qpdStopDates.getStartDate())) {
								qpdStopDates.setStartDate(calendar.getTimeInMillis());
								QPDStopDatesDao.saveStopDates(db, qpdStopDates);
							}
							if (qpdStopDates.getEndDate() != null && !Time.isEpoch(qpdStopDates.getEndDate())) {
								qpdStopDates.setEndDate(0L);
								QPDStopDatesDao.saveStopDates(db, qpdStopDates);
							}

							break;
						// Completing fills whichever of start and end is still unset with now and
						// never overwrites a date already recorded.
						case COMPLETE:
							if (qpdStopDates.getStartDate() == null || Time.isEpoch(qpdStopDates.getStartDate())) {
								qpdStopDates.setStartDate(calendar.getTimeInMillis());
								QPDStopDatesDao.saveStopDates(db, qpdStopDates);
							}
							
							if (qpdStopDates.getEndDate() == null || Time.isEpoch(qpdStopDates.getEndDate())) {
								qpdStopDates.setEndDate(calendar.getTimeInMillis());
								QPDStopDatesDao.saveStopDates(db, qpdStopDates);
							}
							
							break;
						// A stop back in PENDING or OFFERED has its dates row removed entirely.
						// Any other status leaves the row untouched.
						case PENDING:
						case OFFERED:
							QPDStopDatesDao.deleteStopDates(db, stop.getStopId(), stop.getContextId());
							break;
						default:
							break;
					}
					
					// Comments are re-keyed to this stop's id and context id before saving, so ids
					// set on the comment objects beforehand are overwritten.
					if (stop.getComments() != null && stop.getComments().size() > 0) {
						for (QPDComment comment : stop.getComments()) {
							comment.setStopId(stop.getStopId());
							comment.setContextId(stop.getContextId());
							QPDCommentDao.saveComment(db, comment);
						}
					}
				}
			}

		} finally {
			db.close();
		}

		return in_trips;
	}

	/**
	 * Sorts the trip's stop list in place by Stop's natural order. The first stop supplies the
	 * load date from its start instant and the load city and state; the last stop supplies the
	 * unload date from its finish instant and the unload city and state. With one stop, both ends
	 * come from that stop. Null or empty stops leave the trip unchanged.
	 */
	public static void prepareForDisplay(Trip in_trip) {
		// Populate trip level information
		if (in_trip.getStops() != null) {
			if (in_trip.getStops().size() > 0) {
				Collections.sort(in_trip.getStops());
				Stop loadStop = in_trip.getStops().get(0);
				Stop unloadStop = in_trip.getStops().get(
						in_trip.getStops().size() - 1);

				in_trip.setLoadDate(loadStop.getStartInstant().toMillis(false));
				in_trip.setFirstLoadCity(loadStop.getCity());
				in_trip.setFirstLoadState(loadStop.getState());
				in_trip.setUnloadDate(unloadStop.getFinishInstant().toMillis(
						false));
				in_trip.setLastUnloadCity(unloadStop.getCity());
				in_trip.setLastUnloadState(unloadStop.getState());
			}
		}

	}

	public static void updateStopStatus(Context in_ctx, Stop in_stop) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		try {
			QPDStopDao.updateStopStatus(db, in_stop);
		} finally {
			db.close();
		}

	}

	/**
	 * Never returns null. When nothing is stored, the result is an unsaved record holding only the
	 * two ids, which a later saveQPDStopDates call can persist.
	 */
	public static QPDStopDates getStopDates(Context in_ctx, int in_stopId, int in_contextId) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		QPDStopDates stopDates = null;
		try {
			stopDates = QPDStopDatesDao.getStopDates(db, in_stopId, in_contextId);
			
			if (stopDates == null) {
				stopDates = new QPDStopDates();
				stopDates.setStopId(in_stopId);
				stopDates.setContextId(in_contextId);
			}
		} finally {
			db.close();
		}
		return stopDates;
		
	}
	
	public static void saveQPDStopDates(Context in_ctx, QPDStopDates in_stopDates) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		try {
			QPDStopDatesDao.saveStopDates(db, in_stopDates);
		} finally {
			db.close();
		}
	}
	
	/**
	 * Deletion here is keyed by registration id, not by stop id, and no comments or stop dates are
	 * touched.
	 */
	public static void deleteStop(Context in_ctx, String in_regId) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		try {
			QPDStopDao.deleteStop(db, in_regId);
		} finally {
			db.close();
		}
	}

	/**
	 * Does not open or close anything; the caller owns the database and must keep it open for the
	 * duration of the call.
	 */
	public static List<Stop> getStopsForTrip(SQLiteDatabase db, int in_tripId) {
		return QPDStopDao.getStopsForTrip(db, in_tripId);
	}

	public static List<Stop> getStopsByRegId(Context in_ctx, String in_regId) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		List<Stop> list = null;
		try {
			list = QPDStopDao.getStopsByRegistrationId(db, in_regId);
			if (list != null) {
				if (list.size() > 0) {
					for (Stop stop : list) {
						// Comments are looked up by primaryStopId, the pickup stop id set in
						// saveTripsForStatus, so every stop sharing a pickup receives that
						// pickup's comments.
						List<QPDComment> comments = QPDCommentDao.getStopComments(db,
								stop.getPrimaryStopId());
						stop.setComments(comments);
					}
				}
			}
		} finally {
			db.close();
		}
		return list;
	}

	public static boolean allStopsAreCompletedForTrip(Context in_ctx, int in_tripId) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		// Starts true, so a trip with no stops counts as completed and is marked COMPLETE below.
		boolean allStopsCompleted = true;
		try {
			List<Stop> stops = QPDBusinessRules.getStopsForTrip(db, in_tripId);
			for (Stop stop : stops) {
				if (stop.getStatus() != StopStatus.COMPLETE) {
					allStopsCompleted = false;
					break;
				}
			}
			
		} finally {
			db.close();
		}
		
		// The local database is already closed here. getTripByID and updateTripStatus each open
		// their own, so the status update is a separate write from the check.
		if (allStopsCompleted) {
			// All stops have been completed so update tripStatus to COMPLETE
			Trip trip = QPDBusinessRules.getTripByID(in_ctx, in_tripId);
			trip.setStatus(TripStatus.COMPLETE);
			QPDBusinessRules.updateTripStatus(in_ctx, trip);
		}
		
		return allStopsCompleted;
	}
	
	public static Stop getStopByID(Context in_ctx, int in_stopId) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		try {
			return QPDStopDao.getStopsForStopId(db, in_stopId);
		} finally {
			db.close();
		}
	}

	/**
	 * Returns false for every context, so setOrientation below always requests portrait.
	 */
	public static boolean isTablet(Context context) {
		return false;
	}

	public static void setOrientation(Activity in_context) {
		if (QPDBusinessRules.isTablet(in_context)) {
			in_context.setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			in_context.setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/**
	 * Removes every '$' and then tries Double.parseDouble, keeping only whether parsing succeeded.
	 * "$12.50" becomes "12.50" and returns true. "$7,552.55" still contains a comma and returns
	 * false, as do empty and null input.
	 */
	public static boolean isNumeric(String str) 
	{  
		if (str == null) {
			return false;
		}
	  	str = str.replace("$", "");
		try  
	  	{  
	    	double d = Double.parseDouble(str);  
	  	}  
	  	catch(NumberFormatException nfe)  
	  	{  
	    	return false;  
	  	}
	  	return true;  
	}
	
	/**
	 * Null yields 0. Otherwise the string goes straight to Double.parseDouble with no '$' removal,
	 * so a string like "$5" that isNumeric accepts throws NumberFormatException here.
	 */
	public static double getDoubleFromString(String in_str) {
		if (in_str == null) return 0;
		return Double.parseDouble(in_str);
	}
	
	/**
	 * Only trips in these four statuses, with their stops and comments, are removed, each status
	 * through its own pass. The action queue is cleared last; the location queue and driver are
	 * left as they are.
	 */
	public static void clearTrips(Context in_ctx) {
		QPDBusinessRules.deleteTripsForStatus(in_ctx, TripStatus.OFFERED);
		QPDBusinessRules.deleteTripsForStatus(in_ctx, TripStatus.ACCEPTED);
		QPDBusinessRules.deleteTripsForStatus(in_ctx, TripStatus.IN_PROGRESS);
		QPDBusinessRules.deleteTripsForStatus(in_ctx, TripStatus.COMPLETE);
		QPDBusinessRules.clearActionQueue(in_ctx);
	}
	
	/**
	 * Builds trip 12345 with four stops in PICKUP, EXTRA_PICKUP, DELIVER, EXTRA_DELIVER order, all
	 * sharing one regId. It saves them as OFFERED through saveTripsForStatus, so the pickup link,
	 * comment keys and stop-date handling all apply.
	 */
	public static void createDemoTrip(Context in_ctx) {
		Calendar calendar = Calendar.getInstance();
		Trip trip = new Trip();
		trip.setId(12345);
		trip.setTripId(12345);
		trip.setNumRegs(2);
		trip.setMiles(736);
		trip.setWeight(16020);
		trip.setCubes(2288);
		trip.setRevenue(4214);
		trip.setRevenuePerMile(5.73);
		trip.setRevenuePerDay(2107);
		trip.setStops(new ArrayList<Stop>());
		
		Stop stop = new Stop();
		stop.setId(trip.getId());
		stop.setTripId(trip.getTripId());
		stop.setStopId(100000);
		stop.setContextId(100001);
		stop.setStatus(StopStatus.PENDING);
		stop.setStopType(StopType.PICKUP);
		stop.setContactName("TEST CUSTOMER");
		stop.setRegId("333001000000");
		stop.setShipmentType("Private Transferee");
		stop.setPriceType("GRR");
		stop.setAccountName("");
		stop.setSalesRepCode("P123");
		stop.setEstHaulerRevenue(4214);
		stop.setEstWeight(15270);
		stop.setEstCubes(2181);
		// One shared calendar advances a day at each add, giving stop windows now to +1 day, +2 to
		// +3, +4 to +5 and +6 to +7 days.
		stop.setStartInstant(calendar.getTimeInMillis());
		calendar.add(Calendar.DATE, 1);
		stop.setFinishInstant(calendar.getTimeInMillis());
		stop.setPhone("555-555-5555");
		stop.setAddress("DEMO WAREHOUSE");
		stop.setCity("CHAMPAIGN");
		stop.setState("IL");
		stop.setZip("61822");
		stop.setOrigAgentAddress("100 Example Ave");
		stop.setOrigAgentCity("Champaign");
		stop.setOrigAgentCode("0713002AGT");
		stop.setOrigAgentName("Sample Origin Movers");
		stop.setOrigAgentPhone("555-010-0001");
		stop.setOrigAgentState("IL");
		stop.setDestAgentAddress("200 Sample Blvd");
		stop.setDestAgentCity("Fayetteville");
		stop.setDestAgentCode("0385003AGT");
		stop.setDestAgentName("Sample Destination Movers");
		stop.setDestAgentPhone("555-010-0002");
		stop.setDestAgentState("NC");
		stop.setBookAgentAddress("100 Example Ave");
		stop.setBookAgentCity("Champaign");
		stop.setBookAgentCode("0713002AGT");
		stop.setBookAgentName("Sample Origin Movers");
		stop.setBookAgentPhone("555-010-0001");
		stop.setBookAgentState("IL");
		stop.setBookingBrand("A");
		// Pickup-type stops copy their window into puFrom and puTo and leave the delivery window
		// at 0; the two delivery-type stops further down do the reverse.
		stop.setPuFrom(stop.getStartInstant().toMillis(false));
		stop.setPuTo(stop.getFinishInstant().toMillis(false));
		stop.setDelFrom(0);
		stop.setDelTo(0);
		stop.setPaymentStatus("$7,552.55");
		
		List<QPDComment> comments = new ArrayList<QPDComment>();
		QPDComment comment = new QPDComment();
		comment.setComment("Comments");
		comment.setId(1);
		// saveTripsForStatus overwrites this with the stop's own id and also sets the context id,
		// so only the text and username here carry through.
		comment.setStopId(100000);
		comment.setUsername("demo");
		comments.add(comment);
		stop.setComments(comments);
		trip.getStops().add(stop);
		
		stop = new Stop();
		stop.setId(trip.getId());
		stop.setTripId(trip.getTripId());
		stop.setStopId(100001);
		stop.setContextId(100002);
		stop.setStatus(StopStatus.PENDING);
		stop.setStopType(StopType.EXTRA_PICKUP);
		stop.setContactName("TEST CUSTOMER");
		stop.setRegId("333001000000");
		stop.setShipmentType("Private Transferee");
		stop.setPriceType("GRR");
		stop.setAccountName("");
		stop.setSalesRepCode("P123");
		stop.setEstHaulerRevenue(0);
		stop.setEstWeight(750);
		stop.setEstCubes(107);
		calendar.add(Calendar.DATE, 1);
		stop.setStartInstant(calendar.getTimeInMillis());
		calendar.add(Calendar.DATE, 1);
		stop.setFinishInstant(calendar.getTimeInMillis());
		stop.setPhone("555-555-5555");
		stop.setAddress("300 DEMO LANE");
		stop.setCity("CHAMPAIGN");
		stop.setState("IL");
		stop.setZip("61822");
		stop.setOrigAgentAddress("100 Example Ave");
		stop.setOrigAgentCity("Champaign");
		stop.setOrigAgentCode("0713002AGT");
		stop.setOrigAgentName("Sample Origin Movers");
		stop.setOrigAgentPhone("555-010-0001");
		stop.setOrigAgentState("IL");
		stop.setDestAgentAddress("200 Sample Blvd");
		stop.setDestAgentCity("Fayetteville");
		stop.setDestAgentCode("0385003AGT");
		stop.setDestAgentName("Sample Destination Movers");
		stop.setDestAgentPhone("555-010-0002");
		stop.setDestAgentState("NC");
		stop.setBookAgentAddress("100 Example Ave");
		stop.setBookAgentCity("Champaign");
		stop.setBookAgentCode("0713002AGT");
		stop.setBookAgentName("Sample Origin Movers");
		stop.setBookAgentPhone("555-010-0001");
		stop.setBookAgentState("IL");
		stop.setBookingBrand("A");
		stop.setPuFrom(stop.getStartInstant().toMillis(false));
		stop.setPuTo(stop.getFinishInstant().toMillis(false));
		// Like the first stop, this stop gets status PENDING, so saving it deletes any stop-dates
		// row for its id and context.
		stop.setDelFrom(0);
		stop.setDelTo(0);
		stop.setPaymentStatus("$7,552.55");
		trip.getStops().add(stop);
		
		stop = new Stop();
		stop.setId(trip.getId());
		stop.setTripId(trip.getTripId());
		stop.setStopId(100002);
		stop.setContextId(100003);
		stop.setStatus(StopStatus.PENDING);
		stop.setStopType(StopType.DELIVER);
		stop.setContactName("TEST CUSTOMER");
		stop.setRegId("333001000000");
		stop.setShipmentType("Private Transferee");
		stop.setPriceType("GRR");
		stop.setAccountName("");
		stop.setSalesRepCode("P123");
		stop.setEstHaulerRevenue(4214);
		stop.setEstWeight(15270);
		stop.setEstCubes(2181);
		calendar.add(Calendar.DATE, 1);
		stop.setStartInstant(calendar.getTimeInMillis());
		calendar.add(Calendar.DATE, 1);
		stop.setFinishInstant(calendar.getTimeInMillis());
		stop.setPhone("444-444-4444");
		stop.setAddress("400 TEST AVE");
		stop.setCity("SOUTHERN PINES");
		stop.setState("NC");
		stop.setZip("28387");
		stop.setOrigAgentAddress("100 Example Ave");
		stop.setOrigAgentCity("Champaign");
		stop.setOrigAgentCode("0713002AGT");
		stop.setOrigAgentName("Sample Origin Movers");
		stop.setOrigAgentPhone("555-010-0001");
		stop.setOrigAgentState("IL");
		stop.setDestAgentAddress("200 Sample Blvd");
		stop.setDestAgentCity("Fayetteville");
		stop.setDestAgentCode("0385003AGT");
		stop.setDestAgentName("Sample Destination Movers");
		stop.setDestAgentPhone("555-010-0002");
		stop.setDestAgentState("NC");
		stop.setBookAgentAddress("100 Example Ave");
		stop.setBookAgentCity("Champaign");
		stop.setBookAgentCode("0713002AGT");
		stop.setBookAgentName("Sample Origin Movers");
		stop.setBookAgentPhone("555-010-0001");
		stop.setBookAgentState("IL");
		stop.setBookingBrand("A");
		stop.setPuFrom(0);
		stop.setPuTo(0);
		// Delivery-type stops take their window from their own start and finish instants, which at
		// this point are four and five days ahead.
		stop.setDelFrom(stop.getStartInstant().toMillis(false));
		stop.setDelTo(stop.getFinishInstant().toMillis(false));
		stop.setPaymentStatus("$7,552.55");
		trip.getStops().add(stop);
		
		stop = new Stop();
		stop.setId(trip.getId());
		stop.setTripId(trip.getTripId());
		stop.setStopId(100003);
		stop.setContextId(100004);
		stop.setStatus(StopStatus.PENDING);
		stop.setStopType(StopType.EXTRA_DELIVER);
		stop.setContactName("TEST CUSTOMER");
		stop.setRegId("333001000000");
		stop.setShipmentType("Private Transferee");
		stop.setPriceType("GRR");
		stop.setAccountName("");
		stop.setSalesRepCode("P123");
		stop.setEstHaulerRevenue(0);
		stop.setEstWeight(750);
		stop.setEstCubes(107);
		calendar.add(Calendar.DATE, 1);
		stop.setStartInstant(calendar.getTimeInMillis());
		calendar.add(Calendar.DATE, 1);
		stop.setFinishInstant(calendar.getTimeInMillis());
		stop.setPhone("444-444-4444");
		stop.setAddress("400 TEST AVE");
		stop.setCity("SOUTHERN PINES");
		stop.setState("NC");
		stop.setZip("28387");
		stop.setOrigAgentAddress("100 Example Ave");
		stop.setOrigAgentCity("Champaign");
		stop.setOrigAgentCode("0713002AGT");
		stop.setOrigAgentName("Sample Origin Movers");
		stop.setOrigAgentPhone("555-010-0001");
		stop.setOrigAgentState("IL");
		stop.setDestAgentAddress("200 Sample Blvd");
		stop.setDestAgentCity("Fayetteville");
		stop.setDestAgentCode("0385003AGT");
		stop.setDestAgentName("Sample Destination Movers");
		stop.setDestAgentPhone("555-010-0002");
		stop.setDestAgentState("NC");
		stop.setBookAgentAddress("100 Example Ave");
		stop.setBookAgentCity("Champaign");
		stop.setBookAgentCode("0713002AGT");
		stop.setBookAgentName("Sample Origin Movers");
		stop.setBookAgentPhone("555-010-0001");
		stop.setBookAgentState("IL");
		stop.setBookingBrand("A");
		stop.setPuFrom(0);
		stop.setPuTo(0);
		stop.setDelFrom(stop.getStartInstant().toMillis(false));
		stop.setDelTo(stop.getFinishInstant().toMillis(false));
		stop.setPaymentStatus("$7,552.55");
		trip.getStops().add(stop);
		
		List<Trip> trips = new ArrayList<Trip>();
		trips.add(trip);
		// Saving as OFFERED marks the trip OFFERED, gives every stop primaryStopId 100000 and
		// removes any stored dates for the four PENDING stops.
		saveTripsForStatus(in_ctx, trips, TripStatus.OFFERED);
	}

	/**
	 * The location is written as a queued row and logged at verbose level; nothing is sent from
	 * here, and getLocationsFromQueue and deleteLocationFromQueue read and remove these rows
	 * later.
	 */
	public static void addLocationToQueue(Context in_ctx, QPDLocation in_location) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		try {
			QPDLocationDao.saveLocation(db, in_location);
			Log.v("QPDBusinessRules", "Location Added to Queue");
		} finally {
			db.close();
		}
	}

	/**
	 * Reads the single driver record from the DAO and returns only its name; getDriver below
	 * returns the whole record.
	 */
	public static String getDriverName(Context in_ctx) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		try {
			QPDDriver driver = QPDDriverDao.getDriver(db);
			return driver.getName();
		} finally {
			db.close();
		}
	}

	public static QPDDriver getDriver(Context in_ctx) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		try {
			return QPDDriverDao.getDriver(db);
		} finally {
			db.close();
		}
	}

	/**
	 * Returns the queued location rows in whatever order QPDLocationDao supplies; removing one is
	 * done through deleteLocationFromQueue with the same object.
	 */
	public static List<QPDLocation> getLocationsFromQueue(Context in_ctx) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		try {
			return QPDLocationDao.getAllLocations(db);
		} finally {
			db.close();
		}
	}

	public static void deleteLocationFromQueue(Context in_ctx, QPDLocation in_location) {
		SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(in_ctx);
		try {
			QPDLocationDao.deleteLocation(db, in_location);
		} finally {
			db.close();
		}
	}

}
