package com.syrario.igcmobilemover.exceptions;

/**
 * 
 * PVODatabaseInsertException is an <code>Exception</code> thrown when there 
 * is an error upon inserting data to a database.
 * 
 *
 */
public class PVODatabaseInsertException extends Exception {

	public PVODatabaseInsertException() {
		super();
	}

	/**
	 * Throwable uses the cause's toString() as this exception's message.
	 */
	public PVODatabaseInsertException(Throwable cause) {
		super(cause);
	}

	public PVODatabaseInsertException(String message, Throwable cause) {
		super(message, cause);
	}

	public PVODatabaseInsertException(String message) {
		super(message);
	}

}
