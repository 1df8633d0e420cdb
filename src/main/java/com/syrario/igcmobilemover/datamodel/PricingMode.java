/*
 * Describes a pricing mode as a short id plus a label, and builds the list of modes a van line can
 * choose from. getPricingModes picks labels by van line and asks AppFunctionality whether to
 * append the two Canadian modes. toString returns the label, so a list of these objects shows
 * their descriptions directly.
 */
package com.syrario.igcmobilemover.datamodel;

import com.syrario.igcmobilemover.businesslogic.AppFunctionality;

import java.util.ArrayList;
import java.util.List;

public class PricingMode {
	public static final short INTERSTATE = 0;
	public static final short LOCAL = 1;
    public static final short CN_NON_GOV = 2;
    public static final short CN_GOV = 3;
	
    private short pricingModeID;
	private String description;
	
	public PricingMode(short aPricingModeID, String aDescription)
	{
		pricingModeID = aPricingModeID;
		description = aDescription;
	}
	
	/**
	 * @return the pricingModeID
	 */
	public short getPricingModeID() {
		return pricingModeID;
	}
	/**
	 * @param aPricingModeID the pricingModeID to set
	 */
	public void setPricingModeID(short aPricingModeID) {
		pricingModeID = aPricingModeID;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param aDescription the description to set
	 */
	public void setDescription(String aDescription) {
		description = aDescription;
	}
	
	/**
	 * Builds a new list on each call: INTERSTATE and then LOCAL always come first, and CN_NON_GOV
	 * and CN_GOV follow only when the feature check passes, so the list has two or four entries in
	 * that order.
	 */
	public static List<PricingMode> getPricingModes(int vanline) {
		List<PricingMode> pricingModes = new ArrayList<PricingMode>();
		
		// For ARPIN the INTERSTATE entry keeps id 0 but gets a different label; every other value,
		// including unknown ones, gets the default labels.
		if (vanline == VanLine.ARPIN) {
			pricingModes.add( new PricingMode(INTERSTATE, "AVL Registered"));
			pricingModes.add(new PricingMode(LOCAL, "Local"));
		}
		else {
			pricingModes.add(new PricingMode(INTERSTATE, "Interstate"));
			pricingModes.add(new PricingMode(LOCAL, "Local"));
		}
		// Canadian pricing modes are offered only for van lines that enable them.
		if(AppFunctionality.enableCanadianPricingModes(vanline)){
            pricingModes.add(new PricingMode(CN_NON_GOV, "Canada Non-Gov't"));
            pricingModes.add(new PricingMode(CN_GOV, "Canada Gov't"));
		}
		
		
		return pricingModes;
	}
	
	public String toString() {
		return description;
	}
	
}
