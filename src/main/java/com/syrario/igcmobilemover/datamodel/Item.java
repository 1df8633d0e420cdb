package com.syrario.igcmobilemover.datamodel;

/**
 * Inherits the dirty and deleted flags from IGCBase. itemId stays -1 until it is assigned,
 * normally when the item is loaded from the data store.
 */
public class Item extends IGCBase {
	
	/**
	 * The ID of this item type
	 */
	private long itemId = -1;
	
	/**
	 * The name of the item
	 */
	private String itemName;
	
	/**
	 * Set to true if this item is carton company packed
	 */
	private boolean isCartonCP;
	
	/**
	 * Set to true if this is a carton pbo 
	 */
	private boolean isCartonPBO;
	
	/**
	 * Set to true if this item is a crate
	 */
	private boolean isCrate;
	
	/**
	 * Set to true if this item is bulky
	 */
	private boolean isBulky;
	
	/**
	 * The cube of the item
	 */
	private double cube;
	
	/**
	 * This is the SurveyModel (INH Engine Model) CartonBulkyId.  
	 * This is used to determine mattressBox and other conditions on a per item basis
	 * Set to -1 to ignore will just do the default cube and use the bulky/carton/crate check 
	 */
	private int cartonBulkyId;
	
	/**
	 * Set to true if this item is flagged as hidden
	 */
	private boolean isHidden;
	
	/**
	 * Set to true if this item is flagged as a favorite
	 */
	private boolean isFavorite;
	
	
    /**
     * The vehicle, gun and electronic flags default to false and have no documented default
     * besides that.
     */
    private boolean isVehicle;

    private boolean isGun;

    private boolean isElectronic;
	
    /**
     * Creates and instance of the Item class.
     */
	public Item() {  }
	
	/**
	 * Create an instance of the Item class based on the parameters passed in.
	 * @param name
	 * @param isHidden
	 */
	public Item(String name, boolean isHidden) {
		
		// Leaves itemId at -1, cube at 0 and every type flag false. Only the name and the hidden
		// flag are set.
		itemName = name;
		this.isHidden = isHidden;
	}
	
	/**
	 * Returns the itemId
	 * @return
	 */
	public long getItemId() { return itemId; }
	
	/**
	 * This is called to assign the item ID.
	 * Should only be needed for loading the data from the datastore
	 * @param itemId
	 */
	public void setItemId(long itemId) { this.itemId = itemId; }
	
	/**
	 * Returns the item name
	 * @return
	 */
	public String getItemName() { return itemName; }
	
	/**
	 * Assigns the item name.
	 * @param itemName
	 */
	public void setItemName(String itemName) { this.itemName = itemName; }
	
	/**
	 * Indicates if the item is CP carton.
	 * @return
	 */
	public boolean isCartonCP() { return isCartonCP; }
	
	/**
	 * Assigns the value for indicating if the item is CP carton.
	 * @param isCartonCP
	 */
	public void setCartonCP(boolean isCartonCP) { this.isCartonCP = isCartonCP; }
	
	/**
	 * Indicates if the item is PBO carton.
	 * @return
	 */
	public boolean isCartonPBO() { return isCartonPBO; }
	
	/**
	 * Assigns the value for indicating if the item is PBO carton.
	 * @param isCartonPBO
	 */
	public void setCartonPBO(boolean isCartonPBO) { this.isCartonPBO = isCartonPBO; }
	
	/**
	 * Indicates if the item is a crate.
	 * @return
	 */
	public boolean isCrate() {	return isCrate; }
	
	/**
	 * Assigns the value indicating if the item is a crate.
	 * @param isCrate
	 */
	public void setCrate(boolean isCrate) { this.isCrate = isCrate; }
	
	/**
	 * Indicates if the item is a bulky item
	 * @return
	 */
	public boolean isBulky() { return isBulky; }
	
	/**
	 * Sets the value that indicates if the item is a bulky item.
	 * @param isBulky
	 */
	public void setBulky(boolean isBulky) {	this.isBulky = isBulky; }
	
	/**
	 * Returns the cube value for the item.
	 * @return
	 */
	public double getCube() { return cube; }
	
	/**
	 * Assigns the cube value for the item.
	 * @param cube
	 */
	public void setCube(double cube) {	this.cube = cube; }
	
	/**
	 * Returns the cartonBulkyId for this item.
	 * @return
	 */
	public int getCartonBulkyId() {	return cartonBulkyId; }

	/**
	 * Assigns the cartonBullyId for this item.
	 * @param cartonBulkyId
	 */
	public void setCartonBulkyId(int cartonBulkyId) { this.cartonBulkyId = cartonBulkyId; }
	

	/**
	 * Returns true if this instance is one of the mattress types, false otherwise.
	 * @return
	 */
	public boolean isMattress() { 
		

		// Only these six cartonBulkyId values count as a mattress. The default of 0 and the ignore
		// value of -1 never match.
		return (cartonBulkyId == 6) ||
				(cartonBulkyId == 7) ||
				(cartonBulkyId == 10) ||
				(cartonBulkyId == 17) ||
				(cartonBulkyId == 13) ||
				(cartonBulkyId == 14);
	}
	
	/**
	 * Allows the item to be marked as hidden.
	 * @param isHidden
	 */
	public void setAsHidden(boolean isHidden) { this.isHidden = isHidden; }
	
	/**
	 * Indicates whether or not the item is flagged as hidden.
	 * @return
	 */
	public boolean isHidden() { return isHidden; }
	
	/**
	 * Allows the item to be marked as a favorite.
	 * @param isFavorite
	 */
	public void setAsFavorite(boolean isFavorite) { this.isFavorite = isFavorite; }
	
	/**
	 * Indicates whether or not the item is flagged as a favorite.
	 * @return
	 */
	public boolean isFavorite() { return isFavorite; }
	
	/**
	 * The setters for these three flags are named setIsX, unlike setCartonCP and setCrate, which
	 * matters when they are looked up by name.
	 */
	public boolean isVehicle(){return isVehicle;};

    public void setIsVehicle(boolean isVehicle){this.isVehicle = isVehicle;};

    public boolean isGun(){return isGun;};

    public void setIsGun(boolean isGun){this.isGun = isGun;};

    public boolean isElectronic(){return isElectronic;};

    public void setIsElectronic(boolean isElectronic){this.isElectronic = isElectronic;};
}
