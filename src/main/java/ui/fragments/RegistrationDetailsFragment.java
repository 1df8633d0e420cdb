/*
 * Shows one trip stop's shipment details and handles the driver's actions on that stop: accept or
 * decline an offered stop, record arrival, record completion with actual cube and weight, add
 * comments, get directions, view agent details, and download and open the customer through the
 * btnMobileMover flow. onAttach casts the host activity to OnStopCompleted, OnShipmentAccepted and
 * OnStopArrived, so the host must implement all three. onCreateView binds the views, and setStop
 * must run after it because it writes into those views and wires most click listeners. Each status
 * change is saved locally and added to the action queue as a QPDAction. When there is a network
 * connection and the driver is not a demo driver, ProcessActionQueueAsync then runs behind the
 * shared progDlg and its callbacks notify the host; otherwise the host is told at once.
 */
package ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.format.Time;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import businesslogic.ProcessActionQueueAsync;
import businesslogic.QPDBusinessRules;
import businesslogic.SendStopMessageAsync;
import businesslogic.UpdateCustomerAsync;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.businesslogic.CustomerDownloadAsyncTask;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.ui.CustomerLandingPageActivity;
import com.syrario.igcmobilemover.ui.PVOCustomerListActivity;
import com.syrario.igcmobilemover.ui.PVODriverInfoActivity;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;
import com.bridalor.qpd.northamerican.R;

import dataaccess.QPDCommentDao;
import dataaccess.QPDDriverDao;

import datamodel.ActionType;
import datamodel.Agent;
import datamodel.QPDAction;
import datamodel.QPDDriver;
import datamodel.QPDStopDates;
import datamodel.Stop;
import datamodel.StopStatus;
import datamodel.StopType;
import datamodel.Trip;
import datamodel.TripStatus;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ui.GoRoamDirectionsActivity;
import ui.ImgButton;
import ui.TripOverviewActivity;

/**
 * Handles clicks on its own views and the results of the dialogs and async tasks it starts, so
 * each outcome comes back through one of the overrides below.
 */
public class RegistrationDetailsFragment extends Fragment
implements 
    View.OnClickListener,
    CommentsDialogFragment.OnSaveCommentsClicked,
    SendStopMessageAsync.OnMessageSent,
    ProcessActionQueueAsync.OnActionQueueCompleted,
    StopWeightCubeDialogFragment.OnStopWeightDialogClose,
    AgentDetailsDialogFragment.OnDirectionsClicked, 
    ConfirmArriveDialogFragment.OnConfirmArriveDialogClose
{
    /**
     * Filled when btnMobileMover is clicked, and filled again by updateAndLaunchMobileMover, which
     * hands it to launchMobileMover after the update task finishes.
     */
    private Customer customer;
    /**
     * True when a customer with this reg id was already in the survey database before the
     * download. It is passed to CustomerDownloadAsyncTask and chooses the failure prompt that
     * offers the local copy.
     */
    private boolean shouldMerge;

    // Member Variables
    private FragmentActivity mActivity;
    private Button btnAccept, btnDecline;
    private ImgButton btnDirections, btnArrived, btnComments, btnComplete, btnMobileMover;
    private Button btnShipmentOverview;
    private LinearLayout layALP, layADP, layGBL, layFooter, layAcceptReject;
    
    /**
     * All three listener fields hold the same host activity object, cast to a different interface
     * for each, and are assigned in onAttach.
     */
    private OnShipmentAccepted shipmentAccepted;
    private OnStopArrived stopArrived;
    private OnStopCompleted stopCompleted;
    /**
     * Defaults to false, so onCreateView hides the action buttons unless
     * showRegistrationDetailsButtons(true) was called first. setStop also clears it for rejected
     * stops.
     */
    private boolean showButtons;
    /**
     * Null until setStop runs. onClick and every dialog or task callback dereference it without a
     * check.
     */
    private Stop stop;
    
    /**
     * A new dialog is created each time a network operation starts. The matching success or error
     * callback dismisses it.
     */
    private ProgressDialog progDlg;
    
    private TextView tvALP, tvADP;
    private TextView tvCustName, tvRegId, tvShipmentType, tvPriceType, tvAccountName, tvSalesRep;
    private TextView tvEstWeight, tvEstCubes, tvDateLbl, tvDate, tvPhone, tvAddressLbl, tvAddress, tvCityStateLbl, tvCityState;
    private TextView tvOA, tvDA, tvBK;
    private TextView tvPaymentStatus, tvEstHaulerRevenue, tvGBLNumber, tvBindingEst, tvDeclined;
    private TextView tvCars, tvOtherBulkies;
    
    /**
     * Called to show all, or a limited set of buttons on the Registration Details Fragment.
     *
     * @param showButtons
     * True to show all buttons, false to only show the Comments button.
     */
    public void showRegistrationDetailsButtons(boolean showButtons)
    {
        // Can be called before onCreateView. The button fields are then still null and
        // setupButtons skips each one, so the flag stored here is applied when the view is
        // created.
        this.showButtons = showButtons;

        setupButtons();
    }
    
    /**
     * Attach styling to the button layout.
     */
    private void setupButtons()
    {
        // Get the shipment status
        boolean blnOfferOrReject = false;
        // Offered and rejected stops hide Directions, Arrived, Complete and btnMobileMover
        // whatever showButtons says. Comments is the only button left for them.
        if (stop != null && (stop.getStatus() == StopStatus.OFFERED || stop.getStatus() == StopStatus.REJECTED))
            blnOfferOrReject = true;
        
        // Each button is null-checked because this method can run before onCreateView has bound
        // the views.
        if (btnDirections != null)
        {
            btnDirections.getTxtView().setTextAppearance(mActivity, R.style.LabelValue);
            btnDirections.getTxtView().setText("");
            btnDirections.getImgView().setImageResource(R.drawable.btn_directions_green);
            btnDirections.setOnClickListener(this);

            // With showButtons true and a PENDING stop the button ends VISIBLE. With showButtons
            // true and an OFFERED stop it is first set VISIBLE and then overwritten to GONE.
            int intBtnVisible = View.GONE;
            if (showButtons) intBtnVisible =  View.VISIBLE;
            btnDirections.setVisibility(intBtnVisible);
            if ((stop != null) && (blnOfferOrReject)) btnDirections.setVisibility(View.GONE);
        }
        
        if (btnArrived != null)
        {
            btnArrived.getTxtView().setTextAppearance(mActivity, R.style.LabelValue);
            btnArrived.getTxtView().setText("");
            btnArrived.getImgView().setImageResource(R.drawable.btn_arrived_green);
            btnArrived.setOnClickListener(this);

            int intBtnVisible = View.GONE;
            if (showButtons) intBtnVisible =  View.VISIBLE;
            btnArrived.setVisibility(intBtnVisible);
            if ((stop != null) && (blnOfferOrReject)) btnArrived.setVisibility(View.GONE);
        }
            
        if (btnComments != null)
        {
            btnComments.getTxtView().setTextAppearance(mActivity, R.style.LabelValue);
            btnComments.getTxtView().setText("");
            btnComments.getImgView().setImageResource(R.drawable.btn_comments_green);
            btnComments.setOnClickListener(this);
            // Comments is shown whatever showButtons says, so
            // showRegistrationDetailsButtons(false) leaves it as the only visible button, even
            // though onCreateView hid it.
            btnComments.setVisibility(View.VISIBLE);
        }
        
        if (btnComplete != null)
        {
            btnComplete.getTxtView().setTextAppearance(mActivity, R.style.LabelValue);
            btnComplete.getTxtView().setText("");
            btnComplete.getImgView().setImageResource(R.drawable.btn_complete_green);
            btnComplete.setOnClickListener(this);

            int intBtnVisible = View.GONE;
            if (showButtons) intBtnVisible =  View.VISIBLE;
            btnComplete.setVisibility(intBtnVisible);
            if ((stop != null) && (blnOfferOrReject)) btnComplete.setVisibility(View.GONE);
        }

        if (btnMobileMover != null)
        {
        	// Check whether the user has Mobile Mover access
        	final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mActivity);
            // The preference defaults to false, so a device that never stored "MM Access" never
            // shows btnMobileMover.
            boolean blnMMAccess = settings.getBoolean("MM Access", false);

            btnMobileMover.getTxtView().setTextAppearance(mActivity, R.style.LabelValue);
            btnMobileMover.getTxtView().setText("");
            btnMobileMover.getImgView().setImageResource(R.drawable.btn_mobile_mover_green);
            btnMobileMover.setOnClickListener(this);
            int intBtnVisible = View.GONE;
            if (showButtons) intBtnVisible =  View.VISIBLE;
            btnMobileMover.setVisibility(intBtnVisible);
            // Three conditions hide the button: showButtons is false, the stop is offered or
            // rejected, or the preference denies access.
            if (((stop != null) && (blnOfferOrReject)) || ! blnMMAccess) btnMobileMover.setVisibility(View.GONE);
        }

    }
    
    /**
     * Set the selected stop and populate the view with its details.
     * @param stop The selected Stop.
     */
    public void setStop(Stop stop)
    {
        // Stored first so that onClick and the callbacks act on this stop. Every TextView below is
        // used without a null check, so onCreateView must already have run.
        this.stop = stop;

        // The date pattern is fixed to two-digit month, two-digit day and four-digit year in US
        // order, whatever the device locale.
        SimpleDateFormat outputDtFrmt = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        // The currency format follows the device's default locale, unlike the date format and the
        // weight and cube formats, which are fixed to US.
        NumberFormat currFormat = NumberFormat.getCurrencyInstance();
        
        // Populate all stop and shipment details.
        tvCustName.setText(stop.getContactName());
        tvRegId.setText(stop.getRegId());
        tvShipmentType.setText(stop.getShipmentType());
        tvPriceType.setText(stop.getPriceType());
        tvAccountName.setText(stop.getAccountName());
        tvSalesRep.setText(stop.getSalesRepCode());
        // "%f" always prints six decimals, so an estimated weight of 1500 is shown as 1500.000000.
        // The same applies to cubes on the next line.
        tvEstWeight.setText(String.format(Locale.US, "%f", stop.getEstWeight()));
        tvEstCubes.setText(String.format(Locale.US, "%f", stop.getEstCubes()));
        // Only PICKUP and EXTRA_PICKUP count as loading. Every other stop type gets the Deliver
        // wording here and in the two labels that follow.
        tvDateLbl.setText(stop.getStopType() == StopType.PICKUP || stop.getStopType() == StopType.EXTRA_PICKUP ? "Load Date:" : "Deliver Date:");
        // Time.toMillis(false) applies the Time object's own daylight-saving flag rather than
        // ignoring it. The millis are then formatted with the fixed pattern.
        tvDate.setText(outputDtFrmt.format(new Date(stop.getStartInstant().toMillis(false))));
        tvPhone.setText(stop.getPhone());
        tvAddressLbl.setText(stop.getStopType() == StopType.PICKUP || stop.getStopType() == StopType.EXTRA_PICKUP ? "Load Address:" : "Deliver Address:");
        tvAddress.setText(stop.getAddress());
        tvCityStateLbl.setText(stop.getStopType() == StopType.PICKUP || stop.getStopType() == StopType.EXTRA_PICKUP ? "Load City, St:" : "Deliver City, St:");
        // Joins the parts as city, comma, state, space, zip. A null part is printed as the text
        // "null".
        tvCityState.setText(String.format("%s, %s %s", stop.getCity(), stop.getState(), stop.getZip()));
        tvDeclined.setVisibility(View.GONE);
        tvCars.setText(stop.getCars());
        tvOtherBulkies.setText(stop.getOtherBulkies());
        
        // Underline the agents to show they can be tapped.
        tvOA.setText(getSpannableString(stop.getOrigAgentName(), stop.getOrigAgentCode()));
        tvDA.setText(getSpannableString(stop.getDestAgentName(), stop.getDestAgentCode()));
        tvBK.setText(getSpannableString(stop.getBookAgentName(), stop.getBookAgentCode()));
        
        // The pickup and delivery windows are both formatted as "from - to" for every stop,
        // although only one of the two rows is shown later.
        tvALP.setText(String.format("%s - %s", outputDtFrmt
                .format(new Date(stop.getPuFrom().toMillis(false))), outputDtFrmt.format(new Date(stop.getPuTo()
                        .toMillis(false)))));
        tvADP.setText(String.format("%s - %s", outputDtFrmt
                .format(new Date(stop.getDelFrom().toMillis(false))), outputDtFrmt.format(new Date(stop.getDelTo()
                        .toMillis(false)))));

        tvPaymentStatus.setText(stop.getPaymentStatus());
        tvEstHaulerRevenue.setText(currFormat.format(stop.getEstHaulerRevenue()));
        
        // If GBL Number is not present, hide it.
        if (! stop.getGblNumber().isEmpty())
        {
            tvGBLNumber.setText(stop.getGblNumber());
            layGBL.setVisibility(View.VISIBLE);
        }
        else
            layGBL.setVisibility(View.GONE);
        
        // Set the binding estimate.
        String strBindEst = "NO";
        // Only the exact code "N" shows NO. Any other value, including an empty string, shows YES.
        if (! stop.getBindEstCode().contentEquals("N"))
            strBindEst = "YES";
        tvBindingEst.setText(strBindEst);
        
        // Register click events on all agents.
        tvOA.setOnClickListener(this);
        tvDA.setOnClickListener(this);
        tvBK.setOnClickListener(this);
        
        // If the stop already has an end date, disable the Arrive and
        // Complete buttons.
        QPDStopDates stopDates = QPDBusinessRules.getStopDates(mActivity,
                stop.getStopId(), stop.getContextId());
        
        if (stopDates != null)
        {
            // A null end date or an epoch end date both mean the stop is not finished. Once a real
            // end date is saved, Arrived and Complete are disabled.
            if (stopDates.getEndDate() == null || Time.isEpoch(stopDates.getEndDate()))
            {
                btnArrived.setEnabled(true);
                btnComplete.setEnabled(true);
            }
            else
            {
                btnArrived.setEnabled(false);
                btnComplete.setEnabled(false);
            }
        }
        
        // Determine the labels to display...
        layALP.setVisibility(stop.getStopType() == StopType.PICKUP || stop.getStopType() == StopType.EXTRA_PICKUP ? View.VISIBLE : View.GONE);
        layADP.setVisibility(stop.getStopType() == StopType.DELIVER || stop.getStopType() == StopType.EXTRA_DELIVER ? View.VISIBLE : View.GONE);
        
        btnShipmentOverview.setOnClickListener(this);
        
        // Display Offered/Rejected stops.  Valid buttons are "Accept" and "Decline"
        Trip trip = QPDBusinessRules.getTripByID(mActivity, stop.getTripId());
        // Accept and Decline appear only when the stop is OFFERED and its trip is not. An offered
        // stop on an offered trip falls to the last branch and hides the footer.
        if (stop.getStatus() == StopStatus.OFFERED && trip.getStatus() != TripStatus.OFFERED)
        {
            // This stop has an Offered status
            layFooter.setVisibility(View.VISIBLE);
            layAcceptReject.setVisibility(View.VISIBLE);
            
            btnAccept.setOnClickListener(this);
            btnDecline.setOnClickListener(this);
        }
        else if (stop.getStatus() == StopStatus.REJECTED)
        {
            // This stop has been rejected by the driver.
            showButtons = false;
            
            btnArrived.setVisibility(View.GONE);
            btnComments.setVisibility(View.GONE);
            btnComplete.setVisibility(View.GONE);
            btnMobileMover.setVisibility(View.GONE);
            tvDeclined.setVisibility(View.VISIBLE);
        }
        else
        {
            layFooter.setVisibility(View.GONE);
        }
    }
    
    /**
     * Return a SpannableString for agent formatting. 
     * @param name Agent name.
     * @param code Agent code.
     * @return Formatted string.
     */
    private SpannableString getSpannableString(String name, String code)
    {
        // Builds the name and the code in parentheses with no space between them, for example
        // "Name(CODE)". A null name or code is appended as "null".
        StringBuilder sb = new StringBuilder();
        
        sb.append(name);
        sb.append("(");
        sb.append(code);
        sb.append(")");
        
        SpannableString spannableString = new SpannableString(sb.toString());
        // The underline covers the whole text, from index 0 to the length, and uses no span flags.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        
        return spannableString;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container itself.
        View view = inflater.inflate(R.layout.registration_details_fragment, 
                container, false);
        
        // Setup Controls
        tvCustName = view.findViewById(R.id.RegDetailsCustomerNameTextView);
        tvRegId = (TextView) view.findViewById(R.id.RegDetailsRegIDTextView);
        tvShipmentType = (TextView) view.findViewById(R.id.RegDetailsShipmentTypeTextView);
        tvPriceType = (TextView) view.findViewById(R.id.RegDetailsPricingTypeTextView);
        tvAccountName = (TextView) view.findViewById(R.id.RegDetailsAccountNameTextView);
        tvSalesRep = (TextView) view.findViewById(R.id.RegDetailsSalesRepCodeTextView);
        tvEstWeight = view.findViewById(R.id.RegDetailsEstWeightTextView);
        tvEstCubes = (TextView) view.findViewById(R.id.RegDetailsEstCubesTextView);
        tvDateLbl = (TextView) view.findViewById(R.id.RegDetailsDateLblTextView);
        tvDate = (TextView) view.findViewById(R.id.RegDetailsDateTextView);
        tvPhone = (TextView) view.findViewById(R.id.RegDetailsPhoneTextView);
        tvAddressLbl = (TextView) view.findViewById(R.id.RegDetailsAddressLblTextView);
        tvAddress = (TextView) view.findViewById(R.id.RegDetailsAddressTextView);
        tvCityStateLbl = (TextView) view.findViewById(R.id.RegDetailsCityStateLblTextView);
        tvCityState = (TextView) view.findViewById(R.id.RegDetailsCityStateTextView);
        tvOA = view.findViewById(R.id.RegDetailsOATextView);
        tvDA = (TextView) view.findViewById(R.id.RegDetailsDATextView);
        tvBK = (TextView) view.findViewById(R.id.RegDetailsBKTextView);
        tvALP = view.findViewById(R.id.RegDetailsALPTextView);
        tvADP = (TextView) view.findViewById(R.id.RegDetailsADPTextView);
        tvPaymentStatus = view.findViewById(R.id.RegDetailsPaymentStatusTextView);
        tvEstHaulerRevenue = (TextView) view.findViewById(R.id.RegDetailsEstHaulerRevenueTextView);
        tvGBLNumber = (TextView) view.findViewById(R.id.RegDetailsGBLNumberTextView);
        tvBindingEst = (TextView) view.findViewById(R.id.RegDetailsBindingEstimateTextView);
        tvDeclined = (TextView) view.findViewById(R.id.RegDetailsDeclinedTextView);
        tvCars = view.findViewById(R.id.RegDetailsCarsTextView);
        tvOtherBulkies = (TextView) view.findViewById(R.id.RegDetailsOtherBulkiesTextView);
        btnDirections = view.findViewById(R.id.RegDetailsDirectionsButton);
        btnArrived = (ImgButton) view.findViewById(R.id.RegDetailsArrivedButton);
        btnComments = (ImgButton) view.findViewById(R.id.RegDetailsCommentsButton);
        btnComplete = (ImgButton) view.findViewById(R.id.RegDetailsCompleteButton);
        btnMobileMover = (ImgButton) view.findViewById(R.id.RegDetailsMobileMoverButton);
        btnShipmentOverview = view.findViewById(R.id.RegDetailsShipmentOverviewButton);
        
        // Applies the flag captured by showRegistrationDetailsButtons. When it is false,
        // Directions is not touched and keeps its visibility from the layout.
        if (showButtons)
            setupButtons();
        else
        {
            btnArrived.setVisibility(View.GONE);
            btnComments.setVisibility(View.GONE);
            btnComplete.setVisibility(View.GONE);
            btnMobileMover.setVisibility(View.GONE);
        }
        
        // The layouts and the Accept and Decline buttons are bound after the button step.
        // setupButtons only touches the ImgButton fields, so the order does not matter to it.
        layALP = view.findViewById(R.id.RegDetailsALPLinearLayout);
        layADP = (LinearLayout) view.findViewById(R.id.RegDetailsADPLinearLayout);
        layGBL = (LinearLayout) view.findViewById(R.id.RegDetailsGBLLinearLayout);
        layFooter = (LinearLayout) view.findViewById(R.id.RegDetailsFooterLinearLayout);
        layAcceptReject = (LinearLayout) view.findViewById(R.id.RegDetailsFragmentDeclineButton);
        btnAccept = view.findViewById(R.id.RegDetailsAcceptButton);
        btnDecline = (Button) view.findViewById(R.id.RegDetailsDeclineButton);
        
        return view;
    }
    
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        
        // Each cast throws ClassCastException if the host activity does not implement the matching
        // interface.
        mActivity = (FragmentActivity) context;

        stopCompleted = (OnStopCompleted) context;
        shipmentAccepted = (OnShipmentAccepted) context;
        stopArrived = (OnStopArrived) context;
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
        
        // Only mActivity is cleared. The three listener fields keep pointing at the host.
        mActivity = null;
    }
    
    @Override
    public void onClick(View v)
    {
        // The driver is loaded on every click, but only the Accept branch uses it: its Yes handler
        // reads driver.isDemo().
        final FragmentManager fm = mActivity.getSupportFragmentManager();
        DialogFragment df;

        QPDDriver driver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(mActivity));

        int intViewID = v.getId();
        switch (intViewID)
        {
            case R.id.RegDetailsDirectionsButton:
                // Sends the stop's address, city and state as extras. onDirectionsClicked uses the
                // same keys for an agent's address.
                Intent intent = new Intent(mActivity, GoRoamDirectionsActivity.class);
                intent.putExtra("address", stop.getAddress());
                intent.putExtra("city", stop.getCity());
                intent.putExtra("state", stop.getState());
                startActivity(intent);
                break;
            case R.id.RegDetailsArrivedButton:
            {
                // check that arrive button can be used
                SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(mActivity);
                // The trip id is narrowed to int for the query, and the database is closed as soon
                // as the list is loaded, before the loop below runs.
                List<Stop> tripStops = QPDBusinessRules.getStopsForTrip(db, (int)stop.getTripId());
                db.close();
                // Relies on the list order being the trip's stop order. Each stop listed before
                // this one needs both dates. The scan stops at the first entry that matches both
                // this stop's id and context id.
                for(Stop tStop : tripStops)
                {
                	if(tStop.getStopId() == stop.getStopId() && tStop.getContextId() == stop.getContextId())
                		// only the stops before this one must be completed
                		break;
                	QPDStopDates dates = QPDBusinessRules.getStopDates(mActivity, tStop.getStopId(), tStop.getContextId());
                	// A stop listed earlier blocks arrival if it has no dates record, or if its
                	// start or end date is missing or epoch. For example, with stops A, B and C,
                	// arriving at C while B has a start date but an epoch end date shows the
                	// message and returns without opening any dialog.
                	if(dates == null || dates.getStartDate()==null || Time.isEpoch(dates.getStartDate()) || dates.getEndDate()==null || Time.isEpoch(dates.getEndDate()))
                	{
                		BusinessRules.showMessageBox(mActivity, "Cannot Update Stop", "You must have completed all stops before this stop before you can start it.");
                		return;
                	}
                }
            	
            	DialogInterface.OnClickListener onYesNo;
            	// "Yes" opens ConfirmArriveDialogFragment with this fragment as its listener, and
            	// its onOKClicked(Date) records the arrival. "No" just cancels.
            	onYesNo = (d,w) ->
                {
                	switch(w)
                	{
                	case DialogInterface.BUTTON_NEGATIVE:
                		d.cancel();
                		break;
                	case DialogInterface.BUTTON_POSITIVE:
                		ConfirmArriveDialogFragment diag = new ConfirmArriveDialogFragment();
            			diag.setConfirmArriveDialogCloseListener(this);
            			// The second argument is the fragment tag, not text shown to the driver.
            			diag.show(mActivity.getSupportFragmentManager(), "Please Confirm Your Arrival Date/Time");
                        d.dismiss();
                		break;
                	}
                };
                new AlertDialog.Builder(mActivity)
                	.setMessage("Please confirm you have arrived.")
                	.setPositiveButton("Yes",  onYesNo)
                	.setNegativeButton("No", onYesNo)
                	.show();
                break;
            }
            case R.id.RegDetailsCommentsButton:
                // Get the comments for the current stop.
                stop.setComments(QPDCommentDao.getStopComments(QPDBusinessRules.getQPDDatabase(mActivity), stop.getPrimaryStopId()));                
                // Display a list of comments if they exist.
                if (stop.getComments() != null && stop.getComments().size() > 0)
                {
                    df = new CommentsListDialogFragment();
                    ((CommentsListDialogFragment) df).setTitle("Registration Comments " + stop.getRegId());
                    ((CommentsListDialogFragment) df).setCommentList(stop.getComments());
                    ((CommentsListDialogFragment) df).setOnAddCommentClickedListener((d, w) -> showCommentsDialog());
                    df.show(fm, "Comments List");
                }
                else
                    BusinessRules.showMessageBox(mActivity, "No Comments", "There are no comments to display for this registration. Add one?",
                            true, (d, w) -> showCommentsDialog());
                break;
            case R.id.RegDetailsCompleteButton:
                // These features can only be used after the stop start date has been set.
                QPDStopDates stopDates = QPDBusinessRules.getStopDates(mActivity, stop.getStopId(), stop.getContextId());
                if (stopDates != null)
                {
                    if (stopDates.getStartDate() == null || Time.isEpoch(stopDates.getStartDate()))
                    {
                        BusinessRules.showMessageBox(mActivity, "Missing Start Date", "You cannot complete a stop before it has been started.");
                        return;
                    }

                    // Otherwise, display the weight and cube dialog.
                    df = new StopWeightCubeDialogFragment();

                    Bundle args = new Bundle();
                    // The start date is passed in millis under "StartDate". The dialog returns the
                    // actual cube, weight and end date through onOKClicked(double, double, Date).
                    args.putLong("StartDate", stopDates.getStartDate().toMillis(false));

                    ((StopWeightCubeDialogFragment) df).setOnStopWeightDialogCloseListener(this);
                    df.setArguments(args);

                    df.show(fm, "Enter Actual Cube and Weight");
                }
                break;
            case R.id.RegDetailsAcceptButton:
            {
                // Ask driver if he / she is sure?
                DialogInterface.OnClickListener onYesNo;
                onYesNo = (d,w) ->
                {
                	switch(w)
                	{
                	case DialogInterface.BUTTON_NEGATIVE:
                		d.cancel();
                		break;
                	case DialogInterface.BUTTON_POSITIVE:
                        // Set the stop status to pending.
                        stop.setStatus(StopStatus.PENDING);
                        QPDBusinessRules.updateStopStatus(mActivity, stop);
                        // Add the stop to the action queue.
                        Trip trip = QPDBusinessRules.getTripByID(mActivity, stop.getTripId());
                        QPDAction action = new QPDAction();
                        action.setActionType(ActionType.ACCEPT_SHIPMENT);
                        // The action id is the trip id and the shipment code joined by a comma.
                        // For example, trip 42 with shipment code S1 gives "42,S1".
                        action.setActionId(trip.getTripId() + "," + stop.getShipmentCode());
                        QPDBusinessRules.addActionToQueue(mActivity, action);
                        // When online and not a demo driver, the queue is read back from storage,
                        // including this action, and processed at once. Otherwise the action stays
                        // queued and the host is told right away.
                        if (BusinessRulesPVO.haveNetworkConnection(mActivity) && ! driver.isDemo())
                        {
                            // Process the action queue.
                            progDlg = new ProgressDialog(mActivity);
                            progDlg.setMessage("Updating shipment to accepted status...");
                            progDlg.setCancelable(false);
                            progDlg.show();

                            List<QPDAction> actions = QPDBusinessRules.getActionQueue(mActivity);
                            new ProcessActionQueueAsync(this, actions, mActivity).execute();
                        }
                        else
                            shipmentAccepted.onShipmentAccepted();
                        d.dismiss();
                		break;
                	}
                };
                new AlertDialog.Builder(mActivity)
                        .setMessage("Are you sure you want to accept this shipment?")
                        .setPositiveButton("Yes",  onYesNo)
                        .setNegativeButton("No", onYesNo)
                        .show();

                break;
            }
            case R.id.RegDetailsDeclineButton:
            {
                // Open the decline dialog.
                df = new ShipmentDeclineDialogFragment();
                ((ShipmentDeclineDialogFragment) df).setStop(stop);
                df.show(fm, "Decline Shipment");

                break;
            }
            case R.id.RegDetailsOATextView:
            {
                // Build agent entity.
                Agent agent = new Agent();
                agent.setAddress(stop.getOrigAgentAddress());
                agent.setBrand("");
                agent.setCity(stop.getOrigAgentCity());
                agent.setCode(stop.getOrigAgentCode());
                agent.setName(stop.getOrigAgentName());
                agent.setPhone(stop.getOrigAgentPhone());
                agent.setState(stop.getOrigAgentState());
                agent.setWebsite("");
                agent.setZip(stop.getOrigAgentZip());
                agent.setMilitaryApproved(stop.isOrigAgentMilitaryApproved());

                df = new AgentDetailsDialogFragment();
                ((AgentDetailsDialogFragment) df).setAgent(agent);
                ((AgentDetailsDialogFragment) df).setOnDirectionsClickedListener(this);
                df.show(fm, "Agent Details");

                break;
            }
            case R.id.RegDetailsDATextView:
            {
                // Build agent entity.
                Agent agent = new Agent();
                agent.setAddress(stop.getDestAgentAddress());
                agent.setBrand("");
                agent.setCity(stop.getDestAgentCity());
                agent.setCode(stop.getDestAgentCode());
                agent.setName(stop.getDestAgentName());
                agent.setPhone(stop.getDestAgentPhone());
                agent.setState(stop.getDestAgentState());
                agent.setWebsite("");
                agent.setZip(stop.getDestAgentZip());
                agent.setMilitaryApproved(stop.isDestAgentMilitaryApproved());

                df = new AgentDetailsDialogFragment();
                ((AgentDetailsDialogFragment) df).setAgent(agent);
                ((AgentDetailsDialogFragment) df).setOnDirectionsClickedListener(this);
                df.show(fm, "Agent Details");

                break;
            }
            case R.id.RegDetailsBKTextView:
            {
                // Build agent entity.
                Agent agent = new Agent();
                agent.setAddress(stop.getBookAgentAddress());
                agent.setBrand("");
                agent.setCity(stop.getBookAgentCity());
                agent.setCode(stop.getBookAgentCode());
                agent.setName(stop.getBookAgentName());
                agent.setPhone(stop.getBookAgentPhone());
                agent.setState(stop.getBookAgentState());
                agent.setWebsite("");
                agent.setZip(stop.getBookAgentZip());
                agent.setMilitaryApproved(stop.isBookAgentMilitaryApproved());

                df = new AgentDetailsDialogFragment();
                ((AgentDetailsDialogFragment) df).setAgent(agent);
                ((AgentDetailsDialogFragment) df).setOnDirectionsClickedListener(this);
                df.show(fm, "Agent Details");

                break;
            }
            case R.id.RegDetailsShipmentOverviewButton:
            {
                // TripOverviewActivity receives the registration id under the "regId" extra.
                startActivity(new Intent(mActivity, TripOverviewActivity.class).putExtra("regId", stop.getRegId()));
                break;
            }
            case R.id.RegDetailsMobileMoverButton:
            {
                String regNumber = stop.getRegId();
                // Checks the local survey database for this reg id before downloading. A match
                // sets shouldMerge, which goes to the download task and to the failure prompt.
                customer = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), regNumber);
                shouldMerge = (customer != null);
                
                // Pick the download brand from the booking brand.
                int brand = 0;
                String bookingBrand = stop.getBookingBrand().toLowerCase();
                if (bookingBrand.startsWith("a"))
                    brand = 1;
                else if (bookingBrand.startsWith("n"))
                    brand = 9;
                
                // The result is handled by the listener from getDownloadFinishedListenerForRDF. It
                // either prompts to open the customer or explains why the download failed.
                new CustomerDownloadAsyncTask(mActivity, getDownloadFinishedListenerForRDF(), regNumber,
                        (short) 0, null, brand, shouldMerge).execute();
                
                break;
            }
        }
    }
    
    /**
     * Opens the dialog where the driver writes a comment for this stop (onSaveCommentsClicked).
     */
    private void showCommentsDialog()
    {
        // Uses the child fragment manager, unlike the other dialogs, which use the activity's
        // manager. The saved text arrives in onSaveCommentsClicked.
        CommentsDialogFragment cdf = new CommentsDialogFragment();
        cdf.setOnSaveCommentsClickedListener(this);
        cdf.show(getChildFragmentManager(), "Comments");
    }

    @Override
    public void onError(Exception ex)
    {
        // Dismiss the progress dialog.
        progDlg.dismiss();

        ex.printStackTrace();
        BusinessRules.showMessageBox(mActivity, "Error", ex.getMessage());
    }

    @Override
    public void onSendFinished()
    {
        // Success path of the online comment send that onSaveCommentsClicked started.
        progDlg.dismiss();
        BusinessRules.showMessageBox(mActivity, "Comments Saved",
                "Your notes have been successfully saved!");
    }

    @Override
    public void onActionQueueCompleted()
    {
        // The stop already carries the new status that accept, arrive or complete set before
        // queueing. This saves it locally once more after the queue finishes.
        QPDBusinessRules.updateStopStatus(mActivity, stop);
        
        progDlg.dismiss();

        // The host is notified only after the driver dismisses the message. COMPLETE calls
        // onStopCompleted, PENDING calls onShipmentAccepted, and any other status, such as
        // IN_PROGRESS after an arrival, calls onStopArrived.
        BusinessRules.showMessageBox(mActivity, "Status Update Successful",
            "Stop status has successfully been updated!", (d,w) -> {
            // Notify the host based on the new stop status.
            if (stop.getStatus() == StopStatus.COMPLETE)
                stopCompleted.onStopCompleted(stop);
            else if (stop.getStatus() == StopStatus.PENDING)
                shipmentAccepted.onShipmentAccepted();
            else
                stopArrived.onStopArrived();
        });
    }

    @Override
    public void onActionQueueError(Exception ex)
    {
        // On failure the host is not notified, and the status already saved locally before
        // queueing stays as it is.
        progDlg.dismiss();

        ex.printStackTrace();
        BusinessRules.showMessageBox(mActivity, "Error", ex.getMessage());
    }

    @Override
    public void onSaveCommentsClicked(String driverNotes)
    {
        // Send the notes now when online, otherwise queue them.
        QPDDriver driver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(mActivity));
        // The driver record must exist, because isDemo is called on it directly.
        if (BusinessRulesPVO.haveNetworkConnection(mActivity) && ! driver.isDemo())
        {
            // Display progress dialog while sending a message.
            progDlg = new ProgressDialog(mActivity);
            progDlg.setMessage("Saving stop comments...");
            progDlg.setCancelable(false);
            progDlg.show();

            // Process the driver notes asynchronously.
            new SendStopMessageAsync(this, stop.getStopId(), driverNotes, mActivity).execute();
        }
        else
        {
            // Simply add the comments to the stop action queue.
            QPDAction action = new QPDAction();
            action.setActionType(ActionType.STOP_COMMENTS);
            // Offline or for a demo driver, the notes are queued with the id "stopId,contextId",
            // for example "17,3", and the text is stored in value1. No confirmation is shown on
            // this path.
            action.setActionId(stop.getStopId() + "," + stop.getContextId());
            action.setActionValue1(driverNotes);
            QPDBusinessRules.addActionToQueue(mActivity, action);
        }
    }

    @Override
    public void onOKClicked(double inputCube, double inputWeight, Date date)
    {
        // Save the actual cube, weight and end date, then mark the stop complete.
        QPDDriver driver = QPDDriverDao.getDriver(QPDBusinessRules.getQPDDatabase(mActivity));

        // Get parent stop if this stop is liked to it
        SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(mActivity);
        // The trip's stops are loaded before any change. They are used only to find linked stops,
        // and the database is closed straight away.
        List<Stop> tripStops = QPDBusinessRules.getStopsForTrip(db, (int)stop.getTripId());
        db.close();
        
        // Step 1: Update the stop status.
        stop.setStatus(StopStatus.COMPLETE);
        QPDBusinessRules.updateStopStatus(mActivity, stop);

        Calendar calendar = Calendar.getInstance();
        // The record fetched here supplies the start date that gets copied to linked stops, so
        // that start date must be set. The Complete button already checked this.
        QPDStopDates stopDates = QPDBusinessRules.getStopDates(mActivity,
                stop.getStopId(), stop.getContextId());
        // The end date comes from the dialog, not from the current time, even though a Calendar
        // instance is created above.
        stopDates.setEndDate(date.getTime());
        stopDates.setActualCube(inputCube);
        stopDates.setActualWeight(inputWeight);
        QPDBusinessRules.saveQPDStopDates(mActivity, stopDates);

        // Add the stop to the action queue.
        QPDAction action = new QPDAction();
        action.setActionType(ActionType.STOP_COMPLETED);
        action.setActionId(stop.getStopId() + "," + stop.getContextId());
        QPDBusinessRules.addActionToQueue(mActivity, action);
        
        // If linked, update the related stops and add them to the action queue
        if(stop.getPrimaryStopId()!=0 && stop.getPrimaryContextId()!= 0)
        {
        	
        	for(Stop parentStop : tripStops)
        	{
        		// Skips entries whose stop id equals this stop's primary stop id, or whose context
        		// id equals its primary context id.
        		if(parentStop.getStopId()==stop.getPrimaryStopId() || parentStop.getContextId()==stop.getPrimaryContextId())
        			continue;
        		
        		// The remaining stops that name this stop and context as their primary get its
        		// start and end dates and its actuals, plus their own STOP_COMPLETED action. For
        		// example, if stop 5 in context 2 completes and stop 9 lists primary 5 and context
        		// 2, then stop 9 is queued as "9,contextId".
        		if(parentStop.getPrimaryStopId()==stop.getStopId() && parentStop.getPrimaryContextId()==stop.getContextId())
        		{
	        		// copy the dates and actuals from this stop
	            	QPDStopDates parentDates = QPDBusinessRules.getStopDates(mActivity, parentStop.getStopId(), parentStop.getContextId());
	                parentDates.setStartDate(stopDates.getStartDate().toMillis(false));
	                parentDates.setEndDate(stopDates.getEndDate().toMillis(false));
	                parentDates.setActualCube(inputCube);
	                parentDates.setActualWeight(inputWeight);
	                QPDBusinessRules.saveQPDStopDates(mActivity, parentDates);
	            	
	            	// add to action queue
	            	QPDAction parentAction = new QPDAction();
	            	parentAction.setActionType(ActionType.STOP_COMPLETED);
	            	parentAction.setActionId(parentStop.getStopId() + "," + parentStop.getContextId());
	            	QPDBusinessRules.addActionToQueue(mActivity, parentAction);
        		}
        	}
        }

        // Process the action queue now if the network is available.
        if (BusinessRulesPVO.haveNetworkConnection(mActivity) && ! driver.isDemo())
        {
            // Process the action queue.
            progDlg = new ProgressDialog(mActivity);
            progDlg.setMessage("Updating stop status to completed...");
            progDlg.setCancelable(false);
            progDlg.show();

            List<QPDAction> actions = QPDBusinessRules.getActionQueue(mActivity);
            new ProcessActionQueueAsync(this, actions, mActivity).execute();
        }
        else
            stopCompleted.onStopCompleted(stop);
    }

    @Override
    public void onDirectionsClicked(Agent agent)
    {
        // Go-Roam the address on the agent or agent location.
        Intent directionsIntent = new Intent(mActivity, GoRoamDirectionsActivity.class);
        directionsIntent.putExtra("address", agent.getAddress());
        directionsIntent.putExtra("city", agent.getCity());
        directionsIntent.putExtra("state", agent.getState());
        startActivity(directionsIntent);
    }
    
    /**
     * The host activity implements these three interfaces. onAttach casts to each, and the queue
     * callbacks and offline paths call them.
     */
    public interface OnStopArrived
    {
        public void onStopArrived();
    }

    public interface OnShipmentAccepted
    {
        public void onShipmentAccepted();
    }

    public interface OnStopCompleted
    {
        public void onStopCompleted(Stop stop);
    }
    
    @Override
    public void onOKClicked(Date date)
    {
        // Called by ConfirmArriveDialogFragment with the arrival time the driver confirmed.
        final SQLiteDatabase db = QPDBusinessRules.getQPDDatabase(mActivity);
        final QPDDriver driver = QPDDriverDao.getDriver(db);

        // IN_PROGRESS is neither COMPLETE nor PENDING, so after the queue runs,
        // onActionQueueCompleted routes it to onStopArrived.
        stop.setStatus(StopStatus.IN_PROGRESS);
        QPDBusinessRules.updateStopStatus(mActivity, stop);
        
        QPDStopDates stopDates = QPDBusinessRules.getStopDates(mActivity, stop.getStopId(), stop.getContextId());
        // Only the start date is set. The end date stays as it was, which keeps Complete enabled
        // by the rule in setStop. The dates record is used without a null check.
        stopDates.setStartDate(date.getTime());
        QPDBusinessRules.saveQPDStopDates(mActivity, stopDates);
        
        // add to action queue
        QPDAction action = new QPDAction();
        action.setActionType(ActionType.STOP_ARRIVED);
        // The same "stopId,contextId" id format as the other stop actions in the queue.
        action.setActionId(stop.getStopId()+","+stop.getContextId());
        QPDBusinessRules.addActionToQueue(mActivity, action);
        
        if (BusinessRulesPVO.haveNetworkConnection(mActivity) && !driver.isDemo())
        {
            // process the action queue now
            progDlg = new ProgressDialog(mActivity);
            progDlg.setMessage("Updating stop status to in progress...");
            progDlg.setCancelable(false);
            progDlg.show();
            
            List<QPDAction> actions = QPDBusinessRules.getActionQueue(mActivity);
            new ProcessActionQueueAsync(this, actions, mActivity).execute();
        }
        else
            stopArrived.onStopArrived();
    }

    
    private void updateAndLaunchMobileMover()
    {
        // Reads the customer again after the download. If none exists, a blank Customer is passed
        // to UpdateCustomerAsync together with the stop.
        customer = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), stop.getRegId());
        
        if(customer == null)
            customer = new Customer();
        
        new UpdateCustomerAsync(mActivity, customer, stop, (result) -> {
                // The task's result is ignored. launchMobileMover always opens whatever the
                // customer field holds when the task finishes.
                launchMobileMover(customer);
        }).execute();
    }

    private void launchMobileMover(Customer customer)
    {
        // Opens CustomerLandingPageActivity as ACTION_VIEW, with the customer id and full name as
        // extras.
        Intent mmIntent = new Intent(mActivity, CustomerLandingPageActivity.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra("CustomerId", customer.getCustomerId())
                .putExtra("CustomerName", customer.getFullName());
        PVOBundleSettings settings = new PVOBundleSettings(mmIntent);
        
        // getCubeSheet must return a cube sheet for this customer id, because getCubeSheetId is
        // called on it directly.
        settings.setCubeSheetId(BusinessRules.getCubeSheet(MMDatabaseHelper.getSurveyDb(), customer.getCustomerId())
                .getCubeSheetId());
        // Reassigned so that the launched intent is the one carrying the cube sheet id set through
        // PVOBundleSettings.
        mmIntent = settings.getIntent();
        
        startActivity(mmIntent);
    }

    private CustomerDownloadAsyncTask.CustomerDownloadFinishedListener getDownloadFinishedListenerForRDF()
    {
        // The three phrases are matched as substrings of the failure message from the download
        // task, and they also supply the text of the prompts.
        return new CustomerDownloadAsyncTask.CustomerDownloadFinishedListener() {
            final String driverInfo = "A warehouse, company, agent code, or driver number";
            final String noCustomer = "An order with the Specified registration number may not exist";
            final String unableToOpen = "Unable to open the customer in Mobile Mover. \n\nReason: ";        

            @Override
            public void onCustomerDownloadFinished(boolean success, String message) {
                // A successful download asks first and only opens the customer on "Yes". "No" just
                // closes the dialog.
                if(success)
                {
                    new AlertDialog.Builder(mActivity)
                            .setTitle("Data Downloaded")
                            .setMessage("Would you like to enter Mobile Mover?")
                            .setPositiveButton("Yes", (d,w) -> {
                                updateAndLaunchMobileMover();
                            })
                            .setNegativeButton("No", null)
                            .show();
                }
                else
                {
                    // The two flags sort failures by whether the message contains each known
                    // phrase. Both flags are computed up front, so the "Yes" handler below sees
                    // the same classification as the prompt text.
                    boolean driverInfoError = message.contains(driverInfo);
                    boolean noCustomerError = message.contains(noCustomer);
                    
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setTitle("Download Failed");
                    // The checks run in order: the driver-info error, then shouldMerge, then the
                    // no-customer error, then the generic case. For example, a message with the
                    // no-customer phrase while shouldMerge is true shows the local-copy prompt.
                    if(driverInfoError)
                        builder.setMessage(unableToOpen + message +"\n\nWould you " +
                        		"like to enter that information now?");
                    else if(shouldMerge)
                        builder.setMessage("The customer was not available for" +
                                " download.  However, it was found on the device.  " +
                                "Would you like to use this customer?");
                    else if(noCustomerError)
                        builder.setMessage("The customer does not exist in Mobile Mover.\n\nWould you like to create it now?");
                    else
                        builder.setMessage(unableToOpen + message +"\n\nWould you " +
                        		"like to enter MobileMover anyway?");
                            
                    builder.setPositiveButton("Yes", (d,w)-> {
                        // "Yes" opens PVODriverInfoActivity for a driver-info error, updates and
                        // launches the customer for the no-customer or merge cases, and otherwise
                        // opens PVOCustomerListActivity with the package extra.
                        if(driverInfoError)
                        {
                            d.dismiss();
                            startActivity(new Intent(mActivity,PVODriverInfoActivity.class));
                        }
                        else if(noCustomerError || shouldMerge)
                        {
                            d.dismiss();
                            updateAndLaunchMobileMover();
                        }
                        else
                        {
                            d.dismiss();
                            startActivity(new Intent(mActivity,PVOCustomerListActivity.class)
                                    .putExtra("CurrentPackage", "com.bridalor.qpd.northamerican"));
                        }
                    }).setNegativeButton("No", null);
                    builder.show();
                }   
            }
        };
    }
}
