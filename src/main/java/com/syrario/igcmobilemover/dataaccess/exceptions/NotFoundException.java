package com.syrario.igcmobilemover.dataaccess.exceptions;

/**
 * A requested row does not exist. Unchecked: most callers declare or catch it, but some (the trip
 * part's QPDStopLocationXrefDao) call the finders without doing either.
 */
public class NotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NotFoundException() {
    }

    public NotFoundException(String message) {
        super(message);
    }
}
