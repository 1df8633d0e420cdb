/*
 * A compound view for one inbox row. It inflates a layout with sender, subject, body and date text
 * views into itself and keeps references to them. It also offers setters that write text straight
 * into those views.
 */
package ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridalor.qpd.northamerican.R;

public class InboxItem extends LinearLayout{

	private TextView tvSender;
	private TextView tvSubject;
	private TextView tvBody;
	private TextView tvDate;
	
	public InboxItem(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(attrs, context);
    }
	
	public InboxItem(Context context) {
        super(context);
        init(null, context);
    }
	
	/**
	 * init runs this after inflation, and the framework runs it again after XML inflation; each
	 * pass looks up all four text views by id again.
	 */
	protected void onFinishInflate() {
	    super.onFinishInflate();
	    this.setDrawingCacheEnabled(true);
	    this.setAlwaysDrawnWithCacheEnabled(true);
	    
	    //Find the views
	    setTvSender((TextView) this.findViewById(R.id.InboxItemSenderTextView));
	    setTvSubject((TextView) this.findViewById(R.id.InboxItemSubjectTextView));
	    setTvBody((TextView) this.findViewById(R.id.InboxItemBodyTextView));
	    setTvDate((TextView) this.findViewById(R.id.InboxItemDateTimeTextView));

	    if(isInEditMode())
	      return;	  
	}
	
	private void init(AttributeSet attrs, Context context){
	    // Both constructors go through here, so the four views are resolved before any text setter
	    // can be used.
	    LayoutInflater.from(context).inflate(R.layout.inbox_item, this);
	    onFinishInflate();
	}
	
	/**
	 * @return the tvSender
	 */
	public TextView getTvSender() {
		return tvSender;
	}

	/**
	 * @param tvSender the tvSender to set
	 */
	public void setTvSender(TextView tvSender) {
		this.tvSender = tvSender;
	}

	/**
	 * @return the tvSubject
	 */
	public TextView getTvSubject() {
		return tvSubject;
	}

	/**
	 * @param tvSubject the tvSubject to set
	 */
	public void setTvSubject(TextView tvSubject) {
		this.tvSubject = tvSubject;
	}

	/**
	 * @return the tvBody
	 */
	public TextView getTvBody() {
		return tvBody;
	}

	/**
	 * @param tvBody the tvBody to set
	 */
	public void setTvBody(TextView tvBody) {
		this.tvBody = tvBody;
	}

	/**
	 * @return the tvDate
	 */
	public TextView getTvDate() {
		return tvDate;
	}

	/**
	 * @param tvDate the tvDate to set
	 */
	public void setTvDate(TextView tvDate) {
		this.tvDate = tvDate;
	}
	
	/**
	 * Writes to whichever view the field holds now, including one swapped in through setTvSender.
	 * If the field is null, for example because the layout lacks that id, this throws a
	 * NullPointerException.
	 */
	public void setSender(String senderText){
		this.tvSender.setText(senderText);
	}
	
	public void setSubject(String subjectText){
		this.tvSubject.setText(subjectText);
	}
	
	public void setBody(String bodyText){
		this.tvBody.setText(bodyText);
	}
	
	public void setDate(String dateText){
		this.tvDate.setText(dateText);
	}
	

}
