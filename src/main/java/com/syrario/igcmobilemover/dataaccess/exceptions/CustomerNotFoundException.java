/*
 * Checked exception with only the default constructor, so it carries no message.
 */
package com.syrario.igcmobilemover.dataaccess.exceptions;

public class CustomerNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;
}
