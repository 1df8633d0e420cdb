/*
 * Holds one checklist entry, its checked and deleted flags, description and id, and lets it pass
 * through a Parcel. The Parcel constructor reads the fields in the same order writeToParcel writes
 * them: checked, deleted, description, id. Changing one order without the other would misread
 * every later field.
 */
package com.syrario.igcmobilemover.ui.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ChecklistItem implements Parcelable {
    private boolean isChecked;
    private boolean isDeleted;
    private String description;
    private long id;

    public boolean getIsChecked() {
        return this.isChecked;
    }
    public void setIsChecked(boolean isChecked)
    {
        this.isChecked = isChecked;
    }
    public String getDescription() {
        return this.description;
    }
    public void setDescription(String description)
    {
        this.description = description;
    }
    public long getId() {
        return this.id;
    }
    public void setId(long id)
    {
        this.id = id;
    }

    public boolean getIsDeleted() {
        return this.isDeleted;
    }
    public void setIsDeleted(boolean isDeleted)
    {
        this.isDeleted = isDeleted;
    }

    /**
     * Leaves both flags false, description null and id 0.
     */
    public ChecklistItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ChecklistItem(Parcel src) {
        this();
        // Flags travel as ints, 1 or 0; any positive value reads back as true.
        this.isChecked = src.readInt() > 0;
        this.isDeleted = src.readInt() > 0;
        this.description = src.readString();
        this.id = src.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isChecked ? 1 : 0);
        dest.writeInt(this.isDeleted ? 1 : 0);
        dest.writeString(this.description);
        dest.writeLong(this.id);
    }

    /**
     * Rebuilds instances from a Parcel through the Parcel constructor, as the Parcelable contract
     * requires.
     */
    public static final Creator<ChecklistItem> CREATOR = new Creator<ChecklistItem>(){
        @Override
        public ChecklistItem createFromParcel(Parcel source) {
            return new ChecklistItem(source);
        }
        @Override
        public ChecklistItem[] newArray(int size) {
            return new ChecklistItem[size];
        }
    };
}
