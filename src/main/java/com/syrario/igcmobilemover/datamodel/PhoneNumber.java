package com.syrario.igcmobilemover.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Phone number class used to store instance level phone number
 *
 */
public class PhoneNumber extends IGCBase implements Parcelable {
	
	/**
	 * The ID associated with the phone num in the db
	 * will be -1 if not present in db
	 */
	private long phoneId;
	
	/**
	 * ID of the customer associated with user
	 */
	private long customerId;
	
	/**
	 * Type of location phone is associated with.
	 */
	private short locationType;
	
	/**
	 * Array ID indicating what type of phonenumber it is.
	 */
	private int phoneNumberTypeId;
	
	/**
	 * The phone number
	 */
	private String phoneNumber;
	
	/**
	 * True if it is the primary phone number
	 */
	private boolean _isPrimary;
	
	/**
	 * Constructor for class.
	 */
	public PhoneNumber() {
		
		// -1 in every ID field marks a phone number that is not yet in the database and has no
		// type or location set.
		this.phoneId = -1;
		this.customerId = -1;
		this.locationType = -1;
		this.phoneNumberTypeId = -1;
	}
	
	/**
	 * Fields must be read in exactly the order writeToParcel writes them: long, long, int, int,
	 * String, int. Any mismatch shifts every later value.
	 */
	public PhoneNumber(Parcel in) {
		
		this.phoneId = in.readLong();
		this.customerId = in.readLong();
		// locationType travels as an int, so it is narrowed back to short here.
		this.locationType = (short)in.readInt();
		this.phoneNumberTypeId = in.readInt();
		this.phoneNumber = in.readString();
		// The primary flag is written as 1 or 0. Any value other than 1 reads back as false.
		this._isPrimary = (in.readInt() == 1);
	}
	
	/**
	 * This is called to assign the phone Id.
	 * NOTE: This should only be called by the DAO class.
	 * @param phoneId
	 */
	public void setPhoneId(long phoneId) { this.phoneId = phoneId; }
	
	/**
	 * Returns the customer associated phone id
	 * If -1 then phone is not in the db
	 * @return
	 */
	public long getPhoneId() { return phoneId; }
	
	/**
	 * Assigns the ID of the customer the phone number belongs to.
	 * @param customerId
	 */
	public void setCustomerId(long customerId) { this.customerId = customerId; }
	
	/**
	 * Returns the ID of the customer the phone number belongs to.
	 * @return
	 */
	public long getCustomerId() { return customerId; }
	
	/**
	 * Assigns the client type of location the phone number is associated with or eve take place.
	 * @param locationType
	 */
	public void setLocationType(short locationType) { this.locationType = locationType; }
	
	/**
	 * Returns the type of location the phone number is associated with or eve take place.
	 * @return
	 */
	public short getLocationType() { return locationType; }
	
	/**
	 * Assigns the type of phone number type it is.
	 * @param phoneNumberTypeId
	 */
	public void setPhoneNumberType(int phoneNumberTypeId) { this.phoneNumberTypeId = phoneNumberTypeId; }
	
	/**
	 * Returns the integer for the phonenumber type
	 * @return
	 */
	public int getPhoneNumberTypeId() { return phoneNumberTypeId; } 
	
	/**
	 * Assigns the phone number.
	 * @param phoneNumber
	 */
	public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
	
	/**
	 * Returns the phone number as a string.
	 * @return
	 */
	public String getPhoneNumber() { return phoneNumber; }
	
	/**
	 * Assigns the value to indicate if the phone number is the customers primary one.
	 * @param isPrimary
	 */
	public void setIsPrimary(boolean isPrimary) { this._isPrimary = isPrimary; }
	
	/**
	 * Returns true if the phone number is the customers primary one, false otherwise.
	 * @return
	 */
	public boolean isPrimary() { return _isPrimary; }

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written to the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The dirty and deleted flags from IGCBase are not written, so a copy rebuilt from a
		// parcel always has both false.
		dest.writeLong(this.phoneId);
		dest.writeLong(this.customerId);
		dest.writeInt(this.locationType);
		dest.writeInt(this.phoneNumberTypeId);
		dest.writeString(this.phoneNumber);
		dest.writeInt(this._isPrimary ? 1 : 0);
		
	}
	
	/**
	 * Android finds the Parcelable factory through a public static final field that must be named
	 * CREATOR.
	 */
	public static final Parcelable.Creator<PhoneNumber> CREATOR
	= new Parcelable.Creator<PhoneNumber>() {
		
		@Override
		public PhoneNumber createFromParcel(Parcel in) {
			
			return new PhoneNumber(in);
		}
		
		@Override
		public PhoneNumber[] newArray(int size) {
			
			return new PhoneNumber[size];
		}
	};
	
}
