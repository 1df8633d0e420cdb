/*
 * Converts stop types to integer codes 1 to 4 and back. Unknown codes return null.
 */
package datamodel;

public enum StopType {
	PICKUP, DELIVER, EXTRA_PICKUP, EXTRA_DELIVER;

	public static StopType getStopType(int value) {
			switch (value) {
			case 1:
				return PICKUP;
			case 2:
				return DELIVER;
			case 3:	
				return EXTRA_PICKUP;
			case 4:
				return EXTRA_DELIVER;
			default:
				return null;
			}
	}

	public static int getIntValueForStopType(StopType stopType) {
		// A null stopType throws NullPointerException at this switch.
		switch (stopType) {
		case PICKUP:
			return 1;
		case DELIVER:
			return 2;
		case EXTRA_PICKUP:
			return 3;
		case EXTRA_DELIVER:
			return 4;
		default:
			return -1;
		
		}
	}
}
