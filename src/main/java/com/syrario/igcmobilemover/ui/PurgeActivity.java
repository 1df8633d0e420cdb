/*
 * Lets the user pick a cutoff date and deletes customers older than it from the survey database.
 * The picker starts 60 days before now. Choosing a later date first shows a warning whose OK
 * button continues. The purge then counts the matching customers and asks for confirmation. After
 * that it runs a background delete over their ids and closes the activity when the delete
 * finishes.
 */
package com.syrario.igcmobilemover.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.DatePicker;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.dataaccess.survey.DeleteCustomersTask;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;

import java.util.Calendar;

/**
 * Activity used for purging surveys from the MobileMover database
 */
public class PurgeActivity extends Activity
{
	private DatePicker purgeDate;
	/**
	 * The current time minus 60 days, keeping the current time of day. It is both the picker's
	 * default and the threshold for the warning.
	 */
	private Calendar date60;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purge_surveys);
		
		purgeDate = findViewById(R.id.PurgeSurveysDatePicker);
		date60 = Calendar.getInstance();
		date60.add(Calendar.DAY_OF_YEAR, -60);
		purgeDate.init(date60.get(Calendar.YEAR), date60.get(Calendar.MONTH), date60.get(Calendar.DATE), null);
	}
	
	/**
	 * Set by okButtonClick and read later by purgeSurveys and its dialog callbacks, so it must be
	 * assigned before a purge runs.
	 */
	private Time chosenDate;
	
	public void okButtonClick(View view)
	{
		chosenDate = new Time();
		chosenDate.year = purgeDate.getYear();
		chosenDate.month = purgeDate.getMonth();
		// Hour, minute and second stay 0, so the chosen date means midnight.
		chosenDate.monthDay = purgeDate.getDayOfMonth();
		
		// Choosing the default date gives midnight of that day, which is earlier than date60's
		// time of day, so no warning appears. Any later day triggers it.
		if(date60.getTimeInMillis() < chosenDate.toMillis(true))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("Warning")
				.setMessage("It is not recommended that you select a date within 60 days from the current date.")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						purgeSurveys();
					}
				});
			builder.show();
		}
		else
		{
			purgeSurveys();
		}
	}
	
	public void cancelButtonClick(View view)
	{
		finish();
	}
	
	protected void purgeSurveys()
	{
		int customerCount = BusinessRules.getCustomerCount(MMDatabaseHelper.getSurveyDb(),
				chosenDate);
		if(customerCount > 0)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("Warning")
				.setMessage(String.format(
						"You are about to delete %d customer(s) from " + 
								getResources().getString(R.string.app_name) + ".  " +
								"This data CAN NOT be retrieved!  " +
								"Would you like to continue?"
						, customerCount))
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The ids are fetched only after the user confirms, using the same
						// chosenDate as the count.
						Long[] purgeIds = BusinessRules.getCustomerIdsLessThanLoadDate(MMDatabaseHelper.getSurveyDb(), chosenDate);
						
						// The application context is passed to the task, while finishing happens
						// through the listener once deletion completes.
						new DeleteCustomersTask(getApplicationContext(), new DeleteCustomersTask.OnFinishedListener()
						{
							@Override
							public void onFinished()
							{
								finish();
							}
						}).execute(purgeIds);
					}
				})
				.setNegativeButton("No", null);
			builder.show();
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("Information")
				.setMessage("There are no records that match the provided criteria.")
				.setPositiveButton(android.R.string.ok, null);
			builder.show();
		}
	}
}
