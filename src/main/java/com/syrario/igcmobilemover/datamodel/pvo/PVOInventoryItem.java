/*
 * Holds one inventory item of a load: its IDs, tag color, barcode parts, flags, dimensions, weight
 * and cube, vehicle and gun details, packer initials and void reason. The getters and setters do
 * no checks, and persistence goes through BusinessRulesPVO, which is given this object or its
 * PVOItemID. save writes the whole item under a change-tracking mode, delete removes the loading
 * comment and then the row, and voidItem records the reason here and in the database.
 * getQuickSummaryText merges the fields with survey-database lookups into a multi-line text.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReceivableDamageDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReceivableDescriptionsDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Item;

import java.util.List;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOChangeTrackingDao;

/**
 * Overrides the save and delete of BasePVODataModel; getQuickSummaryText reads these fields back
 * through their getters.
 */
public class PVOInventoryItem extends BasePVODataModel {

	private long PVOItemID;
	private long PVOLoadID;
	private long ItemID;
	private long RoomID;
	private long TagColor;
	/**
	 * Starts at 1, and the summary prints Quantity only when it is above 1, so the default never
	 * shows.
	 */
	private int Quantity = 1;
	private String LotNumber;
	private String ItemNumber;
	/**
	 * The summary prints the void reason only while this flag is true; voidItem does not set it.
	 */
	private boolean ItemIsDeleted;
	private boolean ItemIsDeliver;
	private boolean CartonContents;
	private float HighValueCost;
	private boolean NoExceptions;
	/**
	 * Stays null until a unit type is set; getDimensionUnitType then returns 0 instead of an ID.
	 */
	private PVODimensionUnitTypes DimensionUnitType = null;
	private int Width;
	private int Length;
	private int Height;
	private boolean HasDimensions;
	private boolean InventoriedAfterSignature;
	private String deletedReason;
	private String RoomDescription;
	private String ItemDescription;

	private int year;
	private String make;
	private String modelNumber;
	private String serialNumber;
	private int odometer;
	private String caliberOrGauge;

	/**
	 * Weight and cube each appear in the summary only when they are above 0.
	 */
	private int _weight;
	private double _cube;

	private String packerInitials;
	private boolean isReceived;

	private long pvoInventoryContentID;
	private boolean isCP = false;
	private boolean isPBO = false;
	private boolean isCrate = false;
	private boolean isVehicle = false;
	private boolean isCONS = false;
	/**
	 * Read through getIsMRPO and written through setIsMPRO.
	 */
	private boolean isMPRO = false;
	private boolean isSPRO = false;
	private boolean isGun = false;
	private boolean isElectronic = false;
	/**
	 * The only flag here that defaults to true; every other boolean flag starts false.
	 */
	private boolean isCPProvided = true;
	private boolean doneWorking;
	private boolean lockedItem;
	
	private int weightType;

	public boolean getIsCP() {
		return isCP;
	}
	
	public boolean getIsPBO() {
		return isPBO;
	}
	
	public boolean getIsCrate() {
		return isCrate;
	}
	
	public boolean getIsVehicle() {
		return isVehicle;
	}
	
	public boolean getIsGun() {
		return isGun;
	}
	
	public boolean getIsElectronic() {
		return isElectronic;
	}
	
	public void setIsCP(boolean isCP) {
		this.isCP = isCP;
	}
	
	public void setIsPBO(boolean isPBO) {
		this.isPBO = isPBO;
	}
	
	public void setIsCrate(boolean isCrate) {
		this.isCrate = isCrate;
	}
	
	public void setIsVehicle(boolean isVehicle) {
		this.isVehicle = isVehicle;
	}
	
	public void setIsGun(boolean isGun) {
		this.isGun = isGun;
	}
	
	public void setIsElectronic(boolean isElectronic) {
		this.isElectronic = isElectronic;
	}

	/**
	 * @return the pVOItemID
	 */
	public long getPVOItemID() {
		return PVOItemID;
	}

	/**
	 * @param pVOItemID
	 *            the pVOItemID to set
	 */
	public void setPVOItemID(long pVOItemID) {
		PVOItemID = pVOItemID;
	}

	/**
	 * @return the pVOLoadID
	 */
	public long getPVOLoadID() {
		return PVOLoadID;
	}

	/**
	 * @param pVOLoadID
	 *            the pVOLoadID to set
	 */
	public void setPVOLoadID(long pVOLoadID) {
		PVOLoadID = pVOLoadID;
	}

	/**
	 * @return the itemID
	 */
	public long getItemID() {
		return ItemID;
	}

	/**
	 * @param itemID
	 *            the itemID to set
	 */
	public void setItemID(long itemID) {
		ItemID = itemID;
	}

	/**
	 * @return the roomID
	 */
	public long getRoomID() {
		return RoomID;
	}

	/**
	 * @param roomID
	 *            the roomID to set
	 */
	public void setRoomID(long roomID) {
		RoomID = roomID;
	}

	/**
	 * @return the tagColor
	 */
	public long getTagColor() {
		return TagColor;
	}

	/**
	 * @param tagColor
	 *            the tagColor to set
	 */
	public void setTagColor(long tagColor) {
		TagColor = tagColor;
	}

	/**
	 * @return the cartonContents
	 */
	public boolean getCartonContents() {
		return CartonContents;
	}

	/**
	 * @param cartonContents
	 *            the cartonContents to set
	 */
	public void setCartonContents(boolean cartonContents) {
		CartonContents = cartonContents;
	}

	/**
	 * @return the noExceptions
	 */
	public boolean isNoExceptions() {
		return NoExceptions;
	}

	/**
	 * @param noExceptions
	 *            the noExceptions to set
	 */
	public void setNoExceptions(boolean noExceptions) {
		NoExceptions = noExceptions;
	}

	/**
	 * @return the quantity
	 */
	public int getQuantity() {
		return Quantity;
	}

	/**
	 * @param quantity
	 *            the quantity to set
	 */
	public void setQuantity(int quantity) {
		Quantity = quantity;
	}

	/**
	 * @return the lotNumber
	 */
	public String getLotNumber() {
		return LotNumber;
	}

	/**
	 * @param lotNumber
	 *            the lotNumber to set
	 */
	public void setLotNumber(String lotNumber) {
		LotNumber = lotNumber;
	}

	/**
	 * @return the itemNumber
	 */
	public String getItemNumber() {
		return ItemNumber;
	}

	/**
	 * @param itemNumber
	 *            the itemNumber to set
	 */
	public void setItemNumber(String itemNumber) {
		ItemNumber = itemNumber;
	}

	/**
	 * @return the formattedBarcode
	 */
	public String getFormattedBarcode() {
		// A null lot or item number counts as empty, so the result is never null and is at least
		// 10 characters long.
		StringBuilder formattedBarcode = new StringBuilder();
		formattedBarcode.append(getLotNumber() == null ? "" : getLotNumber());
		formattedBarcode.append((getItemNumber() == null ? "" : getItemNumber()));

		// Pad the item number part with leading zeros up to 10 characters in total
		while (formattedBarcode.length() < 10) {
			// The zeros go in right after the lot part, so they pad the item number; for example
			// lot "AB" and item "12" give "AB00000012". With a null lot they go at the front.
			formattedBarcode.insert(getLotNumber() == null ? 0 : getLotNumber().length(), "0");
		}

		return formattedBarcode.toString();
	}

	/**
	 * @return the itemIsDeleted
	 */
	public boolean isItemIsDeleted() {
		return ItemIsDeleted;
	}

	/**
	 * @param itemIsDeleted
	 *            the itemIsDeleted to set
	 */
	public void setItemIsDeleted(boolean itemIsDeleted) {
		ItemIsDeleted = itemIsDeleted;
	}

	/**
	 * @return the itemIsDeliver
	 */
	public boolean isItemIsDeliver() {
		return ItemIsDeliver;
	}

	/**
	 * @param itemIsDeliver
	 *            the itemIsDeliver to set
	 */
	public void setItemIsDeliver(boolean itemIsDeliver) {
		ItemIsDeliver = itemIsDeliver;
	}

	/**
	 * @return the highValueCost
	 */
	public float getHighValueCost() {
		return HighValueCost;
	}

	/**
	 * @param highValueCost
	 *            the highValueCost to set
	 */
	public void setHighValueCost(float highValueCost) {
		HighValueCost = highValueCost;
	}

	
	public boolean save(int saveMode) {
		// Success means savePVOInventoryItem returned a positive value; saveMode is passed through
		// as given.
		return BusinessRulesPVO.savePVOInventoryItem(this, saveMode) > 0;
	}
	
	@Override
	public boolean save() {
		// Same as save(int) with the mode fixed to PVOChangeTrackingDao.PVO_DATA_LOAD_ITEMS.
		return BusinessRulesPVO.savePVOInventoryItem(this, PVOChangeTrackingDao.PVO_DATA_LOAD_ITEMS) > 0;
	}

	@Override
	public boolean delete() {
		
		// Remove the item's loading comment first
		BusinessRulesPVO.deletePVOItemCommentByType(MMDatabaseHelper.getSurveyDb(), this.getPVOItemID(), 0);
		
		// The literal 0 above is the value of PVOItemComment.COMMENT_TYPE_LOADING. Only the item
		// deletion decides the result, because the outcome of the comment deletion is not checked.
		return (BusinessRulesPVO.deletePVOInventoryItem(MMDatabaseHelper.getSurveyDb(), this.getPVOItemID()));
	}
	
	/**
	 * Marks the inventory item as void with the given reason.
	 * @return True if the item was successfully voided otherwise false.
	 */
	public boolean voidItem(String deletedReason) {
		// The reason is stored on this object before the database call, so it stays set even when
		// voiding returns false.
		this.setDeletedReason(deletedReason);
		return BusinessRulesPVO.voidPVOInventoryItem(this.getPVOItemID(), deletedReason);
	}

	/**
	 * @return the roomDescription
	 */
	public String getRoomDescription() {
		return RoomDescription;
	}

	/**
	 * @param roomDescription
	 *            the roomDescription to set
	 */
	public void setRoomDescription(String roomDescription) {
		RoomDescription = roomDescription;
	}

	/**
	 * @return the itemDescription
	 */
	public String getItemDescription() {
		return ItemDescription;
	}

	/**
	 * @param itemDescription
	 *            the itemDescription to set
	 */
	public void setItemDescription(String itemDescription) {
		ItemDescription = itemDescription;
	}

	/**
	 * @return the year
	 */
	public int getYear() {
		return year;
	}

	/**
	 * @param year
	 *            the year to set
	 */
	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * @return the make
	 */
	public String getMake() {
		return make;
	}

	/**
	 * @param make
	 *            the make to set
	 */
	public void setMake(String make) {
		this.make = make;
	}

	/**
	 * @param modelNumber
	 *            the modelNumber to set
	 */
	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	/**
	 * @return the modelNumber
	 */
	public String getModelNumber() {
		return modelNumber;
	}

	/**
	 * @param serialNumber
	 *            the serialNumber to set
	 */
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * @return the serialNumber
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	/**
	 * @return the odometer
	 */
	public int getOdometer() {
		return odometer;
	}

	/**
	 * @param odometer
	 *            the odometer to set
	 */
	public void setOdometer(int odometer) {
		this.odometer = odometer;
	}

	/**
	 * @return the caliberOrGauge
	 */
	public String getCaliberOrGauge() {
		return caliberOrGauge;
	}

	/**
	 * @param caliberOrGauge
	 *            the caliberOrGauge to set
	 */
	public void setCaliberOrGauge(String caliberOrGauge) {
		this.caliberOrGauge = caliberOrGauge;
	}

	/**
	 * @param deletedReason the deletedReason to set
	 */
	public void setDeletedReason(String deletedReason) {
		this.deletedReason = deletedReason;
	}

	/**
	 * @return the deletedReason
	 */
	public String getDeletedReason() {
		return deletedReason;
	}
	
	public void setInventoriedAfterSignature(boolean InventoriedAfterSignature) {
		this.InventoriedAfterSignature = InventoriedAfterSignature;
	}

	public boolean getInventoriedAfterSignature() {
		return this.InventoriedAfterSignature;
	}
	
	public void setHasDimensions(boolean hasDimensions) {
		this.HasDimensions = hasDimensions;
	}

	public boolean getHasDimensions() {
		return this.HasDimensions;
	}
	
	public void setLength(int length) {
		this.Length = length;
	}

	public int getLength() {
		return this.Length;
	}
	
	public void setWidth(int width) {
		this.Width = width;
	}

	public int getWidth() {
		return this.Width;
	}
	
	public void setHeight(int height) {
		this.Height = height;
	}

	public int getHeight() {
		return this.Height;
	}
	
	public void setDimensionsUnitType(PVODimensionUnitTypes du) {
		this.DimensionUnitType = du;
	}

	public PVODimensionUnitTypes getDimensionsUnitType() {
		return this.DimensionUnitType;
	}
	
	public long getDimensionUnitType() {
		// Returns the ID of the unit type as a long, while getDimensionsUnitType returns the
		// object itself.
		return this.DimensionUnitType != null ? this.DimensionUnitType.gettypeID() : 0;
	}
	
	public void setWeight(int weight) {
		this._weight = weight;
	}

	public int getWeight() {
		return this._weight;
	}
	
	public void setCube(double cube) {
		this._cube = cube;
	}

	public double getCube() {
		return this._cube;
	}
	
	/**
	 * @param packerInitials the packerInitials to set
	 */
	public void setPackerInitials(String packerInitials) {
		this.packerInitials = packerInitials;
	}

	/**
	 * @return the packerInitials
	 */
	public String getPackerInitials() {
		return packerInitials;
	}
	
	/**
	 * @param isReceived the isReceived to set
	 */
	public void setIsReceived(boolean isReceived) {
		this.isReceived = isReceived;
	}

	/**
	 * @return the isReceived
	 */
	public boolean getIsReceived() {
		return isReceived;
	}
	
	public PVOInventoryItem() {
	}

	public long getPvoInventoryContentID() {
		return pvoInventoryContentID;
	}

	public void setPvoInventoryContentID(long pvoInventoryContentID) {
		this.pvoInventoryContentID = pvoInventoryContentID;
	}

	public boolean getIsCPProvided() {
		return this.isCPProvided;
	}

	public void setIsCPProvided(boolean isCPProvided) {
		this.isCPProvided = isCPProvided;
	}
	
	public boolean getIsMRPO() {
		return isMPRO;
	}

	public void setIsMPRO(boolean isMPRO) {
		this.isMPRO = isMPRO;
	}
	
	public boolean getIsSPRO() {
		return isSPRO;
	}

	public void setIsSPRO(boolean isSPRO) {
		this.isSPRO = isSPRO;
	}
	
	public boolean getIsCONS() {
		return isCONS;
	}

	public void setIsCONS(boolean isCONS) {
		this.isCONS = isCONS;
	}
	
	public boolean getDoneWorking() {
		return doneWorking;
	}

	public void setDoneWorking(boolean doneWorking) {
		this.doneWorking = doneWorking;
	}
	
	public boolean getLockedItem() {
		return lockedItem;
	}

	public void setLockedItem(boolean lockedItem) {
		this.lockedItem = lockedItem;
	}

	public String getQuickSummaryText(long sourceServer) {
		// Each part is added only when it has a value. A "\r\n" is put in front only when the text
		// is already non-empty, so there is no leading line break. sourceServer is used only for
		// the description and damage lookups.
		StringBuilder itemText = new StringBuilder("");

		Item item = null;
		try {
			// The item is looked up only for a positive ItemID. Any exception leaves item null, so
			// the summary has no Item line instead of failing.
			item = getItemID() > 0 ? BusinessRules.getItem(MMDatabaseHelper.getSurveyDb(), this.getItemID()) : null;
		} catch (Exception ex) {
			// Item lookup failures leave the item line out of the summary
		}
		
		if (item != null && item.getItemName() != null && !item.getItemName().isEmpty()) {
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Item: " + item.getItemName());
		}

		// Unlike the item lookup, the room and tag color lookups are not in a try, so an exception
		// from them goes to the caller.
		String roomName = getRoomID() > 0 ? BusinessRulesPVO.getRoomName(MMDatabaseHelper.getSurveyDb(), getRoomID()) : null;
		if (roomName != null && !roomName.isEmpty()) {
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Room: " + roomName);
		}

		String tagColor = this.getTagColor() > 0 ? BusinessRulesPVO.getPVOTagColorFromID(MMDatabaseHelper.getSurveyDb(), this.getTagColor()) : null;
		if (tagColor != null && !tagColor.isEmpty()) {
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Tag Color: " + tagColor);
		}
		
		// getFormattedBarcode never returns null or empty, so a Barcode line is always added.
		if (this.getFormattedBarcode() != null && !this.getFormattedBarcode().isEmpty()) {
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Barcode: " + this.getFormattedBarcode());
		}

		if (this.isItemIsDeleted() && this.getDeletedReason() != null && !this.getDeletedReason().isEmpty()) {
			// Line breaks in the reason become " \ " so that it fits on one summary line. "\r\n"
			// is replaced first so that a Windows break gives one separator, not two; for example
			// "a\r\nb" becomes "a \ b".
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Void Reason: " + this.getDeletedReason().replace("\r\n", " \\ ").replace("\r", " \\ ").replace("\n", " \\ "));
		}
		
		// With both IDs positive, descriptions and damages come from BusinessRulesPVO. The else
		// branch below handles a positive item ID with no positive load ID and reads them from the
		// receivable DAOs. With no positive item ID, neither set is shown.
		if (getPVOItemID() > 0 && getPVOLoadID() > 0) {
			List<PVODescriptions> descriptiveCodes = BusinessRulesPVO.getDescriptions(
					MMDatabaseHelper.getSurveyDb(), getPVOItemID(), sourceServer);

			if (descriptiveCodes != null && descriptiveCodes.size() > 0) {
				// The header is written once, before the first selected code, and only if a code
				// is selected. Selected codes "A" and "B" give "Descriptive Symbols: A, B", while
				// unselected codes are skipped.
				boolean firstOne = true;
				for (PVODescriptions descriptiveCode : descriptiveCodes) {
					if (descriptiveCode.isSelected()) {
						if (firstOne)
							itemText.append((itemText.length() > 0 ? "\r\n" : "")
									+ "Descriptive Symbols: ");

						itemText.append((firstOne ? "" : ", ")
								+ descriptiveCode.getDescriptiveCode());
						firstOne = false;
					}
				}
			}
			
			PVOInventoryDamage damages = BusinessRulesPVO.getPVOInventoryDamages(MMDatabaseHelper.getSurveyDb(), this.getPVOItemID());
			if(damages != null) {
				List<PVOInventoryDamage.DamageLine> damageLines = damages.getDamageLines(sourceServer);
				if (damageLines != null && damageLines.size() > 0) {
					
					// The header is added only when there is at least one damage line; the lines
					// follow it separated by "; ", each from getDescription(0).
					itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Exceptions: ");
					
					boolean firstOne = true;
					for (PVOInventoryDamage.DamageLine damageLine : damageLines) {
						itemText.append((firstOne ? "" : "; ") + damageLine.getDescription(0));
						firstOne = false;
					}
				}
			}
		} else if(getPVOItemID() > 0) {
			// Same output format as the loaded branch, but the receivable DAO reads the
			// descriptions by PVOItemID only, and sourceServer is not passed.
			List<PVODescriptions> descriptiveCodes = PVOReceivableDescriptionsDao.getDescriptions(MMDatabaseHelper.getSurveyDb(), getPVOItemID());

			if (descriptiveCodes != null && descriptiveCodes.size() > 0) {
				boolean firstOne = true;
				for (PVODescriptions descriptiveCode : descriptiveCodes) {
					if (descriptiveCode.isSelected()) {
						if (firstOne)
							itemText.append((itemText.length() > 0 ? "\r\n" : "")
									+ "Descriptive Symbols: ");

						itemText.append((firstOne ? "" : ", ")
								+ descriptiveCode.getDescriptiveCode());
						firstOne = false;
					}
				}
			}
			
			// Receivable damages are read by item ID; sourceServer is still used when they are
			// split into lines.
			PVOInventoryDamage damages = PVOReceivableDamageDao.getPVOInventoryDamages(MMDatabaseHelper.getSurveyDb(), this.getPVOItemID());
			if (damages != null) {
				List<PVOInventoryDamage.DamageLine> damageLines = damages.getDamageLines(sourceServer);
				if (damageLines != null && damageLines.size() > 0) {

					itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Exceptions: ");

					boolean firstOne = true;
					for (PVOInventoryDamage.DamageLine damageLine : damageLines) {
						itemText.append((firstOne ? "" : "; ") + damageLine.getDescription(0));
						firstOne = false;
					}
				}
			}
		}
		
		if(this.getPackerInitials() != null && !this.getPackerInitials().isEmpty()) {
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Packer Initials: " + this.getPackerInitials());
		}

		if(getQuantity() > 1) {
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Quantity: " + String.valueOf(getQuantity()));
		}
		
		if(getWeight() > 0) {
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Weight: " + String.valueOf(getWeight()));
		}

		if(getCube() > 0) {
			// String.valueOf on a double always prints a decimal part, so a cube of 12 shows as
			// "12.0".
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Cube: " + String.valueOf(getCube()));
		}
		
		if(getIsMRPO()) {
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Item Is MPRO");
		}
		
		if(getIsSPRO()) {
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Item Is SPRO");
		}
		
		if(getIsCONS()) {
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Item Is CONS");
		}
		
		if(getHighValueCost() > 0) {
			// Any positive cost adds only a label taken from
			// AppFunctionality.getHighValueDescription; the amount itself is not printed.
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + String.format("Item Is %s", AppFunctionality.getHighValueDescription()));
		}
		
		if(getYear() > 0) {
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Year: " + String.valueOf(getYear()));
		}
		
		if(getMake() != null && !getMake().isEmpty()) {
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Make: " + getMake());
		}
		
		if(getModelNumber() != null && !getModelNumber().isEmpty()) {
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Model #: " + getModelNumber());
		}
		
		if(getSerialNumber() != null && !getSerialNumber().isEmpty()) {
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Serial #: " + getSerialNumber());
		}
		
		if(getOdometer() > 0) {
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Odometer: " + String.valueOf(getOdometer()));
		}
		
		if(getCaliberOrGauge() != null && !getCaliberOrGauge().isEmpty()) {
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Caliber/Gauge: " + getCaliberOrGauge());
		}
		
		// Both comments are looked up with whatever PVOItemID holds, without the positive-ID check
		// used above. Origin uses the loading type and delivery uses the unloading type.
		PVOItemComment originComment = BusinessRulesPVO.getPVOItemCommentByType(MMDatabaseHelper.getSurveyDb(), this.getPVOItemID(), PVOItemComment.COMMENT_TYPE_LOADING);
		PVOItemComment destinationComment = BusinessRulesPVO.getPVOItemCommentByType(MMDatabaseHelper.getSurveyDb(), this.getPVOItemID(), PVOItemComment.COMMENT_TYPE_UNLOADING);
		
		if(originComment != null && originComment.getComment() != null && !originComment.getComment().isEmpty()) {
			// Line breaks are flattened to " \ " in the same order as for the void reason.
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Origin Comments: " + originComment.getComment().replace("\r\n", " \\ ").replace("\r", " \\ ").replace("\n", " \\ "));
		}
		
		if(destinationComment != null && destinationComment.getComment() != null && !destinationComment.getComment().isEmpty()) {
			itemText.append((itemText.length() > 0 ? "\r\n" : "") + "Delivery Comments: " + destinationComment.getComment().replace("\r\n", " \\ ").replace("\r", " \\ ").replace("\n", " \\ "));
		}
		
		return itemText.toString();
	}

	public int getWeightType() {
		return weightType;
	}

	public void setWeightType(int weightType) {
		this.weightType = weightType;
	}
	
}
