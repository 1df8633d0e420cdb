/*
 * Header layout with a single add button. onFinishInflate finds the button and sets its visibility
 * from enableButton, while setEnableButton later changes only whether the button is enabled.
 */
package com.syrario.igcmobilemover.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syrario.igcmobilemover.R;

public class LocationHeaderView extends LinearLayout{

	private Button btnAdd;
	private boolean enableButton = true;
	
	public LocationHeaderView(Context context) {
		super(context);
	}

	public LocationHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    protected void onFinishInflate() {
		
		/*
		 * Draw this view from its drawing cache.
		 */
		setDrawingCacheEnabled(true);
		setAlwaysDrawnWithCacheEnabled(true);
		
        btnAdd = findViewById(R.id.LocationAddButton);
        // Visibility is decided once, from the flag's value at inflation time. A later
        // setEnableButton call changes the enabled state, not the visibility.
        btnAdd.setVisibility(enableButton ? VISIBLE : GONE);
        super.onFinishInflate();
    }
	
	public void setHeaderText(int id){
		btnAdd.setText(id);
	}
	
	public void setOnAddButtonClick(View.OnClickListener listener){
		btnAdd.setOnClickListener(listener);
	}
	
	public void setEnableButton(boolean enableButton){
		this.enableButton = enableButton;
		// This guard lets the flag be set before inflation, while the button is still null;
		// onFinishInflate then uses the stored value.
		if(btnAdd != null){
			btnAdd.setEnabled(this.enableButton);
		}
	}
}
