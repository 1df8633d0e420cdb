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

public class CustomerXML {
	private static SimpleDateFormat f = new SimpleDateFormat("M-dd-yyyy hh:mm:ss a");
	private static StringBuilder driverInventorySb;
	private static SimpleDateFormat dtFormat = new SimpleDateFormat("M-dd-yyyy hh:mm a");
	private static SimpleDateFormat tFormat = new SimpleDateFormat("hh:mm a");
	
	public static String inventoryType;
	public static String inventoryReceivedFromType;
	public static String inventoryLoadType;
	public static String inventoryUnloadType;
	
	private static boolean shouldRegenerateInventoryXml;
	
	public static int mproWeight;
	public static int sproWeight;

	private static List<PVOItemDamage> damages;
	private static List<PVOItemLocations> locations;
	private static Hashtable<String, PVOItemLocations> locationsHashtable = new Hashtable<>();
	private static Hashtable<String, PVOItemDamage> damagesHashtable = new Hashtable<>();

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
	
	public static void getVanLineAgentsFromXML (XmlPullParser parser, Context appContext) {
		PricingDatabaseHelper pricingDbHelper = new PricingDatabaseHelper(appContext);
		SQLiteDatabase pricingDb = pricingDbHelper.getWritableDatabase();
		
		try {
			// All van line agents are deleted before parsing. A failure midway leaves only the
			// agents saved before it, because the exception is swallowed.
			VLAgentDao.deleteAllVanLineAgents(pricingDb);
			
			Agent agent = null;
			
			int eventKind = parser.getEventType();
			while (eventKind != XmlPullParser.END_DOCUMENT) {
				switch (eventKind) {
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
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
							AgentDao.saveAgent(pricingDb, agent);
							// Cleared after saving so a field tag outside an agent element fails
							// instead of changing an agent already saved.
							agent = null;
						}
						
						break;
				}
				
				eventKind = parser.next();
			}
		} catch (Exception e) {
		} finally {
			// The database is closed even when parsing fails.
			pricingDb.close();
		}
	}

	/**
	 * Uses the default root "survey_download", with no cube sheet and no sync lookup.
	 */
	public static Customer getCustomerFromXML(SQLiteDatabase db, XmlPullParser parser, Context appContext, String syncID, String orderNum) {
		return CustomerXML.getCustomerFromXML(db, parser, appContext, syncID, orderNum, "survey_download", false, false);
	}
	
	/**
	 * Same defaults as above, but the caller chooses whether the cube sheet is downloaded.
	 */
	public static Customer getCustomerFromXML(SQLiteDatabase db, XmlPullParser parser, Context appContext, String syncID, String orderNum, boolean downloadCubeSheet) {
		return CustomerXML.getCustomerFromXML(db, parser, appContext, syncID, orderNum, "survey_download", downloadCubeSheet, false);
	}
	
	public static Customer getCustomerFromXML(SQLiteDatabase db, XmlPullParser parser, Context appContext, String syncID, String orderNum, String xmlRootNode, boolean downloadCubeSheet, boolean syncSurvey) {
		try {
			long customerID, cubeSheetID;
			cubeSheetFromXMLResults cubeSheetData = null;
			Customer customer = null;
			CustomerSync customerSync = new CustomerSync();
			// Records built from a download are marked as not created on the device.
			customerSync.setCreatedOnDevice(false);
			CustomerNote customerNote = new CustomerNote();
			Dates dates = new Dates();
			Time currentTime = new Time();
			currentTime.setToNow();
			dates.setDecision(currentTime);
			dates.setFollowUp(currentTime);
			dates.setSurvey(currentTime);
			// Every date group starts as having no dates. Only a pack, load or deliver tag in the
			// XML turns its group on.
			dates.setNoDeliver(true);
			dates.setNoLoad(true);
			dates.setNoPack(true);
			
			//Let's create our location objects and populate them with defaults...
			Location originLocation = BusinessRules.getNewLocation(db, -1, (short) 1);
			originLocation.setName("Origin");
			originLocation.setSequenceNo(0);
			Location destinationLocation = BusinessRules.getNewLocation(db, -1, (short) 3);
			destinationLocation.setName("Destination");
			destinationLocation.setSequenceNo(0);
			
			List<Location> locations = new ArrayList<Location>();
			
			PhoneNumber primaryPhoneNumber = null;
			primaryPhoneNumber =  BusinessRules.getNewPhoneNumber(-1, (short) 1, 2);
			primaryPhoneNumber.setIsPrimary(true);
			primaryPhoneNumber.setLocationType((short) 1);
			
			List<PhoneNumber> originPhoneNumbers = new ArrayList<PhoneNumber>();
			List<PhoneNumber> destinationPhoneNumbers = new ArrayList<PhoneNumber>();
			
			Agent originAgent = new Agent();
			originAgent.setAgentType(1);
			Agent destinationAgent = new Agent();
			destinationAgent.setAgentType(2);
			Agent bookingAgent = new Agent();
			bookingAgent.setAgentType(0);
			List<extraLocation> extraLocationList = new ArrayList<extraLocation>();
			List reportNotes = new ArrayList();
			List<PVODynamicReportData> dynamicReportData = new ArrayList<PVODynamicReportData>();
			
			int eventKind = parser.getEventType();
			while (eventKind != XmlPullParser.END_DOCUMENT) {
				switch (eventKind) {
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						// The date tags below use MM/dd/yyyy. Setting any pack, load or deliver
						// date clears the matching no-date flag set above. An empty date element
						// leaves getText() null, the parse throws, and the whole import aborts.
						SimpleDateFormat savDateFormat = new SimpleDateFormat("MM/dd/yyyy");
						// The customer exists only after this start tag, so field tags must come
						// after the root start tag. An empty root element creates no customer.
						// Among the unnumbered tags below, total_weight and weight_override both
						// set the weight, the last one wins, and non-numeric text is ignored.
						// pricing_mode "local" in any case gives 1 and any other value gives 0.
						if (tag.equals(xmlRootNode) && !parser.isEmptyElementTag()) {
							customer = new Customer();
							customer.setOrderNumber(orderNum);//Use the order number passed in so the sync
															  //  does not change it.
						} else
						if (tag.equals("sync_field")) {
							parser.next();
							String genSyncId = parser.getText();
							// Only the part before the first comma is kept, e.g. "123,456" gives
							// "123". This value also becomes the order number until the root end
							// tag resets it.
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
							// Survey starts at the current time, so the hour and minute carried
							// over here come from now or from an earlier survey_time tag.
							// survey_date and survey_time therefore combine in either order.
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
								// normalize recomputes the derived fields after the direct field
								// writes. Passing true ignores the old DST flag.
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
							// Parsing only a time yields that time on the formatter's base date,
							// so the month, day and year saved above are restored afterwards.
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
							// Only the first element inside emails is examined, after skipping one
							// whitespace text event. Its email is used only if its first attribute
							// reads "true" in any case. If a non-primary email comes first, no
							// email is taken from this block.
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
									// If the email element opens with a nested start tag, step
									// once more so getText() reads that child's text.
									if (et2 == XmlPullParser.START_TAG) {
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
						if (tag.equals(xmlRootNode) && customer != null) {
							if (syncSurvey) {
								Customer existingCustomer = BusinessRules.getCustomer(db, customer.getOrderNumber());
								// With syncSurvey set, the lookup uses the order number from
								// sync_field or order_number if either was present, otherwise
								// orderNum. A missing customer throws NotFoundException, which the
								// outer catch rethrows as RuntimeException, so nothing from this
								// root element is saved.
								if (existingCustomer != null) {
									customer.setCustomerId(existingCustomer.getCustomerId());
								} else {
									throw new NotFoundException("Unable to locate existing Customer record.");
								}
							}
							// Whatever order number the XML supplied is replaced here, so the
							// saved customer always carries the orderNum passed in.
							customer.setOrderNumber(orderNum);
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
							// A cube sheet is saved for every customer, whether or not one was
							// downloaded. Its id is what the downloaded rooms are attached to.
							cubeSheetID = CubeSheetDao.saveCubeSheet(db, BusinessRules.getCubeSheet(db, customerID));
							
							CustomerSyncDao.saveCustomerSync(db, customerSync);
							CustomerNoteDao.saveCustomerNote(db, customerNote);
							DatesDao.saveDate(db, dates);
							LocationDao.saveLocation(db, originLocation);
							LocationDao.saveLocation(db, destinationLocation);
							
							PVOReceivableReportNotesDao.saveReceivableReportNoteList(db, reportNotes, customerID);
							
							for (PVODynamicReportData prd : dynamicReportData) {
								prd.setCustomerID(customerID);
								PVODynamicReportDataDao.savePVODynamicReportDataEntry(db, prd);
							}
							
							Location theLocation;
							List<PhoneNumber> thePhoneNumbers;
							// Existing phones for this customer are deleted before any are saved.
							// After a re-sync, only the phones from this document remain.
							PhoneNumberDao.deleteCustomerPhones(db, customerID);
							// Extra locations are always parsed, but they are saved only when the
							// pricing mode allows extra stops.
							if (AppFunctionality.downloadExtraStops(customer.getPricingMode()) == true) {
								for (extraLocation l : extraLocationList) {
									theLocation = l.location;
									thePhoneNumbers = l.numbers;
									theLocation.setCustomerId(customerID);
									LocationDao.saveLocation(db, theLocation);
									
									for (PhoneNumber num : thePhoneNumbers) {
										num.setCustomerId(customerID);
										// A non-primary phone without a number is dropped. A
										// primary phone without one is saved with an empty string.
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
								// Origin phones are forced to location type 1 and destination
								// phones to type 3, matching the location types used for the two
								// default locations.
								pn.setPhoneId(-1);
								pn.setCustomerId(customerID);
								pn.setLocationType((short) 1);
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
								pn.setLocationType((short) 3);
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
							// Every agent is saved, even if its tag was absent and it holds only
							// its type and customer id.
							Agent[] agents = new Agent[]{ bookingAgent, originAgent, destinationAgent };
							for (int i = 0; i < agents.length; i++) {
								ag = agents[i];
								boolean processed = false;
								if (ag != null && ag.getCode() != null && ag.getCode().length() > 0) {
									// If the code matches a stored van line agent, that record is
									// saved instead. A non-empty name from the XML overrides its
									// name, and type and customer id come from the parsed agent.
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
							
							if(downloadCubeSheet && cubeSheetData != null) {
								for(cubeSheetRoomFromXML csr : cubeSheetData.rooms) {
									insertSurveyedRoom(db, csr, cubeSheetID, customerID, customer.getOrderNumber(), bookingAgent.getCode(), customer.getPricingMode(), syncSurvey);
								}
							}
						}
						
						break;
				}
				
				// Parsing continues to the end of the document. Every root element is saved, and
				// only the last customer is returned.
				eventKind = parser.next();
			}
			
			return customer;
		} catch (Exception e) {
			Log.e("CustomerXML", "", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Pairs one extra stop with its phone numbers until the customer id is known and both can be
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
	 * Holds the rooms read from a cube_sheet element until they can be saved against the new cube
	 * sheet id.
	 */
	private static class cubeSheetFromXMLResults {
		List<cubeSheetRoomFromXML> rooms;
		
		public cubeSheetFromXMLResults() {
			rooms = new ArrayList<cubeSheetRoomFromXML>();
		}
	}

	/**
	 * One room from a cube sheet: its summary, image id and items.
	 */
	private static class cubeSheetRoomFromXML {
		RoomSummary summary;
		private long imageId;
    	
    	private List<SurveyedItemFromXML> items = new ArrayList();
    	
    	public cubeSheetRoomFromXML() {
    		summary = new RoomSummary();
    	}
	}
}
