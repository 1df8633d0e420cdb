package com.syrario.igcmobilemover.print;

/**
 * Class Base
 */
public abstract class Base {
	
	/**
	 * Converts the object to string useful for pdf document
	 *
	 * @return	pdf string
	 */
	public abstract String toPDFString();
	
	/**
	 * Clears the object
	 */
	public abstract void clear();
}
