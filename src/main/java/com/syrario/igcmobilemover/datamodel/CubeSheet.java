/*
 * Holds a cube sheet id, the owning customer id and a weight factor, and inherits everything else
 * from IGCBase. None of the fields has an initializer, so all start at 0 or 0.0 until set.
 */
package com.syrario.igcmobilemover.datamodel;

public class CubeSheet extends IGCBase {
    private long cubeSheetId;
    private long customerId;
    private double weightFactor;

    public long getCubeSheetId() {
        return cubeSheetId;
    }

    public void setCubeSheetId(long cubeSheetId) {
        this.cubeSheetId = cubeSheetId;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public double getWeightFactor() {
        return weightFactor;
    }

    public void setWeightFactor(double weightFactor) {
        this.weightFactor = weightFactor;
    }
}
