/*
 * Carries one note's text together with its own id and a type code. Both ids start at -1, which
 * matches none of the CommonNoteType constants, since those run from 0 to 3.
 */
package com.syrario.igcmobilemover.datamodel;

public class CommonNote {
    private long commonNoteId = -1;
    /**
     * Has no initializer, so it stays null until setNote is called.
     */
    private String note;
    private int commonNoteTypeId = -1;

    public int getCommonNoteTypeId() {
        return commonNoteTypeId;
    }

    public void setCommonNoteTypeId(int commonNoteTypeId) {
        this.commonNoteTypeId = commonNoteTypeId;
    }

    public long getCommonNoteId() {
        return commonNoteId;
    }

    public void setCommonNoteId(long commonNoteId) {
        this.commonNoteId = commonNoteId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
