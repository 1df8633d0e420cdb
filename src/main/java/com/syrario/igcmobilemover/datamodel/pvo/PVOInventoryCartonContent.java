package com.syrario.igcmobilemover.datamodel.pvo;

import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;

/**
 * The Class PVOInventoryCartonContent.
 */
public class PVOInventoryCartonContent extends BasePVODataModel
{
    /** The Inventory Content id. */
    private long             PVOInventoryContentId;

    /** The Inventory item id. */
    private long             PVOItemID;

    /** The Content. */
    private PVOCartonContents content;

    /** The Detail. */
    private PVOInventoryItem  detail;

    /**
     * Gets the Inventory content id.
     * 
     * @return the Inventory content id.
     */
    public long getPVOInventoryContentId()
    {
        return PVOInventoryContentId;
    }

    /**
     * Sets the pVO Inventory content id.
     * 
     * @param inventoryContentId
     *        the new pVO Inventory content id
     */
    public void setPVOInventoryContentId(long inventoryContentId)
    {
        PVOInventoryContentId = inventoryContentId;
    }

    /**
     * Gets the pVO item id.
     * 
     * @return the pVO item id.
     */
    public long getPVOItemID()
    {
        return PVOItemID;
    }

    /**
     * Sets the pVO item id.
     * 
     * @param pVOItemID
     *        the new pVO item id
     */
    public void setPVOItemID(long pVOItemID)
    {
        this.PVOItemID = pVOItemID;
    }

    /**
     * Gets the content.
     * 
     * @return the Content.
     */
    public PVOCartonContents getCartonContent()
    {
        // The content and detail are held by reference and may be null until set.
        return content;
    }

    /**
     * Sets the content.
     * 
     * @param content
     *        the new Content
     */
    public void setCartonContent(PVOCartonContents content)
    {
        this.content = content;
    }

    /**
     * Gets the detail.
     *
     * @return the detail
     */
    public PVOInventoryItem getDetail() {
        return detail;
    }

    /**
     * Sets the detail.
     *
     * @param detail the new detail
     */
    public void setDetail(PVOInventoryItem detail) {
        this.detail = detail;
    }

    @Override
    public boolean save()
    {
    	// Only a new record is inserted. For an existing one, save returns true without writing,
    	// so edits are not stored by this call. This method does not clear the new flag.
    	return isNew() ? (BusinessRulesPVO.insertCartonContent(this)) : true;
    }

    @Override
    public boolean delete()
    {
        // The whole object goes to the business rule, so the fields it reads must be set before
        // deleting.
        return BusinessRulesPVO.deleteCartonContent(this);
    }

}
