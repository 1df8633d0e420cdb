/*
 * Shows the report data sections for one navigation item as a list and opens the detail screen for
 * the tapped section. onCreate reads the customer id, navigation item id and title from the
 * launching intent's extras, and bindView relies on that navigation item id to load the sections
 * and wire the click handler. A click on a section whose nav item id is 56 first looks up stored
 * signatures for the customer and, if any exist, asks before deleting them. Every other click goes
 * straight to handleListItemClick, which forwards the customer, report, section id and section
 * name as extras.
 */
package com.syrario.igcmobilemover.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVOReportDataSections;
import com.syrario.igcmobilemover.datamodel.pvo.PVOSignatures;

import java.util.ArrayList;
import java.util.List;

/**
 * PVODynamicReportSectionActivity handles a list of Section selections for an Order's PVO Report.  
 * 
 */
public class PVODynamicReportSectionActivity extends MMBaseActivity {

	/**
	 * Kept from the intent so that both the signature lookups and the detail screen receive the
	 * same customer.
	 */
	private long customerId;
	private int navItemId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_report_details_layout);
		
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with extras; missing CustomerId or NavItemId keys read as 0.
		Bundle extras = getIntent().getExtras();
		customerId = extras.getLong("CustomerId");
		navItemId = extras.getInt("NavItemId");
		String navDescription = extras.getString("NavDescription");
		// Falls back to a fixed title when no NavDescription extra was passed.
		if(navDescription == null) {
			this.setTitle("Report Data");
		} else {
			this.setTitle(navDescription);
		}
	}
	
	@Override
	protected void getData() {
		// No code needed
	}

	@Override
	protected void bindView() {
		final ListView listView = findViewById(R.id.dynamic_listview);
		// The sections come from the navItemId read in onCreate, which is 0 if the extra was
		// absent.
		final List<PVOReportDataSections> pvoReportDataSections = BusinessRulesPVO.getPVOReportDataSectionsArrayList(
				navItemId);
		
		PVODynamicReportSectionAdapter listAdapter = new PVODynamicReportSectionAdapter(this, 
				pvoReportDataSections);
		listView.setAdapter(listAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// getItemAtPosition goes through the adapter's getItem, which returns the section
				// at that index of the same list.
				PVOReportDataSections item= (PVOReportDataSections) listView.getItemAtPosition(position);
				
				// If there are signatures that need to be removed, prompt for removal.
				if (item.getNavItemId() == 56) {
					// Only sections under nav item 56 run the signature check, and the prompt then
					// decides whether navigation happens.
					promptToRemoveSignatures(item);
				} else {
					handleListItemClick(item.getReportId(), item.getReportSectionId(), item.getSectionName());
				}
			}
		});
	}
	
	@Override
	protected boolean saveData() {
		// No data is written from this screen; the method only reports false.
		return false;
	}
	
	/**
	 * Prompt to remove the existing signature due to the report changing.
	 * 
	 * @param pvoReportDataSectionItem 
	 * ** (this parameter is "final" to allow inner DialogInterface class to read this value )
	 */
	private void promptToRemoveSignatures(final PVOReportDataSections pvoReportDataSectionItem) {
		// Check for any signatures that need to be removed
		int[] signatures;
		// Section id 1 maps to signature types 17, 22 and 23; any other section maps to type 18
		// alone.
		if (pvoReportDataSectionItem.getReportSectionId() == 1) {
			signatures = new int[] { 17, 22, 23 };
		} else {
			signatures = new int[] { 18 };
		}
		
		final List<PVOSignatures> signaturesToDelete = new ArrayList<PVOSignatures>();
		for (int signatureType : signatures) {
			// Each type is looked up for this customer in the survey database; a type with no
			// stored signature returns null and is skipped, so the list holds only signatures that
			// exist.
			PVOSignatures sig = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), 
					(short)signatureType, customerId);
			if (sig != null) {
				signaturesToDelete.add(sig);
			}
		}
		
		// With no existing signatures there is nothing to lose, so the else branch navigates
		// without prompting.
		if (signaturesToDelete.size() > 0) {						
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Continue?")
			.setMessage("A signature for this report exists.  If you choose to continue, the signature for " +
					"this report will be removed.  Would you like to continue?")
					.setNegativeButton("No", new DialogInterface.OnClickListener() {

						// Choosing No leaves the signatures in place and does not open the detail
						// screen.
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Keep the signatures and stay on the list
						}

					}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Delete Signatures and continue.
							for (PVOSignatures signature : signaturesToDelete) {
								// Deletion runs before navigation, so the detail screen opens only
								// after every collected signature has been deleted.
								signature.delete();
							}

							handleListItemClick(pvoReportDataSectionItem.getReportId(), 
									pvoReportDataSectionItem.getReportSectionId(), 
									pvoReportDataSectionItem.getSectionName());
						}

					}).show();
		} else {
			handleListItemClick(pvoReportDataSectionItem.getReportId(), 
					pvoReportDataSectionItem.getReportSectionId(), 
					pvoReportDataSectionItem.getSectionName());
		}
	}
	
	/**
	 * Sends the customer id held by this activity together with the chosen section's report id,
	 * section id (under the DataSectionId key) and name.
	 */
	private void handleListItemClick(int reportId, int sectionDataId, String sectionName){
		startActivity(new Intent(PVODynamicReportSectionActivity.this,
				PVODynamicReportDetailActivity.class)
					.putExtra("CustomerId", customerId)
					.putExtra("ReportId", reportId)
					.putExtra("DataSectionId", sectionDataId)
					.putExtra("SectionName", sectionName));
	}
}
