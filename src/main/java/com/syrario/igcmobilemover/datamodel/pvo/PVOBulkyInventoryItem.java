/*
 * Represents one bulky inventory item of a customer, which can be sent between Android components
 * as a Parcelable, turn its stored detail values into one line of text, and save itself.
 * getFormattedDetails pairs the entry definitions that BusinessRulesPVO gives for the item type
 * and view with the data rows that PVOBulkyDataDao loads under this item's id, so the id must be
 * set first. save writes through PVOBulkyInventoryItemDao on the survey database and keeps the
 * returned id.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOBulkyDataDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOBulkyInventoryItemDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;

import java.util.List;

public class PVOBulkyInventoryItem implements Parcelable {
    private long pvoBulkyItemID;
    private long custID;
    private int pvoBulkyItemTypeID;
    private int wireframeTypeID;


    // Parcelable Code
    // ------------------------------------------------------------------------------------------------------------------------------

    public PVOBulkyInventoryItem() {
    }

	/**
	 * Reads fields in the same order writeToParcel writes them: customer id, item id, type id,
	 * wireframe type id. Both ids are longs and both type ids are ints, so changing the order on
	 * only one side swaps values without any error.
	 */
	public PVOBulkyInventoryItem(Parcel parcel){
	  custID = parcel.readLong();
	  pvoBulkyItemID = parcel.readLong();
	  pvoBulkyItemTypeID = parcel.readInt();
	  wireframeTypeID = parcel.readInt();
	}
	
	public int describeContents() {
	  return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(custID);
		dest.writeLong(pvoBulkyItemID);
		dest.writeInt(pvoBulkyItemTypeID);
		dest.writeInt(wireframeTypeID);
	}
	
	/**
	 * Required by the Parcelable contract; createFromParcel hands the Parcel to the Parcel
	 * constructor above.
	 */
	public static final Parcelable.Creator<PVOBulkyInventoryItem> CREATOR
	          
	                          = new Parcelable.Creator<PVOBulkyInventoryItem>() {
	      public PVOBulkyInventoryItem createFromParcel(Parcel in) {
	          return new PVOBulkyInventoryItem(in);
	      }
	
	      public PVOBulkyInventoryItem[] newArray(int size) {
	          return new PVOBulkyInventoryItem[size];
	      }
	  };
	  

	// ------------------------------------------------------------------------------------------------------------------------------

    public long getPvoBulkyItemID() {
        return pvoBulkyItemID;
    }

    public void setPvoBulkyItemID(long pvoBulkyItemID) {
        this.pvoBulkyItemID = pvoBulkyItemID;
    }

    public long getCustID() {
        return custID;
    }

    public void setCustID(long custID) {
        this.custID = custID;
    }

    public int getPvoBulkyItemTypeID() {
        return pvoBulkyItemTypeID;
    }

    public void setPvoBulkyItemTypeID(int pvoBulkyItemTypeID) {
        this.pvoBulkyItemTypeID = pvoBulkyItemTypeID;
    }


    public int getWireframeTypeID() {
        return wireframeTypeID;
    }

    public void setWireframeTypeID(int wireframeTypeID) {
        this.wireframeTypeID = wireframeTypeID;
    }

    /**
     * Runs a nested loop over entries and data rows, so output follows the entry list order. An
     * entry with no matching row adds nothing, and types other than 1 and 6 are skipped. Example:
     * entry "Color" of type 1 with text "Red" and entry "Pieces" of type 6 with 3 give "Color:
     * Red; Pieces: 3; " including the trailing separator.
     */
    public String getFormattedDetails(SQLiteDatabase db, int view) {
        List<PVOBulkyEntry> entries = BusinessRulesPVO.getPVOBulkyDetailEntries(pvoBulkyItemTypeID, view);
        List<PVOBulkyData> data = PVOBulkyDataDao.getPVOBulkyItemData(db, pvoBulkyItemID);
        StringBuilder formattedDetails = new StringBuilder();
        for(PVOBulkyEntry entry : entries) {
            for(PVOBulkyData tmp : data) {
                if(entry.getDataEntryId() == tmp.getDataEntryID()) {
                    // entry type 1 holds text, entry type 6 holds an integer
                    if(entry.getEntryType() == 1) {
                        // Null or empty text is left out, but integer entries are appended
                        // whatever their value.
                        if(tmp.getTextValue() != null && tmp.getTextValue().length() > 0) {
                            formattedDetails.append(entry.getEntryName()).append(": ").append(tmp.getTextValue()).append("; ");
                        }
                    }
                    else if(entry.getEntryType() == 6) {
                        formattedDetails.append(entry.getEntryName()).append(": ").append(tmp.getIntValue()).append("; ");
                    }
                }
            }
        }
        return formattedDetails.toString();
    }

    public long save()
    {
        SQLiteDatabase pvoDb = MMDatabaseHelper.getSurveyDb();
        // The id returned by the DAO replaces this item's id, and later getFormattedDetails calls
        // look up data under that id.
        this.pvoBulkyItemID = PVOBulkyInventoryItemDao.savePVOBulkyInventoryItem(pvoDb, this);
        return this.pvoBulkyItemID;
    }
    
}
