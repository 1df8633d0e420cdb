package com.syrario.igcmobilemover.datamodel;

/**
 * This class will hold summarized count for an item type counts cumulative from all rooms
 * It will be able to hold a carton company or carton pbo combine count
 * Will have the itemId from where the items carton company or carton pbo type was taken
 * This is there incase one wanted to delete the last item.
 * 
 * 
 *
 */
public class PackSummaryItem {
	
	/**
	 * ID of the itemtype associated with the CP carton count
	 */
	private long itemIdCP;
	
	/**
	 * ID of the ItemType associated with the PBO carton count
	 */
	private long itemIdPBO;
	
	/**
	 * The name of the item type
	 */
	private String ItemName;
	
	/**
	 * The number of CP shipping items
	 */
	private int CPShippingCount;
	
	/**
	 * The number of PBO shipping items
	 */
	private int PBOShippingCount;
	
	/**
	 * Returns the carton company type name.
	 * @return
	 */
	public String getItemName() { return ItemName; }
	
	/**
	 * Assigns the carton company type name.
	 * @param itemName
	 */
	public void setItemName(String itemName) { ItemName = itemName; } 
	
	/**
	 * Returns the Carton Company shipping count for the item type
	 * @return
	 */
	public int getCPShippingCount() { return CPShippingCount; }
	
	/**
	 * Assigns the CartonClub shipping count for the carton company.
	 * @param shippingCount
	 */
	public void setCPShippingCount(int shippingCount) { CPShippingCount = shippingCount; }
	
	/**
	 * Returns the shipping count for PBO type items
	 * @return
	 */
	public int getPBOShippingCount() { return PBOShippingCount; }

	/**
	 * Assigns the shipping count for the PB) type items
	 * @param shippingCount
	 */
	public void setPBOShippingCount(int  shippingCount) { PBOShippingCount = shippingCount; }
	
	/**
	 * Returns the ID of the CP itemType
	 * @return
	 */
	public long getItemIdCP() { return itemIdCP; }
	
	/**
	 * Assigns the ID of the CP type item
	 * @param itemIdCP
	 */
	public void setItemIdCP(long itemIdCP) { this.itemIdCP = itemIdCP; }
	
	/**
	 * Assigns the ID of the PBO type item
	 * @param itemIdPBO
	 */
	public void setItemIdPBO(long itemIdPBO) { this.itemIdPBO = itemIdPBO; }
	
	/**
	 * Returns the ID of the PBO item type
	 * @return
	 */
	public long getItemIdPBO() { return itemIdPBO; }

}
