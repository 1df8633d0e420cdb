/*
 * Editable phone-number row bound to one PhoneNumber model. bindValues fills the type label, the
 * number text and the primary checkbox, and every text edit is written straight back to the model
 * and marks it dirty. The checkbox keeps a primary number from being unchecked directly, and it
 * promotes a number to primary through BusinessRules before notifying an optional listener.
 * setAllowEdit enables or disables all three inputs. bindValues must run before the user types or
 * toggles, because both listeners dereference phoneNumber.
 */
package com.syrario.igcmobilemover.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.survey.PhoneNumberTypeDao;
import com.syrario.igcmobilemover.datamodel.PhoneNumber;
import com.syrario.igcmobilemover.datamodel.PhoneNumberType;

import java.util.List;

public class LocationPhoneNumberView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

	private Button btnPhoneNumberType;
	private EditText etPhoneNumber;
	private CheckBox isPrimary;
	private List<PhoneNumberType> phoneNumberTypes;
	private PrimaryPhoneNumberChangeListener phoneChangeListener;
	private boolean allowEdit = true;
	
	private PhoneNumber phoneNumber;
		
	public LocationPhoneNumberView(Context context) {
		super(context);
	}
	
	public LocationPhoneNumberView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		/*
		 * Draw this view from its drawing cache.
		 */
		setDrawingCacheEnabled(true);
		setAlwaysDrawnWithCacheEnabled(true);
		
		//Find all the views.
		etPhoneNumber = findViewById(R.id.PhoneNumberEditText);
		btnPhoneNumberType = findViewById(R.id.PhoneNumberTypeButton);
		isPrimary = findViewById(R.id.PhoneNumberCheckBoxPrimary);
		
		if(!isInEditMode()){
			etPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
			etPhoneNumber.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s) {
					// This also runs for the setText call inside bindValues, so binding a number
					// rewrites the model and flags it dirty.
					phoneNumber.setPhoneNumber(s.toString());
					phoneNumber.setDirty(true);
				}
				@Override
				public void beforeTextChanged(CharSequence sequence, int arg1,
						int arg2, int arg3) {
				}
				@Override
				public void onTextChanged(CharSequence sequence, int arg1, int arg2,
						int arg3) {
				}
			});
			isPrimary.setOnCheckedChangeListener(this);
		}
		
		// Reapplies an allowEdit value that was set before inflation, when updateEditability could
		// not reach the views.
		updateEditability();
	}

	public void setPhoneNumberTypes(List<PhoneNumberType> phoneNumberTypes){
		this.phoneNumberTypes = phoneNumberTypes;
	}
	
	public void bindValues(PhoneNumber phoneNumber){
		this.phoneNumber = phoneNumber;
		
		btnPhoneNumberType.setText(getPhoneNumberTypeText(phoneNumber.getPhoneNumberTypeId()));
		etPhoneNumber.setText(phoneNumber.getPhoneNumber());
		// The listener is detached while the stored state is restored, so binding does not run the
		// primary-change logic or save anything.
		isPrimary.setOnCheckedChangeListener(null);
		isPrimary.setChecked(phoneNumber.isPrimary());
		isPrimary.setOnCheckedChangeListener(this);
	}
	
	public PhoneNumber getPhoneNumber(){
		return phoneNumber;
	}

	public EditText getEtPhoneNumber(){
		return this.etPhoneNumber;
	}
	
	public PrimaryPhoneNumberChangeListener getPhoneChangeListener(){
		return phoneChangeListener;
	}
	
	private String getPhoneNumberTypeText(int id){
		PhoneNumberType itemToFind = PhoneNumberTypeDao.getPhoneNumberType(MMDatabaseHelper.getSurveyDb(), id);
		// Returns null when the description is null or empty, which leaves the type button with no
		// text.
		return itemToFind.getDescription() != null && itemToFind.getDescription().length() > 0
				? itemToFind.getDescription()
				: null;
	}
	
	public void setPrimaryPhoneNumberChangeListener(PrimaryPhoneNumberChangeListener listener){
		this.phoneChangeListener = listener;
	}
	
	public interface PrimaryPhoneNumberChangeListener{
		void onPrimaryPhoneChange(PhoneNumber item);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A primary number cannot be cleared here, so the box is checked again and a dialog is
		// shown. Re-checking calls back into this method with isChecked true on a primary model,
		// which matches neither branch, so there is no loop.
		if(phoneNumber.isPrimary() && !isChecked){
			buttonView.setChecked(true);
			new AlertDialog.Builder(getContext())
				.setTitle("Error")
				.setMessage("A primary phone must exist. Check another phone number as primary to change this number from primary .")
				.setPositiveButton("OK", null)
				.show();
		}
		else if(!phoneNumber.isPrimary() && isChecked){
			// An unsaved phone number has to be stored before it can become primary
			if (phoneNumber.getPhoneId() == -1L)
				BusinessRules.savePhoneNumber(phoneNumber, true);

			// The change succeeds only if BusinessRules accepts the customer and phone id. On
			// failure the box is unchecked again, which re-enters this method with isChecked false
			// on a non-primary model and matches no branch.
			if (BusinessRules.changePrimaryPhone(phoneNumber.getCustomerId(),
					phoneNumber.getPhoneId())) {
				phoneNumber.setIsPrimary(true);
				if (phoneChangeListener != null) {
					phoneChangeListener.onPrimaryPhoneChange(phoneNumber);
				}
			} else
				buttonView.setChecked(false);
		}
	}
	
	public void setAllowEdit(boolean allowEdit){
		this.allowEdit = allowEdit;
		updateEditability();
	}
	
	private void updateEditability(){
		// The null checks let setAllowEdit be called before inflation. onFinishInflate applies the
		// flag afterwards.
		if(etPhoneNumber != null){
			etPhoneNumber.setEnabled(allowEdit);
		}
		if(btnPhoneNumberType != null){
			btnPhoneNumberType.setEnabled(allowEdit);
		}
		if(isPrimary != null){
			isPrimary.setEnabled(allowEdit);
		}
	}	
}
