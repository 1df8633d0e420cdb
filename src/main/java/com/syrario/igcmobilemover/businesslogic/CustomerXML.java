/*
 * Converts between server XML and the local survey and inventory databases. On download,
 * getCustomerFromXML walks a pull parser over one order and collects customer, dates, locations,
 * phones, agents, report notes and an optional cube sheet in local objects, saving them all when
 * the root element closes. getPVOReceiveFromXML and its recursive item reader turn a driver
 * inventory section into in-memory item containers. On upload, customerToXML reads the same
 * records back and appends tags in a fixed order to one builder, handing each section to a helper.
 * The driver inventory block is cached in a static builder and rebuilt only after
 * shouldRegenerateInventoryXml(true); the damage and location lists loaded for it stay static and
 * are reused by the damage writer.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.Time;
import android.util.Log;
import com.syrario.igcmobilemover.dataaccess.exceptions.NotFoundException;
import com.syrario.igcmobilemover.dataaccess.pricing.PricingDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.pricing.VLAgentDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVODynamicReportDataDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReceivableReportNotesDao;
import com.syrario.igcmobilemover.dataaccess.survey.AgentDao;
import com.syrario.igcmobilemover.dataaccess.survey.CubeSheetDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerNoteDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerSyncDao;
import com.syrario.igcmobilemover.dataaccess.survey.DatesDao;
import com.syrario.igcmobilemover.dataaccess.survey.LocationDao;
import com.syrario.igcmobilemover.dataaccess.survey.PhoneNumberDao;
import com.syrario.igcmobilemover.datamodel.Agent;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerNote;
import com.syrario.igcmobilemover.datamodel.CustomerSync;
import com.syrario.igcmobilemover.datamodel.Dates;
import com.syrario.igcmobilemover.datamodel.Location;
import com.syrario.igcmobilemover.datamodel.PhoneNumber;
import com.syrario.igcmobilemover.datamodel.RoomSummary;
import com.syrario.igcmobilemover.datamodel.pvo.PVODynamicReportData;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemLocations;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Item;
import com.syrario.igcmobilemover.datamodel.pvo.PVOCartonContents;
import com.syrario.igcmobilemover.datamodel.pvo.PVODescriptions;
import com.syrario.igcmobilemover.datamodel.pvo.PVODimensionUnitTypes;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemComment;
import com.syrario.igcmobilemover.exceptions.PVODatabaseInsertException;
import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.datamodel.pvo.PVOColors;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.datamodel.pvo.PVOReportNote;
import com.syrario.igcmobilemover.datamodel.pvo.PVOValuationType;
import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import org.xmlpull.v1.XmlPullParserException;
import android.os.SystemClock;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReportNotesDao;
import com.syrario.igcmobilemover.dataaccess.survey.SurveyedItemDao;
import com.syrario.igcmobilemover.datamodel.CubeSheet;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import java.util.Date;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.dataaccess.pricing.PVONavDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOLocationsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOSignatureDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOSignatureNameDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOUnLoadDao;
import com.syrario.igcmobilemover.dataaccess.survey.RoomAliasDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLocations;
import com.syrario.igcmobilemover.datamodel.pvo.PVORoomCondition;
import com.syrario.igcmobilemover.datamodel.pvo.PVORoomSummary;
import com.syrario.igcmobilemover.datamodel.pvo.PVOSignatures;
import com.syrario.igcmobilemover.datamodel.pvo.PVOUnload;
import com.syrario.igcmobilemover.ui.utils.ImageDetails;
import java.io.File;
import java.util.Calendar;
import org.kobjects.base64.Base64;
import com.syrario.igcmobilemover.datamodel.pvo.PVOHighValueInitials;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryCartonContent;
import java.text.DecimalFormat;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.syrario.igcmobilemover.datamodel.Image;
import com.syrario.igcmobilemover.datamodel.SurveyedItem;
import com.syrario.igcmobilemover.ui.utils.ImageDownload;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PointF;
import android.os.Build;
import android.provider.Settings;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOAutoInventoryVehicleDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOBulkyDataDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOBulkyInventoryItemDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOVehicleDamageImagesDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOWireframeDamagesDao;
import com.syrario.igcmobilemover.datamodel.PVOVehicle;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyData;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyEntry;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOWireframeDamage;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;
import com.syrario.igcmobilemover.datamodel.PricingMode;
import com.syrario.igcmobilemover.datamodel.ImageType;
import com.syrario.igcmobilemover.datamodel.AgentType;
import com.syrario.igcmobilemover.datamodel.WireframeTypes;
import com.syrario.igcmobilemover.datamodel.pvo.PVOPackTypes;
import com.syrario.igcmobilemover.datamodel.LocationType;
import com.syrario.igcmobilemover.datamodel.PhoneNumberType;
import com.syrario.igcmobilemover.datamodel.VanLine;

/**
 * Reads a customer's order from XML and builds the customer XML upload document, appending tags to a
 * caller's StringBuilder. All state is static and shared between calls and customers, so calls must
 * not run at the same time.
 */
public class CustomerXML {
	/**
	 * Formats the date and time of high-value initials: month without padding, two-digit day,
	 * four-digit year, then hour, minutes and seconds on a 12-hour clock with an AM/PM marker.
	 */
	private static SimpleDateFormat f = new SimpleDateFormat("M-dd-yyyy hh:mm:ss a");
	/**
	 * Holds the last built driver inventory block. driverInventory replaces it with a new builder
	 * only while the regeneration flag is set; otherwise the old content is appended again,
	 * whatever customer is being uploaded.
	 */
	private static StringBuilder driverInventorySb;
	/**
	 * Same layout as f but without seconds; used for signature times, dynamic report dates and
	 * bulky data dates.
	 */
	private static SimpleDateFormat dtFormat = new SimpleDateFormat("M-dd-yyyy hh:mm a");
	private static SimpleDateFormat tFormat = new SimpleDateFormat("hh:mm a");
	
	/**
	 * Filled by getPVOReceiveFromXML from the pvo_location_type, pvo_received_from_type, load_type
	 * and pvo_unload_type text of the inventory section. Each is reset to null at the start of
	 * that call, so a tag missing from the document leaves null, and a tag that occurs twice keeps
	 * its last text.
	 */
	public static String inventoryType;
	public static String inventoryReceivedFromType;
	public static String inventoryLoadType;
	public static String inventoryUnloadType;
	
	/**
	 * Starts false. driverInventory rebuilds its cached block only while this is true and clears
	 * it at the start of each rebuild; it is set through the static setter of the same name.
	 */
	private static boolean shouldRegenerateInventoryXml;
	
	/**
	 * Pro weights read by getPVOReceiveFromXML, reset to 0 at the start of each call and set only
	 * from non-empty mpro_weight and spro_weight text.
	 */
	public static int mproWeight;
	public static int sproWeight;

	/**
	 * Item damages and locations loaded by driverInventory for the upload. They are loaded only
	 * while null or empty, so once filled they are reused by later uploads; writeDamageLines takes
	 * its descriptions from these lists rather than from the ones it is passed.
	 */
	private static List<PVOItemDamage> damages;
	private static List<PVOItemLocations> locations;
	/**
	 * Indexes built alongside the lists: locations by their non-plural code, damages by damage
	 * code. A later entry with the same key replaces an earlier one.
	 */
	private static Hashtable<String, PVOItemLocations> locationsHashtable = new Hashtable<>();
	private static Hashtable<String, PVOItemDamage> damagesHashtable = new Hashtable<>();

	/**
	 * Walks the document to its end, stepping onto the text that follows each id start tag; it
	 * returns nothing and ends quietly on any exception.
	 */
	public static void getCanceledSurveysFromXML(XmlPullParser parser, Context context) {
		try {
			int eventKind = parser.getEventType();
			while (eventKind != XmlPullParser.END_DOCUMENT) {
				switch (eventKind) {
					case XmlPullParser.START_TAG:
						if (parser.getName().equals("id")) {
							parser.next();
						}
						break;

					case XmlPullParser.END_TAG:
						parser.getName();
						break;
				}

				eventKind = parser.next();
			}
		} catch (Exception e) {
		}		
	}
	
	/**
	 * Replaces the van line agents in the pricing database with the agents in the document. Each
	 * agent start tag begins a new Agent, each field tag copies the text event that follows it,
	 * and the agent's end tag saves it through AgentDao. The transaction is committed only when
	 * the whole document parses; the database is closed in every case.
	 */
	public static void getVanLineAgentsFromXML (XmlPullParser parser, Context appContext) {
		PricingDatabaseHelper pricingDbHelper = new PricingDatabaseHelper(appContext);
		SQLiteDatabase pricingDb = pricingDbHelper.getWritableDatabase();
		pricingDb.beginTransaction();
		
		try {
			// All van line agents are deleted before parsing, inside one transaction. A failure
			// midway rolls the whole change back, so the earlier agents are kept.
			VLAgentDao.deleteAllVanLineAgents(pricingDb);
			
			Agent agent = null;
			
			int eventKind = parser.getEventType();
			while (eventKind != XmlPullParser.END_DOCUMENT) {
				switch (eventKind) {
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						     // A field tag met outside an agent element finds agent null and the
						     // exception is logged. An empty field element leaves the parser on
						     // its end tag, where getText returns null, so that field is set to
						     // null.
						     if (tag.equals("agent" )) { agent = new Agent(); }
						else if (tag.equals("name" )) { parser.next(); agent.setName(parser.getText()); }
						else if (tag.equals("address" )) { parser.next(); agent.setAddress(parser.getText()); }
						else if (tag.equals("city" )) { parser.next(); agent.setCity(parser.getText()); }
						else if (tag.equals("state" )) { parser.next(); agent.setState(parser.getText()); }
						else if (tag.equals("zip" )) { parser.next(); agent.setZip(parser.getText()); }
						else if (tag.equals("phone" )) { parser.next(); agent.setPhone(parser.getText()); }
						else if (tag.equals("fax" )) { parser.next(); agent.setFax(parser.getText()); }
						else if (tag.equals("code" )) { parser.next(); agent.setCode(parser.getText()); }
						else if (tag.equals("email" )) { parser.next(); agent.setEmail(parser.getText()); }
						
						break;
						
					case XmlPullParser.END_TAG:
						tag = parser.getName();
						if (tag.equals("agent")) {
							// Saving happens only on the agent's end tag, so an agent cut off by
							// the end of the document is never saved. Clearing agent afterwards
							// means stray field tags between agents cannot change one already
							// saved.
							AgentDao.saveAgent(pricingDb, agent);
							agent = null;
						}
						
						break;
				}
				
				eventKind = parser.next();
			}
			pricingDb.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("CustomerXML", "", e);
		} finally {
			pricingDb.endTransaction();
			pricingDb.close();
		}
	}

	/**
	 * Default download: root element survey_download, no cube sheet and no match against an
	 * existing customer.
	 */
	public static Customer getCustomerFromXML(SQLiteDatabase db, XmlPullParser parser, Context appContext, String syncID, String orderNum) {
		return CustomerXML.getCustomerFromXML(db, parser, appContext, syncID, orderNum, "survey_download", false, false);
	}
	
	/**
	 * Same root element and no existing-customer match, with the cube sheet read only when
	 * downloadCubeSheet is true.
	 */
	public static Customer getCustomerFromXML(SQLiteDatabase db, XmlPullParser parser, Context appContext, String syncID, String orderNum, boolean downloadCubeSheet) {
		return CustomerXML.getCustomerFromXML(db, parser, appContext, syncID, orderNum, "survey_download", downloadCubeSheet, false);
	}
	
	/**
	 * Builds one customer from a download and saves it with all its dependent records. Values are
	 * collected into local objects while the parser walks forward; nothing is written until the
	 * end tag of xmlRootNode, where the customer row is saved first so its id can be stamped on
	 * every other record. With syncSurvey the customer must already exist locally and its id is
	 * reused. Returns the customer, or null when no non-empty root element occurs; any exception
	 * is logged and rethrown wrapped in RuntimeException.
	 */
	public static Customer getCustomerFromXML(SQLiteDatabase db, XmlPullParser parser, Context appContext, String syncID, String orderNum, String xmlRootNode, boolean downloadCubeSheet, boolean syncSurvey) {
		try {
			long customerID, cubeSheetID;
			cubeSheetFromXMLResults cubeSheetData = null;
			Customer customer = null;
			CustomerSync customerSync = new CustomerSync();
			// Downloaded records are marked as not created on the device.
			customerSync.setCreatedOnDevice(false);
			CustomerNote customerNote = new CustomerNote();
			Dates dates = new Dates();
			// Decision, follow-up and survey dates default to the time of download. The three No
			// flags start true and each pack, load or deliver tag clears its own flag, so a group
			// with no tags stays marked absent and customerToXML later leaves its dates out.
			Time currentTime = new Time();
			currentTime.setToNow();
			dates.setDecision(currentTime);
			dates.setFollowUp(currentTime);
			dates.setSurvey(currentTime);
			dates.setNoDeliver(true);
			dates.setNoLoad(true);
			dates.setNoPack(true);
			
			//Let's create our location objects and populate them with defaults...
			Location originLocation = BusinessRules.getNewLocation(db, -1, LocationType.ORIGIN);
			// Origin and destination both start at sequence 0; origin_info and dest_info fill
			// their address fields in place.
			originLocation.setName("Origin");
			originLocation.setSequenceNo(0);
			Location destinationLocation = BusinessRules.getNewLocation(db, -1, LocationType.DESTINATION);
			destinationLocation.setName("Destination");
			destinationLocation.setSequenceNo(0);
			
			List<Location> locations = new ArrayList<Location>();
			
			PhoneNumber primaryPhoneNumber = null;
			// The primary phone is a home number on the origin. It is filled only from
			// primary_phone and is still saved when that tag is missing, with an empty number.
			primaryPhoneNumber =  BusinessRules.getNewPhoneNumber(-1, LocationType.ORIGIN, PhoneNumberType.HOME);
			primaryPhoneNumber.setIsPrimary(true);
			primaryPhoneNumber.setLocationType(LocationType.ORIGIN);
			
			List<PhoneNumber> originPhoneNumbers = new ArrayList<PhoneNumber>();
			List<PhoneNumber> destinationPhoneNumbers = new ArrayList<PhoneNumber>();
			
			Agent originAgent = new Agent();
			originAgent.setAgentType(AgentType.ORIGIN);
			Agent destinationAgent = new Agent();
			destinationAgent.setAgentType(AgentType.DESTINATION);
			Agent bookingAgent = new Agent();
			bookingAgent.setAgentType(AgentType.BOOKING);
			// Replaced as a whole by each extra_locations element, so only the last such element
			// counts; report_notes and dynamic_report_entries replace the next two lists the same
			// way.
			List<extraLocation> extraLocationList = new ArrayList<extraLocation>();
			List reportNotes = new ArrayList();
			List<PVODynamicReportData> dynamicReportData = new ArrayList<PVODynamicReportData>();
			
			// Each recognised start tag either reads the text event after it or hands the parser
			// to a sub-reader that stops on the section's end tag, which the outer next() then
			// moves past. pricing_mode gives 1 for the text local in any case and 0 for anything
			// else; total_weight and weight_override set the weight only when the text is an
			// integer, the later one winning.
			int eventKind = parser.getEventType();
			while (eventKind != XmlPullParser.END_DOCUMENT) {
				switch (eventKind) {
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						// Every pack, load, deliver, inventory and survey date tag is read as
						// MM/dd/yyyy, the pattern customerToXML writes. Text that does not parse
						// throws ParseException, which fails the whole download.
						SimpleDateFormat savDateFormat = new SimpleDateFormat("MM/dd/yyyy");
						// An empty root element does not create a customer, so any field tag after
						// it meets null and the download fails.
						if (tag.equals(xmlRootNode) && !parser.isEmptyElementTag()) {
							customer = new Customer();
							customer.setOrderNumber(orderNum);//Use the order number passed in so the sync
															  //  does not change it.
						} else
						if (tag.equals("sync_field")) {
							// Only the part before the first comma is kept as the general sync id;
							// for example "A12,B7" gives "A12". The same value becomes the order
							// number until the root element closes.
							parser.next();
							String genSyncId = parser.getText();
							if (!genSyncId.contains(",")) {
								customerSync.setGeneralSyncId(genSyncId);
								customer.setOrderNumber(customerSync.getGeneralSyncId());
							} else {
								customerSync.setGeneralSyncId(genSyncId.substring(0, genSyncId.indexOf(",")));
								customer.setOrderNumber(customerSync.getGeneralSyncId());
							}
						} else
						if (tag.equals("order_number")) { parser.next();customer.setOrderNumber(parser.getText()); } else
						if (tag.equals("pricing_mode")) { parser.next(); customer.setPricingMode(parser.getText().equalsIgnoreCase("local") == true ? (short) 1 : (short) 0); } else
						if (tag.equals("sourced_from_server")) { parser.next(); customer.setIsSourcedFromServer(parser.getText().equalsIgnoreCase("true") ? true : false); } else
						if (tag.equals("is_fastrac")) { parser.next(); customer.setIsAtlasFastrack(parser.getText().equalsIgnoreCase("true") ? true : false); } else
						if (tag.equals("first_name")) { parser.next(); customer.setFirstName(parser.getText()); } else
						if (tag.equals("last_name")) { parser.next(); customer.setLastName(parser.getText()); } else
						if (tag.equals("company_name")) { parser.next(); customer.setCompanyName(parser.getText()); } else
						if (tag.equals("email")) { parser.next(); customer.setEmail(parser.getText()); } else
						if (tag.equals("weight_factor")) { parser.next(); }  else
						if (tag.equals("total_weight") || tag.equals("weight_override")) { parser.next(); Integer weight = null; try { weight = Integer.parseInt(parser.getText()); } catch (Exception e) { } if (weight != null) customer.setWeight(weight); } else
						if (tag.equals("extra_locations")) { extraLocationList = CustomerXML.getExtraLocatiomFromXML(parser, db); } else
						if (tag.equals("notes")) { parser.next(); customerNote.setNote(parser.getText()); }  else
						if (tag.equals("report_notes")) { reportNotes = CustomerXML.getReportNotesFromXML(parser, db); } else
						if (tag.equals("dynamic_report_entries")) { dynamicReportData = CustomerXML.getDynamicReportDataFromXML(parser); } else
						if (tag.equals("pack_from")) { parser.next(); dates.setPackFrom(savDateFormat.parse(parser.getText()).getTime());dates.setNoPack(false); } else
						if (tag.equals("pack_to")) { parser.next();dates.setPackTo(savDateFormat.parse(parser.getText()).getTime());dates.setNoPack(false); } else
						if (tag.equals("pack_prefer")) { parser.next();dates.setPackPrefer(savDateFormat.parse(parser.getText()).getTime());dates.setNoPack(false); } else
						if (tag.equals("load_from")) { parser.next();dates.setLoadFrom(savDateFormat.parse(parser.getText()).getTime());dates.setNoLoad(false); } else
						if (tag.equals("load_to")) { parser.next();dates.setLoadTo(savDateFormat.parse(parser.getText()).getTime());dates.setNoLoad(false); } else
						if (tag.equals("load_prefer")) { parser.next();dates.setLoadPrefer(savDateFormat.parse(parser.getText()).getTime());dates.setNoLoad(false); } else
						if (tag.equals("inventory_date")) { parser.next(); dates.setSurvey(savDateFormat.parse(parser.getText()).getTime()); } else
						if (tag.equals("deliver_from")) { parser.next();dates.setDeliverFrom(savDateFormat.parse(parser.getText()).getTime());dates.setNoDeliver(false); } else
						if (tag.equals("deliver_to")) { parser.next();dates.setDeliverTo(savDateFormat.parse(parser.getText()).getTime());dates.setNoDeliver(false); } else
						if (tag.equals("deliver_prefer")) { parser.next();dates.setDeliverPrefer(savDateFormat.parse(parser.getText()).getTime());dates.setNoDeliver(false); } else
						if (tag.equals("survey_date")) { 
							//Take the date from the XML but keep the time of day already set.
							parser.next();
							// Survey starts at the download time, so the hour and minute kept here
							// are that time until survey_time sets others. Worked example: survey
							// at 14:30 and a survey_date for some day give that day at 14:30; a
							// later survey_time of 09:15 AM keeps the day and sets 09:15. Either
							// order of the two tags gives the same result, and seconds end at
							// zero.
							Time t = null;
							if (dates.getSurvey() != null) {
								t = new Time();
								t.hour = dates.getSurvey().hour;
								t.minute = dates.getSurvey().minute;
							}
							dates.setSurvey(savDateFormat.parse(parser.getText()).getTime());
							if (t != null) {
								dates.getSurvey().hour = t.hour;
								dates.getSurvey().minute = t.minute;
								// normalize(true) recomputes the derived fields after the direct
								// field writes, ignoring the DST flag.
								dates.getSurvey().normalize(true);
							}
						} else
						if (tag.equals("survey_time")) {
							//Take the time from the XML but keep the date already set.
							parser.next();
							Time t = null;
							if (dates.getSurvey() != null) {
								t = new Time();
								t.month = dates.getSurvey().month;
								t.monthDay = dates.getSurvey().monthDay;
								t.year = dates.getSurvey().year;
							}
							// The hh:mm a pattern reads the AM/PM marker in the device's default
							// locale; the parsed value has no useful day of its own, which the
							// restore below replaces.
							dates.setSurvey(new SimpleDateFormat("hh:mm a").parse(parser.getText()).getTime());
							if (t != null) {
								dates.getSurvey().month = t.month;
								dates.getSurvey().monthDay = t.monthDay;
								dates.getSurvey().year = t.year;
								dates.getSurvey().normalize(true);
							}
						} else
						if (tag.equals("origin_info")) { CustomerXML.getLocationFromXML(parser, originLocation, originPhoneNumbers, db); locations.add(originLocation); } else
						if (tag.equals("dest_info")) { CustomerXML.getLocationFromXML(parser, destinationLocation, destinationPhoneNumbers, db); locations.add(destinationLocation); } else
						if (tag.equals("origin_agent")) { CustomerXML.getAgentFromXML(parser, originAgent); } else
						if (tag.equals("dest_agent")) { CustomerXML.getAgentFromXML(parser, destinationAgent); } else
						if (tag.equals("booking_agent")) { CustomerXML.getAgentFromXML(parser, bookingAgent); } else
						if (tag.equals("email")) { parser.next(); customer.setEmail(parser.getText()); } else
						if (tag.equals("gbl_number")) { parser.next(); customer.setGBLNumber(parser.getText()); } else
						if (tag.equals("emails")) {
							// Expects emails, then a child whose name contains email and whose
							// first attribute is true in any case, then a nested start tag holding
							// the address, matching the emails block customerToXML writes.
							// Whitespace text events between them are stepped over. Only the first
							// child is examined; when it is not marked true, the email from other
							// tags stays.
							int et = parser.next();
							if (et == XmlPullParser.TEXT) {
								et = parser.next();
							}
							if (et == XmlPullParser.START_TAG && parser.getName().contains("email")) {
								if (parser.getAttributeValue(0).toLowerCase().contentEquals("true")){
									int et2 = parser.next();
									if (et2 == XmlPullParser.TEXT) {
										et2 = parser.next();
									}
									if (et2 == XmlPullParser.START_TAG) {
										// Steps from the nested start tag onto the text inside it.
										parser.next();
									}
									customer.setEmail(parser.getText());
								}
							}
						} else
						if (tag.equals("primary_phone")) { parser.next(); primaryPhoneNumber.setPhoneNumber(parser.getText()); } else
						if (tag.equals("consignee_first_name")) { parser.next(); } else
						if (tag.equals("consignee_last_name")) { parser.next();  } else
						if (downloadCubeSheet && tag.equals("cube_sheet")) { cubeSheetData = CustomerXML.cubeSheetFromXML(db, parser, customer.getCustomerId()); }
						
						break;
				
					case XmlPullParser.END_TAG:
						tag = parser.getName();
						// Everything below runs once, when the root element closes.
						if (tag.equals(xmlRootNode) && customer != null) {
							if (syncSurvey) {
								// The lookup uses the order number as it stands now, which
								// sync_field or order_number may have replaced; the passed-in
								// number is restored only after this lookup. A missing customer
								// throws NotFoundException and the whole download fails.
								Customer existingCustomer = BusinessRules.getCustomer(db, customer.getOrderNumber());
								if (existingCustomer != null) {
									customer.setCustomerId(existingCustomer.getCustomerId());
								} else {
									throw new NotFoundException("Unable to locate existing Customer record.");
								}
							}
							customer.setOrderNumber(orderNum);
							// saveCustomer returns the id that every dependent record below is
							// keyed by.
							customerID = CustomerDao.saveCustomer(db, customer);
							customer.setCustomerId(customerID);
							
							customerSync.setCustomerId(customerID);
							customerNote.setCustomerId(customerID);
							dates.setCustomerId(customerID);
							originLocation.setCustomerId(customerID);
							destinationLocation.setCustomerId(customerID);
							originAgent.setCustomerId(customerID);
							destinationAgent.setCustomerId(customerID);
							bookingAgent.setCustomerId(customerID);
							// The customer's cube sheet is saved here and its id is kept for the
							// surveyed rooms inserted at the end.
							cubeSheetID = CubeSheetDao.saveCubeSheet(db, BusinessRules.getCubeSheet(db, customerID));
							
							CustomerSyncDao.saveCustomerSync(db, customerSync);
							CustomerNoteDao.saveCustomerNote(db, customerNote);
							DatesDao.saveDate(db, dates);
							LocationDao.saveLocation(db, originLocation);
							LocationDao.saveLocation(db, destinationLocation);
							
							PVOReceivableReportNotesDao.saveReceivableReportNoteList(db, reportNotes, customerID);
							
							// Each dynamic report entry is stamped with the new customer id before
							// it is saved.
							for (PVODynamicReportData prd : dynamicReportData) {
								prd.setCustomerID(customerID);
								PVODynamicReportDataDao.savePVODynamicReportDataEntry(db, prd);
							}
							
							Location theLocation;
							List<PhoneNumber> thePhoneNumbers;
							// Existing phones of the customer are deleted first so a repeated
							// download does not duplicate them; every list below then saves its
							// numbers fresh.
							PhoneNumberDao.deleteCustomerPhones(db, customerID);
							// Extra stops and their phones are saved only when AppFunctionality
							// allows them for the customer's pricing mode; otherwise the parsed
							// stops are dropped.
							if (AppFunctionality.downloadExtraStops(customer.getPricingMode()) == true) {
								for (extraLocation l : extraLocationList) {
									theLocation = l.location;
									thePhoneNumbers = l.numbers;
									theLocation.setCustomerId(customerID);
									LocationDao.saveLocation(db, theLocation);
									
									for (PhoneNumber num : thePhoneNumbers) {
										num.setCustomerId(customerID);
										// A phone without a number is skipped unless it is
										// primary, in which case it is saved with an empty number;
										// the origin and destination lists below follow the same
										// rule.
										if (num.getPhoneNumber() == null) {
											if (num.isPrimary() == false) {
												continue;
											} else {
												num.setPhoneNumber("");
											}
										}
										PhoneNumberDao.savePhoneNumber(db, num, true);
									}
								}
							}
							
							//Save the primary phone number we pulled from the downloaded customer record...
							primaryPhoneNumber.setPhoneId(-1);
							primaryPhoneNumber.setCustomerId(customerID);
							primaryPhoneNumber.setIsPrimary(true);
							if (primaryPhoneNumber.getPhoneNumber() == null) {
								primaryPhoneNumber.setPhoneNumber("");
							}
							PhoneNumberDao.savePhoneNumber(db, primaryPhoneNumber, true);
							
							//Save any phone numbers that were for the origin location.
							for (PhoneNumber pn : originPhoneNumbers) {
								// The id is reset to -1 and the location type forced to origin,
								// whatever addPhone copied from the location while parsing; the
								// destination loop forces destination the same way.
								pn.setPhoneId(-1);
								pn.setCustomerId(customerID);
								pn.setLocationType(LocationType.ORIGIN);
								if (pn.getPhoneNumber() == null) {
									if (pn.isPrimary() == false) {
										continue;
									} else {
										pn.setPhoneNumber("");
									}
								}
								PhoneNumberDao.savePhoneNumber(db, pn, true);
							}
							
							//Save any phone numbers that were for the destination location.
							for (PhoneNumber pn : destinationPhoneNumbers) {
								pn.setPhoneId(-1);
								pn.setCustomerId(customerID);
								pn.setLocationType(LocationType.DESTINATION);
								if (pn.getPhoneNumber() == null) {
									if (pn.isPrimary() == false) {
										continue;
									} else {
										pn.setPhoneNumber("");
									}
								}
								PhoneNumberDao.savePhoneNumber(db, pn, true);
							}
							
							//We might not get ALL the agents we expect to get. We need to handle this...
							Agent ag, tempAg;
							// Booking, origin and destination agents always exist here, so all
							// three are saved even when their tags were missing. An agent whose
							// code the van line table knows is replaced by that stored agent,
							// keeping only the parsed name when non-empty plus the type and
							// customer id; any other agent is saved as read.
							Agent[] agents = new Agent[]{ bookingAgent, originAgent, destinationAgent };
							for (int i = 0; i < agents.length; i++) {
								ag = agents[i];
								boolean processed = false;
								if (ag != null && ag.getCode() != null && ag.getCode().length() > 0) {
									tempAg = VLAgentDao.getVLAgent(appContext, ag.getCode());
									if (tempAg != null) {
										if (ag.getName() != null && ag.getName().length() > 0) {
											tempAg.setName(ag.getName());
										}
										tempAg.setAgentType(ag.getAgentType());
										tempAg.setCustomerId(ag.getCustomerId());
										AgentDao.saveAgent(db, tempAg);
										processed = true;
									}
								}
								
								if (processed == false && ag != null) {
									AgentDao.saveAgent(db, ag);
								}
							}
							
							// Rooms are inserted only after the customer and cube sheet exist,
							// passing the order number, booking agent code and pricing mode on for
							// image downloads, and syncSurvey so items already on the device are
							// matched by item id.
							if(downloadCubeSheet && cubeSheetData != null) {
								for(cubeSheetRoomFromXML csr : cubeSheetData.rooms) {
									insertSurveyedRoom(db, csr, cubeSheetID, customerID, customer.getOrderNumber(), bookingAgent.getCode(), customer.getPricingMode(), syncSurvey);
								}
							}
						}
						
						break;
				}
				
				eventKind = parser.next();
			}
			
			// Reached only at the end of the document, with the parser left at END_DOCUMENT.
			return customer;
		} catch (Exception e) {
			Log.e("CustomerXML", "", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Pairs an extra stop with the phone numbers read inside its address element until both are
	 * saved.
	 */
	private static class extraLocation {
		public Location location;
		public List<PhoneNumber> numbers;
		
		public extraLocation() {
			location = new Location();
			numbers = new ArrayList<PhoneNumber>();
		}
	}

	/**
	 * Rooms of a downloaded cube sheet in document order.
	 */
	private static class cubeSheetFromXMLResults {
		List<cubeSheetRoomFromXML> rooms;
		
		public cubeSheetFromXMLResults() {
			rooms = new ArrayList<cubeSheetRoomFromXML>();
		}
	}

	/**
	 * One downloaded room: summary holds the room name, imageId comes from the room's image_id
	 * attribute and stays 0 when absent or unparsable, and items holds each distinct item once.
	 */
	private static class cubeSheetRoomFromXML {
		RoomSummary summary;
		private long imageId;
    	
    	private List<SurveyedItemFromXML> items = new ArrayList();
    	
    	public cubeSheetRoomFromXML() {
    		summary = new RoomSummary();
    	}
	}

	/**
	 * One parsed inventory item with its descriptive symbols, carton contents, damage groups and
	 * comments, ready for the caller to store.
	 */
	public static class PVOInventoryItemContainer {
		
		public PVOInventoryItemContainer(){
			item = new PVOInventoryItem();
			descriptions = new ArrayList<PVODescriptions>();
			contents = new ArrayList<PVOCartonContentsContainer>();
			damages = new ArrayList<PVOInventoryItemDamageContainer>();
			comments = new ArrayList<PVOItemComment>();
		}
		
		/**
		 * With addCartonContents false, contents stays null; the reader builds carton entries this
		 * way, so a carton entry never holds nested contents.
		 */
		public PVOInventoryItemContainer(boolean addCartonContents){
			item = new PVOInventoryItem();
			descriptions = new ArrayList<PVODescriptions>();
			if(addCartonContents)
				contents = new ArrayList<PVOCartonContentsContainer>();
			damages = new ArrayList<PVOInventoryItemDamageContainer>();
			comments = new ArrayList<PVOItemComment>();
		}
		
		public PVOInventoryItem item;
		public List<PVODescriptions> descriptions;
		public List<PVOCartonContentsContainer> contents;
		public List<PVOInventoryItemDamageContainer> damages;
		public List<PVOItemComment> comments;
	}
	
	/**
	 * contents carries the carton's description and carton content id; detail is the nested item
	 * read from the carton_content element.
	 */
	public static class PVOCartonContentsContainer 
	{
		public PVOCartonContentsContainer(){
			contents = new PVOCartonContents();
			detail = null;
		}
		
		public PVOCartonContents contents;
		public PVOInventoryItemContainer detail;
	}
	
	/**
	 * One inventory_damage element: its damage codes, locations and process type, which stays NONE
	 * until a process_type tag sets it.
	 */
	public static class PVOInventoryItemDamageContainer 
	{
		public PVOInventoryItemDamageContainer(){
			damages = new ArrayList<PVOItemDamage>();
			locations = new ArrayList<PVOItemLocations>();
			damageType = PVOInventoryDamage.DamageType.NONE;
		}
		
		public List<PVOItemDamage> damages;
		public List<PVOItemLocations> locations;
		public PVOInventoryDamage.DamageType damageType;
	}
	
	/**
	 * Reads the driver inventory section of a receive download into memory. Tags before
	 * pvo_driver_inventory are ignored; inside it, the type and weight tags fill the static
	 * fields, each named inventory_room sets the room for the items that follow, and each items
	 * element is read item by item. Returns the items in document order; any exception is rethrown
	 * wrapped in RuntimeException.
	 */
	public static ArrayList<PVOInventoryItemContainer> getPVOReceiveFromXML(Context context, XmlPullParser parser, long surveyID)
	{
		// Items are filed under lastFolderID, so a room element without a name keeps items in the
		// previous room, or -1 before any room.
		long folderID = -1;
		long lastFolderID = -1;
		boolean foundInv = false;
		
		// Clearing the shared results first keeps values from an earlier download out of this one.
		inventoryType = null;
		inventoryLoadType = null;
		inventoryUnloadType = null;
		inventoryReceivedFromType = null;
		
		mproWeight = 0;
		sproWeight = 0;
		
		ArrayList<PVOInventoryItemContainer> inv = new ArrayList<PVOInventoryItemContainer>();
		
		try {
			
			int parserState = parser.getEventType();
			
			while(parserState != XmlPullParser.END_DOCUMENT){
				
				switch(parserState){
					case XmlPullParser.START_TAG:
						String lN = parser.getName();
						
						// Once the section has started, every later start tag in the document is
						// checked against the names below.
						if(lN.equalsIgnoreCase("pvo_driver_inventory")){
							foundInv = true;
						} else if (!foundInv){
							// skip tags until the inventory section starts
						} else if (lN.equalsIgnoreCase("load_type")){
							parserState = parser.next();
							inventoryLoadType = parser.getText();
						} else if (lN.equalsIgnoreCase("pvo_location_type")) {
							parserState = parser.next();
							inventoryType = parser.getText();
						} else if (lN.equalsIgnoreCase("pvo_received_from_type")) {
						    parserState = parser.next();
						    inventoryReceivedFromType = parser.getText();
						} else if (lN.equalsIgnoreCase("pvo_unload_type")) {
							parserState = parser.next();
							inventoryUnloadType = parser.getText();
						} else if (lN.equalsIgnoreCase("mpro_weight")) {
						    parserState = parser.next();
						    String text = parser.getText();
						    // Non-numeric text throws NumberFormatException and fails the whole
						    // read; the same holds for spro_weight.
						    if(text != null && !text.isEmpty())
						        mproWeight = Integer.parseInt(text);
						} else if (lN.equalsIgnoreCase("spro_weight")) {
						    parserState = parser.next();
                            String text = parser.getText();
                            if(text != null && !text.isEmpty())
                                sproWeight = Integer.parseInt(text);
						} else if (lN.equalsIgnoreCase("inventory_room")){
							String r = parser.getAttributeValue(null, "name");
							if(r != null){
								// Rooms are matched by name within this survey; an unknown name is
								// added to the survey database and its new id is used for the
								// items that follow.
								folderID = BusinessRules.getRoomID(r, surveyID);
								if(folderID == -1){
									folderID = BusinessRules.addRoom(MMDatabaseHelper.getSurveyDb(), r, surveyID);
								}
								lastFolderID = folderID;
							}
						} else if (lN.equalsIgnoreCase("items")){
							while(true){
								parserState = parser.next();
								// The loop stops only at a closing items tag. Every start tag
								// starts one call, which reads the item and returns with the
								// parser on its closing tag.
								if(parserState == XmlPullParser.END_TAG && (parserState != XmlPullParser.END_TAG || parser.getName().equalsIgnoreCase("items")))
									break;
								if(parserState == XmlPullParser.START_TAG)
									inv.add(getPVOInventoryItemFromXML(context, parser, lastFolderID, false, null, surveyID));
							}
						} 
						
					break;
				}
				
				parserState = parser.next();
			}
			
		}
		catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		
		return inv;
	}
	
	/**
	 * Builds one container from the parser's current position. With carton set, it reads one
	 * carton_content instead of an item: the item flags and room are not set, and description text
	 * is appended to desc. It returns with the parser on the closing tag, </item>
	 * or (for cartons) </carton_content>.
	 */
	private static PVOInventoryItemContainer getPVOInventoryItemFromXML(Context context, XmlPullParser parser, long folderID, boolean carton, StringBuilder desc, long surveyID){
		
		// itm stays null until the item or carton_content start tag, so a field tag before it
		// fails with NullPointerException, which is rethrown wrapped.
		PVOInventoryItemContainer itm = null;
		String s;
		long itemID = 0;
		String n = null;

		try {

			int parserState = parser.getEventType();
			
			while(parserState != XmlPullParser.END_DOCUMENT){
				
				switch(parserState){
					case XmlPullParser.START_TAG:
						String lN = parser.getName();
						
						// Flag attributes are read once from the start tag; a missing attribute
						// gives false and matching ignores case, so is_cp="TRUE" sets CP.
						if(lN.equalsIgnoreCase("item") || (carton && lN.equalsIgnoreCase("carton_content"))){
							itm = new PVOInventoryItemContainer(!carton);
							if(!carton) {
							    s = parser.getAttributeValue(null, "is_cp");
	
		                        itm.item.setIsCP(s != null && s.equalsIgnoreCase("true"));
		
		                        s = parser.getAttributeValue(null, "is_pbo");
		
		                        itm.item.setIsPBO(s != null && s.equalsIgnoreCase("true"));            
		
		                        s = parser.getAttributeValue(null, "is_deleted");
		
		                        itm.item.setItemIsDeleted(s != null && s.equalsIgnoreCase("true"));
		
		                        s = parser.getAttributeValue(null, "is_delivered");
		
		                        itm.item.setItemIsDeliver(s != null && s.equalsIgnoreCase("true"));
		                        
		                        s = parser.getAttributeValue(null, "is_mpro");
		                        itm.item.setIsMPRO(s != null && s.equalsIgnoreCase("true"));
		                        
		                        s = parser.getAttributeValue(null, "is_spro");
		                        itm.item.setIsSPRO(s != null && s.equalsIgnoreCase("true"));
		                        
		                        s = parser.getAttributeValue(null, "is_cons");
		                        itm.item.setIsCONS(s != null && s.equalsIgnoreCase("true"));
	
		                        itm.item.setRoomID(folderID);
							}
						} else if (lN.equalsIgnoreCase("weight_type")){
							// weight_type, weight and cube need numeric text; an empty element
							// leaves the parser on its end tag with null text, and the parse
							// failure fails the whole read.
							parserState = parser.next();
							s = parser.getText();
							itm.item.setWeightType(Integer.parseInt(s));
						} else if (lN.equalsIgnoreCase("weight")){
							parserState = parser.next();
							s = parser.getText();
							itm.item.setWeight(Integer.parseInt(s));
						} else if (lN.equalsIgnoreCase("cube")){
							parserState = parser.next();
							s = parser.getText();
							itm.item.setCube(Double.parseDouble(s));
						} else if (carton && lN.equalsIgnoreCase("description")){
							// Several description tags are joined in order into the caller's
							// builder; nothing is appended before the carton entry has started.
							if(itm != null && desc != null) {
							    parserState = parser.next();
							    s = parser.getText();
							    if(s != null)
							        desc.append(s);
							}
						} else if (!carton && lN.equalsIgnoreCase("article_name")){
							parserState = parser.next();
							s = parser.getText();
							itm.item.setItemDescription(s);
							// The article is matched by name within this survey and added under
							// the current room when the lookup returns zero or less. Carton
							// entries ignore article_name, so their detail carries no item id.
							itemID = BusinessRules.getItemId(s, surveyID);							
							if(itemID <= 0){
								itemID = BusinessRules.addItem(folderID, new Item(s, false), false, surveyID);
							}
							itm.item.setItemID(itemID);
						} else if (lN.equalsIgnoreCase("packer_initials")){
							parserState = parser.next();
							s = parser.getText();
							itm.item.setPackerInitials(s);
						} else if (lN.equalsIgnoreCase("quantity")){
							parserState = parser.next();
							s = parser.getText();
							// An empty or missing quantity counts as 0.
							itm.item.setQuantity(s == null || s.contentEquals("") ? 0 : Integer.parseInt(s));
						} else if (lN.equalsIgnoreCase("barcode")){
							parserState = parser.next();
							// A barcode is split only when the event after its start tag is text
							// longer than three characters: the last three become the item number
							// and the rest the lot number, each only if still empty. For example
							// "1200000005" gives lot "1200000" and item "005".
							if(parserState == XmlPullParser.TEXT){
								s = parser.getText();
								if(s.length() > 3){
									if(itm.item.getItemNumber() == null || itm.item.getItemNumber().length() == 0) {
										itm.item.setItemNumber(s.substring(s.length() - 3));
									}
									
									if(itm.item.getLotNumber() == null || itm.item.getLotNumber().length() == 0) {
										itm.item.setLotNumber(s.substring(0, s.length() -3));
									}
								}
							}
						} else if (lN.equalsIgnoreCase("lot_number")){
							parserState = parser.next();
							s = parser.getText();
							// Explicit lot_number and item_number always overwrite, while barcode
							// only fills blanks, so the explicit tags win in either order.
							if(s != null){
								itm.item.setLotNumber(s);
							}
						} else if (lN.equalsIgnoreCase("item_number")){
							parserState = parser.next();
							s = parser.getText();
							if(s != null){
								itm.item.setItemNumber(s);
							}
						} else if (lN.equalsIgnoreCase("comment")){
						    parserState = parser.next();
						    s = parser.getText();
						    
						    // The type attribute maps Loading to 0 and Unloading to 1, ignoring
						    // case; any other value must be an integer, which is used as is. A
						    // comment without a type, or with a non-numeric one, is dropped; the
						    // text comes from the note attribute, and a missing note is stored as
						    // an empty string.
						    PVOItemComment comment = new PVOItemComment();
						    boolean add = true;
						    
						    String att = parser.getAttributeValue(null, "type");
						    if(att != null){
						        if(att.equalsIgnoreCase("Loading"))
						            comment.setCommentType(0);
						        else if(att.equalsIgnoreCase("Unloading"))
						            comment.setCommentType(1);
						        else {
						            // try to parse it as a numeric type
						            try {
						                comment.setCommentType(Integer.parseInt(att));
						            } catch(NumberFormatException nfe) {
						                add = false;
						            }
						        }
						    } else {
						        add = false;
						    }
						    
						    if(add) {
						        att = parser.getAttributeValue(null, "note");
						        if(att == null)
						            att = "";
                                comment.setComment(att);
                                itm.comments.add(comment);
						    }

						} else if (lN.equalsIgnoreCase("year")){
							parserState = parser.next();
							s = parser.getText();
							if(s != null && !s.equals("")) {
								itm.item.setYear(Integer.parseInt(s));
							}
						} else if (lN.equalsIgnoreCase("make")){
							parserState = parser.next();
							s = parser.getText();
							itm.item.setMake(s);
						} else if (lN.equalsIgnoreCase("model_number")){
							parserState = parser.next();
							s = parser.getText();
							itm.item.setModelNumber(s);
						} else if (lN.equalsIgnoreCase("serial_number")){
							parserState = parser.next();
							s = parser.getText();
							itm.item.setSerialNumber(s);
						} else if (lN.equalsIgnoreCase("deleted_reason") || lN.equalsIgnoreCase("void_reason")){
							parserState = parser.next();
							s = parser.getText();
							itm.item.setDeletedReason(s);
						} else if (lN.equalsIgnoreCase("tag_color")){
							parserState = parser.next();
							s = parser.getText();
							if(s == null || s.length() == 0) {
								// Empty tag_color text falls back to colour id 6; any other text
								// is looked up by colour name.
								itm.item.setTagColor(6L);
							} else {
								itm.item.setTagColor(BusinessRulesPVO.getPVOTagColorIDFromColor(s));
							}
						} else if (!carton && lN.equalsIgnoreCase("carton_contents")){
							while(true){
								// Each carton_content is read by a recursive call in carton mode,
								// which returns on its own end tag; the text it gathered becomes
								// the description and is looked up, or inserted, as a carton
								// content id. Other tags inside the list are passed over.
								parserState = parser.next();
								if(parserState == XmlPullParser.END_TAG && (parserState == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("carton_contents")))
									break;
								
								if(parserState == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("carton_content")){
									PVOCartonContentsContainer cc = new PVOCartonContentsContainer();
									StringBuilder sb = new StringBuilder();
									cc.detail = getPVOInventoryItemFromXML(context, parser, folderID, true, sb, surveyID);
									cc.contents.setCartonContentDescription(sb.toString());
									cc.contents.setCartonContentID(BusinessRulesPVO.getOrInsertPVOCartonContentIDFromName(sb.toString()));
									itm.contents.add(cc);
								}
							}
						} else if (lN.equalsIgnoreCase("descriptive_symbols")){
							while(true){
								// Each symbol start tag contributes its code and description
								// attributes; other events are passed over until the list closes.
								parserState = parser.next();
								if(parserState == XmlPullParser.END_TAG && (parserState == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("descriptive_symbols")))
									break;
								
								if(parserState == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("symbol")){
									PVODescriptions ds = new PVODescriptions();
									ds.setDescriptiveCode(parser.getAttributeValue(null, "code"));
									ds.setDescriptiveDescription(parser.getAttributeValue(null, "description"));
									itm.descriptions.add(ds);
								}
							}
						} else if (lN.equalsIgnoreCase("inventory_damage")){
							// The group is added before it is filled, so an inventory_damage with
							// no children still yields an empty group.
							PVOInventoryItemDamageContainer idc = new PVOInventoryItemDamageContainer();
							itm.damages.add(idc);
							while(true){
								parserState = parser.next();
								if(parserState == XmlPullParser.END_TAG && (parserState != XmlPullParser.END_TAG || parser.getName().equalsIgnoreCase("inventory_damage")))
									break;
								
								if(parserState == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("damage")){
									PVOItemDamage id = new PVOItemDamage();
									id.setDamageCode(parser.getAttributeValue(null, "code"));
									id.setDamageDescription(parser.getAttributeValue(null, "description"));
									if(id.getDamageCode() != null && !id.getDamageCode().trim().contentEquals("")) // skip damages without a code
										idc.damages.add(id);
								}
								
								if(parserState == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("location")){
									PVOItemLocations locs = new PVOItemLocations();
									String code = parser.getAttributeValue(null, "code");
									// A location code containing s in any case is normalised:
									// lowercased, parentheses and every s removed, then wrapped as
									// "(...s)". For example "S2" and "(2s)" both become "(2s)".
									if(code != null && code.toLowerCase().contains("s")) {
										code = "(" + code.toLowerCase().replace("(", "").replace(")", "").replace("s", "") + "s)";
									}
									locs.setLocationCode(code);
									locs.setLocationDescription(parser.getAttributeValue(null, "description"));
									idc.locations.add(locs);
								}
								
								if(parserState == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("process_type")){
									parserState = parser.next();
									// Missing or empty text and loading give LOADING; unloading
									// and rider give their types, ignoring case; any other text
									// leaves the type unchanged, NONE by default.
									String proc = parser.getText();
									if(proc == null || proc.equals("") || proc.equalsIgnoreCase("loading"))
										idc.damageType = PVOInventoryDamage.DamageType.LOADING;
									else if (proc.equalsIgnoreCase("unloading"))
										idc.damageType = PVOInventoryDamage.DamageType.UNLOADING;
									else if(proc.equalsIgnoreCase("rider"))
										idc.damageType = PVOInventoryDamage.DamageType.RIDER;
								}
								
							}
						}
						else if (lN.equalsIgnoreCase("cost")){
							parserState = parser.next();
							s = parser.getText();
							// Empty cost gives 0; on upload a positive cost is what marks the item
							// high value.
							itm.item.setHighValueCost(s == null || s.contentEquals("") ? 0 : Float.parseFloat(s));
						} else if (lN.equalsIgnoreCase("length")){
							parserState = parser.next();
							s = parser.getText();
							// Length, width and height are set only from non-empty text;
							// has_dimensions is tracked separately.
							if(s != null && s.length() > 0){
								itm.item.setLength(Integer.parseInt(s));
							}
						} else if (lN.equalsIgnoreCase("width")){
							parserState = parser.next();
							s = parser.getText();
							if(s != null && s.length() > 0){
								itm.item.setWidth(Integer.parseInt(s)); 
							}
						} else if (lN.equalsIgnoreCase("height")){
							parserState = parser.next();
							s = parser.getText();
							if(s != null && s.length() > 0){
								itm.item.setHeight(Integer.parseInt(s));
							}
						} else if (lN.equalsIgnoreCase("dimension_unit_type")){
							parserState = parser.next();
							s = parser.getText();
							if(s != null && s.length() > 0){
								itm.item.setDimensionsUnitType(new PVODimensionUnitTypes());
								itm.item.getDimensionsUnitType().settypeID(Integer.parseInt(s));
							}
						} else if (lN.equalsIgnoreCase("has_dimensions")){
							parserState = parser.next();
							s = parser.getText();
							if(s != null){
								// Once any has_dimensions tag reads true the flag stays true; a
								// later false does not clear it.
								itm.item.setHasDimensions(itm.item.getHasDimensions() || s.equalsIgnoreCase("true"));
							}
						} else if (lN.equalsIgnoreCase("odometer")){
							parserState = parser.next();
							s = parser.getText();
							if(s != null && !s.equals(""))
								itm.item.setOdometer(Integer.parseInt(s));
						} else if (lN.equalsIgnoreCase("caliber_gauge")){
							parserState = parser.next();
							s = parser.getText();
							itm.item.setCaliberOrGauge(s);
						}
						
					break;
					
					case XmlPullParser.END_TAG:
						
						n = parser.getName();
						
						// Only a closing item tag, or carton_content in carton mode, ends the
						// read; other closing tags continue the walk.
						if(n == null){
							break;
						} else if(n.equalsIgnoreCase("item")){
							// The parser is left on the closing tag, so the caller's next()
							// starts after this element.
							return itm;
						} else if (carton && n.equalsIgnoreCase("carton_content")){
							return itm;
						}
					
				}
				
				parserState = parser.next();
				
			}
			
		}
		catch (PVODatabaseInsertException dbex) { // non-fatal: report it and return what was parsed so far
			BusinessRules.showMessageBox(context, "Non-fatal exception occurred", dbex.getMessage());
		}
		catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		
		// Also reached when the document ends before the closing tag, or after a
		// PVODatabaseInsertException, returning what was built so far, possibly null.
		return itm;
		
	}

	
	/**
	 * Collects comment_data and created_date texts separately and pairs them by position as "date
	 * - comment"; dates [d1, d2] and comments [c1, c2] give [d1 - c1, d2 - c2]. There must be at
	 * least as many dates as comments, since otherwise dates.get throws IndexOutOfBoundsException,
	 * which is not wrapped. Parser failures are rethrown as RuntimeException.
	 */
	public static List<String> getCommentsFromXml(XmlPullParser xpp)
	{
		final List<String> comments = new ArrayList<String>();
		final List<String> dates = new ArrayList<String>();
		try
		{
			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					String tag = xpp.getName();
					if(tag.equalsIgnoreCase("comment_data"))
					{
						xpp.next();
						comments.add(xpp.getText());
					}
					else if(tag.equalsIgnoreCase("created_date"))
					{
						xpp.next();
						dates.add(xpp.getText());
					}
				}
				eventType = xpp.next();
			}
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
		List<String> ret = new ArrayList<String>();
		if(comments.size() > 0)
			for(int i = 0; i < comments.size(); ++i)
				ret.add( String.format(Locale.ENGLISH, "%s - %s", dates.get(i), comments.get(i) ) );
		return ret;
	}

	public static List<String> getOpportunityImageDocumentIdsFromXml(XmlPullParser xpp)
	{
		// Returns the text of every document_id element in document order.
		return buildStringListForXmlTag(xpp, "document_id");
	}

	/**
	 * Collects the text after each start tag matching tagName, ignoring case. An empty element
	 * adds null, since the parser then sits on its end tag. Parser failures are rethrown as
	 * RuntimeException.
	 */
	private static List<String> buildStringListForXmlTag(XmlPullParser xpp, String tagName)
	{
		final List<String> ret = new ArrayList<>();
		try
		{
			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					String tag = xpp.getName();
					if(tag.equalsIgnoreCase(tagName))
					{
						xpp.next();
						ret.add(xpp.getText());
					}
				}
				eventType = xpp.next();
			}
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
		return ret;

	}

	/**
	 * Creates and saves the initial inventory record for a customer, with item numbering starting
	 * at 1. Pro weights are stored only when positive. Returns true once save() has returned.
	 */
	public static boolean insertInitialPVOData(Customer customer, boolean downloading, String loadType, int MPROweight, int SPROweight, boolean lockLoadTypeFlag)
	{
		PVOInventoryData data = new PVOInventoryData();
		data.setCustomerID(customer.getCustomerId());
		data.setStartingItemNumber(1);
		data.setNextItemNumber(1);
		if(MPROweight > 0)
			data.setMproWeight(MPROweight);
		if(SPROweight > 0)
			data.setSproWeight(SPROweight);

		String desc = "";

	    // The load type comes from the given description; when that is empty or the lookup yields
	    // no description, the Household type is used instead.
	    if(loadType != null && loadType.length() > 0)
	    {
	    	desc = loadType;
	    	data.setLoadType(BusinessRulesPVO.getPVOLoadTypeFromDescriptiong(desc));
	    }

	    if (data.getLoadType() == null || data.getLoadType().getloadTypeDescriptiong() == null || data.getLoadType().getloadTypeDescriptiong().contentEquals("")) {
	    	desc = "Household";
		    data.setLoadType(BusinessRulesPVO.getPVOLoadTypeFromDescriptiong(desc));
	    }

		PVOValuationType valuationType = new PVOValuationType();
		valuationType.setValuationTypeID(0);
		// Valuation type id 0 is set on every new record.
		data.setValuationType(valuationType);

	    // Whether the load type is locked depends only on the customer's pricing mode.
	    if (AppFunctionality.lockInventoryLoadTypeOnDownload(customer.getPricingMode())) {
	    	data.setLockLoadType(true);
	    } else {
	    	data.setLockLoadType(false);
	    }

		// Make sure we have a current color set
	    if (data.getCurrentTagColor() == null || data.getCurrentTagColor().getcolorID() < 1) {
	    	data.setCurrentTagColor(new PVOColors());
	    	data.getCurrentTagColor().setcolorID(BusinessRulesPVO.getPVOTagColorIDFromColor("Red"));
	    }

		// A downloaded inventory is saved as not new and dirty; otherwise those flags keep their
		// defaults.
		if(downloading)
		{
			data.setNewFlag(false);
			data.setDirtyFlag(true);
		}
		data.save();
		return true;
	}
	
	/**
	 * Reads the extra_locations section up to its end tag, leaving the parser there for the
	 * caller. Each location element starts a new entry; id, orig_dest and sequence set its name,
	 * type and order, and address is read by getLocationFromXML, which stops at </address>. Any
	 * other exception ends the read quietly and returns the entries collected so far.
	 */
	private static List<extraLocation> getExtraLocatiomFromXML(XmlPullParser xpp, SQLiteDatabase db)
	{
		final List<extraLocation> ret = new ArrayList<extraLocation>();
		try
		{						
			int eventType = xpp.getEventType();
			extraLocation location = null;
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					String tag = xpp.getName();
					if(tag.equals("location"))
					{
						location = new extraLocation();
						ret.add(location);
					}
					else if(tag.equals("address"))
					{
						// customerToXML writes id, orig_dest and sequence before address, so the
						// location type is already set when addPhone copies it onto each phone.
						getLocationFromXML(xpp, location.location, location.numbers, db);
					}
					else if(tag.equals("id"))
					{
						xpp.next();
						location.location.setName(xpp.getText());
					}
					else if(tag.equals("orig_dest"))
					{
						xpp.next();
						// Text containing origin in any case gives location type 2, anything else
						// 4.
						location.location.setLocationType((short)(xpp.getText().toLowerCase().contains("origin") ? 2 : 4));
					}
					else if(tag.equals("sequence"))
					{
						xpp.next();
						try
						{
							// An unparsable sequence is logged and leaves the sequence as it was.
							location.location.setSequenceNo(Integer.parseInt(xpp.getText()));
						}
						catch(Exception e)
						{
							Log.e("CustomerXML", ".parseExtraLocation : error parsing sequence:" + xpp.getText(), e);
						}
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					String tag = xpp.getName();
					if(tag.equals("location"))
					{
						location = null;
					}
					else if(tag.equals("extra_locations"))
					{
						break;
					}
				}
				eventType = xpp.next();
			}	
		}
		catch(Exception e){}
		return ret;
	}
	
	/**
	 * Reads report_note elements up to </report_notes>. A note is added to the list before its
	 * attributes are read, so a missing or non-numeric type still adds a note, but with neither
	 * type nor text set, since both share one try. Any other exception returns the notes collected
	 * so far.
	 */
	private static List<PVOReportNote> getReportNotesFromXML(XmlPullParser xpp, SQLiteDatabase db)
	{				
		final List<PVOReportNote> ret = new ArrayList<PVOReportNote>();			
		try
		{			
			int eventType = xpp.getEventType();			
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					String tag = xpp.getName();
					if(tag.equalsIgnoreCase("report_note"))
					{
						PVOReportNote note = new PVOReportNote();
						ret.add(note);
						try
						{
							note.setReportNoteType(Integer.parseInt(xpp.getAttributeValue(null, "type")));
							note.setNote(xpp.getAttributeValue(null, "note"));
						}
						catch(Exception e){}
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					String tag = xpp.getName();
					if(tag.equals("report_notes"))
					{
						break;
					}
				}
				eventType = xpp.next();
			}
		}
		catch(Exception e){}
		return ret;
	}
	
	/**
	 * Reads dynamic_entry elements up to </dynamic_report_entries>. The report, section and entry
	 * ids come from attributes, each ignored on its own when absent or non-numeric; int, double
	 * and text values come from child elements. date_value text is stepped over and not stored.
	 * Other exceptions end the read quietly with the entries so far.
	 */
	private static List<PVODynamicReportData> getDynamicReportDataFromXML(XmlPullParser xpp)
	{		
		final List<PVODynamicReportData> ret = new ArrayList<PVODynamicReportData>();
		try
		{
			int eventType = xpp.getEventType();
			PVODynamicReportData data = null;
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					String tag = xpp.getName();
					if(tag.equalsIgnoreCase("dynamic_entry"))
					{
						data = new PVODynamicReportData();
						ret.add(data);
						String temp = xpp.getAttributeValue(null, "report_id");
						if(temp != null)
							try{data.setReportID(Integer.parseInt(temp));}catch(Exception e){}
						temp = xpp.getAttributeValue(null, "section_id");
						if(temp != null)
							try{data.setDataSectionID(Integer.parseInt(temp));}catch(Exception e){}
						temp = xpp.getAttributeValue(null, "entry_id");
						if(temp != null)
							try{data.setDataEntryID(Integer.parseInt(temp));}catch(Exception e){}
					}
					else if(tag.equalsIgnoreCase("int_value"))
					{
						xpp.next();
						String temp = xpp.getText();
						if(temp != null)
							try{data.setIntValue(Integer.parseInt(temp));}catch(Exception e){}
					}
					else if(tag.equalsIgnoreCase("double_value"))
					{
						xpp.next();
						String temp = xpp.getText();
						if(temp != null)
							try{data.setDoubleValue(Double.parseDouble(temp));}catch(Exception e){}
					}
					else if(tag.equalsIgnoreCase("date_value"))
					{
						xpp.next();
					}
					else if(tag.equalsIgnoreCase("text_value"))
					{
						xpp.next();
						String temp = xpp.getText();
						data.setTextValue(temp);
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					String tag = xpp.getName();

					if(tag.equals("dynamic_report_entries"))
						break;
				}
				eventType = xpp.next();
			}			
		}
		catch(Exception e){}
		return ret;
	}
	
	/**
	 * Fills location and appends its phone numbers from child tags until the end of origin_info,
	 * dest_info or address, leaving the parser on that end tag. country and country_code both set
	 * the country. Any exception ends the read quietly, keeping what was set.
	 */
	public static void getLocationFromXML(XmlPullParser xpp, Location location, List<PhoneNumber> phoneNumbers, SQLiteDatabase db)
	{		
		try
		{
			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					String tag = xpp.getName();
					if(tag.equals("add1"))
					{
						xpp.next();
						location.setAddress1(xpp.getText());
					}
					else if(tag.equals("add2"))
					{
						xpp.next();
						location.setAddress2(xpp.getText());
					}
					else if(tag.equals("city"))
					{
						xpp.next();
						location.setCity(xpp.getText());
					}
					else if(tag.equals("state"))
					{
						xpp.next();
						location.setState(xpp.getText());
					}
					else if(tag.equals("zip"))
					{
						xpp.next();
						location.setZip(xpp.getText());
					}
					else if(tag.equals("county"))
					{
						xpp.next();
						location.setCounty(xpp.getText());
					}
					else if(tag.equals("country") || tag.equals("country_code"))
					{
						xpp.next();
						location.setCountry(xpp.getText());
					}
					else if(tag.equals("home_phone"))
					{
						// addPhone reads the text after the tag and stamps the number with the
						// location's current type.
						phoneNumbers.add(addPhone(xpp, location, PhoneNumberType.HOME));
					}
					else if(tag.equals("work_phone"))
					{
						phoneNumbers.add(addPhone(xpp, location, PhoneNumberType.WORK));
					}
					else if(tag.equals("mobile_phone"))
					{
						phoneNumbers.add(addPhone(xpp, location, PhoneNumberType.MOBILE));
					}
					else if(tag.equals("other_phone"))
					{
						phoneNumbers.add(addPhone(xpp, location, PhoneNumberType.OTHER));
					}
					else if(tag.equals("fax_phone"))
					{
						// Fax numbers share the type of other numbers.
						phoneNumbers.add(addPhone(xpp, location, PhoneNumberType.OTHER));
					}
					else if(tag.equals("first_name"))
					{
						xpp.next();
						location.setFirstName(xpp.getText());
					}
					else if(tag.equals("last_name"))
					{
						xpp.next();
						location.setLastName(xpp.getText());
					}
					else if(tag.equals("company_name"))
					{
						xpp.next();
						location.setCompanyName(xpp.getText());
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					String tag = xpp.getName();
					if(tag.equals("origin_info") ||
					   tag.equals("dest_info") ||
					   tag.equals("address"))
						break;
				}
				eventType = xpp.next();
			}
		}
		catch(Exception e){}
	}
	
	/**
	 * Builds a phone from the text after the current start tag. An empty element gives a null
	 * number, which the save loops then skip or blank depending on the primary flag.
	 */
	private static PhoneNumber addPhone(XmlPullParser xpp, Location location, int type) throws XmlPullParserException, IOException
	{
		PhoneNumber ret = new PhoneNumber();
		ret.setLocationType(location.getLocationType());
		ret.setPhoneNumberType(type);
		// A phone is marked primary only when it is a home number on a location that is the
		// origin at the moment the tag is read.
		ret.setIsPrimary((location.getLocationType() == LocationType.ORIGIN && type == PhoneNumberType.HOME));
		xpp.next();
		ret.setPhoneNumber(xpp.getText());
		return ret;
	}
	
	/**
	 * Fills agent from child tags until the end of origin_agent, dest_agent or booking_agent,
	 * leaving the parser there. add2 is appended to the address after a space, so a later add1
	 * overwrites the joined value. Any exception ends the read quietly.
	 */
	public static void getAgentFromXML(XmlPullParser xpp, Agent agent)
	{			
		try
		{
			int eventType = xpp.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT)
			{
				if(eventType == XmlPullParser.START_TAG)
				{
					String tag = xpp.getName();
					if(tag.equals("code"))
					{
						xpp.next();
						agent.setCode(xpp.getText());
					}
					else if(tag.equals("name"))
					{
						xpp.next();
						agent.setName(xpp.getText());
					}
					else if(tag.equals("add1"))
					{
						xpp.next();
						agent.setAddress(xpp.getText());
					}
					else if(tag.equals("add2"))
					{
						xpp.next();
						agent.setAddress(agent.getAddress() + " " + xpp.getText());
					}
					else if(tag.equals("city"))
					{
						xpp.next();
						agent.setCity(xpp.getText());
					}
					else if(tag.equals("state"))
					{
						xpp.next();
						agent.setState(xpp.getText());
					}
					else if(tag.equals("zip"))
					{
						xpp.next();
						agent.setZip(xpp.getText());
					}
					else if(tag.equals("phone"))
					{
						xpp.next();
						agent.setPhone(xpp.getText());
					}
					else if(tag.equals("contact"))
					{
						xpp.next();
						agent.setContact(xpp.getText());
					}
				}
				else if(eventType == XmlPullParser.END_TAG)
				{
					String tag = xpp.getName();
					if(tag.equals("origin_agent") ||
					   tag.equals("dest_agent") ||
					   tag.equals("booking_agent"))
						break;
				}
				eventType = xpp.next();
			}
		}
		catch(Exception e){}			
	}
	
	/**
	 * Scans the whole reader for the first error element with non-empty text and returns that
	 * text. When none is found the reader is reset, so the caller can parse it again, and null is
	 * returned; after an error is found the reader is left consumed.
	 */
	public static String checkXMLForErrors(StringReader xml) throws Exception
	{
		XmlPullParser xpp = SyncUtilMethods.getXPPFromInputStream(xml);
		int eventType = xpp.getEventType();
		while(eventType != XmlPullParser.END_DOCUMENT)
		{
			switch(eventType)
			{	
				case XmlPullParser.START_TAG:
					String tag = xpp.getName();
					if(tag.equals("error"))
					{
						eventType = xpp.next();
						if(eventType == XmlPullParser.TEXT)
						{
							String temp = xpp.getText();
							if(!AndroidUtils.isStringNullOrEmpty(temp))
							{
								return temp;
							}
						}
					}					
					break;
			}
			eventType = xpp.next();
		}
		xml.reset();
		return null;
	}

	/**
	 * Upload with a default nav item, so nav item id and signature ids come from PVONavItems
	 * defaults.
	 */
	public static String customerToXML(SQLiteDatabase db, long customerID, Context context, boolean getUpdatesOnly)
	{	
		return customerToXML(db, customerID, new PVONavItems(), context, null, getUpdatesOnly);
	}
	
	/**
	 * Upload for a given nav item without extra XML from the caller.
	 */
	public static String customerToXML(SQLiteDatabase db, long customerID, PVONavItems navItems, Context context, boolean getUpdatesOnly)
	{
		return customerToXML(db, customerID, navItems, context, null, getUpdatesOnly);
	}

    /**
     * Builds the upload document for one customer by appending to one builder in a fixed order:
     * header values, customer fields, report notes, origin and destination, extra stops, driver
     * data, agents, weights, email, phone, dates, the caller's extra XML, then cube sheet, dynamic
     * data, driver inventory, bulky items, vehicles and signatures. The nav item gives both
     * nav_item_id and the signature types. Text passes through protectSpecialCharacters, which
     * writes null as empty. The customer, sync, dates and cube sheet records must exist; a null
     * one throws NullPointerException.
     */
    public static String customerToXML(SQLiteDatabase db, long ckey, PVONavItems pvoNavItems, Context context, String ticketInfoXML, boolean isBasicHHG)
        {
        int navItemID=pvoNavItems.getNavItemID();
        StringBuilder xml = new StringBuilder();

        xml.append("<MMSync>");
        xml.append("<survey_upload>");
        xml.append("<nav_item_id>" + String.valueOf(navItemID) + "</nav_item_id>");

        xml.append("<customer_type>Inventory</customer_type>");

        xml.append("<survey_version>Android 1.1.9</survey_version>");
        Customer customer = BusinessRules.getCustomer(db, ckey);
        CustomerSync customerSync = CustomerSyncDao.getCustomerSync(db, ckey);
        CustomerNote customerNote = CustomerNoteDao.getCustomerNote(db, ckey);

        List<PVOReportNote> pvoReportNotes = PVOReportNotesDao.getAllReportNotes(db, ckey);

        Location[] locations = BusinessRules.getAllLocations(db, ckey);

        PhoneNumber primaryPhoneNumber = PhoneNumberDao.getPrimaryPhoneNumber(db, ckey);
        List<PhoneNumber> originPhoneNumbers = PhoneNumberDao.getPhoneNumbersList(db, ckey, LocationType.ORIGIN);
        List<PhoneNumber> destPhoneNumbers = PhoneNumberDao.getPhoneNumbersList(db, ckey, LocationType.DESTINATION);

        List<Agent> agents = AgentDao.getAgents(db, ckey);

        Dates dates = DatesDao.getDates(db, ckey);

        CubeSheet cubeSheet = CubeSheetDao.getCubeSheet(db, ckey);
        // Room summaries are read by cube sheet id and handed to cubeSheetToXml.
        List<RoomSummary> roomSummary = SurveyedItemDao.getItemSummaryByRoom(db, cubeSheet.getCubeSheetId());

        if (customerSync.getGeneralSyncId() != null)
            {
            xml.append("<sync_field>");
            xml.append(CustomerXML.protectSpecialCharacters(customerSync.getGeneralSyncId()));
            xml.append("</sync_field>");
            }
        if (customer.getFirstName() != null)
            {
            xml.append("<first_name>");
            xml.append(CustomerXML.protectSpecialCharacters(customer.getFirstName()));
            xml.append("</first_name>");
            }
        if (customer.getLastName() != null)
            {
            xml.append("<last_name>");
            xml.append(CustomerXML.protectSpecialCharacters(customer.getLastName()));
            xml.append("</last_name>");
            }

        if (customer.getCompanyName() != null)
            {
            xml.append("<company_name>");
            xml.append(CustomerXML.protectSpecialCharacters(customer.getCompanyName()));
            xml.append("</company_name>");
            }

        if(customer.getEmail() != null)
            {
            xml.append("<email>");
            xml.append(CustomerXML.protectSpecialCharacters(customer.getEmail()));
            xml.append("</email>");
            }

        int vanline_id=BusinessRules.getVanLineId(db);  
        if (vanline_id==14)  // van line 14 is uploaded as 11
        	{
        	vanline_id=11;
        	}
  
        xml.append("<van_line_id>" + vanline_id + "</van_line_id>");

        // Waiver and brand tags are written only in the flavor AppFunctionality switches on here.
        if(AppFunctionality.isSirvaFlavor())
            {
            xml.append("<deliver_all_waiver>");
            xml.append(BusinessRulesPVO.getDeliveryWaiverRejected(ckey));
            xml.append("</deliver_all_waiver>");
            xml.append("<deliver_all_waiver_rejected_date>");
            xml.append(BusinessRulesPVO.getDeliveryWaiverRejectedDate(ckey));
            xml.append("</deliver_all_waiver_rejected_date>");

            xml.append("<qlab_brand_id>");
            xml.append(customer.getQpdBrand());
            xml.append("</qlab_brand_id>");
            }

        xml.append("<weight_factor>" + cubeSheet.getWeightFactor() + "</weight_factor>");

        xml.append("<pricing_mode>");
        // INTERSTATE is written as Interstate, CN_GOV as CNGOV, CN_NON_GOV as CNCIV and anything
        // else as Local. On download only the text local is told apart, giving 1; every other
        // value is read back as 0.
        if (customer.getPricingMode() == PricingMode.INTERSTATE)
            {
            xml.append("Interstate");
            }
        else if (customer.getPricingMode() == PricingMode.CN_GOV)
            {
            xml.append("CNGOV");
            }
        else if (customer.getPricingMode() == PricingMode.CN_NON_GOV)
            {
            xml.append("CNCIV");
            }
        else
            {
            xml.append("Local");
            }
        xml.append("</pricing_mode>");
        if (customerNote != null)
            {
            if (customerNote.getNote() != null)
                {
                xml.append("<notes>");
                xml.append(CustomerXML.protectSpecialCharacters(customerNote.getNote()));
                xml.append("</notes>");
                }
            }

        xml.append("<is_OA>false</is_OA>");

        xml.append("<job_status>Estimate</job_status>");

        if(customer.getOrderNumber() != null)
            {
            xml.append("<order_number>");
            xml.append(CustomerXML.protectSpecialCharacters(customer.getOrderNumber()));
            xml.append("</order_number>");
            }

        // weight override
        if(customer.getWeight() != null && customer.getWeight().intValue() != 0)            
            {
            // A weight of 0 counts as no override and is left out; the download reads
            // weight_override back into the same field.
            xml.append("<weight_override>");
            xml.append(customer.getWeight());
            xml.append("</weight_override>");
            }
        
        if (pvoReportNotes != null && pvoReportNotes.size() > 0)
            {
            xml.append("<report_notes>");
            for (PVOReportNote pvoReportNote : pvoReportNotes)
                {
                // Each note is an empty element carrying type and escaped note attributes, the
                // shape getReportNotesFromXML reads back.
                xml.append("<report_note type=\"" + pvoReportNote.getReportNoteType() + "\"");
                xml.append(" note=\"" + CustomerXML.protectSpecialCharacters(pvoReportNote.getNote()) + "\">");
                xml.append("</report_note>");
                }
            xml.append("</report_notes>");
            }
              

        for (Location location : locations)
            {
            // Origin and destination are written first with their own phone lists; every other
            // location goes into extra_locations below.
            if (location.getLocationType() == LocationType.ORIGIN || location.getLocationType() == LocationType.DESTINATION)
                {
                List<PhoneNumber> phoneNumbers = (location.getLocationType() == LocationType.ORIGIN) ? originPhoneNumbers : destPhoneNumbers;
                locationInfoToXml(db, context, xml, location, ckey, phoneNumbers);
                }
            }
        xml.append("<extra_locations>");
        for (Location location : locations)
            {
            // Any location that is neither origin nor destination is an extra stop. orig_dest is
            // Origin only for ORIGINEXTRASTOP and Destination for every other type. Unlike origin
            // and destination, empty strings are skipped here as well as nulls.
            if (location.getLocationType() != LocationType.ORIGIN && location.getLocationType() != LocationType.DESTINATION)
                {
                xml.append("<location>");
                xml.append("<id>");
                xml.append(CustomerXML.protectSpecialCharacters(location.getName()));
                xml.append("</id>");
                xml.append("<orig_dest>");
                xml.append((location.getLocationType() == LocationType.ORIGINEXTRASTOP) ? "Origin" : "Destination");
                xml.append("</orig_dest>");
                xml.append("<sequence>");
                xml.append(location.getSequenceNo());
                xml.append("</sequence>");
                xml.append("<address>");
                if (!AndroidUtils.isStringNullOrEmpty(location.getAddress1()))
                    {
                    xml.append("<add1>");
                    xml.append(CustomerXML.protectSpecialCharacters(location.getAddress1()));
                    xml.append("</add1>");
                    }
                if (!AndroidUtils.isStringNullOrEmpty(location.getAddress2()))
                    {
                    xml.append("<add2>");
                    xml.append(CustomerXML.protectSpecialCharacters(location.getAddress2()));
                    xml.append("</add2>");
                    }
                if (!AndroidUtils.isStringNullOrEmpty(location.getCity()))
                    {
                    xml.append("<city>");
                    xml.append(CustomerXML.protectSpecialCharacters(location.getCity()));
                    xml.append("</city>");
                    }
                if (!AndroidUtils.isStringNullOrEmpty(location.getState()))
                    {
                    xml.append("<state>");
                    xml.append(CustomerXML.protectSpecialCharacters(location.getState()));
                    xml.append("</state>");
                    }
                if (!AndroidUtils.isStringNullOrEmpty(location.getZip()))
                    {
                    xml.append("<zip>");
                    xml.append(CustomerXML.protectSpecialCharacters(location.getZip()));
                    xml.append("</zip>");
                    }
                if (!AndroidUtils.isStringNullOrEmpty(location.getCounty()))
                    {
                    xml.append("<county>");
                    xml.append(CustomerXML.protectSpecialCharacters(location.getCounty()));
                    xml.append("</county>");
                    }
                if (!AndroidUtils.isStringNullOrEmpty(location.getCompanyName()))
                    {
                    xml.append("<company_name>");
                    xml.append(CustomerXML.protectSpecialCharacters(location.getCompanyName()));
                    xml.append("</company_name>");
                    }
                if (!AndroidUtils.isStringNullOrEmpty(location.getFirstName()))
                    {
                    xml.append("<first_name>");
                    xml.append(CustomerXML.protectSpecialCharacters(location.getFirstName()));
                    xml.append("</first_name>");
                    }
                if (!AndroidUtils.isStringNullOrEmpty(location.getLastName()))
                    {
                    xml.append("<last_name>");
                    xml.append(CustomerXML.protectSpecialCharacters(location.getLastName()));
                    xml.append("</last_name>");
                    }
                xml.append("</address>");
                xml.append("</location>");
                }
            }
        xml.append("</extra_locations>");
        writeTag("customer_type", true, xml);
        xml.append("Inventory");
        writeTag("customer_type", false, xml);
        writeTag("gbl_number", true, xml);
        // A missing GBL number still writes an empty gbl_number element.
        xml.append((customer.getGBLNumber() != null) ? CustomerXML.protectSpecialCharacters(customer.getGBLNumber()) : "");
        writeTag("gbl_number", false, xml);
        
        writeTag("generate_for_upload", true, xml);
        xml.append("false");
        writeTag("generate_for_upload", false, xml);      
        
        // Driver data comes from the driver record, not from this customer.
        getPVODriverData(db,xml);

        for (Agent agent : agents)
            {
            // The wrapper element follows the agent type, and the same test closes it after the
            // fields.
            if (agent.getAgentType() == AgentType.ORIGIN)
                {
                xml.append("<origin_agent>");
                }
            else if (agent.getAgentType() == AgentType.DESTINATION)
                {
                xml.append("<dest_agent>");
                }
            else if (agent.getAgentType() == AgentType.BOOKING)
                {
                xml.append("<booking_agent>");
                }
            if (agent.getCode() != null)
                {
                xml.append("<code>");
                xml.append(CustomerXML.protectSpecialCharacters(agent.getCode()));
                xml.append("</code>");
                }
            if (agent.getName() != null)
                {
                xml.append("<name>");
                xml.append(CustomerXML.protectSpecialCharacters(agent.getName()));
                xml.append("</name>");
                }
            if (agent.getAddress() != null)
                {
                // The stored address, which on download joins add1 and add2, is written whole as
                // add1; no add2 is written.
                xml.append("<add1>");
                xml.append(CustomerXML.protectSpecialCharacters(agent.getAddress()));
                xml.append("</add1>");
                }
            if (agent.getCity() != null)
                {
                xml.append("<city>");
                xml.append(CustomerXML.protectSpecialCharacters(agent.getCity()));
                xml.append("</city>");
                }
            if (agent.getState() != null)
                {
                xml.append("<state>");
                xml.append(CustomerXML.protectSpecialCharacters(agent.getState()));
                xml.append("</state>");
                }
            if (agent.getZip() != null)
                {
                xml.append("<zip>");
                xml.append(CustomerXML.protectSpecialCharacters(agent.getZip()));
                xml.append("</zip>");
                }
            if (agent.getPhone() != null)
                {
                xml.append("<phone>");
                xml.append(CustomerXML.protectSpecialCharacters(agent.getPhone()));
                xml.append("</phone>");
                }
            if (agent.getFax() != null)
                {
                xml.append("<fax>");
                xml.append(CustomerXML.protectSpecialCharacters(agent.getFax()));
                xml.append("</fax>");
                }
            if (agent.getContact() != null)
                {
                xml.append("<contact>");
                xml.append(CustomerXML.protectSpecialCharacters(agent.getContact()));
                xml.append("</contact>");
                }

            if (agent.getAgentType() == AgentType.ORIGIN)
                {
                xml.append("</origin_agent>");
                }
            else if (agent.getAgentType() == AgentType.DESTINATION)
                {
                xml.append("</dest_agent>");
                }
            else if (agent.getAgentType() == AgentType.BOOKING)
                {
                xml.append("</booking_agent>");
                }
            }
        // total_weight is the shipment weight computed by BusinessRules, apart from
        // weight_override above.
        xml.append("<total_weight>" + BusinessRules.getShipmentWeight(db, ckey) + "</total_weight>");
        xml.append("<emails>");
        // Mirrors the emails layout the download parser expects: one child marked primary holding
        // an email_address element; a null email gives an empty address.
        xml.append("<email primary=\"true\">");
        xml.append("<email_address>" + CustomerXML.protectSpecialCharacters(customer.getEmail()) + "</email_address>");
        xml.append("</email>");
        xml.append("</emails>");
        xml.append("<primary_phone>");
        xml.append((primaryPhoneNumber != null && primaryPhoneNumber.getPhoneNumber() != null) ? CustomerXML
                .protectSpecialCharacters(primaryPhoneNumber.getPhoneNumber()) : "");
        xml.append("</primary_phone>");

        // Dates use MM/dd/yyyy, the pattern the download parser reads. Each pack, load and deliver
        // date is written only when present and its group's No flag is false; survey, decision and
        // follow-up only need to be present.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        xml.append("<dates>");
        if (dates.getPackFrom() != null && !dates.isNoPack())
            {
            xml.append("<pack_from>" + formatter.format(new Date(dates.getPackFrom().toMillis(false))) + "</pack_from>");
            }
        if (dates.getPackTo() != null && !dates.isNoPack())
            {
            xml.append("<pack_to>" + formatter.format(new Date(dates.getPackTo().toMillis(false))) + "</pack_to>");
            }
        if (dates.getPackPrefer() != null && !dates.isNoPack())
            {
            xml.append("<pack_prefer>" + formatter.format(new Date(dates.getPackPrefer().toMillis(false))) + "</pack_prefer>");
            }
        if (dates.getLoadFrom() != null && !dates.isNoLoad())
            {
            xml.append("<load_from>" + formatter.format(new Date(dates.getLoadFrom().toMillis(false))) + "</load_from>");
            }
        if (dates.getLoadTo() != null && !dates.isNoLoad())
            {
            xml.append("<load_to>" + formatter.format(new Date(dates.getLoadTo().toMillis(false))) + "</load_to>");
            }
        if (dates.getLoadPrefer() != null && !dates.isNoLoad())
            {
            xml.append("<load_prefer>" + formatter.format(new Date(dates.getLoadPrefer().toMillis(false))) + "</load_prefer>");
            }
        if (dates.getDeliverFrom() != null && !dates.isNoDeliver())
            {
            xml.append("<deliver_from>" + formatter.format(new Date(dates.getDeliverFrom().toMillis(false))) + "</deliver_from>");
            }
        if (dates.getDeliverTo() != null && !dates.isNoDeliver())
            {
            xml.append("<deliver_to>" + formatter.format(new Date(dates.getDeliverTo().toMillis(false))) + "</deliver_to>");
            }
        if (dates.getDeliverPrefer() != null && !dates.isNoDeliver())
            {
            xml.append("<deliver_prefer>" + formatter.format(new Date(dates.getDeliverPrefer().toMillis(false))) + "</deliver_prefer>");
            }
        if (dates.getSurvey() != null)
            {
            // The survey date goes out as inventory, while the download reads inventory_date and
            // survey_date into it.
            xml.append("<inventory>" + formatter.format(new Date(dates.getSurvey().toMillis(false))) + "</inventory>");
            }
        if (dates.getDecision() != null)
            {
            xml.append("<decision>" + formatter.format(new Date(dates.getDecision().toMillis(false))) + "</decision>");
            }
        if (dates.getFollowUp() != null)
            {
            xml.append("<follow_up>" + formatter.format(new Date(dates.getFollowUp().toMillis(false))) + "</follow_up>");
            }
        xml.append("</dates>");

        // Extra XML supplied by the caller is appended here as is.
        if (ticketInfoXML != null)
            xml.append(ticketInfoXML);

        long start;
        long end;
        // The timing logs use this thread's CPU time; start and end alternate, so each log gives
        // the time of the section run since the previous reading.
        start = SystemClock.currentThreadTimeMillis();
		Log.e("Generating XML...","BEGIN - Line 1824");
        cubeSheetToXml(db, xml, cubeSheet, roomSummary);
        end = SystemClock.currentThreadTimeMillis();
		Log.e("Generating XML...","Line 1832 Time Elapsed: " + (end - start));
        dynamicReportData(db, xml, ckey);
        start = SystemClock.currentThreadTimeMillis();
		Log.e("Generating XML...","Line 1840 Time Elapsed: " + (start-end));
        driverInventory(db, context, xml, ckey);
        end = SystemClock.currentThreadTimeMillis();
		Log.e("Generating XML...","Line 1846 Time Elapsed: " + (end - start));
        pvoBulkyInventoryItemToXML(db, context, xml, ckey);
        start = SystemClock.currentThreadTimeMillis();
		Log.e("Generating XML...","Line 1852 Time Elapsed: " + (start-end));
        pvoVehiclesToXML(db, context, xml, ckey);
        end = SystemClock.currentThreadTimeMillis();
		Log.e("Generating XML...","Line 1858 Time Elapsed: " + (end - start));
		pvoSignatures(db, xml, ckey, pvoNavItems);
		Log.e("Generating XML...","Line 1865 Time Elapsed: " + (SystemClock.currentThreadTimeMillis() - end));
        xml.append("</survey_upload>");
        xml.append("</MMSync>");
        return xml.toString();
        }

	/**
	 * Writes the driver record's details, escaping each text and writing null as empty. The driver
	 * record must exist. Here the van line id is written as stored, without the remapping applied
	 * in the header.
	 */
	private static void getPVODriverData(SQLiteDatabase db, StringBuilder xml) 
		{
		PVODriver pvoDriver=BusinessRulesPVO.getPVODriver(db);
		
		xml.append("<pvo_driver_data>");
        int appVanLineID=BusinessRules.getVanLineId(db);
        
        xml.append("<van_line_id>"+appVanLineID+"</van_line_id>");
        
        xml.append("<hauling_agent>");
        xml.append(CustomerXML.protectSpecialCharacters(pvoDriver.getHaulingAgent()));
        xml.append("</hauling_agent>");
        
        xml.append("<safety_number>");
        xml.append(CustomerXML.protectSpecialCharacters(pvoDriver.getSafetyNumber()));
        xml.append("</safety_number>");
        
        xml.append("<driver_name>");
        xml.append(CustomerXML.protectSpecialCharacters(pvoDriver.getDriverName()));
        xml.append("</driver_name>");
        
        xml.append("<driver_number>");
        xml.append(CustomerXML.protectSpecialCharacters(pvoDriver.getDriverNumber()));
        xml.append("</driver_number>");
        
        xml.append("<driver_password>");
        xml.append(CustomerXML.protectSpecialCharacters(pvoDriver.getUploadPassword()));
        xml.append("</driver_password>");
        
        xml.append("<hauling_agent_email>");
        xml.append(CustomerXML.protectSpecialCharacters(pvoDriver.getHaulingAgentEmail()));
        xml.append("</hauling_agent_email>");
       
        xml.append("<driver_email>");
        xml.append(CustomerXML.protectSpecialCharacters(pvoDriver.getDriverEmail()));
        xml.append("</driver_email>");

        // Tractor and unit numbers are left out only when they are not always shown, the optional
        // setting is on and the driver has turned them off; unit_number carries the trailer
        // number.
        if(AppFunctionality.showTractorTrailerAlways()||(!AppFunctionality.showTractorTrailerOptional()||pvoDriver.getShowTractorTrailer()))
        	{
        	xml.append("<unit_number>");
	        xml.append(CustomerXML.protectSpecialCharacters(pvoDriver.getTrailerNumber()));
	        xml.append("</unit_number>");
	        
	        xml.append("<tractor_number>");
	        xml.append(CustomerXML.protectSpecialCharacters(pvoDriver.getTractorNumber()));
	        xml.append("</tractor_number>");
        	}

        xml.append("<damages_report_view>");
        // Codes when the driver chose codes for the damage report, Descriptions otherwise.
        xml.append(pvoDriver.getUseCodesInDamageReport()?"Codes":"Descriptions");
        xml.append("</damages_report_view>");
        
        xml.append("<driver_type>");
        // Any driver type other than packer is written as Driver.
        xml.append(pvoDriver.getDriverType() == PVODriver.DRIVER_TYPE_PACKER
        	?"Packer"
        	:"Driver");
        xml.append("</driver_type>");
        xml.append("</pvo_driver_data>");
		} 
	
    /**
     * Appends <tag> or </tag>. Opening tags may carry attributes inside tag, e.g. writeTag("a
     * b=\"1\"", true, sb) gives <a b="1">, so closing calls pass the bare name. Nothing here is
     * escaped; callers escape attribute values themselves.
     */
    private static void writeTag(String tag, boolean startingTag, StringBuilder xml)
        {
        xml.append("<");
        xml.append(startingTag ? "" : "/");
        xml.append(tag);
        xml.append(">");
        }

    /**
     * Writes a self-closing element; callers pass a name with attributes, so "image
     * location=\"x.jpg\"" gives <image location="x.jpg" />.
     */
    private static void writeElementString(String tag, StringBuilder xml)
        {
        writeElementString(tag, "", xml);
        }

    /**
     * Non-empty content is escaped and wrapped in the element; empty content gives a self-closing
     * element. content must not be null.
     */
    private static void writeElementString(String tag, String content, StringBuilder xml)
        {
        if (content.length() > 0)
            {
            xml.append("<");
            xml.append(tag);
            xml.append(">");
            xml.append(CustomerXML.protectSpecialCharacters(content));
            xml.append("</");
            xml.append(tag);
            xml.append(">");
            }
        else
            {
            xml.append("<");
            xml.append(tag);
            xml.append(" />");
            }
        }


    

	/**
	 * Writes this customer's signatures: those of the nav item's signature types, then those of
	 * the extra types listed for the nav item in the pricing database, with the driver's signature
	 * placed first. A signature whose cropped image is null is left out entirely. The attribute is
	 * type when the signature type has a text name and typeID otherwise, plus referenceID.
	 */
	private static void pvoSignatures(SQLiteDatabase db, StringBuilder xmlBuild, long customerID, PVONavItems navItem) {

		List<PVOSignatures> pvoSigArray = new ArrayList<PVOSignatures>();
		int navItemID = navItem.getNavItemID();
		int[] signatureIDs = navItem.getSignatureIds();
	    
		if (signatureIDs != null) {
		  for (int i : signatureIDs) {
		    List<PVOSignatures> pvoSigList = PVOSignatureDao.getPVOSignaturesForSigType(db, i, customerID);
		    for (PVOSignatures pvoSig : pvoSigList) {
		      if(pvoSig != null) {
		        pvoSigArray.add(pvoSig);
		      }
		    }
		  }
		}
		
		// The pricing database is opened read-only for this one lookup and closed before the
		// signature queries.
		SQLiteDatabase pricingDB = SQLiteDatabase.openDatabase(com.syrario.igcmobilemover.MMApplication.dbPath
          + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

		int[] additionalSignatureIDs = PVONavDao.getAdditionalNavItemSignatures(pricingDB, navItemID);

		pricingDB.close();

		if (additionalSignatureIDs != null) {
          for (int i : additionalSignatureIDs) {
            List<PVOSignatures> pvoSigList = PVOSignatureDao.getPVOSignaturesForSigType(db, i, customerID);
            for (PVOSignatures pvoSig : pvoSigList) {
              if(pvoSig != null) {
                pvoSigArray.add(pvoSig);
              }
            }
          }
        }

	    PVOSignatures currentPVOSig = BusinessRulesPVO.getDriverSignature(db);
	    
	    if (currentPVOSig != null) {
	      // The driver's signature is stamped with the current time on every upload.
	      currentPVOSig.setSignatureDate(new Date());
	      pvoSigArray.add(0, currentPVOSig);
	    }

	    writeTag("pvo_signatures", true, xmlBuild);
	    for (PVOSignatures pvoSig : pvoSigArray) {
	      // A null cropped image skips both the start tag and the body below, keeping the element
	      // balanced.
	      byte[] image = BusinessRulesPVO.cropAllBlackContent(BusinessRulesPVO.getImageFromFile(pvoSig.getFileName()));
	      if (image != null) {
        StringBuilder signatureTag = new StringBuilder("signature");
        if (PVOSignatureDao.signatureHasTypeString(pvoSig.getSigTypeId())) {
          signatureTag.append(" type=\"")
          .append(protectSpecialCharacters(PVOSignatureDao.getSignatureTypeString(pvoSig.getSigTypeId())))
          .append("\"");
        } else {
          signatureTag.append(" typeID=\"")
          .append(pvoSig.getSigTypeId())
          .append("\"");
        }
        signatureTag.append(" referenceID=\"")
        .append(String.valueOf(pvoSig.getReferenceId()))
        .append("\"");
        writeTag(signatureTag.toString(), true, xmlBuild);
      }
      if (image != null) {
        writeTag("image", true, xmlBuild);
        // Line breaks from Base64.encode are removed so the image is one unbroken text node.
        xmlBuild.append(Base64.encode(image).replace("\r\n", "").replace("\r", "").replace("\n", ""));
        writeTag("image", false, xmlBuild);
        writeTag("dateTime", true, xmlBuild);
        Calendar cal = Calendar.getInstance();
        cal.setTime(pvoSig.getSignatureDate());
        xmlBuild.append(dtFormat.format(pvoSig.getSignatureDate()));
        writeTag("dateTime", false, xmlBuild);
        // The printed name is looked up by signature id and written only when non-empty.
        String pName = PVOSignatureNameDao.getPVOSignatureName(db, pvoSig.getPvoSignatureId());
        if (pName != null && pName.length() > 0) {
          writeElementString("printed_name", pName, xmlBuild);
        }
        writeTag("signature", false, xmlBuild);
      }
	    }
	    writeTag("pvo_signatures", false, xmlBuild);
	}

	/**
	 * Writes every dynamic report entry of the customer with its ids as attributes. A value
	 * element is written only when it holds something: int above 0, double above 0 with four
	 * decimals in US format (2.5 gives 2.5000), date after the epoch, non-empty text. Zero values
	 * are therefore not sent and stay at their defaults when read back.
	 */
	private static void dynamicReportData(SQLiteDatabase db, StringBuilder xmlBuild, long customerID) {
	 List<PVODynamicReportData> dynamicReportDataArray = PVODynamicReportDataDao.getPVODynamicReportData(db,customerID);
	
	 writeTag("dynamic_report_entries", true, xmlBuild);
	 for (PVODynamicReportData dItemData : dynamicReportDataArray) {
	   StringBuilder optionSB = new StringBuilder();
	
	   optionSB.append("dynamic_entry");
	   optionSB.append(" report_id=\"").append(String.valueOf(dItemData.getReportID())).append("\"");
	   optionSB.append(" section_id=\"").append(String.valueOf(dItemData.getDataSectionID())).append("\"");
	   optionSB.append(" entry_id=\"").append(String.valueOf(dItemData.getDataEntryID())).append("\"");
	   writeTag(optionSB.toString(), true, xmlBuild); // <dynamic_entry...>
	
	   if (dItemData.getIntValue() > 0) {
		writeElementString("int_value", String.valueOf(dItemData.getIntValue()), xmlBuild);
	   }
	   if (dItemData.getDoubleValue() > 0.0) {
	     writeElementString("double_value", String.format(Locale.US, "%.4f", dItemData.getDoubleValue()), xmlBuild);
	   }
	   if (dItemData.getDateValue() != null) {
	     // only dates after the epoch are written
	     if (dItemData.getDateValue().after(new Date(0))) {
	       writeElementString("date_value", dtFormat.format(dItemData.getDateValue()), xmlBuild);
	     }
	   }
	   if (dItemData.getTextValue() != null && dItemData.getTextValue().length() > 0) {
	     writeElementString("text_value", dItemData.getTextValue(), xmlBuild);
	   }
	
	   writeTag("dynamic_entry", false, xmlBuild); // </dynamic_entry>
	 }
	 writeTag("dynamic_report_entries", false, xmlBuild);
	}

	/**
	 * Appends the driver inventory block. When the regeneration flag is set it rebuilds the block
	 * into a new static builder: header attributes, valuation, load and pack types, pro and cons
	 * weights, one location per load and the unload room conditions. When the flag is clear, the
	 * previous block is appended unchanged, whatever customerID is passed.
	 */
	private static void driverInventory(SQLiteDatabase db, Context _context, StringBuilder xmlBuild, long customerID) {
		
    if (shouldRegenerateInventoryXml) {
      shouldRegenerateInventoryXml(false);
      driverInventorySb = new StringBuilder();
      PVOInventoryData pvoInventoryData = BusinessRulesPVO.getPVOInventoryData(db, customerID);
    // load the item locations and damages once and index them by code
    if (locations == null || locations.size() < 1) {
      // writeDamageLines looks up descriptions in these lists, so they must be filled before any
      // item is written, which this method does first.
      locations = BusinessRulesPVO.getPVOItemLocations(db, true, customerID);
      
      for (PVOItemLocations location : locations) {
        locationsHashtable.put(location.getNonPluralLocationCode(), location);
      }
    }
    if (damages == null || damages.size() < 1) {
      damages = BusinessRulesPVO.getPVOItemDamages(db, true, customerID);
      for (PVOItemDamage damage : damages) {
        damagesHashtable.put(damage.getDamageCode(), damage);
      }
    }
    
	  // write inventory details
	  StringBuilder invOptionSb = new StringBuilder();
	  invOptionSb.append("pvo_driver_inventory");
	  // Completion and new-page flags come from the inventory record as true or false text.
	  invOptionSb.append(" load_complete=").append("\"").append((pvoInventoryData.getInventoryCompleted() == true) ? "true" : "false").append("\"");
	  invOptionSb.append(" unload_complete=").append("\"").append((pvoInventoryData.getDeliveryCompleted() == true) ? "true" : "false").append("\"");
	  invOptionSb.append(" new_page_per_lot=").append("\"").append((pvoInventoryData.getNewPagePerLot()) ? "true" : "false").append("\"");
	  writeTag(invOptionSb.toString(), true, driverInventorySb);
	
	  // valuation type
	  writeTag("valuation_type", true, driverInventorySb);
	  // hviValType 0 gives FVP; every other value gives 0.60/lb.
	  driverInventorySb.append((BusinessRulesPVO.hviValType == 0) ? "FVP" : "0.60/lb");
	  writeTag("valuation_type", false, driverInventorySb);
	
	  // load type
	  writeTag("load_type", true, driverInventorySb);
	  // The load type description is escaped and its spaces removed, so "A B" becomes "AB".
	  driverInventorySb.append(protectSpecialCharacters(pvoInventoryData.getLoadType().getloadTypeDescriptiong()).replace(" ", ""));
	  writeTag("load_type", false, driverInventorySb);
	
      // pack type
      if (pvoInventoryData.getPackType().getPackTypeID() == PVOPackTypes.PACK_TYPE_CUSTOM) {
          // Only custom and full pack types are written; any other leaves packing_type out.
          writeElementString("packing_type", "custom", driverInventorySb);
      } else if (pvoInventoryData.getPackType().getPackTypeID() == PVOPackTypes.PACK_TYPE_FULL) {
          writeElementString("packing_type", "full", driverInventorySb);
      }

      // pack ot
      writeTag("packing_ot", true, driverInventorySb);
      driverInventorySb.append((pvoInventoryData.getPackingOT() == true) ? "true" : "false");
      writeTag("packing_ot", false, driverInventorySb);
	
	
	  // Each weight element is written only when positive.
	  if (pvoInventoryData.getMproWeight(db) > 0) {
	    // master pro weight
	    writeTag("mpro_weight", true, driverInventorySb);
	    driverInventorySb.append(String.valueOf(pvoInventoryData.getMproWeight(db)));
	    writeTag("mpro_weight", false, driverInventorySb);
	  }
	
      // sub pro weight
      if (pvoInventoryData.getSproWeight(db) > 0) {
          writeTag("spro_weight", true, driverInventorySb);
          driverInventorySb.append(String.valueOf(pvoInventoryData.getSproWeight(db)));
          writeTag("spro_weight", false, driverInventorySb);
      }
      
      if (pvoInventoryData.getConsWeight(db) > 0) {
          writeTag("cons_weight", true, driverInventorySb);
          driverInventorySb.append(String.valueOf(pvoInventoryData.getConsWeight(db)));
          writeTag("cons_weight", false, driverInventorySb);
      }
	  
	  // Each load becomes one location element, followed by the destination room conditions, all
	  // inside pvo_driver_inventory.
	  List<PVOLoad> loadArray =BusinessRulesPVO.getPVOLoads(db, pvoInventoryData.getCustomerID());
	  
      for (PVOLoad loadItem : loadArray) {
      	pvoLocation(db, _context, driverInventorySb, loadItem, pvoInventoryData, customerID);
      }
	  pvoDestinationRoomConditions(db, _context, driverInventorySb, customerID);
		  writeTag("pvo_driver_inventory", false, driverInventorySb);
	}
    xmlBuild.append(driverInventorySb);
	}
	
	private static void pvoDestinationRoomConditions(SQLiteDatabase db, Context _context, StringBuilder xmlBuild, long customerID) {
		Log.e("Generating XML...", "pvoDestinationRoomConditions Start, line 2177");
		// Writes one unload element per unload of the customer: its type when non-empty, its
		// sequence from the linked location or 0 when none is linked, then its rooms with any
		// condition attributes and, when enabled, their destination images.
		List<PVOUnload> unloadArray = BusinessRulesPVO.getPVOUnloads(db, customerID);

		// Export only when there are unloads
		if (unloadArray != null && unloadArray.size() > 0) {
			for (PVOUnload unloadItem : unloadArray) {

				writeTag("unload", true, xmlBuild);
			
				String pvoUnloadType = unloadItem.getLocationTypeName();
				if (pvoUnloadType != null && !pvoUnloadType.contentEquals("")) {
					writeTag("pvo_unload_type", true, xmlBuild);
					xmlBuild.append(protectSpecialCharacters(pvoUnloadType));
					writeTag("pvo_unload_type", false, xmlBuild);
				}

				// sequence number
				if (unloadItem.getLocationId() > 0) {
					writeTag("pvo_unload_sequence", true, xmlBuild);
					xmlBuild.append(BusinessRules.getLocation(db,unloadItem.getLocationId()).getSequenceNo());
					writeTag("pvo_unload_sequence", false, xmlBuild);
				} else {
					writeElementString("pvo_unload_sequence", "0", xmlBuild);

				}

				// write rooms
				writeTag("rooms", true, xmlBuild);
				
				Log.e("Generating XML...", "pvoDestinationRoomConditions - room summaries, line 2203");
				List<PVORoomSummary> roomsArray = BusinessRulesPVO.getPVODestinationRoomSummaries(db, customerID, unloadItem.getId());
			      
				if (roomsArray.size() > 0) {
					for (PVORoomSummary roomItem : roomsArray) {
								
	            StringBuilder roomSb = new StringBuilder();
	            // A room with no recorded condition gets only its name; otherwise has_damage and
	            // damage_description are added, plus floor_type when the floor has a description.
	            PVORoomCondition pvoRoomCondition = BusinessRulesPVO.getDestinationRoomCondition(db, roomItem.getRoomId(), unloadItem.getId());
	            roomSb.append("inventory_room");
	            roomSb.append(" name=\"").append(protectSpecialCharacters(roomItem.getRoomName())).append("\"");
	            
	            String conditionDetails = "";
	            
	            if(pvoRoomCondition != null) {
	            	conditionDetails += " has_damage=\"" + pvoRoomCondition.isHasDamage() + "\" " +
	            			"damage_description" + " =\"" + protectSpecialCharacters(pvoRoomCondition.getDamageDetail()) + "\"";
	            	if(pvoRoomCondition.getPVOFloorType() != null 
	            			&& pvoRoomCondition.getPVOFloorType().getFloorDescription() != null 
	            			&& !"".equals(pvoRoomCondition.getPVOFloorType().getFloorDescription())) {
	            		 conditionDetails += " floor_type=\"" + protectSpecialCharacters(pvoRoomCondition.getPVOFloorType().getFloorDescription()) + "\"";
	            	}
	            }
	            roomSb.append(conditionDetails);
	            
	            writeTag(roomSb.toString(), true, xmlBuild); // <inventory_room...>
	
	            // Based on the setting, add the image names to the XML
	            if (AppFunctionality.addImageLocationsToXML(_context)) {
	              // Write the image(s) with file name and description
	              List<ImageDetails> images = BusinessRules.getImages(db, customerID, ImageType.DESTINATION_ROOM, roomItem.getRoomId());
	              // The images element is written even when empty; only files that still exist are
	              // listed, each with its photo type and a description of Dest. plus the room
	              // name.
	              writeTag("images", true, xmlBuild);
	              for (ImageDetails img : images) {
	                    File tempFile = new File(img.getPath());
	                    if (tempFile.exists()) {
	                  	  writeElementString("image location=\"" + tempFile.getName() + "\" photoType=\"" + (int) img.getImageType() +  "\" description=\"Dest. " + protectSpecialCharacters(roomItem.getRoomName()) + "\"", xmlBuild);
	                    }
	              }
	              writeTag("images", false, xmlBuild);
	            }
	
	            writeTag("inventory_room", false, xmlBuild); // </inventory_room>
	          }
				}
					
				writeTag("rooms", false, xmlBuild);
				writeTag("unload", false, xmlBuild);
			}
		}
	}
	
	
	private static void pvoLocation(SQLiteDatabase db, Context context, StringBuilder xmlBuild, PVOLoad loadItem, PVOInventoryData inventoryItem, long customerID) {
		Log.e("Generating XML...", "pvoLocation Start, line 2244");
		// Writes one load as a location element: its type, the received-from location when one is
		// set, tractor and trailer numbers, its unload's type and sequence, then its rooms.
		writeTag("location", true, xmlBuild);
		// write location type
		writeTag("pvo_location_type", true, xmlBuild);
		xmlBuild.append(protectSpecialCharacters(loadItem.getLocationTypeName()));
		writeTag("pvo_location_type", false, xmlBuild);
		
		long pvoLocationId = loadItem.getReceivedFromPVOLocationId(); 
		if (pvoLocationId > 0) {
			// A received-from id above 0 means a location was chosen; its description is written.
			PVOLocations selectedPVOLocation = PVOLocationsDao.getPVOLocationFromID(db, pvoLocationId);
			writeTag("pvo_received_from_type", true, xmlBuild);
			xmlBuild.append(protectSpecialCharacters(selectedPVOLocation.getLocationDescriptiong()));
			writeTag("pvo_received_from_type", false, xmlBuild);
		}
	
		// tractor number
		writeTag("tractor_number", true, xmlBuild);
		xmlBuild.append((inventoryItem.getTractorNumber() != null) ? protectSpecialCharacters(inventoryItem.getTractorNumber()) : "");
		writeTag("tractor_number", false, xmlBuild);
	
		// trailer number
		writeTag("trailer_number", true, xmlBuild);
		xmlBuild.append((inventoryItem.getTrailerNumber() != null) ? protectSpecialCharacters(inventoryItem.getTrailerNumber()) : "");
		writeTag("trailer_number", false, xmlBuild);
		
		// Write the unload (destination) location info for this load
		try {
		  // If no unload is found or any step here fails, the unload tags are left out silently;
		  // tags already appended before the failure stay in the builder.
		  PVOUnload pvoUnload = PVOUnLoadDao.getPVOUnloadForLoad(db, loadItem.getCustomerId(), loadItem.getId());
		  // ensure that the destination is set
		  String destination = pvoUnload.getLocationTypeName();
		  if (destination != null && !destination.contentEquals("")) {
		    writeTag("pvo_unload_type", true, xmlBuild);
		    xmlBuild.append(protectSpecialCharacters(destination));
		    writeTag("pvo_unload_type", false, xmlBuild);
		  }
		    
		  //  sequence number
		  if (pvoUnload.getLocationId() > 0) {
		    writeTag("pvo_unload_sequence", true, xmlBuild);
		    xmlBuild.append(BusinessRules.getLocation(db, pvoUnload.getLocationId()).getSequenceNo());
		    writeTag("pvo_unload_sequence", false, xmlBuild);
		  } else {
		    writeElementString("pvo_unload_sequence", "0", xmlBuild);
		  }
		} catch(Exception e) {
		  // do nothing
		}
	
		// write rooms
		writeTag("rooms", true, xmlBuild);
		Log.e("Generating XML...", "pvoLocation Rooms, line 2288");
		// This setting decides whether rooms with no items are included in the summaries.
		boolean exportRoomsWithNoInventory = AppFunctionality.includeEmptyRoomsInXML();
		List<PVORoomSummary> roomsArray = BusinessRulesPVO.getAllItemSummary(db, 
				loadItem.getCustomerId(), loadItem.getId(), true, exportRoomsWithNoInventory);

		// With three summaries two rooms are written; with one summary none are.
		if (roomsArray.size() > 1) {
			
			// The last summary is not exported along with the individual rooms
			roomsArray.remove(roomsArray.size() - 1);
			
			for (PVORoomSummary roomItem : roomsArray) {
				// Room conditions are looked up per room and load.
				PVORoomCondition pvoRoomCondition = BusinessRulesPVO.getRoomCondition(db, roomItem.getRoomId(), loadItem.getId());
		      
		          pvoRoom(db, context, xmlBuild, loadItem.getId(), roomItem, pvoRoomCondition, customerID);
			}
		}
		
		writeTag("rooms", false, xmlBuild);
		writeTag("location", false, xmlBuild);
	}

	
	private static void pvoRoom(SQLiteDatabase db, Context _context, StringBuilder xmlBuild, long locationID, PVORoomSummary roomItem, PVORoomCondition pvoRoomCondition, long customerID)
	{
		// Writes one room of a load: its name and condition attributes, alias, room images when
		// enabled, then every item of the room for this load and customer. A null item list gives
		// an empty items element.
		List<PVOInventoryItem> itemArray = BusinessRulesPVO.getInventoryItemsByRoom(db,	locationID, roomItem.getRoomId(), customerID);
		StringBuilder roomSb = new StringBuilder();
	
	    roomSb.append("inventory_room");
	    roomSb.append(" name=\"").append(protectSpecialCharacters(roomItem.getRoomName())).append("\"");
	    
	    String conditionDetails = "";
        if(pvoRoomCondition != null) {
        	conditionDetails += " has_damage=\"" + pvoRoomCondition.isHasDamage() + "\" " +
        			"damage_description" + " =\"" + protectSpecialCharacters(pvoRoomCondition.getDamageDetail()) + "\"";
        	if(pvoRoomCondition.getPVOFloorType() != null 
        			&& pvoRoomCondition.getPVOFloorType().getFloorDescription() != null 
        			&& !"".equals(pvoRoomCondition.getPVOFloorType().getFloorDescription())) {
        		 conditionDetails += " floor_type=\"" + protectSpecialCharacters(pvoRoomCondition.getPVOFloorType().getFloorDescription()) + "\"";
        	}
        }
        roomSb.append(conditionDetails);
        
        writeTag(roomSb.toString(), true, xmlBuild); // <inventory_room...>
        String roomAlias = RoomAliasDao.getRoomAlias(db, customerID, roomItem.getRoomId());
        
        // alias is written only for a non-empty alias. It is escaped by formatStringForXML rather
        // than protectSpecialCharacters.
        if (!AndroidUtils.isStringNullOrEmpty(roomAlias)) {
          xmlBuild.append("<alias>");
          xmlBuild.append(AndroidUtils.formatStringForXML(roomAlias));
          xmlBuild.append("</alias>");
        }
        
        // Based on the setting, add the image names to the XML
        if (AppFunctionality.addImageLocationsToXML(_context)) {
          // Write the image(s) with file name and description
          List<ImageDetails> images = BusinessRules.getImages(db, customerID, ImageType.ROOM, roomItem.getRoomId());
          writeTag("images", true, xmlBuild);
          for (ImageDetails img : images) {
                File tempFile = new File(img.getPath());
                if (tempFile.exists()) {
                  // Room images list the file name and the room name, without a photo type.
                  writeElementString("image location=\"" + tempFile.getName() + "\" description=\"" + protectSpecialCharacters(roomItem.getRoomName()) + "\"", xmlBuild);
                }
          }
          writeTag("images", false, xmlBuild);
        }
	
        writeTag("items", true, xmlBuild); // <items>

	    	if (itemArray != null) {
	    		for (PVOInventoryItem itemItem : itemArray) {
	    			pvoItem(db, _context, xmlBuild, itemItem, false, null, customerID);
	    		}
			}
	
		  writeTag("items", false, xmlBuild); // </items>
	    writeTag("inventory_room", false, xmlBuild); // </inventory_room>
	}


    private static void pvoItem(SQLiteDatabase db, Context context, StringBuilder sb, PVOInventoryItem item, boolean cartonContent, String cartonContentDescription, long inventoryID) {
        // Writes one item, or with cartonContent one carton entry, with everything nested:
        // attributes, sizes, identifiers, barcode, tag colour, comments, details, carton contents,
        // images, damages, high value and symbols. A null item writes only the element and, for a
        // carton entry, its description. inventoryID is the customer id passed down from the room
        // writer.
        StringBuilder itemTag;
        if (cartonContent) {
            itemTag = new StringBuilder("carton_content");
        } else {
            itemTag = new StringBuilder("item");
        }

        if (item != null) {
            itemTag.append(" is_carton=\"");
            // Flags become true or false attributes; is_high_value follows a positive cost and
            // is_provided appears only for CP items.
            itemTag.append(item.getIsCrate() ? "true" : "false");
            itemTag.append("\"");
            itemTag.append(" is_cp=\"");
            itemTag.append(item.getIsCP() ? "true" : "false");
            itemTag.append("\"");
            itemTag.append(" is_pbo=\"");
            itemTag.append(item.getIsPBO() ? "true" : "false");
            itemTag.append("\"");
            itemTag.append(" is_deleted=\"");
            itemTag.append(item.isItemIsDeleted() ? "true" : "false");
            itemTag.append("\"");
            itemTag.append(" is_delivered=\"");
            itemTag.append(item.isItemIsDeliver() ? "true" : "false");
            itemTag.append("\"");
            itemTag.append(" is_mpro=\"");
            itemTag.append(item.getIsMRPO() ? "true" : "false");
            itemTag.append("\"");
            itemTag.append(" is_spro=\"");
            itemTag.append(item.getIsSPRO() ? "true" : "false");
            itemTag.append("\"");
            itemTag.append(" is_cons=\"");
            itemTag.append(item.getIsCONS() ? "true" : "false");
            itemTag.append("\"");
            itemTag.append(" is_vehicle=\"");
            itemTag.append(item.getIsVehicle() ? "true" : "false");
            itemTag.append("\"");
            itemTag.append(" is_gun=\"");
            itemTag.append(item.getIsGun() ? "true" : "false");
            itemTag.append("\"");
            itemTag.append(" is_electronic=\"");
            itemTag.append(item.getIsElectronic() ? "true" : "false");
            itemTag.append("\"");
            itemTag.append(" is_high_value=\"");
            itemTag.append(item.getHighValueCost() > 0 ? "true" : "false");
            itemTag.append("\"");
            if (item.getIsCP()) {
                itemTag.append(" is_provided=\"");
                itemTag.append(item.getIsCPProvided() ? "true" : "false");
                itemTag.append("\"");
            }

        }
        writeTag(itemTag.toString(), true, sb);
        if (item != null) {
            writeTag("weight_type", true, sb);
            sb.append(item.getWeightType());
            writeTag("weight_type", false, sb);
            writeTag("weight", true, sb);
            sb.append(item.getWeight());
            writeTag("weight", false, sb);
            writeTag("cube", true, sb);
            sb.append(item.getCube());
            writeTag("cube", false, sb);
            writeTag("article_name", true, sb);
            sb.append(protectSpecialCharacters(item.getItemDescription()));
            writeTag("article_name", false, sb);

        }
        if (cartonContent && cartonContentDescription != null) {
            writeTag("description", true, sb);
            sb.append(protectSpecialCharacters(cartonContentDescription));
            writeTag("description", false, sb);
        }
        if (item != null) {
            writeTag("quantity", true, sb);
            sb.append(item.getQuantity());
            writeTag("quantity", false, sb);
            writeTag("lot_number", true, sb);
            sb.append(protectSpecialCharacters(item.getLotNumber()));
            writeTag("lot_number", false, sb);
            writeTag("item_number", true, sb);
            sb.append(protectSpecialCharacters(item.getItemNumber()));
            writeTag("item_number", false, sb);
            writeTag("inventory_after_customer_sign", true, sb);
            sb.append(item.getInventoriedAfterSignature() ? "true" : "false");
            writeTag("inventory_after_customer_sign", false, sb);
            if (item.getHasDimensions()) {
                writeTag("has_dimensions", true, sb);
                sb.append(item.getHasDimensions() == false ? "false" : "true");
                writeTag("has_dimensions", false, sb);
                writeTag("length", true, sb);
                sb.append(item.getLength());
                writeTag("length", false, sb);
                writeTag("width", true, sb);
                sb.append(item.getWidth());
                writeTag("width", false, sb);
                writeTag("height", true, sb);
                sb.append(item.getHeight());
                writeTag("height", false, sb);
                //deal with dimension type
                if (item.getDimensionsUnitType() != null && item.getDimensionsUnitType().gettypeID() > 0) {
                    writeElementString("dimension_unit_type", String.valueOf(item.getDimensionsUnitType().gettypeID()), sb);
                }
            }
            writeTag("barcode", true, sb);
            String lotNumber = item.getLotNumber() == null ? "" : item.getLotNumber();
            //pad the lot number to 7 characters
            while (lotNumber.length() < 7) {
                lotNumber += "0";
            }
            sb.append(protectSpecialCharacters(lotNumber + item.getItemNumber()));
            writeTag("barcode", false, sb);
            writeTag("tag_color", true, sb);
            sb.append(BusinessRulesPVO.getPVOTagColorFromID(db, item.getTagColor()));
            writeTag("tag_color", false, sb);

            //comment
            List<PVOItemComment> comments = BusinessRulesPVO.getAllPVOItemCommentsForItem(db, item.getPVOItemID());

            // Each comment is an empty element with type and escaped note attributes; the comments
            // wrapper is written even when there are none.
            writeTag("comments", true, sb);
            for (PVOItemComment com : comments) {
                writeTag("comment type=\"" + com.getCommentType() + "\" note=\"" + protectSpecialCharacters(com.getComment()) + "\"", true, sb);
                writeTag("comment", false, sb);
            }
            writeTag("comments", false, sb);

            // Year and odometer appear only when positive; make, model, serial number and caliber
            // only when not null; packer initials only when non-empty.
            if (item.getYear() > 0) {
                writeTag("year", true, sb);
                sb.append(String.valueOf(item.getYear()));
                writeTag("year", false, sb);
            }
            if (item.getMake() != null) {
                writeTag("make", true, sb);
                sb.append(protectSpecialCharacters(item.getMake()));
                writeTag("make", false, sb);
            }
            if (item.getModelNumber() != null) {
                writeTag("model_number", true, sb);
                sb.append(protectSpecialCharacters(item.getModelNumber()));
                writeTag("model_number", false, sb);
            }
            if (item.getSerialNumber() != null) {
                writeTag("serial_number", true, sb);
                sb.append(protectSpecialCharacters(item.getSerialNumber()));
                writeTag("serial_number", false, sb);
            }
            if (item.getOdometer() > 0) {
                writeTag("odometer", true, sb);
                sb.append(String.valueOf(item.getOdometer()));
                writeTag("odometer", false, sb);
            }
            if (item.getCaliberOrGauge() != null) {
                writeTag("caliber_gauge", true, sb);
                sb.append(protectSpecialCharacters(item.getCaliberOrGauge()));
                writeTag("caliber_gauge", false, sb);
            }
            if (item.getPackerInitials() != null && !item.getPackerInitials().isEmpty()) {
                writeTag("packer_initials", true, sb);
                sb.append(protectSpecialCharacters(item.getPackerInitials()));
                writeTag("packer_initials", false, sb);
            }

            if (item.getDeletedReason() != null) {
                writeTag("deleted_reason", true, sb);
                sb.append(protectSpecialCharacters(item.getDeletedReason()));
                writeTag("deleted_reason", false, sb);
                //void_reason currently carries the deleted reason
                writeTag("void_reason", true, sb);
                sb.append(protectSpecialCharacters(item.getDeletedReason()));
                writeTag("void_reason", false, sb);

            }


            //carton contents
            if (!cartonContent) {
                // Carton contents are written only for top-level items, so nesting stops at one
                // level.
                pvoCartonContents(db, context, sb, item, inventoryID);
            }

            //images for items go after the carton contents and before the damages

            if (AppFunctionality.addImageLocationsToXML(context)) {
                List<ImageDetails> imagesList;
                // Item images are fetched for image types 1 and 8 against the item id; only
                // DESTINATION_ITEM images get the Dest. description.
                imagesList = BusinessRules.getImages(db, (long) -1, new short[]{1, 8}, item.getPVOItemID());
                writeTag("images", true, sb);
                for (ImageDetails imageDetails : imagesList) {
                    java.io.File file = new java.io.File(imageDetails.getPath());

                    if (file.exists()) {
                        StringBuilder locationTagBuilder = new StringBuilder();
                        locationTagBuilder.append("image");
                        locationTagBuilder.append(" location=\"");
                        locationTagBuilder.append(file.getName());
                        locationTagBuilder.append("\"");
                        locationTagBuilder.append(" photoType=\"");
                        locationTagBuilder.append(imageDetails.getImageType());
                        locationTagBuilder.append("\"");
                        if (imageDetails.getImageType() == ImageType.DESTINATION_ITEM) {
                            locationTagBuilder.append(" description=\"" + "Dest." + "\"");
                        }
                        writeTag(locationTagBuilder.toString(), true, sb);
                        writeTag("image", false, sb);
                    }
                }
                writeTag("images", false, sb);
            }

            //damage
            pvoItemDamages(db, sb, item.getPVOItemID(), inventoryID);
            //high value
            pvoHighValue(db, sb, item);
            //symbols
            pvoDescriptiveSymbols(db, sb, item.getPVOItemID(), inventoryID);
        }
        writeTag(cartonContent ? "carton_content" : "item", false, sb);
    }

    private static void pvoCartonContents(SQLiteDatabase db, Context context, StringBuilder sb, PVOInventoryItem item, long inventoryID) {
        // Writes the carton contents of an item, or nothing when it has none. When the parent item
        // is delivered, each content's detail is marked delivered before it is written, so
        // contents match their carton.
        List<PVOInventoryCartonContent> inCartons = BusinessRulesPVO.getCartonContentsForItem(db, item.getPVOItemID(), inventoryID);
        if (inCartons.size() > 0) {

            writeTag("carton_contents", true, sb);
            for (PVOInventoryCartonContent cc : inCartons) {
                PVOInventoryItem ol = cc.getDetail();
                if (item.isItemIsDeliver()) {
                    //override 
                    if (ol != null) {
                        ol.setItemIsDeliver(true);
                    }
                }
                pvoItem(db, context, sb, ol, true, cc.getCartonContent().getCartonContentDescription(), inventoryID);
            }
            writeTag("carton_contents", false, sb);
        }
    }

    private static void pvoItemDamages(SQLiteDatabase db, StringBuilder sb, long PVOItemID, long inventoryID) {

        //now test for damages
        List<PVOItemDamage> damages = BusinessRulesPVO.getPVOItemDamages(db, false, inventoryID);
        List<PVOItemLocations> locations

                = BusinessRulesPVO.getPVOItemLocations(db, false, inventoryID);

        PVOInventoryDamage invD = BusinessRulesPVO.getPVOInventoryDamages(db, PVOItemID);

        writeDamageLines(invD, sb, damages, locations);
        invD = BusinessRulesPVO.getPVOInventoryUnloadDamages(db, PVOItemID);
        writeDamageLines(invD, sb, damages, locations);
    }

    private static void writeDamageLines(PVOInventoryDamage invD, StringBuilder sb, List<PVOItemDamage> damages, List<PVOItemLocations> locations) {
        // Writes one inventory_damage element per damage line. Codes come from the line; their
        // descriptions come from the static lists filled by driverInventory. A missing or NONE
        // type is written as Loading.
        if (invD == null) {
            return;
        }
        List<PVOInventoryDamage.DamageLine> lines = invD.getDamageLines(locations, damages);
        for (PVOInventoryDamage.DamageLine aLine : lines) {
            writeTag("inventory_damage", true, sb);
            for (PVOItemDamage ol : aLine.damages) {

                if (ol != null) {
                    // descriptions are looked up in the class-level damage list
                    writeTag("damage code=\"" + protectSpecialCharacters(ol.getDamageCode()) + "\" description=\"" + protectSpecialCharacters(PVOItemDamage.getItemDamageByCode(CustomerXML.damages, ol.getDamageCode())) + "\"", true, sb);
                    writeTag("damage", false, sb);
                }
            }

            for (PVOItemLocations ol : aLine.locations) {
                if (ol != null) {
                    // descriptions are looked up in the class-level location list
                    writeTag("location code=\"" + protectSpecialCharacters(ol.getLocationCode()) + "\" description=\"" + protectSpecialCharacters(PVOItemLocations.getItemLocationByCode(CustomerXML.locations, ol.getLocationCode())) + "\"", true, sb);
                    writeTag("location", false, sb);
                }
            }
            writeTag("process_type", true, sb);
            if (invD.getDamageType() == null || invD.getDamageType() == PVOInventoryDamage.DamageType.NONE || invD.getDamageType() == PVOInventoryDamage.DamageType.LOADING) {
                sb.append("Loading");
            } else if (invD.getDamageType() == PVOInventoryDamage.DamageType.UNLOADING) {
                sb.append("Unloading");
            } else if (invD.getDamageType() == PVOInventoryDamage.DamageType.RIDER) {
                sb.append("Rider");
            }
            writeTag("process_type", false, sb);
            writeTag("inventory_damage", false, sb);
        }
    }

    private static void pvoHighValue(SQLiteDatabase db, StringBuilder sb, PVOInventoryItem item) {
        // Writes the high-value block only for a positive cost. The cost uses #.00, so 1234.5
        // gives 1234.50 and 0.5 gives .50. Each set of initials is written only when initials are
        // enabled, the record exists and its cropped image is not null; unlike signatures, line
        // breaks from Base64.encode are kept.
        if (item.getHighValueCost() > 0) {
            PVOHighValueInitials shipperInitialsOrigin = null;
            PVOHighValueInitials packerInitialsOrigin = null;
            PVOHighValueInitials shipperInitialsDest = null;

            //only grab the initials if we are suppose to
            if (AppFunctionality.grabHighValueInitials()) {
                // The packer, customer and destination customer initials are written below as
                // OriginPacker, OriginShipper and DestinationShipper.
                packerInitialsOrigin = BusinessRulesPVO.getPVOHighValueInitial(db, PVONavItemsUtil.PVO_HV_INITIAL_TYPE_PACKER, item.getPVOItemID());
                shipperInitialsOrigin = BusinessRulesPVO.getPVOHighValueInitial(db, PVONavItemsUtil.PVO_HV_INITIAL_TYPE_CUSTOMER, item.getPVOItemID());
                shipperInitialsDest = BusinessRulesPVO.getPVOHighValueInitial(db, PVONavItemsUtil.PVO_HV_INITIAL_TYPE_DEST_CUSTOMER, item.getPVOItemID());
            }
            writeTag("high_value", true, sb);

            writeTag("cost", true, sb);
            DecimalFormat cost = new DecimalFormat("#.00");
            sb.append(cost.format(item.getHighValueCost()));
            writeTag("cost", false, sb);
            if (packerInitialsOrigin != null) {
                byte[] image = BusinessRulesPVO.cropAllBlackContent(BusinessRulesPVO.getImageFromFile(packerInitialsOrigin.getFileName()));
                if (image != null) {
                    writeTag("initial type=\"OriginPacker\"", true, sb);
                    writeTag("image", true, sb);
                    sb.append(image != null ? Base64.encode(image) : "");
                    writeTag("image", false, sb);
                    writeTag("dateTime", true, sb);
                    sb.append(f.format(packerInitialsOrigin.getInitialDate()));
                    writeTag("dateTime", false, sb);
                    writeTag("initial", false, sb);
                }
            }
            if (shipperInitialsOrigin != null) {
                byte[] image = BusinessRulesPVO.cropAllBlackContent(BusinessRulesPVO.getImageFromFile(shipperInitialsOrigin.getFileName()));
                if (image != null) {
                    writeTag("initial type=\"OriginShipper\"", true, sb);
                    writeTag("image", true, sb);
                    sb.append(image != null ? Base64.encode(image) : "");
                    writeTag("image", false, sb);
                    writeTag("dateTime", true, sb);
                    sb.append(f.format(shipperInitialsOrigin.getInitialDate()));
                    writeTag("dateTime", false, sb);
                    writeTag("initial", false, sb);
                }
            }
            if (shipperInitialsDest != null) {
                byte[] image = BusinessRulesPVO.cropAllBlackContent(BusinessRulesPVO.getImageFromFile(shipperInitialsDest.getFileName()));
                if (image != null) {
                    writeTag("initial type=\"DestinationShipper\"", true, sb);
                    writeTag("image", true, sb);
                    sb.append(image != null ? Base64.encode(image) : "");
                    writeTag("image", false, sb);
                    writeTag("dateTime", true, sb);
                    sb.append(f.format(shipperInitialsDest.getInitialDate()));
                    writeTag("dateTime", false, sb);
                    writeTag("initial", false, sb);
                }
            }
            writeTag("high_value", false, sb);
        }
    }

    private static void pvoDescriptiveSymbols(SQLiteDatabase db, StringBuilder sb, long PVOItemID, long inventoryID) {
        // Writes the item's selected symbols; the wrapper appears whenever the item has any symbol
        // rows, even if none is selected.
        List<PVODescriptions> descriptions = BusinessRulesPVO.getDescriptions(db, PVOItemID, inventoryID);
        if (descriptions != null && descriptions.size() > 0) {
            writeTag("descriptive_symbols", true, sb);
            for (PVODescriptions aDescription : descriptions) {
                if (aDescription.isSelected()) {
                    writeTag("symbol code=\"" + protectSpecialCharacters(aDescription.getDescriptiveCode()) + "\" description=\"" + protectSpecialCharacters(aDescription.getDescriptiveDescription()) + "\"", true, sb);
                    writeTag("symbol", false, sb);
                }
            }
            writeTag("descriptive_symbols", false, sb);
        }
    }

    private static void locationInfoToXml(
            SQLiteDatabase db,
            Context context,
            StringBuilder sb, Location location,
            long inventoryID,
            List<PhoneNumber> phoneNumbers) {
        // Writes origin_info for the origin and dest_info for any other location, skipping null
        // fields. Only non-primary phones of the same location type are listed, by type id: 1
        // mobile, 2 home, 3 work, 4 other; other ids are skipped. The primary phone goes out
        // separately as primary_phone.
        sb.append(location.getLocationType() == LocationType.ORIGIN ? "<origin_info>" : "<dest_info>");
        if (location.getAddress1() != null) {
            sb.append("<add1>");
            sb.append(protectSpecialCharacters(location.getAddress1()));
            sb.append("</add1>");
        }
        if (location.getAddress2() != null) {
            sb.append("<add2>");
            sb.append(protectSpecialCharacters(location.getAddress2()));
            sb.append("</add2>");
        }
        if (location.getCity() != null) {
            sb.append("<city>");
            sb.append(protectSpecialCharacters(location.getCity()));
            sb.append("</city>");
        }
        if (location.getState() != null) {
            sb.append("<state>");
            sb.append(protectSpecialCharacters(location.getState()));
            sb.append("</state>");
        }
        if (location.getZip() != null) {
            sb.append("<zip>");
            sb.append(protectSpecialCharacters(location.getZip()));
            sb.append("</zip>");
        }
        //add county if there is one
        if (location.getCounty() != null) {
            sb.append("<county>");
            sb.append(protectSpecialCharacters(location.getCounty()));
            sb.append("</county>");
        }
        //now for phone numbers based on tags
        for (PhoneNumber phone : phoneNumbers) {
            if (phone.getLocationType() == location.getLocationType()) {
                if (!phone.isPrimary()) {
                    //write out the tags based on the type
                    switch (phone.getPhoneNumberTypeId()) {
                        case 1:
                            sb.append("<mobile_phone>");
                            sb.append(protectSpecialCharacters(phone.getPhoneNumber()));
                            sb.append("</mobile_phone>");
                            break;
                        case 2:
                            sb.append("<home_phone>");
                            sb.append(protectSpecialCharacters(phone.getPhoneNumber()));
                            sb.append("</home_phone>");
                            break;
                        case 3:
                            sb.append("<work_phone>");
                            sb.append(protectSpecialCharacters(phone.getPhoneNumber()));
                            sb.append("</work_phone>");
                            break;
                        case 4:
                            sb.append("<other_phone>");
                            sb.append(protectSpecialCharacters(phone.getPhoneNumber()));
                            sb.append("</other_phone>");
                            break;
                    }
                }
            }
        }

        if (AppFunctionality.addImageLocationsToXML(context)) {
            List<ImageDetails> imagesList;
            imagesList = BusinessRules.getImages(db, inventoryID, ImageType.LOCATION, location.getLocationType());

            writeTag("images", true, sb);

            //the images tag is written even when there are no images
            for (ImageDetails imageDetails : imagesList) {
                java.io.File file = new java.io.File(imageDetails.getPath());

                if (file.exists()) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("image");
                    builder.append(" location=\"");
                    builder.append(file.getName());
                    builder.append("\"");
                    builder.append(" description=\"");
                    String description;
                    if (location.getLocationType() == LocationType.ORIGIN) {
                        description = "Origin";
                    } else if (location.getLocationType() == LocationType.DESTINATION) {
                        description = "Destination";
                    } else {
                        description = location.getName();
                    }
                    if (location.getAddress1() != null) {
                        description += (" " + location.getAddress1());
                    }
                    if (location.getZip() != null) {
                        description += (" " + location.getZip());
                    }
                    builder.append(description);
                    builder.append("\"");
                    writeElementString(builder.toString(), sb);
                }
            }
            writeTag("images", false, sb);
        }
        sb.append(location.getLocationType() == LocationType.ORIGIN ? "</origin_info>" : "</dest_info>");


    }

	/**
	 * Surveyed item carrying the image id read from its image_id tag; 0 means none.
	 */
	private static class SurveyedItemFromXML extends SurveyedItem
	{
		private long imageId;
	}
	
	
	private static cubeSheetFromXMLResults cubeSheetFromXML(SQLiteDatabase db, XmlPullParser parser, long cubeSheetID)
	{
		// Reads a cube_sheet section into rooms, returning at its end tag with the parser left
		// there. Each item is resolved to an item id before it is merged into its room. Returns
		// null on any exception or if the document ends first, and the caller then inserts no
		// rooms.
		cubeSheetFromXMLResults results = new cubeSheetFromXMLResults();
		cubeSheetRoomFromXML room = null;
		
		try
		{
			int eventType = parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						
						if (name.equals("room"))
						{
							room = new cubeSheetRoomFromXML();
							results.rooms.add(room);
							if (parser.getAttributeCount() > 0)
							{
								for (int i=0;i<parser.getAttributeCount();i++)
								{
									String attName = parser.getAttributeName(i);
									if (attName != null && attName.equals("image_id"))
									{
										try
										{
											// A non-numeric image_id leaves the room's image id at
											// 0.
											room.imageId = Long.parseLong(parser.getAttributeValue(i));
										}
										catch (Exception e)
										{
										}
										break;
									}
								}
							}
						}
						else if (name.equals("name"))
						{
							eventType = parser.next();
							room.summary.setRoomName(parser.getText());
						}
						else if (name.equals("item"))
						{
							SurveyedItemFromXML item = cubeSheetItemFromXMLResult(parser);
							if (item != null && item.getItemName() != null)
							{
								// An item is matched by name and an unknown name is added. When a
								// match differs in carton CP, carton PBO or crate flags, another
								// item is added with the parsed flags.
								long itemID = BusinessRules.getItemId(db, item.getItemName(), cubeSheetID);
								
								if (itemID <= 0)
								{
									itemID = BusinessRules.addItem(db, (long)-1, item, true, cubeSheetID);
									item.setItemId(itemID);
								}
								else
								{
									Item passedItem = BusinessRules.getItem(db, itemID);
									item.setItemId(itemID);

									if ((item.isCartonCP() != passedItem.isCartonCP()) || 
											(item.isCartonPBO() != passedItem.isCartonPBO()) ||
											(item.isCrate() != passedItem.isCrate()))
									{
										itemID = BusinessRules.addItem(db, (long)-1, item, true, cubeSheetID);
									}
								}
								
								// merge quantities of items that appear more than once in a room
								boolean foundDuplicate = false;
								// For example shipping 2 and then shipping 3 for the same item
								// give one entry with shipping 5.
								for (SurveyedItemFromXML myItem : room.items)
								{
									if (myItem.getItemId() == item.getItemId())
									{
										myItem.setShipping(myItem.getShipping() + item.getShipping());
										myItem.setNotShipping(myItem.getNotShipping() + item.getNotShipping());
										myItem.setPacking(myItem.getPacking() + item.getPacking());
										myItem.setUnpacking(myItem.getUnpacking() + item.getUnpacking());
										foundDuplicate = true;
									}
								}
								
								if (!foundDuplicate)
								{
									room.items.add(item);
								}
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equals("cube_sheet"))
						{
							return results;
						}
						break;
					case XmlPullParser.TEXT:
						break;							
				}
				eventType = parser.next();
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}
	
	
	private static SurveyedItemFromXML cubeSheetItemFromXMLResult (XmlPullParser parser)
	{
		// Reads one item from its start tag to its end tag and returns with the parser left there.
		// Numeric fields that do not parse are ignored one by one; item_attribs is read by its own
		// helper. Returns null on a parser exception or if the document ends first.
		SurveyedItemFromXML item = null;
		
		try
		{
			int eventType = parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						
						if (name.equals("item"))
						{
							item = new SurveyedItemFromXML();
						}
						else if (name.equals("item_attribs"))
						{
							cubeSheetItemFillAttributesFromXML(item, parser);
						}
						else if (name.equals("article_name"))
						{
							eventType = parser.next();
							item.setItemName(parser.getText());
						}
						else if (name.equals("carton_cp"))
						{
							eventType = parser.next();
							String ctn = parser.getText();
							// Here carton flags need exactly true in lower case, while
							// item_attribs ignores case; whichever comes later wins.
							item.setCartonCP((ctn != null && ctn.equals("true")));
						}
						else if (name.equals("carton_pbo"))
						{
							eventType = parser.next();
							String ctn = parser.getText();
							item.setCartonPBO((ctn != null && ctn.equals("true")));
						}
						else if (name.equals("cube"))
						{
							// An empty cube element has no text, so it is skipped.
							if (parser.isEmptyElementTag())
							{
								eventType = parser.next();
							}
							else
							{
								parser.next();
								try
								{
									item.setCube(Double.parseDouble(parser.getText()));
								}
								catch (Exception e)
								{
									
								}
							}
						}
						else if (name.equals("shipping"))
						{
							eventType = parser.next();
							try
							{
								item.setShipping(Integer.parseInt(parser.getText()));
							}
							catch (Exception e)
							{
							}
						}
						else if (name.equals("not_shipping"))
						{
							eventType = parser.next();
							try
							{
								item.setNotShipping(Integer.parseInt(parser.getText()));
							}
							catch (Exception e)
							{
							}
						}
						else if (name.equals("weight"))
						{
							eventType = parser.next();
							try
							{
								// The weight tag sets the weight override, matching what
								// cubeSheetToXml writes.
								item.setWeightOverride(Integer.parseInt(parser.getText()));
							}
							catch (Exception e)
							{
							}
						}
						else if (name.equals("pack"))
						{
							eventType = parser.next();
							try
							{
								item.setPacking(Integer.parseInt(parser.getText()));
							}
							catch (Exception e)
							{
							}
						}
						else if (name.equals("unpack"))
						{
							eventType = parser.next();
							try
							{
								item.setUnpacking(Integer.parseInt(parser.getText()));
							}
							catch (Exception e)
							{
							}
						}
						else if (name.equals("image_id"))
						{
							eventType = parser.next();
							try
							{
								item.imageId = Long.parseLong(parser.getText());
							}
							catch (Exception e)
							{
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equals("item"))
						{
							return item;
						}
						break;
					case XmlPullParser.TEXT:
						break;							
				}
				eventType = parser.next();
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}
	

	private static void cubeSheetItemFillAttributesFromXML(SurveyedItemFromXML item, XmlPullParser parser)
	{
		// Reads crate, bulky, carton_cp and carton_pbo values inside item_attribs, ignoring case,
		// until its end tag; has_weight and carton are stepped over. Does nothing when item is
		// null.
		if (item != null)
		{
			try
			{
				int eventType = parser.getEventType();
				
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					// a bad element is skipped; only a failure to advance the parser ends the loop
					try
					{
						switch (eventType)
						{
							case XmlPullParser.START_TAG:
								String name = parser.getName();
								
								if (name.equals("crate"))
								{
									eventType = parser.next();
									item.setCrate(parser.getText().equalsIgnoreCase("true"));
								}
								else if (name.equals("has_weight"))
								{
									eventType = parser.next();
								}
								else if (name.equals("bulky"))
								{
									eventType = parser.next();
									item.setBulky(parser.getText().equalsIgnoreCase("true"));
								}
								else if (name.equals("carton"))
								{
									eventType = parser.next();
								}
								else if (name.equals("carton_cp"))
								{
									eventType = parser.next();
									item.setCartonCP(parser.getText().equalsIgnoreCase("true"));
								}
								else if (name.equals("carton_pbo"))
								{
									eventType = parser.next();
									item.setCartonPBO(parser.getText().equalsIgnoreCase("true"));
								}
								break;
							case XmlPullParser.END_TAG:
								if (parser.getName().equals("item_attribs"))
								{
									return;
								}
								break;
							case XmlPullParser.TEXT:
								break;							
						}
					}
					catch (Exception e)
					{
					}
					eventType = parser.next();
				}
			}
			catch (Exception e)
			{
			}
		}
	}
	
	
	private static void insertLocationImage(SQLiteDatabase db, long associationID, String img, String al, short atlasType)
	{		
		// For each i from 1 to 4, downloads the images for i, saves each to a new file and records
		// it as a location image with i as its short value; the remaining arguments are passed
		// through to the download.
		for (int i=1;i<5;i++)
		{
			ImageDownload[] idList = SyncPVODataAdapter.downloadImages(i, ImageType.LOCATION, img, al, atlasType, MMApplication.getAppContext());
			for (ImageDownload id : idList)
			{
				File imageFile = AndroidUtils.getNewSysTimeFilePathForImages();
				BusinessRulesPVO.saveImageToFile(id.getImage(), imageFile);
								
				BusinessRules.saveLocationImage(db, associationID, (short) i, imageFile.getAbsolutePath(), false);
			}
		}
	}
	
	
	private static void insertSurveyedRoom(SQLiteDatabase db, cubeSheetRoomFromXML room, long cubeSheetID, long associationID, String img, String al, short atlasType, boolean checkExisting)
	{
		// Stores one downloaded room: its image when imageId is positive, then each item. The room
		// id is looked up by name for this customer. With checkExisting, the room's surveyed items
		// are read once and handed to every item so matches can be found.
		long roomID = BusinessRules.getRoomID(room.summary.getRoomName(), associationID);
		
		if (room.imageId > 0)
		{
			ImageDownload[] idList = SyncPVODataAdapter.downloadImages(room.imageId, ImageType.ROOM, img, al, atlasType, MMApplication.getAppContext());
			for (ImageDownload id : idList)
			{
				File imageFile = AndroidUtils.getNewSysTimeFilePathForImages();
				BusinessRulesPVO.saveImageToFile(id.getImage(), imageFile);
				
				BusinessRules.saveRoomImage(db, associationID, roomID, imageFile.getAbsolutePath(), false);
			}
		}
		
		SurveyedItem[] existingItems = null;
		if (checkExisting)
		{
			existingItems = BusinessRules.getSurveyedItems(db, cubeSheetID, roomID, null, associationID);
		}
		
		for (SurveyedItemFromXML item : room.items)
		{
			insertSurveyedItem(db, item, roomID, cubeSheetID, associationID, img, al, atlasType, checkExisting, existingItems);
		}
	}
	
	
	private static void insertSurveyedItem(SQLiteDatabase db, SurveyedItemFromXML item, long roomID, long cubeSheetID, long associationID, String img, String al, short atlasType, boolean checkExisting, SurveyedItem[] existingItems)
	{
		// cartons are stored without the "CTN " prefix
		if ((item.isCartonCP() || item.isCartonPBO()) && item.getItemName().startsWith("CTN "))
		{
			// replace removes every occurrence, so "CTN Book" gives "Book".
			item.setItemName(item.getItemName().replace("CTN ", ""));
		}
		
		// Resolves the item id when parsing did not; as in cubeSheetFromXML, differing carton or
		// crate flags add another item, while the surveyed item keeps the matched id.
		if (item.getItemId() <= 0)
		{
			long itemID = BusinessRules.getItemId(db, item.getItemName(), associationID);
			
			if (itemID <= 0)
			{
				item.setItemId(BusinessRules.addItem(db, roomID, item, true, associationID));
			}
			else
			{
				Item passedItem = BusinessRules.getItem(db, itemID);
				
				if ((item.isCartonCP() != passedItem.isCartonCP()) || 
						(item.isCartonPBO() != passedItem.isCartonPBO()) ||
						(item.isCrate() != passedItem.isCrate()))
				{
					BusinessRules.addItem(db, roomID, item, true, associationID);
				}
				item.setItemId(itemID);
			}
		}
		
		// found decides whether an existing surveyed item id is reused or -1 is set; when several
		// existing items share the id, the last one wins.
		boolean found = false;
		if (checkExisting && existingItems != null)
		{
			for (SurveyedItem existing : existingItems)
			{
				if (existing.getItemId() == item.getItemId())
				{
					item.setSurveyedItemId(existing.getSurveyedItemId());
					found = true;
				}
			}
		}
		
		if (!found)
		{
			item.setSurveyedItemId(-1L);
		}
		
		item.setDirty(true);
		BusinessRules.saveSurveyedItem(db, item, associationID, cubeSheetID, roomID, found);
		
		if (item.imageId > 0)
		{
			ImageDownload[] idList = SyncPVODataAdapter.downloadImages(item.imageId, ImageType.ITEM, img, al, atlasType, MMApplication.getAppContext());
			for (ImageDownload id : idList)
			{
				File imageFile = AndroidUtils.getNewSysTimeFilePathForImages();
				BusinessRulesPVO.saveImageToFile(id.getImage(), imageFile);
				
				// Each downloaded image is saved to a new file and linked to the surveyed item id.
				BusinessRules.saveItemImage(db, item.getSurveyedItemId(), imageFile.getAbsolutePath(), false);
			}
		}
	}
	
	
	public static List<ImageDownload> parseImages(XmlPullParser parser)
	{
		// Reads image elements into ImageDownload entries: image_id parsed as a long, image_data
		// decoded from Base64 into a Bitmap. A field that fails keeps its default; each entry is
		// added at its start tag, so a broken image still appears. Parser errors end the read with
		// the list so far.
		List<ImageDownload> images = new ArrayList<ImageDownload>();
		ImageDownload image = null;
		
		try
		{
			int eventType = parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if (name.equals("image"))
						{
							image = new ImageDownload();
							images.add(image);
						}
						else if (name.equals("image_id") && image != null)
						{
							eventType = parser.next();
							try
							{
								image.setImageId(Long.parseLong(parser.getText()));
							}
							catch (Exception e)
							{
							}
						}
						else if (name.equals("image_data") && image != null)
						{
							eventType = parser.next();
							try
							{
								byte[] decodedString = Base64.decode(parser.getText());
								Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
								image.setImage(decodedByte);
							}
							catch (Exception e)
							{
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if (parser.getName().equals("image"))
						{
							image = null;
						}
						break;
					case XmlPullParser.TEXT:
						break;							
				}
				eventType = parser.next();
			}
		}
		catch (XmlPullParserException e)
		{
		}
		catch (IOException e)
		{
		}
		return images;
	}
	
	
	public static List<ImageDownload> parseImages(String xmlWhole)
	{
		// Scans the raw text for image blocks without a parser, keeping only images with a decoded
		// bitmap and an id other than -1. Null input becomes the text null and gives an empty
		// list. Worked example: in "<image>X</image><image>Y</image>" the first block is X,
		// between 7 and 8, and the scan resumes at 16 with the second block.
		List<ImageDownload> images = new ArrayList<ImageDownload>();

		String xml = "" + xmlWhole;
		
		int location1 = xml.indexOf("<image>");
		int location2 = -1;
		while (location1 != -1)
		{
			location2 = xml.indexOf("</image>");
			if (location2 != -1)
			{
				// An empty block, or a closing tag before the content, stops the whole scan.
				if (location2 > (location1 + 7))
				{
					String imageXML = xml.substring(location1 + 7, location2);
					
					ImageDownload image = new ImageDownload();
					image.setImage(parseImageData(imageXML));
					image.setImageId(parseImageId(imageXML));

					if (image.getImage() != null && image.getImageId() != -1)
					{
						images.add(image);
					}
					
					// location2 + 8 skips the eight characters of </image>.
					xml = xml.substring(location2 + 7 + 1);
					location1 = xml.indexOf("<image>");
				}
				else
					break;
			}
			else
				break;
		}
		
		return images;
	}

	
	private static Bitmap parseImageData(String xml)
	{
		// Decodes the Base64 text between the first image_data tags into a Bitmap; returns null
		// when the tags are missing or empty, or on any error, which is logged. BitmapFactory
		// itself returns null for bytes it cannot decode.
		String key = "<image_data>";
		int location1 = -1;
		int location2 = -1;
		
		try
		{
			location1 = xml.indexOf(key);
			if (location1 != -1)
			{
				String key2 = "</image_data>";
				location2 = xml.indexOf(key2);
				if (location2 != -1)
				{
					if (location2 > (location1 + key.length()))
					{
						String data = xml.substring(location1 + key.length(), location2);
						
						byte[] decodedString = Base64.decode(data);
						return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e("CustomerXML", ".parseImageData", e);
		}
		return null;
	}
	

	private static long parseImageId(String xml)
	{
		// Parses the text between the first image_id tags as a long; -1 when missing, empty or not
		// a number.
		String key = "<image_id>";
		int location1 = -1;
		int location2 = -1;
		
		try
		{
			location1 = xml.indexOf(key);
			if (location1 != -1)
			{
				String key2 = "</image_id>";
				location2 = xml.indexOf(key2);
				if (location2 != -1)
				{
					if (location2 > (location1 + key.length()))
					{
						String data = xml.substring(location1 + key.length(), location2);
						return Long.parseLong(data);
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e("CustomerXML", ".parseImageData", e);
		}
		return -1;
	}
	
		
	private static void cubeSheetToXml(SQLiteDatabase db, StringBuilder builder, CubeSheet sheet, List<RoomSummary> rooms)
	{
		// Writes the cube sheet rooms and their items. A room with no items still appears; an item
		// with shipping and not-shipping both 0 is left out. The cube override wins over the cube,
		// a weight override adds has_weight, crates get dimensions with missing values as 0, and
		// cartons or bulky items carry their carton or bulky id.
		builder.append("<cube_sheet>");

		if (rooms != null && rooms.size() > 0)
		{
			builder.append("<rooms>");
			
			for (RoomSummary room : rooms)
			{
				SurveyedItem[] surveyItems = BusinessRules.getSurveyedItemsFullDetail(db, sheet.getCubeSheetId(), room.getRoomId());
				
				builder.append("<room name=\"");
				builder.append(CustomerXML.protectSpecialCharacters(room.getRoomName()));
				builder.append("\">");
				
				if (surveyItems != null && surveyItems.length > 0)
				{
					builder.append("<items>");
					
					for (SurveyedItem item : surveyItems)
					{					
						if (item.getShipping() != 0 || item.getNotShipping() != 0)
						{
							builder.append("<item>");						
						
							builder.append("<article_name>");
							builder.append(CustomerXML.protectSpecialCharacters(item.getItemName()));
							builder.append("</article_name>");
							
							if (item.getCubeOverride() != null)
							{
								builder.append("<cube>");
								builder.append(item.getCubeOverride().toString());
								builder.append("</cube>");
							}
							else
							{
								builder.append("<cube>");
								builder.append(Double.toString(item.getCube()));
								builder.append("</cube>");
							}
							
							builder.append("<shipping>");
							builder.append(item.getShipping());
							builder.append("</shipping>");
							
							builder.append("<not_shipping>");
							builder.append(item.getNotShipping());
							builder.append("</not_shipping>");
							
							if (item.getWeightOverride() != null)
							{
								builder.append("<weight>");
								builder.append(item.getWeightOverride());
								builder.append("</weight>");
								
								builder.append("<has_weight>true</has_weight>");
							}
							
							builder.append("<pack>");
							builder.append(item.getPacking());
							builder.append("</pack>");
							
							builder.append("<unpack>");
							builder.append(item.getUnpacking());
							builder.append("</unpack>");
							
							builder.append("<item_attribs>");
							if (item.isCrate())
							{
								builder.append("<crate>true</crate>");
							}
							if (item.isBulky())
							{
								builder.append("<bulky>true</bulky>");
							}
							if (item.isCartonCP())
							{
								builder.append("<carton_cp>true</carton_cp>");
							}
							if (item.isCartonPBO())
							{
								builder.append("<carton_pbo>true</carton_pbo>");
							}
							if (item.isCartonCP() || item.isCartonPBO())
							{
								builder.append("<carton>true</carton>");
							}
							builder.append("</item_attribs>");
							
							if (item.isCrate())
							{
								builder.append("<dimensions>");
								builder.append("<length>");
								builder.append((item.getLength() == null ? 0 : item.getLength().intValue()));
								builder.append("</length>");
								builder.append("<width>");
								builder.append((item.getWidth() == null ? 0 : item.getWidth().intValue()));
								builder.append("</width>");
								builder.append("<height>");
								builder.append((item.getHeight() == null ? 0 : item.getHeight().intValue()));
								builder.append("</height>");							
								builder.append("</dimensions>");
							}
							
							if (item.isCartonCP() || item.isBulky() || item.isCartonPBO())
							{
								builder.append("<itemID>");
								builder.append(item.getCartonBulkyId());
								builder.append("</itemID>");
							}
							
							// A non-empty comment is written with the item id and the current
							// time, not the time the comment was made.
							if (item.getComment() != null && !item.getComment().contentEquals(""))
							{								
								Time time = new Time();
								time.setToNow();
								
								builder.append("<comment id=\"");
								builder.append(item.getItemId());
								builder.append("\">");
								
								builder.append("<comment>");
								builder.append(CustomerXML.protectSpecialCharacters(item.getComment()));
								builder.append("</comment>");
								
								builder.append("<date_time>");
								builder.append(time.toString());
								builder.append("</date_time>");
								
								builder.append("</comment>");
							}
							
							builder.append("</item>");
						}
					}
					
					builder.append("</items>");
				}
				
				builder.append("</room>");
			}
			
			builder.append("</rooms>");
		}
		
		builder.append("</cube_sheet>");		
	}


	public static String skipIdsToXML(List<String> surveyIds) throws Exception
	{
		// Builds the skip list with one skip_survey per id, unescaped; a null or empty list gives
		// just the root element.
		StringBuilder xml = new StringBuilder();

		xml.append("<AtlasSync>");
		
		if (surveyIds != null && surveyIds.size() > 0)
		{
			for (String sid : surveyIds)
			{
				xml.append("<skip_survey>");
				xml.append(sid);
				xml.append("</skip_survey>");
			}
		}

		xml.append("</AtlasSync>");

		return xml.toString();
	}
	
	
	public static String getImageListXML(List<Image> images, String shipmentID)
	{
		// Lists the ids of images whose files still exist under one entry; the shipment id goes
		// into a single-quoted attribute unescaped.
		StringBuilder builder = new StringBuilder();
		
		builder.append("<AtlasSync>");
		
		builder.append("<entry shipment_id='");
		builder.append(shipmentID);
		builder.append("'>");
		
		for (Image image : images)
		{
			File file = new File(image.getPath());
			if (!file.exists())
			{
				continue;
			}
			
			builder.append("<image>");
			
			builder.append("<id>");
			builder.append(image.getImageId());
			builder.append("</id>");
			
			builder.append("</image>");			
		}
		
		builder.append("</entry>");
		
		builder.append("</AtlasSync>");
		
		return builder.toString();
	}
	

	/**
	 * Same as the four-argument form without an agency code.
	 */
	public static String getImageInformationXML(Image image, String customerAssociationId, boolean isAtlas) 
	{
		return getImageInformationXML(image, customerAssociationId, null, isAtlas);
	}


	/**
	 * Describes one image for upload: survey id, Locations or Surveyed Items by image type, image
	 * id and the file name only. The boolean picks the root element; the agency code is written
	 * unescaped and only when non-empty.
	 */
	public static String getImageInformationXML(Image image, String customerAssociationId, String agencyCode, boolean isAtlas) 
	{
		StringBuilder builder = new StringBuilder();
		
		File file = new File(image.getPath());
		
		builder.append(isAtlas ? "<AtlasSync>" : "<MMSync>");
		builder.append("<images>");
		builder.append("<entry>");
		
		builder.append("<survey_id>");
		builder.append(customerAssociationId);
		builder.append("</survey_id>");
		builder.append("<location_type>");
		builder.append((image.getImageType() == ImageType.LOCATION ? "Locations" : "Surveyed Items"));
		builder.append("</location_type>");
		builder.append("<image_id>");
		builder.append(image.getImageId());
		builder.append("</image_id>");
		builder.append("<path>");
		builder.append(CustomerXML.protectSpecialCharacters(file.getName()));		
		builder.append("</path>");		
		
		if (!AndroidUtils.isStringNullOrEmpty(agencyCode))
		{
			builder.append("<agency_code>");
			builder.append(agencyCode);
			builder.append("</agency_code>");
		}

		builder.append("</entry>");
		builder.append("</images>");
		builder.append(isAtlas ? "</AtlasSync>" : "</MMSync>");
		
		return builder.toString();
	}

	
	public static String protectSpecialCharacters(String str)
	{
		// Null becomes an empty string; other text goes through AndroidUtils.formatStringForXML.
		if (str == null)
		{
			return "";
		}
		return AndroidUtils.formatStringForXML(str);
	}


	/**
	 * Generate XML data for CRM account settings.
	 * @param db  Survey database.
	 * @return XML data.
	 */
	public static String getCRMSettingsXML(SQLiteDatabase db) {
		// Settings are written only when the van line enables them and the driver has them;
		// otherwise a nil element is written. Password and username are escaped; the sync address
		// is taken from the driver's environment as is.
		StringBuilder retValue = new StringBuilder();
		PVODriver pvoDriver = BusinessRulesPVO.getPVODriver(db);

		int agentVanlineID = BusinessRules.getVanLineId(db);
		if (AppFunctionality.enableMoveHQSettings(agentVanlineID) && pvoDriver.hasCRMSettings()) {

			retValue.append("<reloSettings z:Id=\"1\" xmlns:a=\"http://schemas.datacontract.org/2004/07/AISync.Model.Order\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:z=\"http://schemas.microsoft.com/2003/10/Serialization/\">");
			retValue.append("<a:Password>");
			retValue.append(protectSpecialCharacters(pvoDriver.getCrmPassword()));
			retValue.append("</a:Password>");
			retValue.append("<a:SyncAddress>");
			retValue.append(BusinessRules.getCRMSyncAddress(pvoDriver.getCrmEnvironment()));
			retValue.append("</a:SyncAddress>");
			retValue.append("<a:Username>");
			retValue.append(protectSpecialCharacters(pvoDriver.getCrmUsername()));
			retValue.append("</a:Username>");
			retValue.append("</reloSettings>");
		} else {
			retValue.append("<reloSettings i:nil=\"true\" />");
		}

		return retValue.toString();
	}

	/**
	 * Generates the header XML that we send to the server, including the order number and device info.
	 *
	 * @throws Exception
	 */
	public static String getOrderRequestXML(String orderNumber, short moveType, String bookingAgentCode, int agentVanLineId, Context context)
			throws Exception {
		// Uses the driver record fetched without a database argument.
		return getOrderRequestXML(orderNumber, moveType, bookingAgentCode, agentVanLineId, context, BusinessRulesPVO.getPVODriver());
	}

	/**
	 * Generates the header XML that we send to the server, including the order number and device info.
	 *
	 * @throws Exception
	 */
	public static String getOrderRequestXML(String orderNumber, short moveType, String bookingAgentCode, int agentVanLineId, Context context, PVODriver pvoDriver)
			throws Exception {
		// A brand id of -1 is used when the caller gives none.
		return getOrderRequestXML(orderNumber,moveType,bookingAgentCode,agentVanLineId,context,pvoDriver,-1);
	}

	/**
	 * Generates the header XML that we send to the server, including the order number and device info.
	 *
	 * @throws Exception if the move type is not supported
	 */
	public static String getOrderRequestXML(String orderNumber, short moveType, String bookingAgentCode, int agentVanLineId, Context context, PVODriver pvoDriver, int brandId)
			throws Exception {
		// Writes the request elements in a fixed order: booking agency, carrier, device fields,
		// driver number and password, order id and number, settings, request type, brand and
		// system type.
		StringBuilder propsb = new StringBuilder();
		propsb.append("<request xmlns:d4p1=\"http://schemas.datacontract.org/2004/07/AISync.Model.Order\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" z:Id=\"i1\" xmlns:z=\"http://schemas.microsoft.com/2003/10/Serialization/\">");

		ComponentName comp = new ComponentName(context, SyncPVODataAdapter.class);
		PackageInfo pinfo;
		// A failed package lookup falls back to an empty PackageInfo, so DeviceVersion is written
		// empty.
		try {
			pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
		}catch (NullPointerException npe){
			pinfo = new PackageInfo();
		} catch (PackageManager.NameNotFoundException e){
			pinfo = new PackageInfo();
		}

		if (bookingAgentCode == null) {
			propsb.append("<d4p1:BookingAgencyCode i:nil=\"true\" />");
		} else {
			propsb.append("<d4p1:BookingAgencyCode>");
			propsb.append(protectSpecialCharacters(bookingAgentCode));
			propsb.append("</d4p1:BookingAgencyCode>");
		}
		propsb.append("<d4p1:CarrierID>");
		propsb.append(String.valueOf(agentVanLineId));
		propsb.append("</d4p1:CarrierID>");

		// The device id is the platform ANDROID_ID setting.
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		propsb.append("<d4p1:DeviceID>");
		propsb.append(protectSpecialCharacters(deviceId));
		propsb.append("</d4p1:DeviceID>");
		propsb.append("<d4p1:DeviceMake>Android OS</d4p1:DeviceMake>");
		propsb.append("<d4p1:DeviceModel>");
		propsb.append(protectSpecialCharacters(Build.MODEL + " " + Build.VERSION.RELEASE));
		propsb.append("</d4p1:DeviceModel>");
		propsb.append("<d4p1:DeviceVersion>");
		propsb.append(protectSpecialCharacters(pinfo.versionName));
		propsb.append("</d4p1:DeviceVersion>");

		// The driver password is sent only for this van line when the driver downloads by driver
		// number and password; in every other case DriverPassword is written empty.
		if (agentVanLineId == VanLine.ARPIN && pvoDriver != null && pvoDriver.getDownloadBy() == PVODriver.DOWNLOAD_BY_DRIVER_AND_PASS) {
			if (pvoDriver.getDriverNumber() != null) {
				propsb.append("<d4p1:DriverNumber>");
				propsb.append(protectSpecialCharacters(pvoDriver.getDriverNumber()));
				propsb.append("</d4p1:DriverNumber>");
			} else {
				propsb.append("<d4p1:DriverNumber i:nil=\"true\" />");
			}

			if (pvoDriver.getUploadPassword() != null) {
				propsb.append("<d4p1:DriverPassword>");
				propsb.append(protectSpecialCharacters(pvoDriver.getUploadPassword()));
				propsb.append("</d4p1:DriverPassword>");
			} else {
				propsb.append("<d4p1:DriverPassword i:nil=\"true\" />");
			}
		} else {
			if (pvoDriver.getDriverNumber() != null) {
				propsb.append("<d4p1:DriverNumber>");
				propsb.append(protectSpecialCharacters(pvoDriver.getDriverNumber()));
				propsb.append("</d4p1:DriverNumber>");
			} else {
				propsb.append("<d4p1:DriverNumber i:nil=\"true\" />");
			}
			propsb.append("<d4p1:DriverPassword></d4p1:DriverPassword>");
		}

		propsb.append("<d4p1:OrderID i:nil=\"true\" />");
		if (orderNumber != null) {
			propsb.append("<d4p1:OrderNumber>");
			propsb.append(protectSpecialCharacters(orderNumber));
			propsb.append("</d4p1:OrderNumber>");
		} else {
			propsb.append("<d4p1:OrderNumber i:nil=\"true\" />");
		}

		if (AppFunctionality.enableMoveHQSettings(agentVanLineId)) {
			// Each missing settings value becomes a nil element.
			propsb.append("<d4p1:ReloSettings z:Id=\"i2\">");

			if (pvoDriver.getCrmPassword() != null) {
				propsb.append("<d4p1:Password>");
				propsb.append(protectSpecialCharacters(pvoDriver.getCrmPassword()));
				propsb.append("</d4p1:Password>");
			} else {
				propsb.append("<d4p1:Password i:nil=\"true\" />");
			}
			if (pvoDriver.getCrmPassword() != null) {
				propsb.append("<d4p1:SyncAddress>");
				propsb.append(protectSpecialCharacters(BusinessRules.getCRMSyncAddress(pvoDriver.getCrmEnvironment())));
				propsb.append("</d4p1:SyncAddress>");
			} else {
				propsb.append("<d4p1:SyncAddress i:nil=\"true\" />");
			}

			if (pvoDriver.getCrmUsername() != null) {
				propsb.append("<d4p1:Username>");
				propsb.append(protectSpecialCharacters(pvoDriver.getCrmUsername()));
				propsb.append("</d4p1:Username>");
			} else {
				propsb.append("<d4p1:Username i:nil=\"true\" />");
			}
			propsb.append("</d4p1:ReloSettings>");
		} else {
			propsb.append("<d4p1:ReloSettings i:nil=\"true\" />");
		}

		// Pricing mode: 0 = interstate, 1 = local, 2 = CNCIV, 3 = CNGOV
		switch (moveType) {
			case 0:
				propsb.append("<d4p1:RequestType>Interstate</d4p1:RequestType>");
				break;
			case 2:
				propsb.append("<d4p1:RequestType>CNCIV</d4p1:RequestType>");
				break;
			case 3:
				propsb.append("<d4p1:RequestType>CNGOV</d4p1:RequestType>");
				break;
			case 1:
				propsb.append("<d4p1:RequestType>Local</d4p1:RequestType>");
				break;
			// Any other move type throws, so no request is built.
			default:
				throw new Exception("Unsupported Pricing Mode for sync.");
		}

		// In the flavor AppFunctionality selects, the brand comes from the local customer with
		// this order number, else from brandId, which is -1 through the shorter overloads;
		// otherwise 0 is sent.
		if(AppFunctionality.isSirvaFlavor()) {
			Customer customer = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), orderNumber);
			if(customer != null) {
				propsb.append("<d4p1:SirvaBrandID>");
				propsb.append(String.valueOf(customer.getQpdBrand()));
				propsb.append("</d4p1:SirvaBrandID>");
			}else{
				propsb.append("<d4p1:SirvaBrandID>");
				propsb.append(String.valueOf(brandId));
				propsb.append("</d4p1:SirvaBrandID>");
			}
		}else{
			propsb.append("<d4p1:SirvaBrandID>");
			propsb.append(String.valueOf(0));
			propsb.append("</d4p1:SirvaBrandID>");
		}

		// A packer sends Packer; every other driver type sends Driver.
		if (pvoDriver.getDriverType() == PVODriver.DRIVER_TYPE_PACKER) {
			propsb.append("<d4p1:SystemType>Packer</d4p1:SystemType>");
		}else{
			propsb.append("<d4p1:SystemType>Driver</d4p1:SystemType>");
		}

		propsb.append("</request>");
		return propsb.toString();

	}
	/**
	 * Adds the xml for all the vehicles for PVO an Auto Inventory Customer.
	 *
	 * @param sb         String builder
	 * @param customerID Whom we are working with
	 */
	private static void pvoVehiclesToXML(SQLiteDatabase db, Context context,StringBuilder sb, long customerID) {
		// Writes nothing in the flavor AppFunctionality selects here, or when the customer has no
		// vehicles. Vehicles with a wireframe type of 0 or below are skipped.
		if (AppFunctionality.isSirvaFlavor()) return;
		List<PVOVehicle> vehicles = PVOAutoInventoryVehicleDao.getVehiclesForCustomer(db, customerID);

		if (vehicles.size() > 0) {

			// Start Vehicle damage list
			writeTag("pvo_vehicles", true, sb);

			// Loop through vehicles
			for (PVOVehicle item : vehicles) {
				if(item.getWireFrameType() <= 0) continue;
				// Vehicle data
				writeTag("vehicle", true, sb);
				// Each field goes through writeElementString, so an empty value gives a
				// self-closing element; server_id is always empty.
				writeElementString("vehicle_id", String.valueOf(item.getVehicleID()), sb);
				writeElementString("vehicle_type", String.valueOf(item.getType()), sb);
				writeElementString("declared_value", String.valueOf(item.getDeclaredValue()), sb);
				writeElementString("year", String.valueOf(item.getYear()), sb);
				writeElementString("make", String.valueOf(item.getMake()), sb);
				writeElementString("model", String.valueOf(item.getModel()), sb);
				writeElementString("color", String.valueOf(item.getColor()), sb);
				writeElementString("vin", String.valueOf(item.getVinNumber()), sb);
				writeElementString("license", String.valueOf(item.getLicensePlateNumber()), sb);
				writeElementString("license_state", String.valueOf(item.getLicenseState()), sb);
				writeElementString("odometer", String.valueOf(item.getOdometerMileage()), sb);
				writeElementString("server_id", "", sb);

				// Vehicle damages
				writeTag("vehicle_damages", true, sb);

				Resources r = context.getResources();
				String bulkyWireframeName = "";
				// Wireframe type: 0 = car, 1 = truck, 2 = SUV
				switch(item.getWireFrameType()){
					case 0:
						bulkyWireframeName = "car_all";
						break;
					case 1:
						bulkyWireframeName = "truck_all";
						break;
					case 2:
						bulkyWireframeName = "suv_all";
						break;
				}
				// Only the drawable's bounds are decoded, giving its width and height without
				// loading pixels.
				int id = r.getIdentifier(bulkyWireframeName, "drawable", context.getPackageName());
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(r, id,opt);
				int bitmapWidth = opt.outWidth;
				writeTag("vehicle_wireframe fileName=\""+bulkyWireframeName+".png\" height=\""+String.valueOf(opt.outHeight)+"\" width=\""+String.valueOf(bitmapWidth)+"\"", true, sb);
				// end of vehicle_wireframe
				writeTag("vehicle_wireframe", false, sb);

				// Damages
				if (item.getDamages() != null && item.getDamages().size() > 0) {
					// Vehicle damages are written without bitmap sizes, so their coordinates are
					// never rotated.
					wireframeDamageToXML(sb, item.getDamages());
				}

				// End Vehicle damage list
				writeTag("vehicle_damages", false, sb);

				// End vehicle data
				writeTag("vehicle", false, sb);

			}

			// End of vehicle list
			writeTag("pvo_vehicles", false, sb);
		}
	}

	/**
	 * Adds the xml for the BulkyInventoryItems for the PVO Inventory Customer.
	 *
	 * @param db
	 * @param context
	 * @param sb
	 * @param customerID
	 */
	private static void pvoBulkyInventoryItemToXML(SQLiteDatabase db, Context context, StringBuilder sb, long customerID) {
		// Writes each bulky item with a positive wireframe type: name, ids, data entries, then
		// wireframe damages. A photo wireframe gets one wireframe block per readable damage photo;
		// any other type gets one block for its drawable.
		List<PVOBulkyInventoryItem> bulkyInventoryItems = PVOBulkyInventoryItemDao.getPVOBulkyInventoryItems(db, customerID);
		if (bulkyInventoryItems.size() > 0) {
			writeTag("pvo_bulky_inventory", true, sb);

			// Loop through Bulky Inventory Items
			for (PVOBulkyInventoryItem item : bulkyInventoryItems) {
				if(item.getWireframeTypeID() <= 0) continue;
				// Bulky item data
				writeTag("bulky_item name=\"" + BusinessRulesPVO.getPVOBulkyTypeDescription(item.getPvoBulkyItemTypeID()) + "\"", true, sb);
				writeElementString("bulky_ID", String.valueOf(item.getPvoBulkyItemID()), sb); // Internal data id
				writeElementString("wireframe_type", String.valueOf(item.getWireframeTypeID()), sb);

				// Write Bulky Item Data
				List<PVOBulkyData> actualBulkyValues = PVOBulkyDataDao.getPVOBulkyItemData(db, item.getPvoBulkyItemID());
				if (actualBulkyValues != null && actualBulkyValues.size() > 0) {
					writeTag("bulky_data_entries", true, sb);

					for (PVOBulkyData bulkyDataItem : actualBulkyValues) {
						writePVOBulkyDataToXML(sb, bulkyDataItem);
					}
					writeTag("bulky_data_entries", false, sb);
				}

				// Wireframe type 4 uses damage photos instead of a drawable wireframe
				if(item.getWireframeTypeID() == WireframeTypes.WIREFRAME_PHOTO){
					List<Image> images = PVOVehicleDamageImagesDao.getDamagePhotosForVehicle(MMDatabaseHelper.getSurveyDb(),item.getPvoBulkyItemID(),customerID);
					for(Image image : images){
						String imagePath = image.getPath();
						String imageName = imagePath.substring(imagePath.lastIndexOf('/')+1);
						// Photos are decoded fully to read their size; a file that cannot be
						// decoded is skipped.
						Bitmap bm = BitmapFactory.decodeFile(imagePath);
						if (bm == null) continue;
						writeWireframeToXML(db,sb,item,imageName,bm.getWidth(),bm.getHeight(),image);
					}
				}else{
					Resources r = context.getResources();
					// The drawable name comes from PVOWireframeDamage and only its bounds are
					// decoded.
					String bulkyWireframeName = PVOWireframeDamage.getWireframeName(item.getWireframeTypeID(),true);
					int id = r.getIdentifier(bulkyWireframeName, "drawable", context.getPackageName());
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(r, id,opt);
					int bitmapWidth = opt.outWidth;
					int bitmapHeight = opt.outHeight;
					writeWireframeToXML(db,sb,item,bulkyWireframeName+".png",bitmapWidth,bitmapHeight,null);
				}
				writeTag("bulky_item", false, sb);
			}
			writeTag("pvo_bulky_inventory", false, sb);
		}
	}

	private static void writeWireframeToXML(SQLiteDatabase db, StringBuilder sb, PVOBulkyInventoryItem item, String bulkyWireframeName, int bitmapWidth, int bitmapHeight, Image image){

		// Write Wireframe and wireframe item damage
		writeTag("wireframe_damages", true, sb);

		writeTag("bulky_wireframe fileName=\"" + bulkyWireframeName + "\" height=\"" + String.valueOf(bitmapHeight) + "\" width=\"" + String.valueOf(bitmapWidth) + "\"", true, sb);
		writeTag("bulky_wireframe", false, sb);

		List<PVOWireframeDamage> wireframeDamageList = null;
		if(image == null) {
			wireframeDamageList = PVOWireframeDamagesDao.getWireframeDamages(db, item.getPvoBulkyItemID());
		}else{
			wireframeDamageList = PVOWireframeDamagesDao.getWireframeDamagesByImageId(db,item.getPvoBulkyItemID(),image.getImageId());
		}
		if (wireframeDamageList != null && wireframeDamageList.size() > 0) { // write damages
			wireframeDamageToXML(sb, wireframeDamageList, bitmapWidth, bitmapHeight);
		}
		writeTag("wireframe_damages", false, sb);

	}

	private static void writePVOBulkyDataToXML(StringBuilder sb, PVOBulkyData data) {
		// Writes only the first value that applies, in order: int above 0, double above 0, date
		// after the epoch, non-empty text; an int of 0 and a double of 2.5 give double_value 2.5.
		// The entry must be known to BusinessRulesPVO; its name is written unescaped.
		PVOBulkyEntry bulkyEntry = BusinessRulesPVO.getPVOBulkyDetailEntryByID(data.getDataEntryID());
		writeTag("bulky_entry entry_id=\"" + String.valueOf(data.getDataEntryID()) + "\" entry_name=\"" + bulkyEntry.getEntryName() + "\"", true, sb);

		if (data.getIntValue() > 0)
			writeElementString("int_value", String.valueOf(data.getIntValue()), sb);
		else if (data.getDoubleValue() > 0)
			writeElementString("double_value", String.valueOf(data.getDoubleValue()), sb);
		else if (data.getDateValue() != null && data.getDateValue().after(new Date(0)))
			writeElementString("date_value", dtFormat.format(data.getDateValue()), sb);
		else if (data.getTextValue() != null && data.getTextValue().length() > 0)
			writeElementString("text_value", data.getTextValue(), sb);

		writeTag("bulky_entry", false, sb);
	}
	private static void wireframeDamageToXML(StringBuilder sb, List<PVOWireframeDamage> wireframeDamageList){
		// -1 for both sizes turns off the rotation in the full form.
		wireframeDamageToXML(sb, wireframeDamageList,-1,-1);
	}
	private static void wireframeDamageToXML(StringBuilder sb, List<PVOWireframeDamage> wireframeDamageList, int bitmapOriginalWidth, int bitmapOriginalHeight){
		// Writes each damage with its location type, comments, origin flag, position and codes.
		// Outside the flavor AppFunctionality selects here, auto-inventory damages are named
		// vehicle_damage; all others are wireframe_damage.
		for (PVOWireframeDamage damage : wireframeDamageList) {
			// Start the vehicle Damage Entry
			String damageName = "wireframe_damage";
			if(!AppFunctionality.isSirvaFlavor() && damage.isAutoInventory()) {
				damageName = "vehicle_damage";
			}
			writeTag(damageName, true, sb);

			// Damage Location Type
			// <location_type>None</location_type> <!-- Top, Left, Right, Rear, Front, or Photo -->
			// Top= 0; Left = 1; Right = 2; Front = 3; Rear = 4; Photo = 5; anything else is None
			switch (damage.getLocationType()) {
				case 0:
					writeElementString("location_type", "Top", sb);
					break;
				case 1:
					writeElementString("location_type", "Left", sb);
					break;
				case 2:
					writeElementString("location_type", "Right", sb);
					break;
				case 3:
					writeElementString("location_type", "Front", sb);
					break;
				case 4:
					writeElementString("location_type", "Rear", sb);
					break;
				case 5:
					writeElementString("location_type", "Photo", sb);
					break;
				default:
					writeElementString("location_type", "None", sb);
					break;
			}

			// Damage Comments
			// <comments>some random comment</comments>
			String damageComments = "";
			// Missing comments are written as an empty, self-closing element.
			if (damage.getComments() != null) {
				damageComments = damage.getComments();
			}
			writeElementString("comments", damageComments, sb);

			// Damage Is Origin
			// <is_origin>false</is_origin>
			writeElementString("is_origin", (damage.isOriginDamage() ? "true" : "false"), sb);

			// Damage X and Y Location; rotated when the image is taller than wide
			// <damage_location x="190.5" y="237"></damage_location>
			PointF txtLocation = damage.getLocationOfDamageInAllView();
			String xmlTag = "damage_location";
			// When the image is taller than wide the point is rotated: x becomes width minus y and
			// y becomes x. With width 300, height 500 and a point at (40, 100), the output is
			// x=200 and y=40.
			if(bitmapOriginalHeight != -1 && bitmapOriginalWidth != -1 && bitmapOriginalHeight > bitmapOriginalWidth) {
				xmlTag += " x=\"" + String.valueOf(bitmapOriginalWidth-txtLocation.y) + "\" y=\"" + String.valueOf(txtLocation.x) + "\"";
			}else{
				xmlTag += " x=\"" + String.valueOf(txtLocation.x) + "\" y=\"" + String.valueOf(txtLocation.y) + "\"";
			}
			writeTag(xmlTag, true, sb);
			writeTag("damage_location", false, sb);

			// Code for damage
			// <damage code="A" description="Dent"></damage>
			if (damage.getDamageAlphaCodes() != null && damage.getDamageAlphaCodes().length() > 0) {
				String[] damageAlphaCodes = null;
				if (!AndroidUtils.isStringNullOrEmpty(damage.getDamageAlphaCodes())) {
					// Codes are comma-separated and written unescaped, each with the description
					// from getXMLDamageEnum; "A,B" gives two damage elements.
					damageAlphaCodes = damage.getDamageAlphaCodes().split(",");
				}

				if (damageAlphaCodes != null) {
					for (int i = 0; i < damageAlphaCodes.length; i++) {
						writeTag("damage code=\"" + damageAlphaCodes[i] + "\" description=\""
								+ PVOWireframeDamage.getXMLDamageEnum(damageAlphaCodes[i]) + "\"", true, sb);
						writeTag("damage", false, sb);
					}
				}
			}

			// Close Damage Entry
			writeTag(damageName, false, sb);
		}
	}

	public static void shouldRegenerateInventoryXml(boolean shouldRegenerateInventoryXml) {
		// Set true to make the next driverInventory call rebuild its cached block; that call
		// clears the flag again.
		CustomerXML.shouldRegenerateInventoryXml = shouldRegenerateInventoryXml;
	}

	// Rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The cast to T is unchecked, so T can be inferred as RuntimeException at the call site
		// and no throws clause is needed.
		throw (T) thrown;
	}

	
	private static class PVOLoadContainer {
		PVOLoad load = new PVOLoad();
		List<PVOInventoryItemContainer> items = new ArrayList<PVOInventoryItemContainer>(); 
	}
}
