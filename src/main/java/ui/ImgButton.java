/*
 * A compound view that inflates a layout holding an image and a title into itself. It keeps
 * references to those two children so callers can read or replace them.
 */
package ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridalor.qpd.northamerican.R;

public class ImgButton extends LinearLayout{

	private ImageView imgView;
	private TextView txtView;
	
	public ImgButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, context);
	}
    
	public ImgButton(Context context){
		super(context);
		init(null, context);
	}
	
	 /**
	  * init calls this right after inflation to look up the children. The framework also calls it
	  * when this view is inflated from XML, which repeats the same lookups.
	  */
	 protected void onFinishInflate() {
	    super.onFinishInflate();
	    this.setDrawingCacheEnabled(true);
	    this.setAlwaysDrawnWithCacheEnabled(true);
	    
	    //Find the views
	    setImgView((ImageView) this.findViewById(R.id.ImgButtonImageView));
	    setTxtView((TextView) this.findViewById(R.id.ImgBtnTitleTextView));
	    
	    if(isInEditMode())
	      return;
	}
    
    private void init(AttributeSet attrs, Context context){
    	// Attaches the inflated children directly to this layout, so the findViewById calls in
    	// onFinishInflate can locate them.
    	LayoutInflater.from(context).inflate(R.layout.img_button_layout, this);
    	onFinishInflate();
 	}

	/**
	 * @return the imgView
	 */
	public ImageView getImgView() {
		return imgView;
	}

	/**
	 * @param imgView the imgView to set
	 */
	public void setImgView(ImageView imgView) {
		this.imgView = imgView;
	}

	/**
	 * @return the txtView
	 */
	public TextView getTxtView() {
		return txtView;
	}

	/**
	 * @param txtView the txtView to set
	 */
	public void setTxtView(TextView txtView) {
		this.txtView = txtView;
	}

}
