/*
 * Downloads one order's customer data from a web service in the background, parses the returned
 * XML into the survey database, and reports the outcome to a listener. doInBackground returns null
 * on success or a user-facing error message, and onPostExecute turns that into the listener's
 * success flag and message. The same XML string is parsed several times: for the customer record,
 * again for images and comments under the flavor check, and once more for receivable inventory
 * items. Customer parsing and inventory saving share one database transaction. An exception or
 * early return there ends the transaction without marking it successful, so its writes are rolled
 * back.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Log;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOReceivableItemsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOVehicleChecklistItemsDao;
import com.syrario.igcmobilemover.dataaccess.survey.CustomerDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerNote;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.kobjects.base64.Base64;
import org.xmlpull.v1.XmlPullParserException;

public class CustomerDownloadAsyncTask extends AsyncWithScreenLock<Void, Integer, String> {
	private Activity mActivity;
	private CustomerDownloadFinishedListener downloadFinishedListener;
	private String _orderNumber;
	private short _pricingMode;
	/**
	 * Forwarded to the customer parse, the initial inventory import and the receivable-item save.
	 */
	private boolean _merge;
	/**
	 * When null or empty, the driver's hauling agent is sent to the service instead.
	 */
	private String _overrideAgencyCode;
	/**
	 * Passed to the download call and stored on the customer under the flavor check; stays 0 when
	 * the constructor without a brand is used.
	 */
	private int sirvaBrand;
	
	public CustomerDownloadAsyncTask(Activity activity, CustomerDownloadFinishedListener callback, String orderNumber, short pricingMode, final String overrideAgencyCode, boolean merge) {
		super(activity, null, "Downloading Customer Data");
		this.mActivity = activity;
		this.downloadFinishedListener = callback;
		this._orderNumber = orderNumber;
		this._pricingMode = pricingMode;
		this._merge = merge;
		this._overrideAgencyCode = overrideAgencyCode;
	}
	
	public CustomerDownloadAsyncTask(Activity activity, CustomerDownloadFinishedListener callback, String orderNumber, short pricingMode, final String overrideAgencyCode, int brand, boolean merge) {
		super(activity, null, "Downloading Customer Data");
		this.mActivity = activity;
		this.downloadFinishedListener = callback;
		this._orderNumber = orderNumber;
		this._pricingMode = pricingMode;
		this._merge = merge;
		this._overrideAgencyCode = overrideAgencyCode;
		this.sirvaBrand = brand;
	}
	
	/**
	 * downloadSucceeded is true only when message is null.
	 */
	public interface CustomerDownloadFinishedListener {
		void onCustomerDownloadFinished(boolean downloadSucceeded, String message);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (this.downloadFinishedListener != null) {
			// A null result means success, so the message passed along is then null; any text is
			// an error to show.
			this.downloadFinishedListener.onCustomerDownloadFinished(result == null, result);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		PVODriver driver = BusinessRulesPVO.getPVODriver();
		final int vanlineID = MMApplication.getVanlineID();
		// If the download call throws, the method returns before this is read; the empty check
		// below catches a blank payload.
		String downloadResult = "";
		boolean downloadWSCall = false;

		try {
			// Checked first so no web call is attempted while offline.
			if (!BusinessRulesPVO.haveNetworkConnection(mActivity, true, false)) {
				return "Unable to download orders without an Internet connection.";
			}

			final String haulingAgencyCode = (this._overrideAgencyCode == null || this._overrideAgencyCode.length() <= 0)
					                                 ? driver.getHaulingAgent() : this._overrideAgencyCode;

			// When the adapter returns false, the holder contains the error text returned below
			// instead of XML.
			AtomicReference<String> receivedXml = new AtomicReference<>("");
			downloadWSCall = SyncPVODataAdapter.downloadCustomerPVOData(_orderNumber, this._pricingMode, haulingAgencyCode, vanlineID, sirvaBrand, this.mActivity, receivedXml);
			
			if (downloadWSCall == false) {
				return receivedXml.get();
			}
	
			downloadResult = receivedXml.get();
		} catch (Exception e1) {
			return "Could not download any data. An order with the Specified registration number may not exist or a connection could not be established to download order.";
		}

		// A call that reports success but yields a null or empty body is treated the same as a
		// missing order.
		if (AndroidUtils.isStringNullOrEmpty(downloadResult)) {
			return "Could not download any data. An order with the Specified registration number may not exist or a connection could not be established to download order.";
		}

		final SQLiteDatabase downloadCustomerDb = MMDatabaseHelper.getSurveyDb();

		// Checklist items are committed in their own transaction before the customer import; a
		// failure here is only logged and does not stop the import.
		if (AppFunctionality.enableMoveHQSettings(vanlineID) && driver.hasCRMSettings()) {
			try {
				downloadCustomerDb.beginTransaction();

				List<String> received = SyncPVODataAdapter.downloadPreShipChecklist(downloadCustomerDb, driver.getHaulingAgent(), this.mActivity);
				
				if (received != null && received.size() > 0) {
					PVOVehicleChecklistItemsDao.savePVOChecklistItems(downloadCustomerDb, received, driver.getHaulingAgent());
				}

				downloadCustomerDb.setTransactionSuccessful();
			} catch(final Exception ex) {
				ex.printStackTrace();
			} finally {
				downloadCustomerDb.endTransaction();
			}
		}

		int xmlOffset;
		downloadCustomerDb.beginTransaction();
		try {
			String customerXml;

			// Drops everything up to and including the XML declaration's closing "?>"; for
			// "<?xml?><c/>" indexOf gives 5, the offset becomes 7, and the parser sees "<c/>".
			if ((xmlOffset = downloadResult.indexOf("?>")) != -1 ) {
				xmlOffset += 2;
				customerXml = downloadResult.substring(xmlOffset);
			} else {
				customerXml = downloadResult;
			}

			// Writes through downloadCustomerDb inside the open transaction; returning on a null
			// customer leaves it unmarked, so the finally block rolls it back.
			final Customer customer = CustomerXML.getCustomerFromXML(downloadCustomerDb, SyncUtilMethods.getXPPFromInputStream(new StringReader(customerXml)), this.mActivity, "", _orderNumber, "survey_download", true, _merge);
			if (customer == null) {
				return "Could not download any data. An order with the Specified registration number may not exist or a connection could not be established to download order.";
			}

			// Under this flavor the brand is set and the customer saved again, then images and
			// comments are fetched; each helper reparses the same XML.
			if (AppFunctionality.isSirvaFlavor()) {
				customer.setQpdBrand(sirvaBrand);
				CustomerDao.saveCustomer(MMDatabaseHelper.getSurveyDb(), customer);
				downloadSurveyImages(customer.getCustomerId(), customerXml);
				setupComments(customer, customerXml);
			}
	
			if (downloadWSCall == true) {
				String pvoReceiveXml = "";
				ArrayList<CustomerXML.PVOInventoryItemContainer> pvoReceivableItems;
				
				int xmlOffset2;
				// Same declaration stripping as above, applied to the full response.
				if ((xmlOffset2 = downloadResult.indexOf("?>")) != -1) {
					pvoReceiveXml = downloadResult.substring(xmlOffset2 + 2);
				}
				else {
					pvoReceiveXml = downloadResult;
				}
				
				// Items are tied to the customer id just assigned by the parse.
				pvoReceivableItems = CustomerXML.getPVOReceiveFromXML(this.mActivity, SyncUtilMethods.getXPPFromInputStream(new StringReader(pvoReceiveXml)), customer.getCustomerId()); // PVO Download
				
				// The last argument is true when the raw response contains the text
				// pvo_driver_inventory; the load type and weights come from static CustomerXML
				// fields.
				boolean pvo_data_imported = CustomerXML.insertInitialPVOData(customer, _merge, CustomerXML.inventoryLoadType, CustomerXML.mproWeight, CustomerXML.sproWeight, (downloadResult.contains("pvo_driver_inventory") ? true : false));
				
				if (CustomerXML.inventoryType != null && CustomerXML.inventoryType.contains("Packer") && AppFunctionality.disablePackerInventory()) {
					// Packer inventory is disabled, so none of the received items are saved.
				} else {
					PVOReceivableItemsDao.savePVOReceiveableItems(downloadCustomerDb, pvoReceivableItems, customer.getCustomerId(), _merge);
					
					// If we're from a packer, follow that for our receiving.
					String receivedFromInventory = (CustomerXML.inventoryReceivedFromType != null && CustomerXML.inventoryReceivedFromType.length() > 0)
							                               ? CustomerXML.inventoryReceivedFromType : CustomerXML.inventoryType;
					// A non-empty received-from type takes priority over the inventory type; text
					// containing "Packer" sets type 7, text starting with "Ware" sets 6, and
					// anything else, including null, sets 3.
					if (receivedFromInventory != null && receivedFromInventory.contains("Packer")) {
						PVOReceivableItemsDao.setPVOReceivedItemsType(downloadCustomerDb, 7L, customer.getCustomerId());
					} else if (receivedFromInventory != null && receivedFromInventory.startsWith("Ware")) {
						PVOReceivableItemsDao.setPVOReceivedItemsType(downloadCustomerDb, 6L, customer.getCustomerId());
					} else {
						PVOReceivableItemsDao.setPVOReceivedItemsType(downloadCustomerDb, 3L, customer.getCustomerId());
					}

					if (CustomerXML.inventoryUnloadType != null) {
						// Maps the unload type case-insensitively: empty string to 0, ExtraPickup
						// 1, Overflow 2, SelfStorage 4, VanToVan 5, Warehouse 6, any other text 3;
						// for example "overflow" gives 2. A null type skips this update.
						PVOReceivableItemsDao.setPVOReceivedItemsUnloadType(downloadCustomerDb, (CustomerXML.inventoryUnloadType.equals("") ? 0L :
																  (CustomerXML.inventoryUnloadType.equalsIgnoreCase("ExtraPickup") ?
																				   1L :
																				   (CustomerXML.inventoryUnloadType.equalsIgnoreCase("Overflow") ?
																							    2L :
																							    (CustomerXML.inventoryUnloadType.equalsIgnoreCase("SelfStorage") ?
																										     4L
																										     : (CustomerXML.inventoryUnloadType.equalsIgnoreCase("VanToVan") ? 5L
																												                                                                           : (CustomerXML.inventoryUnloadType.equalsIgnoreCase("Warehouse") ? 6L : 3L)))))),
								                                                                customer.getCustomerId());
					}
				}
	
				// Checked after the items are saved, but returning here skips
				// setTransactionSuccessful, so those saves are rolled back too.
				if (pvo_data_imported == false) {
					return "Unable to parse data downloaded. Please contact Support.";
				}
			}

			downloadCustomerDb.setTransactionSuccessful();
		} catch(final Exception ex) {
			ex.printStackTrace();
			// Appends the exception text for support; the finally block then rolls the transaction
			// back.
			return "There was an issue reading downloaded data. Please contact Support. Error: " + ex.getMessage();
		} finally {
			downloadCustomerDb.endTransaction();
		}
		
		// Runs after the customer transaction has ended; its returned list is not used here.
		SyncPVODataAdapter.downloadPreShipChecklist(downloadCustomerDb, driver.getHaulingAgent(), this.mActivity);
		
		return null;
	}

	/**
	 * A parse error is only logged, leaving the customer without a comment note.
	 */
	private void setupComments(final Customer customer, final String downloadResult) {
		try {
			List<String> comments = CustomerXML
											.getCommentsFromXml(SyncUtilMethods.getXPPFromInputStream(new StringReader(downloadResult)));
			addCommentsToCustomer(customer.getCustomerId(), comments);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a single note with each comment followed by a newline; for comments a and b the text
	 * is "a\nb\n". An empty list still saves a note with empty text.
	 */
	private void addCommentsToCustomer(final long customerId, final List<String> comments) {
		final StringBuilder keeper = new StringBuilder();
		CustomerNote note = new CustomerNote();
		note.setCustomerId(customerId);

		for (String comment : comments) {
			keeper.append(comment).append("\n");
		}

		note.setNote(keeper.toString());
		BusinessRules.saveCustomerNote(MMDatabaseHelper.getSurveyDb(), note);
	}

	/**
	 * Downloads every image before any is saved. If parsing the ids throws, docIds stays null and
	 * nothing is saved.
	 */
	private void downloadSurveyImages(final long customerId, final String downloadResult) {
		final List<String> images = new ArrayList<>();
		List<String> docIds = null;
		try {
			docIds = CustomerXML
							 .getOpportunityImageDocumentIdsFromXml(SyncUtilMethods
									                                        .getXPPFromInputStream(new StringReader(downloadResult)));

			if (docIds.size() > 0) {
				for (String docId : docIds) {
					images.add(downloadOpportunityImage(docId));
				}
			}
		} catch (final XmlPullParserException e) {
			e.printStackTrace();
		}

		if (docIds != null) {
			for (String image : images) {
				saveSurveyImageToCustomer(customerId, image);
			}
		}
	}

	/**
	 * Decodes the Base64 text to bytes and then to a bitmap, writes it to a new time-named image
	 * file, records that path for the customer, and logs the elapsed milliseconds.
	 */
	private void saveSurveyImageToCustomer(final long customerId, final String rawImage) {
		final long time = SystemClock.elapsedRealtime();
		final byte[] imageBytes = Base64.decode(rawImage);
		final Bitmap finalPict = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		final File savePath = AndroidUtils.getNewSysTimeFilePathForImages();
		BusinessRulesPVO.saveImageToFile(finalPict, savePath);
		BusinessRules.saveSurveyImage(customerId, savePath);
		Log.e("SaveSurveyImgToCust", "Took " + (SystemClock.elapsedRealtime() - time) + "ms");
	}

	private String downloadOpportunityImage(final String docId) {
		return SyncPVODataAdapter.downloadSurveyImage(docId, this.mActivity);
	}
}
