/*
 * Shows the message inbox as a list fragment beside a details fragment. The details pane starts
 * hidden, fades in when a message is chosen and hides again after a reply is sent. Without a
 * network connection an alert appears, and its OK button closes the screen.
 */
package ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.bridalor.qpd.northamerican.R;

import datamodel.InboxMessage;

import ui.fragments.InboxListFragment;
import ui.fragments.MessageDetailsFragment;

public class GoRoamInboxActivity extends SlideMenuActivity implements InboxListFragment.OnMessageSelected,
		MessageDetailsFragment.OnMessageReplySent
{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.go_roam_inbox);
		
		if (!BusinessRulesPVO.haveNetworkConnection(this)) 
		{
			// The fragments below are still set up; only tapping OK ends the activity.
			DialogInterface.OnClickListener listener = (dialog, which) -> GoRoamInboxActivity.this.finish();
			
			new AlertDialog.Builder(this).setMessage("You must have an active internet connection in order to use your " +
					"message inbox.").setTitle("No Internet Connection").setPositiveButton("OK", listener).show();
		}

		MessageDetailsFragment frag = (MessageDetailsFragment) getSupportFragmentManager().findFragmentById(
				R.id.InboxMessageDetailsFragment);
		// Hidden until a message is picked, so an empty details pane is never shown.
		frag.getView().setVisibility(View.INVISIBLE);
	}

	@Override
	public void onMessageSelected(InboxMessage msg)
	{
		MessageDetailsFragment frag = (MessageDetailsFragment) getSupportFragmentManager().findFragmentById(
				R.id.InboxMessageDetailsFragment);
		frag.setInboxMessage(msg);
		// A half-second fade from fully transparent to opaque. Visibility is also set so the view
		// stays shown after the animation ends.
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(500);
		frag.getView().startAnimation(fadeIn);
		frag.getView().setVisibility(View.VISIBLE);		
	}

	@Override
	public void onMessageReplySent()
	{
		MessageDetailsFragment frag = (MessageDetailsFragment) getSupportFragmentManager().findFragmentById(
				R.id.InboxMessageDetailsFragment);
		// Hiding the pane after a reply leaves only the list until another message is chosen.
		frag.getView().setVisibility(View.INVISIBLE);
	}
}
