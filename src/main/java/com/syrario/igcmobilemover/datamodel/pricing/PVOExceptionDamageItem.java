package com.syrario.igcmobilemover.datamodel.pricing;

/**
 * An exception damage of an inventory type (Pricing.db PVOInventoryExceptionDamages).
 */
public class PVOExceptionDamageItem {
	public final String description;
	public final String code;

	public PVOExceptionDamageItem(String description, String code) {
		this.description = description;
		this.code = code;
	}
}
