package datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * An agent of the agent directory. Ordered by distance, then by name. The map marker belongs to
 * the map that shows the agent and is not written to a Parcel.
 */
public class Agent implements Comparable<Agent>, Parcelable {
	private String code;
	private String name;
	private String address;
	private String zip;
	private String city;
	private String state;
	private String brand;
	private String phone;
	private String afterHoursPhone;
	private String tollFreePhone;
	private String website = "";
	private String scaleLocation;
	private String hoursOfOperation;

	private double distance;
	private double qualityScore;
	private double militaryScore;

	private boolean militaryApproved;

	private boolean selected;

	/**
	 * Null when the agent has no coordinates.
	 */
	private LatLng locPoint;

	private Marker mapMarker;

	public Agent() {
	}

	private Agent(Parcel in) {
		code = in.readString();
		name = in.readString();
		address = in.readString();
		zip = in.readString();
		city = in.readString();
		state = in.readString();
		brand = in.readString();
		phone = in.readString();
		afterHoursPhone = in.readString();
		tollFreePhone = in.readString();
		website = in.readString();
		scaleLocation = in.readString();
		hoursOfOperation = in.readString();
		distance = in.readDouble();
		qualityScore = in.readDouble();
		militaryScore = in.readDouble();
		militaryApproved = in.readInt() != 0;
		selected = in.readInt() != 0;
		if (in.readInt() != 0) {
			double latitude = in.readDouble();
			double longitude = in.readDouble();
			locPoint = new LatLng(latitude, longitude);
		}
	}

	public static final Parcelable.Creator<Agent> CREATOR = new Parcelable.Creator<Agent>() {
		@Override
		public Agent createFromParcel(Parcel in) {
			return new Agent(in);
		}

		@Override
		public Agent[] newArray(int size) {
			return new Agent[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(zip);
		dest.writeString(city);
		dest.writeString(state);
		dest.writeString(brand);
		dest.writeString(phone);
		dest.writeString(afterHoursPhone);
		dest.writeString(tollFreePhone);
		dest.writeString(website);
		dest.writeString(scaleLocation);
		dest.writeString(hoursOfOperation);
		dest.writeDouble(distance);
		dest.writeDouble(qualityScore);
		dest.writeDouble(militaryScore);
		dest.writeInt(militaryApproved ? 1 : 0);
		dest.writeInt(selected ? 1 : 0);
		dest.writeInt(locPoint != null ? 1 : 0);
		if (locPoint != null) {
			dest.writeDouble(locPoint.latitude);
			dest.writeDouble(locPoint.longitude);
		}
	}

	@Override
	public int compareTo(Agent another) {
		int result = Double.compare(distance, another.distance);
		if (result == 0) {
			result = String.valueOf(name).compareToIgnoreCase(String.valueOf(another.name));
		}
		return result;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAfterHoursPhone() {
		return afterHoursPhone;
	}

	public void setAfterHoursPhone(String afterHoursPhone) {
		this.afterHoursPhone = afterHoursPhone;
	}

	public String getTollFreePhone() {
		return tollFreePhone;
	}

	public void setTollFreePhone(String tollFreePhone) {
		this.tollFreePhone = tollFreePhone;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getScaleLocation() {
		return scaleLocation;
	}

	public void setScaleLocation(String scaleLocation) {
		this.scaleLocation = scaleLocation;
	}

	public String getHoursOfOperation() {
		return hoursOfOperation;
	}

	public void setHoursOfOperation(String hoursOfOperation) {
		this.hoursOfOperation = hoursOfOperation;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getQualityScore() {
		return qualityScore;
	}

	public void setQualityScore(double qualityScore) {
		this.qualityScore = qualityScore;
	}

	public double getMilitaryScore() {
		return militaryScore;
	}

	public void setMilitaryScore(double militaryScore) {
		this.militaryScore = militaryScore;
	}

	public boolean isMilitaryApproved() {
		return militaryApproved;
	}

	public void setMilitaryApproved(boolean militaryApproved) {
		this.militaryApproved = militaryApproved;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public LatLng getLocPoint() {
		return locPoint;
	}

	public void setLocPoint(LatLng locPoint) {
		this.locPoint = locPoint;
	}

	public Marker getMapMarker() {
		return mapMarker;
	}

	public void setMapMarker(Marker mapMarker) {
		this.mapMarker = mapMarker;
	}
}
