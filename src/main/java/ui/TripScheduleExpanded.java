/*
 * A LinearLayout that inflates the expanded trip schedule layout into itself and binds its twelve
 * label and value text views to fields. Labels get a regular font and values a light font, both
 * loaded from assets. Both constructors run init, which inflates the layout and then calls
 * onFinishInflate directly, so the lookups and fonts are applied whether the view is built in code
 * or from XML. The getters expose the value views for callers to fill in. The setters only swap
 * the stored reference and do not change the view tree.
 */
package ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridalor.qpd.northamerican.R;

public class TripScheduleExpanded extends LinearLayout {
	
	/**
	 * Kept so onFinishInflate can reach the assets when it loads fonts.
	 */
	private Context ctx;
	
	private TextView tvLblDate;
	private TextView tvDate;
	private TextView tvLblRegId;
	private TextView tvRegId;
	private TextView tvLblShipper;
	private TextView tvShipper;
	private TextView tvLblCityState;
	private TextView tvCityState;
	private TextView tvLblType;
	private TextView tvType;
	private TextView tvLblWeight;
	private TextView tvWeight;

	public TripScheduleExpanded(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.ctx = context;
		init(attrs, context);
	}
	
	public TripScheduleExpanded(Context context) {
		super(context);
		
		this.ctx = context;
		init(null, context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		this.setDrawingCacheEnabled(true);
		this.setAlwaysDrawnWithCacheEnabled(true);
		
		// The lookups run before the edit-mode check, so the fields are bound even in the layout
		// editor preview, where only the fonts are skipped.
		tvLblDate = this.findViewById(R.id.TripScheduleExpandedLblDateTextView);
		tvDate = this.findViewById(R.id.TripScheduleExpandedDateTextView);
		tvLblRegId = this.findViewById(R.id.TripScheduleExpandedLblRegIdTextView);
		tvRegId = this.findViewById(R.id.TripScheduleExpandedRegIdTextView);
		tvLblShipper = this.findViewById(R.id.TripScheduleExpandedLblShipperTextView);
		tvShipper = this.findViewById(R.id.TripScheduleExpandedShipperTextView);
		tvLblCityState = this.findViewById(R.id.TripScheduleExpandedLblCityStateTextView);
		tvCityState = this.findViewById(R.id.TripScheduleExpandedCityStateTextView);
		tvLblType = this.findViewById(R.id.TripScheduleExpandedLblTypeTextView);
		tvType = this.findViewById(R.id.TripScheduleExpandedTypeTextView);
		tvLblWeight = this.findViewById(R.id.TripScheduleExpandedLblWeightTextView);
		tvWeight = this.findViewById(R.id.TripScheduleExpandedWeightTextView);
		
		//bail out if in edit mode
		if (this.isInEditMode()) {
			return;
		}
		
		// Both faces are created from the asset files each time this runs. The regular face goes
		// to the labels and the light face to the values.
		Typeface tl = Typeface.createFromAsset(this.ctx.getAssets(), "SegoeWP_Light.ttf");
		Typeface t = Typeface.createFromAsset(this.ctx.getAssets(), "SegoeWP.ttf");
		
		tvLblDate.setTypeface(t);
		tvDate.setTypeface(tl);
		tvLblRegId.setTypeface(t);
		tvRegId.setTypeface(tl);
		tvLblShipper.setTypeface(t);
		tvShipper.setTypeface(tl);
		tvLblCityState.setTypeface(t);
		tvCityState.setTypeface(tl);
		tvLblType.setTypeface(t);
		tvType.setTypeface(tl);
		tvLblWeight.setTypeface(t);
		tvWeight.setTypeface(tl);
	}
	
	private void init(AttributeSet attrs, Context ctx) {
		LayoutInflater li = LayoutInflater.from(ctx);
		// Passing this as the root makes the layout's views children of this LinearLayout.
		// Inflating into an existing view does not call that view's own onFinishInflate, so it is
		// called by hand next, once the children exist.
		li.inflate(R.layout.trip_schedule_expanded, this);
		
		onFinishInflate();
	}

	public TextView getTvDate() {
		return tvDate;
	}

	public void setTvDate(TextView tvDate) {
		// Replaces only the stored reference; the old view stays in the layout, and getTvDate
		// returns the new one afterwards.
		this.tvDate = tvDate;
	}

	public TextView getTvRegId() {
		return tvRegId;
	}

	public void setTvRegId(TextView tvRegId) {
		this.tvRegId = tvRegId;
	}

	public TextView getTvShipper() {
		return tvShipper;
	}

	public void setTvShipper(TextView tvShipper) {
		this.tvShipper = tvShipper;
	}

	public TextView getTvCityState() {
		return tvCityState;
	}

	public void setTvCityState(TextView tvCityState) {
		this.tvCityState = tvCityState;
	}

	public TextView getTvType() {
		return tvType;
	}

	public void setTvType(TextView tvType) {
		this.tvType = tvType;
	}

	public TextView getTvWeight() {
		return tvWeight;
	}

	public void setTvWeight(TextView tvWeight) {
		this.tvWeight = tvWeight;
	}
	
}
