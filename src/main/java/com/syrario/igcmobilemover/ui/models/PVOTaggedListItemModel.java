/*
 * Adds a tag number string to the list row model, inheriting all other state and interface
 * methods.
 */
package com.syrario.igcmobilemover.ui.models;

public class PVOTaggedListItemModel extends PVOListItemModel  {
    private String tagNumber;

    public String getTagNumber()
    {
        return this.tagNumber;
    }

    public void setTagNumber(String tagNumber)
    {
        this.tagNumber = tagNumber;
    }
}
