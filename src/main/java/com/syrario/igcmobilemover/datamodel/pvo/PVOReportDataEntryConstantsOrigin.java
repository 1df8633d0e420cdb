/*
 * Int constants for the origin-side report data entries, using 1 to 56 in an unbroken run plus 113
 * for WAITING_TIME_AUTH_BY. The destination constants class uses the same names with each number
 * raised by 56, except its WAITING_TIME_AUTH_BY, which is 114. For that one entry, code cannot get
 * the destination number by adding 56 to the origin number.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

/**
 * The fields are compile-time constants, so their values are inlined into reading code at build
 * time. A renumbered entry is only seen once its callers are recompiled.
 */
public class PVOReportDataEntryConstantsOrigin
{
	// General transit information
	final static public int SHIPMENT_LOAD_BEGIN								=	1;
	/**
	 * The five general transit entries take 1 to 5; the destination class uses 57 to 61 for them.
	 */
	final static public int SHIPMENT_LOAD_END								=	2;
	final static public int SHIPMENT_UNLOAD_BEGIN							=	3;
	final static public int SHIPMENT_UNLOAD_END								=	4;
	final static public int SHIPMENT_SINGLE_FAMILY_DWELLING					=	5;
	
	// Extra labor
	final static public int EXTRA_LABOR_NO_OF_WORKERS						=	6;
	final static public int EXTRA_LABOR_NO_OF_HOURS							=	7;
	final static public int EXTRA_LABOR_NOTES								=	8;
	
	// Overtime loading & unloading
	final static public int OT_LOAD_UNLOAD_BEGIN_DATE						=	9;
	/**
	 * Overtime load and unload dates and times are separate entries, 9 to 12, with the packing
	 * entry at 13.
	 */
	final static public int OT_LOAD_UNLOAD_BEGIN_TIME						=	10;
	final static public int OT_LOAD_UNLOAD_END_DATE							=	11;
	final static public int OT_LOAD_UNLOAD_END_TIME							=	12;
	final static public int OT_LOAD_UNLOAD_OT_PACKING						=	13;
	
	// Waiting time
	final static public int WAITING_TIME_NO_OF_WORKERS						=	14;
	final static public int WAITING_TIME_NO_OF_FREE_HOURS					=	15;
	final static public int WAITING_TIME_BEGIN_DATE							=	16;
	final static public int WAITING_TIME_BEGIN_TIME							=	17;
	final static public int WAITING_TIME_END_DATE							=	18;
	final static public int WAITING_TIME_END_TIME							=	19;
	
	// Shuttle service
	final static public int SHUTTLE_AGENT_PROVIDING_LABOR					=	20;
	final static public int SHUTTLE_AGENT_PROVIDING_VAN						=	21;
	final static public int SHUTTLE_NO_OF_WORKERS							=	22;
	final static public int SHUTTLE_NO_OF_FREE_HOURS						=	23;
	final static public int SHUTTLE_BEGIN_DATE								=	24;
	final static public int SHUTTLE_BEGIN_TIME								=	25;
	final static public int SHUTTLE_END_DATE								=	26;
	final static public int SHUTTLE_END_TIME								=	27;
	
	// Bulkies
	final static public int BULKIES_AUTO_TRUCK								=	28;
	/**
	 * Bulky item kinds take 28 to 40 in a fixed order, which the destination class repeats at 84
	 * to 96.
	 */
	final static public int BULKIES_SPORT_UTILITY_VAN						=	29;
	final static public int BULKIES_MOTORCYCLE								=	30;
	final static public int BULKIES_TRACTOR_RIDING_MOWER					=	31;
	final static public int BULKIES_PLAYHOUSE_SHED							=	32;
	final static public int BULKIES_CAMPER									=	33;
	final static public int BULKIES_SNOW_MOBILE_GOLF_CART					=	34;
	final static public int BULKIES_TRAILER									=	35;
	final static public int BULKIES_FARM_EQUIPMENT							=	36;
	final static public int BULKIES_BIG_SCREEN_TV							=	37;
	final static public int BULKIES_PIANO_ORGAN					    		=	38;
	final static public int BULKIES_HOT_TUB_SPA								=	39;
	final static public int BULKIES_OTHER									=	40;
	
	// Weight additives
	final static public int WEIGHT_ADDITIVE_CANOE							=	41;
	final static public int WEIGHT_ADDITIVE_BOAT							=	42;
	final static public int WEIGHT_ADDITIVE_TRAVEL_CAMPER					=	43;
	final static public int WEIGHT_ADDITIVE_BOAT_TRAILER					=	44;
	final static public int WEIGHT_ADDITIVE_SAILBOAT						=	45;
	public final static int WEIGHT_ADDITIVE_OTHER							=	46;
	
	// Breakfold charges
	final static public int BF_CHARGES_CITY									=	47;
	final static public int BF_CHARGES_STATE								=	48;
	final static public int BF_CHARGES_ZIP									=	49;
	// Under this fold charges
	final static public int BF_CHARGES_CITY2								=	50;
	/**
	 * A second city, state and ZIP set at 50 to 52 follows the first set at 47 to 49, so each of
	 * the two sets has its own entries.
	 */
	final static public int BF_CHARGES_STATE2								=	51;
	final static public int BF_CHARGES_ZIP2									=	52;
	// Special Mini Storage
	final static public int MINI_STORAGE_WEIGHT								=	53;
	final static public int MINI_STORAGE_CITY								=	54;
	final static public int MINI_STORAGE_STATE								=	55;
	final static public int MINI_STORAGE_ZIP								=	56;
	// Authorizations
	final static public int WAITING_TIME_AUTH_BY							=	113;
}
