/*
 * Row layout showing an icon and an address line. setValues fills the two child views that are
 * looked up once inflation finishes, so it only works after this view has been inflated from XML.
 */
package com.syrario.igcmobilemover.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;

public class LocationAddressView extends LinearLayout{

	private ImageView image;
	private TextView address;
	
	

	public LocationAddressView(Context context) {
		super(context);
	}

	public LocationAddressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setValues(int imageResource, String address){
		// Passing -1 leaves the current image unchanged and replaces only the text.
		if(imageResource != -1){
			image.setImageResource(imageResource);
		}
		this.address.setText(address);
	}

	@Override
	protected void onFinishInflate() {
		/*
		 * Draw this view from its drawing cache.
		 */
		setDrawingCacheEnabled(true);
		setAlwaysDrawnWithCacheEnabled(true);
			
		image = findViewById(R.id.location_item_image);
		address = findViewById(R.id.location_item_text);
	}
	
	
}
