/*
 * Checked exception that carries no message or cause, since only the default constructor exists.
 */
package com.syrario.igcmobilemover.dataaccess.exceptions;

public class CommonNoteExistsException extends Exception {
    private static final long serialVersionUID = 1L;
}
