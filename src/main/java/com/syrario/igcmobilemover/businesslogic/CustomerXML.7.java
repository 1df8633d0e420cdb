package com.syrario.igcmobilemover.businesslogic;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.Time;
import android.util.Log;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.datamodel.CubeSheet;
import com.syrario.igcmobilemover.datamodel.Image;
import com.syrario.igcmobilemover.datamodel.Item;
import com.syrario.igcmobilemover.datamodel.RoomSummary;
import com.syrario.igcmobilemover.datamodel.SurveyedItem;
import com.syrario.igcmobilemover.ui.utils.ImageDownload;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CustomerXML
{
	private static class SurveyedItemFromXML extends SurveyedItem
	{
		private long imageId;
	}
	
	
	private static class cubeSheetRoomFromXML
	{
		RoomSummary summary = new RoomSummary();
		private long imageId;
		private List<SurveyedItemFromXML> items = new ArrayList<SurveyedItemFromXML>();
	}
	
	
	private static class cubeSheetFromXMLResults
	{
		List<cubeSheetRoomFromXML> rooms = new ArrayList<cubeSheetRoomFromXML>();
	}
	
	
	private static cubeSheetFromXMLResults cubeSheetFromXML(SQLiteDatabase db, XmlPullParser parser, long cubeSheetID)
	{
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
											// A value that is not a number leaves imageId at 0,
											// and insertSurveyedRoom then downloads no room image.
											room.imageId = Long.parseLong(parser.getAttributeValue(i));
										}
										catch (Exception e)
										{
										}
										// Only the first image_id attribute is read.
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
							// The item reader consumes everything up to its closing item tag, so
							// the step at the end of this loop moves past that tag.
							SurveyedItemFromXML item = cubeSheetItemFromXMLResult(parser);
							if (item != null && item.getItemName() != null)
							{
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
								// Duplicates are matched on the resolved item id, so this must run
								// after the id lookup above. Only the four counts are summed;
								// cube, weight and image id of the later entry are dropped.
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
						// Results are returned only on the closing cube_sheet tag. Reaching the
						// end of the document or any exception returns null, not the rooms read so
						// far.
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
	
	
	/**
	 * Expects the parser on the item start tag, so the first pass creates the item. Returns null
	 * if the document ends first or an exception is thrown.
	 */
	private static SurveyedItemFromXML cubeSheetItemFromXMLResult (XmlPullParser parser)
	{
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
							// A self-closing <cube/> has no text. Advancing onto its end tag lets
							// the loop's own next() step past it, and the cube keeps its default.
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
								// An empty element gives null text, so parsing throws and the
								// count keeps its default; the same holds for the other numeric
								// fields here.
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
									// Null text from an empty element throws here; the inner catch
									// skips it and the loop goes on.
									item.setCrate(parser.getText().equalsIgnoreCase("true"));
								}
								else if (name.equals("has_weight"))
								{
									// has_weight and carton are consumed but not stored. The
									// carton flag is derived from carton_cp or carton_pbo when
									// writing.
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
		// Image ids 1 to 4 are each requested with type 4, and every download is stored under its
		// loop index as the location number.
		for (int i=1;i<5;i++)
		{
			List<ImageDownload> idList = SyncPVODataAdapter.downloadImages(i, (short)4, img, al, atlasType, MMApplication.getAppContext());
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
		long roomID = BusinessRules.getRoomID(room.summary.getRoomName(), associationID);
		
		if (room.imageId > 0)
		{
			// Type 2 is used for room images and type 1 for item images in insertSurveyedItem.
			List<ImageDownload> idList = SyncPVODataAdapter.downloadImages(room.imageId, (short)2, img, al, atlasType, MMApplication.getAppContext());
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
			// Existing items are read once per room and shared by all of its items.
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
			// replace removes every "CTN " in the name, not only the leading one. For example "CTN
			// Box CTN Lid" becomes "BoxLid".
			item.setItemName(item.getItemName().replace("CTN ", ""));
		}
		
		// Ids already resolved while parsing are kept. Only items still at 0 or below are looked
		// up by name here.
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
		
		boolean found = false;
		if (checkExisting && existingItems != null)
		{
			// If several existing rows share the item id, the last one's surveyed item id is used.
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
			// -1 marks a new row; the found flag passed to saveSurveyedItem tells an update from
			// an insert.
			item.setSurveyedItemId(-1L);
		}
		
		item.setDirty(true);
		BusinessRules.saveSurveyedItem(db, item, associationID, cubeSheetID, roomID, found);
		
		// This runs after saveSurveyedItem because the image is linked through getSurveyedItemId,
		// which is still -1 here for a new item before the save.
		if (item.imageId > 0)
		{
			List<ImageDownload> idList = SyncPVODataAdapter.downloadImages(item.imageId, (short)1, img, al, atlasType, MMApplication.getAppContext());
			for (ImageDownload id : idList)
			{
				File imageFile = AndroidUtils.getNewSysTimeFilePathForImages();
				BusinessRulesPVO.saveImageToFile(id.getImage(), imageFile);
				
				BusinessRules.saveItemImage(db, item.getSurveyedItemId(), imageFile.getAbsolutePath(), false);
			}
		}
	}
	
	
	public static List<ImageDownload> parseImages(XmlPullParser parser)
	{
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
								// The entry was already added when <image> opened, so a failed
								// decode leaves it in the list with no bitmap.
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
		List<ImageDownload> images = new ArrayList<ImageDownload>();

		// Concatenating with "" turns a null argument into the text "null", which has no image
		// tag, so null input gives an empty list.
		String xml = "" + xmlWhole;
		
		int location1 = xml.indexOf("<image>");
		int location2 = -1;
		while (location1 != -1)
		{
			location2 = xml.indexOf("</image>");
			if (location2 != -1)
			{
				// An entry with no content between its tags ends the scan, so any later entries
				// are not read.
				if (location2 > (location1 + 7))
				{
					String imageXML = xml.substring(location1 + 7, location2);
					
					ImageDownload image = new ImageDownload();
					image.setImage(parseImageData(imageXML));
					image.setImageId(parseImageId(imageXML));

					// Entries whose bitmap could not be decoded or whose id is missing or not a
					// number are dropped. The parser-based overload keeps such entries.
					if (image.getImage() != null && image.getImageId() != -1)
					{
						images.add(image);
					}
					
					// Skips past the closing tag: 7 is the length of "<image>" and 7 + 1 is the
					// length of "</image>", so the next search starts after this entry.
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
					// Requires non-empty content between the tags; otherwise null is returned.
					if (location2 > (location1 + key.length()))
					{
						String data = xml.substring(location1 + key.length(), location2);
						
						byte[] decodedString = Base64.decode(data);
						Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
						return decodedByte;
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
		// -1 means missing, empty or not a number, and parseImages(String) checks for it.
		return -1;
	}
	
		
	private static void cubeSheetToXml(SQLiteDatabase db, StringBuilder builder, CubeSheet sheet, List<RoomSummary> rooms)
	{
		builder.append("<cube_sheet>");

		// With no rooms the sheet is written as an empty cube_sheet element.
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
						// Items with zero shipping and zero not shipping are left out of the
						// export.
						if (item.getShipping() != 0 || item.getNotShipping() != 0)
						{
							builder.append("<item>");						
						
							builder.append("<article_name>");
							builder.append(CustomerXML.protectSpecialCharacters(item.getItemName()));
							builder.append("</article_name>");
							
							// A cube override takes precedence over the item's own cube.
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
								
								// has_weight is written only together with a weight override.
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
							// The combined carton flag is true when either carton kind is set.
							if (item.isCartonCP() || item.isCartonPBO())
							{
								builder.append("<carton>true</carton>");
							}
							builder.append("</item_attribs>");
							
							if (item.isCrate())
							{
								builder.append("<dimensions>");
								builder.append("<length>");
								// Null dimensions are written as 0, and the others are cut to
								// whole numbers.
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
							
							if (item.getComment() != null && !item.getComment().contentEquals(""))
							{								
								// The date written is the time of export, not the time the comment
								// was made.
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
		StringBuilder xml = new StringBuilder();

		xml.append("<AtlasSync>");
		
		// A null or empty list gives just the empty AtlasSync element.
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
		StringBuilder builder = new StringBuilder();
		
		builder.append("<AtlasSync>");
		
		builder.append("<entry shipment_id='");
		builder.append(shipmentID);
		builder.append("'>");
		
		for (Image image : images)
		{
			File file = new File(image.getPath());
			// Images whose file is no longer on disk are left out of the list.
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
	

	public static String getImageInformationXML(Image image, String customerAssociationId, boolean isAtlas) 
	{
		return getImageInformationXML(image, customerAssociationId, null, isAtlas);
	}


	public static String getImageInformationXML(Image image, String customerAssociationId, String agencyCode, boolean isAtlas) 
	{
		StringBuilder builder = new StringBuilder();
		
		File file = new File(image.getPath());
		
		// The root element is AtlasSync or MMSync depending on isAtlas.
		builder.append(isAtlas ? "<AtlasSync>" : "<MMSync>");
		builder.append("<images>");
		builder.append("<entry>");
		
		builder.append("<survey_id>");
		builder.append(customerAssociationId);
		builder.append("</survey_id>");
		builder.append("<location_type>");
		// Type 4 is labelled Locations; every other type is sent as Surveyed Items.
		builder.append((image.getImageType() == 4 ? "Locations" : "Surveyed Items"));
		builder.append("</location_type>");
		builder.append("<image_id>");
		builder.append(image.getImageId());
		builder.append("</image_id>");
		builder.append("<path>");
		// Only the file name is sent, never its directory.
		builder.append(CustomerXML.protectSpecialCharacters(file.getName()));		
		builder.append("</path>");		
		
		// agency_code is written only when a non-empty code is given.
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

	
	/**
	 * Null becomes an empty string, so callers can pass missing names and comments.
	 */
	public static String protectSpecialCharacters(String str)
	{
		if (str == null)
		{
			return "";
		}
		return AndroidUtils.formatStringForXML(str);
	}
}
