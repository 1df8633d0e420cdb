/*
 * Uploads a batch of customer reports one at a time. beginUploadProcess expands the
 * customer-to-nav-items map into a queue of (customer ID, report type) entries and starts
 * uploadDocuments, which works only on the head of that queue. It fetches a missing report
 * definition first, then builds the report with HTMLReportGenerator and hands it to
 * UploadDocumentAsyncTask. That task reports back through onUploadFinished, which records the
 * outcome, drops the head and calls uploadDocuments again, so the chain advances through callbacks
 * rather than a loop. Once the queue empties, a summary dialog appears if any result text was
 * gathered.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.dataaccess.survey.HTMLReportDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;
import com.syrario.igcmobilemover.ui.utils.HTMLReportGenerator;
import com.radaee.pdf.Document;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOChangeTrackingDao;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;
import com.syrario.igcmobilemover.datamodel.PricingMode;

public class DocumentUploader implements UploadFinishedListener
{	 
	private final Activity mActivity;
	/**
	 * Shared with each HTMLReportGenerator and dismissed, if showing, once the queue empties.
	 */
	private ProgressDialog mDialog;
	 
	/**
	 * Text for the final dialog; failure lines are appended, while some success cases replace the
	 * whole text.
	 */
	private String mAllResults;
	 
	private final HashMap<Long, List<PVONavItems>> mNavMap;
	 
	/**
	 * Work queue whose index 0 is the document in progress; set to null once drained, which both
	 * uploadDocuments and onUploadFinished check.
	 */
	private List<Entry<Long, Integer>> mDocsToUpload;
	 
	/**
	 * Counted only on success and shown in the final dialog.
	 */
	private int mNumDocsUploaded;
	 
	public DocumentUploader(Activity activity, HashMap<Long, List<PVONavItems>> navMap)
	{
		mActivity = activity;
		 
		mNavMap = navMap;
		 
		mDocsToUpload = new ArrayList<Entry<Long, Integer>>();
		 
		mNumDocsUploaded = 0;
	}
	 
	public void beginUploadProcess()
	{
		// Both settings stay in force for the whole chain and are released only in the summary
		// branch of uploadDocuments.
		AndroidUtils.lockScreenOrientation(mActivity);
		AndroidUtils.enableKeepScreenOn(mActivity);
		 
		for(Entry<Long, List<PVONavItems>> navEntry : mNavMap.entrySet())
		{
			long customerID = navEntry.getKey();
			 
			for(PVONavItems navItem : navEntry.getValue())
			{
				// Entries follow the map's iteration order and each nav item list's order; a
				// HashMap fixes no order across customers.
				mDocsToUpload.addAll(prepareListOfDocsForUpload(customerID, navItem));
			}
		}
		 
		uploadDocuments();
	}
	 
	private List<Entry<Long, Integer>> prepareListOfDocsForUpload(long customerID, PVONavItems navItem)
	{
		List<Entry<Long, Integer>> retval = new ArrayList<Entry<Long, Integer>>();
		 
		// On Atlas, the high value and customer responsibilities report is sent as its two
		// reports. On Sirva, an inventory with pictures is replaced by the two picture sheet
		// variants.
		if(AppFunctionality.isAtlasFlavor() && navItem.getReportTypeId() == PVONavItemsUtil.LOAD_HVI_AND_CUST_RESPONSIBILITIES)
		{
			retval.add(createEntry(customerID, PVONavItemsUtil.LOAD_HIGH_VALUE));
			retval.add(createEntry(customerID, PVONavItemsUtil.HVI_CUST_RESPONSIBILITIES));
		}
		else if(AppFunctionality.isSirvaFlavor() && navItem.getReportTypeId() == PVONavItemsUtil.INVENTORY &&  
				BusinessRules.getAllImagesForCustomer(customerID).size() > 0)
		{
			retval.add(createEntry(customerID, PVONavItemsUtil.INVENTORY_NO_IMAGE_PLACEHOLDER));
			retval.add(createEntry(customerID, PVONavItemsUtil.INVENTORY_INLINE_IMAGE_PLACEHOLDER));
		}
		else
		{
			retval.add(createEntry(customerID, navItem.getReportTypeId()));
		}
		 
		// The pack per inventory report is queued right after the inventory entries, whichever
		// branch above produced them.
		if(navItem.getReportTypeId() == PVONavItemsUtil.INVENTORY && 
				AppFunctionality.autoUploadPPIAfterInventory(customerID))
		{
			retval.add(createEntry(customerID, PVONavItemsUtil.PACK_PER_INVENTORY));
		} 
		return retval;
	}
	 	 
	private Entry<Long, Integer> createEntry(long customerID, int reportTypeID)
	{
		// SimpleEntry supports setValue, which uploadDocument relies on to rewrite the type of a
		// picture sheet entry.
		return new AbstractMap.SimpleEntry<Long, Integer>(customerID, reportTypeID);
	}
	 
	private void uploadDocuments()
	{
		// An empty queue ends the chain, either after the last onUploadFinished or at once if the
		// map produced no entries.
		if(mDocsToUpload != null &&
				mDocsToUpload.size() == 0)
		{ 
			//Hide the progress dialog
			if(mDialog != null && mDialog.isShowing())
				mDialog.dismiss();
		    
			//cleanup modules
			mDocsToUpload = null;
			 
			// With no result text, no dialog appears and the orientation lock and keep-screen-on
			// stay in place.
			if(mAllResults != null && mAllResults.length() > 0)
			{
				AndroidUtils.disableKeepScreenOn(mActivity);
				AndroidUtils.unlockScreenOrientation(mActivity);
				new AlertDialog.Builder(mActivity)
				.setTitle("Upload Reports")
				.setMessage(mNumDocsUploaded + " reports were uploaded successfully.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mActivity.recreate();
					}
				})
				.show();
			} 
			return;
		} 
		// The head stays in the queue here; onUploadFinished removes it after the task reports
		// back.
		final Entry<Long, Integer> entry = mDocsToUpload.get(0);
		int currDocType = entry.getValue();
		 
		// Picture sheet variants are generated locally and need no downloaded report definition
		if(currDocType == PVONavItemsUtil.INVENTORY_NO_IMAGE_PLACEHOLDER ||
				currDocType == PVONavItemsUtil.INVENTORY_INLINE_IMAGE_PLACEHOLDER)
		{
			uploadDocument(entry);
			return;
		} 
		// A null lookup means no report definition of this type is stored in the survey database.
		if(HTMLReportDao.getHTMLReportDataForReportType(MMDatabaseHelper.getSurveyDb(), currDocType) == null)
		{
			//Report isn't in the database
			//go download it now
			downloadReportOption(entry);
		} 
		else
		{
			uploadDocument(entry);
		} 
	}
	
	private void downloadReportOption(final Entry<Long, Integer> entry)
	{
		final int currDocType = entry.getValue();
		 
		// A cancelled download counts as a failed upload, so the queue still moves on.
		new DownloadHTMLReports(mActivity, true, new DownloadHTMLReports.OnFinishedListener()
		{
			@Override
			public void onFinish()
			{ 
				uploadDocument(entry);
			}

			@Override
			public void onCancelled()
			{
				onUploadFinished(false, "The report download was cancelled.",
						BusinessRulesPVO.getNavItemForReportId(currDocType), entry.getKey());
			}
		}).execute(currDocType);
	}
  
	private void uploadDocument(Entry<Long, Integer> entry)
	{
		int currDocType = entry.getValue();
		 
		// Generation happens only when HTML reports are enabled for this activity.
		if(AppFunctionality.enableHTMLReports(mActivity))
		{
			// Looked up with the placeholder type, before the entry is rewritten below.
			final PVONavItems pvoNavItem = BusinessRulesPVO.getNavItemForReportId(currDocType);
			 
			if(currDocType == PVONavItemsUtil.INVENTORY_NO_IMAGE_PLACEHOLDER)
			{
				// The entry's type becomes 1, and the variant is carried by the nav item's image
				// display type instead: 0 for the no-image sheet, 1 for inline images. Because
				// this entry object sits in the queue, generateAndUploadReportInBackground sees
				// the change.
				entry.setValue(1);
				pvoNavItem.setImageDisplayType(0);
			} 
			else if(currDocType == PVONavItemsUtil.INVENTORY_INLINE_IMAGE_PLACEHOLDER)
			{
				entry.setValue(1);
				pvoNavItem.setImageDisplayType(1);
			}
			generateAndUploadReportInBackground(entry, pvoNavItem);
		}
	}
	 
	private void generateAndUploadReportInBackground(Entry<Long, Integer> entry, 
			final PVONavItems pvoNavItem)
	{
		// Read after uploadDocument may have rewritten it, so picture sheet entries are generated
		// as type 1.
		final int currDocType = entry.getValue();
		final long customerID = entry.getKey();
		 
		final HTMLReportGenerator generator = new HTMLReportGenerator(mActivity, 
				new Document(), mDialog, currDocType, customerID,
				pvoNavItem);
		 
		generator.beginGatheringHTMLReport(new HTMLReportGenerator.OnFinishedListener()
		{ 	 
			@Override
			public void onFinish()
			{
				// A failed close is ignored, so the upload task still starts with the generated
				// document's URL.
				try
				{
					generator.close();
				}
				catch(Exception e){}
				 
				// DocumentUploader.this is passed as the finish listener, so the task's result
				// comes back through onUploadFinished.
				new UploadDocumentAsyncTask(mActivity, DocumentUploader.this, customerID,  
						generator.getCurrentDocumentURL(), currDocType, pvoNavItem, 
						generator.supportsHTMLReports())
				.execute();
			}
		});
	}
	 
	@Override
	public void onUploadFinished(boolean success, String message,
			PVONavItems pvoNavItem, long customerID)
	{ 
		// Routing and messages use the nav item's report type rather than the queue entry's value.
		int currDocType = pvoNavItem.getReportTypeId();
		short pricingMode = BusinessRules.getCustomerPricingMode(
				MMDatabaseHelper.getSurveyDb(), customerID);
		 
		// Failures are appended to the summary but do not stop the queue.
		if(!success)
			mAllResults += "\nSend to Server encountered an issue and could not be completed." + 
					(message != null && !message.contentEquals("") ? "\nMessage: " + message : "");
		else
		{
			mNumDocsUploaded++;
			 
			// The delivery reports belong to the deliveries' dirty flag and room conditions to its
			// own. Every other report goes to the load items' flag.
			int changeDocumentID = PVOChangeTrackingDao.PVO_DATA_LOAD_ITEMS;
			if(currDocType == PVONavItemsUtil.DEL_HIGH_VALUE 
			|| currDocType == PVONavItemsUtil.DELIVERY_INVENTORY)
				changeDocumentID = PVOChangeTrackingDao.PVO_DATA_DELIVER_ITEMS;
			else if(currDocType == PVONavItemsUtil.ROOM_CONDITIONS)
				changeDocumentID = PVOChangeTrackingDao.PVO_DATA_ROOM_CONDITIONS;
			
			//Clear the data dirty flag for the matching document group
			BusinessRulesPVO.setPVODataIsDirty(false, changeDocumentID, customerID);
			
			String currReportName = pvoNavItem.getNavDescription();
			// Strips the view and print prefixes for the summary, e.g. "Print Inventory" becomes
			// "Inventory"; a null description falls back to "Report".
			currReportName = currReportName == null ? "Report" : 
					currReportName.replace("View ", "").replace("Print ", "").replace("View & Sign", "");
			 
			if(!AndroidUtils.isStringNullOrEmpty(currReportName))
			{
				mAllResults += "\n" + currReportName + " (Document " + pvoNavItem.getReportTypeId() + ") uploaded successfully!";
				 
				//Fix for atlas origin inventory/pack per inventory
				if(AppFunctionality.isAtlasFlavor() && mAllResults.contains("Origin Inventory") 
						&& pricingMode != PricingMode.CN_GOV
						&& pricingMode != PricingMode.CN_NON_GOV)
				{
					mAllResults = "Origin Inventory and Pack Per Inventory reports uploaded successfully!";
				}
			} 
			else
				mAllResults += "\nDocument " + pvoNavItem.getReportTypeId() + " uploaded successfully!";
			 
			// This assignment and the Sirva one below overwrite everything gathered so far,
			// including earlier reports' lines.
			if(pvoNavItem.getReportTypeId() == PVONavItemsUtil.LOAD_HVI_AND_CUST_RESPONSIBILITIES)
				mAllResults = "High Value Inventory and Customer Responsibilities reports uploaded successfully!";
			  
			//Sirva specific message for the inventory report
			if(pvoNavItem.getReportTypeId() == PVONavItemsUtil.INVENTORY
			&& AppFunctionality.isSirvaFlavor())  
				mAllResults = "Origin Inventory report uploaded successfully!";
			  
			//Mark the report as uploaded
			BusinessRules.setUploadedStatus(pvoNavItem, customerID, true);
		} 
		//cleanup module
		if(mDocsToUpload != null)
		{
			// Runs on success and failure alike, so every finished upload moves the queue on;
			// skipped once the queue has been cleared.
			mDocsToUpload.remove(0);
		}
		 
		//Continue with the next document
		uploadDocuments();
	}
}
