/*
 * Holds one carton type's packing figures: counts of containers, packs and unpacks, their costs,
 * and whether packing and unpacking are discounted. Values are only stored here. The one derived
 * answer is isFlatTv, which compares cartonID against the TV ids in the nested Cartons constants.
 */
package com.syrario.igcmobilemover.datamodel.pricing;

public class PackingItem {
    /**
     * The default of -1 matches none of the Cartons ids, which are all positive, so an unset item
     * is never reported as a flat TV.
     */
    private int cartonID = -1;
    private int containerCount;
    private int packCount;
    private int unpackCount;
    private double containerCost;
    private double packCost;
    private double unpackCost;
    /**
     * Both discount flags start out true, so callers must clear them for items that are not
     * discounted.
     */
    private boolean isPackingDiscounted = true;
    private boolean isUnpackingDiscounted = true;

    public int getCartonID() {
        return cartonID;
    }

    public void setCartonID(int cartonID) {
        this.cartonID = cartonID;
    }

    public int getContainerCount() {
        return containerCount;
    }

    public void setContainerCount(int containerCount) {
        this.containerCount = containerCount;
    }

    public int getPackCount() {
        return packCount;
    }

    public void setPackCount(int packCount) {
        this.packCount = packCount;
    }

    public int getUnpackCount() {
        return unpackCount;
    }

    public void setUnpackCount(int unpackCount) {
        this.unpackCount = unpackCount;
    }

    public double getContainerCost() {
        return containerCost;
    }

    public void setContainerCost(double containerCost) {
        this.containerCost = containerCost;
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

    /**
     * True only for Cartons.TV (102), TV_50 (503) and TV_60 (504). For example,
     * setCartonID(Cartons.TV_50) makes this true, while the default -1 makes it false.
     */
    public boolean isFlatTv()
    {
        return this.cartonID == Cartons.TV || this.cartonID == Cartons.TV_50
                || this.cartonID == Cartons.TV_60;
    }

    public boolean isPackingDiscounted()
    {
        return this.isPackingDiscounted;
    }

    public void setPackingDiscounted(boolean isDiscounted)
    {
        this.isPackingDiscounted = isDiscounted;
    }

    public boolean isUnpackingDiscounted()
    {
        return this.isUnpackingDiscounted;
    }

    public void setUnpackingDiscounted(boolean isDiscounted)
    {
        this.isUnpackingDiscounted = isDiscounted;
    }

    /**
     * These integer ids are compared against cartonID. The values are not contiguous: the numbered
     * sizes use 1 to 4 with CARTON_65 at 16, other cartons use 5 to 15, 17, 18, 102 and 112, a
     * block starts at 500, and BUBBLE_WRAP, TAPE, PAPER and PADS use 21 to 24. Every value is
     * distinct, so each id names exactly one entry.
     */
    public static class Cartons {
        public static final int CARTON_15 = 1;
        public static final int CARTON_30 = 2;
        public static final int CARTON_45 = 3;
        public static final int CARTON_60 = 4;
        public static final int CARTON_65 = 16;
        public static final int BOOK = 5;
        public static final int CRIB = 6;
        public static final int DOUBLE = 7;
        public static final int DISH = 8;
        public static final int GF_CLOCK = 9;
        public static final int KQ_SPLIT = 10;
        public static final int LAMP = 11;
        public static final int MIRROR = 12;
        public static final int QN_KN_MATT = 13;
        public static final int SINGLE = 14;
        public static final int WARDROBE = 15;
        public static final int MATT_COVER = 17;
        public static final int OFFICE_TOTE = 18;
        public static final int TV = 102;
        public static final int WARDROBE_FLAT = 112;
        
        public static final int WD_SPD = 500;
        public static final int TOTE = 501;
        public static final int SM_MIRR = 502;
        public static final int TV_50 = 503;
        public static final int TV_60 = 504;
        
        public static final int BUBBLE_WRAP = 23;
        public static final int TAPE = 22;
        public static final int PAPER = 21;
        public static final int PADS = 24;
    }
}
