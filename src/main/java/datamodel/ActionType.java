/*
 * Maps each action to an integer code from 1 to 10 and back, in declaration order. The two
 * switches must stay in step so that a round trip returns the same constant.
 */
package datamodel;

public enum ActionType {
	REJECT_TRIP, ACCEPT_TRIP, START_TRIP, COMPLETE_TRIP, STOP_ARRIVED, STOP_COMMENTS, STOP_COMPLETED, MESSAGE_REPLY, REJECT_SHIPMENT, ACCEPT_SHIPMENT;

    /**
     * Unknown codes such as 0 or 11 return null, so callers must check the result before use.
     */
    public static ActionType getActionType(int value) {
        switch (value) {
            case 1:
                return REJECT_TRIP;
            case 2:
                return ACCEPT_TRIP;
            case 3:
                return START_TRIP;
            case 4:
                return COMPLETE_TRIP;
            case 5:
                return STOP_ARRIVED;
            case 6:
                return STOP_COMMENTS;
            case 7:
                return STOP_COMPLETED;
            case 8:
                return MESSAGE_REPLY;
            case 9:
                return REJECT_SHIPMENT;
            case 10:
                return ACCEPT_SHIPMENT;
            default:
                return null;
        }
    }

    /**
     * A null argument throws NullPointerException at the switch. The default of -1 is reached only
     * if a constant is added without a case here. Example: START_TRIP gives 3, and
     * getActionType(3) gives START_TRIP back.
     */
    public static int getIntValueForActionType(ActionType actionType) {
        switch (actionType) {
            case REJECT_TRIP:
                return 1;
            case ACCEPT_TRIP:
                return 2;
            case START_TRIP:
                return 3;
            case COMPLETE_TRIP:
                return 4;
            case STOP_ARRIVED:
                return 5;
            case STOP_COMMENTS:
                return 6;
            case STOP_COMPLETED:
                return 7;
            case MESSAGE_REPLY:
                return 8;
            case REJECT_SHIPMENT:
                return 9;
            case ACCEPT_SHIPMENT:
                return 10;
            default:
                return -1;

        }
    }
}
