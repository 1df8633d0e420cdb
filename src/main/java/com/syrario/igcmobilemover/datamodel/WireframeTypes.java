/*
 * Integer codes 1 to 8 for wireframe kinds; the class holds only these constants, so each value
 * alone identifies its kind and the values must stay distinct.
 */
package com.syrario.igcmobilemover.datamodel;

public class WireframeTypes {
public static final int WIREFRAME_CAR = 1;
public static final int WIREFRAME_TRUCK = 2;
public static final int WIREFRAME_SUV = 3;
public static final int WIREFRAME_PHOTO = 4;
public static final int WIREFRAME_GRAND_PIANO = 5;
public static final int WIREFRAME_MOTORCYCLE = 6;
public static final int WIREFRAME_PIANO = 7;
public static final int WIREFRAME_ORGAN = 8;
}
