package com.syrario.igcmobilemover.businesslogic;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Build;
import android.provider.Settings;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOAutoInventoryVehicleDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOBulkyDataDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOBulkyInventoryItemDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOVehicleDamageImagesDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOWireframeDamagesDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.Image;
import com.syrario.igcmobilemover.datamodel.Location;
import com.syrario.igcmobilemover.datamodel.PVOVehicle;
import com.syrario.igcmobilemover.datamodel.PhoneNumber;
import com.syrario.igcmobilemover.datamodel.RoomSummary;
import com.syrario.igcmobilemover.datamodel.SurveyedItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyData;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyEntry;
import com.syrario.igcmobilemover.datamodel.pvo.PVOBulkyInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemLocations;
import com.syrario.igcmobilemover.datamodel.pvo.PVOWireframeDamage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomerXML {

	private static class cubeSheetFromXMLResults {
		List<cubeSheetRoomFromXML> rooms = new ArrayList<cubeSheetRoomFromXML>();
	}

	private static class cubeSheetRoomFromXML {
		RoomSummary summary = new RoomSummary();
		private long imageId;
		private List<SurveyedItemFromXML> items = new ArrayList<SurveyedItemFromXML>();
	}

	static private class extraLocation {
		Location location = new Location();
		List<PhoneNumber> numbers = new ArrayList<PhoneNumber>();
	}

	private static class SurveyedItemFromXML extends SurveyedItem {
		private long imageId;
	}
	private static List<PVOItemDamage> damages;
	private static List<PVOItemLocations> locations;
	/**
	 * Date/time format used for date values in the XML.
	 */
	private static SimpleDateFormat dtFormat = new SimpleDateFormat("M-dd-yyyy hh:mm a");

	private static boolean shouldRegenerateInventoryXml = false;
	
	/**
	 * Starts with empty lists and a damage type of NONE, so callers never see null fields.
	 */
	public static class PVOInventoryItemDamageContainer{
		public List<PVOItemDamage> damages = new ArrayList<PVOItemDamage>();
		public List<PVOItemLocations> locations = new ArrayList<PVOItemLocations>();
		public PVOInventoryDamage.DamageType damageType = PVOInventoryDamage.DamageType.NONE;
	}

	/**
	 * Generate XML data for CRM account settings.
	 * @param db  Survey database.
	 * @return XML data.
	 */
	public static String getCRMSettingsXML(SQLiteDatabase db) {
		StringBuilder retValue = new StringBuilder();
		PVODriver pvoDriver = BusinessRulesPVO.getPVODriver(db);

		int agentVanlineID = BusinessRules.getVanLineId(db);
		// The full settings block needs both the van line feature and CRM settings on the driver.
		// Without either one, a nil reloSettings element is written so the server still receives
		// the member.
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
		// Uses the driver returned by BusinessRulesPVO.getPVODriver() with no database argument.
		return getOrderRequestXML(orderNumber, moveType, bookingAgentCode, agentVanLineId, context, BusinessRulesPVO.getPVODriver());
	}

	/**
	 * Generates the header XML that we send to the server, including the order number and device info.
	 *
	 * @throws Exception
	 */
	public static String getOrderRequestXML(String orderNumber, short moveType, String bookingAgentCode, int agentVanLineId, Context context, PVODriver pvoDriver)
			throws Exception {
		// -1 stands for "no brand". It reaches SirvaBrandID only in the Sirva flavor, and only
		// when no customer matches the order number.
		return getOrderRequestXML(orderNumber,moveType,bookingAgentCode,agentVanLineId,context,pvoDriver,-1);
	}

	/**
	 * Generates the header XML that we send to the server, including the order number and device info.
	 *
	 * @throws Exception if the move type is not supported
	 */
	public static String getOrderRequestXML(String orderNumber, short moveType, String bookingAgentCode, int agentVanLineId, Context context, PVODriver pvoDriver, int brandId)
			throws Exception {
		StringBuilder propsb = new StringBuilder();
		// Every element in this request is written in alphabetical order: BookingAgencyCode
		// through SystemType, and Password, SyncAddress, Username inside ReloSettings. Data
		// contract deserialization reads members in that order, so new elements must be placed to
		// keep it.
		propsb.append("<request xmlns:d4p1=\"http://schemas.datacontract.org/2004/07/AISync.Model.Order\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" z:Id=\"i1\" xmlns:z=\"http://schemas.microsoft.com/2003/10/Serialization/\">");

		ComponentName comp = new ComponentName(context, SyncPVODataAdapter.class);
		PackageInfo pinfo;
		try {
			// If the package lookup fails, an empty PackageInfo is used and DeviceVersion takes
			// its versionName.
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

		if (agentVanLineId == 2 && pvoDriver != null && pvoDriver.getDownloadBy() == 0) {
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
			// The z:Id here has to differ from the "i1" on the request root, because Ids identify
			// objects within one serialized graph.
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
			default:
				throw new Exception("Unsupported Pricing Mode for sync.");
		}

		if(AppFunctionality.isSirvaFlavor()) {
			// In the Sirva flavor, the brand stored on the customer found by order number takes
			// precedence over the brandId argument. Other flavors always send 0.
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

		// Driver type 2 is reported as Packer. Every other value is reported as Driver.
		if (pvoDriver.getDriverType() == 2) {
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
		if (AppFunctionality.isSirvaFlavor()) return;
		List<PVOVehicle> vehicles = PVOAutoInventoryVehicleDao.getVehiclesForCustomer(db, customerID);

		// With no vehicles at all, the pvo_vehicles element is omitted entirely.
		if (vehicles.size() > 0) {

			// Start Vehicle damage list
			writeTag("pvo_vehicles", true, sb);

			// Loop through vehicles
			for (PVOVehicle item : vehicles) {
				// Vehicles with a wireframe type of zero or less are left out. If every vehicle is
				// skipped, an empty pvo_vehicles element is still written.
				if(item.getWireFrameType() <= 0) continue;
				// Vehicle data
				writeTag("vehicle", true, sb);
				writeElementString("vehicle_id", String.valueOf(item.getVehicleID()), sb);
				writeElementString("vehicle_type", String.valueOf(item.getType()), sb);
				writeElementString("declared_value", String.valueOf(item.getDeclaredValue()), sb);
				writeElementString("year", String.valueOf(item.getYear()), sb);
				// String.valueOf writes a null object field as the literal text "null".
				writeElementString("make", String.valueOf(item.getMake()), sb);
				writeElementString("model", String.valueOf(item.getModel()), sb);
				writeElementString("color", String.valueOf(item.getColor()), sb);
				writeElementString("vin", String.valueOf(item.getVinNumber()), sb);
				writeElementString("license", String.valueOf(item.getLicensePlateNumber()), sb);
				writeElementString("license_state", String.valueOf(item.getLicenseState()), sb);
				writeElementString("odometer", String.valueOf(item.getOdometerMileage()), sb);
				// server_id is always sent empty from this method.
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
				int id = r.getIdentifier(bulkyWireframeName, "drawable", context.getPackageName());
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// With inJustDecodeBounds set, only outWidth and outHeight are filled in. No pixel
				// memory is allocated, and the Bitmap that comes back is not used.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(r, id,opt);
				int bitmapWidth = opt.outWidth;
				writeTag("vehicle_wireframe fileName=\""+bulkyWireframeName+".png\" height=\""+String.valueOf(opt.outHeight)+"\" width=\""+String.valueOf(bitmapWidth)+"\"", true, sb);
				// end of vehicle_wireframe
				writeTag("vehicle_wireframe", false, sb);

				// Damages
				if (item.getDamages() != null && item.getDamages().size() > 0) {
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
		List<PVOBulkyInventoryItem> bulkyInventoryItems = PVOBulkyInventoryItemDao.getPVOBulkyInventoryItems(db, customerID);
		if (bulkyInventoryItems.size() > 0) {
			writeTag("pvo_bulky_inventory", true, sb);

			// Loop through Bulky Inventory Items
			for (PVOBulkyInventoryItem item : bulkyInventoryItems) {
				// Items with a wireframe type of zero or less are skipped, though the surrounding
				// pvo_bulky_inventory element is still written.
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
				if(item.getWireframeTypeID() == 4){
					List<Image> images = PVOVehicleDamageImagesDao.getDamagePhotosForVehicle(MMDatabaseHelper.getSurveyDb(),item.getPvoBulkyItemID(),customerID);
					for(Image image : images){
						String imagePath = image.getPath();
						// The file name is whatever follows the last '/'. A path with no '/' gives
						// lastIndexOf -1, so the substring starts at 0 and the whole path is used.
						String imageName = imagePath.substring(imagePath.lastIndexOf('/')+1);
						// A full decode is done only to read the width and height of the photo,
						// which later drive the rotation of damage points.
						Bitmap bm = BitmapFactory.decodeFile(imagePath);
						writeWireframeToXML(db,sb,item,imageName,bm.getWidth(),bm.getHeight(),image);
					}
				}else{
					Resources r = context.getResources();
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
		// Without an image this writes every damage for the item. With an image it writes only the
		// damages tied to that image's id, so each photo gets its own wireframe_damages block.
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
		PVOBulkyEntry bulkyEntry = BusinessRulesPVO.getPVOBulkyDetailEntryByID(data.getDataEntryID());
		writeTag("bulky_entry entry_id=\"" + String.valueOf(data.getDataEntryID()) + "\" entry_name=\"" + bulkyEntry.getEntryName() + "\"", true, sb);

		// Only one value is written for each entry, in the order int, double, date, text. Zero or
		// negative numbers, dates at or before the epoch, and null or empty text are all skipped,
		// so an entry with none of these set comes out as an empty bulky_entry element.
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
		// A width and height of -1 mean "size unknown", and this turns off the rotation in the
		// overload below. Vehicle wireframes always take this path.
		wireframeDamageToXML(sb, wireframeDamageList,-1,-1);
	}
	private static void wireframeDamageToXML(StringBuilder sb, List<PVOWireframeDamage> wireframeDamageList, int bitmapOriginalWidth, int bitmapOriginalHeight){
		for (PVOWireframeDamage damage : wireframeDamageList) {
			// Start the vehicle Damage Entry
			String damageName = "wireframe_damage";
			// The Sirva flavor always uses the wireframe_damage tag. Other flavors use
			// vehicle_damage for auto inventory damages. The closing tag reuses the same name, so
			// the two stay paired.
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
			// Null comments are sent as an empty comments element rather than left out.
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
			if(bitmapOriginalHeight != -1 && bitmapOriginalWidth != -1 && bitmapOriginalHeight > bitmapOriginalWidth) {
				// Portrait images have their damage point turned a quarter turn so it matches a
				// landscape frame: x becomes width minus y, and y becomes x. For example, with
				// width 300, height 500 and a point at (40, 100), the XML gets x="200" y="40".
				// When the width and height are -1 or the image is not taller than wide, the point
				// is written unchanged.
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
					damageAlphaCodes = damage.getDamageAlphaCodes().split(",");
				}

				if (damageAlphaCodes != null) {
					for (int i = 0; i < damageAlphaCodes.length; i++) {
						// Codes are split on commas and written as they are, with no trimming, so
						// "A, B" produces the codes "A" and " B".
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
		// This only sets the static flag. The static state in this class is shared by all callers.
		CustomerXML.shouldRegenerateInventoryXml = shouldRegenerateInventoryXml;
	}

	// Rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// Because of erasure the cast to T is unchecked and is not performed, so a checked
		// exception leaves here without a throws clause. The RuntimeException return type lets
		// callers write "throw rethrow$(e)" so the compiler sees the path end.
		throw (T) thrown;
	}

}
