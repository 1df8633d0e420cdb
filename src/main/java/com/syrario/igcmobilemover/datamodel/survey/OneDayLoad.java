/*
 * Holds one-day-load options for a customer: an enabled flag, a mileage figure and an overtime
 * flag, each passed through its setter unchanged.
 */
package com.syrario.igcmobilemover.datamodel.survey;

public class OneDayLoad {

	private long customerId;
	private boolean isEnabled;
	/**
	 * Boxed Integer, so mileage stays null until set and callers that unbox it must check for null
	 * first.
	 */
	private Integer miles;
	private boolean overtime;

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	} 

	public Integer getMiles() {
		return miles;
	}

	public void setMiles(Integer miles) {
		this.miles = miles;
	}


	public boolean isOvertime() {
		return overtime;
	}

	public void setOvertime(boolean overtime) {
		this.overtime = overtime;
	}
}
