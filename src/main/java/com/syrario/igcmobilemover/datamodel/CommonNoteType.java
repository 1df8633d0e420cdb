/*
 * Int codes 0 to 3 for note kinds; NOTE_TYPE_NONE is 3, not 0.
 */
package com.syrario.igcmobilemover.datamodel;

public class CommonNoteType {
    public static final int NOTE_TYPE_ITEM = 0;
    public static final int NOTE_TYPE_CUSTOMER = 1;
    public static final int NOTE_TYPE_THIRD_PARTY = 2;
    public static final int NOTE_TYPE_NONE = 3;
}
