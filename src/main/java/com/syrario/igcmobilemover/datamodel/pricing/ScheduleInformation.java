/*
 * Holds schedule and rate data for one zip: integer county, service area and schedule fields, plus
 * double factors, costs and storage amounts. It only stores what callers set and computes or
 * validates nothing. Unset fields stay at 0, or null for zip.
 */
package com.syrario.igcmobilemover.datamodel.pricing;

public class ScheduleInformation {
    /**
     * Kept as a String, so the zip's characters, including any leading zeros, are stored exactly
     * as given.
     */
    private String zip;
    private int County;
    private int ServiceArea;
    private int PuDelSch;
    private int Schedule;
    /**
     * The factor, cost and storage fields from here down are doubles, while the four fields above
     * are ints, so only these can hold fractional values.
     */
    private double ATCCost;
    private double HandlingFactor;
    private double LHFactor;
    private double LaborFactor;
    private double StoreOne;
    private double StoreAddl;

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public double getATCCost() {
        return ATCCost;
    }

    public void setATCCost(double ATCCost) {
        this.ATCCost = ATCCost;
    }

    public int getCounty() {
        return County;
    }

    public void setCounty(int County) {
        this.County = County;
    }

    public double getHandlingFactor() {
        return HandlingFactor;
    }

    public void setHandlingFactor(double HandlingFactor) {
        this.HandlingFactor = HandlingFactor;
    }

    public double getLaborFactor() {
        return LaborFactor;
    }

    public void setLaborFactor(double LaborFactor) {
        this.LaborFactor = LaborFactor;
    }

    public double getLHFactor() {
        return LHFactor;
    }

    public void setLHFactor(double LHFactor) {
        this.LHFactor = LHFactor;
    }

    public int getPuDelSch() {
        return PuDelSch;
    }

    public void setPuDelSch(int PuDelSch) {
        this.PuDelSch = PuDelSch;
    }

    public int getSchedule() {
        return Schedule;
    }

    public void setSchedule(int Schedule) {
        this.Schedule = Schedule;
    }

    public int getServiceArea() {
        return ServiceArea;
    }

    public void setServiceArea(int ServiceArea) {
        this.ServiceArea = ServiceArea;
    }

    public double getStoreAddl() {
        return StoreAddl;
    }

    public void setStoreAddl(double StoreAddl) {
        this.StoreAddl = StoreAddl;
    }

    public double getStoreOne() {
        return StoreOne;
    }

    public void setStoreOne(double StoreOne) {
        this.StoreOne = StoreOne;
    }
}
