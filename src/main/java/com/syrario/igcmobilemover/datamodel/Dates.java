package com.syrario.igcmobilemover.datamodel;

import android.text.format.Time;

/**
 * Holds one customer's move dates. Every Time field stays null until one of its setters is called,
 * and customerId stays -1 until it is assigned.
 */
public class Dates {
	
	/**
	 * ID of the Customer the dates are for.
	 */
	private long customerId = -1;
	
	/**
	 * Indicates that the packing time does take place or is completed
	 */
	private boolean noPack;
	
	/**
	 * Indicates that the loading time does take place or is completed
	 */
	   private boolean noLoad; 
	
	/**
	 * Indicates that the delivery time does take place or is completed
	 */
	private boolean noDeliver;
	
	/**
	 * The packing time from.
	 */
	private Time packFrom; 
	
	/**
	 * The packing time to.
	 */
	private Time packTo;
	
	/**
	 * The packing time prefer.
	 */
	private Time packPrefer;
	
	/**
	 * The loading time from.
	 */
	private Time loadFrom;
	
	/**
	 * The loading time to.
	 */
	private Time loadTo;
	
	/**
	 * The loading time prefer.
	 */
	private Time loadPrefer;
	
	/**
	 * The delivery time from.
	 */
	private Time deliverFrom;
	
	/**
	 * The delivery time to.
	 */
	private Time deliverTo;
	
	/**
	 * The delivery time prefer.
	 */
	private Time deliverPrefer;
	
	/**
	 * The survey time.
	 */
	private Time survey;
	
	/**
	 * The decision time/
	 */
	private Time decision;
	
	/**
	 * The follow up time.
	 */
	private Time followUp;
	
	/**
	 * Assigns the customer ID.
	 * @param customerId
	 */
	public void setCustomerId(long customerId) { this.customerId = customerId; }
	
	/**
	 * Returns the customer ID.
	 * @return
	 */
	public long getCustomerId() { return  customerId; }
	
	
	/**
	 * Sets the pack from date and time.
	 * @param time
	 */
	public void setPackFrom(Time time) { packFrom = time; }
	
	/**
	 * Sets the pack from date and time based on the long value.
	 * @param time
	 */
	public void setPackFrom(long time) {
		
		// Builds a new Time instead of changing the old one, so a Time returned earlier by
		// getPackFrom is not altered. The new Time uses the device's default time zone, and
		// set(long) reads the value as milliseconds since the epoch.
		packFrom = new Time();
		packFrom.set(time);
	} 
	
	/**
	 * Returns the pack from date and time.
	 * @return
	 */
	public Time getPackFrom() { return packFrom; }
	
	/**
	 * Sets the pack to date and time.
	 * @param time
	 */
	public void setPackTo(Time time) { packTo = time; }
	
	/**
	 * Sets the pack to date and time based on the long value.
	 * @param time
	 */
	public void setPackTo(long time) { 
		// Builds a new Time so any Time already handed out is left unchanged. The long is read as
		// epoch milliseconds.
		packTo = new Time();
		packTo.set(time);
	}
	
	/**
	 * Returns the pack to date and time.
	 * @return
	 */
	public Time getPackTo() { return  packTo; }
	
	/**
	 * Assigns the prefer date ad time of the pack.
	 * @param time
	 */
	public void setPackPrefer(Time time) { packPrefer = time; }
	
	/**
	 * Assigns the prefer date ad time of the pack based on the long value.
	 * @param time
	 */
	public void setPackPrefer(long time) { 
		// Same rule as the other long setters: a fresh Time is built from epoch milliseconds in
		// the default time zone.
		packPrefer = new Time();
		packPrefer.set(time);
	}
	
	/**
	 * Returns the prefer date ad time of the pack.
	 * @return
	 */
	public Time getPackPrefer() { return packPrefer;}
	
	/**
	 * Sets the load from date and time.
	 * @param time
	 */
	public void setLoadFrom(Time time) { loadFrom = time; }
	
	/**
	 * Sets the load from date and time based on the long value.
	 * @param time
	 */
	public void setLoadFrom(long time) {
		// A fresh Time is built here, while the Time overload stores the caller's reference, so a
		// caller changing that object later would change this field.
		loadFrom = new Time();
		loadFrom.set(time);
	}
	
	/**
	 * Returns the load from date and time.
	 * @return
	 */
	public Time getLoadFrom() { return loadFrom; }
	
	/**
	 * Sets the load to date and time.
	 * @param time
	 */
	public void setLoadTo(Time time) { loadTo = time; }

	/**
	 * Sets the load to date and time based on the long value.
	 * @param time
	 */
	public void setLoadTo(long time) { 
		
		// Builds a new Time from epoch milliseconds, replacing the old reference.
		loadTo = new Time();
		loadTo.set(time);
	}
	
	/**
	 * Returns the load to date and time.
	 * @return
	 */
	public Time getLoadTo() { return loadTo; }

	/**
	 * Assigns the prefer date ad time of the load.
	 * @param time
	 */
	public void setLoadPrefer(Time time) { loadPrefer = time; }
	
	/**
	 * Assigns the prefer date ad time of the load based on the long value.
	 * @param time
	 */
	public void setLoadPrefer(long time){ 
		// Builds a new Time from epoch milliseconds, replacing the old reference.
		loadPrefer = new Time();
		loadPrefer.set(time);
	}
	
	/**
	 * Returns the prefer date ad time of the load.
	 * @return
	 */
	public Time getLoadPrefer() { return loadPrefer; }
	
	/**
	 * Sets the delivery from date and time.
	 * @param time
	 */
	public void setDeliverFrom(Time time) { deliverFrom = time; }
	
	/**
	 * Sets the delivery from date and time based on the long value.
	 * @param time
	 */
	public void setDeliverFrom(long time) { 
		// Builds a new Time from epoch milliseconds, replacing the old reference.
		deliverFrom = new Time();
		deliverFrom.set(time);
	}
	
	/**
	 * Returns the delivery from date and time.
	 * @return
	 */
	public Time getDeliverFrom() { return deliverFrom; }
	
	/**
	 * Sets the delivery to date and time.
	 * @param time
	 */
	public void setDeliverTo(Time time) { deliverTo = time; }
	
	/**
	 * Sets the delivery to date and time based on the long value.
	 * @param time
	 */
	public void setDeliverTo(long time) { 
		// Builds a new Time from epoch milliseconds, replacing the old reference.
		deliverTo = new Time();
		deliverTo.set(time);
	}
	
	/**
	 * Returns the delivery to date and time.
	 * @return
	 */
	public Time getDeliverTo() { return deliverTo; }
	
	/**
	 * Assigns the prefer date ad time for delivery.
	 * @param time
	 */
	public void setDeliverPrefer(Time time) { deliverPrefer = time; }
	
	/**
	 * Assigns the prefer date ad time for delivery based on the long value.
	 * @param time
	 */
	public void setDeliverPrefer(long time) { 
		// Builds a new Time from epoch milliseconds, replacing the old reference.
		deliverPrefer = new Time();
		deliverPrefer.set(time);
	}
	
	/**
	 * Returns the prefer date ad time for delivery.
	 * @return
	 */
	public Time getDeliverPrefer() { return 	deliverPrefer; }
	
	/**
	 * Sets the survey date and time.
	 * @param time
	 */
	public void setSurvey(Time time) { survey = time; }
	
	/**
	 * Sets the survey date and time based on the long value.
	 * @param time
	 */
	public void setSurvey(long time) { 
		
		// Builds a new Time from epoch milliseconds, replacing the old reference.
		this.survey = new Time();
		this.survey.set(time);
	}
	
	/**
	 * Returns the survey date and time.
	 * @return
	 */
	public Time getSurvey() { return survey; }
	
	/**
	 * Sets the decision date and time.
	 * @param time
	 */
	public void setDecision(Time time) { decision = time; }
	
	/**
	 * Sets the decision date and time based on the long value.
	 * @param time
	 */
	public void setDecision(long time) { 
		// Builds a new Time from epoch milliseconds, replacing the old reference.
		decision = new Time();
		decision.set(time);
	}
	
	/**
	 * Returns the decision date and time.
	 * @return
	 */
	public Time getDecision() { return decision; }
	
	/**
	 * Sets the follow up date and time.
	 * @param time
	 */
	public void setFollowUp(Time time) { followUp = time; }
	
	/**
	 * Sets the follow up date and time based on the long value.
	 * @param time
	 */
	public void setFollowUp(long time) {
		
		// Builds a new Time from epoch milliseconds, replacing the old reference.
		followUp = new Time();
		followUp.set(time);
	}
	
	/**
	 * Returns the follow up date and time.
	 * @return
	 */
	public Time getFollowUp() { return followUp; }
	
	/**
	 * Sets the noPack value.
	 * @param noPack
	 */
	public void setNoPack(boolean noPack) {
		this.noPack = noPack;
	}
	
	/**
	 * Indicates that the packing time interval does take place
	 * @return
	 */
	public boolean isNoPack() {
		return noPack;
	}
	
	/**
	 * Sets the noLoad value.
	 * @param noLoad
	 */
	public void setNoLoad(boolean noLoad) {
		this.noLoad = noLoad;
	}
	
	/**
	 * Indicates that the loading time interval does take place
	 * @return
	 */
	public boolean isNoLoad() {
		 return noLoad;
	}
	
	/**
	 * Sets the deliveryNoDelivery
	 * @param deliverySame
	 */
	public void setNoDeliver(boolean deliverySame)
	{
		// Stores the flag as given. The noPack, noLoad and noDeliver flags all default to false.
		this.noDeliver = deliverySame;
	}
	
	/**
	 * Indicates that the delivery time interval does take place
	 * @return
	 */
	public boolean isNoDeliver()
	{
		return noDeliver;
	}
}
