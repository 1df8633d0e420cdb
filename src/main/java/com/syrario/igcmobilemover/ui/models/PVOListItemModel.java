/*
 * Models one list row for an IListItemIndexable consumer, pairing a display name with an icon id
 * string, an IDataModel tag and an untyped extra value. getItemName, setExtra and getExtra fulfil
 * the interface; the other accessors only store and return their fields.
 */
package com.syrario.igcmobilemover.ui.models;

import com.syrario.igcmobilemover.datamodel.IDataModel;
import com.syrario.igcmobilemover.ui.utils.IListItemIndexable;

public class PVOListItemModel implements IListItemIndexable {
    private String itemName;
    private String icon;
    private IDataModel tag;
    /**
     * Accepts any object, so callers must cast when reading it back.
     */
    private Object extra;

    @Override
    public String getItemName()
    {
        return this.itemName;
    }

    public void setItemName(String itemName)
    {
        this.itemName = itemName;
    }

    public IDataModel getTag()
    {
        return this.tag;
    }

    public void setTag(IDataModel tag)
    {
        this.tag = tag;
    }

    public String get_Icont()
    {
        return this.icon;
    }

    public void set_Icont(String iconId)
    {
        this.icon = iconId;
    }

    @Override
    public void setExtra(Object value){
        this.extra = value;
    }

    @Override
    public Object getExtra(){
        return this.extra;
    }
}
