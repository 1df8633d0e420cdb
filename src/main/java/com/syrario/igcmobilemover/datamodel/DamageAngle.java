/*
 * Int codes for damage angles: -1 is NONE, 0 to 4 are sides, and 5 is PHOTO.
 */
package com.syrario.igcmobilemover.datamodel;

public class DamageAngle {
    public static final int NONE = -1;
    public static final int TOP = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int FRONT = 3;
    public static final int REAR = 4;
    public static final int PHOTO = 5;
}
