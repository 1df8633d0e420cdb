/*
 * Lets the user skip an item number within a lot: a dialog collects lot and item numbers,
 * validates both, asks for confirmation, then renumbers the affected inventory items upward by one
 * in a background task. The entry dialog stays available across validation failures by hiding
 * itself while an error or confirmation dialog is up and reshowing when that dialog is closed.
 * SkipItemNumberAsync loads the affected items, increments and saves each one, and drives its own
 * progress dialog through a small progress protocol.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOInventoryItemsDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItemBarcodeOnly;

import java.util.List;

public class SkipItemNumberUtility {

	public static void launchSkipItemNumberDialog(final Context context, final long customerId, String barOrLotNumber) {

		LayoutInflater inflater = LayoutInflater.from( context );
		View layout = inflater.inflate( R.layout.pvo_skip_item, null);
		
		final EditText editTextLotNumber = ((EditText)layout.findViewById(R.id.pvoSkipItemNumberEditTextLotNumber));
		editTextLotNumber.setText(barOrLotNumber);
		
		long selCustomerId = customerId;
		
		short pricingMode = BusinessRules.getCustomerPricingMode( MMDatabaseHelper.getSurveyDb(), selCustomerId );
		// The lot field's input type depends on the customer's pricing mode and the prefilled
		// value, and the text watcher checks input as it is typed.
		int modeFlags = PVOBarcodeValidate.getLotNumberInputTypeFlags( pricingMode, barOrLotNumber );

		editTextLotNumber.setInputType( modeFlags );
		 editTextLotNumber.addTextChangedListener( new PVOBarcodeValidate.LotNumberTextWatcher( context, editTextLotNumber, customerId ));
		
		final EditText editTextItemNumber = ((EditText)layout.findViewById(R.id.pvoSkipItemNumberEditTextItemNumber));
		
		// Both buttons get null listeners here; the positive button is rewired in onShow so a
		// click can run validation without the dialog closing by itself.
		final AlertDialog skipDialog = new AlertDialog.Builder( context )
        	.setTitle( "Skip Item Number" )
			.setView( layout )
        	.setPositiveButton( "Ok", null )
        	.setNegativeButton( "Cancel", null )
		 	.setCancelable( false )
		 	.create();

		skipDialog.setOnShowListener(new DialogInterface.OnShowListener() {
	    	@Override
	    	public void onShow(DialogInterface dialog) {
	        	// getButton only returns the button once the dialog has been shown, which is why
	        	// the wiring happens in onShow.
	        	Button b = skipDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	        	if( b != null ) {
		            b.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View view) {
		                	final String lotNum = editTextLotNumber.getText().toString().trim();
		                
		                	PVOBarcodeValidate.Result result = PVOBarcodeValidate.validateLotNumber(customerId, lotNum);
		                	// A null result is treated as valid; only an explicit invalid result
		                	// stops the flow.
		                	if( result != null && result.isValid() == false ) {
		                		
		            			// Hidden rather than dismissed so the entered values survive and
		            			// the same dialog can be shown again once the error is
		            			// acknowledged.
		            			skipDialog.hide();
				            	new AlertDialog.Builder( context )
				            		.setTitle( "Invalid Lot Number")
				            		.setMessage( result.error())
				            		.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {	
										@Override
										public void onClick(DialogInterface dialog, int which) {
											skipDialog.show();
										}
									})
									.show();
		                		return;
		                	}
		                	
		            		// Pads a one- or two-digit item number to three digits, e.g. '7'
		            		// becomes '007' and '42' becomes '042'; a non-numeric entry of that
		            		// length makes parseInt throw, and longer entries are used as typed.
		            		if ( editTextItemNumber.getText().toString().trim().length() > 0 && editTextItemNumber.getText().toString().trim().length() < 3) {
		            			editTextItemNumber.setText(
		            					String.format("%03d", Integer.parseInt(editTextItemNumber.getText().toString().trim()) ));
		            		}
		            		
		            		final String itemNum = editTextItemNumber.getText().toString().trim();
		            		
		            		// Validation runs on the padded value, so '7' is checked as '007'.
		            		result = PVOBarcodeValidate.validateItemNumber(customerId, itemNum);
		                	if( result != null && result.isValid() == false ) {
		                		
		            			skipDialog.hide();
				            	new AlertDialog.Builder( context )
				            		.setTitle( "Invalid Item Number")
				            		.setMessage( result.error())
				            		.setPositiveButton( "Ok", new DialogInterface.OnClickListener() {	
										@Override
										public void onClick(DialogInterface dialog, int which) {
											skipDialog.show();
										}
									})
									.show();
		                		return;
		                	}
			            	
		                	skipDialog.hide();
			            	new AlertDialog.Builder( context )
			            		.setTitle( "Confirm" )
			            		.setMessage( String.format( "Are you sure you want to skip item number %s in lot number %s? (This will adjust any item numbers higher than the entered item number.)",
			            				itemNum, lotNum ))
			            		.setPositiveButton( "Continue", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The skip dialog is dismissed only after the task is
										// started; Cancel instead brings the skip dialog back with
										// its values.
										new SkipItemNumberAsync( context, customerId, lotNum, itemNum ).execute();
										skipDialog.dismiss();
									}
								})
								.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										skipDialog.show();
									}
								})
								.setCancelable( false )
							.show();
		                }
		            });
	        	}
	    	}
		});
			
		skipDialog.show();
		

	}
	
	/**
	 * Holds the query result from onPreExecute for doInBackground and owns the progress dialog
	 * created by the first progress message.
	 */
	private static class SkipItemNumberAsync extends AsyncTask<Void, Integer, Boolean> {

		private final Context context;
		private final long customerId;
		private final String itemNumber;
		private final String lotNumber;
		
		private ProgressDialog progressDialog = null;
		private List<PVOInventoryItemBarcodeOnly> itemsToUpdate = null;
		
		public SkipItemNumberAsync( Context context, long customerId, String lotNumber, String itemNumber ) {
			this.context = context;
			this.customerId = customerId;
			this.lotNumber = lotNumber;
			this.itemNumber = itemNumber;
		}
		
		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before the background step, so the list is fixed before any
			// item changes; which items in the lot are affected by the item number is decided by
			// the DAO.
			itemsToUpdate = PVOInventoryItemsDao.getInventoryItemsBarcodeOnly(MMDatabaseHelper.getSurveyDb(), customerId, lotNumber, itemNumber);
			
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			if(itemsToUpdate != null) {
				// Progress protocol: a first value of -1 with a count creates the dialog with that
				// maximum; any other value is the number of items done.
				publishProgress( -1, itemsToUpdate.size() );

				// Iterate over all items, update from highest item number,
				// down to the item number being skipped
				for( int i = itemsToUpdate.size() - 1; i >= 0; i-- ) {
					PVOInventoryItemBarcodeOnly updateItem = itemsToUpdate.get( i );
					updateItem.incrementItemNumber( 1 );
					updateItem.save();
					// Reports items finished, e.g. with 3 items the loop publishes 1, 2 and 3 as i
					// goes 2, 1, 0.
					publishProgress( itemsToUpdate.size() - i );
				}
			}
			// Always reports true, even when the query returned null and nothing was changed.
			return true;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			if(values != null && values.length > 0 && values[0] != null) {
				//negative one will signal a max value being instantiated
				int valOne = values[0];
				if( valOne == -1 && values.length > 1 && values[1] != null) {
					// Replaces any dialog still showing so only one progress dialog is on screen.
					if( progressDialog != null && progressDialog.isShowing() ) {
						progressDialog.dismiss();
					}
					progressDialog = new ProgressDialog( context );
					progressDialog.setTitle( "Skipping Item Number" );
					progressDialog.setMessage( "Skipping Item Number..." );
					progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
					progressDialog.setIndeterminate( false );
					progressDialog.setCancelable( false );
					progressDialog.setMax( values[1] );
					progressDialog.setProgress( 0 );
					progressDialog.show();
				} else if (progressDialog != null) {
					progressDialog.setProgress(values[0]);
				}
			}
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Dismisses the progress dialog; the result is not passed on to any caller.
			if( progressDialog != null ) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			super.onPostExecute(result);
		}
	}
}
