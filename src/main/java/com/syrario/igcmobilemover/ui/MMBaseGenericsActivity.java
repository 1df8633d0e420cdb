/*
 * Runs the same save-on-pause and load-then-bind-on-resume cycle, plus the version check, but
 * keeps the loaded model in _model so subclasses can read it back or replace it.
 */
package com.syrario.igcmobilemover.ui;

import android.os.Bundle;

import com.syrario.igcmobilemover.businesslogic.NewVersionCheckAsyncTask;

public abstract class MMBaseGenericsActivity<DataModel> extends MMSimpleActivity {
	
	private DataModel _model;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
	}
	
	protected void onPause(){
		saveData();
		 super.onPause();
	}
	
	protected void onResume(){
		super.onResume();
		// The model is stored before binding, so getLastModel returns what was bound.
		_model = getData();
		bindView(_model);
		
    	new NewVersionCheckAsyncTask(this, null).execute();
	}
	
	    protected DataModel getLastModel(){
	        return _model;
	    }

	    /**
	     * Only replaces the stored model; nothing is rebound until bindView runs again.
	     */
	    protected void setModelManually(DataModel model){
	        _model=model;
	    }

	    protected void refresh(boolean refreshData){
	        if(!refreshData)
	            _model = getData();

	        bindView(_model);
	    }

	protected abstract void bindView(final DataModel dataModel);

	protected abstract DataModel getData();

	protected abstract boolean saveData();


	}
