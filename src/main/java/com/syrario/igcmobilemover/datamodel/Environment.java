/*
 * Holds three distinct int constants, 1 to 3, one per named environment.
 */
package com.syrario.igcmobilemover.datamodel;

public class Environment {
	
	public final static int PRODCUTION = 1;
	
	public final static int QA = 2;
	
	public final static int DEVELOPEMENT = 3;
  
}
