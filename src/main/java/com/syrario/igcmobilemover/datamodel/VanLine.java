package com.syrario.igcmobilemover.datamodel;

import java.util.ArrayList;
import java.util.List;

public class VanLine {
public static final int ALLIED = 1;
public static final int ARPIN = 2;
public static final int ATLAS = 3;
public static final int BASE = 4;
public static final int BEKINS = 5;
public static final int GLOBAL = 6;
public static final int MAYFLOWER = 7;
public static final int NATIONAL = 8;
public static final int NORTH_AMERICAN = 9;
public static final int RED_BALL = 10;
public static final int UNITED = 11;
public static final int WHEATON = 12;
public static final int STEVENS = 13;
public static final int UNIGROUP = 14;
public static final int CARLYLE = 15;
public static final int SIRVAQM = 16;
public static final int GRABEL = 17;
public static final int SIRVA = 18;
/**
 * BETA is 99 and is not listed in VAN_LINES. getVanLineString maps every value without its own
 * case to "BETA".
 */
public static final int BETA = 99;
/**
 * UNITED_CANADA (20) is not in VAN_LINES and has no case in getVanLineString, so its name reads as
 * "BETA". SIRVAQM (16) has its own case there.
 */
public static final int UNITED_CANADA = 20;

/**
 * Lists ids 1 to 18 in ascending order. BETA and UNITED_CANADA are left out.
 */
public static final int [] VAN_LINES = new int[] {ALLIED, ARPIN, ATLAS, BASE, BEKINS
	, GLOBAL, MAYFLOWER, NATIONAL, NORTH_AMERICAN, RED_BALL, UNITED, WHEATON, STEVENS, UNIGROUP, CARLYLE
	, SIRVAQM, GRABEL, SIRVA};


/**
 * getQPDBrands - Provide a list of Van Line brands that support QPD.
 * 
 * @return List<Integer> - list of brand values that support QPD.
 */
public static List<Integer> getQPDBrands(){
    // A new list is built on every call, so callers may modify it.
    List<Integer> brands = new ArrayList<Integer>();
    brands.add(Integer.valueOf(VanLine.ALLIED));
    brands.add(Integer.valueOf(VanLine.NORTH_AMERICAN));
    
    return brands;
}

/**
 * getBrandStringForXMLRequests - Provide the String that represents the Brand being passed to the
 * webservice.
 * 
 * @return String - representing brand.
 */
public static String getBrandStringForXMLRequests(int brand){
    // Any brand other than ALLIED or NORTH_AMERICAN yields an empty string, never null.
    String brandStr = "";
    switch(brand){
    case (VanLine.ALLIED) : brandStr = "AVL"; break;
    case (VanLine.NORTH_AMERICAN) : brandStr = "NVL"; break;
    }
    
    return brandStr;
}

public static String getVanLineString(int theVanLine) {
	String vanLineName = "";
	switch (theVanLine) {
	case ALLIED: vanLineName = "ALLIED"; break;
	case ARPIN: vanLineName = "ARPIN"; break;
	case ATLAS: vanLineName = "ATLAS"; break;
	case BASE: vanLineName = "BASE"; break;
	case BEKINS: vanLineName = "BEKINS"; break;
	case GLOBAL: vanLineName = "GLOBAL"; break;
	case MAYFLOWER: vanLineName = "MAYFLOWER"; break;
	case NATIONAL: vanLineName = "NATIONAL"; break;
	case NORTH_AMERICAN: vanLineName = "NORTH_AMERICAN"; break;
	case RED_BALL: vanLineName = "RED_BALL"; break;
	case UNITED: vanLineName = "UNITED"; break;
	case WHEATON: vanLineName = "WHEATON"; break;
	case STEVENS: vanLineName = "STEVENS"; break;
	case UNIGROUP: vanLineName = "UNIGROUP"; break;
	case CARLYLE: vanLineName = "CARLYLE"; break;
	case SIRVAQM: vanLineName = "SIRVAQM"; break;
	case SIRVA:	vanLineName = "SIRVA"; break;
	case GRABEL: vanLineName = "GRABEL"; break;
	default  : vanLineName = "BETA"; break;
	}
	
	return vanLineName;
}
}
