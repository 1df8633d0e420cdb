/*
 * Stores one service charge: its id, zip, minimum weight, rate, a flat flag and a description. It
 * only holds values, and how rate, minWt and isFlat combine into an amount is left to callers.
 */
package com.syrario.igcmobilemover.datamodel.pricing;

public class ServiceCharge {
    private int serviceID;
    private String zip;
    private int minWt;
    private double rate;
    /**
     * This is false until setFlat is called, and here it is only a flag that does not change rate.
     */
    private boolean isFlat;
    private String description;

    public int getServiceID() {
        return serviceID;
    }

    public void setServiceID(int serviceID) {
        this.serviceID = serviceID;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public int getMinWt() {
        return minWt;
    }

    public void setMinWt(int minWt) {
        this.minWt = minWt;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public boolean isFlat() {
        return isFlat;
    }

    public void setFlat(boolean isFlat) {
        this.isFlat = isFlat;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
