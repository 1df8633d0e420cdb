/*
 * Int constants for the destination-side report data entries, grouped under the same headings as
 * the origin constants class. Each value here is the origin value with the same name plus 56, so
 * SHIPMENT_LOAD_BEGIN is 1 there and 57 here, and MINI_STORAGE_ZIP is 56 there and 112 here.
 * WAITING_TIME_AUTH_BY alone breaks this pattern: it is 114, because 113 is taken by the origin
 * entry. The two classes share no value, so one number names exactly one entry and one side.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

/**
 * Holds only public static final ints, so the compiler copies each value into the code that reads
 * it. After changing a number, recompile every user, or the old value stays in that code.
 */
public class PVOReportDataEntryConstantsDestination
{
	// General transit information
	final static public int SHIPMENT_LOAD_BEGIN								=	57;
	/**
	 * Values run without a gap from 57 through 112. A new entry placed inside that range would
	 * collide with an existing number in this class.
	 */
	final static public int SHIPMENT_LOAD_END								=	58;
	final static public int SHIPMENT_UNLOAD_BEGIN							=	59;
	final static public int SHIPMENT_UNLOAD_END								=	60;
	final static public int SHIPMENT_SINGLE_FAMILY_DWELLING					=	61;
	
	// Extra labor
	final static public int EXTRA_LABOR_NO_OF_WORKERS						=	62;
	final static public int EXTRA_LABOR_NO_OF_HOURS							=	63;
	final static public int EXTRA_LABOR_NOTES								=	64;
	
	// Overtime loading & unloading
	final static public int OT_LOAD_UNLOAD_BEGIN_DATE						=	65;
	final static public int OT_LOAD_UNLOAD_BEGIN_TIME						=	66;
	final static public int OT_LOAD_UNLOAD_END_DATE							=	67;
	final static public int OT_LOAD_UNLOAD_END_TIME							=	68;
	final static public int OT_LOAD_UNLOAD_OT_PACKING						=	69;
	
	// Waiting time
	final static public int WAITING_TIME_NO_OF_WORKERS						=	70;
	final static public int WAITING_TIME_NO_OF_FREE_HOURS					=	71;
	final static public int WAITING_TIME_BEGIN_DATE							=	72;
	final static public int WAITING_TIME_BEGIN_TIME							=	73;
	final static public int WAITING_TIME_END_DATE							=	74;
	final static public int WAITING_TIME_END_TIME							=	75;
	
	// Shuttle service
	final static public int SHUTTLE_AGENT_PROVIDING_LABOR					=	76;
	final static public int SHUTTLE_AGENT_PROVIDING_VAN						=	77;
	final static public int SHUTTLE_NO_OF_WORKERS							=	78;
	final static public int SHUTTLE_NO_OF_FREE_HOURS						=	79;
	final static public int SHUTTLE_BEGIN_DATE								=	80;
	final static public int SHUTTLE_BEGIN_TIME								=	81;
	final static public int SHUTTLE_END_DATE								=	82;
	final static public int SHUTTLE_END_TIME								=	83;
	
	// Bulkies
	final static public int BULKIES_AUTO_TRUCK								=	84;
	/**
	 * The thirteen bulky item kinds take 84 through 96. They match origin 28 through 40 one to one
	 * and in the same order.
	 */
	final static public int BULKIES_SPORT_UTILITY_VAN						=	85;
	final static public int BULKIES_MOTORCYCLE								=	86;
	final static public int BULKIES_TRACTOR_RIDING_MOWER					=	87;
	final static public int BULKIES_PLAYHOUSE_SHED							=	88;
	final static public int BULKIES_CAMPER									=	89;
	final static public int BULKIES_SNOW_MOBILE_GOLF_CART					=	90;
	final static public int BULKIES_TRAILER									=	91;
	final static public int BULKIES_FARM_EQUIPMENT							=	92;
	final static public int BULKIES_BIG_SCREEN_TV							=	93;
	final static public int BULKIES_PIANO_ORGAN					    		=	94;
	final static public int BULKIES_HOT_TUB_SPA								=	95;
	final static public int BULKIES_OTHER									=	96;
	
	// Weight additives
	final static public int WEIGHT_ADDITIVE_CANOE							=	97;
	final static public int WEIGHT_ADDITIVE_BOAT							=	98;
	final static public int WEIGHT_ADDITIVE_TRAVEL_CAMPER					=	99;
	final static public int WEIGHT_ADDITIVE_BOAT_TRAILER					=	100;
	final static public int WEIGHT_ADDITIVE_SAILBOAT						=	101;
	public final static int WEIGHT_ADDITIVE_OTHER							=	102;
	
	// Breakfold charges
	final static public int BF_CHARGES_CITY									=	103;
	final static public int BF_CHARGES_STATE								=	104;
	final static public int BF_CHARGES_ZIP									=	105;
	// Under this fold charges
	final static public int BF_CHARGES_CITY2								=	106;
	/**
	 * The second city, state and ZIP set takes 106 to 108, directly after the first set's 103 to
	 * 105.
	 */
	final static public int BF_CHARGES_STATE2								=	107;
	final static public int BF_CHARGES_ZIP2									=	108;
	// Special Mini Storage
	final static public int MINI_STORAGE_WEIGHT								=	109;
	final static public int MINI_STORAGE_CITY								=	110;
	final static public int MINI_STORAGE_STATE								=	111;
	final static public int MINI_STORAGE_ZIP								=	112;
	// Authorizations
	final static public int WAITING_TIME_AUTH_BY							=	114;
}
