/*
 * Renders surveyed-item rows in one of two modes chosen by isSurveyList: cube volume, or shipping
 * and not-shipping counts. The update methods set the mode and then hand the new list to the
 * inherited refresh. createWrapper hides all three optional views, and setupViewFromWrapper
 * decides per row which ones to show.
 */
package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.datamodel.SurveyedItem;

import java.util.ArrayList;
import java.util.Arrays;

public class PVOItemSelectListAdapter extends SurveyAdapter {
	
	
	/**
	 * Selects the row mode; it can change on each list update.
	 */
	private boolean isSurveyList = false;

	public PVOItemSelectListAdapter(Context caller,
			ArrayList<SurveyedItem> surveyedItems, boolean isSurveyList) {
		super(caller, surveyedItems);
		this.isSurveyList = isSurveyList;
	}

	public PVOItemSelectListAdapter(Context caller,
			SurveyedItem[] surveyedItems, boolean isSurveyList) {
		super(caller, surveyedItems);
		this.isSurveyList = isSurveyList;
	}
	
	/**
	 * An array input is copied into a new ArrayList before delegating.
	 */
	public void updateSurveyedItemsList(SurveyedItem[] surveyedItems, boolean isSurveyList){
		updateSurveyedItemsList(new ArrayList<SurveyedItem>(Arrays.asList(surveyedItems)), isSurveyList);
	}
	
	public void updateSurveyedItemsList(ArrayList<SurveyedItem> surveyedItems, boolean isSurveyList){
		// The flag is updated before delegating, so rows rendered from the new list use the new
		// mode.
		this.isSurveyList = isSurveyList;
		super.updateSurveyedItemsList(surveyedItems);
	}

	@Override
	protected SurveyItemWrapper createWrapper(LayoutInflater vi, ViewGroup parent) {
		SurveyItemWrapper siw = new SurveyItemWrapper();
		siw.container = vi.inflate(R.layout.survey_item,parent, false);
		siw.description = (TextView)siw.container.findViewById(R.id.SurveyItemDescription);
		siw.cube = (TextView)siw.container.findViewById(R.id.SurveyItemCube);
		// All optional views start hidden; setupViewFromWrapper turns on only those the current
		// mode needs.
		siw.cube.setVisibility(View.GONE);
		siw.shipping = (TextView)siw.container.findViewById(R.id.SurveyItemShipping);
		siw.shipping.setVisibility(View.GONE);
		siw.notShipping = (TextView)siw.container.findViewById(R.id.SurveyItemNotShipping);
		siw.notShipping.setVisibility(View.GONE);
		return siw;
	}

	@Override
	protected void setupViewFromWrapper(SurveyedItem item, SurveyItemWrapper siw) {
		siw.description.setText(item.getItemName());
		
		// The checklist filter's "No items found in category." placeholder gets no cube value.
		if (item.getItemName().equalsIgnoreCase("No items found in category.")) {
			siw.cube.setVisibility(View.GONE);
		}
		else {
			siw.cube.setVisibility(View.VISIBLE);
		}

		// A non-null override takes priority over the computed cube. Either value is shown in
		// parentheses through doubleToString.
		if(item.getCubeOverride() == null){
			siw.cube.setText("("+doubleToString(item.getCube())+")");
		}else{
			siw.cube.setText("("+doubleToString(item.getCubeOverride())+")");
		}
		// Survey mode hides the cube even if it was just made visible and shows both counts
		// instead.
		if (this.isSurveyList){
			siw.cube.setVisibility(View.GONE);
			siw.shipping.setVisibility(View.VISIBLE);
			siw.shipping.setText(String.valueOf(item.getShipping()));
			siw.notShipping.setVisibility(View.VISIBLE);
			siw.notShipping.setText(String.valueOf(item.getNotShipping()));
		}else{
			siw.shipping.setVisibility(View.GONE);
			siw.notShipping.setVisibility(View.GONE);
		}
	}
}
