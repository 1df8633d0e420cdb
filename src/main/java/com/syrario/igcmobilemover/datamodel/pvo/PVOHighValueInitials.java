package com.syrario.igcmobilemover.datamodel.pvo;

import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;

import java.util.Date;

/**
 * The Class PVOHighValueInitials.
 */
public class PVOHighValueInitials extends BasePVODataModel
{

    /** The High Value Initials id. */
    private long  PVOHighValueInitialsID;

    /** The Item id. */
    private long  PVOItemID;

    /** The Initial Type id. */
    private short InitialTypeID;

    /** The file name. */
    private String fileName;

    /** The Initial date. */
    private Date   InitialDate;

    /**
     * Gets the high value initials id.
     * 
     * @return the high value initials id.
     */
    public long getPVOHighValueInitialsID()
    {
        return PVOHighValueInitialsID;
    }

    /**
     * Sets the high value initials id.
     * 
     * @param _pvoHighValueInitialsID
     *        the new high value initials id
     */
    public void setPVOHighValueInitialsID(long _pvoHighValueInitialsID)
    {
        this.PVOHighValueInitialsID = _pvoHighValueInitialsID;
    }

    /**
     * Gets the pvo item id.
     * 
     * @return the pvo item id.
     */
    public long getPVOItemID()
    {
        return PVOItemID;
    }

    /**
     * Sets the pvo item id.
     * 
     * @param _pvoItemID
     *        the new pvo item id
     */
    public void setPVOItemID(long _pvoItemID)
    {
        this.PVOItemID = _pvoItemID;
    }

    /**
     * Gets the initial type id.
     * 
     * @return the initial type id.
     */
    public short getInitialTypeID()
    {
        // The type ID is a short. Callers holding an int must cast it, which truncates values
        // outside the short range.
        return InitialTypeID;
    }

    /**
     * Sets the initial type id.
     * 
     * @param _initialTypeID
     *        the new initial type id
     */
    public void setInitialTypeID(short _initialTypeID)
    {
        this.InitialTypeID = _initialTypeID;
    }

    /**
     * Gets the file name.
     * 
     * @return the file name.
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * Sets the file name.
     * 
     * @param _fileName
     *        the new file name
     */
    public void setFileName(String _fileName)
    {
        this.fileName = _fileName;
    }

    /**
     * Gets the initial date.
     * 
     * @return the initial date.
     */
    public Date getInitialDate()
    {
        // The same Date object is returned. Changing it changes this record's date.
        return InitialDate;
    }

    /**
     * Sets the initial date.
     * 
     * @param _initialDate
     *        the new initial date
     */
    public void setInitialDate(Date _initialDate)
    {
        this.InitialDate = _initialDate;
    }

    @Override
    public boolean save()
    {
        // The result of the business rule is returned as is. Unlike PVODriver, the new flag is
        // left unchanged.
        return BusinessRulesPVO.savePVOHighValueInitial(this);
    }

    @Override
    public boolean delete()
    {
        // Delete is keyed by initial type and item ID, not by PVOHighValueInitialsID. It therefore
        // targets the initials of that type on that item.
        return BusinessRulesPVO.deletePVOHighValueInitial(this.getInitialTypeID(), this.getPVOItemID());
    }

}
