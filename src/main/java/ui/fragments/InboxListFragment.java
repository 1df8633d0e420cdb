package ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import businesslogic.GetInboxMessagesAsync;
import businesslogic.QPDBusinessRules;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.bridalor.qpd.northamerican.R;

import dataaccess.QPDDriverDao;

import datamodel.InboxMessage;
import datamodel.QPDDriver;

import java.util.List;

/**
 * Shows the inbox messages as a list and passes the clicked one to the host activity. At most one
 * message is marked selected at a time.
 */
public class InboxListFragment extends Fragment implements GetInboxMessagesAsync.OnGetMessagesFinished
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
    lvInboxMessages = v.findViewById(R.id.InboxListView);
    // The driver's messages come from the trip service; the list is filled when they arrive.
    QPDDriver driver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(getActivity()));
    new GetInboxMessagesAsync(this, driver.getDriverId(), getActivity()).execute();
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
   * Builds the list adapter filled with the driver's inbox messages.
   */
  private InboxListAdapter getAdapter(List<InboxMessage> messages)
  {
    return new InboxListAdapter(getActivity(), R.layout.inbox_item, messages);
  }

  @Override
  public void onGetMessagesFinished(List<InboxMessage> messages)
  {
    lvInboxMessages.setAdapter(getAdapter(messages));
  }

  @Override
  public void onError(Exception e)
  {
    e.printStackTrace();
    BusinessRules.showMessageBox(getActivity(), "Error", e.getMessage());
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
