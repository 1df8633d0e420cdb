/*
 * Lists the saved reports and lets the user open, preview, delete or start one.
 * initializeUiAndControls loads every report through CRTReportDAO, offers the upload dialog when
 * online, and binds the list to CRTReportAdapter. A row tap or the add button opens
 * CRTTrackingActivity, with a ReportID extra for an existing report. The long-press menu deletes a
 * report after a slide-out animation or opens CRTReportPreviewActivity. Static brand and
 * environment values are kept here for other screens, such as the preview reading the brand to
 * pick its PDF license key.
 */
package com.bridalor.crt.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bridalor.crt.R;
import com.bridalor.crt.data.AndroidDatabaseManager;
import com.bridalor.crt.data.access.CRTReportDAO;
import com.bridalor.crt.data.model.CRTReport;
import com.bridalor.crt.data.model.CRTReportStatus;
import com.bridalor.crt.ui.baseActivites.CRTUIActivity;
import com.bridalor.crt.utils.CRTReportAdapter;
import com.bridalor.crt.utils.CRTUtils;

import java.util.List;

public class CRTReportsActivity extends CRTUIActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * These are static so they can be read without an instance; the preview screen reads the brand
	 * through getSirvaBrand.
	 */
	private static String SIRVA_BRAND;
	private static int SIRVA_ENVIRONMENT;

	private ListView listView;
	private ArrayAdapter<CRTReport> adapter;
	/**
	 * Loaded in onCreate; the delete handler uses it for the row animation and takes its duration
	 * as the removal delay.
	 */
	private Animation animation;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crtreports);

		setTitle("CRT");

		this.createAnimation();

	}


	@Override
	public void initializeUiAndControls()
	{
		List<CRTReport> reports = CRTReportDAO.getAllReports(this);

		if (CRTUtils.haveNetworkConnection(this, true, true))
		{
			// The upload prompt receives the same list that is then shown in the view.
			CRTUtils.showConfirmReportUploadDialog(this, reports);
		}

		this.adapter = new CRTReportAdapter(this, reports);
		this.listView = findViewById(R.id.crt_reports_lv);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Enables the long-press menu that onCreateContextMenu builds.
		registerForContextMenu(listView);

		FloatingActionButton addReportButton = findViewById(R.id.add_report_fab);
		addReportButton.setOnClickListener(this);
	}


	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.add_report_fab) {
			startActivity(new Intent(this, CRTTrackingActivity.class));
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CRTReport report = (CRTReport)parent.getItemAtPosition(position);
		// Existing reports open by ID; the add button starts the same screen without a ReportID
		// extra.
		startActivity(new Intent(this, CRTTrackingActivity.class).putExtra("ReportID", report.getId()));
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.crt_report_menu, menu);
		
		menu.setHeaderTitle("Report Menu");
		
		super.onCreateContextMenu(menu, v, menuInfo);
	}


	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		final int clickedPosition = menuInfo.position;
		
		// menuInfo.position is the adapter position of the long-pressed row.
		final CRTReport report = (CRTReport)(listView.getAdapter().getItem(clickedPosition));
		
		if (item.getItemId() == R.id.crtDeleteReportMenuItem)
		{
			AlertDialog.Builder confirmationDlg = new AlertDialog.Builder(this);
			confirmationDlg.setTitle("Delete Report");
			confirmationDlg.setMessage("Are you sure you would like to delete this report?");
			confirmationDlg.setPositiveButton("Yes", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Child views are indexed from the first visible row
					View current_list_item = listView.getChildAt(clickedPosition - listView.getFirstVisiblePosition());
					// For example, position 12 with first visible row 10 gives child 2; a row
					// scrolled off screen returns null, so it is not animated, but it is still
					// deleted.
					if (current_list_item != null)
					{
						current_list_item.startAnimation(animation);
					}
					
					// Waits the animation's duration so the row finishes sliding out before it is
					// deleted from storage and removed from the adapter.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							CRTUtils.deleteReport(CRTReportsActivity.this, report);
							adapter.remove(report);
							adapter.notifyDataSetChanged();
						}
						
					}, animation.getDuration());
				}
			});
			confirmationDlg.setNegativeButton("No", null);
			confirmationDlg.show();
		}
		else if (item.getItemId() == R.id.crtViewReportMenuItem)
		{
			// Any status other than kCRTStarted can be previewed.
			if (report.getReportStatus() != CRTReportStatus.ReportStatus.kCRTStarted) {
				startActivity(new Intent(this, CRTReportPreviewActivity.class).putExtra("ReportID", report.getId()));
			}
			else
			{
				CRTUtils.showMessageBox(this, "Error", "Cannot view a report that has not been completed");
			}
		}
		
		// Returns true for the two handled items and defers every other item to the superclass.
		return item.getItemId() == R.id.crtDeleteReportMenuItem || item.getItemId() == R.id.crtViewReportMenuItem || super.onContextItemSelected(item);
	}


	public void createAnimation() {
		this.animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_to_right_with_fade);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);

		MenuItem dbMenuItem = menu.findItem(R.id.action_db);

		// The database item is hidden every time the menu is created.
		dbMenuItem.setVisible(false);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_db)
		{
			startActivity(new Intent(this, AndroidDatabaseManager.class));
		}
		else if (id == R.id.action_settings)
		{
			startActivity(new Intent(this, CRTSettingsActivity.class));
		}

		// The superclass is called even after one of these items has been handled.
		return super.onOptionsItemSelected(item);
	}


	public static void setSirvaEnvironment(int sirvaEnvironment) {
		SIRVA_ENVIRONMENT = sirvaEnvironment;
	}


	public static int getSirvaEnvironment() {
		return SIRVA_ENVIRONMENT;
	}


	public static void setSirvaBrand(String value) {
		SIRVA_BRAND = value;
	}


	public static String getSirvaBrand() {
		return SIRVA_BRAND;
	}
}
