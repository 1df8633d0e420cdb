package com.syrario.igcmobilemover.datamodel.pvo;

/**
 * The Class PVOColors.
 */
public class PVOColors extends BasePVODataModel
{

    /** The colorID. */
    private long   colorID;

    /** The Color Description. */
    private String colorDescriptiong;

    /**
     * Gets the color id.
     * 
     * @return the color id.
     */
    public long getcolorID()
    {
        // The lower-case accessor names are public members as they stand. Renaming them breaks
        // every caller.
        return colorID;
    }

    /**
     * Sets the Color id.
     * 
     * @param _colorID
     *        the Color ID
     */
    public void setcolorID(long _colorID)
    {
        // Save and delete are inherited and only return true.
        this.colorID = _colorID;
    }

    /**
     * Gets the Color Description.
     * 
     * @return the Color Description.
     */
    public String getcolorDescriptiong()
    {
        return colorDescriptiong;
    }

    /**
     * Sets the Color Description.
     * 
     * @param _colorDescriptiong
     *        the Color Description
     */
    public void setcolorDescriptiong(String _colorDescriptiong)
    {
        this.colorDescriptiong = _colorDescriptiong;
    }
}
