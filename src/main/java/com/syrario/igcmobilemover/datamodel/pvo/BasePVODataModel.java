package com.syrario.igcmobilemover.datamodel.pvo;

import com.syrario.igcmobilemover.datamodel.IDataModel;

/**
 * The Class BasePVODataModel.
 */
public class BasePVODataModel implements IDataModel
{
    /** The _is new. */
    private boolean _isNew = true;

    /** The _is dirty. */
    private boolean _isDirty;

    /** The _tag. */
    private Object  _tag;

    /*
     * (non-Javadoc)
     * 
     * @see com.syrario.igcmobilemover.datamodel.IDataModel#isNew()
     */
    @Override
    public boolean isNew()
    {
        // An instance starts flagged as new and not dirty. Only the setters change either flag.
        return _isNew;
    }

    /**
     * Sets the Is new flag.
     * 
     * @param newFlag
     *        the new Is New Flag Status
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
     * Sets the Is Dirty flag.
     * 
     * @param dirtyFlag
     *        the new Is Dirty Flag Status
     */
    @Override
    public void setDirtyFlag(boolean dirtyFlag)
    {
        this._isDirty = dirtyFlag;
    }

    /**
     * Gets the tag.
     * 
     * @return the tag
     */
    public Object getTag()
    {
        return _tag;
    }

    /**
     * Sets the tag.
     * 
     * @param tag
     *        the new tag
     */
    public void setTag(Object tag)
    {
        // The tag can be any object and is held by reference.
        this._tag = tag;
    }

    /**
     * The base save reports success and stores nothing. Subclasses that persist must override it.
     */
    @Override
    public boolean save()
    {
        return true;
    }

    /**
     * The base delete reports success and removes nothing. Subclasses that persist must override
     * it.
     */
    @Override
    public boolean delete()
    {
        return true;
    }

}
