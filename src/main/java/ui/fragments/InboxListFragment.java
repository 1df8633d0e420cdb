package ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bridalor.qpd.northamerican.R;

import datamodel.InboxMessage;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Shows the inbox messages as a list and passes the clicked one to the host activity. At most one
 * message is marked selected at a time.
 */
public class InboxListFragment extends Fragment
{

  private ListView lvInboxMessages;
  private OnMessageSelected messageSelected;
  private InboxMessage selectedItem;

  @Override
  public void onAttach(Activity activity) 
  {
    super.onAttach(activity);
    // The cast throws ClassCastException when the host activity does not implement
    // OnMessageSelected. Attaching therefore fails at once instead of on the first click.
    messageSelected = (OnMessageSelected) activity;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View v = inflater.inflate(R.layout.inbox_list_fragment, container, false);
    lvInboxMessages = (ListView) v.findViewById(R.id.InboxListView);
    lvInboxMessages.setAdapter(getAdapter());
    lvInboxMessages.setOnItemClickListener((parent, view, position, id) -> {

        // Clear the previous selection first so only one message stays marked. On the first click
        // there is no previous selection.
        if (selectedItem != null) {
          selectedItem.setSelected(false);

          // Find the item in the visible list and redraw it
          int first = lvInboxMessages.getFirstVisiblePosition();
          int last = lvInboxMessages.getLastVisiblePosition();

          // Only on-screen rows have a child view. Rows that are off screen pick up the cleared
          // flag when they are next bound.
          for (int i = first; i <= last; i++) {
            if (selectedItem == lvInboxMessages.getItemAtPosition(i)) {
              // getChildAt takes an index relative to the first visible row, so position 5 with
              // first 3 is child 2.
              View listItem = lvInboxMessages.getChildAt(i - first);
              // Rebinding into the existing row view redraws only that row with the cleared flag,
              // without refreshing the whole list.
              lvInboxMessages.getAdapter().getView(i, listItem, lvInboxMessages);
            }
          }
        }

        // The click position is absolute, so it indexes the adapter directly.
        selectedItem = (InboxMessage) lvInboxMessages.getAdapter().getItem(position);
        selectedItem.setSelected(true);

        // Update the selected inbox item and then notify the activity.
        lvInboxMessages.getAdapter().getView(position, view, lvInboxMessages);
        // Called after the row is redrawn, so the activity gets a message already flagged
        // selected.
        messageSelected.onMessageSelected(selectedItem);
    });
    return v;
  }

  /**
   * Builds the list adapter filled with sample inbox messages.
   */
  private InboxListAdapter getAdapter()
  {
    // Sample messages, added newest first.
    List<InboxMessage> messages = new ArrayList<InboxMessage>();

    InboxMessage message = new InboxMessage();
    message.setSender("Administrator");
    message.setSubject("Move Date Adjustment");
    message.setBody("Please not that the move date for shipment #123456789 has...");
    // GregorianCalendar months count from zero, and the fields are read in the device's default
    // time zone.
    message.setDateTimeStamp(new GregorianCalendar(2013, 1, 15, 17, 15).getTimeInMillis());
    messages.add(message);

    message = new InboxMessage();
    message.setSender("Agency 0987");
    message.setSubject("New Shipment Request");
    message.setBody("You have received a notification of a new shipment request...");
    message.setDateTimeStamp(new GregorianCalendar(2013, 1, 14, 8, 58).getTimeInMillis());
    messages.add(message);

    message = new InboxMessage();
    message.setSender("Agency 1000");
    message.setSubject("Status Update");
    message.setBody("Can you please notify us of you current location and status?");
    message.setDateTimeStamp(new GregorianCalendar(2013, 1, 14, 8, 15).getTimeInMillis());
    messages.add(message);

    message = new InboxMessage();
    message.setSender("Administrator");
    message.setSubject("Move Date Adjustment");
    message.setBody("Please not that the move date for shipment #111111111 has...");
    message.setDateTimeStamp(new GregorianCalendar(2013, 1, 13, 15, 22).getTimeInMillis());
    messages.add(message);

    message = new InboxMessage();
    message.setSender("Test User");
    message.setSubject("Inventory Question");
    message.setBody("Hey, I was trying to follow your notes on the shipment and...");
    message.setDateTimeStamp(new GregorianCalendar(2013, 1, 13, 12, 10).getTimeInMillis());
    messages.add(message);

    message = new InboxMessage();
    message.setSender("Agency 0987");
    message.setSubject("New Shipment Request");
    message.setBody("You have received a notification of a new shipment request...");
    message.setDateTimeStamp(new GregorianCalendar(2013, 1, 13, 8, 15).getTimeInMillis());
    messages.add(message);

    return new InboxListAdapter(getActivity(), R.layout.inbox_item, messages);
  }

  /**
   * Interface that activities must implement to be notified when an inbox item is clicked.
   */
  public interface OnMessageSelected
  {
    /**
     * Callback that returns the clicked inbox item that was selected.
     *
     * @param message - Inbox message clicked.
     */
    void onMessageSelected(InboxMessage message);
  }
}
