package com.syrario.igcmobilemover.datamodel.pvo;

import android.os.Parcel;
import android.os.Parcelable;

import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;

/**
 * The Class PVODescriptions.
 */
public class PVODescriptions extends BasePVODataModel implements Parcelable {

    /** The descriptive code. */
    private String DescriptiveCode;

    /** The description. */
    private String DescriptiveDescription;

    /** The _descriptive id. */
    private long descriptiveID;

    /** The _is selected. */
    private boolean isSelected;
    
    /**
     * The parcel constructor calls this one, so every way of building the object runs the base
     * initialisation first.
     */
    public PVODescriptions() { super(); }

    /**
     * Instantiates a new pVO descriptions.
     * 
     * @param descriptiveCode
     *        the descriptive code
     * @param description
     *        the description
     */
    public PVODescriptions(String descriptiveCode, String description)
    {
        super();

        this.DescriptiveCode = descriptiveCode;
        this.DescriptiveDescription = description;
    }

    /**
     * Gets the descriptive id.
     * 
     * @return the descriptive id.
     */
    public long getdescriptiveID()
    {
        return descriptiveID;
    }

    /**
     * Sets the descriptive id.
     * 
     * @param _descriptiveID
     *        the descriptive id
     */
    public void setdescriptiveID(long _descriptiveID)
    {
        this.descriptiveID = _descriptiveID;
    }

    /**
     * Checks if is selected.
     * 
     * @return true, if is selected
     */
    public boolean isSelected()
    {
        return isSelected;
    }

    /**
     * Sets the selected.
     * 
     * @param isSelected
     *        the new selected
     */
    public void setSelected(boolean isSelected)
    {
        this.isSelected = isSelected;
    }

    /**
     * Gets the descriptive code.
     * 
     * @return the descriptive code
     */
    public String getDescriptiveCode()
    {
        return DescriptiveCode;
    }

    /**
     * Sets the descriptive code.
     * 
     * @param DescriptiveCode
     *        the DescriptiveCode to set
     */
    public void setDescriptiveCode(String DescriptiveCode)
    {
        this.DescriptiveCode = DescriptiveCode;
    }

    /**
     * Gets the description.
     * 
     * @return the description
     */
    public String getDescriptiveDescription()
    {
        return DescriptiveDescription;
    }

    /**
     * Sets the description.
     * 
     * @param DescriptiveDescription
     *        the Description to set
     */
    public void setDescriptiveDescription(String DescriptiveDescription)
    {
        this.DescriptiveDescription = DescriptiveDescription;
    }

    @Override
    public boolean save()
    {
        // This override keeps the base behaviour: it stores nothing and always reports success.
        return true;
    }

    @Override
    public boolean delete()
    {
        // Delete goes by descriptiveID only, and code and text play no part. An object whose ID
        // was never set passes 0.
        return BusinessRulesPVO.deleteDescription(this.getdescriptiveID());
    }

    // Parcelable Code ***********************************************
	
	public PVODescriptions(Parcel parcel){
        // this() resets the new and dirty flags to their defaults. Those flags and the tag are not
        // in the parcel, so they do not survive the trip.
        this();
	  descriptiveID = parcel.readLong();
      // The boolean travels as an int, 1 or 0. Any positive value reads back as true.
      isSelected = parcel.readInt() > 0 ? true : false;
      // The order must match writeToParcel: ID, selected, code, description.
      DescriptiveCode = parcel.readString();
      DescriptiveDescription = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(descriptiveID);
        dest.writeInt(isSelected ? 1 : 0);
        dest.writeString(DescriptiveCode);
        dest.writeString(DescriptiveDescription);
    }

    public static final Parcelable.Creator<PVODescriptions> CREATOR
                = new Parcelable.Creator<PVODescriptions>() {
        public PVODescriptions createFromParcel(Parcel in) {
            return new PVODescriptions(in);
        }

        public PVODescriptions[] newArray(int size) {
            return new PVODescriptions[size];
        }
    };

    // **************************************
}
