/*
 * Captures a signature or a set of initials on a drawing control and saves it. onCreate reads the
 * signature type, customer, reference, printed name and required-signature flag from the intent.
 * The getData and bindView overrides look up an existing record and preload its image onto the
 * pad, and onResume may show a one-time e-sign notice. Saving from the menu or the back button
 * runs SaveImageAsync, which stores the image off the UI thread and then sets the activity result
 * and finishes. A customer ID of -1 selects the driver path, and the type value
 * SIGNATURE_ACTIVITY_FOR_RESULT selects the initials path, which returns a date-bearing intent.
 */
package com.syrario.igcmobilemover.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.AsyncWithScreenLock;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOSignatureNameDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVOHighValueInitials;
import com.syrario.igcmobilemover.datamodel.pvo.PVOSignatures;
import com.syrario.igcmobilemover.ui.utils.PVOBundleSettings;

import java.util.Date;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;

public class SignatureActivity extends MMBaseGenericsActivity<PVOSignatures>{
	
	/**
	 * Menu item IDs, matched again in onOptionsItemSelected.
	 */
	private static final int CLEAR_ID = 0; 
	private static final int SAVE_ID = 1;
	/**
	 * This is loaded in getData only for the initials type. Both Clear and a save delete its image
	 * file and its record.
	 */
	private PVOHighValueInitials workingInitials;
	private long customerID;
	private short signatureType;
	private long referenceID;
	private String printedName;
	private boolean requireSignatureForSave;
	private boolean hasShownESignDialog;
	private boolean shouldShowEsignDialog;
	
	/**
	 * Compared against signatureType throughout to select the initials path.
	 */
	public static final int SIGNATURE_ACTIVITY_FOR_RESULT = 300;

	private SignatureCaptureControl sigCapture;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture_signature);
		sigCapture = findViewById(R.id.sig_cap);
        sigCapture.requestFocus();
        PVOBundleSettings settings = new PVOBundleSettings(getIntent());
        signatureType = settings.getSignaturetID();
        customerID = settings.getCustomerID();
        requireSignatureForSave = settings.getSignatureRequired();
        referenceID = settings.getSignatureReferenceID();
        printedName = settings.getPrintedName(); 
                
        // Only deliver-all signatures show this legal text above the pad.
        if(signatureType == PVONavItemsUtil.PVO_SIGNATURE_TYPE_DELIVER_ALL) {
        	TextView tv = findViewById(R.id.sig_cap_tv);
            tv.setText(AppFunctionality.deliverAllPVOItemsSignatureLegal());
        }
        
        hasShownESignDialog = false;
        // The e-sign notice is also skipped whenever BusinessRulesPVO.requiresESign() is false.
        shouldShowEsignDialog = (signatureType != PVONavItemsUtil.PVO_SIGNATURE_TYPE_ESIGN_AGREEMENT) && (signatureType != SIGNATURE_ACTIVITY_FOR_RESULT) &&
				(signatureType != PVONavItemsUtil.PVO_SIGNATURE_TYPE_DELIVER_ALL) && (signatureType != PVONavItemsUtil.PVO_SIGNATURE_TYPE_DRIVER) &&
				BusinessRulesPVO.requiresESign();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Show the ESign dialog if required
		if (!hasShownESignDialog && shouldShowEsignDialog) {
			String eSignText = BusinessRulesPVO.getESignText();
			if (!AndroidUtils.isStringNullOrEmpty(eSignText)) {
				hasShownESignDialog = true;
				AlertDialog dlg = new AlertDialog.Builder(this)
						.setTitle("E-Sign Required")
						.setMessage(eSignText)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										hasShownESignDialog = true;
									}
								})
						.setCancelable(false)
						.show();
				
				// Sizes the dialog window to the activity window's layout width and height, after
				// show().
				dlg.getWindow().setLayout(getWindow().getAttributes().width, getWindow().getAttributes().height);
			}			
		}		
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, CLEAR_ID, 0, "Clear");
        menu.add(0, SAVE_ID, 1, "Save");
        
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
    public void onBackPressed() {
		// The pad counts as signed only when both hasSignature() and hasTouchEventOccurred() are
		// true. When a signature is required and the pad is unsigned, the user is asked whether to
		// cancel instead of leaving.
		if (requireSignatureForSave) {
			if(sigCapture != null && (!sigCapture.hasSignature() || !sigCapture.hasTouchEventOccurred()))
			{
				this.showSignatureRequiredAlert();
				return;
			}
		}
		
    	// Without a required signature, an unsigned pad cancels and leaves, while a signed pad is
    	// saved. The save finishes the activity later, from the async task.
    	if(sigCapture != null && (!sigCapture.hasSignature() || !sigCapture.hasTouchEventOccurred())) {
    		setResult(Activity.RESULT_CANCELED);
    		super.onBackPressed();
    	} else {
			this.saveImageAndFinishActivity();    		
    	}
    }
	
	public void showSignatureRequiredAlert() {
		new AlertDialog.Builder(this)
				.setTitle("Signature Required")
				.setMessage("A Signature is required to save.  Cancel Signature capture?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override 
					public void onClick(DialogInterface dialog, int which) {
						setResult(Activity.RESULT_CANCELED);
						// Calls the base back behavior directly, so this class's override and its
						// prompt are skipped.
						SignatureActivity.super.onBackPressed();
					}
				})
				.setNegativeButton("No", null).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		
		switch (item.getItemId()) {

	        case CLEAR_ID:
	        	sigCapture.clear();
	        	// Clear also deletes stored data, not just the drawing. Customer -1 clears the
	        	// driver signature for this type and deletes getLastModel(), if any. Other
	        	// customers delete that model, or, for initials, delete the image file and record
	        	// and drop the reference so a later save has nothing to delete.
	        	if(customerID == -1) 	{
	            	BusinessRulesPVO.clearDriverSignature(signatureType);
	            	PVOSignatures model = getLastModel();
	    			if(model != null)
	    				model.delete();
	            }
	            else {
		        	if(signatureType != SIGNATURE_ACTIVITY_FOR_RESULT) {
		    			PVOSignatures model = getLastModel();
		    			if(model != null)
		    				model.delete();            		
		        	}
		        	else {
		        		if (workingInitials != null) {
		        			BusinessRulesPVO.deleteImageFromFile(workingInitials.getFileName());
		        			workingInitials.delete();
		        			workingInitials = null;
		        		}
		        	}
	            }	        	
	            return true;
	        case SAVE_ID:
	        	// Save acts only when the pad is visible, which bindView ensures. The menu event
	        	// is consumed either way.
	        	if (sigCapture.getVisibility() == View.VISIBLE) {
					if (requireSignatureForSave) {
						if (sigCapture != null && (!sigCapture.hasSignature() || !sigCapture.hasTouchEventOccurred())) {
							this.showSignatureRequiredAlert();
							return true;
						}
					}
	        		if (sigCapture != null && (!sigCapture.hasSignature() || !sigCapture.hasTouchEventOccurred())) {
	        			setResult(Activity.RESULT_CANCELED);
	        			// This closes directly, with RESULT_CANCELED and no intent, without going
	        			// through finishActivity.
	        			finish();
	        		} else {
	        			this.saveImageAndFinishActivity();
	        		}
	        	}
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * The constructor copies the activity's values at save time so the background step uses those
	 * values. The result code is RESULT_OK or RESULT_CANCELED, and onPostExecute passes it, plus
	 * an intent only on a successful initials save, to finishActivity.
	 */
	private class SaveImageAsync extends AsyncWithScreenLock<Void, Void, Integer>{

		private Bitmap image;
		private final SignatureCaptureControl sigCapture;
		private final long customerId;
		private final PVOHighValueInitials workingInitials;
		private final String printedName;
    	private final short signatureType;
    	private final long referenceId;
    	private PVOBundleSettings settings;
    	private boolean withIntent = false; 
		
		public SaveImageAsync(SignatureCaptureControl sigCapture, long customerId, short signatureType, long referenceId, String printedName, PVOHighValueInitials workingInitials)
		{
			super(SignatureActivity.this, "Saving Signature", "Please wait...");
			this.sigCapture = sigCapture;
			this.customerId = customerId;
        	this.signatureType = signatureType;
        	this.referenceId = referenceId;	
        	this.printedName = printedName;
        	this.workingInitials = workingInitials;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Taken in onPreExecute, before doInBackground reads it.
			this.image = sigCapture.getImage();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			Integer resultCode = RESULT_CANCELED;
			// On the driver path resultCode is never changed, so the caller receives
			// RESULT_CANCELED. The bitmap is recycled after the save call.
			if (customerId == -1) {
				BusinessRulesPVO.saveDriverSignature(image, signatureType);
				if (image != null) {
					image.recycle();
				}
			} else {
				if (signatureType != SIGNATURE_ACTIVITY_FOR_RESULT) {
					PVOSignatures model = BusinessRulesPVO.getPVOSignature(
							MMDatabaseHelper.getSurveyDb(),
							signatureType, customerId,
							referenceId);

					// A record is created when none exists for this type, customer and reference,
					// and it is flagged as new. The date is refreshed on every save, and the
					// record is saved before its ID is used for the printed name.
					if (model == null) {
						model = new PVOSignatures();
						model.setCustomerId(customerId);
						model.setSigTypeId(signatureType);
						model.setReferenceId(referenceId);
						model.setNewFlag(true);
					}
					model.setSignatureDate(new Date());
					model.save();

					if (printedName != null && printedName.length() > 0) {
						PVOSignatureNameDao.savePVOSignatureName(
								MMDatabaseHelper.getSurveyDb(), printedName,
								model.getPvoSignatureId());
					}
					BusinessRulesPVO.saveSignatureBitmapToFile(image,
							model.getFileName());
					resultCode = RESULT_OK;
				} else {
					// a bit different for PVOHighValueInitials
					
					if (this.workingInitials != null) {
						BusinessRulesPVO.deleteImageFromFile(workingInitials
								.getFileName());
						workingInitials.delete();
					}
					// name the image file after the initial date
					Date current = new Date();
					// The settings wrap a fresh Intent that carries the initial date back to the
					// caller. The file name is signaturePath + type + "_" + milliseconds + ".png",
					// so type 300 at time 5000 gives signaturePath + "300_5000.png".
					settings = new PVOBundleSettings(new Intent());
					settings.setInitialDate( Long.toString( current.getTime()));
					if(BusinessRulesPVO.saveSignatureBitmapToFile(image, MMApplication.signaturePath + signatureType + "_" + settings.getInitalDate() + ".png"))
					{						
						// withIntent and RESULT_OK are set only when the file write returns true,
						// so a failed write returns RESULT_CANCELED with no intent.
						withIntent = true;
						resultCode = RESULT_OK;
					}
				}
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			if(withIntent) {
				finishActivity(result, settings.getIntent());
			}
			else {
				finishActivity(result, null);
			}
		}
	}
	
	private void saveImageAndFinishActivity() {
		new SaveImageAsync(sigCapture, customerID, signatureType, referenceID, printedName, workingInitials).execute();
	}

    public void finishActivity(Integer resultCode, Intent intent)
    {
		// Attaches the intent when one is given, otherwise only the result code, then finishes.
		if ( intent != null)
		{
			setResult(resultCode, intent);
		}
		else
		{
			setResult(resultCode);			
		}
    	finish();
    }

	@Override
	protected void bindView(PVOSignatures data) {
		
		// Initials and signatures get different titles. Each preloads its own existing image onto
		// the pad when that image loads.
		if ( signatureType == SIGNATURE_ACTIVITY_FOR_RESULT )
			setTitle("Please Initial Below");
		else
			setTitle("Please Sign Below");

		sigCapture.setVisibility(View.VISIBLE);
		if ( signatureType != SIGNATURE_ACTIVITY_FOR_RESULT )
		{
			if (data != null) {
				Bitmap signatureImage = BusinessRulesPVO.getImageFromFile(data.getFileName(),1);
				if(signatureImage != null)
					sigCapture.setImageInitialBitmap(signatureImage);
			}
		}
		else
		{
			if (workingInitials != null) {
				Bitmap initialImage = BusinessRulesPVO.getImageFromFile(workingInitials.getFileName(),1);
				if(initialImage != null)
					sigCapture.setImageInitialBitmap(initialImage);
			}
		}
	}

	@Override
	protected PVOSignatures getData() {
		// For initials, the working initials record is also loaded using the item ID from the
		// intent; bindView and Clear rely on it. The signature lookup below runs for every type.
		if ( signatureType == SIGNATURE_ACTIVITY_FOR_RESULT )
		{
			PVOBundleSettings tmpSettings = new PVOBundleSettings(this.getIntent());
			workingInitials = BusinessRulesPVO.getPVOHighValueInitial((short) SIGNATURE_ACTIVITY_FOR_RESULT, tmpSettings.getPVOItemid() );
		}
		return BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(),
				signatureType, customerID, referenceID);
	}

	@Override
	protected boolean saveData() {
		// Returns false. Saving goes through SaveImageAsync instead of this hook.
		return false;
	}

}
