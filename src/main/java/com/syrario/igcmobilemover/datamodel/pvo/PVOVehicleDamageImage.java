/*
 * Public fields link one image to a vehicle, a damage and a customer.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

public class PVOVehicleDamageImage {

	public int vehicleID;
	public int damageID;
	public int imageID;
	public long customerID;
}
