/*
 * Works out one surveyed item's pack and unpack cost when it is constructed, as cube times packing
 * (or unpacking) amount times a per-cubic-foot rate. The costs are stored once, so later changes
 * to the item do not show unless a setter overwrites them.
 */
package com.syrario.igcmobilemover.datamodel.pricing;

import com.syrario.igcmobilemover.datamodel.SurveyedItem;

public class CrateItem {

    private double packCost;
    private double unpackCost;
    private final SurveyedItem surveyedItem;

    public CrateItem(SurveyedItem item, double PackingCuFtRate, double UnpackingCuFtRate) {
        this.surveyedItem = item;

        double itemCube;
        // A non-null cube override takes the place of the item's own cube. For example, override
        // 12, packing 2 and PackingCuFtRate 1.5 give a packCost of 12 × 2 × 1.5 = 36.
        if (item.getCubeOverride() == null) {
            itemCube = item.getCube();
        } else {
            itemCube = item.getCubeOverride();
        }
        this.packCost = (item.getPacking() * itemCube) * PackingCuFtRate;
        this.unpackCost = (itemCube * item.getUnpacking()) * UnpackingCuFtRate;

    }

    public double getPackCost() {
        return packCost;
    }

    public void setPackCost(double packCost) {
        this.packCost = packCost;
    }

    public double getUnpackCost() {
        return unpackCost;
    }

    public void setUnpackCost(double unpackCost) {
        this.unpackCost = unpackCost;
    }

    public SurveyedItem getSurveyedItem() {
        return surveyedItem;
    }
}
