package com.syrario.igcmobilemover.businesslogic;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.exceptions.NotFoundException;
import com.syrario.igcmobilemover.dataaccess.miles.MilesDao;
import com.syrario.igcmobilemover.dataaccess.miles.MilesDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Location;

import java.util.List;

public class MilesRules {
	
	private static String ZIP_ERROR = " must be at least a 3 digit zip code.";

	/**
	 * Sums zone-to-zone mileage from the origin through each stop to the destination, using the
	 * first three zip characters. Each leg inside one zone counts 10 miles. When origin and
	 * destination share a zone the result is 10 whatever the stops. Any zip or leg not found
	 * returns -1.
	 */
	public static int getMileage(SQLiteDatabase surveyDb, Context context, long customerId, String zone3a, String zip3a, String zone3b, String zip3b, List<Location> stops) throws IllegalArgumentException, NullPointerException {
		
		System.nanoTime();
		int miles = 0;
		
		if(context == null) {
			throw new NullPointerException();
		}
		
		if(zip3a == null) {
			throw new NullPointerException();
		}
		
		if(zip3b == null) {
			throw new NullPointerException();
		}
		
		if(zip3a.length() < 3) {
			throw new IllegalArgumentException("zip3a" + ZIP_ERROR);
		}
		
		if(zip3b.length() < 3) {
			throw new IllegalArgumentException("zip3b" + ZIP_ERROR);
		}

		SQLiteDatabase milesDb = new MilesDatabaseHelper(context).getReadableDatabase();
		
		try {
			
			// Look up the zip code zone of the origin and destination
			int previousPlace = MilesDao.getZipPlace(milesDb, zip3a.substring(0, 3));
			int destinationPlace = MilesDao.getZipPlace(milesDb, zip3b.substring(0, 3));

			if(previousPlace == destinationPlace) { // a and b are in the same zip code zone
				miles = 10;
			}
			else {

				// stops must be non-null, and each zip needs at least three characters, or
				// substring throws.
				for(Location stop: stops) {

					int stopPlace = MilesDao.getZipPlace(milesDb, stop.getZip().substring(0, 3));

					if(previousPlace == stopPlace) { // the stop is in the same zip code zone as the previous item
						miles += 10;
					}
					else { // the stop is NOT in the same zip code zone as the previous item
						// Rows are keyed by lower zone and zone distance, so both directions
						// match: zones 7 and 3 read (3, 4).
						miles += MilesDao.getMileage(milesDb, Math.min(previousPlace, stopPlace), Math.abs(previousPlace - stopPlace));
					}

					previousPlace = stopPlace;
				}

				if(previousPlace == destinationPlace) { // a and b are in the same zip code zone
					miles += 10;
				}
				else { // a and b are NOT in the same zip code zone
					miles += MilesDao.getMileage(milesDb, Math.min(previousPlace, destinationPlace), Math.abs(previousPlace - destinationPlace));
				}
			}
		}
		catch (NotFoundException e) {
			miles = -1;
		}
		finally {
			
			// Closed even when a lookup is not found.
			milesDb.close();
		}
		
		return miles;
	}
}
