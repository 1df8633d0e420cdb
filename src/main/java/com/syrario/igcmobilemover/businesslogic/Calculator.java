package com.syrario.igcmobilemover.businesslogic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * This interface defines the interaction for the calculator
 * class
 * 
 */
public interface Calculator {

	/**
	 * Pricing status codes; execute returns a plain Object, so nothing here ties them to its
	 * result.
	 */
	int PRICING_SUCCESS = 0;
	int PRICING_ERROR = 1;

	Object execute( SQLiteDatabase db, Context context, long mileId, long calculatorId );
}
