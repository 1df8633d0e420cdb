package com.syrario.igcmobilemover.businesslogic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import com.syrario.igcmobilemover.datamodel.Location;
import com.syrario.igcmobilemover.datamodel.PhoneNumber;
import com.syrario.igcmobilemover.datamodel.pvo.PVODescriptions;
import com.syrario.igcmobilemover.datamodel.pvo.PVOHighValueInitials;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryCartonContent;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemComment;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemLocations;
import com.syrario.igcmobilemover.ui.utils.ImageDetails;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.kobjects.base64.Base64;

/**
 * Builds the XML for inventory items and locations as text. Each element is written by the caller
 * in a fixed order of open tag, content, then close tag.
 */
public class CustomerXML {

    /**
     * writeDamageLines looks up damage descriptions by code in this class-level list, not in the
     * list passed to it.
     */
    private static List<PVOItemDamage> damages;
    /**
     * writeDamageLines looks up location descriptions by code in this class-level list, not in the
     * list passed to it.
     */
    private static List<PVOItemLocations> locations;
    /**
     * This one formatter is shared by every call. The pattern gives the month without a leading
     * zero and a 12-hour clock followed by the AM/PM marker.
     */
    private static SimpleDateFormat f = new SimpleDateFormat("M-dd-yyyy hh:mm:ss a");

    /**
     * Writes one <item>, or one <carton_content> when cartonContent is true. With a null item it
     * writes only the bare element, plus the description when one is given. Items that are not
     * carton content recurse into their contents once, so nesting never goes deeper than one
     * level.
     */
    private static void pvoItem(SQLiteDatabase db, Context context, StringBuilder sb, PVOInventoryItem item, boolean cartonContent, String cartonContentDescription, long inventoryID) {
        StringBuilder itemTag;
        if (cartonContent) {
            itemTag = new StringBuilder("carton_content");
        } else {
            itemTag = new StringBuilder("item");
        }

        // Attributes go on the open tag only, so they are built before writeTag. A null item gets
        // a tag with no attributes.
        if (item != null) {
            itemTag.append(" is_carton=\"");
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
            // The same cost > 0 test decides whether pvoHighValue writes <high_value>, so the
            // attribute and the element always agree.
            itemTag.append(item.getHighValueCost() > 0 ? "true" : "false");
            itemTag.append("\"");
            // is_provided is only written for CP items.
            if (item.getIsCP()) {
                itemTag.append(" is_provided=\"");
                itemTag.append(item.getIsCPProvided() ? "true" : "false");
                itemTag.append("\"");
            }

        }
        // The attribute string is passed as the tag name. The close tag at the end of this method
        // uses the bare name, which must match the one chosen here.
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
        // For carton content this falls between article_name and quantity. It is written even when
        // the detail item is null.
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
            // has_dimensions is only emitted when it is true. Items without dimensions get none of
            // the dimension elements.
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
            // A null lot becomes empty and is right-padded with zeros to 7 characters. For
            // example, lot "123" with item number "45" gives barcode "1230000045". A lot longer
            // than 7 characters is kept as it is.
            String lotNumber = item.getLotNumber() == null ? "" : item.getLotNumber();
            //pad the lot number to 7 characters
            while (lotNumber.length() < 7) {
                lotNumber += "0";
            }
            sb.append(protectSpecialCharacters(lotNumber + item.getItemNumber()));
            writeTag("barcode", false, sb);
            writeTag("tag_color", true, sb);
            // The stored color ID is turned into its text form through the database.
            sb.append(BusinessRulesPVO.getPVOTagColorFromID(db, item.getTagColor()));
            writeTag("tag_color", false, sb);

            //comment
            List<PVOItemComment> comments = BusinessRulesPVO.getAllPVOItemCommentsForItem(db, item.getPVOItemID());

            // <comments> is always written, even when empty. Each comment carries its type and
            // note as attributes.
            writeTag("comments", true, sb);
            for (PVOItemComment com : comments) {
                writeTag("comment type=\"" + com.getCommentType() + "\" note=\"" + protectSpecialCharacters(com.getComment()) + "\"", true, sb);
                writeTag("comment", false, sb);
            }
            writeTag("comments", false, sb);

            // A year or odometer of zero or less is left out. The text fields below are left out
            // only when null, so empty strings still produce an empty element. Packer initials are
            // the exception and are also left out when empty.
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

            // The same reason is written under both deleted_reason and void_reason.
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
                // Only top-level items reach this call, because carton contents pass
                // cartonContent=true. That stops the recursion.
                pvoCartonContents(db, context, sb, item, inventoryID);
            }

            //images for items go after the carton contents and before the damages

            if (AppFunctionality.addImageLocationsToXML(context)) {
                List<ImageDetails> imagesList;
                // Inventory ID -1 and image types 1 and 8 are used, keyed by this item's ID.
                imagesList = BusinessRules.getImages(db, (long) -1, new short[]{1, 8}, item.getPVOItemID());
                writeTag("images", true, sb);
                for (ImageDetails imageDetails : imagesList) {
                    java.io.File file = new java.io.File(imageDetails.getPath());

                    // Images whose file is gone from disk are skipped. Only the file name is
                    // written, not the full path.
                    if (file.exists()) {
                        StringBuilder locationTagBuilder = new StringBuilder();
                        locationTagBuilder.append("image");
                        locationTagBuilder.append(" location=\"");
                        locationTagBuilder.append(file.getName());
                        locationTagBuilder.append("\"");
                        locationTagBuilder.append(" photoType=\"");
                        locationTagBuilder.append(imageDetails.getImageType());
                        locationTagBuilder.append("\"");
                        // Type 8 images are the only ones given a description.
                        if (imageDetails.getImageType() == 8) {
                            locationTagBuilder.append(" description=\"" + "Dest." + "\"");
                        }
                        writeTag(locationTagBuilder.toString(), true, sb);
                        writeTag("image", false, sb);
                    }
                }
                // When the feature is on, <images> is written even if no image survives.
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

    /**
     * Writes nothing at all when the item has no carton contents.
     */
    private static void pvoCartonContents(SQLiteDatabase db, Context context, StringBuilder sb, PVOInventoryItem item, long inventoryID) {
        List<PVOInventoryCartonContent> inCartons = BusinessRulesPVO.getCartonContentsForItem(db, item.getPVOItemID(), inventoryID);
        if (inCartons.size() > 0) {

            writeTag("carton_contents", true, sb);
            for (PVOInventoryCartonContent cc : inCartons) {
                PVOInventoryItem ol = cc.getDetail();
                // A delivered carton marks each of its contents delivered. This changes the detail
                // object itself, which then shows up in its is_delivered attribute.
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

    /**
     * Two passes are made: damages recorded at load, then unload damages. Each pass adds its own
     * inventory_damage elements and adds nothing when no record exists.
     */
    private static void pvoItemDamages(SQLiteDatabase db, StringBuilder sb, long PVOItemID, long inventoryID) {

        //now test for damages
        List<PVOItemDamage> damages = BusinessRulesPVO.getPVOItemDamages(db, false, inventoryID);
        List<PVOItemLocations> locations

                = BusinessRulesPVO.getPVOItemLocations(db, false, inventoryID);

        // The local lists fetched above shadow the class-level fields of the same names. They are
        // the ones handed to getDamageLines for grouping.
        PVOInventoryDamage invD = BusinessRulesPVO.getPVOInventoryDamages(db, PVOItemID);

        writeDamageLines(invD, sb, damages, locations);
        invD = BusinessRulesPVO.getPVOInventoryUnloadDamages(db, PVOItemID);
        writeDamageLines(invD, sb, damages, locations);
    }

    private static void writeDamageLines(PVOInventoryDamage invD, StringBuilder sb, List<PVOItemDamage> damages, List<PVOItemLocations> locations) {
        // No damage record for this stage means no output.
        if (invD == null) {
            return;
        }
        List<PVOInventoryDamage.DamageLine> lines = invD.getDamageLines(locations, damages);
        for (PVOInventoryDamage.DamageLine aLine : lines) {
            writeTag("inventory_damage", true, sb);
            for (PVOItemDamage ol : aLine.damages) {

                // Null entries in a line are skipped rather than written as empty tags.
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
            // A null or NONE type is reported as Loading. Any type not matched below leaves
            // process_type empty.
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
        // Same test as the is_high_value attribute. Items with no cost get no <high_value>
        // element.
        if (item.getHighValueCost() > 0) {
            PVOHighValueInitials shipperInitialsOrigin = null;
            PVOHighValueInitials packerInitialsOrigin = null;
            PVOHighValueInitials shipperInitialsDest = null;

            //only grab the initials if we are suppose to
            if (AppFunctionality.grabHighValueInitials()) {
                // The results for codes 100, 200 and 300 are written below as OriginPacker,
                // OriginShipper and DestinationShipper.
                packerInitialsOrigin = BusinessRulesPVO.getPVOHighValueInitial(db, (short) 100, item.getPVOItemID());
                shipperInitialsOrigin = BusinessRulesPVO.getPVOHighValueInitial(db, (short) 200, item.getPVOItemID());
                shipperInitialsDest = BusinessRulesPVO.getPVOHighValueInitial(db, (short) 300, item.getPVOItemID());
            }
            writeTag("high_value", true, sb);

            writeTag("cost", true, sb);
            // Gives two decimals with no forced leading zero. For example, 1234.5 becomes
            // "1234.50" and 0.5 becomes ".50".
            DecimalFormat cost = new DecimalFormat("#.00");
            sb.append(cost.format(item.getHighValueCost()));
            writeTag("cost", false, sb);
            if (packerInitialsOrigin != null) {
                byte[] image = BusinessRulesPVO.cropAllBlackContent(BusinessRulesPVO.getImageFromFile(packerInitialsOrigin.getFileName()));
                // An initial whose image cannot be loaded or cropped is left out entirely, date
                // included.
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
        List<PVODescriptions> descriptions = BusinessRulesPVO.getDescriptions(db, PVOItemID, inventoryID);
        // A null or empty list writes nothing. A list with no selected symbols still writes an
        // empty <descriptive_symbols>.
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

    /**
     * Writes <origin_info> for location type 1 and <dest_info> for any other type. Address fields
     * that are null are left out.
     */
    private static void locationInfoToXml(
            SQLiteDatabase db,
            Context context,
            StringBuilder sb, Location location,
            long inventoryID,
            List<PhoneNumber> phoneNumbers) {
        sb.append(location.getLocationType() == 1 ? "<origin_info>" : "<dest_info>");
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
            // Location images are type 4, keyed by the location type rather than by an ID.
            imagesList = BusinessRules.getImages(db, inventoryID, (short) 4, location.getLocationType());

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
                    // The description starts as Origin for type 1, Destination for type 3, or the
                    // location name otherwise. Address1 and the zip are then appended when
                    // present.
                    if (location.getLocationType() == 1) {
                        description = "Origin";
                    } else if (location.getLocationType() == 3) {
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
        // The close tag must use the same type test as the open tag above.
        sb.append(location.getLocationType() == 1 ? "</origin_info>" : "</dest_info>");


    }
}
