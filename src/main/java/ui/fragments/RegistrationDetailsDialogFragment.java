/*
 * Shows one stop's registration details in a dialog and lets the driver accept or decline an
 * offered shipment. The stop must be handed in through setStop before showing. onCreateDialog
 * fills the layout from that stop, switches labels between pick-up and delivery wording, and picks
 * the footer controls from the stop's status and its parent trip's status. Every click goes
 * through onClick: agent names open an agent dialog whose directions request comes back to
 * onDirectionsClicked, and decline passes the stop to ShipmentDeclineDialogFragment. Accept marks
 * the stop PENDING, queues an ACCEPT_SHIPMENT action and either syncs it through
 * ProcessActionQueueAsync, whose result arrives in onActionQueueCompleted or onActionQueueError,
 * or notifies the host at once.
 */
package ui.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import businesslogic.ProcessActionQueueAsync;
import businesslogic.QPDBusinessRules;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.bridalor.qpd.northamerican.R;

import dataaccess.QPDCommentDao;
import dataaccess.QPDDriverDao;

import datamodel.ActionType;
import datamodel.Agent;
import datamodel.QPDAction;
import datamodel.QPDDriver;
import datamodel.Stop;
import datamodel.StopStatus;
import datamodel.StopType;
import datamodel.Trip;
import datamodel.TripStatus;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ui.GoRoamDirectionsActivity;
import ui.ImgButton;
import ui.TripOverviewActivity;

/**
 * Shows the details for a particular registration ID.  The details will have
 * additional controls which are specific to the requirements for the stop / trip
 *
 */
public class RegistrationDetailsDialogFragment extends DialogFragment 
	implements AgentDetailsDialogFragment.OnDirectionsClicked, View.OnClickListener,
	ProcessActionQueueAsync.OnActionQueueCompleted {

	/**
	 * Set in onAttach and cleared in onDetach, so a null value tells the queue callback that this
	 * dialog is no longer attached.
	 */
	private FragmentActivity mActivity;
	/**
	 * Read by onCreateDialog and by every click branch; when it is null, onCreateDialog shows only
	 * an error dialog.
	 */
	private Stop stop;

	/**
	 * Created only on the accept path that syncs over the network; closed by the queue callbacks
	 * or by onDetach.
	 */
	private ProgressDialog progDlg;

	/**
	 * Told about an acceptance either right away (offline or demo driver) or after the queue sync
	 * finishes.
	 */
	private RegistrationDetailsFragment.OnShipmentAccepted shipmentAccepted;

	/**
	 * The stop is kept only in a field, not in the fragment arguments, so a copy the framework
	 * recreates starts with no stop and shows the error dialog.
	 */
	public void setStop(Stop stop) {
		this.stop = stop;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity; any other context makes this cast throw.
		mActivity = (FragmentActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Closes a progress dialog that is still showing so it does not outlive the window of the
		// activity being left.
		if (progDlg != null && progDlg.isShowing()) {
			progDlg.dismiss();
		}
		mActivity = null;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// This cast runs before the null-stop check, so the host must implement OnShipmentAccepted
		// even to see the error dialog.
		shipmentAccepted = (RegistrationDetailsFragment.OnShipmentAccepted) mActivity;		
		
		// Inflated with no parent because the AlertDialog supplies the container when setView is
		// called below.
		View v = mActivity.getLayoutInflater().inflate(R.layout.registration_details_fragment, null);
		v.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.dark_blue));

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.SlideAnimation);

		TextView customerNameTextView = v.findViewById(R.id.RegDetailsCustomerNameTextView);
		TextView regIdTextView = v.findViewById(R.id.RegDetailsRegIDTextView);
		TextView shipmentTypeTextView = v.findViewById(R.id.RegDetailsShipmentTypeTextView);
		TextView pricingTypeTextView = v.findViewById(R.id.RegDetailsPricingTypeTextView);
		TextView accountNameTextView = v.findViewById(R.id.RegDetailsAccountNameTextView);
		TextView salesRepCodeTextView = v.findViewById(R.id.RegDetailsSalesRepCodeTextView);
		TextView estimatedWeightTextView = v.findViewById(R.id.RegDetailsEstWeightTextView);
		TextView estimatedCubesTextView = v.findViewById(R.id.RegDetailsEstCubesTextView);
		TextView dateLblTextView = v.findViewById(R.id.RegDetailsDateLblTextView);
		TextView dateTextView = v.findViewById(R.id.RegDetailsDateTextView);
		TextView phoneTextView = v.findViewById(R.id.RegDetailsPhoneTextView);
		TextView addressLblTextView = v.findViewById(R.id.RegDetailsAddressLblTextView);
		TextView addressTextView = v.findViewById(R.id.RegDetailsAddressTextView);
		TextView cityStateLblTextView = v.findViewById(R.id.RegDetailsCityStateLblTextView);
		TextView cityStateTextView = v.findViewById(R.id.RegDetailsCityStateTextView);
		TextView oaTextView = v.findViewById(R.id.RegDetailsOATextView);
		TextView daTextView = v.findViewById(R.id.RegDetailsDATextView);
		TextView bkTextView = v.findViewById(R.id.RegDetailsBKTextView);
		TextView alpTextView = v.findViewById(R.id.RegDetailsALPTextView);
		TextView adpTextView = v.findViewById(R.id.RegDetailsADPTextView);
		TextView paymentStatusTextView = v.findViewById(R.id.RegDetailsPaymentStatusTextView);
		TextView haulerRevenueTextView = v.findViewById(R.id.RegDetailsEstHaulerRevenueTextView);
		TextView gblNumberTextView = v.findViewById(R.id.RegDetailsGBLNumberTextView);
		TextView bindEstTextView = v.findViewById(R.id.RegDetailsBindingEstimateTextView);
		TextView carsTextView = v.findViewById(R.id.RegDetailsCarsTextView);
		TextView otherBulkiesTextView = v.findViewById(R.id.RegDetailsOtherBulkiesTextView);
		LinearLayout gblLinearLayout = v.findViewById(R.id.RegDetailsGBLLinearLayout);
		LinearLayout declineLinearLayout = v.findViewById(R.id.RegDetailsFragmentDeclineButton);
		TextView declinedTextView = v.findViewById(R.id.RegDetailsDeclinedTextView);
		
		Button acceptButton = v.findViewById(R.id.RegDetailsAcceptButton);
		Button declineButton = v.findViewById(R.id.RegDetailsDeclineButton);

		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		// The currency format follows the device's default locale, unlike the date format, which
		// is fixed to US month/day/year.
		NumberFormat nf = NumberFormat.getCurrencyInstance();

		// The view lookups above still run when the stop is missing; the error dialog built here
		// has no buttons.
		if (stop == null) {//Guard against a missing stop
			AlertDialog.Builder errorBuilder = new AlertDialog.Builder(mActivity); 
			errorBuilder.setTitle("Error").setMessage("Stop information unavailable");
			return errorBuilder.create();
		}

		//Set the Registration Details
		customerNameTextView.setText(stop.getContactName());
		regIdTextView.setText(stop.getRegId());
		shipmentTypeTextView.setText(stop.getShipmentType());
		pricingTypeTextView.setText(stop.getPriceType());
		accountNameTextView.setText(stop.getAccountName());
		salesRepCodeTextView.setText(stop.getSalesRepCode());
		// "%f" always prints six decimals, so an estimated weight of 5000 shows as 5000.000000.
		estimatedWeightTextView.setText(String.format(Locale.US, "%f", stop.getEstWeight()));
		estimatedCubesTextView.setText(String.format(Locale.US, "%f", stop.getEstCubes()));
		//Show the labels based on whether the stop is a pick up or delivery
		String dateLbl = "Deliver Date:";
		// PICKUP and EXTRA_PICKUP get "Load" wording; every other stop type keeps the "Deliver"
		// wording.
		if(stop.getStopType() == StopType.PICKUP || stop.getStopType() == StopType.EXTRA_PICKUP) {
			dateLbl = "Load Date:";
		}
		dateLblTextView.setText(dateLbl);
		// The start instant is converted to epoch milliseconds and shown with the month/day/year
		// pattern.
		dateTextView.setText(sdf.format(new Date(stop.getStartInstant().toMillis(false))));
		phoneTextView.setText(stop.getPhone());
		String addressLbl = "Deliver Address:";
		if(stop.getStopType() == StopType.PICKUP || stop.getStopType() == StopType.EXTRA_PICKUP) {
			addressLbl = "Load Address:";
		}
		addressLblTextView.setText(addressLbl);
		addressTextView.setText((stop.getAddress()));
		String cityStateLbl = "Deliver City, St:";
		if (stop.getStopType() == StopType.PICKUP || stop.getStopType() == StopType.EXTRA_PICKUP) {
			cityStateLbl = "Load City, St:";
		}
		cityStateLblTextView.setText(cityStateLbl);
		// Renders as "City, ST Zip".
		cityStateTextView.setText(String.format("%s, %s %s", stop.getCity(), stop.getState(), stop.getZip()));
		// Each agent is shown underlined as name(code); the click listeners attached below make
		// these three views open the agent dialog.
		oaTextView.setText(getSpannableString(stop.getOrigAgentName(), stop.getOrigAgentCode()));
		daTextView.setText(getSpannableString(stop.getDestAgentName(), stop.getDestAgentCode()));
		bkTextView.setText(getSpannableString(stop.getBookAgentName(), stop.getBookAgentCode()));
		// The pick-up window is shown as "from - to"; only one of these two rows stays visible,
		// chosen further down by stop type.
		alpTextView.setText(String.format("%s - %s", 
				sdf.format(new Date(stop.getPuFrom().toMillis(false))),
				sdf.format(new Date(stop.getPuTo().toMillis(false)))));
		adpTextView.setText(String.format("%s - %s", 
				sdf.format(new Date(stop.getDelFrom().toMillis(false))),
				sdf.format(new Date(stop.getDelTo().toMillis(false)))));

		paymentStatusTextView.setText(stop.getPaymentStatus());
		haulerRevenueTextView.setText(nf.format(stop.getEstHaulerRevenue()));
		carsTextView.setText(stop.getCars());
		otherBulkiesTextView.setText(stop.getOtherBulkies());

		//If there is a value for the GBL number show it , otherwise hide it
		if (!stop.getGblNumber().isEmpty()) {
			// An empty GBL number hides the whole row, label included.
			gblNumberTextView.setText(stop.getGblNumber());
			gblLinearLayout.setVisibility(View.VISIBLE);
		} else {
			gblLinearLayout.setVisibility(View.GONE);
		}

		//Binding estimate shows NO only when the BindEstCode is "N"
		bindEstTextView.setText(stop.getBindEstCode().contentEquals("N") ? "NO" : "YES");
		// All three agent views share onClick, which builds an Agent from the matching stop
		// fields.
		oaTextView.setOnClickListener(this);
		daTextView.setOnClickListener(this);
		bkTextView.setOnClickListener(this);

		//Ensure all appropriate buttons are shown.
		ImgButton footerDirectionsButton = v.findViewById(R.id.RegDetailsDirectionsButton);
		ImgButton footerRegIdArrivedButton = v.findViewById(R.id.RegDetailsArrivedButton);
		ImgButton footerCommentsButton = v.findViewById(R.id.RegDetailsCommentsButton);
		ImgButton footerCompleteButton = v.findViewById(R.id.RegDetailsCompleteButton);
		ImgButton footerMobileMoverButton = v.findViewById(R.id.RegDetailsMobileMoverButton);
		Button shipmentOverviewButton = v.findViewById(R.id.RegDetailsShipmentOverviewButton);

		// Starting state: of the image buttons only Comments is visible, and its caption is
		// cleared so only the green icon shows.
		footerDirectionsButton.setVisibility(View.GONE);
		footerRegIdArrivedButton.setVisibility(View.GONE);
		footerCommentsButton.setVisibility(View.VISIBLE);
		footerCompleteButton.setVisibility(View.GONE);
		footerMobileMoverButton.setVisibility(View.GONE);
		footerCommentsButton.getTxtView().setText("");
		footerCommentsButton.getImgView().setImageResource(R.drawable.btn_comments_green);

		//Attach click listeners to the appropriate controls
		footerCommentsButton.setOnClickListener(this);
		shipmentOverviewButton.setOnClickListener(this);

		//Show the footer and close button; adjusted below based on the stop status
		LinearLayout footerLinLayout = v.findViewById(R.id.RegDetailsFooterLinearLayout);
		// The footer and Close button start visible; the status branches below decide what finally
		// stays.
		footerLinLayout.setVisibility(View.VISIBLE);
		Button btnFooterClose = v.findViewById(R.id.RegDetailsCloseButton);
		btnFooterClose.setVisibility(View.VISIBLE);

		// Close only dismisses; nothing is saved.
		btnFooterClose.setOnClickListener(closeView -> {
			dismiss();
		});

		LinearLayout alpLinearLayout = v.findViewById(R.id.RegDetailsALPLinearLayout);
		LinearLayout adpLinearLayout = v.findViewById(R.id.RegDetailsADPLinearLayout);

		//Show ALP for pick up stops and ADP for delivery stops
		alpLinearLayout.setVisibility(stop.getStopType() == StopType.PICKUP || stop.getStopType() == StopType.EXTRA_PICKUP ? View.VISIBLE : View.GONE);
		// A stop type outside these four hides both the ALP and the ADP rows.
		adpLinearLayout.setVisibility(stop.getStopType() == StopType.DELIVER || stop.getStopType() == StopType.EXTRA_DELIVER ? View.VISIBLE : View.GONE);

		//If the stop is in "offered" status, then display and show the accept / decline buttons
		Trip parentTrip = QPDBusinessRules.getTripByID(mActivity, stop.getTripId());
		// Accept and decline get listeners only in this branch, so in the other two branches those
		// buttons do nothing.
		if(stop.getStatus() == StopStatus.OFFERED && parentTrip.getStatus() != TripStatus.OFFERED) {
			footerLinLayout.setVisibility(View.VISIBLE);
			btnFooterClose.setVisibility(View.GONE); //Hide the close button instead show the accept / decline buttons
			declineLinearLayout.setVisibility(View.VISIBLE);
			acceptButton.setOnClickListener(this);
			declineButton.setOnClickListener(this);
		} else if (stop.getStatus() == StopStatus.REJECTED) {
			footerRegIdArrivedButton.setVisibility(View.GONE);
			footerCommentsButton.setVisibility(View.VISIBLE);
			footerCompleteButton.setVisibility(View.GONE);
			footerMobileMoverButton.setVisibility(View.GONE);
			declinedTextView.setVisibility(View.VISIBLE); //Show the declined text view
			declineLinearLayout.setVisibility(View.GONE);
			footerLinLayout.setVisibility(View.GONE); //No need to render closing space since there's no footer
		} else {
			// Any other status, including an offered stop whose trip is also OFFERED, ends with no
			// footer.
			footerLinLayout.setVisibility(View.GONE); //No need to render closing space since there's no footer
		}

		builder.setView(v);

		return builder.create();
	}

	/**
	 * Used for the origin, destination and booking agents despite the parameter names. A null part
	 * becomes the text "null", because Java string concatenation does that. The underline covers
	 * the whole text, from 0 to its length.
	 */
	private SpannableString getSpannableString(String origAgentName, String origAgentCode) {
		String oaText = origAgentName + "(" + origAgentCode + ")";
		SpannableString oaSpanStr = new SpannableString(oaText);
		oaSpanStr.setSpan(new UnderlineSpan(), 0, oaSpanStr.length(), 0);
		return oaSpanStr;
	}

	@Override
	public void onDirectionsClicked(Agent agt) {
		// Only address, city and state are passed to the directions activity; the agent's zip is
		// not.
		startActivity(new Intent(mActivity, GoRoamDirectionsActivity.class)
		.putExtra("address", agt.getAddress())
		.putExtra("city", agt.getCity())
		.putExtra("state", agt.getState()));
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {

		case R.id.RegDetailsBKTextView:
			// Built from the booking-agent fields of the stop, with brand and website set to empty
			// strings.
			Agent bkAgt=new Agent();
			bkAgt.setAddress(stop.getBookAgentAddress());
			bkAgt.setBrand("");
			bkAgt.setCity(stop.getBookAgentCity());
			bkAgt.setCode(stop.getBookAgentCode());
			bkAgt.setName(stop.getBookAgentName());
			bkAgt.setPhone(stop.getBookAgentPhone());
			bkAgt.setState(stop.getBookAgentState());
			bkAgt.setWebsite("");
			bkAgt.setZip(stop.getBookAgentZip());

			AgentDetailsDialogFragment bkdialog = new AgentDetailsDialogFragment();		
			bkdialog.setAgent(bkAgt);
			bkdialog.setOnDirectionsClickedListener(this);
			// Registers this fragment as the directions listener, so the Directions button in the
			// agent dialog ends in onDirectionsClicked.
			bkdialog.show(mActivity.getSupportFragmentManager(), "Agent Details");
			break;
		case R.id.RegDetailsCommentsButton:
			// Comments are reloaded from the database by primary stop id on each click, replacing
			// what the stop held; the list dialog opens only when at least one comment exists.
			stop.setComments(QPDCommentDao.getStopComments(QPDBusinessRules.getQPDDatabase(mActivity), stop.getPrimaryStopId()));
			if(stop.getComments() != null && stop.getComments().size() > 0) {

				CommentsListDialogFragment clDialog = new CommentsListDialogFragment();
				clDialog.setTitle("Registration Comments " + stop.getRegId());
				clDialog.setCommentList(stop.getComments());
				clDialog.show(mActivity.getSupportFragmentManager(), "Comments List");

			} else {
				BusinessRules.showMessageBox(mActivity, "No Comments", "There are no comments to display for this registration.");
			}
			break;
		case R.id.RegDetailsDATextView:
			// Same construction as the booking agent, using the destination-agent fields.
			Agent daAgt=new Agent();
			daAgt.setAddress(stop.getDestAgentAddress());
			daAgt.setBrand("");
			daAgt.setCity(stop.getDestAgentCity());
			daAgt.setCode(stop.getDestAgentCode());
			daAgt.setName(stop.getDestAgentName());
			daAgt.setPhone(stop.getDestAgentPhone());
			daAgt.setState(stop.getDestAgentState());
			daAgt.setWebsite("");
			daAgt.setZip(stop.getDestAgentZip());

			AgentDetailsDialogFragment dadialog = new AgentDetailsDialogFragment();		
			dadialog.setAgent(daAgt);
			dadialog.setOnDirectionsClickedListener(this);
			dadialog.show(mActivity.getSupportFragmentManager(), "Agent Details");
			break;
		case R.id.RegDetailsAcceptButton:
			
			//Shared listener for both the Yes and No buttons
			DialogInterface.OnClickListener acceptListener = (dialog, which) -> {
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
									
					//Check if the user is in "Demo Mode" or not
					QPDDriver driver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(mActivity));

					//Change the stop's status to PENDING
					stop.setStatus(StopStatus.PENDING);
					QPDBusinessRules.updateStopStatus(mActivity, stop);

					Trip parentTrip = QPDBusinessRules.getTripByID(mActivity, stop.getTripId());

					//Add the action to the queue and do an async callback to sync to the cloud
					QPDAction action = new QPDAction();
					action.setActionType(ActionType.ACCEPT_SHIPMENT);
					// The action id is "tripId,shipmentCode", so trip 42 with shipment S1 gives
					// "42,S1".
					action.setActionId(parentTrip.getTripId()+","+stop.getShipmentCode());
					QPDBusinessRules.addActionToQueue(mActivity, action);

					// The sync runs only with a network connection and a non-demo driver;
					// otherwise the action stays queued and the host is told at once.
					if (BusinessRulesPVO.haveNetworkConnection(mActivity) && !driver.isDemo()){
						progDlg = new ProgressDialog(mActivity);
						progDlg.setMessage("Updating shipment to accepted status...");
						progDlg.setCancelable(false);
						progDlg.show();

						// Hands the queue list as returned to the async processor, so other queued
						// actions travel with this one.
						List<QPDAction> actions = QPDBusinessRules.getActionQueue(mActivity);
						ProcessActionQueueAsync queueProc = new ProcessActionQueueAsync(RegistrationDetailsDialogFragment.this, actions, mActivity);
						queueProc.execute();
					}
					else {
						shipmentAccepted.onShipmentAccepted();
						dismiss();
					}
					// Closes the Yes/No prompt; on the sync path this details dialog stays open
					// until the queue callback.
					dialog.dismiss();
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					dialog.cancel();
					break;
				}
			};

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
			dialogBuilder.setMessage("Are you sure you want to accept this shipment?")
			.setPositiveButton("Yes", acceptListener)
			.setNegativeButton("No", acceptListener).show();
			
			break;
			
		case R.id.RegDetailsDeclineButton:
			// The decline dialog receives the same stop object; this dialog closes right after
			// showing it.
			ShipmentDeclineDialogFragment declineDialog = new ShipmentDeclineDialogFragment();
			declineDialog.setStop(stop);
			declineDialog.show(mActivity.getSupportFragmentManager(), "Decline Shipment");
			
			dismiss(); 
			break;
			
		case R.id.RegDetailsOATextView:
			Agent oaAgt=new Agent();
			oaAgt.setAddress(stop.getOrigAgentAddress());
			oaAgt.setBrand("");
			oaAgt.setCity(stop.getOrigAgentCity());
			oaAgt.setCode(stop.getOrigAgentCode());
			oaAgt.setName(stop.getOrigAgentName());
			oaAgt.setPhone(stop.getOrigAgentPhone());
			oaAgt.setState(stop.getOrigAgentState());
			oaAgt.setWebsite("");
			oaAgt.setZip(stop.getOrigAgentZip());

			AgentDetailsDialogFragment oadialog = new AgentDetailsDialogFragment();		
			oadialog.setAgent(oaAgt);
			oadialog.setOnDirectionsClickedListener(this);
			oadialog.show(mActivity.getSupportFragmentManager(), "Agent Details");
			break;
			
		case R.id.RegDetailsShipmentOverviewButton:
			// Opens the trip overview for this registration, passing its regId as the "regId"
			// extra.
			startActivity(new Intent(mActivity, TripOverviewActivity.class).putExtra("regId", stop.getRegId()));
			break;
		}
	}

	@Override
	public void onActionQueueCompleted() {
		// The stop, already PENDING, is saved again once the queue has synced, if this dialog is
		// still attached. The host is notified before both dialogs close.
		if (mActivity == null) {
			return;
		}
		QPDBusinessRules.updateStopStatus(mActivity, stop);
		shipmentAccepted.onShipmentAccepted();
		
		// progDlg is always set on the path that starts the sync, so it exists here; the message
		// box still works after dismiss because mActivity is only cleared in onDetach.
		progDlg.dismiss();
		dismiss();
		
		BusinessRules.showMessageBox(mActivity, "Status Update Successful", "Stop status has successfully been updated!");
	}

	@Override
	public void onActionQueueError(Exception ex) {
		// On failure this dialog stays open, and the stop keeps the PENDING status that was
		// already saved locally.
		progDlg.dismiss();
		ex.printStackTrace();
		BusinessRules.showMessageBox(mActivity, "Error", ex.getMessage());
	}
}
