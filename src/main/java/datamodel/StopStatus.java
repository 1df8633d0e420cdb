/*
 * Converts stop statuses to integer codes 1 to 6, and back from those codes. It also gives each
 * status's name as text.
 */
package datamodel;

public enum StopStatus {
	PENDING, IN_PROGRESS, COMPLETE, OFFERED, REJECTED, PLANNED;

	/**
	 * Codes outside 1 to 6 return null.
	 */
	public static StopStatus getStopStatus(int value) {
		switch (value) {
		case 1:
			return PENDING;
		case 2:
			return IN_PROGRESS;
		case 3:
			return COMPLETE;
		case 4:
			return OFFERED;
		case 5:
			return REJECTED;
		case 6:
			return PLANNED;
		default:
			return null;
		}
	}

	public static int getIntValueForStopStatus(StopStatus stopStatus) {
		// Null maps to 1, the code for PENDING, so a null that is stored reads back as PENDING.
		if (stopStatus == null) {
			return 1;
		}

		switch (stopStatus) {
		case PENDING:
			return 1;
		case IN_PROGRESS:
			return 2;
		case COMPLETE:
			return 3;
		case OFFERED:
			return 4;
		case REJECTED:
			return 5;
		case PLANNED:
			return 6;
		default:
			return -1;

		}
	}

	/**
	 * Gives the same text as name(). A null value throws NullPointerException at the switch.
	 */
	public static String getStringValueForStopStatus(StopStatus value) {
		switch (value) {
		case PENDING:
			return "PENDING";
		case IN_PROGRESS:
			return "IN_PROGRESS";
		case COMPLETE:
			return "COMPLETE";
		case OFFERED:
			return "OFFERED";
		case REJECTED:
			return "REJECTED";
		case PLANNED:
			return "PLANNED";
		default:
			return "";
		}
	}
}
