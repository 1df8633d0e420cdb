package com.syrario.igcmobilemover.dataaccess.exceptions;

/**
 * Checked: a requested row does not exist.
 */
public class NotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    public NotFoundException() {
    }

    public NotFoundException(String message) {
        super(message);
    }
}
