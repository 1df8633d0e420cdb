/*
 * Carries the start and end dates and the actual cube and weight recorded for one stop, keyed by a
 * record id, a stop id and a context id. The date setters take epoch milliseconds and build Time
 * objects, which the getters return.
 */
package datamodel;

import android.text.format.Time;

public class QPDStopDates {
    private int id;

    private int stopId;

    private int contextId;

    /**
     * Stays null until setStartDate runs, so getStartDate can return null.
     */
    private Time startDate;

    private Time endDate;

    private double actualCube;

    private double actualWeight;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStopId() {
        return stopId;
    }

    public void setStopId(int stopId) {
        this.stopId = stopId;
    }

    public void setContextId(int contextId) {
        this.contextId = contextId;
    }

    public int getContextId() {
        return contextId;
    }

    public Time getStartDate() {
        return startDate;
    }

    /**
     * Each call builds a fresh Time from the millisecond value, so a Time returned earlier is not
     * changed by a later call.
     */
    public void setStartDate(long startDate) {
        this.startDate = new Time();
        this.startDate.set(startDate);
    }

    public Time getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = new Time();
        this.endDate.set(endDate);
    }

    public double getActualCube() {
        return actualCube;
    }

    public void setActualCube(double actualCube) {
        this.actualCube = actualCube;
    }

    public double getActualWeight() {
        return actualWeight;
    }

    public void setActualWeight(double actualWeight) {
        this.actualWeight = actualWeight;
    }
}
