package datamodel;

import android.text.format.Time;

import java.util.List;

/**
 * A stop on a trip, holding address, agent, schedule, shipment and estimate details. Most String
 * fields start as "", so their getters return "" rather than null until set. regId,
 * tariffContract, bookingBrand and bolNumber start null. So do every Time field, stopType, status
 * and comments, until their setters run.
 */
public class Stop implements Comparable<Stop> {
	private int id;

	/**
	 * This is the QPD stop id of this stop.
	 */
	private int stopId;

	private int contextId;

    private int primaryStopId;

    private int primaryContextId;

	private String regId;

	/**
	 * This is the id of the trip this stop belongs to. This value is set by
	 * setter.
	 */
	private long tripId;

	/**
	 * This is the type of this stop. This value is set by setter.
	 */
	private StopType stopType;

	/**
	 * This is the first part of the address that is to be used by this stop.
	 * This value is set by setter.
	 */
	private String address = "";

	/**
	 * This is the city that is to be used by this stop. This value is set by
	 * setter.
	 */
	private String city = "";

	/**
	 * This is the state that is to be used by this stop. This value is set by
	 * setter.
	 */
	private String state = "";

	/**
	 * This is the zip that is to be used by this stop. This value is set by
	 * setter.
	 */
	private String zip = "";

	/**
	 * This is the phone number that is to be used by this stop. This value is
	 * set by setter.
	 */
	private String phone = "";

	/**
	 * This is the Destination Agent information. These are the name of the
	 * Destination Agent. This value is set by setter.
	 */
	private String destAgentName = "";

	/**
	 * This is the Destination Agent information. These are the code of the
	 * Destination Agent. This value is set by setter.
	 */
	private String destAgentCode = "";

	/**
	 * These destination agent fields, and the matching orig and book agent fields, default to "".
	 * A setter passed null stores null, so the "" default holds only until the first set.
	 */
	private String destAgentPhone = "";
	private String destAgentAddress = "";
	private String destAgentCity = "";
	private String destAgentState = "";
	private String destAgentZip = "";

	/**
	 * This is the start date and time that should be used for this stop. This
	 * value is set by setter.
	 */
	private Time startInstant;

	/**
	 * This is the end date and time that should be used for this stop. This
	 * value is set by setter.
	 */
	private Time finishInstant;

	/**
	 * These four stay null until set. StopComparator reads puFrom for PICKUP and EXTRA_PICKUP
	 * stops and delFrom for all others, and it throws on a null value. The matching field must be
	 * set before such a comparison.
	 */
	private Time puFrom;
	private Time puTo;
	private Time delFrom;
	private Time delTo;

	/**
	 * This is the type of shipment for this stop. This value is set by setter.
	 */
	private String shipmentType = "";

	/**
	 * This is the Originating Agent name that will be used by this stop. This
	 * value is set by setter.
	 */
	private String origAgentName = "";

	private String origAgentPhone = "";
	private String origAgentAddress = "";
	private String origAgentCity = "";
	private String origAgentState = "";
	private String origAgentZip = "";

	/**
	 * This is the Originating Agent code. This value is set by setter.
	 */
	private String origAgentCode = "";

	/**
	 * This is the Booking Agent name that will be used by this stop. This
	 * value is set by setter.
	 */
	private String bookAgentName = "";

	private String bookAgentPhone = "";
	private String bookAgentAddress = "";
	private String bookAgentCity = "";
	private String bookAgentState = "";
	private String bookAgentZip = "";


	/**
	 * This is the Booking Agent code. This value is set by setter.
	 */
	private String bookAgentCode = "";

	/**
	 * This is the stop payment status. This may be empty.
	 */
	private String paymentStatus = "";

	private String contactName = "";

	private String accountName = "";

	/**
	 * Estimates and actuals default to 0.0, so an unset value cannot be told apart from a real
	 * zero.
	 */
	private double estHaulerRevenue;

	private double estCubes;

	private double estWeight;

	private double actCube;

	private double actWeight;
	private String priceType = "";

	/**
	 * This is the tariff contract. This may be empty.
	 */
	private String tariffContract;

	private String salesRepCode = "";

	/**
	 * Null until set. StopStatus.getIntValueForStopStatus maps null to code 1, the same code as
	 * PENDING, so a stored null reads back as PENDING.
	 */
	private StopStatus status;

	private String shipmentCode = "";

	private String gblNumber = "";

	private String bindEstCode = "";

	private long mmLocationId;

	/**
	 * Null until set, not an empty list. The setter keeps the caller's list object itself, so
	 * later changes to that list show up here, and the getter hands out the same object.
	 */
	private List<QPDComment> comments;

	private boolean selected;

	private String cars = "";

	private String otherBulkies = "";

	private String bulkyDescription = "";

	private int miles = 0;

	private boolean plh = false;

	private boolean selfHaul = false;

	private String autoDescription = "";

	private String bookingBrand;

	private String bolNumber;

	private boolean bookAgentMilitaryApproved;

	private boolean origAgentMilitaryApproved;

	private boolean destAgentMilitaryApproved;

    /**
     * NO-OP.
     */
    public Stop() {

    }

    /**
     * Orders each stop by its own startInstant when that stop is PICKUP or EXTRA_PICKUP, and by
     * its own finishInstant otherwise. Time.compare throws NullPointerException if either Time is
     * null, so that instant must be set on every stop before a sort. Equal instants return 0 even
     * for different stops.
     */
    @Override
    public int compareTo(Stop another) {
        return Time.compare(getSortInstant(), another.getSortInstant());
    }

    private Time getSortInstant() {
        if (stopType == StopType.PICKUP || stopType == StopType.EXTRA_PICKUP) {
            return getStartInstant();
        }
        return getFinishInstant();
    }

    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRegId() {
		return regId;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}

	public long getTripId() {
		return tripId;
	}

	public void setTripId(long tripId) {
		this.tripId = tripId;
	}

	public StopType getStopType() {
		return stopType;
	}

	public void setStopType(StopType stopType) {
		this.stopType = stopType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDestAgentName() {
		return destAgentName;
	}

	public void setDestAgentName(String destAgentName) {
		this.destAgentName = destAgentName;
	}

	public String getDestAgentCode() {
		return destAgentCode;
	}

	public void setDestAgentCode(String destAgentCode) {
		this.destAgentCode = destAgentCode;
	}

	public Time getStartInstant() {
		return startInstant;
	}

	/**
	 * Takes milliseconds since the epoch. Each call makes a new Time in the device's default time
	 * zone, so a Time fetched earlier from getStartInstant keeps its old value. The getter returns
	 * the stored Time itself, however, and changing that object changes this stop.
	 */
	public void setStartInstant(long startInstant) {
		this.startInstant = new Time();
		this.startInstant.set(startInstant);
	}

	public Time getFinishInstant() {
		return finishInstant;
	}

	/**
	 * Same pattern as setStartInstant: epoch milliseconds go into a fresh Time. compareTo reads
	 * this value for a stop that is neither PICKUP nor EXTRA_PICKUP.
	 */
	public void setFinishInstant(long finishInstant) {
		this.finishInstant = new Time();
		this.finishInstant.set(finishInstant);
	}

	public String getShipmentType() {
		return shipmentType;
	}

	public void setShipmentType(String shipmentType) {
		this.shipmentType = shipmentType;
	}

	public String getOrigAgentName() {
		return origAgentName;
	}

	public void setOrigAgentName(String origAgentName) {
		this.origAgentName = origAgentName;
	}

	public String getOrigAgentCode() {
		return origAgentCode;
	}

	public void setOrigAgentCode(String origAgentCode) {
		this.origAgentCode = origAgentCode;
	}

	public String getBookAgentName() {
		return bookAgentName;
	}

	public void setBookAgentName(String bookAgentName) {
		this.bookAgentName = bookAgentName;
	}

	public String getBookAgentCode() {
		return bookAgentCode;
	}

	public void setBookAgentCode(String bookAgentCode) {
		this.bookAgentCode = bookAgentCode;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public String getTariffContract() {
		return tariffContract;
	}

	public void setTariffContract(String tariffContract) {
		this.tariffContract = tariffContract;
	}

	public double getEstHaulerRevenue() {
		return estHaulerRevenue;
	}

	public void setEstHaulerRevenue(double estHaulerRevenue) {
		this.estHaulerRevenue = estHaulerRevenue;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getOrigAgentPhone() {
		return origAgentPhone;
	}

	public void setOrigAgentPhone(String origAgentPhone) {
		this.origAgentPhone = origAgentPhone;
	}

	public String getOrigAgentAddress() {
		return origAgentAddress;
	}

	public void setOrigAgentAddress(String origAgentAddress) {
		this.origAgentAddress = origAgentAddress;
	}

	public String getDestAgentPhone() {
		return destAgentPhone;
	}

	public void setDestAgentPhone(String destAgentPhone) {
		this.destAgentPhone = destAgentPhone;
	}

	public String getDestAgentAddress() {
		return destAgentAddress;
	}

	public void setDestAgentAddress(String destAgentAddress) {
		this.destAgentAddress = destAgentAddress;
	}

	public String getBookAgentPhone() {
		return bookAgentPhone;
	}

	public void setBookAgentPhone(String bookAgentPhone) {
		this.bookAgentPhone = bookAgentPhone;
	}

	public String getBookAgentAddress() {
		return bookAgentAddress;
	}

	public void setBookAgentAddress(String bookAgentAddress) {
		this.bookAgentAddress = bookAgentAddress;
	}

	public Time getPuFrom() {
		return puFrom;
	}

	/**
	 * Like the instant setters, each of these four builds a new Time from epoch milliseconds.
	 * Their getters return null until the matching setter has run.
	 */
	public void setPuFrom(long puFrom) {
		this.puFrom = new Time();
		this.puFrom.set(puFrom);
	}

	public Time getPuTo() {
		return puTo;
	}

	public void setPuTo(long puTo) {
		this.puTo = new Time();
		this.puTo.set(puTo);
	}

	public Time getDelFrom() {
		return delFrom;
	}

	public void setDelFrom(long delFrom) {
		this.delFrom = new Time();
		this.delFrom.set(delFrom);
	}

	public Time getDelTo() {
		return delTo;
	}

	public void setDelTo(long delTo) {
		this.delTo = new Time();
		this.delTo.set(delTo);
	}

	public int getStopId() {
		return stopId;
	}

	public void setStopId(int stopId) {
		this.stopId = stopId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public StopStatus getStatus() {
		return status;
	}

	public void setStatus(StopStatus status) {
		this.status = status;
	}

	public int getContextId() {
		return contextId;
	}

	public void setContextId(int contextId) {
		this.contextId = contextId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getPriceType() {
		return priceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public double getEstWeight() {
		return estWeight;
	}

	public void setEstWeight(double estWeight) {
		this.estWeight = estWeight;
	}

	public double getEstCubes() {
		return estCubes;
	}

	public void setEstCubes(double estCubes) {
		this.estCubes = estCubes;
	}

	public String getSalesRepCode() {
		return salesRepCode;
	}

	public void setSalesRepCode(String salesRepCode) {
		this.salesRepCode = salesRepCode;
	}

	public String getOrigAgentCity() {
		return origAgentCity;
	}

	public void setOrigAgentCity(String origAgentCity) {
		this.origAgentCity = origAgentCity;
	}

	public String getOrigAgentState() {
		return origAgentState;
	}

	public void setOrigAgentState(String origAgentState) {
		this.origAgentState = origAgentState;
	}

	public String getOrigAgentZip() {
		return origAgentZip;
	}

	public void setOrigAgentZip(String origAgentZip) {
		this.origAgentZip = origAgentZip;
	}

	public String getDestAgentCity() {
		return destAgentCity;
	}

	public void setDestAgentCity(String destAgentCity) {
		this.destAgentCity = destAgentCity;
	}

	public String getDestAgentState() {
		return destAgentState;
	}

	public void setDestAgentState(String destAgentState) {
		this.destAgentState = destAgentState;
	}

	public String getDestAgentZip() {
		return destAgentZip;
	}

	public void setDestAgentZip(String destAgentZip) {
		this.destAgentZip = destAgentZip;
	}

	public String getBookAgentCity() {
		return bookAgentCity;
	}

	public void setBookAgentCity(String bookAgentCity) {
		this.bookAgentCity = bookAgentCity;
	}

	public String getBookAgentState() {
		return bookAgentState;
	}

	public void setBookAgentState(String bookAgentState) {
		this.bookAgentState = bookAgentState;
	}

	public String getBookAgentZip() {
		return bookAgentZip;
	}

	public void setBookAgentZip(String bookAgentZip) {
		this.bookAgentZip = bookAgentZip;
	}

	public List<QPDComment> getComments() {
		return comments;
	}

	public void setComments(List<QPDComment> comments) {
		this.comments = comments;
	}

    public int getPrimaryStopId() {
        return primaryStopId;
    }

    public void setPrimaryStopId(int primaryStopId) {
        this.primaryStopId = primaryStopId;
    }

    public int getPrimaryContextId() {
        return primaryContextId;
    }

    public void setPrimaryContextId(int primaryContextId) {
        this.primaryContextId = primaryContextId;
    }

    public String getShipmentCode() {
        return shipmentCode;
    }

    public void setShipmentCode(String shipmentCode) {
        this.shipmentCode = shipmentCode;
    }

    public String getGblNumber() {
        return gblNumber;
    }

    public void setGblNumber(String gblNumber) {
        this.gblNumber = gblNumber;
    }

    public String getBindEstCode() {
        return bindEstCode;
    }

    public void setBindEstCode(String bindEstCode) {
        this.bindEstCode = bindEstCode;
    }

    public int getMiles() {
        return miles;
    }

    public void setMiles(int miles) {
        this.miles = miles;
    }

    public boolean isPlh() {
        return plh;
    }

    public void setPlh(boolean plh) {
        this.plh = plh;
    }

    public boolean isSelfHaul() {
        return selfHaul;
    }

    public void setSelfHaul(boolean selfHaul) {
        this.selfHaul = selfHaul;
    }

    public String getBookingBrand() {
        return bookingBrand;
    }

    public void setBookingBrand(String bookingBrand) {
        this.bookingBrand = bookingBrand;
    }

    public String getBolNumber() {
        return bolNumber;
    }

    public void setBolNumber(String bolNumber) {
        this.bolNumber = bolNumber;
    }

    public double getActWeight() {
        return actWeight;
    }

    public void setActWeight(double actWeight) {
        this.actWeight = actWeight;
    }

    public double getActCube() {
        return actCube;
    }

    public void setActCube(double actCube) {
        this.actCube = actCube;
    }

    public boolean isBookAgentMilitaryApproved() {
        return bookAgentMilitaryApproved;
    }

    public void setBookAgentMilitaryApproved(boolean bookAgentMilitaryApproved) {
        this.bookAgentMilitaryApproved = bookAgentMilitaryApproved;
    }

    public boolean isOrigAgentMilitaryApproved() {
        return origAgentMilitaryApproved;
    }

    public void setOrigAgentMilitaryApproved(boolean origAgentMilitaryApproved) {
        this.origAgentMilitaryApproved = origAgentMilitaryApproved;
    }

    public boolean isDestAgentMilitaryApproved() {
        return destAgentMilitaryApproved;
    }

    public void setDestAgentMilitaryApproved(boolean destAgentMilitaryApproved) {
        this.destAgentMilitaryApproved = destAgentMilitaryApproved;
    }

    public String getCars() {
        return cars;
    }

    public void setCars(String cars) {
        this.cars = cars;
    }

    public String getOtherBulkies() {
        return otherBulkies;
    }

    public void setOtherBulkies(String otherBulkies) {
        this.otherBulkies = otherBulkies;
    }

    public String getBulkyDescription() {
        return bulkyDescription;
    }

    public void setBulkyDescription(String bulkyDescription) {
        this.bulkyDescription = bulkyDescription;
    }

    public String getAutoDescription() {
        return autoDescription;
    }

    public void setAutoDescription(String autoDescription) {
        this.autoDescription = autoDescription;
    }
}
