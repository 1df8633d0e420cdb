package com.syrario.igcmobilemover.datamodel.pvo;

/**
 * The Class PVOCartonContents.
 */
public class PVOCartonContents extends BasePVODataModel
{

    /** The Carton Content ID. */
    private long   CartonContentID;

    /** The Carton Content Description. */
    private String CartonContentDescription;

    /**
     * The default Constructor
     */
    public PVOCartonContents()
    {

    }

    /**
     * Instantiates new carton contents.
     * 
     * @param cartonContentID
     *        the carton content id
     */
    public PVOCartonContents(int cartonContentID)
    {

        // The int argument widens into the long field. IDs beyond the int range can only be set
        // through setCartonContentID.
        CartonContentID = cartonContentID;
    }

    /**
     * Gets the carton content id.
     * 
     * @return the Carton Content id.
     */
    public long getCartonContentID()
    {
        return CartonContentID;
    }

    /**
     * Sets the carton content id.
     * 
     * @param cartonContentID
     *        the new Carton Content id
     */
    public void setCartonContentID(long cartonContentID)
    {
        // Save and delete come from BasePVODataModel, so calling them on this class stores or
        // removes nothing and returns true.
        this.CartonContentID = cartonContentID;
    }

    /**
     * Gets the carton content description.
     * 
     * @return the Carton Content Description.
     */
    public String getCartonContentDescription()
    {
        return CartonContentDescription;
    }

    /**
     * Sets the carton content description.
     * 
     * @param cartonContentDescription
     *        the new Carton Content Description
     */
    public void setCartonContentDescription(String cartonContentDescription)
    {
        this.CartonContentDescription = cartonContentDescription;
    }

}
