/*
 * Adapter for the trip overview list: row 0 is a shipment summary built from the first stop, and
 * each later row details one stop. getCount adds one for the summary row, getView picks the row
 * layout by position, and the two bind methods copy fields from a Stop into the inflated views.
 * Stop rows switch labels, agent and date window between pickup and delivery wording, and their
 * comments button opens a dialog on the hosting activity, which is why the context must be a
 * FragmentActivity.
 */
package ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.bridalor.qpd.northamerican.R;

import datamodel.Stop;
import datamodel.StopType;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ui.fragments.CommentsListDialogFragment;

public class TripOverviewAdapter extends ArrayAdapter<Stop> 
{
	private List<Stop> stops;
	/**
	 * Held as a FragmentActivity for the dialog's fragment manager and the message box; the
	 * constructor cast fails for any other context.
	 */
	private FragmentActivity context;

	TripOverviewAdapter(Context context, int resource, List<Stop> stops) 
	{
		super(context, resource, stops);
		this.context = (FragmentActivity)context;
		this.stops = stops;
	}


	@Override
	public int getCount()
	{
		// One extra row for the summary: 3 stops give 4 rows, with row 2 showing stops[1]. An
		// empty list gives 0 rows, so the summary never reads a missing first stop.
		return this.stops.isEmpty() ? 0 : this.stops.size()+1;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A fresh view is inflated for every row because the two rows use different layouts while
		// the adapter reports one view type, so a recycled view could be the wrong one.
		if(position == 0)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.shipment_overview_summary_item, null);
			// The summary reads only the first stop, so its totals and shipment fields are
			// whatever that stop carries.
			getSummaryView(convertView, stops.get(0));
		}
		else
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.shipment_overview_stop_item, null);
			// Row positions run one ahead of list indexes because of the summary row.
			getStopView(convertView, stops.get(position-1));
		}
			
		return convertView;
	}

	private void getSummaryView(View convertView, Stop stop)
	{
		// Currency formatting follows the device's default locale.
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		
		TextView tvRegId = convertView.findViewById(R.id.trip_overview_regnum);
        tvRegId.setText(stop.getRegId());
		
		TextView tvTotalEstW = convertView.findViewById(R.id.trip_overview_totalestweight);
		// Double.toString prints whole values with a trailing .0, e.g. 12500.0.
		tvTotalEstW.setText(Double.toString(stop.getEstWeight()));
		
		TextView tvTotalActW = convertView.findViewById(R.id.trip_overview_totalactweight);
		tvTotalActW.setText(Double.toString(stop.getActWeight()));
		
		TextView tvSelfHaul = convertView.findViewById(R.id.trip_overview_selfhaul);
		// Booleans are shown as YES or NO.
		tvSelfHaul.setText((stop.isSelfHaul()) ? "YES" : "NO");
		
		TextView tvTotalEstCube = convertView.findViewById(R.id.trip_overview_totalestcube);
		tvTotalEstCube.setText(Double.toString(stop.getEstCubes()));
		
		TextView tvTotalActCube = convertView.findViewById(R.id.trip_overview_totalactcube);
		tvTotalActCube.setText(Double.toString(stop.getActCube()));
		
		TextView tvShipperName = convertView.findViewById(R.id.trip_overview_shippername);
		tvShipperName.setText(stop.getContactName());
		
		TextView tvMiles = convertView.findViewById(R.id.trip_overview_miles);
		tvMiles.setText(Integer.toString(stop.getMiles()));
		
		TextView tvHaulingRev = convertView.findViewById(R.id.trip_overview_haulingrev);
		tvHaulingRev.setText(nf.format(stop.getEstHaulerRevenue()));
		
		TextView tvTelephone = convertView.findViewById(R.id.trip_overview_telephone);
		tvTelephone.setText(stop.getPhone());
		
		TextView tvEstType = convertView.findViewById(R.id.trip_overview_esttype);
		tvEstType.setText(stop.getShipmentType());
		
		TextView tvAccountName = convertView.findViewById(R.id.trip_overview_accountname);
		tvAccountName.setText(stop.getAccountName());
		
		TextView tvPlh = convertView.findViewById(R.id.trip_overview_phl);
		tvPlh.setText((stop.isPlh()) ? "YES" : "NO");
		
		TextView tvGblNum = convertView.findViewById(R.id.trip_overview_gblnum);
		tvGblNum.setText(stop.getGblNumber());
		
		TextView tvBookingBrand = convertView.findViewById(R.id.trip_overview_bookbrand);
		tvBookingBrand.setText(stop.getBookingBrand());
		
		TextView tvTariff = convertView.findViewById(R.id.trip_overview_tariff);
		tvTariff.setText(stop.getPriceType());
		
		TextView tvBookAgent = convertView.findViewById(R.id.trip_overview_bookagent);
		// Agent code and name are joined as "code - name".
		tvBookAgent.setText(String.format("%s - %s", stop.getBookAgentCode(), stop.getBookAgentName()));
		
		TextView tvCars = convertView.findViewById(R.id.trip_overview_cars);
		tvCars.setText(stop.getCars());
		
		TextView tvAutoDescription = convertView.findViewById(R.id.trip_overview_autodescription);
		tvAutoDescription.setText(stop.getAutoDescription());
		
		TextView tvOtherBulkies = convertView.findViewById(R.id.trip_overview_otherbulky);
		tvOtherBulkies.setText(stop.getOtherBulkies());
		
		TextView tvBulkyDescription = convertView.findViewById(R.id.trip_overview_bulkydescription);
		tvBulkyDescription.setText(stop.getBulkyDescription());
	}
	
	@SuppressLint("SimpleDateFormat")
	private void getStopView(View convertView, final Stop stop)
	{
		// Dates show as MM/dd/yyyy with US formatting whatever the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		
		TextView tvAgentHeader = convertView.findViewById(R.id.ship_overview_stop_origagent_header);
		
		TextView tvStopType = convertView.findViewById(R.id.shipment_overview_stop_type);
        
        TextView tvAddress = convertView.findViewById(R.id.shipment_overview_stop_address);
        tvAddress.setText(stop.getAddress());
        
        TextView tvCityStateZip = convertView.findViewById(R.id.shipment_overview_stop_csz);
        tvCityStateZip.setText(String.format("%s, %s %s", 
        		stop.getCity(), 
        		stop.getState(), 
        		stop.getZip()));
        
        TextView tvOrigAgent = convertView.findViewById(R.id.shipment_overview_stop_origagent);
        tvOrigAgent.setText(String.format("%s - %s", stop.getOrigAgentCode(), stop.getOrigAgentName()));
        
        TextView tvLdDelLabel = convertView.findViewById(R.id.shipment_overview_stop_lddel_lbl);
        
        TextView tvLdDel = convertView.findViewById(R.id.shipment_overview_stop_lddel);
        
        TextView tvAlpDlpLabel = convertView.findViewById(R.id.shipment_overview_stop_alpdlp_lbl);
        
        TextView tvAlpDlp = convertView.findViewById(R.id.shipment_overview_stop_alpdlp);
        
		// Only the four known stop types set a label; any other type leaves the layout's default
		// text.
		if(stop.getStopType() == StopType.PICKUP)
		{
			tvStopType.setText("Pickup");
		}
		else if(stop.getStopType() == StopType.DELIVER)
		{
			tvStopType.setText("Deliver");
		}
		else if(stop.getStopType() == StopType.EXTRA_PICKUP)
		{
			tvStopType.setText("Extra Pickup");
		}
		else if(stop.getStopType() == StopType.EXTRA_DELIVER)
		{
			tvStopType.setText("Extra Deliver");
		}
		
		// Pickup kinds keep the origin agent header and show a load date with the ALP window;
		// every other type, plain delivers included, switches to the destination agent, deliver
		// date and ADP window.
		if(stop.getStopType() == StopType.PICKUP || stop.getStopType() == StopType.EXTRA_PICKUP)
        {
        	tvLdDelLabel.setText("Load Date:");
        	// Each instant is converted to epoch milliseconds and wrapped in a Date for the
        	// formatter.
        	tvLdDel.setText(sdf.format(new Date(stop.getStartInstant().toMillis(false))));
        	tvAlpDlpLabel.setText("ALP:");
        	// The window prints as "start - end", both in the MM/dd/yyyy pattern.
        	tvAlpDlp.setText(String.format("%s - %s", sdf.format(new Date(stop.getPuFrom().toMillis(false))),
        			sdf.format(new Date(stop.getPuTo().toMillis(false)))));
        }
        else
        {
        	tvAgentHeader.setText("Destination Agent:");
        	// Overwrites the origin agent text set earlier, so that value survives only for pickup
        	// kinds.
        	tvOrigAgent.setText(String.format("%s - %s", stop.getDestAgentCode(), stop.getDestAgentName()));
        	tvLdDelLabel.setText("Deliver Date:");
        	tvLdDel.setText(sdf.format(new Date(stop.getStartInstant().toMillis(false))));
        	tvAlpDlpLabel.setText("ADP:");
        	tvAlpDlp.setText(String.format("%s - %s", sdf.format(new Date(stop.getDelFrom().toMillis(false))),
        			sdf.format(new Date(stop.getDelTo().toMillis(false)))));
        }
		
		TextView tvEstWeight = convertView.findViewById(R.id.shipment_overview_stop_estweight);
		tvEstWeight.setText(Double.toString(stop.getEstWeight()));
		
		TextView tvEstCube = convertView.findViewById(R.id.shipment_overview_stop_estcube);
		tvEstCube.setText(Double.toString(stop.getEstCubes()));
		
		TextView tvActWeight = convertView.findViewById(R.id.shipment_overview_stop_actweight);
		tvActWeight.setText(Double.toString(stop.getActWeight()));
		
		TextView tvActCube = convertView.findViewById(R.id.shipment_overview_stop_actcube);
		tvActCube.setText(Double.toString(stop.getActCube()));
		
		// The button's text is cleared so only the comments icon shows, with the label style
		// applied first.
		ImgButton btnComments = convertView.findViewById(R.id.shipment_overview_stop_commentsbtn);
		btnComments.getTxtView().setTextAppearance(context, R.style.LabelValue);
		btnComments.getTxtView().setText("");
		btnComments.getImgView().setImageResource(R.drawable.btn_comments_green);
		btnComments.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// A null or empty comment list gets a message box instead of an empty dialog.
				if(stop.getComments() != null && 
				   stop.getComments().size() > 0)
				{
					CommentsListDialogFragment commentList = new CommentsListDialogFragment();
					// The title ends with the stop's registration id, and the dialog is shown
					// through the hosting activity's support fragment manager.
					commentList.setTitle("Registration Comments " + stop.getRegId());
					commentList.setCommentList(stop.getComments());
					commentList.show(context.getSupportFragmentManager(), "Comments List");
				}
				else
				{
					BusinessRules.showMessageBox(context, "No Comments", "There are no comments to display for this registration.");
				}
			}
		});
	}
}
