/*
 * Holds a location code and description, moves them between Android components as a Parcel, and
 * turns a possibly plural location code into a description taken from a list. The lookup strips
 * parentheses and the letter s from the input code and from each stored code before comparing,
 * then pluralizes the matched description when the input code held an s.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Data model for a PVO Item Location
 */
@SuppressWarnings("WeakerAccess")
public class PVOItemLocations extends BasePVODataModel implements Parcelable {
	private String locationCode;
	private String locationDescription;

	public PVOItemLocations() {
	}

	/**
	 * Reads the code and then the description, the same order writeToParcel writes them in;
	 * changing one side alone would swap the two strings.
	 */
	public PVOItemLocations(Parcel in) {
		locationCode = in.readString();
		locationDescription = in.readString();
	}

	/**
	 * A null or empty code leaves locationCode null.
	 */
	public PVOItemLocations(String locationCode) {
		if (locationCode != null && locationCode.length() > 0) {
			this.locationCode = locationCode;
		}
	}

	public String getLocationCode() {
		return locationCode;
	}

	/**
	 * Removes every "(", ")" and lowercase "s" anywhere in the code, so "Box(s)" becomes "Box"; a
	 * null code gives an empty string.
	 */
	public String getNonPluralLocationCode() {
		if (locationCode != null) {
			return locationCode.replace("(", "").replace(")", "").replace("s", "");
		}
		return "";
	}

	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}

	public String getLocationDescription() {
		return locationDescription;
	}

	public void setLocationDescription(String locationDescription) {
		this.locationDescription = locationDescription;
	}

	/**
	 * Duplicate object with the same code and description
	 */
	@Override
	public PVOItemLocations clone() {
		// Copies through the setters, so an empty code stays empty here instead of becoming null
		// as it would in the String constructor.
		PVOItemLocations newLocation = new PVOItemLocations();
		newLocation.setLocationCode(locationCode);
		newLocation.setLocationDescription(locationDescription);
		return newLocation;
	}


	/**
	 * For example, code "Ts" is lowercased to "ts", which sets the plural flag and reduces to "t";
	 * a location whose stripped code is "t" and whose description is "Shelf" then gives "Shelves",
	 * and one with "Drawer" gives "Drawers". No match, or an empty list, gives an empty string.
	 */
	public static String getItemLocationByCode(List<PVOItemLocations> itemLocationList, String code) {
		// determine if the location should be plural or not based on the item code
		boolean isPlural = code.toLowerCase().contains("s");

		// get the singular version of the SP code
		String singularCode = code.toLowerCase().replace("s", "").replace("(", "").replace(")", "");

		// lookup the code in our itemLocationList
		for (PVOItemLocations itemLocation : itemLocationList) {
			if (itemLocation.getNonPluralLocationCode().contentEquals(singularCode)) {
				// pluralize a final 'f' as 'ves', otherwise append 's'
				// noinspection SpellCheckingInspection
				String locationDesc = itemLocation.getLocationDescription();
				if (isPlural && locationDesc.endsWith("f")) {
					String substr = locationDesc.substring(0, locationDesc.length()-1);
					return substr + "ves";
				} else if (isPlural) {
					return locationDesc + "s";
				} else {
					return locationDesc;
				}
			}
		}
		return "";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(locationCode);
		dest.writeString(locationDescription);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<PVOItemLocations> CREATOR = new Parcelable.Creator<PVOItemLocations>() {
		public PVOItemLocations createFromParcel(Parcel in) {
			return new PVOItemLocations(in);
		}

		public PVOItemLocations[] newArray(int size) {
			return new PVOItemLocations[size];
		}
	};
}
