/*
 * Holds one location row and implements Parcelable so that an instance can be put into an Intent
 * or Bundle and rebuilt on the other side. writeToParcel writes every field, the Parcel
 * constructor reads them back in the same order, and CREATOR is what the framework calls to do
 * that rebuild. isOrigin and isDestination compare the stored type with LocationType constants.
 * The two ids and the type start at -1 until a caller sets them.
 */
package com.syrario.igcmobilemover.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An address of a customer (table Locations). The type is one of LocationType: origin and its
 * extra stops, destination and its extra stops. Ids of -1 mark a location not yet in the database.
 */
public class Location extends IGCBase implements Parcelable {
	private long locationId = -1;
	private long customerId = -1;
	/**
	 * Starts at -1, so a new Location answers isOrigin and isDestination by comparing -1 with the
	 * LocationType constants.
	 */
	private short locationType = -1;
	private String name;
	private String firstName;
	private String lastName;
	private String companyName;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String zip;
	private String county;
	private String country;
	private int sequenceNo;
	private double latitude;
	private double longitude;
	private int weight;

	public Location() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public Location(Parcel in) {
		// Parcel data carries no field names: each read takes the next value, so this order must
		// match writeToParcel exactly. A field added, removed or moved in only one of the two
		// methods shifts every later value.
		this.locationId = in.readLong();
		this.customerId = in.readLong();
		// writeToParcel widens the short with writeInt, so it is read back as an int and narrowed
		// with the cast. Because the original was a short, no value is lost.
		this.locationType = (short) in.readInt();
		// readString returns null where writeString wrote null, so unset strings stay null after
		// the round trip.
		this.name = in.readString();
		this.firstName = in.readString();
		this.lastName = in.readString();
		this.companyName = in.readString();
		this.address1 = in.readString();
		this.address2 = in.readString();
		this.city = in.readString();
		this.state = in.readString();
		this.zip = in.readString();
		this.county = in.readString();
		this.country = in.readString();
		this.sequenceNo = in.readInt();
		// Latitude and longitude travel as doubles in this position; a location that never had
		// coordinates set round-trips 0.0 for each.
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.weight = in.readInt();
	}

	public long getLocationId() { return locationId; }
	public void setLocationId(long locationId) { this.locationId = locationId; }
	public long getCustomerId() { return customerId; }
	public void setCustomerId(long customerId) { this.customerId = customerId; }
	public short getLocationType() { return locationType; }
	public void setLocationType(short locationType) { this.locationType = locationType; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }
	public String getAddress1() { return address1; }
	public void setAddress1(String address1) { this.address1 = address1; }
	public String getAddress2() { return address2; }
	public void setAddress2(String address2) { this.address2 = address2; }
	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getZip() { return zip; }
	public void setZip(String zip) { this.zip = zip; }
	public String getCounty() { return county; }
	public void setCounty(String county) { this.county = county; }
	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }
	public int getSequenceNo() { return sequenceNo; }
	public void setSequenceNo(int sequenceNo) { this.sequenceNo = sequenceNo; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public int getWeight() { return weight; }
	public void setWeight(int weight) { this.weight = weight; }

	/**
	 * Compares the stored short with the LocationType constant, so only an exact type match
	 * counts; destination extra stops are neither origin nor destination here.
	 */
	public boolean isOrigin() { return locationType == LocationType.ORIGIN; }
	public boolean isDestination() { return locationType == LocationType.DESTINATION; }

	@Override
	public int describeContents() {
		// 0 tells the framework that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor; change both together.
		dest.writeLong(locationId);
		dest.writeLong(customerId);
		// Widens the short to an int; the constructor casts it back.
		dest.writeInt(locationType);
		dest.writeString(name);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(companyName);
		dest.writeString(address1);
		dest.writeString(address2);
		dest.writeString(city);
		dest.writeString(state);
		dest.writeString(zip);
		dest.writeString(county);
		dest.writeString(country);
		dest.writeInt(sequenceNo);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(weight);
	}

	/**
	 * Parcelable requires a public static field named CREATOR, which the framework looks up by
	 * name to build instances from a Parcel.
	 */
	public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
		@Override
		public Location createFromParcel(Parcel in) {
			return new Location(in);
		}

		@Override
		public Location[] newArray(int size) {
			// Returns an array of nulls of the requested size, for the framework to fill.
			return new Location[size];
		}
	};
}
