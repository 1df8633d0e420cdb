package com.syrario.igcmobilemover.businesslogic;
import android.content.Context;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Item;
import com.syrario.igcmobilemover.datamodel.pvo.PVOCartonContents;
import com.syrario.igcmobilemover.datamodel.pvo.PVODescriptions;
import com.syrario.igcmobilemover.datamodel.pvo.PVODimensionUnitTypes;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemComment;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemLocations;
import com.syrario.igcmobilemover.exceptions.PVODatabaseInsertException;
import java.util.ArrayList;
import java.util.List;
import org.xmlpull.v1.XmlPullParser;

public class CustomerXML {
	/**
	 * These header values are static. Each call to getPVOReceiveFromXML resets them, so they hold
	 * only the most recent parse.
	 */
	public static String inventoryType = null;
	public static String inventoryLoadType = null;
	public static String inventoryUnloadType = null;
	public static String inventoryReceivedFromType = null;
	
	public static int mproWeight = 0;
	public static int sproWeight = 0;
	public static class PVOInventoryItemContainer {
		
		public PVOInventoryItemContainer(){
			item = new PVOInventoryItem();
			descriptions = new ArrayList<PVODescriptions>();
			contents = new ArrayList<PVOCartonContentsContainer>();
			damages = new ArrayList<PVOInventoryItemDamageContainer>();
			comments = new ArrayList<PVOItemComment>();
		}
		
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
	};
	
	public static class PVOCartonContentsContainer 
	{
		public PVOCartonContentsContainer(){
			contents = new PVOCartonContents();
			detail = null;
		}
		
		public PVOCartonContents contents;
		public PVOInventoryItemContainer detail;
	};
	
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
	};
	
	private static List<PVOItemLocations> locations;
	
	/**
	 * Returns every item found inside items elements of the inventory section. Parser and lookup
	 * failures are rethrown as RuntimeException.
	 */
	public static ArrayList<PVOInventoryItemContainer> getPVOReceiveFromXML(Context context, XmlPullParser parser, long surveyID)
	{
		long folderID = -1;
		long lastFolderID = -1;
		boolean foundInv = false;
		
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
						
						// Tags before pvo_driver_inventory are ignored. After it, every recognised
						// tag is read from anywhere in the rest of the document.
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
								// An unknown room name is added to the survey. Items take the room
								// of the latest inventory_room, or -1 if none has appeared yet.
								folderID = BusinessRules.getRoomID(r, surveyID);
								if(folderID == -1){
									folderID = BusinessRules.addRoom(MMDatabaseHelper.getSurveyDb(), r, surveyID);
								}
								lastFolderID = folderID;
							}
						} else if (lN.equalsIgnoreCase("items")){
							while(true){
								parserState = parser.next();
								// The loop stops only at a closing items tag. Every other event
								// starts one call, which scans to the next item tag and returns
								// one event past its closing tag.
								if(parserState == XmlPullParser.END_TAG && (parserState != XmlPullParser.END_TAG || parser.getName().equalsIgnoreCase("items")))
									break;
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
	 * is appended to desc. It returns, with the parser one event past the closing tag, at </item>
	 * or (for cartons) </carton_content>.
	 */
	private static PVOInventoryItemContainer getPVOInventoryItemFromXML(Context context, XmlPullParser parser, long folderID, boolean carton, StringBuilder desc, long surveyID){
		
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
						
						// Every later child tag writes into itm, so it must follow an item or
						// carton_content start tag. Otherwise the null itm ends in a
						// RuntimeException.
						if(lN.equalsIgnoreCase("item") || (carton && lN.equalsIgnoreCase("carton_content"))){
							// Carton details get no contents list. They never read a nested
							// carton_contents, because that branch requires carton to be false.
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
							// The description is stored before the lookup. An ID of zero or less
							// means the name is not in the survey yet, so it is added under the
							// current room.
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
							// Missing or empty quantity and cost become 0. Other non-numeric text
							// throws.
							itm.item.setQuantity(s == null || s.contentEquals("") ? 0 : Integer.parseInt(s));
						} else if (lN.equalsIgnoreCase("barcode")){
							parserState = parser.next();
							// An empty barcode element moves straight to END_TAG, so text is read
							// only when a TEXT event follows.
							if(parserState == XmlPullParser.TEXT){
								s = parser.getText();
								// A barcode longer than three characters is split, and each part
								// is used only if that field is still empty. For example,
								// "1234567" gives item number "567" and lot number "1234".
								// Explicit lot_number and item_number tags win in either order,
								// because they always overwrite.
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
						    
						    PVOItemComment comment = new PVOItemComment();
						    boolean add = true;
						    
						    String att = parser.getAttributeValue(null, "type");
						    if(att != null){
						        // Type "Loading" maps to 0 and "Unloading" to 1; any other type
						        // must be an integer. A missing or non-numeric type drops the
						        // comment entirely. The text comes from the note attribute,
						        // defaulting to "".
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
								// Missing or empty text sets the fixed ID 6 rather than looking up
								// a colour.
								itm.item.setTagColor(6L);
							} else {
								itm.item.setTagColor(BusinessRulesPVO.getPVOTagColorIDFromColor(s));
							}
						} else if (!carton && lN.equalsIgnoreCase("carton_contents")){
							while(true){
								parserState = parser.next();
								if(parserState == XmlPullParser.END_TAG && (parserState == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("carton_contents")))
									break;
								
								if(parserState == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("carton_content")){
									PVOCartonContentsContainer cc = new PVOCartonContentsContainer();
									StringBuilder sb = new StringBuilder();
									// The recursive call appends each description tag's text to sb
									// with no separator. The joined text is both the description
									// and the key for getting or inserting the carton content ID.
									cc.detail = getPVOInventoryItemFromXML(context, parser, folderID, true, sb, surveyID);
									cc.contents.setCartonContentDescription(sb.toString());
									cc.contents.setCartonContentID(BusinessRulesPVO.getOrInsertPVOCartonContentIDFromName(sb.toString()));
									itm.contents.add(cc);
								}
							}
						} else if (lN.equalsIgnoreCase("descriptive_symbols")){
							while(true){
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
							// The container is added before its children are read, so an empty
							// inventory_damage element still yields an entry with type NONE and no
							// damages or locations.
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
									// Damages whose code is missing or blank are dropped, but
									// their locations are still kept.
									if(id.getDamageCode() != null && !id.getDamageCode().trim().contentEquals("")) // skip damages without a code
										idc.damages.add(id);
								}
								
								if(parserState == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("location")){
									PVOItemLocations locs = new PVOItemLocations();
									String code = parser.getAttributeValue(null, "code");
									// A location code containing "s" is lowercased, stripped of
									// every parenthesis and every "s", then rewrapped. For
									// example, "S12" becomes "(12s)" and "(3s)" stays "(3s)".
									// Codes without "s" are stored unchanged, and null stays null.
									if(code != null && code.toLowerCase().contains("s")) {
										code = "(" + code.toLowerCase().replace("(", "").replace(")", "").replace("s", "") + "s)";
									}
									locs.setLocationCode(code);
									locs.setLocationDescription(parser.getAttributeValue(null, "description"));
									idc.locations.add(locs);
								}
								
								if(parserState == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("process_type")){
									parserState = parser.next();
									String proc = parser.getText();
									// Missing, empty or "loading" text means LOADING. Unrecognised
									// text leaves the type as it was.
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
							itm.item.setHighValueCost(s == null || s.contentEquals("") ? 0 : Float.parseFloat(s));
						} else if (lN.equalsIgnoreCase("length")){
							parserState = parser.next();
							s = parser.getText();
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
								// The flag is only ever ORed in, so once one tag says true, later
								// tags cannot clear it.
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
						
						if(n == null){
							break;
						} else if(n.equalsIgnoreCase("item")){
							// The parser moves past the closing tag before returning, so the
							// caller's next() starts after this element.
							parser.next();
							return itm;
						} else if (carton && n.equalsIgnoreCase("carton_content")){
							parser.next();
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
		
		// Reached at END_DOCUMENT or after a database insert failure. The result may be partly
		// filled, or null if no item tag was seen.
		return itm;
		
	}

}
