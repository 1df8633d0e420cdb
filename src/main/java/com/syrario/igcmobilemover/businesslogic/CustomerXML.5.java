package com.syrario.igcmobilemover.businesslogic;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.dataaccess.pricing.PVONavDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVODynamicReportDataDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOLocationsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOSignatureDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOSignatureNameDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOUnLoadDao;
import com.syrario.igcmobilemover.dataaccess.survey.RoomAliasDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVODynamicReportData;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemLocations;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLocations;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.datamodel.pvo.PVORoomCondition;
import com.syrario.igcmobilemover.datamodel.pvo.PVORoomSummary;
import com.syrario.igcmobilemover.datamodel.pvo.PVOSignatures;
import com.syrario.igcmobilemover.datamodel.pvo.PVOUnload;
import com.syrario.igcmobilemover.ui.utils.ImageDetails;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.kobjects.base64.Base64;

/**
 * Builds XML fragments for a customer's export by appending tags to a caller's StringBuilder. All
 * state is static and shared between calls and customers, so calls must not run at the same time.
 */
public class CustomerXML {

    // PVO
    private static List<PVOItemLocations> locations;
    /**
     * Keyed by the non-plural location code. Hashtable rejects null keys and values, so a location
     * with a null code throws here.
     */
    private static Hashtable<String, PVOItemLocations> locationsHashtable = new Hashtable<String, PVOItemLocations>();

    /**
     * Kept across calls once loaded. The null-or-empty check does not involve the customer, so a
     * later customer reuses these lists.
     */
    private static List<PVOItemDamage> damages;
    private static Hashtable<String, PVOItemDamage> damagesHashtable = new Hashtable<String, PVOItemDamage>();

    /**
     * Holds the driver inventory text from the last rebuild. It is appended again unchanged until
     * a rebuild is requested.
     */
    private static StringBuilder driverInventorySb;
    private static boolean shouldRegenerateInventoryXml;
    /**
     * Unpadded month, padded day, 12-hour clock with an AM/PM marker. SimpleDateFormat is not
     * thread-safe and this instance is shared.
     */
    private static SimpleDateFormat dtFormat = new SimpleDateFormat("M-dd-yyyy hh:mm a");

    

	/**
	 * Writes pvo_signatures in this order: the current driver signature, then signatures for the
	 * nav item's own types, then its additional types. A type found in both lists has its
	 * signatures written twice.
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
		
		// Pricing.db is opened read-only only to read the additional signature types, and is
		// closed before any XML is written.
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

	    // The driver signature is stamped with the export time and put at index 0, so it always
	    // comes first.
	    PVOSignatures currentPVOSig = BusinessRulesPVO.getDriverSignature(db);
	    
	    if (currentPVOSig != null) {
	      currentPVOSig.setSignatureDate(new Date());
	      pvoSigArray.add(0, currentPVOSig);
	    }

	    writeTag("pvo_signatures", true, xmlBuild);
	    for (PVOSignatures pvoSig : pvoSigArray) {
	      // A signature whose image comes back null is skipped entirely. Neither its opening nor
	      // its closing tag is written.
	      byte[] image = BusinessRulesPVO.cropAllBlackContent(BusinessRulesPVO.getImageFromFile(pvoSig.getFileName()));
	      if (image != null) {
        StringBuilder signatureTag = new StringBuilder("signature");
        // A signature gets a named type attribute when a type string exists for it, and a numeric
        // typeID otherwise, never both.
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
        // Line breaks are stripped so the Base64 text forms one unbroken text node.
        xmlBuild.append(Base64.encode(image).replace("\r\n", "").replace("\r", "").replace("\n", ""));
        writeTag("image", false, xmlBuild);
        writeTag("dateTime", true, xmlBuild);
        Calendar cal = Calendar.getInstance();
        cal.setTime(pvoSig.getSignatureDate());
        xmlBuild.append(dtFormat.format(pvoSig.getSignatureDate()));
        writeTag("dateTime", false, xmlBuild);
        String pName = PVOSignatureNameDao.getPVOSignatureName(db, pvoSig.getPvoSignatureId());
        // printed_name is written only when a non-empty name is stored for this signature.
        if (pName != null && pName.length() > 0) {
          writeElementString("printed_name", pName, xmlBuild);
        }
        writeTag("signature", false, xmlBuild);
      }
	    }
	    writeTag("pvo_signatures", false, xmlBuild);
	}

	/**
	 * Writes one dynamic_entry per stored row. Each value element is left out when it is unset.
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
	
	   // Zero and negative numbers are not written, so a stored 0 reads the same as no value.
	   if (dItemData.getIntValue() > 0) {
		writeElementString("int_value", String.valueOf(dItemData.getIntValue()), xmlBuild);
	   }
	   if (dItemData.getDoubleValue() > 0.0) {
	     // Four decimal places, so 2.5 is written as 2.5000.
	     writeElementString("double_value", String.format("%.4f", dItemData.getDoubleValue()), xmlBuild);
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
	 * The inventory XML is built only when the regenerate flag is set. Otherwise the text from the
	 * previous build is appended, whatever customerID is passed.
	 */
	private static void driverInventory(SQLiteDatabase db, Context _context, StringBuilder xmlBuild, long customerID) {
		
    if (shouldRegenerateInventoryXml) {
      shouldRegenerateInventoryXml(false);
      driverInventorySb = new StringBuilder();
      PVOInventoryData pvoInventoryData = BusinessRulesPVO.getPVOInventoryData(db, customerID);
    // load the item locations and damages once and index them by code
    if (locations == null || locations.size() < 1) {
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
	  invOptionSb.append(" load_complete=").append("\"").append((pvoInventoryData.getInventoryCompleted() == true) ? "true" : "false").append("\"");
	  invOptionSb.append(" unload_complete=").append("\"").append((pvoInventoryData.getDeliveryCompleted() == true) ? "true" : "false").append("\"");
	  invOptionSb.append(" new_page_per_lot=").append("\"").append((pvoInventoryData.getNewPagePerLot()) ? "true" : "false").append("\"");
	  writeTag(invOptionSb.toString(), true, driverInventorySb);
	
	  // valuation type
	  writeTag("valuation_type", true, driverInventorySb);
	  // A valuation type of 0 writes FVP. Every other value writes 0.60/lb.
	  driverInventorySb.append((BusinessRulesPVO.hviValType == 0) ? "FVP" : "0.60/lb");
	  writeTag("valuation_type", false, driverInventorySb);
	
	  // load type
	  writeTag("load_type", true, driverInventorySb);
	  // Spaces are removed after escaping, so a description "a b" is written as "ab".
	  driverInventorySb.append(protectSpecialCharacters(pvoInventoryData.getLoadType().getloadTypeDescriptiong()).replace(" ", ""));
	  writeTag("load_type", false, driverInventorySb);
	
      // pack type
      if (pvoInventoryData.getPackType().getPackTypeID() == 1) {
          writeElementString("packing_type", "custom", driverInventorySb);
      } else if (pvoInventoryData.getPackType().getPackTypeID() == 2) {
          writeElementString("packing_type", "full", driverInventorySb);
      }

      // pack ot
      writeTag("packing_ot", true, driverInventorySb);
      driverInventorySb.append((pvoInventoryData.getPackingOT() == true) ? "true" : "false");
      writeTag("packing_ot", false, driverInventorySb);
	
	
	  // Each weight element is written only when that weight is positive.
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
	  
	  List<PVOLoad> loadArray =BusinessRulesPVO.getPVOLoads(db, pvoInventoryData.getCustomerID());
	  
      // Each load becomes one location element, and the destination rooms follow after all loads.
      for (PVOLoad loadItem : loadArray) {
      	pvoLocation(db, _context, driverInventorySb, loadItem, pvoInventoryData, customerID);
      }
	  pvoDestinationRoomConditions(db, _context, driverInventorySb, customerID);
		  writeTag("pvo_driver_inventory", false, driverInventorySb);
	}
    xmlBuild.append(driverInventorySb);
	}
	
	/**
	 * Writes one unload element per unload with its destination rooms. Nothing is written when
	 * there are no unloads.
	 */
	private static void pvoDestinationRoomConditions(SQLiteDatabase db, Context _context, StringBuilder xmlBuild, long customerID) {
		Log.e("Generating XML...", "pvoDestinationRoomConditions Start, line 2177");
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
	            // The room condition is looked up per unload. A null condition leaves out the
	            // damage and floor attributes.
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
	              List<ImageDetails> images = BusinessRules.getImages(db, customerID, (short) 7, roomItem.getRoomId());
	              writeTag("images", true, xmlBuild);
	              for (ImageDetails img : images) {
	                    File tempFile = new File(img.getPath());
	                    // Only images whose file exists on disk are listed, by file name without
	                    // its directory. The description gets a "Dest. " prefix.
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
	
	
	/**
	 * Writes one location element for a load: its type, where it was received from, vehicle
	 * numbers, the matching unload, and its rooms.
	 */
	private static void pvoLocation(SQLiteDatabase db, Context context, StringBuilder xmlBuild, PVOLoad loadItem, PVOInventoryData inventoryItem, long customerID) {
		Log.e("Generating XML...", "pvoLocation Start, line 2244");
		writeTag("location", true, xmlBuild);
		// write location type
		writeTag("pvo_location_type", true, xmlBuild);
		xmlBuild.append(protectSpecialCharacters(loadItem.getLocationTypeName()));
		writeTag("pvo_location_type", false, xmlBuild);
		
		long pvoLocationId = loadItem.getReceivedFromPVOLocationId(); 
		// The received-from element is written only for a positive location ID.
		if (pvoLocationId > 0) {
			PVOLocations selectedPVOLocation = PVOLocationsDao.getPVOLocationFromID(db, pvoLocationId);
			writeTag("pvo_received_from_type", true, xmlBuild);
			xmlBuild.append(protectSpecialCharacters(selectedPVOLocation.getLocationDescriptiong()));
			writeTag("pvo_received_from_type", false, xmlBuild);
		}
	
		// tractor number
		writeTag("tractor_number", true, xmlBuild);
		// A null tractor or trailer number writes an empty element rather than leaving it out.
		xmlBuild.append((inventoryItem.getTractorNumber() != null) ? protectSpecialCharacters(inventoryItem.getTractorNumber()) : "");
		writeTag("tractor_number", false, xmlBuild);
	
		// trailer number
		writeTag("trailer_number", true, xmlBuild);
		xmlBuild.append((inventoryItem.getTrailerNumber() != null) ? protectSpecialCharacters(inventoryItem.getTrailerNumber()) : "");
		writeTag("trailer_number", false, xmlBuild);
		
		// Write the unload (destination) location info for this load
		try {
		  // Any failure in this block leaves the remaining unload elements out and the export
		  // continues. Tags already appended stay in the output.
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
		// Rooms with no inventory are included only when the app setting says so.
		boolean exportRoomsWithNoInventory = AppFunctionality.includeEmptyRoomsInXML();
		List<PVORoomSummary> roomsArray = BusinessRulesPVO.getAllItemSummary(db, 
				loadItem.getCustomerId(), loadItem.getId(), true, exportRoomsWithNoInventory);

		// The list ends with a summary entry, so a list of one holds no rooms and none are
		// written. The removal below changes the returned list itself.
		if (roomsArray.size() > 1) {
			
			// The last summary is not exported along with the individual rooms
			roomsArray.remove(roomsArray.size() - 1);
			
			for (PVORoomSummary roomItem : roomsArray) {
				PVORoomCondition pvoRoomCondition = BusinessRulesPVO.getRoomCondition(db, roomItem.getRoomId(), loadItem.getId());
		      
		          pvoRoom(db, context, xmlBuild, loadItem.getId(), roomItem, pvoRoomCondition, customerID);
			}
		}
		
		writeTag("rooms", false, xmlBuild);
		writeTag("location", false, xmlBuild);
	}

	
	/**
	 * Writes one inventory_room with its condition attributes, alias, images and items for the
	 * given load.
	 */
	private static void pvoRoom(SQLiteDatabase db, Context _context, StringBuilder xmlBuild, long locationID, PVORoomSummary roomItem, PVORoomCondition pvoRoomCondition, long customerID)
	{
		List<PVOInventoryItem> itemArray = BusinessRulesPVO.getInventoryItemsByRoom(db,	locationID, roomItem.getRoomId(), customerID);
		StringBuilder roomSb = new StringBuilder();
	
	    roomSb.append("inventory_room");
	    roomSb.append(" name=\"").append(protectSpecialCharacters(roomItem.getRoomName())).append("\"");
	    
	    String conditionDetails = "";
        if(pvoRoomCondition != null) {
        	// has_damage is written as the Java boolean text, true or false.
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
        
        // alias is written only for a non-empty alias. It is escaped by formatStringToXML rather
        // than protectSpecialCharacters.
        if (!AndroidUtils.isStringNullOrEmpty(roomAlias)) {
          xmlBuild.append("<alias>");
          xmlBuild.append(AndroidUtils.formatStringToXML(roomAlias));
          xmlBuild.append("</alias>");
        }
        
        // Based on the setting, add the image names to the XML
        if (AppFunctionality.addImageLocationsToXML(_context)) {
          // Write the image(s) with file name and description
          List<ImageDetails> images = BusinessRules.getImages(db, customerID, (short) 2, roomItem.getRoomId());
          writeTag("images", true, xmlBuild);
          for (ImageDetails img : images) {
                File tempFile = new File(img.getPath());
                if (tempFile.exists()) {
                  // Unlike destination rooms, origin room images carry no photoType attribute.
                  writeElementString("image location=\"" + tempFile.getName() + "\" description=\"" + protectSpecialCharacters(roomItem.getRoomName()) + "\"", xmlBuild);
                }
          }
          writeTag("images", false, xmlBuild);
        }
	
        writeTag("items", true, xmlBuild); // <items>

	    	// A null item list still writes an empty items element.
	    	if (itemArray != null) {
	    		for (PVOInventoryItem itemItem : itemArray) {
	    			pvoItem(db, _context, xmlBuild, itemItem, false, null, customerID);
	    		}
			}
	
		  writeTag("items", false, xmlBuild); // </items>
	    writeTag("inventory_room", false, xmlBuild); // </inventory_room>
	}
}
