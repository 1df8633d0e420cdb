/*
 * Base for screens that load data on resume and save on pause through three abstract hooks.
 * onResume calls getData, then bindView, then starts a NewVersionCheckAsyncTask. onPause calls
 * saveData before the superclass pause. Subclasses keep this order only if they call super.
 */
package com.syrario.igcmobilemover.ui;

import android.os.Bundle;
import android.view.WindowManager;

import com.syrario.igcmobilemover.businesslogic.NewVersionCheckAsyncTask;

public abstract class MMBaseActivity extends MMSimpleActivity {
	
	/** Flag if the screen should always be on. */
	private final boolean keepScreenOn;
	
	/**
	 * Creates a new instance of MMBaseActivity.
	 */
	public MMBaseActivity() {
		super();
		this.keepScreenOn = false;
	}

	/**
	 * Creates a new instance of MMBaseActivity.
	 */
	public MMBaseActivity(final boolean keepScreenOn) {
		super();
		this.keepScreenOn = keepScreenOn;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        if (keepScreenOn) {
            // Applied to the window only once, in onCreate.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onPause() {
                
		// The boolean result is ignored.
		saveData();
		
		 super.onPause();
    }
    
    @Override
    protected void onResume() {    
        super.onResume();
        
        getData();
        
        bindView();
        
    	new NewVersionCheckAsyncTask(this, null).execute();
    }
     
        
	protected abstract void bindView();

	protected abstract void getData();

	protected abstract boolean saveData();
}
