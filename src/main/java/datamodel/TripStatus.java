/*
 * Names the five trip states and converts each one to and from an integer code, and to two
 * strings: one spelled as the constant and one for display.
 */
package datamodel;

public enum TripStatus {
	OFFERED, ACCEPTED, IN_PROGRESS, COMPLETE, DECLINED;

	/**
	 * Codes 1..5 follow declaration order. Any other value returns null.
	 */
	public static TripStatus getTripStatus(int value) {
		switch (value) {
		case 1:
			return OFFERED;
		case 2:
			return ACCEPTED;
		case 3:
			return IN_PROGRESS;
		case 4:
			return COMPLETE;
		case 5:
			return DECLINED;
		default:
			return null;
		}
	}

	/**
	 * Inverse of getTripStatus: for each constant s, getTripStatus(getIntValueForTripStatus(s))
	 * returns s. A null argument throws NullPointerException at the switch. Only a constant with
	 * no case of its own reaches -1.
	 */
	public static int getIntValueForTripStatus(TripStatus tripStatus) {
		switch (tripStatus) {
		case OFFERED:
			return 1;
		case ACCEPTED:
			return 2;
		case IN_PROGRESS:
			return 3;
		case COMPLETE:
			return 4;
		case DECLINED:
			return 5;
		default:
			return -1;
		}
	}

	/**
	 * The status as the trip service names it.
	 */
	public static String getStringValueForTripStatus(TripStatus value) {
		switch (value) {
		case OFFERED:
			return "OFFERED";
		case ACCEPTED:
			return "ACCEPTED";
		case IN_PROGRESS:
			return "IN_PROGRESS";
		case COMPLETE:
			return "COMPLETE";
		case DECLINED:
			return "DECLINED";
		default:
			return "";
		}
	}

	/**
	 * The status as the screens show it.
	 */
	public static String getUIStringValueForTripStatus(TripStatus value) {
		switch (value) {
		case OFFERED:
			return "Offered";
		case ACCEPTED:
			return "Accepted";
		case IN_PROGRESS:
			return "In Progress";
		case COMPLETE:
			return "Completed";
		case DECLINED:
			return "Declined";
		default:
			return "";
		}
	}
}
