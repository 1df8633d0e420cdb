/*
 * Short constants 0, 1 and 2 for booking, origin and destination agents.
 */
package com.syrario.igcmobilemover.datamodel;

public class AgentType {

	public static final short BOOKING = 0;
	public static final short ORIGIN = 1;
	public static final short DESTINATION = 2;
}
