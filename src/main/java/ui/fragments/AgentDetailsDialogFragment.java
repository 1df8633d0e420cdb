package ui.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.bridalor.qpd.northamerican.R;

import datamodel.Agent;

/**
 * Shows one agent's details. setAgent must be called before the dialog is shown, because
 * onCreateDialog reads the agent without a null check.
 */
public class AgentDetailsDialogFragment extends DialogFragment {

	//fields
	private Agent agent;

	//callback
	private OnDirectionsClicked directionsClicked;

	/**
	 * Callback fired when a user clicks the directions button for an agent.
	 */
	public interface OnDirectionsClicked {
		/**
		 * This method is called when the directions button is clicked with the details of that agent.
		 * @param agent - The details of the agent that was clicked.
		 */
		 void onDirectionsClicked(Agent agent);
	}

	//constructor
	public AgentDetailsDialogFragment() {}

	/**
	 * Sets the OnDirectionsClicked callback to be used by this dialog.
	 * @param directionsClicked - The callback to be used.
	 */
	void setOnDirectionsClickedListener(OnDirectionsClicked directionsClicked) {
		this.directionsClicked = directionsClicked;
	}

	/**
	 * This method is called when the dialog is attached to an activity.
	 * If the activity implements the AgentDetailsDialogFragment.OnDirectionsClicked callback,
	 * it is used as the callback.
	 * @param context - The activity that the dialog is being placed in.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// If the host activity implements OnDirectionsClicked, it replaces any listener set
			// earlier through setOnDirectionsClickedListener. If it does not, the cast fails and
			// is caught here, and the earlier listener is kept.
			directionsClicked = (OnDirectionsClicked) context;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method builds and returns the actual dialog.
	 * @param savedInstanceState - Any saved instance data.
	 * @return The dialog that will be shown.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		@SuppressLint("InflateParams")
		View view = inflater.inflate(R.layout.agent_details_dialog, null);
		view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.qpd_gray));
		final TextView txtQualityScore = view.findViewById(R.id.AgentDetailsQualityScoreTextView);
		final TextView txtMilitaryScore = view.findViewById(R.id.AgentDetailsMilitaryScoreTextView);
		final TextView txtMilApproved = view.findViewById(R.id.AgentDetailsMilitaryApprovedTextView);
		final TextView txtCompanyName = view.findViewById(R.id.AgentDetailsNameTextView);
		final TextView txtCompanyCode = view.findViewById(R.id.AgentDetailsCodeTextView);
		final TextView txtAddress1 = view.findViewById(R.id.AgentDetailsAddress1TextView);
		final TextView txtAddress2 = view.findViewById(R.id.AgentDetailsAddress2TextView);
		final TextView txtMainPhone = view.findViewById(R.id.AgentDetailsPrimaryPhoneTextView);
		final TextView txtAfterHourPhone = view.findViewById(R.id.AgentDetailsAfterHoursPhoneTextView);
		final TextView txtTollFreePhone = view.findViewById(R.id.AgentDetailsTollFreeHoursPhoneTextView);
		final TextView txtHours = view.findViewById(R.id.AgentDetailsHoursOfOperationTextView);
		final TextView txtScale = view.findViewById(R.id.AgentDetailsScaleLocationTextView);
		final TextView txtWeb = view.findViewById(R.id.AgentDetailsWebsiteTextView);
		final ImageView ivAgentLogo = view.findViewById(R.id.AgentDetailsImageView);
		Button btnGetDirections = view.findViewById(R.id.AgentDetailsDirectionsButton);
		btnGetDirections.setOnClickListener(
				viewButton -> {
					// The agent field is not cleared on dismiss, so the callback on the next line
					// still receives it.
					dismiss();
					directionsClicked.onDirectionsClicked(agent);
		});
		Button btnCloseDialog = view.findViewById(R.id.AgentDetailsCloseButton);
		btnCloseDialog.setOnClickListener(viewButton -> dismiss());
		txtQualityScore.setText(Double.toString(agent.getQualityScore()));
		txtMilitaryScore.setText(Double.toString(agent.getMilitaryScore()));
		txtMilApproved.setText(agent.isMilitaryApproved() ? "YES" : "NO");
		txtCompanyName.setText(agent.getName());
		txtCompanyCode.setText(agent.getCode());
		txtAddress1.setText(agent.getAddress());
		// Produces "<city>, <state> <zip>", with a comma only after the city.
		txtAddress2.setText(String.format("%s, %s %s", agent.getCity(), agent.getState(), agent.getZip()));
		txtMainPhone.setText(agent.getPhone());
		txtAfterHourPhone.setText(agent.getAfterHoursPhone());
		txtTollFreePhone.setText(agent.getTollFreePhone());
		txtHours.setText(agent.getHoursOfOperation());
		txtScale.setText(agent.getScaleLocation());
		// The underline and click handler are set only for a non-empty website. Otherwise the text
		// is blanked and no click handler is attached.
		if(agent.getWebsite() != null && !agent.getWebsite().isEmpty()) {
			SpannableString webAddr = new SpannableString(agent.getWebsite());
			webAddr.setSpan(new UnderlineSpan(), 0, webAddr.length(), 0);
			txtWeb.setText(webAddr);
			txtWeb.setOnClickListener(viewText -> {
				String address = (agent.getWebsite().contains("http") ? "" : "http://") +
						agent.getWebsite();
				Intent intWeb = new Intent(Intent.ACTION_VIEW);
				intWeb.setData(Uri.parse(address));
				startActivity(intWeb);
			});
		} else {
			txtWeb.setText("");
		}
		// getBrand must not be null. An empty brand hides the logo, "AVL" shows the allied
		// drawable, and every other value shows the north_american drawable.
		if(agent.getBrand().isEmpty()) {
			ivAgentLogo.setVisibility(View.GONE);
		} else {
			if(agent.getBrand().equals("AVL")) {
				ivAgentLogo.setImageResource(R.drawable.allied);
			} else {
				ivAgentLogo.setImageResource(R.drawable.north_american);
			}
		}
		builder.setView(view);
		return builder.create();
	}

	/**
	 * Sets the agent information that will be displayed for this dialog.
	 * @param agent - An Agent object with information for this dialog to display.
	 */
	public void setAgent(Agent agent) {
		this.agent = agent;
	}
}
