/*
 * Compact header view that inflates trip_schedule_collapsed into itself and exposes its date and
 * registration text views for callers to fill. onFinishInflate, run from init during construction,
 * looks up four text views and gives the labels the regular font and the values the light one,
 * both loaded from app assets.
 */
package ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridalor.qpd.northamerican.R;

public class TripScheduleCollapsed extends LinearLayout
{
	private TextView tvDate;
	private TextView tvRegId;
	private TextView tvLblDate;
	private TextView tvLblRegId;
	private Context ctx;

    public TripScheduleCollapsed(Context context, AttributeSet attrs) 
    {
    	super(context, attrs);
        ctx = context;
        init(attrs, context);
    }

    public TripScheduleCollapsed(Context context) 
    {
    	super(context);
    	ctx = context;
        init(null, context);
    }
    
    @Override
    protected void onFinishInflate()
    {
    	super.onFinishInflate();
    	
    	setDrawingCacheEnabled(true);
    	setAlwaysDrawnWithCacheEnabled(true);
    	
    	// Lookups come before the edit-mode return so the getters also work in a layout preview.
    	tvLblDate = findViewById(R.id.TripScheduleCollapsedLblDateTextView);
    	tvDate = findViewById(R.id.TripScheduleCollapsedDateTextView);
    	tvLblRegId = findViewById(R.id.TripScheduleCollapsedLblRegIdTextView);
    	tvRegId = findViewById(R.id.TripScheduleCollapsedRegIdTextView);
    	
        // Layout previews skip the asset fonts.
        if (isInEditMode()) 
        {
            return;
        }
        
        // Each instance loads both font files from assets anew.
        Typeface segoeWPLight = Typeface.createFromAsset(ctx.getAssets(), "SegoeWP_Light.ttf");
        Typeface segoeWP = Typeface.createFromAsset(ctx.getAssets(), "SegoeWP.ttf");
        tvLblDate.setTypeface(segoeWP);
        tvDate.setTypeface(segoeWPLight);
        tvLblRegId.setTypeface(segoeWP);
        tvRegId.setTypeface(segoeWPLight);
    }
    
    private void init(AttributeSet attrs, Context context) 
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.trip_schedule_collapsed, this);
        onFinishInflate();
    }
    
    public TextView getTvDate() {
		return tvDate;
	}

	/**
	 * Replaces only the stored reference; the view in the inflated layout is neither changed nor
	 * swapped.
	 */
	public void setTvDate(TextView tvDate) {
		this.tvDate = tvDate;
	}

	public TextView getTvRegId() {
		return tvRegId;
	}

	public void setTvRegId(TextView tvRegId) {
		this.tvRegId = tvRegId;
	}
}
