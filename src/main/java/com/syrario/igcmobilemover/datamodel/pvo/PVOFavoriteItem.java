package com.syrario.igcmobilemover.datamodel.pvo;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.datamodel.IDataModel;
import com.syrario.igcmobilemover.datamodel.Item;

/**
 * The Class PVOFavoriteItem.
 */
public class PVOFavoriteItem implements IDataModel
{

    /** The item. */
    private Item    item;

    /** The _is dirty. */
    private boolean _isDirty;

    /** The _is new. */
    private boolean _isNew = true;

    /**
     * Gets the item.
     * 
     * @return the item
     */
    public Item getItem()
    {
        return item;
    }

    /**
     * Sets the item.
     * 
     * @param item
     *        the item to set
     */
    public void setItem(Item item)
    {
        this.item = item;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrario.igcmobilemover.datamodel.IDataModel#isNew()
     */
    @Override
    public boolean isNew()
    {
        // The same flag rules as BasePVODataModel, written out here because this class implements
        // IDataModel directly. It starts new and not dirty.
        return _isNew;
    }

    /**
     * Sets the is new flag.
     * 
     * @param newFlag
     *        the new new flag
     */
    @Override
    public void setNewFlag(boolean newFlag)
    {
        this._isNew = newFlag;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.syrario.igcmobilemover.datamodel.IDataModel#isDirty()
     */
    @Override
    public boolean isDirty()
    {
        return _isDirty;
    }

    /**
     * Sets the is dirty flag.
     * 
     * @param dirtyFlag
     *        the new dirty flag
     */
    @Override
    public void setDirtyFlag(boolean dirtyFlag)
    {
        this._isDirty = dirtyFlag;
    }

    @Override
    public boolean delete()
    {
        // Deleting unmarks the item as a favourite by its item ID. The item must be set first, or
        // this throws NullPointerException.
        return BusinessRules.setItemAsFavorite(false, this.item.getItemId());
    }

    @Override
    public boolean save()
    {
        // no save is needed
        return true;
    }

}
