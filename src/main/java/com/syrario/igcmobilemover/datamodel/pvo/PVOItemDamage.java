package com.syrario.igcmobilemover.datamodel.pvo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Data model for an item damage and code that can be assigned to an item
 */
public class PVOItemDamage extends BasePVODataModel implements Parcelable {
	/**
	 * The code and the description both start as null until they are set or read from a parcel.
	 */
	private String damageCode;
	private String damageDescription;

	public PVOItemDamage() {
	}

	public PVOItemDamage(String damageCode) {
		this.damageCode = damageCode;
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them, so the two must change
	 * together.
	 */
	public PVOItemDamage(Parcel in) {
		damageCode = in.readString();
		damageDescription = in.readString();
	}

	public String getDamageCode() {
		return damageCode;
	}

	public void setDamageCode(String damageCode) {
		this.damageCode = damageCode;
	}

	public String getDamageDescription() {
		return damageDescription;
	}

	public void setDamageDescription(String damageDescription) {
		this.damageDescription = damageDescription;
	}

	/**
	 * Retrieve the item damage description for a code from a list
	 *
	 * @param itemDamageList List of item damages to lookup code in
	 * @param code Damage code to look for
	 * @return Description of the matching item damage, or an empty string if none matches
	 */
	public static String getItemDamageByCode(List<PVOItemDamage> itemDamageList, String code) {
		for (PVOItemDamage itemDamage : itemDamageList) {
			// Skips null entries and entries without a code, and the first match wins when codes
			// repeat. A null code throws if any entry has a code.
			if (itemDamage != null && itemDamage.getDamageCode() != null && itemDamage.getDamageCode().contentEquals(code)) {
				return itemDamage.getDamageDescription();
			}
		}
		// No match gives an empty string, not null.
		return "";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(damageCode);
		dest.writeString(damageDescription);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<PVOItemDamage> CREATOR = new Parcelable.Creator<PVOItemDamage>() {
		public PVOItemDamage createFromParcel(Parcel in) {
			return new PVOItemDamage(in);
		}

		public PVOItemDamage[] newArray(int size) {
			return new PVOItemDamage[size];
		}
	};
}
