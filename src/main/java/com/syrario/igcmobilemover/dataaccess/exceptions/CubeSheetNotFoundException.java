/*
 * Unchecked exception, so callers need not declare it, and it can be built with or without a
 * message.
 */
package com.syrario.igcmobilemover.dataaccess.exceptions;

public class CubeSheetNotFoundException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    
    public CubeSheetNotFoundException() {
        super();
    }
    
    public CubeSheetNotFoundException(String message) {
        super(message);
    }
}
