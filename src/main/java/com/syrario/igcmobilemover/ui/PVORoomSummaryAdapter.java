/*
 * Builds the rows of a PVO room summary list, one per room, each with a name, a count line and, on
 * one row only, cube and weight totals. The last position is handled apart from the others: it
 * gets no photo click handler, it is made non-clickable, and only it may carry the totals suffix.
 * The public isDelivery field switches the count line between a photo count and an item count.
 * Clicks on a row's photo view are passed by position to the PhotoManageButtonClickListener given
 * to the constructor.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.survey.RoomAliasDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVORoomSummary;
import com.syrario.igcmobilemover.ui.utils.ImageDetails;

import java.text.NumberFormat;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.ImageType;

public class PVORoomSummaryAdapter extends ArrayAdapter<PVORoomSummary> implements View.OnClickListener {

    /**
     * Receives the adapter position of the row whose photo view was tapped.
     */
    public interface PhotoManageButtonClickListener {
        void onPhotoManageButtonClick(int position);
    }
	
	/** The resource ID of the view to create. */
	private final int viewResourceId;

	private final NumberFormat numberFormatter = NumberFormat.getNumberInstance();

	private final ImageGalleryAdapter.AsyncImageLoader asyncImageLoader;

    private PhotoManageButtonClickListener manageListener;
    
    /**
     * The customer whose room aliases, images and inventory data bindView queries for each row.
     */
    private long customerId;

    public PVORoomSummaryAdapter(Context context,
    								int viewResourceId,
    								List<PVORoomSummary> data,
    								PhotoManageButtonClickListener manageListener,
    								long customerId) {
        super(context, viewResourceId, data);
        this.viewResourceId = viewResourceId;
        this.manageListener = manageListener;
        this.customerId = customerId;
        
        asyncImageLoader = new ImageGalleryAdapter.AsyncImageLoader(context.getResources().getDisplayMetrics());
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View inView, ViewGroup parent) {

        // The ViewWrapper object will remember references
        // to widgets in the view, so that we won't have
        // to locate them again for each view.
		
		/*
         * If the specified view is invalid, create a new view.
         */
        if (inView == null) {
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            inView = inflater.inflate(this.viewResourceId, parent, false);

            // Wrap views to avoid calling findViewById() for each bindView()
            ViewWrapper wrapper = new ViewWrapper();
            wrapper.text1 = (TextView) inView.findViewById(R.id.text1);
            wrapper.text2 = (TextView) inView.findViewById(R.id.text2);
            wrapper.imageView = (ImageView) inView.findViewById(R.id.RoomSummaryItemManagePhotosButton);
            wrapper.aliasView = (ImageView) inView.findViewById(R.id.RoomSummaryItemRenameRoomButton);
            
            wrapper.icon = (ImageView) inView.findViewById(R.id.imageView1);
            // Only rows other than the last get the click handler. The position tag is set once,
            // when the view is inflated, and it is the value onClick reads back.
            if (position != this.getCount() - 1) {
	            wrapper.imageView.setTag(position);
	            wrapper.imageView.setOnClickListener(this);
            }
            
            inView.setTag(wrapper);
        }

        // Retrieve the ViewWrapper object and populate the view from the data at "position"
        ViewWrapper wrapper = (ViewWrapper) inView.getTag();

        this.bindView(wrapper, position);
        
        // The last row is made non-clickable. Other rows have their icon cleared and set to scale
        // inside its bounds, so a recycled view does not keep an earlier bitmap.
        if (position == this.getCount() - 1) {
        	inView.setClickable(false);
        } else {
	        wrapper.icon.setAdjustViewBounds(true);
			wrapper.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			wrapper.icon.setImageBitmap(null);
        }
        return inView;
    }

    // Uses the class ViewWrapper to minimize calls to findViewById().
    protected void bindView(ViewWrapper wrapper, int position) {
        // Each call runs database lookups for the alias and, on delivery, for the image list
        // before it sets the texts.
        final PVORoomSummary roomSummary = getItem(position);
        
		String roomAlias = RoomAliasDao.getRoomAlias(MMDatabaseHelper.getSurveyDb(), customerId, roomSummary.getRoomId());
		// A non-null, non-empty alias replaces the room name; a null or empty alias falls back to
		// the name from the summary.
		if (roomAlias != null) {
			if (roomAlias.length() > 0 && roomAlias != null && !roomAlias.contentEquals("")) {
				wrapper.text1.setText(roomAlias);
			} else {
				wrapper.text1.setText(roomSummary.getRoomName());
			}
		} else {
			wrapper.text1.setText(roomSummary.getRoomName());
		}
		if(isDelivery){
			List<ImageDetails> list = BusinessRules.getImages(MMDatabaseHelper.getSurveyDb(), customerId, ImageType.DESTINATION_ROOM, roomSummary.getRoomId());
			// Delivery rows count the room's DESTINATION_ROOM images; for example, three images
			// give a tab followed by 3 Photos.
			wrapper.text2.setText("\t" + (list.size()) + " Photos");
		}
		else{
	        wrapper.text2.setText("\t" + roomSummary.getItemCount() + " Items");
		}

		// Totals are appended only to the last row, and only when showCubeAndWeight allows them
		// for this customer's inventory data. The count line then ends with the cube and weight
		// values followed by cu ft and lbs.
		if (AppFunctionality.showCubeAndWeight(BusinessRulesPVO.getPVOInventoryData(customerId))
				&& position == this.getCount() - 1) {
			wrapper.text2.append(", " + String.valueOf(roomSummary.getTotalCube()) + " cu ft, " + String.valueOf(roomSummary.getTotalWeight()) + " lbs");
		}

		// Both buttons are hidden on every bind, whatever the row, which overrides their layout
		// visibility.
		wrapper.imageView.setVisibility(View.GONE);
		wrapper.aliasView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View inView) {
    	// The tag is the Integer stored at inflation. The listener is optional, and when it is
    	// null the click is dropped.
    	int     position = (Integer) inView.getTag();

        if (manageListener != null) {
            manageListener.onPhotoManageButtonClick(position);
        }
    }

    /** View holder for the views we need access to */
    private static class ViewWrapper {
        private TextView text1;
        private TextView text2;
        private BitmapDrawable iconB;
        private ImageView imageView;
        private ImageView aliasView;
        private ImageView icon;
    }
    
    /**
     * Read on every bind, so rows that are already drawn show a new value only after the adapter
     * redraws them, for example through notifyDataSetChanged.
     */
    public boolean isDelivery;
}
