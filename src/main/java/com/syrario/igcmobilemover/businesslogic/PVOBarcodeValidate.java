/*
 * Validates barcode input, split into a lot number and a three-digit item number, and returns a
 * Result holding a flag and a message. A TextWatcher applies the lot-number rule while the user
 * types and rolls back rejected edits. The customer's pricing mode is read from the survey
 * database and passed to the lot check.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;

import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;

public class PVOBarcodeValidate {


	/**
	 * Holds the validity flag and error message; error stays null while isValid is true. Only the
	 * enclosing class's validators set the fields.
	 */
	public static class Result {
		
		private boolean isValid;
		private String error;
		
		public boolean isValid() {
			return isValid;
		}
		
		public String error() {
			return error;
		}
	}
	
	public static class LotNumberTextWatcher implements TextWatcher {

		private final Context context;
		private final EditText field;
		private final short pricingMode;
		private final long customerId;
		/**
		 * Field content captured before each edit and restored when the edited text fails
		 * validation.
		 */
		private String previousText = null;

		public LotNumberTextWatcher(final Context context, final EditText field, final long customerId) {
			this.context = context;
			this.field = field;
			this.customerId = customerId;
			// The pricing mode is looked up once here, so later changes for the customer are not
			// seen by this watcher.
			pricingMode = BusinessRules.getCustomerPricingMode(MMDatabaseHelper.getSurveyDb(), this.customerId);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			previousText = field.getText().toString();
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			try {
				final String text = editable == null ? "" : editable.toString().trim();
				final Result result = PVOBarcodeValidate.validateLotNumber(pricingMode, text);
				// Empty text is accepted here so the user can clear the field, even though
				// validateLotNumber rejects blanks.
				if (text == null || text.length() <= 0 || result.isValid()) {
					previousText = text;
				} else {
					// Restores the text from before the rejected edit and explains the error in a
					// dialog.
					field.setText(previousText == null ? "" : previousText);
					new AlertDialog.Builder(context)
							.setTitle("Invalid Lot Number")
							.setMessage(result.error())
							.setPositiveButton("Ok", null)
							.show();
				}
			} catch (final Exception e) {
			}
		}
	}

	public static Result validateLotNumber(final long customerId, final String lotNumber) {

		return validateLotNumber(BusinessRules.getCustomerPricingMode(MMDatabaseHelper.getSurveyDb(), customerId), lotNumber);
	}
	
	/**
	 * Accepts any non-blank lot number; pricingMode does not change the outcome.
	 */
	public static Result validateLotNumber(final short pricingMode, final String lotNumber) {

		final Result result = new Result();
		result.isValid = true;

		final String label = "Lot Number";

		if (lotNumber == null || lotNumber.trim().length() == 0) {
			result.isValid = false;
			result.error = label + " must contain a value.";
		}

		return result;
	}


	public static Result validateItemNumber(final long customerId, final String itemNumber) {

		final Result result = new Result();
		result.isValid = true;

		if (itemNumber == null || itemNumber.trim().length() == 0) {
			result.isValid = false;
			result.error = "Item Number must contain a value.";
		}
		else if (itemNumber.trim().length() != 3 || !isNumericStr(itemNumber.trim())) {
			result.isValid = false;
			result.error = "Item Number must be 3 numeric characters.";
		}

		return result;
	}


	/**
	 * Splits the trimmed barcode so the last three characters are the item number and any earlier
	 * ones the lot number, e.g. "AB12345" gives lot "AB12" and item "345". A barcode of three
	 * characters or fewer has no lot number, so it fails the lot check, and a lot error is
	 * reported before any item error.
	 */
	public static Result validateBarcode(final long customerId, final String barcode) {
		String lotNumber = null;
		String itemNumber = null;
		
		// the last 3 characters are the item number, the rest is the lot number
		if (barcode != null && barcode.trim().length() >= 3) {
			itemNumber = barcode.trim().substring(barcode.trim().length() - 3);
			if (barcode.trim().length() > 3) {
				lotNumber = barcode.trim().substring(0, barcode.trim().length() - 3);
			} 
		}
		
		Result lotNumberResult = validateLotNumber(customerId, lotNumber);
		if (!lotNumberResult.isValid()) {
			return lotNumberResult;
		}

		Result itemNumberResult = validateItemNumber(customerId, itemNumber);
		if (!itemNumberResult.isValid()) {
			return itemNumberResult;
		}

		return itemNumberResult;
	}

	/**
	 * Character.isDigit accepts Unicode digits from any script, not only ASCII 0-9.
	 */
	private static boolean isNumericStr(final String str) {

		boolean isNumeric = true;

		if (str == null || str.trim().length() == 0) {
			isNumeric = false;
		}
		else {
			final char[] chars = str.trim().toCharArray();
			for (char c : chars) {
				if (!Character.isDigit(c)) {
					isNumeric = false;
				}
			}
		}

		return isNumeric;
	}


	/**
	 * Returns the same flags for every input: a text field with all-caps entry and no suggestions.
	 */
	public static int getLotNumberInputTypeFlags(final short pricingMode, final String lotNumber) {

		return InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT;
	}
}
