/*
 * Names the data entry ids used by the PVO reports as int constants numbered in one run from 1 to
 * 56. The run covers nine groups in order: shipment, extra labor, overtime load/unload, waiting
 * time, shuttle, bulkies, weight additives, BF charges and mini storage. No value is repeated, so
 * an id alone tells both the group and the entry. The class holds only static fields and no logic.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

/**
 * Data entry ids of the PVO reports, for use in business logic.
 */
public class PVOReportDataEntryConstants {

    /*** Shipment ***/

    public static final int SHIPMENT_LOAD_BEGIN = 1;
    /**
     * Begin and end come in pairs: load begin and end are 1 and 2, and unload begin and end are 3
     * and 4.
     */
    public static final int SHIPMENT_LOAD_END = 2;
    public static final int SHIPMENT_UNLOAD_BEGIN = 3;
    public static final int SHIPMENT_UNLOAD_END = 4;
    public static final int SHIPMENT_SINGLE_FAMILY_DWELLING = 5;

    /*** Extra labor ***/

    public static final int EXTRA_LABOR_NO_OF_WORKERS = 6;
    public static final int EXTRA_LABOR_NO_OF_HOURS = 7;
    public static final int EXTRA_LABOR_NOTES = 8;

    /*** Over time load/unload ***/

    public static final int OT_LOAD_UNLOAD_BEGIN_DATE = 9;
    /**
     * Overtime begin and end are each split into a date id and a time id, 9 and 10 for begin and
     * 11 and 12 for end.
     */
    public static final int OT_LOAD_UNLOAD_BEGIN_TIME = 10;
    public static final int OT_LOAD_UNLOAD_END_DATE = 11;
    public static final int OT_LOAD_UNLOAD_END_TIME = 12;
    public static final int OT_LOAD_UNLOAD_OT_PACKING = 13;

    /*** Waiting time ***/

    public static final int WAITING_TIME_NO_OF_WORKERS = 14;
    /**
     * Waiting time, and shuttle after it, follow the same pattern: a worker count, a free-hours
     * count, then split begin and end date and time ids.
     */
    public static final int WAITING_TIME_NO_OF_FREE_HOURS = 15;
    public static final int WAITING_TIME_BEGIN_DATE = 16;
    public static final int WAITING_TIME_BEGIN_TIME = 17;
    public static final int WAITING_TIME_END_DATE = 18;
    public static final int WAITING_TIME_END_TIME = 19;

    /*** Shuttle ***/

    public static final int SHUTTLE_AGENT_PROVIDING_LABOR = 20;
    public static final int SHUTTLE_AGENT_PROVIDING_VAN = 21;
    public static final int SHUTTLE_NO_OF_WORKERS = 22;
    public static final int SHUTTLE_NO_OF_FREE_HOURS = 23;
    public static final int SHUTTLE_BEGIN_DATE = 24;
    public static final int SHUTTLE_BEGIN_TIME = 25;
    public static final int SHUTTLE_END_DATE = 26;
    public static final int SHUTTLE_END_TIME = 27;

    /*** Bulkies ***/

    public static final int BULKIES_AUTO_TRUCK = 28;
    public static final int BULKIES_SPORT_UTILITY_VAN = 29;
    public static final int BULKIES_MOTORCYCLE = 30;
    public static final int BULKIES_TRACTOR_RIDING_MOWER = 31;
    public static final int BULKIES_PLAYHOUSE_SHED = 32;
    public static final int BULKIES_CAMPER = 33;
    public static final int BULKIES_SNOW_MOBILE_GOLF_CART = 34;
    public static final int BULKIES_TRAILER = 35;
    public static final int BULKIES_FARM_EQUIPMENT = 36;
    public static final int BULKIES_BIG_SCREEN_TV = 37;
    public static final int BULKIES_PIANO_ORGAN = 38;
    public static final int BULKIES_HOT_TUB_SPA = 39;
    /**
     * OTHER closes the bulkies range 28 to 40, just as WEIGHT_ADDITIVE_OTHER at 46 closes the
     * weight additives range 41 to 46.
     */
    public static final int BULKIES_OTHER = 40;

    /*** Weight additives ***/

    public static final int WEIGHT_ADDITIVE_CANOE = 41;
    public static final int WEIGHT_ADDITIVE_BOAT = 42;
    public static final int WEIGHT_ADDITIVE_TRAVEL_CAMPER = 43;
    public static final int WEIGHT_ADDITIVE_BOAT_TRAILER = 44;
    public static final int WEIGHT_ADDITIVE_SAILBOAT = 45;
    public static final int WEIGHT_ADDITIVE_OTHER = 46;

    /*** BF charges ***/

    public static final int BF_CHARGES_CITY = 47;
    public static final int BF_CHARGES_STATE = 48;
    public static final int BF_CHARGES_ZIP = 49;
    /**
     * The second city, state and zip, 50 to 52, repeat the first set at 47 to 49 in the same
     * order.
     */
    public static final int BF_CHARGES_CITY2 = 50;
    public static final int BF_CHARGES_STATE2 = 51;
    public static final int BF_CHARGES_ZIP2 = 52;

    /*** Mini storage ***/

    public static final int MINI_STORAGE_WEIGHT = 53;
    public static final int MINI_STORAGE_CITY = 54;
    public static final int MINI_STORAGE_STATE = 55;
    /**
     * 56 is the highest id here; nothing in this class stops a new constant from reusing a value
     * already taken from 1 to 56.
     */
    public static final int MINI_STORAGE_ZIP = 56;
}
