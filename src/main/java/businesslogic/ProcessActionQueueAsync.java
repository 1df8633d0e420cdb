/*
 * Replays queued offline actions against the service, in list order, on a background thread. Each
 * action is dispatched by type to one QPDService call and deleted from the stored queue only after
 * that call returns. The first exception stops the loop: actions already sent stay deleted, while
 * the failing one and every later one remain queued. A null result means the whole list was
 * processed; otherwise the result is the exception.
 */
package businesslogic;

import android.content.Context;
import android.os.AsyncTask;

import dataaccess.QPDDriverDao;

import datamodel.QPDAction;
import datamodel.QPDStopDates;
import datamodel.StopStatus;
import datamodel.TripStatus;

import java.util.List;

public class ProcessActionQueueAsync extends AsyncTask<Void, Void, Object> {

    public interface OnActionQueueCompleted {
        void onActionQueueCompleted();
        void onActionQueueError( Exception e );
    }

    private OnActionQueueCompleted onActionQueueCompleted;
    private List<QPDAction> actionQueue;
    private Context context;

    public ProcessActionQueueAsync( OnActionQueueCompleted onActionQueueCompleted, List<QPDAction> actionQueue, Context context ){
        this.onActionQueueCompleted = onActionQueueCompleted;
        this.actionQueue = actionQueue;
        this.context = context;
    }

    @Override
    protected void onPostExecute(Object o) {

        // doInBackground returns null only after the loop finishes, so null here means every
        // action was sent.
        if( o == null ){
            onActionQueueCompleted.onActionQueueCompleted();
        }else{
            onActionQueueCompleted.onActionQueueError( (Exception)o );
        }

    }

    @Override
    protected Object doInBackground( Void... params ){

        try {

            // Trip actions carry a plain trip id. Stop arrival and completion carry
            // "tripId,stopId", so "12,3" gives trip 12 and stop 3. Shipment actions carry an int
            // first part and a string second part.
            for( QPDAction a : actionQueue ){

                switch( a.getActionType() ){
                    case REJECT_TRIP:
                        // Only a rejection sends actionValue1 and actionValue2 with the new
                        // status; the other trip transitions pass nulls.
                        QPDService.updateTripStatus(Integer.parseInt( a.getActionId() ), TripStatus.DECLINED, a.getActionValue1(), a.getActionValue2(), context);
                        break;
                    case ACCEPT_TRIP:
                        QPDService.updateTripStatus(Integer.parseInt( a.getActionId() ), TripStatus.ACCEPTED, null, null, context );
                        break;
                    case START_TRIP:
                        QPDService.updateTripStatus(Integer.parseInt( a.getActionId() ), TripStatus.IN_PROGRESS, null, null, context);
                        break;
                    case COMPLETE_TRIP:
                        QPDService.updateTripStatus( Integer.parseInt( a.getActionId() ), TripStatus.COMPLETE, null, null, context );
                        break;
                    case STOP_ARRIVED:
                        // A missing second part throws ArrayIndexOutOfBoundsException and a
                        // non-numeric part throws NumberFormatException. Either one ends the whole
                        // replay.
                        int tripId = Integer.parseInt( a.getActionId().split(",")[0] );
                        int stopId = Integer.parseInt( a.getActionId().split(",")[1] );
                        // The stop's dates are read from local data at replay time, not from the
                        // queued action, and are sent along with the new stop status.
                        QPDStopDates dates = QPDBusinessRules.getStopDates(context, tripId, stopId);
                        QPDService.updateStoptatus( tripId, stopId, StopStatus.IN_PROGRESS, dates, context );
                        break;
                    case STOP_COMMENTS:
                        // Queued as "stopId,contextId"; the message goes to the stop id alone.
                        QPDService.sendStopMessage( Integer.parseInt( a.getActionId().split(",")[0] ), a.getActionValue1(), context );
                        break;
                    case STOP_COMPLETED:
                        tripId = Integer.parseInt( a.getActionId().split(",")[0] );
                        stopId = Integer.parseInt( a.getActionId().split(",")[1] );
                        dates = QPDBusinessRules.getStopDates( context, tripId, stopId );
                        QPDService.updateStoptatus( tripId, stopId, StopStatus.COMPLETE, dates, context );
                        break;
                    case MESSAGE_REPLY:
                        // The sender id comes from the locally stored driver rather than from the
                        // action, while both value fields go as message content.
                        String driverId = QPDDriverDao.getDriver( QPDBusinessRules.getQPDDatabase( context ) ).getDriverId();
                        QPDService.sendInboxMessage( driverId, a.getActionValue1(), a.getActionValue2(), context );
                        break;
                    case ACCEPT_SHIPMENT:
                        // Accepting sends true and null value fields, whereas rejecting sends
                        // false with actionValue1 and actionValue2.
                        QPDService.updateShipmentStatus( Integer.parseInt( a.getActionId().split(",")[0]), a.getActionId().split(",")[1], true, null, null, context );
                        break;
                    case REJECT_SHIPMENT:
                        QPDService.updateShipmentStatus( Integer.parseInt( a.getActionId().split(",")[0]), a.getActionId().split(",")[1], false, a.getActionValue1(), a.getActionValue2(), context );
                        break;
                }

                // Deletion follows every action that passed the switch, so an action type matched
                // by no case is deleted without any service call.
                QPDBusinessRules.deleteActionQueueItem( context, a );

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Actions before this one were already sent and deleted, so a later run resumes from
            // the failed action.
            return e;
        }

        return null;
    }
}
