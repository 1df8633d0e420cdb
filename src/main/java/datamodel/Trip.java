/*
 * Stores each load and unload date as an android.text.format.Time built from epoch milliseconds,
 * so the two dates stay null until their setters run, and compareTo looks at no field but
 * loadDate. Every other member is a plain field with a getter and, for all but the contact name, a
 * setter; nothing in this class works out one value from another.
 */
package datamodel;

import android.text.format.Time;

import java.util.List;

/**
 * A driver's trip (a row of QPDTrip) with its stops. Ordered by load date; a trip without one
 * comes first. loadDate, unloadDate and the first/last city fields are filled from the stops by
 * QPDBusinessRules.prepareForDisplay.
 */
public class Trip implements Comparable<Trip> {
	private int id;

	private int tripId;

	private double miles;

	private double weight;

	private double cubes;

	private double revenue;

	/**
	 * Stored as given; nothing here works it out from revenue and miles, and the same holds for
	 * revenuePerDay.
	 */
	private double revenuePerMile;

	private double revenuePerDay;

	private int numRegs;

	private String addlInfo;

	private TripStatus status;

	private int startActionId;

	private int startContextId;

	/**
	 * Null until set.
	 */
	private List<Stop> stops;

	private Time loadDate;

	private Time unloadDate;

	private String firstLoadCity;

	private String firstLoadState;

	private String lastUnloadCity;

	private String lastUnloadState;

	private String contactName;

	/**
	 * Lives only on this object; equality and ordering ignore it.
	 */
	private boolean selected;

	@Override
	public int compareTo(Trip another) {
		// With a date missing, each side counts 0 when null and 1 when set, and the difference is
		// returned. This null and the other set gives 0 - 1 = -1, so this sorts first; this set
		// and the other null gives 1; both null gives 0, so undated trips tie.
		if (loadDate == null || another.loadDate == null) {
			return (loadDate == null ? 0 : 1) - (another.loadDate == null ? 0 : 1);
		}
		// With both dates set, Time.compare returns a negative, zero or positive result from the
		// instants the two Time objects hold.
		return Time.compare(loadDate, another.loadDate);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTripId() {
		return tripId;
	}

	public void setTripId(int tripId) {
		this.tripId = tripId;
	}

	public double getMiles() {
		return miles;
	}

	public void setMiles(double miles) {
		this.miles = miles;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getCubes() {
		return cubes;
	}

	public void setCubes(double cubes) {
		this.cubes = cubes;
	}

	public double getRevenue() {
		return revenue;
	}

	public void setRevenue(double revenue) {
		this.revenue = revenue;
	}

	public double getRevenuePerMile() {
		return revenuePerMile;
	}

	public void setRevenuePerMile(double revenuePerMile) {
		this.revenuePerMile = revenuePerMile;
	}

	public double getRevenuePerDay() {
		return revenuePerDay;
	}

	public void setRevenuePerDay(double revenuePerDay) {
		this.revenuePerDay = revenuePerDay;
	}

	public int getNumRegs() {
		return numRegs;
	}

	public void setNumRegs(int numRegs) {
		this.numRegs = numRegs;
	}

	public String getAddlInfo() {
		return addlInfo;
	}

	public void setAddlInfo(String addlInfo) {
		this.addlInfo = addlInfo;
	}

	public TripStatus getStatus() {
		return status;
	}

	public void setStatus(TripStatus status) {
		this.status = status;
	}

	public int getStartActionId() {
		return startActionId;
	}

	public void setStartActionId(int startActionId) {
		this.startActionId = startActionId;
	}

	public int getStartContextId() {
		return startContextId;
	}

	public void setStartContextId(int startContextId) {
		this.startContextId = startContextId;
	}

	public List<Stop> getStops() {
		return stops;
	}

	public void setStops(List<Stop> stops) {
		this.stops = stops;
	}

	public Time getLoadDate() {
		return loadDate;
	}

	/**
	 * Takes milliseconds since the epoch; the getter returns null until this runs.
	 */
	public void setLoadDate(long loadDate) {
		// Each call builds a new Time instead of changing the old one, so a Time handed out
		// earlier by getLoadDate keeps its value. A new Time takes the device's default zone, and
		// set(long) fills it from the milliseconds.
		this.loadDate = new Time();
		this.loadDate.set(loadDate);
	}

	public Time getUnloadDate() {
		return unloadDate;
	}

	/**
	 * Works like setLoadDate: the epoch milliseconds go into a fresh Time, and getUnloadDate
	 * returns null until this runs.
	 */
	public void setUnloadDate(long unloadDate) {
		this.unloadDate = new Time();
		this.unloadDate.set(unloadDate);
	}

	public String getFirstLoadCity() {
		return firstLoadCity;
	}

	public void setFirstLoadCity(String firstLoadCity) {
		this.firstLoadCity = firstLoadCity;
	}

	public String getFirstLoadState() {
		return firstLoadState;
	}

	public void setFirstLoadState(String firstLoadState) {
		this.firstLoadState = firstLoadState;
	}

	public String getLastUnloadCity() {
		return lastUnloadCity;
	}

	public void setLastUnloadCity(String lastUnloadCity) {
		this.lastUnloadCity = lastUnloadCity;
	}

	public String getLastUnloadState() {
		return lastUnloadState;
	}

	public void setLastUnloadState(String lastUnloadState) {
		this.lastUnloadState = lastUnloadState;
	}

	/**
	 * Nothing sets a trip's contact name: it stays null.
	 */
	public String getContactName() {
		return contactName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
