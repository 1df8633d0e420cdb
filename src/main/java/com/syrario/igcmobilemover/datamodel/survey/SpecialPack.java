/*
 * Holds one special packing entry tied to a customer: its own ID, the owning customer ID, a
 * free-text description and flags for upholstery, fine finish and overtime. Getters and setters
 * pass values through unchanged.
 */
package com.syrario.igcmobilemover.datamodel.survey;

public class SpecialPack {
	
	/**
	 * Primitive long with no initializer, so it reads as zero until setSpecialPackId is called.
	 */
	private long specialPackId;
	private long customerId;
	private String descripton;
	private boolean isUpholstery;
	private boolean isFineFinish;
	private boolean isOvertime;

	public long getSpecialPackId() {
		return specialPackId;
	}

	public void setSpecialPackId(long specialPackId) {
		this.specialPackId = specialPackId;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public String getDescripton() {
		return descripton;
	}

	public void setDescripton(String descripton) {
		this.descripton = descripton;
	}

	public boolean isUpholstery() {
		return isUpholstery;
	}

	public void setUpholstery(boolean isUpholstery) {
		this.isUpholstery = isUpholstery;
	}

	public boolean isFineFinish() {
		return isFineFinish;
	}

	public void setFineFinish(boolean isFineFinish) {
		this.isFineFinish = isFineFinish;
	}

	public boolean isOvertime() {
		return isOvertime;
	}

	public void setOvertime(boolean isOvertime) {
		this.isOvertime = isOvertime;
	}
	
	
}
