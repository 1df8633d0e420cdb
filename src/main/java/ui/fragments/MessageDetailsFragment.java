/*
 * Shows one inbox message and lets the driver reply to it. The host activity must implement
 * OnMessageReplySent, and setInboxMessage works only after onCreateView has bound the views. The
 * Reply button swaps the message layout for the reply layout. The Send button builds a reply and
 * sends it in the background for the current driver. A non-cancelable progress dialog stays up
 * until onSendFinished or onError dismisses it.
 */
package ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import businesslogic.QPDBusinessRules;
import businesslogic.SendInboxMessageAsync;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.bridalor.qpd.northamerican.R;

import dataaccess.QPDDriverDao;

import datamodel.InboxMessage;
import datamodel.QPDDriver;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class MessageDetailsFragment extends Fragment implements View.OnClickListener, SendInboxMessageAsync.OnInboxMessageSent {

  private TextView tvSubject;
  private TextView tvSender;
  private TextView tvDateTime;
  private TextView tvBody;
  private LinearLayout layMessage;
  private LinearLayout layReply;
  private EditText etMessage;
  private Button btnReply;
  private Button btnSend;
  private ProgressDialog progDlg;

  private OnMessageReplySent messageReplySent;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The cast throws ClassCastException when the host activity does not implement
    // OnMessageReplySent, so a wrong host fails at attach time instead of when a reply is sent.
    messageReplySent = (OnMessageReplySent) activity;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.message_details_fragment, container, false);
    layMessage = v.findViewById(R.id.MessageDetailsLayout);
    layReply = v.findViewById(R.id.MessageReplyLayout);
    tvSubject = v.findViewById(R.id.MessageDetailsSubjectTextView);
    tvSender = v.findViewById(R.id.MessageDetailsSenderTextView);
    tvDateTime = v.findViewById(R.id.MessageDetailsDateTimeTextView);
    tvBody = v.findViewById(R.id.MessageDetailsBodyTextView);
    etMessage = v.findViewById(R.id.MessageReplyEditText);
    btnReply = v.findViewById(R.id.MessageReplyButton);
    btnSend = v.findViewById(R.id.MessageSendButton);
    btnReply.setOnClickListener(this);
    btnSend.setOnClickListener(this);

    return v;
  }

  /**
   * Resets the screen to the read view and clears any unsent reply text, so a draft never carries
   * over from the previously selected message.
   */
  public void setInboxMessage(InboxMessage message) {
    layMessage.setVisibility(View.VISIBLE);
    layReply.setVisibility(View.GONE);
    etMessage.setText("");
    btnReply.setVisibility(View.VISIBLE);

    // The hh and aa patterns give a 12-hour clock followed by an AM or PM marker.
    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
    tvSubject.setText(message.getSubject());
    tvSender.setText(message.getSender());
    tvDateTime.setText(format.format(new Date(message.getDateTimeStamp().toMillis(true))));
    tvBody.setText(message.getBody());
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.MessageReplyButton:
        layMessage.setVisibility(View.GONE);
        btnReply.setVisibility(View.GONE);
        layReply.setVisibility(View.VISIBLE);
        etMessage.requestFocus();
        break;

      case R.id.MessageSendButton:
        // A new dialog is created for each send, and both callbacks below dismiss it, so they rely
        // on Send having been pressed first.
        progDlg = new ProgressDialog(getActivity());
        progDlg.setMessage("Sending message reply...");
        progDlg.setCancelable(false);
        progDlg.show();

        // The driver id is looked up from the local database on every send and tells the service
        // whose reply this is.
        QPDDriver driver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(getActivity()));

        InboxMessage msg = new InboxMessage();
        msg.setBody(etMessage.getText().toString());
        // The prefix is always added, so replying to a subject of "RE:x" produces "RE:RE:x".
        msg.setSubject("RE:" + tvSubject.getText().toString());
        new SendInboxMessageAsync(this, driver.getDriverId(), msg, getActivity()).execute();
        break;
    }
  }

  @Override
  public void onSendFinished() {
    progDlg.dismiss();
    // Tells the host the reply went out, once the dialog is gone.
    messageReplySent.onMessageReplySent();
  }

  @Override
  public void onError(Exception ex) {
    // Dismisses the dialog before the error box appears, so the box is not hidden behind it.
    progDlg.dismiss();
    ex.printStackTrace();
    BusinessRules.showMessageBox(getActivity(), "Error", ex.getMessage());
  }

  /**
   * Interface that activities must implement to be notified when a message reply has been sent.
   */
  public interface OnMessageReplySent {
    /**
     * Callback that returns when an inbox message reply has been sent.
     */
    void onMessageReplySent();
  }
}
