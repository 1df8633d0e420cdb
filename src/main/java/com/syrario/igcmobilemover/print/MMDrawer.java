/*
 * Lays out a multi-page inventory PDF for one customer, at origin or at destination, on a
 * PDFWriter, using Section and Cell tables and a ReportHelper that tracks page position, stage
 * progress and sections carried over to the next page. The constructor loads the customer, driver,
 * loads, signatures and carton lists. It then runs generateInventoryReport once with writing off,
 * only to count pages, and resets the state that pass filled. A later call to
 * generateInventoryReport with a fresh writer then draws and saves the file with the right page
 * total. Within a pass, a loop picks the next report stage by comparing the helper's progress with
 * ordered stage numbers and wraps each page in a fixed header and footer, while shared fields hold
 * the current Y and remaining height that every draw method reads and advances.
 */
package com.syrario.igcmobilemover.print;

import android.content.Context;
import android.graphics.Bitmap;

import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOInventoryCartonContentsDao;
import com.syrario.igcmobilemover.dataaccess.pvo.PVOUnLoadDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.CustomerNote;
import com.syrario.igcmobilemover.datamodel.Location;
import com.syrario.igcmobilemover.datamodel.pvo.PVODescriptions;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryCartonContent;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemComment;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemLocations;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;
import com.syrario.igcmobilemover.datamodel.pvo.PVOSignatures;
import com.syrario.igcmobilemover.datamodel.pvo.PVOUnload;
import com.syrario.igcmobilemover.print.Cell.Alignment;
import com.syrario.igcmobilemover.print.Cell.Border;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;
import com.syrario.igcmobilemover.datamodel.PricingMode;

/**
 * Holds all layout state as fields, so one instance lays out one report; the constructor's reset
 * block lists the fields that must be cleared between the counting pass and the writing pass.
 */
public class MMDrawer {

	/**
	 * Stage numbers in print order. The helper's doc progress holds the last finished stage, and
	 * each branch of generateInventoryReport runs only while progress is below its number, so
	 * changing these values changes the order of the report.
	 */
	private static final int MPRO_ITEMS = 1;
	private static final int SPRO_ITEMS = 2;
	private static final int PACKER_INVENTORY_HV = 3;
	private static final int PACKER_INVENTORY = 4;
	private static final int PACKER_INVENTORY_COUNTS = 5;
	private static final int PACKER_INVENTORY_MISSING = 6;
	private static final int INVENTORY_ITEMS_HV = 7;
	private static final int INVENTORY_ITEMS = 8;
	private static final int INVENTORY_ITEMS_MISSING = 9;
	private static final int ITEMS_ADDED_AFTER_SIG = 10;
	private static final int DELIVERY_SUMMARY_END = 11;
	private static final int DECLINE_CHECKOFF_WAIVER = 12;
	private static final int PRINT_BLANK_PAGE = 13;
	private static final int CARTON_SUMMARY = 14;

	/**
	 * Dereferenced without null checks in the header, details and footer, so the customer record
	 * must exist for customerId.
	 */
	private Customer cust;
	/**
	 * May be null; every use checks it, and with no driver the damage text shows codes rather than
	 * words.
	 */
	private PVODriver driver;
	private PVOInventoryData data;
	private List<PVOLoad> loads;
	/**
	 * Only drawn when non-null; the constructor and printHeader scale it before placing it.
	 */
	private Bitmap vanlineBmp;
	/**
	 * Null or with an empty file name means no origin signature image; its date still fills the
	 * footer whenever the record exists.
	 */
	private PVOSignatures origCustSig;
	private Bitmap origCustSigBmp;
	private PVOSignatures destCustSig;
	private Bitmap destCustSigBmp;
	/**
	 * Non-null turns on the waiver stages at destination and the waiver room left by spacer lines.
	 */
	private PVOSignatures declineCheckOff;
	private Bitmap driverSigBmp;
	/**
	 * Zero throughout the counting pass, so its pages show 0 as the total; set once at the end of
	 * that pass and read by printCustomerDetails in the writing pass.
	 */
	private int totalPages = 0;
	/**
	 * Zero means the footer has not been measured yet in this pass; initializePage measures it on
	 * its first call.
	 */
	private int footerHeight = 0;
	private int currentPageY;
	/**
	 * Y of the next thing to draw, growing down the page from 20; kept in step with the helper by
	 * updateCurrentPageY.
	 */
	private int leftCurrentPageY;
	private long customerId = -1;
	/**
	 * Height still free above the footer; each draw subtracts what it used and passes the rest to
	 * drawSection as its limit.
	 */
	private int remainingHeight;
	/**
	 * Last draw result shared between methods; -1 and -2 mean a section did not fit and was queued
	 * for the next page.
	 */
	private int drawnHeight;
	private boolean isDestination = false;
	private ReportHelper helper;
	private List<PVOInventoryItem> cpItems;
	private List<PVOInventoryItem> pboItems;
	private List<PVOInventoryItem> crateItems;
	/**
	 * When true after a stage, the rest of the page is filled with column lines and the page is
	 * closed, so the next stage starts on a new page.
	 */
	private boolean fillPageWithLines = false;
	/**
	 * False during the counting pass; images are only added to the writer and the file is only
	 * saved when true.
	 */
	private boolean writeToPDF = false;
	/**
	 * Keeps writePDFToFile from running twice on the same object.
	 */
	private boolean pdfWritten = false;
	private int mproItemCount = 0;
	private int sproItemCount = 0;
	private int allOtherItemCount = 0;
	/**
	 * Packer initials to item counts; null or empty skips the packer counts stage.
	 */
	private HashMap<String,Integer> packersInvInitialCounts;
	/**
	 * True only while the after-signature stage draws, which keeps the origin customer signature
	 * image out of those footers.
	 */
	private boolean printingItemsInventoriedAfterSig = false;
	/**
	 * Filled by printItems at origin with rows it holds back, then printed by
	 * printAddedAfterSigInventory after the load rows.
	 */
	private List<PVOInventoryItem> addedAfterSigItems;
	private boolean showCodesInDamageReport = false;
	/**
	 * Last row added by printItems; its lot decides whether the next items section repeats the lot
	 * row, and setting it to null forces one.
	 */
	private PVOInventoryItem lastPrintedItem;
	/**
	 * Stays true until some stage prints; the stages read it to decide whether they must draw page
	 * headers themselves.
	 */
	private boolean printBlankPage = true;
	/**
	 * Filled by printItems at destination with undelivered, unvoided packer rows, then printed by
	 * the packer missing stage.
	 */
	private List<PVOInventoryItem> missingPackerItems;
	/**
	 * Same as missingPackerItems for rows from the other loads.
	 */
	private List<PVOInventoryItem> missingInventoryItems;
	/**
	 * Item sections whose rows may appear on the current page; printFooter reads them and endPage
	 * drops those fully drawn.
	 */
	private List<TrackItemsSection> footerTrackItemSections;

	/**
	 * Loads all data the report needs from the survey database, prepares the signature bitmaps,
	 * then runs a full layout pass with writeToPDF false on a throwaway A4 writer so totalPages is
	 * known before anything is drawn for real. Afterwards it resets the fields that pass filled or
	 * consumed, leaving the object ready for a writing pass. Loads, carton lists and item counts
	 * are kept, since the counting pass only reads them.
	 */
	public MMDrawer(Context context, long customerId, boolean isDestination) {
		helper = new ReportHelper();
		footerTrackItemSections = new ArrayList<TrackItemsSection>();
		this.customerId = customerId;
		this.isDestination = isDestination;
		cust = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), this.customerId);
		driver = BusinessRulesPVO.getPVODriver(MMDatabaseHelper.getSurveyDb());
		data = BusinessRulesPVO.getPVOInventoryData(MMDatabaseHelper.getSurveyDb(), customerId);
		// Loads are looked up by the customer ID stored in the inventory data, so that data record
		// must exist.
		loads = BusinessRulesPVO.getPVOLoads(MMDatabaseHelper.getSurveyDb(), data.getCustomerID());
		// An empty list lets printItems loop over loads without a null check; with no loads each
		// item section gets no rows.
		if (loads == null) {
			loads = new ArrayList<PVOLoad>();
		}
		// Codes are shown, rather than looked up as words, when there is no driver record or the
		// driver asks for codes; this also decides whether printHeaderSections adds the symbols
		// legend.
		showCodesInDamageReport = (driver == null || driver.getUseCodesInDamageReport());

		// Scales the logo to 200 points wide unless that makes it taller than 100, in which case
		// it is scaled to 100 tall. For example 400x100 gives factor 0.5 and 200x50, while 100x100
		// gives factor 2, a height of 200, so the factor becomes 1.0 and the size stays 100x100.
		if (cust.getPricingMode() == PricingMode.INTERSTATE) {
			if (vanlineBmp != null) {
				double resizeFactor = 200.0 / vanlineBmp.getWidth();
				if ((vanlineBmp.getHeight() * resizeFactor) > 100)
					resizeFactor = 100.0 / vanlineBmp.getHeight();
				vanlineBmp = ReportHelper.prepareBitmapForReport(vanlineBmp,
						(int) (vanlineBmp.getWidth() * resizeFactor), (int) (vanlineBmp.getHeight() * resizeFactor));
			}
		}

		origCustSig = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), PVONavItemsUtil.PVO_SIGNATURE_TYPE_ORG_INVENTORY, customerId);
		// The image is loaded only when a signature row exists with a non-empty file name; the
		// bitmap stays null when the file cannot be read, and printFooter checks both before
		// placing it.
		if (origCustSig != null && !origCustSig.getFileName().isEmpty()) {
			origCustSigBmp = BusinessRulesPVO.getImageFromFile(origCustSig.getFileName());
			if (origCustSigBmp != null)
				origCustSigBmp = ReportHelper.prepareBitmapForReport(origCustSigBmp, 300, 150);
		}
		destCustSig = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), PVONavItemsUtil.PVO_SIGNATURE_TYPE_DEST_INVENTORY, customerId);
		if (destCustSig != null && !destCustSig.getFileName().isEmpty()) {
			destCustSigBmp = BusinessRulesPVO.getImageFromFile(destCustSig.getFileName());
			if (destCustSigBmp != null)
				destCustSigBmp = ReportHelper.prepareBitmapForReport(destCustSigBmp, 300, 150);
		}
		
		// Kept as a record only; its image is read from its file each time
		// printDeclineCheckoffWaiver draws in the writing pass.
		declineCheckOff = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), PVONavItemsUtil.PVO_SIGNATURE_TYPE_DELIVER_ALL, customerId);
		
		// When present, this bitmap also makes printFooter fill today's date into the carrier date
		// cells.
		driverSigBmp = BusinessRulesPVO.getDriverSignatureBitmap();
		if (driverSigBmp != null)
			driverSigBmp = ReportHelper.prepareBitmapForReport(driverSigBmp, 300, 150);

		// These three lists feed printPackingSummaries and also decide whether the report ends
		// with a summary page at all.
		cpItems = BusinessRulesPVO.getPVOInventoryCPItems(MMDatabaseHelper.getSurveyDb(), customerId);
		pboItems = BusinessRulesPVO.getPVOInventoryPBOItems(MMDatabaseHelper.getSurveyDb(), customerId);
		crateItems = BusinessRulesPVO.getPVOInventoryCrateItems(MMDatabaseHelper.getSurveyDb(), customerId);
		// These counts gate the stages: MPRO and SPRO need a positive count of their own, and
		// every packer and load stage needs allOtherItemCount above zero.
		mproItemCount = BusinessRulesPVO.getMproItemsCount(customerId);
		sproItemCount = BusinessRulesPVO.getSproItemsCount(customerId);
		allOtherItemCount = BusinessRulesPVO.getNonMproSproItemsCount(customerId);
		packersInvInitialCounts = BusinessRulesPVO.getPackersInventoryInitialCounts(customerId);

		// First pass through to get total pages for inventory report
		writeToPDF = false;
		// The counting pass lays out onto this writer and never saves it; only the page count it
		// reaches is kept in totalPages.
		PDFWriter writer = new PDFWriter(595, 842); // A4 210 × 297 mm,
													// 8.27 × 11.69 inches,
													// 595 × 842 points
		generateInventoryReport(writer);

		// Reset state for the pass that writes out the PDF
		writeToPDF = true;
		// A fresh helper restarts doc progress, page Y, end of document and carried sections, so
		// the writing pass walks the same stages from the start.
		helper = new ReportHelper();
		// Deferred and missing lists start empty again, because printItems refills them while it
		// draws the same stages in the writing pass.
		addedAfterSigItems = null;
		lastPrintedItem = null;
		// Zero makes the first initializePage of the writing pass measure the footer again instead
		// of starting a new page.
		footerHeight = 0;
		// Sections from the counting pass belong to the discarded writer and would otherwise feed
		// their item numbers into the new footers.
		footerTrackItemSections = new ArrayList<TrackItemsSection>();
		printBlankPage = true;
		missingPackerItems = null;
		missingInventoryItems = null;
	}

	/**
	 * Runs one full layout pass, page by page, until the helper reports end of document, then
	 * saves the PDF in the writing pass or records the page count in the counting pass. Each loop
	 * turn first finishes sections carried from the previous page, then runs the first stage whose
	 * number is above the helper's progress and whose condition holds; nearly every branch ends
	 * with continue, so the next turn checks again from the top. A draw result of -1 or -2 means
	 * the section was queued for the next page. Always returns null.
	 */
	public String generateInventoryReport(PDFWriter writer) {
		// Passed to printSpacerLines to make the column lines stop short and leave room for the
		// waiver block.
		boolean flag = false;
		// Set when the delivery summary page ended, so the waiver starts a new page
		boolean waiverOnNewPage = false;

		while (!helper.getEndOfDoc()) { // We're going to continue
										// printing until we reach the end
										// of the document. *
			// Do we have any sections that didn't finish past the header on the
			// previous page?
			boolean hasSectionsFromPreviousPage = helper.hasSectionsFromPreviousPage();
			if (hasSectionsFromPreviousPage) {
				// If so, initialize the next page.
				printHeaderSections(writer);
				updateCurrentPageY(); // Adjust values across pages
			}
			// Finish up any sections that we didn't get through yet on
			// the previous page *
			if (helper.finishSectionsFromPreviousPage(writer, remainingHeight) == false) {
				drawnHeight = -1; // Since the previous (partial) section didn't
									// finish on this page, proceed to the next
									// page
				// If we printed rows on this page, check and see if we should
				// end
				// the page anyway. We do this if we're printing items to the
				// very
				// end of the page, or if we used a page break.
				if (fillPageWithLines
						|| (helper.getLastPrintedSection() != null && helper.getLastPrintedSection()
								.rowWasPageBreakRow(helper.getLastPrintedSection().resumeRow - 1))) {
					// Only while the waiver stage is under way at destination with a waiver
					// signature do the lines stop short to leave room for it.
					if (isDestination && helper.getDocProgress() == DECLINE_CHECKOFF_WAIVER && declineCheckOff != null)
						flag = true;
					else
						flag = false;
					printSpacerLines(writer, flag);
				}
				endPage(writer); // write page footer
				continue;
			} else { // The previous section finished! Let's see if that happens
						// to put us at the end of the page
				if (hasSectionsFromPreviousPage) {
					// Once the carried rows are done, the stage in progress is set back to the
					// finished progress before new stages are checked.
					helper.setTempDocProgress(helper.getDocProgress());
					updateCurrentPageY(); // Adjust values across pages
					// Recomputes the space left after the carried rows: page height less the
					// 20-point bottom margin and the footer, less the Y reached. For example 842 -
					// 20 - 150 - 400 leaves 272.
					remainingHeight = (writer.getPageHeight() - 20 - footerHeight);
					remainingHeight = remainingHeight - leftCurrentPageY;
					// Even though the carried section finished, the page is closed with lines if
					// filling was asked for or its last drawn row was a page break row.
					if (fillPageWithLines
							|| (helper.getLastPrintedSection() != null && helper.getLastPrintedSection()
									.rowWasPageBreakRow(helper.getLastPrintedSection().resumeRow - 1))) {
						if (isDestination && helper.getDocProgress() == DECLINE_CHECKOFF_WAIVER && declineCheckOff != null)
							flag = true;
						else
							flag = false;
						printSpacerLines(writer, flag);
						endPage(writer);
						continue;
					}
				}
			}
			// Cleared before each stage check so a value left by an earlier branch cannot close
			// the page for the next stage.
			fillPageWithLines = false;

			// See if there are any MPRO items to print
			if (helper.getDocProgress() < MPRO_ITEMS && mproItemCount > 0) {
				printBlankPage = false;

				printHeaderSections(writer);
				// The stage in progress is marked before drawing; setDocProgress runs only after
				// the section has drawn completely.
				helper.setTempDocProgress(MPRO_ITEMS);
				// On -1 or -2 printItems has already queued the remaining rows, which the next
				// turn resumes at the top of a new page.
				drawnHeight = printItems(writer, MPRO_ITEMS);
				if (drawnHeight == -1 || drawnHeight == -2) {
					// Only -2 is followed by spacer lines here; on -1 the page is closed as it
					// stands.
					if (drawnHeight == -2)
						printSpacerLines(writer);
					// When the page that gets the carried rows must also end with them,
					// lastPrintedItem is cleared so the next items section repeats its lot row.
					fillPageWithLines = shouldFillPageWithLines(MPRO_ITEMS);
					if (fillPageWithLines)
						lastPrintedItem = null;
					endPage(writer);
					continue;
				}
				// A finished section leaves the page open so the next stage continues below it,
				// unless shouldFillPageWithLines says the page must end here.
				helper.setDocProgress(MPRO_ITEMS);
				fillPageWithLines = shouldFillPageWithLines(MPRO_ITEMS);
				if (fillPageWithLines) {
					lastPrintedItem = null;
					printSpacerLines(writer);
					endPage(writer);
				}
				continue;
			}
			fillPageWithLines = false;

			// See if there are any SPRO items to print
			if (helper.getDocProgress() < SPRO_ITEMS && sproItemCount > 0) {
				printBlankPage = false;

				// The following prevents printing a duplicate header if MPRO
				// items were previously printed
				if (mproItemCount == 0)
					printHeaderSections(writer);
				helper.setTempDocProgress(SPRO_ITEMS);
				drawnHeight = printItems(writer, SPRO_ITEMS);
				if (drawnHeight == -1 || drawnHeight == -2) {
					if (drawnHeight == -2)
						printSpacerLines(writer);
					fillPageWithLines = shouldFillPageWithLines(SPRO_ITEMS);
					if (fillPageWithLines)
						lastPrintedItem = null;
					endPage(writer);
					continue;
				}
				helper.setDocProgress(SPRO_ITEMS);
				fillPageWithLines = shouldFillPageWithLines(SPRO_ITEMS);
				if (fillPageWithLines) {
					lastPrintedItem = null;
					printSpacerLines(writer);
					endPage(writer);
				}
				continue;
			}
			fillPageWithLines = false;

			// See if there are any high value packer items to print
			if (helper.getDocProgress() < PACKER_INVENTORY_HV && packersInventoryHasHighValueItems() && allOtherItemCount > 0) {
				// Headers, and with them a new page, are drawn only if nothing has printed yet;
				// otherwise the rows continue under the previous stage.
				if (printBlankPage) {
					printHeaderSections(writer);
				}
				printBlankPage = false;

				helper.setTempDocProgress(PACKER_INVENTORY_HV);
				drawnHeight = printItems(writer, PACKER_INVENTORY_HV);
				if (drawnHeight == -1 || drawnHeight == -2) {
					if (drawnHeight == -2)
						printSpacerLines(writer);
					fillPageWithLines = shouldFillPageWithLines(PACKER_INVENTORY_HV);
					if (fillPageWithLines)
						lastPrintedItem = null;
					endPage(writer);
					continue;
				}
				helper.setDocProgress(PACKER_INVENTORY_HV);
				fillPageWithLines = shouldFillPageWithLines(PACKER_INVENTORY_HV);
				if (fillPageWithLines) {
					lastPrintedItem = null;
					printSpacerLines(writer);
					endPage(writer);
				}
				continue;
			}
			fillPageWithLines = false;

			// See if there are any non-high value packer items to print
			if (helper.getDocProgress() < PACKER_INVENTORY && packersInventoryHasNonHighValueItems() && allOtherItemCount > 0) {
				// The following prevents printing a duplicate header if high
				// value items were previously printed
				if (printBlankPage || !packersInventoryHasHighValueItems()) {
					// printHeaderSections starts a new page, so plain packer rows begin on their
					// own page unless they follow packer high-value rows.
					printHeaderSections(writer);
				}
				printBlankPage = false;

				helper.setTempDocProgress(PACKER_INVENTORY);
				drawnHeight = printItems(writer, PACKER_INVENTORY);
				if (drawnHeight == -1 || drawnHeight == -2) {
					if (drawnHeight == -2)
						printSpacerLines(writer);
					fillPageWithLines = shouldFillPageWithLines(PACKER_INVENTORY);
					if (fillPageWithLines)
						lastPrintedItem = null;
					endPage(writer);
					continue;
				}
				helper.setDocProgress(PACKER_INVENTORY);
				fillPageWithLines = shouldFillPageWithLines(PACKER_INVENTORY);
				if (fillPageWithLines) {
					lastPrintedItem = null;
					printSpacerLines(writer);
					endPage(writer);
				}
				continue;
			}
			fillPageWithLines = false;

			// Display counts of items for packer inventory
			if (helper.getDocProgress() < PACKER_INVENTORY_COUNTS && packersInvInitialCounts != null && packersInvInitialCounts.size() > 0) {
				// The counts line prints below the packer rows. Unlike the stages above, this
				// branch has no continue, so after it the remaining stage checks run in the same
				// loop turn.
				printBlankPage = false;
				helper.setTempDocProgress(PACKER_INVENTORY_COUNTS);
				// Returns 0 when every count is zero, which this branch treats as finished.
				drawnHeight = printPackerInventoryCounts(writer);
				if (drawnHeight == -1 || drawnHeight == -2) {
					if (drawnHeight == -2)
						printSpacerLines(writer);
					fillPageWithLines = shouldFillPageWithLines(PACKER_INVENTORY_COUNTS);
					if (fillPageWithLines)
						lastPrintedItem = null;
					endPage(writer);
					continue;
				} else {
					helper.setDocProgress(PACKER_INVENTORY_COUNTS);
					fillPageWithLines = shouldFillPageWithLines(PACKER_INVENTORY_COUNTS);
					if (fillPageWithLines) {
						lastPrintedItem = null;
						printSpacerLines(writer);
						endPage(writer);
					}
				}
			}
			fillPageWithLines = false;

			// At destination, see if there are any missing packer items to
			// print.
			if (helper.getDocProgress() < PACKER_INVENTORY_MISSING && isDestination && missingPackerItems != null && missingPackerItems.size() > 0) {
				// Missing packer rows exist only at destination and are collected by printItems
				// while the packer stages draw, so those stages must run first in the same pass.
				printBlankPage = false;

				helper.setTempDocProgress(PACKER_INVENTORY_MISSING);
				drawnHeight = printMissingItems(writer, PACKER_INVENTORY_MISSING, missingPackerItems);
				if (drawnHeight == -1 || drawnHeight == -2) {
					if (drawnHeight == -2)
						printSpacerLines(writer);
					fillPageWithLines = shouldFillPageWithLines(PACKER_INVENTORY_MISSING);
					if (fillPageWithLines)
						lastPrintedItem = null;
					endPage(writer);
					continue;
				}
				helper.setDocProgress(PACKER_INVENTORY_MISSING);
				fillPageWithLines = shouldFillPageWithLines(PACKER_INVENTORY_MISSING);
				if (fillPageWithLines) {
					lastPrintedItem = null;
					printSpacerLines(writer);
					endPage(writer);
				}
				continue;
			}
			fillPageWithLines = false;

			// See if there are any high value items to print
			if (helper.getDocProgress() < INVENTORY_ITEMS_HV && loadHasHighValueItems() && allOtherItemCount > 0) {
				if (printBlankPage) {
					printHeaderSections(writer);
				}
				printBlankPage = false;

				helper.setTempDocProgress(INVENTORY_ITEMS_HV);
				drawnHeight = printItems(writer, INVENTORY_ITEMS_HV);
				if (drawnHeight == -1 || drawnHeight == -2) {
					if (drawnHeight == -2)
						printSpacerLines(writer);
					fillPageWithLines = shouldFillPageWithLines(INVENTORY_ITEMS_HV);
					endPage(writer);
					continue;
				}
				helper.setDocProgress(INVENTORY_ITEMS_HV);
				fillPageWithLines = shouldFillPageWithLines(INVENTORY_ITEMS_HV);
				if (fillPageWithLines) {
					printSpacerLines(writer);
					endPage(writer);
				}
				continue;
			}
			fillPageWithLines = false;

			// See if there are any non-high value items to print
			if (helper.getDocProgress() < INVENTORY_ITEMS && loadHasNonHighValueItems() && allOtherItemCount > 0) {
				// The following prevents printing a duplicate header if
				// items were previously printed
				if (printBlankPage) {
					// Headers only when nothing printed before; otherwise the plain load rows
					// follow directly on the current page.
					printHeaderSections(writer);
				}
				printBlankPage = false;

				helper.setTempDocProgress(INVENTORY_ITEMS);
				drawnHeight = printItems(writer, INVENTORY_ITEMS);
				if (drawnHeight == -1 || drawnHeight == -2) {
					if (drawnHeight == -2)
						printSpacerLines(writer);
					fillPageWithLines = shouldFillPageWithLines(INVENTORY_ITEMS);
					endPage(writer);
					continue;
				}
				helper.setDocProgress(INVENTORY_ITEMS);
				fillPageWithLines = shouldFillPageWithLines(INVENTORY_ITEMS);
				if (fillPageWithLines) {
					printSpacerLines(writer);
					endPage(writer);
				}
				continue;
			}
			fillPageWithLines = false;

			// See if there are any missing items to print
			if (helper.getDocProgress() < INVENTORY_ITEMS_MISSING && isDestination && missingInventoryItems != null
					&& missingInventoryItems.size() > 0) {
				// Missing load rows are gathered while INVENTORY_ITEMS draws, so they print after
				// all delivered rows.
				printBlankPage = false;

				helper.setTempDocProgress(INVENTORY_ITEMS_MISSING);
				drawnHeight = printMissingItems(writer, INVENTORY_ITEMS_MISSING, missingInventoryItems);
				if (drawnHeight == -1 || drawnHeight == -2) {
					if (drawnHeight == -2)
						printSpacerLines(writer);
					fillPageWithLines = shouldFillPageWithLines(INVENTORY_ITEMS_MISSING);
					endPage(writer);
					continue;
				}
				helper.setDocProgress(INVENTORY_ITEMS_MISSING);
				fillPageWithLines = shouldFillPageWithLines(INVENTORY_ITEMS_MISSING);
				if (fillPageWithLines) {
					printSpacerLines(writer);
					endPage(writer);
				}
				continue;
			}
			fillPageWithLines = false;

			// At origin see if there are any items inventoried after signature
			// to print
			if (helper.getDocProgress() < ITEMS_ADDED_AFTER_SIG && !isDestination && addedAfterSigItems != null && addedAfterSigItems.size() > 0) {
				// At origin, rows inventoried after the signature were held back by printItems and
				// are printed here, starting a page of their own.
				printBlankPage = false;

				printingItemsInventoriedAfterSig = true;
				// Setting this beforehand lets any page closed while the block overflows also end
				// with lines.
				fillPageWithLines = true; // Items added after signature are
											// always followed by a new page.
				printHeaderSections(writer);

				helper.setTempDocProgress(ITEMS_ADDED_AFTER_SIG);
				drawnHeight = printAddedAfterSigInventory(writer);
				if (drawnHeight == -1 || drawnHeight == -2) {
					if (drawnHeight == -2)
						printSpacerLines(writer);
					endPage(writer);
					continue;
				}
				helper.setDocProgress(ITEMS_ADDED_AFTER_SIG);
				// After the block completes, the rest of its last page is filled with lines and
				// closed.
				printSpacerLines(writer);
				endPage(writer);
				printingItemsInventoriedAfterSig = false;
				continue;
			}
			// Cleared here too, so footers of later stages get the origin signature image back.
			printingItemsInventoriedAfterSig = false;
			fillPageWithLines = false;

			// At destination, see if we need to print the Delivery Summary
			// section.
			if (helper.getDocProgress() < DELIVERY_SUMMARY_END && isDestination) {
				// The summary starts a page only when nothing has printed yet; otherwise it is a
				// single row under the last rows.
				if (printBlankPage) {
					printBlankPage = false;
					printHeaderSections(writer);
				}
				helper.setTempDocProgress(DELIVERY_SUMMARY_END);
				drawnHeight = printDeliverySummaryItems(writer);
				if (drawnHeight == -1 || drawnHeight == -2) {
					endPage(writer);
					continue;
				}
				
				helper.setDocProgress(DELIVERY_SUMMARY_END);
				// The estimated waiver height decides whether the waiver fits under the summary.
				// With 120 points left and a 90-point estimate, flag is true, the lines stop 90
				// points short and the page stays open; with 60 points left the page is closed and
				// the waiver moves to a new page.
				int declineHeight; 
				if (declineCheckOff == null)
					declineHeight = 0;
				else
					declineHeight = printDeclineCheckoffWaiver(writer, declineCheckOff, true);
				flag = declineCheckOff != null && declineHeight < remainingHeight;
				printSpacerLines(writer, flag);
				if (!flag) {
					endPage(writer);
					// Tells the waiver stage to draw fresh headers and lines, since it now starts
					// a page.
					waiverOnNewPage = true;
				}
				continue;
			}
			fillPageWithLines = false;

			// At destination, see if we need to print the decline checkoff
			// waiver.
			if (helper.getDocProgress() < DECLINE_CHECKOFF_WAIVER && isDestination && declineCheckOff != null) {
				// Clearing this keeps the blank-page stage from adding another page after the
				// waiver.
				if (printBlankPage) {
					printBlankPage = false;
				}
				// On a new page the headers and column lines come first, with the lines stopping
				// short of the waiver's estimated height.
				if (waiverOnNewPage) {
					printHeaderSections(writer);
					printSpacerLines(writer, true);
				}
				helper.setTempDocProgress(DECLINE_CHECKOFF_WAIVER);
				// The value returned here is not checked; the waiver page is closed right after it
				// is drawn.
				drawnHeight = printDeclineCheckoffWaiver(writer, declineCheckOff);
				helper.setDocProgress(DECLINE_CHECKOFF_WAIVER);
				endPage(writer);
				continue;
			}

			// This deals with the case where we need to print a blank page.
			// i.e. if we've skipped printing of all items to this point.
			// (this occurs in the case of an empty inventory)
			if (helper.getDocProgress() < PRINT_BLANK_PAGE && printBlankPage) {
				// Reached only at origin, because at destination the summary stage always clears
				// printBlankPage; it yields one header page of empty column lines, as for an empty
				// inventory.
				printHeaderSections(writer);
				fillPageWithLines = true;
				helper.setDocProgress(PRINT_BLANK_PAGE);
				printSpacerLines(writer);
				endPage(writer);
				continue;
			}
			fillPageWithLines = false;

			// See if there are any carton summary items to print
			if ((cpItems != null && cpItems.size() > 0) || (pboItems != null && pboItems.size() > 0) || (crateItems != null && crateItems.size() > 0)) {
				if (helper.getDocProgress() < CARTON_SUMMARY) {
					// The summary always starts a new page with its own headers.
					printHeaderSections(writer);
					fillPageWithLines = false;
					helper.setTempDocProgress(CARTON_SUMMARY);
					drawnHeight = printPackingSummaries(writer);
					if (drawnHeight == -1 || drawnHeight == -2) {
						endPage(writer);
						continue;
					}
					// End of document is set before endPage so endPage does not move on to a
					// further page.
					helper.setDocProgress(CARTON_SUMMARY);
					helper.setEndOfDoc(true);
					endPage(writer);
					continue;
				}
			} else {
				helper.setEndOfDoc(true);
				continue;
			}
			// Reached when carton lists exist but the summary stage is already past, for instance
			// after its carried rows finished at the top of the loop; the page is closed and the
			// pass ends.
			helper.setEndOfDoc(true);
			endPage(writer);
		}
		
		// The file is saved only in the writing pass and only once per object.
		if (writeToPDF && !pdfWritten) {
			writer.writePDFToFile();
			pdfWritten = true;
		} else if (!writeToPDF && totalPages == 0) {
			totalPages = writer.getPages().getNumPages();
		}
		
		return null;
	}


	/**
	 * Decides whether, after a section finishes, the rest of the page should be filled with lines
	 * and closed. Some sections are first mapped to the section whose rule applies, returning
	 * false early when more rows of the same group will follow; sections with no rule return
	 * false. For example, at origin INVENTORY_ITEMS_HV with no plain load rows and no missing rows
	 * maps to INVENTORY_ITEMS and returns true, while at destination the same case returns false.
	 */
	private boolean shouldFillPageWithLines(int section) {
		boolean printingMissingItems = false;
		int nextSection = section;
		
		switch (section) {
			case PACKER_INVENTORY_HV:
				if (packersInventoryHasNonHighValueItems())
					return false;				
				if (isDestination && (missingPackerItems != null && missingPackerItems.size() > 0))
					return false;
				nextSection = PACKER_INVENTORY_COUNTS;
				break;
			// Missing packer rows use the counts rule, but with the flag set the check for pending
			// missing rows is skipped, since they are the rows just printed.
			case PACKER_INVENTORY_MISSING:
				nextSection = PACKER_INVENTORY_COUNTS;
				printingMissingItems = true;
				break;
			case INVENTORY_ITEMS_HV:
				if (loadHasNonHighValueItems())
					return false;				
				if (isDestination && (missingInventoryItems != null && missingInventoryItems.size() > 0))
					return false;
				nextSection = INVENTORY_ITEMS;
				break;
			case INVENTORY_ITEMS_MISSING:
				nextSection = INVENTORY_ITEMS;
				printingMissingItems = true;
				break;
			default:
				break;
		}
		
		switch (nextSection) {
		case MPRO_ITEMS:
			// MPRO fills its page only at origin when no SPRO or other rows follow.
			return !isDestination && sproItemCount == 0 && allOtherItemCount == 0;
		case SPRO_ITEMS:
			return !isDestination && allOtherItemCount == 0;
		case PACKER_INVENTORY_COUNTS:
			// At destination with missing packer rows still to print, the page stays open so they
			// follow directly.
			if (!printingMissingItems && isDestination && (missingPackerItems != null && missingPackerItems.size() > 0))
				return false;				
			// At destination the page closes only if load rows follow; with none, the delivery
			// summary can share the page.
			if (isDestination)
				return loadHasHighValueItems() || loadHasNonHighValueItems();
			return true;
		case INVENTORY_ITEMS:
			if (!printingMissingItems && isDestination && (missingInventoryItems != null && missingInventoryItems.size() > 0))
				return false;
			// At destination the page stays open so missing rows or the delivery summary follow
			// below.
			return !isDestination;
		default:
			return false;
		}
	}
	
	/**
	 * Draws the footer, then drops tracked sections whose rows are all drawn, so later footers
	 * list only rows from sections still in progress or added later. The order matters: the footer
	 * reads the drawn rows of those same sections before they are dropped. The helper moves to the
	 * next page unless the document has ended.
	 */
	private void endPage(PDFWriter writer) {
		printPageFooter(writer);
		
		if (footerTrackItemSections != null && footerTrackItemSections.size() > 0) {
			List<TrackItemsSection> finishedSections = new ArrayList<TrackItemsSection>();
			for (TrackItemsSection trackItemSection : footerTrackItemSections) {
				if (trackItemSection.donePrintingItems())
					finishedSections.add(trackItemSection);
			}
			if (finishedSections.size() > 0)
				footerTrackItemSections.removeAll(finishedSections);
		}
		
		if (!helper.getEndOfDoc()) {
			helper.moveToNextPage();
		}
	}

	/**
	 * The first call in a pass only measures the footer, without drawing it or starting a page;
	 * later calls start and prepare a new page. Either way the usable height is the page height
	 * less 40 points of margins and the footer, e.g. 842 - 40 - 150 = 652, with the next row at Y
	 * 20.
	 */
	private void initializePage(PDFWriter writer) {
		if (footerHeight == 0) {
			footerHeight = printFooter(writer, false);
		} else {
			helper.newPage(writer);
			helper.preparePage();
		}
		remainingHeight = writer.getPageHeight() - 40 - footerHeight;
		leftCurrentPageY = 20;
	}

	/**
	 * Starts a page and draws its fixed top: title band, customer and address rows, the symbols
	 * legend when codes are shown, and the column headers, each advancing the shared Y. Any part
	 * that does not fit ends the page.
	 */
	private void printHeaderSections(PDFWriter writer) {
		initializePage(writer);
		
		drawnHeight = printHeader(writer);
		if (drawnHeight == -1 || drawnHeight == -2) {
			endPage(writer);
		}

		drawnHeight = printCustomerDetails(writer);
		if (drawnHeight == -1 || drawnHeight == -2) {
			endPage(writer);
		}
		
		if (showCodesInDamageReport) {
			drawnHeight = printSymbols(writer);
			if (drawnHeight == -1 || drawnHeight == -2) {
				endPage(writer);
			}
		}

		drawnHeight = printInventoryHeaders(writer);
		if (drawnHeight == -1 || drawnHeight == -2) {
			endPage(writer);
		}
	}

	/**
	 * Draws three blocks side by side at the same Y, at x 450, 100 and 260: order number, a blank
	 * vanline box that is skipped for local pricing, and the report title, plus the logo in the
	 * writing pass. Only the title block's height advances Y and reduces remainingHeight, so the
	 * other two must not be taller. Returns that height.
	 */
	private int printHeader(PDFWriter writer) {
		updateCurrentPageY(); // Adjust values across pages

		Section headerSection = new Section();
		Cell cell = new Cell();
		cell.setCellName("RegistrationNumber");
		cell.setFontSize(8);
		cell.setAlignment(Alignment.CENTER);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.25));
		headerSection.addCell(cell);

		ArrayList<String> cellVals = new ArrayList<String>();
		cellVals.add("ORDER NUMBER");
		cellVals.add(cust.getOrderNumber());

		headerSection.addColsWithVals("RegistrationNumber", cellVals);

		if (writeToPDF) {
			// Fits the logo in 80 by 40 points: 160x40 gives factor 0.5 and 80x20, while 100x100
			// gives 0.8 and a height of 80, so the factor becomes 0.4 and 40x40. It is placed 7
			// percent into the content width, 30 points below the current Y.
			if (vanlineBmp != null) {
				double resizeFactor = 1.0;
				resizeFactor = (80 * 1.0) / vanlineBmp.getWidth();
				if ((vanlineBmp.getHeight() * resizeFactor) > 40)
					resizeFactor = (40 * 1.0) / vanlineBmp.getHeight();
				int xpos = (int) ((writer.getPageWidth() - 40) * 0.07);
				writer.addImage(xpos, ReportHelper.convertYPosition(writer, leftCurrentPageY + 30),
						(int) (vanlineBmp.getWidth() * resizeFactor), (int) (vanlineBmp.getHeight() * resizeFactor), vanlineBmp);
			}
		}
		int drawnHeight = 0;
		drawnHeight = headerSection.drawSection(writer, leftCurrentPageY, 450, remainingHeight);
		if (drawnHeight == -1) { // Didn't draw the whole section, save it for
									// the next page
			helper.finishSectionOnNextPage(headerSection);
		}

		if (cust.getPricingMode() != PricingMode.LOCAL) {
			Section vanlineSection = new Section();
			cell = new Cell();
			cell.setFont("Helvetica-Bold");
			cell.setCellName("Vanline");
			cell.setFontSize(8);
			cell.setAlignment(Alignment.CENTER);
			cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.25));
			vanlineSection.addCell(cell);

			cellVals = new ArrayList<String>();
			cellVals.add(" ");
			cellVals.add(" ");

			vanlineSection.addColsWithVals("Vanline", cellVals);

			drawnHeight = vanlineSection.drawSection(writer, leftCurrentPageY, 100, remainingHeight);
			if (drawnHeight == -1) { // Didn't draw the whole section, save it
										// for the next page
				helper.finishSectionOnNextPage(vanlineSection);
			}
		}

		Section reportTitleSection = new Section();
		cell = new Cell();
		cell.setCellName("ReportTitle");
		cell.setFontSize(12);
		cell.setAlignment(Alignment.CENTER);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.3));
		reportTitleSection.addCell(cell);

		cellVals = new ArrayList<String>();
		cellVals.add("RELOCATION SERVICES");
		cellVals.add("DESCRIPTIVE INVENTORY");

		reportTitleSection.addColsWithVals("ReportTitle", cellVals);

		drawnHeight = reportTitleSection.drawSection(writer, leftCurrentPageY, 260, remainingHeight);
		if (drawnHeight == -1) { // Didn't draw the whole section, save it for
									// the next page
			helper.finishSectionOnNextPage(reportTitleSection);
		}

		// The title's height stands for the whole band, since the other blocks shared its Y.
		leftCurrentPageY = leftCurrentPageY + drawnHeight;
		remainingHeight = remainingHeight - drawnHeight;

		updateCurrentPageY(); // Adjust values across pages

		return drawnHeight;
	}

	/**
	 * Draws three full-width bordered rows after a 10-point gap: name with page number and total,
	 * origin address with bill of lading number, destination address with tractor and trailer.
	 * Each row advances the shared Y by its drawn height. The page number is the writer's current
	 * page count and the total comes from the counting pass, so during that pass the total reads
	 * 0. Returns the last row's height.
	 */
	private int printCustomerDetails(PDFWriter writer) {
		updateCurrentPageY(); // Adjust values across pages

		leftCurrentPageY = leftCurrentPageY + 10;
		remainingHeight = remainingHeight - 10;

		Section pageDetailsSection = new Section();
		pageDetailsSection.setBorderType(EnumSet.of(Border.ALL));
		Cell cell = new Cell();
		cell.setCellName("CustomerName");
		cell.setFontSize(8);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.75));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		pageDetailsSection.addCell(cell);
		ArrayList<String> cellVals = new ArrayList<String>();
		cellVals.add("Customer's Name");
		cellVals.add("  " + cust.getFullName());
		pageDetailsSection.addColsWithVals("CustomerName", cellVals);

		cell = new Cell();
		cell.setCellName("PageNumber");
		cell.setFontSize(8);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.12));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		pageDetailsSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Page No.");
		cellVals.add("  " + writer.getPages().getNumPages());
		pageDetailsSection.addColsWithVals("PageNumber", cellVals);

		cell = new Cell();
		cell.setCellName("TotalPages");
		cell.setFontSize(8);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.13));
		pageDetailsSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("No. of Pages");
		cellVals.add("  " + Integer.toString(totalPages));
		pageDetailsSection.addColsWithVals("TotalPages", cellVals);

		int drawnHeight = pageDetailsSection.drawSection(writer, leftCurrentPageY, 20, remainingHeight);
		if (drawnHeight == -1) { // Didn't draw the whole section, save it for
									// the next page
			helper.finishSectionOnNextPage(pageDetailsSection);
		}

		leftCurrentPageY = leftCurrentPageY + drawnHeight;
		remainingHeight = remainingHeight - drawnHeight;

		// The lookups with 1 and 3 feed the origin and destination rows; both results are
		// dereferenced, so both records must exist.
		Location origin = BusinessRules.getLocation(MMDatabaseHelper.getSurveyDb(), this.customerId, 1);
		Location dest = BusinessRules.getLocation(MMDatabaseHelper.getSurveyDb(), this.customerId, 3);

		Section origSection = new Section();
		origSection.setBorderType(EnumSet.of(Border.ALL));

		cell = new Cell();
		cell.setCellName("OrigAddress");
		cell.setFontSize(8);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.45));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		origSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Origin Address");
		// Address lines one and two are joined by a space with nulls as empty, so a missing second
		// line leaves a trailing space.
		cellVals.add("  " + ((origin.getAddress1() != null) ? origin.getAddress1() : "") + " "
				+ ((origin.getAddress2() != null) ? origin.getAddress2() : ""));

		origSection.addColsWithVals("OrigAddress", cellVals);

		cell = new Cell();
		cell.setCellName("OrigCity");
		cell.setFontSize(8);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.173));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		origSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("City");
		cellVals.add("  " + ((origin.getCity() != null) ? origin.getCity() : ""));

		origSection.addColsWithVals("OrigCity", cellVals);

		cell = new Cell();
		cell.setCellName("OrigState");
		cell.setFontSize(8);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.05));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		origSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("ST");
		cellVals.add("  " + ((origin.getState() != null) ? origin.getState() : ""));

		origSection.addColsWithVals("OrigState", cellVals);

		cell = new Cell();
		cell.setCellName("OrigZip");
		cell.setFontSize(8);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.08));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		origSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("ZIP");
		cellVals.add("  " + ((origin.getZip() != null) ? origin.getZip() : ""));

		origSection.addColsWithVals("OrigZip", cellVals);

		cell = new Cell();
		cell.setCellName("GBLNum");
		cell.setFontSize(8);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.25));
		origSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Govt Bill of Lading No.");
		cellVals.add("  " + ((cust.getGBLNumber() != null) ? cust.getGBLNumber() : ""));

		origSection.addColsWithVals("GBLNum", cellVals);

		drawnHeight = origSection.drawSection(writer, leftCurrentPageY, 20, remainingHeight);
		if (drawnHeight == -1) { // Didn't draw the whole section, save it for
									// the next page
			helper.finishSectionOnNextPage(origSection);
		}

		leftCurrentPageY = leftCurrentPageY + drawnHeight;
		remainingHeight = remainingHeight - drawnHeight;

		Section destSection = new Section();
		destSection.setBorderType(EnumSet.of(Border.ALL));

		cell = new Cell();
		cell.setCellName("DestAddress");
		cell.setFontSize(8);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.45));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		destSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Destination Address");
		cellVals.add("  " + ((dest.getAddress1() != null) ? dest.getAddress1() : "") + " "
				+ ((dest.getAddress2() != null) ? dest.getAddress2() : ""));

		destSection.addColsWithVals("DestAddress", cellVals);

		cell = new Cell();
		cell.setCellName("DestCity");
		cell.setFontSize(8);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.173));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		destSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("City");
		cellVals.add("  " + ((dest.getCity() != null) ? dest.getCity() : ""));

		destSection.addColsWithVals("DestCity", cellVals);

		cell = new Cell();
		cell.setCellName("DestState");
		cell.setFontSize(8);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.05));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		destSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("ST");
		cellVals.add("  " + ((dest.getState() != null) ? dest.getState() : ""));

		destSection.addColsWithVals("DestState", cellVals);

		cell = new Cell();
		cell.setCellName("DestZip");
		cell.setFontSize(8);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.08));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		destSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("ZIP");
		cellVals.add("  " + ((dest.getZip() != null) ? dest.getZip() : ""));

		destSection.addColsWithVals("DestZip", cellVals);

		cell = new Cell();
		cell.setCellName("TractorTrailer");
		cell.setFontSize(8);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.25));
		destSection.addCell(cell);

		cellVals = new ArrayList<String>();
		cellVals.add("Tractor/Trailer #");
		String tractorTrailer = "";
		// The inventory data's numbers win over the driver's. The trailer is appended only after a
		// non-empty tractor, so T1 and TR9 give T1 / TR9, while an empty tractor leaves the cell
		// blank even when a trailer exists.
		if (data.getTractorNumber() != null && !data.getTractorNumber().isEmpty())
			tractorTrailer = data.getTractorNumber();
		else if (driver != null && driver.getTractorNumber() != null && !driver.getTractorNumber().isEmpty())
			tractorTrailer = driver.getTractorNumber();

		if (data.getTrailerNumber() != null && !data.getTrailerNumber().isEmpty())
			tractorTrailer += (!tractorTrailer.isEmpty() ? " / " + data.getTrailerNumber() : "");
		else if (driver != null && driver.getTrailerNumber() != null && !driver.getTrailerNumber().isEmpty())
			tractorTrailer += (!tractorTrailer.isEmpty() ? " / " + driver.getTrailerNumber() : "");

		cellVals.add("  " + tractorTrailer);

		destSection.addColsWithVals("TractorTrailer", cellVals);

		drawnHeight = destSection.drawSection(writer, leftCurrentPageY, 20, remainingHeight);
		if (drawnHeight == -1) { // Didn't draw the whole section, save it for
									// the next page
			helper.finishSectionOnNextPage(destSection);
		}

		leftCurrentPageY = leftCurrentPageY + drawnHeight;
		remainingHeight = remainingHeight - drawnHeight;

		return drawnHeight;
	}

	/**
	 * Draws the symbols legend: a header row of three titles, then one detail row whose columns
	 * each hold eight lines, pairing each code column with its description column; blanks pad
	 * shorter columns to eight so the lines align across the row. Both rows advance Y; the detail
	 * row's height is returned.
	 */
	private int printSymbols(PDFWriter writer) {
		updateCurrentPageY(); // Adjust values across pages

		Section headerRow = new Section();

		Cell cell = new Cell();
		cell.setCellName("DescriptiveSymbols");
		cell.setFontSize(8);
		cell.setAlignment(Alignment.CENTER);
		cell.setFont("Helvetica-Bold");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.39));
		cell.setBorderType(EnumSet.of(Border.LEFT, Border.RIGHT));
		headerRow.addCell(cell);
		ArrayList<String> cellVals = new ArrayList<String>();
		cellVals.add("DESCRIPTIVE SYMBOLS");
		headerRow.addColsWithVals("DescriptiveSymbols", cellVals);

		cell = new Cell();
		cell.setCellName("ExceptionSymbols");
		cell.setFontSize(8);
		cell.setAlignment(Alignment.CENTER);
		cell.setFont("Helvetica-Bold");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.362));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		headerRow.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("EXCEPTION SYMBOLS");
		headerRow.addColsWithVals("ExceptionSymbols", cellVals);

		cell = new Cell();
		cell.setCellName("LocationSymbols");
		cell.setFontSize(8);
		cell.setAlignment(Alignment.CENTER);
		cell.setFont("Helvetica-Bold");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.25));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		headerRow.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("LOCATION SYMBOLS");
		headerRow.addColsWithVals("LocationSymbols", cellVals);

		int drawnHeight = headerRow.drawSection(writer, leftCurrentPageY, 20, remainingHeight);
		if (drawnHeight == -1) { // Didn't draw the whole section, save it for
									// the next page
			helper.finishSectionOnNextPage(headerRow);
		}

		leftCurrentPageY = leftCurrentPageY + drawnHeight;
		remainingHeight = remainingHeight - drawnHeight;

		Section detailRow = new Section();
		detailRow.setBorderType(EnumSet.of(Border.BOTTOM));

		cell = new Cell();
		cell.setCellName("Col1");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.03));
		cell.setBorderType(EnumSet.of(Border.LEFT));
		detailRow.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("  BW");
		cellVals.add("  C");
		cellVals.add("  CP");
		cellVals.add("  PBO");
		cellVals.add("  CD");
		cellVals.add("  SW");
		cellVals.add(" ");
		cellVals.add(" ");
		detailRow.addColsWithVals("Col1", cellVals);

		cell = new Cell();
		cell.setCellName("Col2");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.15));
		detailRow.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("- Black & White TV");
		cellVals.add("- Color TV");
		cellVals.add("- Carrier Packed");
		cellVals.add("- Packed by Owner");
		cellVals.add("- Carrier Disassembled");
		cellVals.add("- Stretch Wrapped");
		cellVals.add(" ");
		cellVals.add(" ");
		detailRow.addColsWithVals("Col2", cellVals);

		cell = new Cell();
		cell.setCellName("Col3");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.03));
		detailRow.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("DBO");
		cellVals.add("PB");
		cellVals.add("PE");
		cellVals.add("PP");
		cellVals.add("MCU");
		cellVals.add("CU");
		cellVals.add(" ");
		cellVals.add(" ");
		detailRow.addColsWithVals("Col3", cellVals);

		cell = new Cell();
		cell.setCellName("Col4");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.183));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		detailRow.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("- Disassembled by Owner");
		cellVals.add("- Professional Books");
		cellVals.add("- Professional Equipment");
		cellVals.add("- Professional Papers");
		cellVals.add("- Mechanical Condition Unknown");
		cellVals.add("- Contents & Conditions Unknown");
		cellVals.add(" ");
		cellVals.add(" ");
		detailRow.addColsWithVals("Col4", cellVals);

		cell = new Cell();
		cell.setCellName("Spacer2");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.01));
		detailRow.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add(" ");
		cellVals.add(" ");
		cellVals.add(" ");
		cellVals.add(" ");
		cellVals.add(" ");
		cellVals.add(" ");
		cellVals.add(" ");
		cellVals.add(" ");
		detailRow.addColsWithVals("Spacer2", cellVals);

		cell = new Cell();
		cell.setCellName("Col5");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.03));
		detailRow.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("BE");
		cellVals.add("BR");
		cellVals.add("BU");
		cellVals.add("CH");
		cellVals.add("CR");
		cellVals.add("D");
		cellVals.add("F");
		cellVals.add("G");
		detailRow.addColsWithVals("Col5", cellVals);

		cell = new Cell();
		cell.setCellName("Col6");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.085));
		detailRow.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("- Bent");
		cellVals.add("- Broken");
		cellVals.add("- Burned");
		cellVals.add("- Chipped");
		cellVals.add("- Crushed");
		cellVals.add("- Dented");
		cellVals.add("- Faded");
		cellVals.add("- Gouged");
		detailRow.addColsWithVals("Col6", cellVals);

		cell = new Cell();
		cell.setCellName("Col7");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.03));
		detailRow.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("L");
		cellVals.add("M");
		cellVals.add("MI");
		cellVals.add("MO");
		cellVals.add("P");
		cellVals.add("R");
		cellVals.add("RU");
		cellVals.add("SC");
		detailRow.addColsWithVals("Col7", cellVals);

		cell = new Cell();
		cell.setCellName("Col8");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.085));
		detailRow.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("- Loose");
		cellVals.add("- Marred");
		cellVals.add("- Mildew");
		cellVals.add("- Motheaten");
		cellVals.add("- Peeling");
		cellVals.add("- Rubbed");
		cellVals.add("- Rusted");
		cellVals.add("- Scratched");
		detailRow.addColsWithVals("Col8", cellVals);

		cell = new Cell();
		cell.setCellName("Col9");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.03));
		detailRow.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("SH");
		cellVals.add("SO");
		cellVals.add("ST");
		cellVals.add("S");
		cellVals.add("T");
		cellVals.add("W");
		cellVals.add("Z");
		cellVals.add(" ");
		detailRow.addColsWithVals("Col9", cellVals);

		cell = new Cell();
		cell.setCellName("Col10");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.097));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		detailRow.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("- Short");
		cellVals.add("- Soiled");
		cellVals.add("- Stained");
		cellVals.add("- Stretched");
		cellVals.add("- Torn");
		cellVals.add("- Badly Worn");
		cellVals.add("- Cracked");
		cellVals.add(" ");
		detailRow.addColsWithVals("Col10", cellVals);

		cell = new Cell();
		cell.setCellName("Col11");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.02));
		detailRow.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("   1.");
		cellVals.add("   2.");
		cellVals.add("   3.");
		cellVals.add("   4.");
		cellVals.add("   5.");
		cellVals.add("   6.");
		cellVals.add("   7.");
		cellVals.add(" ");
		detailRow.addColsWithVals("Col11", cellVals);

		cell = new Cell();
		cell.setCellName("Col12");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.055));
		detailRow.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Arm");
		cellVals.add("Bottom");
		cellVals.add("Corner");
		cellVals.add("Front");
		cellVals.add("Left");
		cellVals.add("Leg");
		cellVals.add("Rear");
		cellVals.add(" ");
		detailRow.addColsWithVals("Col12", cellVals);

		cell = new Cell();
		cell.setCellName("Col13");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.025));
		detailRow.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("8.");
		cellVals.add("9.");
		cellVals.add("10.");
		cellVals.add("11.");
		cellVals.add("12.");
		cellVals.add("13.");
		cellVals.add("14.");
		cellVals.add(" ");
		detailRow.addColsWithVals("Col13", cellVals);

		cell = new Cell();
		cell.setCellName("Col14");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.055));
		detailRow.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Right");
		cellVals.add("Side");
		cellVals.add("Top");
		cellVals.add("Veneer");
		cellVals.add("Edge");
		cellVals.add("Center");
		cellVals.add("Inside");
		cellVals.add(" ");
		detailRow.addColsWithVals("Col14", cellVals);

		cell = new Cell();
		cell.setCellName("Col15");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.025));
		detailRow.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("15.");
		cellVals.add("16.");
		cellVals.add("17.");
		cellVals.add("18.");
		cellVals.add("19.");
		cellVals.add(" ");
		cellVals.add(" ");
		cellVals.add(" ");
		detailRow.addColsWithVals("Col15", cellVals);

		cell = new Cell();
		cell.setCellName("Col16");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.075));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		detailRow.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Seat");
		cellVals.add("Drawer");
		cellVals.add("Door");
		cellVals.add("Shell");
		cellVals.add("Hardware");
		cellVals.add(" ");
		cellVals.add(" ");
		cellVals.add(" ");
		detailRow.addColsWithVals("Col16", cellVals);

		drawnHeight = detailRow.drawSection(writer, leftCurrentPageY, 20, remainingHeight);
		if (drawnHeight == -1) { // Didn't draw the whole section, save it for
									// the next page
			helper.finishSectionOnNextPage(detailRow);
		}

		leftCurrentPageY = leftCurrentPageY + drawnHeight;
		remainingHeight = remainingHeight - drawnHeight;

		return drawnHeight;
	}

	/**
	 * Draws the column header band: one bordered three-line row of narrow and spacer cells whose
	 * widths follow the item columns, then unbordered label sections drawn over it at fixed x
	 * offsets. Only the bordered row's height advances Y, so the labels must fit inside that row.
	 * Returns its height.
	 */
	private int printInventoryHeaders(PDFWriter writer) {
		updateCurrentPageY(); // Adjust values across pages

		Section columnHeaderSection = new Section();
		columnHeaderSection.setBorderType(EnumSet.of(Border.ALL));

		Cell cell = new Cell();
		cell.setCellName("WHSHeader");
		cell.setFontSize(5);
		cell.setAlignment(Alignment.CENTER);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.02));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		columnHeaderSection.addCell(cell);
		ArrayList<String> cellVals = new ArrayList<String>();
		cellVals.add("W");
		cellVals.add("H");
		cellVals.add("S");
		columnHeaderSection.addColsWithVals("WHSHeader", cellVals);

		cell = new Cell();
		cell.setCellName("DVRHeader");
		cell.setFontSize(5);
		cell.setAlignment(Alignment.CENTER);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.02));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		columnHeaderSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("D");
		cellVals.add("V");
		cellVals.add("R");
		columnHeaderSection.addColsWithVals("DVRHeader", cellVals);

		cell = new Cell();
		cell.setCellName("WHSHeader2");
		cell.setFontSize(5);
		cell.setAlignment(Alignment.CENTER);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.02));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		columnHeaderSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("W");
		cellVals.add("H");
		cellVals.add("S");
		columnHeaderSection.addColsWithVals("WHSHeader2", cellVals);

		cell = new Cell();
		cell.setCellName("SPRHeader");
		cell.setFontSize(5);
		cell.setAlignment(Alignment.CENTER);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.02));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		columnHeaderSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("S");
		cellVals.add("P");
		cellVals.add("R");
		columnHeaderSection.addColsWithVals("SPRHeader", cellVals);

		cell = new Cell();
		cell.setCellName("Spacer1");
		cell.setFontSize(5);
		cell.setAlignment(Alignment.CENTER);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.05));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		columnHeaderSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add(" ");
		cellVals.add(" ");
		cellVals.add(" ");
		columnHeaderSection.addColsWithVals("Spacer1", cellVals);

		cell = new Cell();
		cell.setCellName("Spacer2");
		cell.setFontSize(5);
		cell.setAlignment(Alignment.CENTER);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.30));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		columnHeaderSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add(" ");
		cellVals.add(" ");
		cellVals.add(" ");
		columnHeaderSection.addColsWithVals("Spacer2", cellVals);

		cell = new Cell();
		cell.setCellName("Spacer3");
		cell.setFontSize(5);
		cell.setAlignment(Alignment.CENTER);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.075));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		columnHeaderSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add(" ");
		cellVals.add(" ");
		cellVals.add(" ");
		columnHeaderSection.addColsWithVals("Spacer3", cellVals);

		cell = new Cell();
		cell.setCellName("Spacer4");
		cell.setFontSize(5);
		cell.setAlignment(Alignment.CENTER);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.25));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		columnHeaderSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add(" ");
		cellVals.add(" ");
		cellVals.add(" ");
		columnHeaderSection.addColsWithVals("Spacer4", cellVals);

		cell = new Cell();
		cell.setCellName("Spacer5");
		cell.setFontSize(5);
		cell.setAlignment(Alignment.CENTER);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.25));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		columnHeaderSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add(" ");
		cellVals.add(" ");
		cellVals.add(" ");
		columnHeaderSection.addColsWithVals("Spacer5", cellVals);

		// This height, not that of the label sections drawn below, moves the page Y.
		int drawnHeight = columnHeaderSection.drawSection(writer, leftCurrentPageY, 20,
				remainingHeight);

		Section itemHeaderSection = new Section();

		cell = new Cell();
		cell.setCellName("ItemNoHeader");
		cell.setFontSize(8);
		cell.setAlignment(Alignment.CENTER);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.05));
		cell.setBorderPadding(3);
		itemHeaderSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("ITEM");
		cellVals.add("NO.");
		itemHeaderSection.addColsWithVals("ItemNoHeader", cellVals);

		itemHeaderSection.drawSection(writer, leftCurrentPageY,
				(int) ((writer.getPageWidth() - 40) * 0.115), remainingHeight);

		Section articlesHeaderSection = new Section();

		cell = new Cell();
		cell.setCellName("ArticlesHeader");
		cell.setFontSize(9);
		cell.setAlignment(Alignment.CENTER);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.25));
		cell.setBorderPadding(10);
		articlesHeaderSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("LOCATION - ARTICLES");
		articlesHeaderSection.addColsWithVals("ArticlesHeader", cellVals);

		articlesHeaderSection.drawSection(writer, leftCurrentPageY,
				(int) ((writer.getPageWidth() - 40) * 0.20), remainingHeight);

		Section descSymbolsHeaderSection = new Section();

		cell = new Cell();
		cell.setCellName("DescSymbolsHeader");
		cell.setFontSize(8);
		cell.setAlignment(Alignment.CENTER);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.08));
		cell.setBorderPadding(3);
		descSymbolsHeaderSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("CP, SW");
		cellVals.add("PBO");
		descSymbolsHeaderSection.addColsWithVals("DescSymbolsHeader", cellVals);

		descSymbolsHeaderSection.drawSection(writer, leftCurrentPageY,
				(int) ((writer.getPageWidth() - 40) * 0.46), remainingHeight);

		Section origConditionsHeaderSection = new Section();

		cell = new Cell();
		cell.setCellName("OrigConditionsHeader");
		cell.setFontSize(8);
		cell.setAlignment(Alignment.CENTER);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.25));
		cell.setBorderPadding(5);
		origConditionsHeaderSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("CONDITIONS AT ORIGIN");
		origConditionsHeaderSection.addColsWithVals("OrigConditionsHeader", cellVals);
		cell.setCellText("CONDITIONS AT ORIGIN");
		// The measured height of the title places the note 80 percent of that height lower, under
		// the title within the same band.
		int origConditionsHeaderHeight = cell.getTextHeight() + cell.getBorderPadding();
		origConditionsHeaderSection.drawSection(writer, leftCurrentPageY,
				(int) ((writer.getPageWidth() - 40) * 0.53), remainingHeight);

		Section origConditionsHeaderNoteSection = new Section();

		cell = new Cell();
		cell.setCellName("OrigConditionsHeaderNote");
		cell.setFontSize(5);
		cell.setAlignment(Alignment.LEFT);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.30));
		cell.setBorderPadding(8);
		origConditionsHeaderNoteSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("NOTE: <> indicates good condition except for normal wear");
		origConditionsHeaderNoteSection.addColsWithVals("OrigConditionsHeaderNote", cellVals);

		origConditionsHeaderNoteSection.drawSection(writer,
				leftCurrentPageY + ((int) (origConditionsHeaderHeight * 0.8)),
				(int) ((writer.getPageWidth() - 40) * 0.53), remainingHeight);

		Section destConditionsHeaderSection = new Section();

		cell = new Cell();
		cell.setCellName("DestConditionsHeader");
		cell.setFontSize(8);
		cell.setAlignment(Alignment.CENTER);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.30));
		cell.setBorderPadding(10);
		destConditionsHeaderSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("CONDITIONS AT DESTINATION");
		destConditionsHeaderSection.addColsWithVals("DestConditionsHeader", cellVals);

		destConditionsHeaderSection.drawSection(writer, leftCurrentPageY,
				(int) ((writer.getPageWidth() - 40) * 0.765), remainingHeight);

		leftCurrentPageY = leftCurrentPageY + drawnHeight;
		remainingHeight = remainingHeight - drawnHeight;

		return drawnHeight;
	}

	/**
	 * Builds and draws one items section for the given stage across all matching loads. For each
	 * load it fetches rows, drops those of other stages, holds back origin after-signature rows
	 * and destination undelivered rows, adds expanded carton contents as child rows and sorts. It
	 * then adds a stage title row, lot rows and item rows, closes with a trailer row, tracks the
	 * section for footers and draws it; rows that do not fit are queued for the next page. Returns
	 * the drawn height, or -1 or -2.
	 */
	private int printItems(PDFWriter writer, int printItemsSection) {
		boolean mpro_spro = false;
		boolean packerInventory = false;
		boolean highValue = false;

		// MPRO and SPRO stages take rows from every load; other stages split by whether the load
		// is the packer load.
		if (printItemsSection == MPRO_ITEMS || printItemsSection == SPRO_ITEMS) {
			mpro_spro = true;
		}
		if (printItemsSection == PACKER_INVENTORY_HV || printItemsSection == PACKER_INVENTORY) {
			packerInventory = true;
		}
		if (printItemsSection == PACKER_INVENTORY_HV || printItemsSection == INVENTORY_ITEMS_HV) {
			highValue = true;
		}

		updateCurrentPageY(); // Adjust values across pages

		PrintInventoryItemsSection inventoryItemsSection = new PrintInventoryItemsSection(writer, driver, customerId);
		boolean printHeader = false;
		// Starting from the last printed row's lot means a stage that continues the same lot does
		// not repeat the lot row.
		String lotNumber = (lastPrintedItem != null && lastPrintedItem.getLotNumber() != null) ? lastPrintedItem.getLotNumber() : "";
		for (PVOLoad load : loads) {
			// Location 7 is the packer load
			if (mpro_spro
					|| (!packerInventory && load.getPvoLocationId() != 7) || (packerInventory && load.getPvoLocationId() == 7)) {
				// At destination the load's unload record sets the warehouse, driver or other
				// location mark on each row.
				PVOUnload unload = null;
				if (isDestination)
					unload = PVOUnLoadDao.getPVOUnloadForLoad(MMDatabaseHelper.getSurveyDb(), load.getCustomerId(),
							load.getId());

				List<PVOInventoryItem> loadItems;
				if (mpro_spro) {
					if (printItemsSection == MPRO_ITEMS)
						loadItems = BusinessRulesPVO.getPVOInventoryMPROItemsForLoad(MMDatabaseHelper.getSurveyDb(),
								load.getId());
					else
						loadItems = BusinessRulesPVO.getPVOInventorySPROItemsForLoad(MMDatabaseHelper.getSurveyDb(),
								load.getId());
				} else {
					loadItems = BusinessRulesPVO.getAllInventoryItems(MMDatabaseHelper.getSurveyDb(),
							load.getCustomerId(), load.getId());
				}

				// Removals and additions are gathered and applied after the loop, since changing
				// loadItems inside the for-each would throw ConcurrentModificationException.
				List<PVOInventoryItem> removeItems = new ArrayList<PVOInventoryItem>();
				List<PVOInventoryItem> newItems = new ArrayList<PVOInventoryItem>();
				for (PVOInventoryItem item : loadItems) {
					// A row is dropped when it belongs elsewhere: non-MPRO rows from MPRO,
					// non-SPRO rows from SPRO, and any MPRO or SPRO row from all other stages.
					if (printItemsSection == MPRO_ITEMS && !item.getIsMRPO()
							|| printItemsSection == SPRO_ITEMS && !item.getIsSPRO()
							|| (!mpro_spro && ((item.getIsMRPO() || item.getIsSPRO())))) {
						removeItems.add(item);
						continue;
					} else {
						if (!mpro_spro) {
							// High-value stages keep only rows with a positive high value cost;
							// the others keep only rows with zero or less.
							if ((highValue && item.getHighValueCost() <= 0) || (!highValue && item.getHighValueCost() > 0)) {
								removeItems.add(item);
								continue;
							} else if (!highValue) {
								// Add items inventoried after signature to a
								// collection so they can be printed after
								// delivery inventory
								if (item.getInventoriedAfterSignature() && item.getHighValueCost() <= 0 && !isDestination) {
									// Only at origin and only in plain stages;
									// printAddedAfterSigInventory prints these later.
									addAddedAfterSigItemToCollection(item);
									removeItems.add(item);									
									continue;
								} else if (isDestination && !item.isItemIsDeliver() && !item.isItemIsDeleted()) {
									// The packer stage and the load stage each fill their own
									// missing list, printed by its own stage.
									if (packerInventory)
										missingPackerItems = addPVOInventoryItemToCollection(missingPackerItems, item);
									else
										missingInventoryItems = addPVOInventoryItemToCollection(missingInventoryItems, item);
									removeItems.add(item);
									continue;
								}
							}
						}
						// Expanded carton contents become extra rows under the parent: item 045
						// with two expanded contents gives 045.1 and 045.2, with indented
						// descriptions and the parent's lot, after-signature, deliver, voided and
						// reason values.
						if (item.getCartonContents() && BusinessRulesPVO.pvoItemHasExpandedCartonContentItems(item.getPVOItemID())) {
							int newItemsCount = 0;
							for (PVOInventoryCartonContent cartonContent : BusinessRulesPVO.getCartonContentsForItem(
									item.getPVOItemID(), -1, false)) {
								if (BusinessRulesPVO.pvoCartonContentIsExpanded(cartonContent
										.getPVOInventoryContentId())) {
									PVOInventoryCartonContent pvoICC = PVOInventoryCartonContentsDao
											.getCartonContentById(MMDatabaseHelper.getSurveyDb(),
													cartonContent.getPVOInventoryContentId(), -1, true);
									// Contents whose detail is null are skipped without using up a
									// number, since the counter only increments for added rows.
									PVOInventoryItem contentItem = pvoICC.getDetail();
									if (contentItem != null) {
										contentItem.setLotNumber(item.getLotNumber());
										contentItem.setItemNumber(item.getItemNumber() + "."
												+ String.format("%d", ++newItemsCount));
										contentItem.setItemDescription("    "
												+ cartonContent.getCartonContent().getCartonContentDescription());
										contentItem.setInventoriedAfterSignature(item.getInventoriedAfterSignature());
										contentItem.setItemIsDeliver(item.isItemIsDeliver());
										contentItem.setItemIsDeleted(item.isItemIsDeleted());
										contentItem.setDeletedReason(item.getDeletedReason());
										newItems.add(contentItem);
									}
								}
							}
						}
					}
				}
				// Child rows are added after removals, so they stay even though the removal rules
				// above never checked them.
				if (removeItems.size() > 0)
					loadItems.removeAll(removeItems);
				if (newItems.size() > 0)
					loadItems.addAll(newItems);

				// Sorting after children are added lets the comparator place child rows; its flag
				// is true only for origin plain stages other than MPRO and SPRO.
				if (loadItems != null && loadItems.size() > 0) {
					Collections.sort(loadItems,
							ReportHelper
									.getComparatorForPVOInventoryItems(!isDestination && !highValue && !mpro_spro));
				}

				for (PVOInventoryItem item : loadItems) {
					// The stage title row is added once, before the first row, and only for MPRO,
					// SPRO, packer and high-value stages; a stage with no rows gets no title and
					// no trailer.
					if (!printHeader && (mpro_spro || packerInventory || highValue)) {
						// Print either MPRO, SPRO, HighValue or Packer
						// inventory header for first line (context sensitive)
						if (mpro_spro) {
							if (printItemsSection == MPRO_ITEMS) {
								inventoryItemsSection
										.addDescriptionColVals("XXX", "** Member Professional Gear (MPRO)");
							} else {
								inventoryItemsSection.addDescriptionColVals("XXX",
										"** Spouse Professional Gear (SPRO)");
							}
						} else {
							// The packer title appears in the packer high-value stage, or in the
							// plain packer stage when there is no high-value one; the high-value
							// packer stage gets both the packer title and the high-value title.
							if (packerInventory && (highValue || !packersInventoryHasHighValueItems()))
								inventoryItemsSection.addDescriptionColVals("XXX", "--- PACKER INVENTORY ---");
							if (highValue)
								inventoryItemsSection.addDescriptionColVals("XXX", String.format(
										"--- %s INVENTORY ---",
										AppFunctionality.getHighValueDescription().toUpperCase()));
						}
						printHeader = true;
					}

					// A lot change adds a lot row. With a new page per lot, a page break is placed
					// after the current row, except while lotNumber is still empty and in MPRO or
					// SPRO stages.
					if (!lotNumber.equals(item.getLotNumber())) {
						if (lotNumber.length() > 0 && data.getNewPagePerLot() && !mpro_spro)
							inventoryItemsSection.getSection().insertPageBreakAfterCurrentRow();
						lotNumber = item.getLotNumber();
						inventoryItemsSection.addDescriptionColVals("LOT", lotNumber);
					}
					inventoryItemsSection.addItemColVals(item, isDestination, unload, customerId);
					lastPrintedItem = item;
				}
			}
		}

		// MPRO and SPRO close with a summary; with 3 rows and weight 250 at origin the line reads
		// " Summary - 3 items , Weight: 250", and at destination the weight part is left out.
		if (printHeader) {
			if (mpro_spro) {
				int itemsCount = 0;
				itemsCount = (printItemsSection == MPRO_ITEMS) ? BusinessRulesPVO.getMproItemsCount(customerId)
						: BusinessRulesPVO.getSproItemsCount(customerId);
				int itemWeight = 0;
				itemWeight = (printItemsSection == MPRO_ITEMS) ? data.getMproWeight(MMDatabaseHelper.getSurveyDb())
						: data.getSproWeight(MMDatabaseHelper.getSurveyDb());
				inventoryItemsSection.addDescriptionColVals("XXX", "** "
						+ ((printItemsSection == MPRO_ITEMS) ? "Member" : "Spouse") + " Professional Gear ("
						+ ((printItemsSection == MPRO_ITEMS) ? "MPRO" : "SPRO") + ")");
				inventoryItemsSection.addDescriptionColVals(
						"",
						" Summary - "
								+ String.valueOf(itemsCount)
								+ " items "
								+ ((isDestination) ? "" : ", Weight: "
										+ String.valueOf(itemWeight)));
			} else if (highValue) {
				// Load and packer high-value stages close with the high-value end row.
				inventoryItemsSection.addDescriptionColVals(
						"XXX",
						(highValue) ? String.format("--- END OF %s INVENTORY ---", AppFunctionality
								.getHighValueDescription().toUpperCase()) : "--- END OF PACKER INVENTORY ---");
			} else if (packerInventory) {
				// The plain packer stage closes here only when no counts line will follow, since
				// printPackerInventoryCounts adds its own end row.
				if (packersInvInitialCounts == null || packersInvInitialCounts.size() == 0) {
					inventoryItemsSection.addDescriptionColVals(
							"XXX",
							(highValue) ? String.format("--- END OF %s INVENTORY ---", AppFunctionality
									.getHighValueDescription().toUpperCase()) : "--- END OF PACKER INVENTORY ---");
				}
			}
		}

		// Registered before drawing so the footer drawn at endPage can list the rows this page
		// drew.
		footerTrackItemSections.add(inventoryItemsSection.getSection());
		drawnHeight = inventoryItemsSection.getSection().drawSection(writer, leftCurrentPageY, 20,
				remainingHeight);
		if (drawnHeight == -1 || drawnHeight == -2) { 
			// Didn't draw the whole section, save it for the next page
			helper.finishSectionOnNextPage(inventoryItemsSection.getSection());
		}

		leftCurrentPageY = leftCurrentPageY + drawnHeight;
		remainingHeight = remainingHeight - drawnHeight;

		return drawnHeight;
	}

	/**
	 * Prints one line of packer initials and their counts, sorted by the stored initials and then
	 * upper-cased: ab with 3, cd with 0 and ef with 5 give "Packer Item Count: AB-3, EF-5",
	 * followed by the packer end row. When every count is zero nothing is drawn and 0 is returned.
	 * This section is not tracked for the footer.
	 */
	private int printPackerInventoryCounts(PDFWriter writer) {
		drawnHeight = 0;
		PrintInventoryItemsSection inventoryItemsSection = new PrintInventoryItemsSection(writer, driver, customerId);
		StringBuilder sz = new StringBuilder();

		ArrayList<String> keys = new ArrayList<String>(packersInvInitialCounts.keySet());
		Collections.sort(keys);
		for (String packerInitials : keys) {
			if (packersInvInitialCounts.get(packerInitials) > 0) {
				if (!sz.toString().isEmpty())
					sz.append(", ");
				sz.append(packerInitials.toUpperCase() + "-" + String.valueOf(packersInvInitialCounts.get(packerInitials)));
			}
		}

		if (!sz.toString().isEmpty()) {
			inventoryItemsSection.addDescriptionColVals("XXX", "Packer Item Count: " + sz.toString());

			inventoryItemsSection.addDescriptionColVals("XXX", "--- END OF PACKER INVENTORY ---");

			drawnHeight = inventoryItemsSection.getSection().drawSection(writer, leftCurrentPageY, 20,
					remainingHeight);
			if (drawnHeight == -1 || drawnHeight == -2) { // Didn't draw the whole section, save it for
										// the next page
				helper.finishSectionOnNextPage(inventoryItemsSection.getSection());
			}

			leftCurrentPageY = leftCurrentPageY + drawnHeight;
			remainingHeight = remainingHeight - drawnHeight;
		}

		return drawnHeight;
	}
	
	/**
	 * Draws the missing list for the packer or load group, sorted, as a title row, lot rows, item
	 * rows without location marks or destination text, and an end row. Returns 0 without drawing
	 * when not at destination or when the list is null or empty.
	 */
	private int printMissingItems(PDFWriter writer, int printItemsSection, List<PVOInventoryItem> missingItems) {
		if (!isDestination || missingItems == null || missingItems.size() == 0)
			return 0;
		boolean packerInventory = (printItemsSection == PACKER_INVENTORY_MISSING);
		
		updateCurrentPageY(); // Adjust values across pages
		
		// Sorts the shared list itself, so its order stays changed after this call.
		Collections.sort(missingItems, ReportHelper.getComparatorForPVOInventoryItems(false));
		
		PrintInventoryItemsSection inventoryItemsSection = new PrintInventoryItemsSection(writer, driver, customerId);
		
		String title = "";
		if (packerInventory)
			title = "--- MISSING PACKER ITEMS ---";
		else
			title = "--- MISSING ITEMS ---";
		inventoryItemsSection.addDescriptionColVals("XXX", title);

		// Starts empty, so the first row always gets a lot row, unlike printItems.
		String lotNumber = "";
		for (PVOInventoryItem item : missingItems) {
			if (!lotNumber.equals(item.getLotNumber())) {
				lotNumber = item.getLotNumber();
				inventoryItemsSection.addDescriptionColVals("LOT", lotNumber);
			}
			inventoryItemsSection.addMissingItemColVals(item);
		}
		
		// The end row reuses the title after its first three characters: "--- MISSING ITEMS ---"
		// becomes "--- END MISSING ITEMS ---".
		inventoryItemsSection.addDescriptionColVals("XXX", "--- END" + title.substring(3));

		footerTrackItemSections.add(inventoryItemsSection.getSection());
		drawnHeight = inventoryItemsSection.getSection().drawSection(writer, leftCurrentPageY, 20,
				remainingHeight);
		if (drawnHeight == -1 || drawnHeight == -2) { 
			// Didn't draw the whole section, save it for the next page
			helper.finishSectionOnNextPage(inventoryItemsSection.getSection());
		}
		
		leftCurrentPageY = leftCurrentPageY + drawnHeight;
		remainingHeight = remainingHeight - drawnHeight;
		
		return drawnHeight;
	}

	/**
	 * At origin, draws the held-back after-signature rows with an opening note, lot rows and an
	 * end row; at destination or with no rows the section is empty. On overflow the page is filled
	 * with lines before the rest is queued.
	 */
	private int printAddedAfterSigInventory(PDFWriter writer) {
		updateCurrentPageY(); // Adjust values across pages

		String lotNumber =  (lastPrintedItem != null && lastPrintedItem.getLotNumber() != null) ? lastPrintedItem.getLotNumber() : "";		
		PrintInventoryItemsSection inventoryItemsSection = new PrintInventoryItemsSection(writer, driver, customerId);

		if (!isDestination) {
			if (addedAfterSigItems != null && addedAfterSigItems.size() > 0) {
				inventoryItemsSection.addDescriptionColVals("XXX",
						"Items to follow were inventoried after customer departure.");

				Collections.sort(addedAfterSigItems, ReportHelper.getComparatorForPVOInventoryItems(true));

				int newItemCount = 0;
				for (PVOInventoryItem item : addedAfterSigItems) {
					if (!lotNumber.equals(item.getLotNumber())) {
						// newItemCount keeps a lot change before the first row from adding a
						// break, since this block already starts on a new page.
						if (lotNumber.length() > 0 && newItemCount > 0
								&& data.getNewPagePerLot())
							inventoryItemsSection.getSection().insertPageBreakAfterCurrentRow();
						lotNumber = item.getLotNumber();
						inventoryItemsSection.addDescriptionColVals("LOT", lotNumber);
					}
					inventoryItemsSection.addItemColVals(item, isDestination, null,
							customerId);
					newItemCount++;
				}

				inventoryItemsSection.addDescriptionColVals("XXX", "--- END OF INVENTORY ---");
			}
		}

		// Tracked like the other item sections so footers of these pages list their lot and item
		// numbers.
		footerTrackItemSections.add(inventoryItemsSection.getSection());
		drawnHeight = inventoryItemsSection.getSection().drawSection(writer, leftCurrentPageY, 20,
				remainingHeight);
		if (drawnHeight == -1 || drawnHeight == -2) { // Didn't draw the whole section, save it for
									// the next page
			printSpacerLines(writer);
			helper.finishSectionOnNextPage(inventoryItemsSection.getSection());
		}

		leftCurrentPageY = leftCurrentPageY + drawnHeight;
		remainingHeight = remainingHeight - drawnHeight;

		return drawnHeight;
	}

	/**
	 * No room is kept back for the waiver.
	 */
	private void printSpacerLines(PDFWriter writer) {
		printSpacerLines(writer, false);
	}

	/**
	 * Draws vertical lines from the current Y to the bottom of the usable area, at the left edge
	 * and at each item column boundary, so a partly empty page keeps the grid. With
	 * needWaiverSpace the lines stop short by the estimated waiver height, and nothing is drawn
	 * when the waiver would not fit. Only leftCurrentPageY moves, to the bottom of the lines;
	 * remainingHeight is not reduced.
	 */
	private void printSpacerLines(PDFWriter writer, boolean needWaiverSpace) {
		updateCurrentPageY();
		
		// A page with no space left has nothing to fill.
		if (remainingHeight <= 0)
			return;
		
		// Column separators matching the inventory item columns
		int fLineX = 20 + ((int) ((writer.getPageWidth() - 40) * 0.02));
		// On a 595-point page the content is 555 wide and the lines fall at x 20, 31, 42, 53, 64,
		// 91, 257, 298 and 436; these must follow the widths in getNewPrintInventoryItemsSection.
		int sLineX = fLineX + ((int) ((writer.getPageWidth() - 40) * 0.02));
		int tLineX = sLineX + ((int) ((writer.getPageWidth() - 40) * 0.02));
		int foLineX = tLineX + ((int) ((writer.getPageWidth() - 40) * 0.02));
		int fiLineX = foLineX + ((int) ((writer.getPageWidth() - 40) * 0.05));
		int siLineX = fiLineX + ((int) ((writer.getPageWidth() - 40) * 0.30));
		int seLineX = siLineX + ((int) ((writer.getPageWidth() - 40) * 0.075));
		int eLineX = seLineX + ((int) ((writer.getPageWidth() - 40) * 0.25));
		
		int heightRemovedForWaiver = 0;
		// The waiver estimate leaves the page position untouched, so it can run here mid-layout.
		if (needWaiverSpace) {
			heightRemovedForWaiver = printDeclineCheckoffWaiver(writer, declineCheckOff, true);
			if (heightRemovedForWaiver >= remainingHeight)
				return;
		}
		
		writer.addLine(20, ReportHelper.convertYPosition(writer, leftCurrentPageY),
				20, ReportHelper.convertYPosition(writer, leftCurrentPageY + remainingHeight - heightRemovedForWaiver));
		
		writer.addLine(fLineX, ReportHelper.convertYPosition(writer, leftCurrentPageY), fLineX,
				ReportHelper.convertYPosition(writer, leftCurrentPageY + remainingHeight - heightRemovedForWaiver));
		writer.addLine(sLineX, ReportHelper.convertYPosition(writer, leftCurrentPageY), sLineX,
				ReportHelper.convertYPosition(writer, leftCurrentPageY + remainingHeight - heightRemovedForWaiver));
		writer.addLine(tLineX, ReportHelper.convertYPosition(writer, leftCurrentPageY), tLineX,
				ReportHelper.convertYPosition(writer, leftCurrentPageY + remainingHeight - heightRemovedForWaiver));
		writer.addLine(foLineX, ReportHelper.convertYPosition(writer, leftCurrentPageY), foLineX,
				ReportHelper.convertYPosition(writer, leftCurrentPageY + remainingHeight - heightRemovedForWaiver));
		writer.addLine(fiLineX, ReportHelper.convertYPosition(writer, leftCurrentPageY), fiLineX,
				ReportHelper.convertYPosition(writer, leftCurrentPageY + remainingHeight - heightRemovedForWaiver));
		writer.addLine(siLineX, ReportHelper.convertYPosition(writer, leftCurrentPageY), siLineX,
				ReportHelper.convertYPosition(writer, leftCurrentPageY + remainingHeight - heightRemovedForWaiver));
		writer.addLine(seLineX, ReportHelper.convertYPosition(writer, leftCurrentPageY), seLineX,
				ReportHelper.convertYPosition(writer, leftCurrentPageY + remainingHeight - heightRemovedForWaiver));
		writer.addLine(eLineX, ReportHelper.convertYPosition(writer, leftCurrentPageY), eLineX,
				ReportHelper.convertYPosition(writer, leftCurrentPageY + remainingHeight - heightRemovedForWaiver));
		
		// The next draw starts where the lines end.
		leftCurrentPageY += (remainingHeight - heightRemovedForWaiver);
	}
	
	/**
	 * Draws one summary row, e.g. "Summary: Inventory - 40 Delivered, 2 <high value label>, 1
	 * Missing.", from three counts for the customer. If it does not fit, the page is filled with
	 * lines and the row is queued for the next page.
	 */
	private int printDeliverySummaryItems(PDFWriter writer) {
		updateCurrentPageY(); // Adjust values across pages
		
		PrintInventoryItemsSection inventoryItemsSection = new PrintInventoryItemsSection(writer, driver, customerId);
	    inventoryItemsSection.addDescriptionColVals("XXX", "Summary: Inventory - " + String.valueOf(BusinessRulesPVO.getDeliveredItemsCount(customerId)) + " Delivered, " + String.valueOf(BusinessRulesPVO.getHighValueItemsCount(customerId)) + String.format(" %s, ", AppFunctionality.getHighValueDescription()) + 
	    		String.valueOf(BusinessRulesPVO.getNotDeliveredItemsCount(customerId)) + " Missing.");
	    
	    int drawnHeight = inventoryItemsSection.getSection().drawSection(writer, leftCurrentPageY, 20,
				remainingHeight);
		if (drawnHeight == -1 || drawnHeight == -2) { 
			// Didn't draw the whole section, save it for
			// the next page
			printSpacerLines(writer);
			helper.finishSectionOnNextPage(inventoryItemsSection.getSection());
		}

		leftCurrentPageY = leftCurrentPageY + drawnHeight;
		remainingHeight = remainingHeight - drawnHeight;
		
		return drawnHeight;
	}
	
	private int printDeclineCheckoffWaiver(PDFWriter writer, PVOSignatures declineCheckOff) {
		return printDeclineCheckoffWaiver(writer, declineCheckOff, false);
	}
	
	/**
	 * Builds the waiver header, statement and signature rows. In estimate mode it only sums their
	 * heights, adds 5 percent and returns that, leaving page state alone; otherwise it draws each
	 * row, advancing Y, adds the waiver signature image in the writing pass, and returns the last
	 * row's height.
	 */
	private int printDeclineCheckoffWaiver(PDFWriter writer, PVOSignatures declineCheckOff, boolean estimate) {
		int totalHeightUsed = 0;
		SimpleDateFormat signatureDateFormat = new SimpleDateFormat("MM/dd/yyyy");
		// Estimate mode does not sync the page Y, so callers can measure without disturbing
		// layout.
		if (!estimate)
			updateCurrentPageY(); // Adjust values across pages
		
		Section declineCheckoffHeaderSection = new Section();
		declineCheckoffHeaderSection.setBorderType(EnumSet.of(Border.TOP));
		Cell cell = new Cell();
		cell.setCellName("Header");
		cell.setFontSize(9);
		cell.setAlignment(Alignment.LEFT);
		cell.setFont("Helvetica-Bold");
		cell.setCellWidth(writer.getPageWidth() - 40);
		declineCheckoffHeaderSection.addCell(cell);
		ArrayList<String> cellVals = new ArrayList<String>();
		cellVals.add("DECLINE CHECKOFF HEADER");
		declineCheckoffHeaderSection.addColsWithVals("Header", cellVals);
		if (estimate) {
			totalHeightUsed += declineCheckoffHeaderSection.getSectionHeight();
		} else {
			drawnHeight = declineCheckoffHeaderSection.drawSection(writer, leftCurrentPageY, 20, remainingHeight);
			totalHeightUsed += drawnHeight;
			leftCurrentPageY = leftCurrentPageY + drawnHeight;
			remainingHeight = remainingHeight - drawnHeight;
		}
		
		Section declineCheckoffWaiverSection = new Section();
		cell = new Cell();
		cell.setCellName("Statement");
		cell.setFontSize(8);
		cell.setAlignment(Alignment.LEFT);
		cell.setFont("Helvetica");
		cell.setCellWidth(writer.getPageWidth() - 40);
		declineCheckoffWaiverSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("I waived the right to check off items during the delivery process.");
		cellVals.add(" ");
		cellVals.add(" ");
		declineCheckoffWaiverSection.addColsWithVals("Statement", cellVals);
		if (estimate) {
			totalHeightUsed += declineCheckoffWaiverSection.getSectionHeight();
		} else {
			drawnHeight = declineCheckoffWaiverSection.drawSection(writer, leftCurrentPageY, 20, remainingHeight);
			totalHeightUsed += drawnHeight;
			leftCurrentPageY = leftCurrentPageY + drawnHeight;
			remainingHeight = remainingHeight - drawnHeight;
		}
		
		Section signatureSection = new Section();
		signatureSection.setBorderType(EnumSet.of(Border.BOTTOM));
		cell = new Cell();
		cell.setCellName("Signature");
		cell.setFontSize(8);
		cell.setAlignment(Alignment.LEFT);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.45));
		signatureSection.addCell(cell);
		// The date label and date value cells copy the signature cell's settings with narrower
		// widths, so the three fill the content width.
		signatureSection.duplicateLastCell("Date", (int) ((writer.getPageWidth() - 40) * 0.1));
		signatureSection.duplicateLastCell("DateValue", (int) ((writer.getPageWidth() - 40) * 0.45));
		cellVals = new ArrayList<String>();
		cellVals.add("Customer Signature");
		signatureSection.addColsWithVals("Signature", cellVals);
		cellVals = new ArrayList<String>();
		cellVals.add("Date");
		signatureSection.addColsWithVals("Date", cellVals);
		cellVals = new ArrayList<String>();
		// The date is formatted without a null check on the record, so declineCheckOff must be
		// non-null; every caller checks it first.
		cellVals.add(signatureDateFormat.format(declineCheckOff.getSignatureDate()));
		signatureSection.addColsWithVals("DateValue", cellVals);
		if (estimate) {
			totalHeightUsed += signatureSection.getSectionHeight();
		} else {
			if (writeToPDF) {
				// The image is read and scaled each time, then placed 20 percent across at 70 by
				// 35 points, one row height below the current Y.
				Bitmap tempPngBitmap = BusinessRulesPVO.getImageFromFile(declineCheckOff.getFileName()); 
				if (tempPngBitmap != null) {
					Bitmap bmp = ReportHelper.prepareBitmapForReport(tempPngBitmap, 300, 150);
					int xpos = (int) ((writer.getPageWidth() - 40) * 0.2);
					int ypos = ReportHelper.convertYPosition(writer, leftCurrentPageY + signatureSection.getSectionHeight());
					int printBmpWidth = 70, printBmpHeight = 35;
					writer.addImage(xpos, ypos, printBmpWidth, printBmpHeight, bmp);
				}
			}
			drawnHeight = signatureSection.drawSection(writer, leftCurrentPageY, 20, remainingHeight);
			totalHeightUsed += drawnHeight;
			leftCurrentPageY = leftCurrentPageY + drawnHeight;
			remainingHeight = remainingHeight - drawnHeight;
		}
		// Estimate example: rows of 12, 30 and 15 points make 57, plus 5 percent is 59.85, cut to
		// 59.
		if (estimate)
			return (int) (totalHeightUsed + (totalHeightUsed * .05));
		else
			return drawnHeight;
	}

	/**
	 * Draws up to three summaries side by side, for carrier packed, packed by owner and crates,
	 * each a third of the content width and shifted right past the ones present. Quantities are
	 * summed per description and listed sorted with a total row. Y advances by the tallest column;
	 * the returned value is the height of the last summary drawn, or 0 when none was drawn.
	 */
	private int printPackingSummaries(PDFWriter writer) {
		updateCurrentPageY(); // Adjust values across pages
		
		boolean _cp = false;
		if (cpItems != null && cpItems.size() > 0) {
			_cp = true;
		}
		boolean _pbo = false;
		if (pboItems != null && pboItems.size() > 0) {
			_pbo = true;
		}
		boolean _crate = false;
		if (crateItems != null && crateItems.size() > 0) {
			_crate = true;
		}
		int drawnHeight = 0;
		
		// Carton Summary for Carrier Packed items
		int _cpTotalHeight = 0;
		if (_cp) {
			Section cartonSummaryHeaderSection = new Section();
			cartonSummaryHeaderSection.setBorderType(EnumSet.of(Border.ALL));
			Cell cell = new Cell();
			cell.setCellName("CPHeader");
			cell.setFontSize(8);
			cell.setAlignment(Alignment.CENTER);
			cell.setFont("Helvetica");
			cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.3333333333333333));
			cell.setBorderType(EnumSet.of(Border.RIGHT));
			cartonSummaryHeaderSection.addCell(cell);
			ArrayList<String> cellVals = new ArrayList<String>();
			cellVals.add("Packing Summary - Carrier Packed");
			cartonSummaryHeaderSection.addColsWithVals("CPHeader", cellVals);

			int headerHeight = cartonSummaryHeaderSection.drawSection(writer, leftCurrentPageY, 20,
					remainingHeight) + 0;

			Section cartonSummarySection = new Section();
			cell = new Cell();
			cell.setCellName("Carton");
			cell.setFontSize(8);
			cell.setFont("Helvetica");
			cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.2783333333333333));
			cell.setBorderType(EnumSet.of(Border.TOP));
			cartonSummarySection.addCell(cell);
			cartonSummarySection.duplicateLastCell("Quantity",
					(int) ((writer.getPageWidth() - 40) * 0.05));
			cellVals = new ArrayList<String>();
			cellVals.add("Carton");
			ArrayList<String> qtyCellVals = new ArrayList<String>();
			qtyCellVals.add("Qty");

			// Fill in the cartons and quantities for distinct item
			// descriptions.
			HashMap<String, Integer> distinctItems = new HashMap<String, Integer>();
			int tempQty;
			// Quantities are summed per description: two rows described Dish Pack with quantities
			// 2 and 3 give one row of 5.
			for (PVOInventoryItem pviItem : cpItems) {
				tempQty = 0;
				if (distinctItems.containsKey(pviItem.getItemDescription())) {
					tempQty = distinctItems.get(pviItem.getItemDescription());
					distinctItems.remove(pviItem.getItemDescription());
				}
				distinctItems.put(pviItem.getItemDescription(), (pviItem.getQuantity() + tempQty));
			}

			ArrayList<String> keys = new ArrayList<String>(distinctItems.keySet());
			Collections.sort(keys);
			int totalQty = 0;
			for (String itemDesc : keys) {
				cellVals.add(itemDesc);
				qtyCellVals.add(distinctItems.get(itemDesc).toString());
				totalQty = totalQty + distinctItems.get(itemDesc);
			}
			cellVals.add("Total:");
			cartonSummarySection.addColsWithVals("Carton", cellVals);
			qtyCellVals.add(Integer.toString(totalQty));
			cartonSummarySection.addColsWithVals("Quantity", qtyCellVals);

			// The rows start one header height lower at the same x, forming one column under its
			// header.
			int summaryHeight = cartonSummarySection.drawSection(writer, leftCurrentPageY + headerHeight, 20,
					remainingHeight);
			drawnHeight = summaryHeight;

			_cpTotalHeight = headerHeight + summaryHeight;
		}

		// Carton Summary for Packed By Owner items
		int _pboTotalHeight = 0;
		if (_pbo) {
			int xoffset = 0;
			// Shifted right by one third when the carrier packed column is also present.
			if (_cp)
				xoffset = (int) ((writer.getPageWidth() - 40) * 0.3333333333333333);

			Section cartonSummaryHeaderSection = new Section();
			cartonSummaryHeaderSection.setBorderType(EnumSet.of(Border.ALL));
			Cell cell = new Cell();
			cell.setCellName("CPHeader");
			cell.setFontSize(8);
			cell.setAlignment(Alignment.CENTER);
			cell.setFont("Helvetica");
			cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.3333333333333333));
			cell.setBorderType(EnumSet.of(Border.RIGHT));
			cartonSummaryHeaderSection.addCell(cell);
			ArrayList<String> cellVals = new ArrayList<String>();
			cellVals.add("Packing Summary - Packed By Owner");
			cartonSummaryHeaderSection.addColsWithVals("CPHeader", cellVals);

			int headerHeight = cartonSummaryHeaderSection.drawSection(writer, leftCurrentPageY, 20
					+ xoffset, remainingHeight) + 0;

			Section cartonSummarySection = new Section();
			cell = new Cell();
			cell.setCellName("Carton");
			cell.setFontSize(8);
			cell.setFont("Helvetica");
			cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.2783333333333333));
			cell.setBorderType(EnumSet.of(Border.TOP));
			cartonSummarySection.addCell(cell);
			cartonSummarySection.duplicateLastCell("Quantity",
					(int) ((writer.getPageWidth() - 40) * 0.05));
			cellVals = new ArrayList<String>();
			cellVals.add("Carton");
			ArrayList<String> qtyCellVals = new ArrayList<String>();
			qtyCellVals.add("Qty");

			// Fill in the cartons and quantities for distinct item
			// descriptions.
			HashMap<String, Integer> distinctItems = new HashMap<String, Integer>();
			int tempQty;
			for (PVOInventoryItem pviItem : pboItems) {
				tempQty = 0;
				if (distinctItems.containsKey(pviItem.getItemDescription())) {
					tempQty = distinctItems.get(pviItem.getItemDescription());
					distinctItems.remove(pviItem.getItemDescription());
				}
				distinctItems.put(pviItem.getItemDescription(), (pviItem.getQuantity() + tempQty));
			}

			ArrayList<String> keys = new ArrayList<String>(distinctItems.keySet());
			Collections.sort(keys);
			int totalQty = 0;
			for (String itemDesc : keys) {
				cellVals.add(itemDesc);
				qtyCellVals.add(distinctItems.get(itemDesc).toString());
				totalQty = totalQty + distinctItems.get(itemDesc);
			}
			cellVals.add("Total:");
			cartonSummarySection.addColsWithVals("Carton", cellVals);
			qtyCellVals.add(Integer.toString(totalQty));
			cartonSummarySection.addColsWithVals("Quantity", qtyCellVals);

			int summaryHeight = cartonSummarySection.drawSection(writer, leftCurrentPageY + headerHeight,
					20 + xoffset, remainingHeight);
			drawnHeight = summaryHeight;

			_pboTotalHeight = headerHeight + summaryHeight;
		}

		// Crate Summary
		int _crateTotalHeight = 0;
		if (_crate) {
			int xoffset = 0;
			if (_cp)
				xoffset = xoffset + ((int) ((writer.getPageWidth() - 40) * 0.3333333333333333));
			if (_pbo)
				xoffset = xoffset + ((int) ((writer.getPageWidth() - 40) * 0.3333333333333333));

			Section crateSummaryHeaderSection = new Section();
			crateSummaryHeaderSection.setBorderType(EnumSet.of(Border.ALL));
			Cell cell = new Cell();
			cell.setCellName("CPHeader");
			cell.setFontSize(8);
			cell.setAlignment(Alignment.CENTER);
			cell.setFont("Helvetica");
			cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.3333333333333333));
			cell.setBorderType(EnumSet.of(Border.RIGHT));
			crateSummaryHeaderSection.addCell(cell);
			ArrayList<String> cellVals = new ArrayList<String>();
			cellVals.add("Packing Summary - Crate(s)");
			crateSummaryHeaderSection.addColsWithVals("CPHeader", cellVals);

			int headerHeight = crateSummaryHeaderSection.drawSection(writer, leftCurrentPageY, 20
					+ xoffset, remainingHeight) + 0;

			Section cartonSummarySection = new Section();
			cell = new Cell();
			cell.setCellName("Carton");
			cell.setFontSize(8);
			cell.setFont("Helvetica");
			cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.2783333333333333));
			cell.setBorderType(EnumSet.of(Border.TOP));
			cartonSummarySection.addCell(cell);
			cartonSummarySection.duplicateLastCell("Quantity",
					(int) ((writer.getPageWidth() - 40) * 0.05));
			cellVals = new ArrayList<String>();
			cellVals.add("Crate");
			ArrayList<String> qtyCellVals = new ArrayList<String>();
			qtyCellVals.add("Qty");

			// Fill in the crates and quantities for distinct descriptions
			// and dimensions.
			HashMap<String, Integer> distinctItems = new HashMap<String, Integer>();
			int tempQty;
			for (PVOInventoryItem pviItem : crateItems) {
				// Description, length, width and height are joined into one key, so crates of the
				// same kind but other sizes stay separate rows.
				StringBuilder cartonInfo = new StringBuilder(pviItem.getItemDescription());
				cartonInfo.append(" " + String.valueOf(pviItem.getLength()));
				cartonInfo.append("x" + String.valueOf(pviItem.getWidth()));
				cartonInfo.append("X" + String.valueOf(pviItem.getHeight()));

				tempQty = 0;
				if (distinctItems.containsKey(cartonInfo.toString())) {
					tempQty = distinctItems.get(cartonInfo.toString());
					distinctItems.remove(cartonInfo.toString());
				}
				distinctItems.put(cartonInfo.toString(), (pviItem.getQuantity() + tempQty));
			}

			ArrayList<String> keys = new ArrayList<String>(distinctItems.keySet());
			Collections.sort(keys);
			int totalQty = 0;
			for (String itemDesc : keys) {
				cellVals.add(itemDesc);
				qtyCellVals.add(distinctItems.get(itemDesc).toString());
				totalQty = totalQty + distinctItems.get(itemDesc);
			}
			cellVals.add("Total:");
			cartonSummarySection.addColsWithVals("Carton", cellVals);
			qtyCellVals.add(Integer.toString(totalQty));
			cartonSummarySection.addColsWithVals("Quantity", qtyCellVals);

			int summaryHeight = cartonSummarySection.drawSection(writer, leftCurrentPageY + headerHeight,
					20 + xoffset, remainingHeight);
			drawnHeight = summaryHeight;

			_crateTotalHeight = headerHeight + summaryHeight;
		}

		ArrayList<Integer> tempHeight = new ArrayList<Integer>();
		tempHeight.add(new Integer(_cpTotalHeight));
		tempHeight.add(new Integer(_pboTotalHeight));
		tempHeight.add(new Integer(_crateTotalHeight));
		// Y advances by the tallest column so whatever follows clears all three.
		int maxHeight = _cpTotalHeight;
		for (Integer h : tempHeight) {
			if (h.intValue() > maxHeight)
				maxHeight = h;
		}

		leftCurrentPageY = leftCurrentPageY + maxHeight;
		remainingHeight = remainingHeight - maxHeight;
		
		return drawnHeight;
	}

	/**
	 * Places the footer at the bottom: with an 842-point page and a 150-point footer it starts at
	 * Y 672 with exactly the footer's height free.
	 */
	private void printPageFooter(PDFWriter writer) {
		leftCurrentPageY = writer.getPageHeight() - 20 - footerHeight;
		remainingHeight = footerHeight;
		printFooter(writer, true);
	}

	/**
	 * Builds the footer: remarks, tape lot, tape color and item number ranges of rows drawn on
	 * this page, agent and driver codes, and customer and carrier name, signature and date bands
	 * for origin and destination. With write false it only measures each band; with write true it
	 * draws them and places signature images. Returns the total height used, measured from the
	 * starting Y.
	 */
	private int printFooter(PDFWriter writer, boolean write) {
		SimpleDateFormat signatureDateFormat = new SimpleDateFormat("MM/dd/yyyy");

		// Collect the lot #'s, item #'s and tape colors of the printed items
		ArrayList<String> tapeColorIDs = new ArrayList<String>();
		ArrayList<String> lotNumberIDs = new ArrayList<String>();
		ArrayList<String> fromItemNumberIDs = new ArrayList<String>();
		ArrayList<String> toItemNumberIDs = new ArrayList<String>();

		// Rows drawn on this page come from the tracked sections.
		List<PVOInventoryItem> printedItems = new ArrayList<PVOInventoryItem>();
		if (footerTrackItemSections != null && footerTrackItemSections.size() > 0) {
			for (TrackItemsSection trackItemSection : footerTrackItemSections) {
				printedItems.addAll(trackItemSection.getPrintedItems());
			}
		}

		if (printedItems.size() > 0) {
			PVOInventoryItem pviLast = null;
			// For each lot, the first row's number goes into the from list and the last row before
			// the next lot into the through list. Lot A rows 1 and 2 then lot B row 3 give lots A,
			// B, from 1, 3 and through 2, 3; the final through value comes from the last row after
			// the loop.
			for (int ii = 0; ii < printedItems.size(); ii++) {
				PVOInventoryItem pvii = printedItems.get(ii);

				if (pvii == null || pvii.isItemIsDeleted()) // Shouldn't happen,
															// but still do a
															// check
					continue;

				pviLast = pvii;
				if (pviLast.getLotNumber() != null && !pviLast.getLotNumber().equalsIgnoreCase("")) {
					if (!lotNumberIDs.contains(pvii.getLotNumber())) {
						// If we've already got some lots, and this is a
						// different lot, then save off the last item number of
						// the
						// previous lot
						if (lotNumberIDs.size() > 0) {
							for (int jj = ii - 1; jj >= 0; jj--) {
								PVOInventoryItem pviJ = printedItems.get(jj);
								if (pviJ != null && !pviJ.isItemIsDeleted()) {
									toItemNumberIDs.add(pviJ.getItemNumber());
									break;
								}
							}
						}
						lotNumberIDs.add(pvii.getLotNumber());

						// Save off the first item #
						fromItemNumberIDs.add(pvii.getItemNumber());
					}
				}

				// Each distinct tape color name is kept once, in the order first seen.
				final String pviiTagColor = BusinessRulesPVO.getPVOTagColorFromID(MMDatabaseHelper.getSurveyDb(),
						pvii.getTagColor());
				if (!tapeColorIDs.contains(pviiTagColor))
					tapeColorIDs.add(pviiTagColor);
			}

			// For the last item, add its item #
			if (pviLast != null) {
				toItemNumberIDs.add(pviLast.getItemNumber());
			}
		}

		// xoffset holds the starting Y, and the return value subtracts it.
		int xoffset = leftCurrentPageY;
		// Width of each date tab; the name and signature cells are narrowed by it so each half
		// adds up to half the content width.
		int lotTabWidth = (int) ((writer.getPageWidth() - 40) * 0.09);

		// GET REMARKS AREA FOR COMMENTS
		Section remarksSection = new Section();
		remarksSection.setBorderType(EnumSet.of(Border.TOP, Border.BOTTOM));
		Cell cell = new Cell();
		cell.setCellName("RemarksLabel");
		cell.setFontSize(8);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.15));
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		remarksSection.addCell(cell);
		remarksSection.duplicateLastCell("Remarks",
				(int) ((writer.getPageWidth() - 40) * 0.85), Alignment.LEFT,
				EnumSet.of(Border.NONE));
		ArrayList<String> cellVals = new ArrayList<String>();
		cellVals.add("REMARKS/");
		cellVals.add("COMMENTS");
		remarksSection.addColsWithVals("RemarksLabel", cellVals);
		CustomerNote cn = BusinessRules.getCustomerNotes(MMDatabaseHelper.getSurveyDb(), customerId);
		cellVals = new ArrayList<String>();
		if (cn == null || cn.getNote() == null || cn.getNote().trim().length() <= 0) {
			cellVals.add("");
			cellVals.add("");
		} else {
			// CRLF is replaced before lone CR or LF so a Windows line break becomes one separator:
			// "a\r\nb" becomes "a  /  b".
			cellVals.add(cn.getNote().replace("\r\n", "  /  ").replace("\r", "  /  ").replace("\n", "  /  ").trim());
			cellVals.add("");
		}
		remarksSection.addColsWithVals("Remarks", cellVals);

		int drawnHeight = 0;
		// In measuring mode only the band's height is taken, so the footer's size can be known
		// before any page is drawn.
		if (!write)
			drawnHeight = remarksSection.getSectionHeight();
		else
			drawnHeight = remarksSection.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

		leftCurrentPageY = leftCurrentPageY + drawnHeight;
		remainingHeight = remainingHeight - drawnHeight;

		// TAPE LOT #, TAPE COLOR AND ITEM # LISTINGS
		Section consignedSection = new Section();
		consignedSection.setBorderType(EnumSet.of(Border.TOP, Border.BOTTOM));
		cell = new Cell();
		cell.setCellName("TapeLotNoTextAndValue");
		cell.setFontSize(8);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.35));
		cell.setSkipPaintWordWidthCalc(true);
		consignedSection.addCell(cell);

		String lotNos = "";
		if (lotNumberIDs.size() > 0) {
			int numLotIds = 0;
			for (String lotNumID : lotNumberIDs) {
				numLotIds++;
				if (numLotIds > 3) // Only print out the first three lot numbers
					break;
				lotNos = lotNos + (lotNos.length() > 0 ? ", " : "") + lotNumID;
			}
		}
		cellVals = new ArrayList<String>();
		cellVals.add("Tape Lot No.  " + lotNos);
		consignedSection.addColsWithVals("TapeLotNoTextAndValue", cellVals);

		cell = new Cell();
		cell.setCellName("TapeColorTextAndValue");
		cell.setFontSize(8);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.155));
		cell.setSkipPaintWordWidthCalc(true);
		consignedSection.addCell(cell);

		String tapeColors = "";
		if (tapeColorIDs.size() > 0) {
			int numTapeColors = 0;
			for (String tapeColorID : tapeColorIDs) {
				numTapeColors++;
				if (numTapeColors > 1) // Only print out the first color
					break;
				tapeColors = tapeColors + (tapeColors.length() > 0 ? ", " : "") + tapeColorID;
			}
		}
		cellVals = new ArrayList<String>();
		cellVals.add("Tape Color  " + tapeColors);
		consignedSection.addColsWithVals("TapeColorTextAndValue", cellVals);

		cell = new Cell();
		cell.setCellName("NumbersFromTextAndValue");
		cell.setFontSize(8);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.25));
		cell.setSkipPaintWordWidthCalc(true);
		consignedSection.addCell(cell);

		String numberFrom = "";
		if (fromItemNumberIDs.size() > 0) {
			int numFromItemNumberIDs = 0;
			for (String fromItemNumberID : fromItemNumberIDs) {
				numFromItemNumberIDs++;
				if (numFromItemNumberIDs > 3) // Only print out the first three
												// numbers
					break;
				numberFrom = numberFrom + (numberFrom.length() > 0 ? ", " : "")
						+ fromItemNumberID;
			}
		}
		cellVals = new ArrayList<String>();
		cellVals.add("Numbers From  " + numberFrom);
		consignedSection.addColsWithVals("NumbersFromTextAndValue", cellVals);

		cell = new Cell();
		cell.setCellName("NumbersThroughTextAndValue");
		cell.setFontSize(8);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.26));
		cell.setSkipPaintWordWidthCalc(true);
		consignedSection.addCell(cell);

		String numberThrough = "";
		if (toItemNumberIDs.size() > 0) {
			int numToItemNumberIDs = 0;
			for (String toItemNumberID : toItemNumberIDs) {
				numToItemNumberIDs++;
				if (numToItemNumberIDs > 3) // Only print out the first three
											// numbers
					break;
				numberThrough = numberThrough + (numberThrough.length() > 0 ? ", " : "")
						+ toItemNumberID;
			}
		}
		cellVals = new ArrayList<String>();
		cellVals.add("Through  " + numberThrough);
		consignedSection.addColsWithVals("NumbersThroughTextAndValue", cellVals);

		if (!write)
			drawnHeight = consignedSection.getSectionHeight();
		else
			drawnHeight = consignedSection.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

		leftCurrentPageY = leftCurrentPageY + drawnHeight;
		remainingHeight = remainingHeight - drawnHeight;

		// TRUCKING AGENT LINE
		leftCurrentPageY = leftCurrentPageY + 4; // Add a little space above
													// the agents line
		Section agentsSection = new Section();
		agentsSection.setBorderType(EnumSet.of(Border.ALL));
		cell = new Cell();
		cell.setCellName("OriginText");
		cell.setFontSize(8);
		cell.setFont("Helvetica-Bold");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.09));
		agentsSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("ORIGIN");
		agentsSection.addColsWithVals("OriginText", cellVals);
		cell = new Cell();
		cell.setCellName("OriginAgentCode");
		cell.setFontSize(8);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.21));
		agentsSection.addCell(cell);
		cellVals = new ArrayList<String>();
		// Origin codes come from the driver record; the destination cells are filled only at
		// destination.
		cellVals.add("Agent Code: " + ((driver != null && driver.getHaulingAgent() != null && !driver.getHaulingAgent().isEmpty()) ? driver.getHaulingAgent() : ""));
		agentsSection.addColsWithVals("OriginAgentCode", cellVals);
		cell = new Cell();
		cell.setCellName("OriginDriverCode");
		cell.setFontSize(8);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.2));
		agentsSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Driver Code: " + ((driver != null && driver.getDriverNumber() != null && !driver.getDriverNumber().isEmpty()) ? driver.getDriverNumber() : ""));
		agentsSection.addColsWithVals("OriginDriverCode", cellVals);
		cell = new Cell();
		cell.setCellName("DestinationText");
		cell.setFontSize(8);
		cell.setFont("Helvetica-Bold");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.14));
		cell.setBorderType(EnumSet.of(Border.LEFT));
		agentsSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("DESTINATION");
		agentsSection.addColsWithVals("DestinationText", cellVals);
		cell = new Cell();
		cell.setCellName("DestinationAgentCode");
		cell.setFontSize(8);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.16));
		agentsSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Agent Code: " + ((isDestination && driver != null && driver.getHaulingAgent() != null && !driver.getHaulingAgent().isEmpty()) ? driver.getHaulingAgent() : ""));
		agentsSection.addColsWithVals("DestinationAgentCode", cellVals);
		cell = new Cell();
		cell.setCellName("DestinationDriverCode");
		cell.setFontSize(8);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.20));
		agentsSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Driver Code: " + ((isDestination && driver != null && driver.getDriverNumber() != null && !driver.getDriverNumber().isEmpty()) ? driver.getDriverNumber() : ""));
		agentsSection.addColsWithVals("DestinationDriverCode", cellVals);

		if (!write)
			drawnHeight = agentsSection.getSectionHeight();
		else
			drawnHeight = agentsSection.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

		leftCurrentPageY = leftCurrentPageY + drawnHeight;
		remainingHeight = remainingHeight - drawnHeight;

		// Write out the customer signature
		if (write
				&& (origCustSig != null && !origCustSig.getFileName().isEmpty())
				&& (origCustSigBmp != null))
			if (!printingItemsInventoriedAfterSig) {
				// The origin signature image is placed a quarter across, 25 points below the
				// agents band, and is left off the after-signature pages.
				int xpos = (int) ((writer.getPageWidth() - 40) * 0.25);
				int ypos = ReportHelper.convertYPosition(writer, leftCurrentPageY + 25);
				int printBmpWidth = 50, printBmpHeight = 25;
				writer.addImage(xpos, ypos, printBmpWidth, printBmpHeight, origCustSigBmp);
			}
		if (write
				&& (destCustSig != null && !destCustSig.getFileName().isEmpty()) && isDestination
				&& destCustSigBmp != null) {
			// The destination signature image goes three quarters across and only at destination.
			int xpos = (int) ((writer.getPageWidth() - 40) * 0.75);
			int ypos = ReportHelper.convertYPosition(writer, leftCurrentPageY + 25);
			int printBmpWidth = 50, printBmpHeight = 25;
			writer.addImage(xpos, ypos, printBmpWidth, printBmpHeight, destCustSigBmp);
		}

		// Customer name line
		Section customerNameSection = new Section();
		cell = new Cell();
		cell.setCellName("OriginSpacer1");
		cell.setFontSize(7);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.01));
		cell.setBorderType(EnumSet.of(Border.LEFT, Border.RIGHT));
		customerNameSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add(" ");
		customerNameSection.addColsWithVals("OriginSpacer1", cellVals);
		cell = new Cell();
		cell.setCellName("OriginCustomerNameText");
		cell.setFontSize(7);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.09));
		customerNameSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Customer");
		customerNameSection.addColsWithVals("OriginCustomerNameText", cellVals);
		cell = new Cell();
		cell.setCellName("OriginCustomerNameValue");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		// With the date tab near 9 percent of the width, the spacer, label, name and date tab add
		// up to 0.01 + 0.09 + 0.31 + 0.09, half the content width.
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.4) - lotTabWidth);
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		cell.setCellPadding(3);
		customerNameSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add((cust.getFullName() != null ? cust.getFullName() : ""));
		customerNameSection.addColsWithVals("OriginCustomerNameValue", cellVals);
		cell = new Cell();
		cell.setCellName("OriginCustomerDateText");
		cell.setFontSize(7);
		cell.setFont("Helvetica");
		cell.setCellWidth(lotTabWidth);
		cell.setBorderType(EnumSet.of(Border.LEFT, Border.RIGHT));
		customerNameSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Date");
		customerNameSection.addColsWithVals("OriginCustomerDateText", cellVals);

		cell = new Cell();
		cell.setCellName("DestinationSpacer1");
		cell.setFontSize(7);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.01));
		cell.setBorderType(EnumSet.of(Border.LEFT, Border.RIGHT));
		customerNameSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add(" ");
		customerNameSection.addColsWithVals("DestinationSpacer1", cellVals);
		cell = new Cell();
		cell.setCellName("DestinationCustomerNameText");
		cell.setFontSize(7);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.09));
		cell.setBorderType(EnumSet.of(Border.LEFT));
		customerNameSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Customer");
		customerNameSection.addColsWithVals("DestinationCustomerNameText", cellVals);
		cell = new Cell();
		cell.setCellName("DestinationCustomerNameValue");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.4) - lotTabWidth);
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		cell.setCellPadding(3);
		customerNameSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add((isDestination ? (cust.getFullName() != null ? cust.getFullName() : "") : " "));
		customerNameSection.addColsWithVals("DestinationCustomerNameValue", cellVals);
		cell = new Cell();
		cell.setCellName("DestinationCustomerDateText");
		cell.setFontSize(7);
		cell.setFont("Helvetica");
		cell.setCellWidth(lotTabWidth);
		cell.setBorderType(EnumSet.of(Border.LEFT, Border.RIGHT));
		customerNameSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Date");
		customerNameSection.addColsWithVals("DestinationCustomerDateText", cellVals);

		if (!write)
			drawnHeight = customerNameSection.getSectionHeight();
		else
			drawnHeight = customerNameSection.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

		leftCurrentPageY = leftCurrentPageY + drawnHeight;
		remainingHeight = remainingHeight - drawnHeight;

		// CUSTOMER NAME AND SIGNATURE LINE
		Section customerSignatureSection = new Section();
		cell = new Cell();
		cell.setCellName("OriginSpacer2");
		cell.setFontSize(6);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.01));
		cell.setBorderType(EnumSet.of(Border.LEFT, Border.RIGHT, Border.BOTTOM));
		customerSignatureSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add(" ");
		customerSignatureSection.addColsWithVals("OriginSpacer2", cellVals);
		cell = new Cell();
		cell.setCellName("OriginCustomerSignatureText");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.08));
		cell.setBorderType(EnumSet.of(Border.BOTTOM));
		customerSignatureSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Signature");
		customerSignatureSection.addColsWithVals("OriginCustomerSignatureText", cellVals);
		cell = new Cell();
		cell.setCellName("OriginCustomerSignatureValue");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.41) - lotTabWidth);
		cell.setBorderType(EnumSet.of(Border.BOTTOM, Border.RIGHT));
		customerSignatureSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add(" ");
		customerSignatureSection.addColsWithVals("OriginCustomerSignatureValue", cellVals);
		cell = new Cell();
		cell.setCellName("OriginCustomerDateValue");
		cell.setFontSize(7);
		cell.setFont("Helvetica");
		cell.setCellWidth(lotTabWidth);
		cell.setBorderType(EnumSet.of(Border.LEFT, Border.BOTTOM, Border.RIGHT));
		customerSignatureSection.addCell(cell);
		cellVals = new ArrayList<String>();
		// The origin date is the stored signature date, or blank when there is no origin signature
		// record.
		cellVals.add((origCustSig != null ? signatureDateFormat.format(origCustSig.getSignatureDate()) : " "));
		customerSignatureSection.addColsWithVals("OriginCustomerDateValue", cellVals);

		cell = new Cell();
		cell.setCellName("DestinationSpacer2");
		cell.setFontSize(6);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.01));
		cell.setBorderType(EnumSet.of(Border.LEFT, Border.RIGHT, Border.BOTTOM));
		customerSignatureSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add(" ");
		customerSignatureSection.addColsWithVals("DestinationSpacer2", cellVals);
		cell = new Cell();
		cell.setCellName("DestinationCustomerSignatureText");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.08));
		cell.setBorderType(EnumSet.of(Border.BOTTOM));
		customerSignatureSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Signature");
		customerSignatureSection.addColsWithVals("DestinationCustomerSignatureText", cellVals);
		cell = new Cell();
		cell.setCellName("DestinationCustomerSignatureValue");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.41) - lotTabWidth);
		cell.setBorderType(EnumSet.of(Border.BOTTOM, Border.RIGHT));
		customerSignatureSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add(" ");
		customerSignatureSection.addColsWithVals("DestinationCustomerSignatureValue", cellVals);
		cell = new Cell();
		cell.setCellName("DestinationCustomerDateValue");
		cell.setFontSize(7);
		cell.setFont("Helvetica");
		cell.setCellWidth(lotTabWidth);
		cell.setBorderType(EnumSet.of(Border.LEFT, Border.BOTTOM, Border.RIGHT));
		customerSignatureSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add((destCustSig != null && isDestination ? signatureDateFormat.format(destCustSig.getSignatureDate())
				: " "));
		customerSignatureSection.addColsWithVals("DestinationCustomerDateValue", cellVals);

		if (!write)
			drawnHeight = customerSignatureSection.getSectionHeight();
		else
			drawnHeight = customerSignatureSection.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

		leftCurrentPageY = leftCurrentPageY + drawnHeight;
		remainingHeight = remainingHeight - drawnHeight;

		// Write out the driver signature
		if (write && driverSigBmp != null) {
			// The driver signature is placed at the same x as the customer's, inside the carrier
			// band, and repeated in the destination half only at destination.
			int xpos = (int) ((writer.getPageWidth() - 40) * 0.25);
			int ypos = ReportHelper.convertYPosition(writer, leftCurrentPageY + 25);
			int printBmpWidth = 50, printBmpHeight = 25;
			writer.addImage(xpos, ypos, printBmpWidth, printBmpHeight, driverSigBmp);
			if (isDestination) {
				xpos = (int) ((writer.getPageWidth() - 40) * 0.75);
				writer.addImage(xpos, ypos, printBmpWidth, printBmpHeight, driverSigBmp);
			}
		}

		// Carrier name line
		Section carrierNameSection = new Section();
		cell = new Cell();
		cell.setCellName("OriginSpacer3");
		cell.setFontSize(7);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.01));
		cell.setBorderType(EnumSet.of(Border.LEFT, Border.RIGHT));
		carrierNameSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add(" ");
		carrierNameSection.addColsWithVals("OriginSpacer3", cellVals);
		cell = new Cell();
		cell.setCellName("OriginCarrierNameText");
		cell.setFontSize(7);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.08));
		carrierNameSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Carrier");
		carrierNameSection.addColsWithVals("OriginCarrierNameText", cellVals);
		cell = new Cell();
		cell.setCellName("OriginCarrierNameValue");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.41) - lotTabWidth);
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		cell.setCellPadding(2);
		carrierNameSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add((driver != null && driver.getDriverName() != null ? driver.getDriverName() : ""));
		carrierNameSection.addColsWithVals("OriginCarrierNameValue", cellVals);
		cell = new Cell();
		cell.setCellName("OriginCarrierDateText");
		cell.setFontSize(7);
		cell.setFont("Helvetica");
		cell.setCellWidth(lotTabWidth);
		cell.setBorderType(EnumSet.of(Border.LEFT, Border.RIGHT));
		carrierNameSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Date");
		carrierNameSection.addColsWithVals("OriginCarrierDateText", cellVals);

		cell = new Cell();
		cell.setCellName("DestinationSpacer3");
		cell.setFontSize(7);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.01));
		cell.setBorderType(EnumSet.of(Border.LEFT, Border.RIGHT));
		carrierNameSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add(" ");
		carrierNameSection.addColsWithVals("DestinationSpacer3", cellVals);
		cell = new Cell();
		cell.setCellName("DestinationCarrierNameText");
		cell.setFontSize(7);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.08));
		cell.setBorderType(EnumSet.of(Border.LEFT));
		carrierNameSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Carrier");
		carrierNameSection.addColsWithVals("DestinationCarrierNameText", cellVals);
		cell = new Cell();
		cell.setCellName("DestinationCarrierNameValue");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.41) - lotTabWidth);
		cell.setBorderType(EnumSet.of(Border.RIGHT));
		cell.setCellPadding(2);
		carrierNameSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add((isDestination ? (driver != null && driver.getDriverName() != null ? driver.getDriverName() : "") : " "));
		carrierNameSection.addColsWithVals("DestinationCarrierNameValue", cellVals);
		cell = new Cell();
		cell.setCellName("DestinationCarrierDateText");
		cell.setFontSize(7);
		cell.setFont("Helvetica");
		cell.setCellWidth(lotTabWidth);
		cell.setBorderType(EnumSet.of(Border.LEFT, Border.RIGHT));
		carrierNameSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Date");
		carrierNameSection.addColsWithVals("DestinationCarrierDateText", cellVals);

		if (!write)
			drawnHeight = carrierNameSection.getSectionHeight();
		else
			drawnHeight = carrierNameSection.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

		leftCurrentPageY = leftCurrentPageY + drawnHeight;
		remainingHeight = remainingHeight - drawnHeight;

		// CARRIER NAME AND SIGNATURE LINE
		Section carrierSignatureSection = new Section();
		cell = new Cell();
		cell.setCellName("OriginSpacer4");
		cell.setFontSize(6);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.01));
		cell.setBorderType(EnumSet.of(Border.LEFT, Border.RIGHT, Border.BOTTOM));
		carrierSignatureSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add(" ");
		carrierSignatureSection.addColsWithVals("OriginSpacer4", cellVals);
		cell = new Cell();
		cell.setCellName("OriginCarrierSignatureText");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.06));
		cell.setBorderType(EnumSet.of(Border.BOTTOM));
		carrierSignatureSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Signature");
		carrierSignatureSection.addColsWithVals("OriginCarrierSignatureText", cellVals);
		cell = new Cell();
		cell.setCellName("OriginCarrierSignatureValue");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.43) - lotTabWidth);
		cell.setBorderType(EnumSet.of(Border.BOTTOM, Border.RIGHT));
		carrierSignatureSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add(" ");
		carrierSignatureSection.addColsWithVals("OriginCarrierSignatureValue", cellVals);
		cell = new Cell();
		cell.setCellName("OriginCarrierDateValue");
		cell.setFontSize(7);
		cell.setFont("Helvetica");
		cell.setCellWidth(lotTabWidth);
		cell.setBorderType(EnumSet.of(Border.LEFT, Border.BOTTOM, Border.RIGHT));
		carrierSignatureSection.addCell(cell);
		cellVals = new ArrayList<String>();
		// The carrier date is today's date whenever a driver signature bitmap exists, not a stored
		// signing date.
		cellVals.add((driverSigBmp != null ? signatureDateFormat.format(new Date()) : " "));
		carrierSignatureSection.addColsWithVals("OriginCarrierDateValue", cellVals);

		cell = new Cell();
		cell.setCellName("DestinationSpacer4");
		cell.setFontSize(6);
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.01));
		cell.setBorderType(EnumSet.of(Border.LEFT, Border.RIGHT, Border.BOTTOM));
		carrierSignatureSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("");
		carrierSignatureSection.addColsWithVals("DestinationSpacer4", cellVals);
		cell = new Cell();
		cell.setCellName("DestinationCarrierSignatureText");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.06));
		cell.setBorderType(EnumSet.of(Border.BOTTOM));
		carrierSignatureSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("Signature");
		carrierSignatureSection.addColsWithVals("DestinationCarrierSignatureText", cellVals);
		cell = new Cell();
		cell.setCellName("DestinationCarrierSignatureValue");
		cell.setFontSize(6);
		cell.setFont("Helvetica");
		cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.43) - lotTabWidth);
		cell.setBorderType(EnumSet.of(Border.BOTTOM, Border.RIGHT));
		carrierSignatureSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add("");
		carrierSignatureSection.addColsWithVals("DestinationCarrierSignatureValue", cellVals);
		cell = new Cell();
		cell.setCellName("DestinationCarrierDateValue");
		cell.setFontSize(7);
		cell.setFont("Helvetica");
		cell.setCellWidth(lotTabWidth);
		cell.setBorderType(EnumSet.of(Border.LEFT, Border.BOTTOM, Border.RIGHT));
		carrierSignatureSection.addCell(cell);
		cellVals = new ArrayList<String>();
		cellVals.add((isDestination && driverSigBmp != null ? signatureDateFormat.format(new Date()) : " "));
		carrierSignatureSection.addColsWithVals("DestinationCarrierDateValue", cellVals);

		if (!write)
			drawnHeight = carrierSignatureSection.getSectionHeight();
		else
			drawnHeight = carrierSignatureSection.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

		leftCurrentPageY = leftCurrentPageY + drawnHeight;
		remainingHeight = remainingHeight - drawnHeight;

		// Total footer height, the value initializePage stores as footerHeight.
		return leftCurrentPageY - xoffset;
	}

	/**
	 * Builds the origin condition text as parts joined by "; ": high value label, voided reason,
	 * quantity above 1, packer initials, dimensions, unexpanded carton contents, damage groups and
	 * notes. Null lists make it fetch the item location and damage lists for the customer. An item
	 * with none of these gets "<>".
	 */
	private String getOrigConditions(PVOInventoryItem pviItem, PVODriver pvoDriver, List<PVOItemLocations> pvoLocs,
			List<PVOItemDamage> pvoDamages, long customerId) {
		List<PVOItemLocations> itemLocations = pvoLocs;
		if (itemLocations == null)
			itemLocations = BusinessRulesPVO.getPVOItemLocations(MMDatabaseHelper.getSurveyDb(), true, customerId);
		List<PVOItemDamage> itemDamages = pvoDamages;
		if (itemDamages == null)
			itemDamages = BusinessRulesPVO.getPVOItemDamages(MMDatabaseHelper.getSurveyDb(), true, customerId);

		String origConditions = "";
		// The high value label is added only for carton content, MPRO or SPRO rows that carry a
		// cost.
		if ((pviItem.getPvoInventoryContentID() > 0 || pviItem.getIsMRPO() || pviItem.getIsSPRO())
				&& pviItem.getHighValueCost() > 0)
			origConditions = origConditions + AppFunctionality.getHighValueDescription().toUpperCase();
		if (pviItem.isItemIsDeleted() && pviItem.getDeletedReason() != null && !pviItem.getDeletedReason().isEmpty()) {
			if (origConditions.length() > 0)
				origConditions = origConditions + "; ";
			origConditions = origConditions + "Voided Item Reason - " + pviItem.getDeletedReason();
		}
		if (pviItem.getQuantity() > 1) {
			if (origConditions.length() > 0)
				origConditions = origConditions + "; ";
			origConditions = origConditions + "Qty: " + pviItem.getQuantity();
		}
		if (pviItem.getPackerInitials() != null && !pviItem.getPackerInitials().isEmpty()) {
			if (origConditions.length() > 0)
				origConditions = origConditions + "; ";
			origConditions = origConditions + "Packer: " + pviItem.getPackerInitials();
		}
		if (pviItem.getHasDimensions()) {
			if (origConditions.length() > 0)
				origConditions = origConditions + "; ";
			origConditions = origConditions + "Length: " + String.valueOf(pviItem.getLength()) + ", Width: "
					+ String.valueOf(pviItem.getWidth()) + ", Height: " + String.valueOf(pviItem.getHeight());
		}
		// Only parent rows list contents, and only those not expanded, since expanded contents
		// print as rows of their own.
		if (pviItem.getCartonContents() && pviItem.getPvoInventoryContentID() <= 0) {
			List<PVOInventoryCartonContent> ccs = BusinessRulesPVO.getCartonContentsForItem(pviItem.getPVOItemID(), -1);
			if (ccs != null && ccs.size() > 0) {
				String strContents = "";
				boolean addedAtLeastOne = false;
				for (PVOInventoryCartonContent cc : ccs) {
					if (BusinessRulesPVO.pvoCartonContentIsExpanded(cc.getPVOInventoryContentId()))
						continue;
					
					if (addedAtLeastOne)
						strContents = strContents + ", ";
					strContents = strContents + cc.getCartonContent().getCartonContentDescription();
					addedAtLeastOne = true;
				}
				if (strContents.length() > 0) {
					if (origConditions.length() > 0)
						origConditions = origConditions + "; ";
					origConditions = origConditions + "Contents - ";
					origConditions = origConditions + strContents;
				}
			}
		}

		PVOInventoryDamage pvoDamage;
		if (pviItem.getPvoInventoryContentID() > 0)
			pvoDamage = BusinessRulesPVO.getPVOInventoryCartonContentDamages(pviItem.getPvoInventoryContentID());
		else
			pvoDamage = BusinessRulesPVO.getPVOInventoryDamages(pviItem.getPVOItemID());

		// Location and damage groups are paired by index. Location codes "1,2;5" and damage codes
		// "BR;SC,D" with codes shown give "1 2 BR, 5 SC D": the first group follows earlier text
		// after "; ", later groups after ", ", and each group is trimmed.
		if (pvoDamage != null) {
			// Location Codes and Damage Codes are semi-colon delimited. Each of
			// the corresponding location items on
			// the same index is comma delimited.
			int locIndex;

			String[] locCodes = pvoDamage.getLocationCodes().split(";");
			String[] dmgCodes = pvoDamage.getDamageCodes().split(";");
			boolean first = true;
			for (locIndex = 0; locIndex < locCodes.length; locIndex++) {
				if (!first)
					origConditions = origConditions + ", ";
				else if (origConditions.length() > 0)
					origConditions = origConditions + "; ";

				String[] codes = locCodes[locIndex].split(",");
				for (String code : codes) {
					if (code == null || code.length() <= 0)
						continue;

					// With codes hidden, each code is looked up in the loaded lists and its text
					// is written instead.
					if (showCodesInDamageReport)
						origConditions = origConditions + code + " ";
					else
						origConditions = origConditions + PVOItemLocations.getItemLocationByCode(itemLocations, code) + " ";
				}

				// A location group without a matching damage group is written with no damage
				// codes.
				if (dmgCodes != null && dmgCodes.length > locIndex)
					codes = dmgCodes[locIndex].split(",");
				else
					codes = null;
				if (codes != null) {
					for (String code : codes) {
						if (code == null || code.length() <= 0)
							continue;

						if (showCodesInDamageReport)
							origConditions = origConditions + code + " ";
						else
							origConditions = origConditions + PVOItemDamage.getItemDamageByCode(itemDamages, code) + " ";
					}
				}
				origConditions = origConditions.trim();
				first = false;
			}
		}
		ArrayList<String> itemnotes = new ArrayList<String>();

		// Comment type 0 feeds the origin notes; getDestConditions reads type 1.
		PVOItemComment agI = BusinessRulesPVO.getPVOItemCommentByType(MMDatabaseHelper.getSurveyDb(),
				pviItem.getPVOItemID(), 0);
		if (agI != null && agI.getComment() != null && !agI.getComment().isEmpty()) {
			itemnotes.add(agI.getComment());
		}
		// "#0000" pads the year to four digits, so 95 prints as 0095.
		DecimalFormat yearFormatter = new DecimalFormat("#0000");
		DecimalFormat odometerFormatter = new DecimalFormat("#,###0");
		if (pviItem.getYear() > 0)
			itemnotes.add("Year: " + yearFormatter.format(pviItem.getYear()));
		if (pviItem.getMake() != null && !pviItem.getMake().isEmpty())
			itemnotes.add("Make: " + pviItem.getMake().trim());
		if (pviItem.getModelNumber() != null && !pviItem.getModelNumber().isEmpty())
			itemnotes.add("Model #: " + pviItem.getModelNumber());
		if (pviItem.getSerialNumber() != null && !pviItem.getSerialNumber().isEmpty())
			itemnotes.add("Serial #: " + pviItem.getSerialNumber());
		if (pviItem.getOdometer() > 0)
			itemnotes.add("Odometer: " + odometerFormatter.format(pviItem.getOdometer()));
		if (pviItem.getCaliberOrGauge() != null && !pviItem.getCaliberOrGauge().isEmpty())
			itemnotes.add("Caliber/Gauge: " + pviItem.getCaliberOrGauge().trim());
		// Empty notes are skipped; the first note opens with "Notes - " and each ends with a
		// period, e.g. "Notes - Year: 2010. Model #: X100."
		if (itemnotes.size() > 0) {
			boolean firstOutput = true;

			for (int x = 0; x < itemnotes.size(); x++) {
				if (itemnotes.get(x) == null || itemnotes.get(x).isEmpty())
					continue;

				if (firstOutput) {
					if (origConditions.length() > 0)
						origConditions = origConditions + "; ";
					origConditions = origConditions + "Notes - ";
					firstOutput = false;
				} else
					origConditions = origConditions + " ";

				origConditions = origConditions + itemnotes.get(x) + ".";
			}
		}

		if (origConditions.equals(""))
			origConditions = "<>"; // <> indicates good condition except for
									// normal wear
		return origConditions;
	}

	/**
	 * Builds the destination condition text, at destination only: unload damage groups as in
	 * getOrigConditions, then notes of comment type 1, with "MISSING" in front for rows neither
	 * delivered nor voided. Outside destination, or with nothing to say, it returns a single space
	 * so the cell is never empty.
	 */
	private String getDestConditions(PVOInventoryItem pviItem, boolean isDestination, PVODriver pvoDriver,
			List<PVOItemLocations> pvoLocs, List<PVOItemDamage> pvoDamages, long customerId) {
		List<PVOItemLocations> itemLocations = pvoLocs;
		if (itemLocations == null)
			itemLocations = BusinessRulesPVO.getPVOItemLocations(MMDatabaseHelper.getSurveyDb(), true, customerId);
		List<PVOItemDamage> itemDamages = pvoDamages;
		if (itemDamages == null)
			itemDamages = BusinessRulesPVO.getPVOItemDamages(MMDatabaseHelper.getSurveyDb(), true, customerId);

		String destConditions = "";
		if (isDestination) {
			PVOInventoryDamage pvoDamage = BusinessRulesPVO.getPVOInventoryUnloadDamages(pviItem.getPVOItemID());
			if (pvoDamage != null) {
				// Location Codes and Damage Codes are semi-colon delimited.
				// Each of the corresponding location items on
				// the same index is comma delimited.
				int locIndex;

				String[] locCodes = pvoDamage.getLocationCodes().split(";");
				String[] dmgCodes = pvoDamage.getDamageCodes().split(";");
				boolean first = true;
				for (locIndex = 0; locIndex < locCodes.length; locIndex++) {
					if (!first)
						destConditions = destConditions + ", ";

					String[] codes = locCodes[locIndex].split(",");
					for (String code : codes) {
						if (code == null || code.length() <= 0)
							continue;

						if (showCodesInDamageReport)
							destConditions = destConditions + code + " ";
						else
							destConditions = destConditions + PVOItemLocations.getItemLocationByCode(itemLocations, code) + " ";
					}

					if (dmgCodes != null && dmgCodes.length > locIndex)
						codes = dmgCodes[locIndex].split(",");
					else
						codes = null;
					if (codes != null) {
						for (String code : codes) {
							if (code == null || code.length() <= 0)
								continue;

							if (showCodesInDamageReport)
								destConditions = destConditions + code + " ";
							else
								destConditions = destConditions + PVOItemDamage.getItemDamageByCode(itemDamages, code) + " ";
						}
					}
					destConditions = destConditions.trim();
					first = false;
				}
				// A "; " always follows the damage groups, so damage and missing give "MISSING; 1
				// BR; ".
				destConditions = destConditions + "; ";
			}

			PVOItemComment isI = BusinessRulesPVO.getPVOItemCommentByType(MMDatabaseHelper.getSurveyDb(),
					pviItem.getPVOItemID(), 1);
			if (isI != null && isI.getComment() != null && !isI.getComment().isEmpty()) {
				destConditions = destConditions + "Notes - " + isI.getComment() + ".";
			}
			// Voided rows are never marked missing, even when not delivered.
			if (!pviItem.isItemIsDeleted() && !pviItem.isItemIsDeliver()) {
				if (destConditions.length() > 0)
					destConditions = "MISSING; " + destConditions;
				else
					destConditions = "MISSING";
			}
		}

		if (destConditions == null || destConditions.length() == 0)
			destConditions = " ";
		return destConditions;
	}

	/**
	 * Builds the symbols cell from the CP and PBO flags, then the item's descriptive codes,
	 * skipping entries with ID -1 and any CP or PBO already added from the flags. A CP item with
	 * descriptions CP and SW gives "CP, SW". Returns "" for a null item and a single space when
	 * there is nothing.
	 */
	private static String getDescriptiveSymbols(PVOInventoryItem pviItem, long customerId) {
		if (pviItem == null)
			return "";

		String descSymbols = "";
		boolean first = true;
		boolean cp = false;
		boolean pbo = false;

		if (pviItem.getIsCP()) {
			descSymbols = "CP";
			first = false;
			cp = true;
		}
		if (pviItem.getIsPBO()) {
			descSymbols = descSymbols + (!first ? ", " : "") + "PBO";
			first = false;
			pbo = true;
		}

		List<PVODescriptions> descriptives = BusinessRulesPVO.getDescriptions(MMDatabaseHelper.getSurveyDb(), pviItem.getPVOItemID(), customerId);
		if (descriptives != null && descriptives.size() > 0) {
			for (PVODescriptions desc : descriptives) {
				if (desc.getdescriptiveID() == -1)
					continue; // Shouldn't happen, but check just in case

				// Skip CP or PBO if it has already been added
				if (!cp || !desc.getDescriptiveCode().equalsIgnoreCase("CP")) {
					if (!pbo || !desc.getDescriptiveCode().equalsIgnoreCase("PBO")) {
						descSymbols = descSymbols + (!first ? ", " : "") + desc.getDescriptiveCode();
						first = false;
					}
				}
			}
		}

		if (descSymbols.equals(""))
			descSymbols = " ";

		return descSymbols;
	}
	
	/**
	 * Reassigns the field because the helper creates the list on first use.
	 */
	private void addAddedAfterSigItemToCollection(PVOInventoryItem pvoInvItem) {
		addedAfterSigItems = addPVOInventoryItemToCollection(addedAfterSigItems, pvoInvItem);
	}

	/**
	 * Creates the list when null, ignores null items and skips items the list already contains by
	 * equals; callers must keep the returned list, since a new one is made for null input.
	 */
	private List<PVOInventoryItem> addPVOInventoryItemToCollection(List<PVOInventoryItem> InvItems,
			PVOInventoryItem pvoInvItem) {
		if (InvItems == null)
			InvItems = new ArrayList<PVOInventoryItem>();

		if ((pvoInvItem != null) && !InvItems.contains(pvoInvItem))
			InvItems.add(pvoInvItem);

		return InvItems;
	}
	
	/**
	 * Syncs the local Y with the helper's, taking the further one down: local 300 and helper 250
	 * set both to 300, while local 200 and helper 250 set local to 250. Sections carried to a page
	 * through the helper thus push later draws below them.
	 */
	private void updateCurrentPageY() {
		if (leftCurrentPageY > helper.getCurrentPageY())
				helper.setCurrentPageY(leftCurrentPageY);
		leftCurrentPageY = helper.getCurrentPageY();
	}
	
	/**
	 * Not cached; each call asks BusinessRulesPVO again, and the main loop calls these helpers
	 * several times per pass.
	 */
	private boolean packersInventoryHasHighValueItems() {
		return BusinessRulesPVO.hasHighValueItems(customerId, 7, false);
	}
	
	private boolean packersInventoryHasNonHighValueItems() {
		return BusinessRulesPVO.hasNonHighValueItems(customerId, 7, false);
	}
	
	private boolean loadHasHighValueItems() {
		return BusinessRulesPVO.hasHighValueItems(customerId, 7, true);
	}
	
	private boolean loadHasNonHighValueItems() {
		return BusinessRulesPVO.hasNonHighValueItems(customerId, 7, true);
	}
	
	/**
	 * A Section that also remembers which inventory row each table row holds, so the footer can
	 * list lot and item numbers for just the rows drawn on a page.
	 */
	private class TrackItemsSection extends Section {
		
		private HashMap<Integer, PVOInventoryItem> itemForRow = new HashMap<Integer, PVOInventoryItem>();
			
		/**
		 * Keys the item by the last row index, so it must be called right after the row's values
		 * are added; with 5 rows the key is 4. A second call for the same row replaces the entry,
		 * and text-only rows get none.
		 */
		private void insertItemForCurrentRow(PVOInventoryItem pvoInvItem) {
			if (rowCount() < 0 || pvoInvItem == null)
				return;
			
			Integer keyIndex = new Integer(rowCount() - 1);
			if (itemForRow.containsKey(keyIndex))
				itemForRow.remove(keyIndex);
			itemForRow.put(keyIndex, pvoInvItem);
		}
		
		/**
		 * Returns the items of rows from prevResumeRow up to resumeRow, the rows drawn by the last
		 * draw: with 10 and 25 that is rows 10 through 24. It returns an empty list before any
		 * rows were drawn or when no rows are mapped.
		 */
		private List<PVOInventoryItem> getPrintedItems() {
			List<PVOInventoryItem> printedItems = new ArrayList<PVOInventoryItem>();
			
			if (resumeRow > 0 && prevResumeRow < resumeRow && itemForRow.size() > 0) {
				for (int ii = prevResumeRow; ii < resumeRow; ii++) {
					Integer keyIndex = new Integer(ii);
					if (itemForRow.containsKey(keyIndex))
						printedItems.add(itemForRow.get(keyIndex));
				}
			}
			
			return printedItems;
		}
		
		/**
		 * True once the resume row has reached the row count, meaning every row has been drawn.
		 */
		public boolean donePrintingItems() {
			return (resumeRow >= rowCount());
		}
	}
	
	/**
	 * Assembles one items table of nine columns, appending rows through the column lists and
	 * mapping item rows to their items in a TrackItemsSection.
	 */
	private class PrintInventoryItemsSection {
		
		private ArrayList<String> _whsColValues;
		private ArrayList<String> _dvrColValues;
		private ArrayList<String> _whs2ColValues;
		private ArrayList<String> _sprColValues;
		private ArrayList<String> _itemNoColValues;
		private ArrayList<String> _articleColValues;
		private ArrayList<String> _descSymbolColValues;
		private ArrayList<String> _origConditionColValues;
		private ArrayList<String> _destConditionColValues;
		
		private PDFWriter _pdfWriter;
		private PVODriver _driver;
		private long _customerID;
		private TrackItemsSection _section;
		
		public PrintInventoryItemsSection(PDFWriter pdfWriter, PVODriver pvoDriver, long customerId) {
			_pdfWriter = pdfWriter;
			_driver = pvoDriver;
			_customerID = customerId;
			
			_section = getNewPrintInventoryItemsSection(_pdfWriter);
			
			// The lists must exist before the addColsWithVals calls below, which pass these same
			// list objects; later rows are added to them.
			clearColumnValues();
			
			_section.addColsWithVals("WHS", _whsColValues);
			_section.addColsWithVals("DVR", _dvrColValues);
			_section.addColsWithVals("WHS2", _whs2ColValues);
			_section.addColsWithVals("SPR", _sprColValues);
			_section.addColsWithVals("ItemNo", _itemNoColValues);
			_section.addColsWithVals("Articles", _articleColValues);
			_section.addColsWithVals("DescriptiveSymbols", _descSymbolColValues);
			_section.addColsWithVals("OrigConditions", _origConditionColValues);
			_section.addColsWithVals("DestConditions", _destConditionColValues);
		}
		
		private void clearColumnValues() {
			_whsColValues = new ArrayList<String>();
			_dvrColValues = new ArrayList<String>();
			_whs2ColValues = new ArrayList<String>();
			_sprColValues = new ArrayList<String>();
			_itemNoColValues = new ArrayList<String>();
			_articleColValues = new ArrayList<String>();
			_descSymbolColValues = new ArrayList<String>();
			_origConditionColValues = new ArrayList<String>();
			_destConditionColValues = new ArrayList<String>();
		}
		
		/**
		 * Column widths here must match the line positions in printSpacerLines so filler lines
		 * continue the table's grid.
		 */
		private TrackItemsSection getNewPrintInventoryItemsSection(PDFWriter pdfWriter) {
			TrackItemsSection inventoryItemsSection = new TrackItemsSection();
			
			Cell cell = new Cell();
			cell.setCellName("WHS");
			cell.setFontSize(8);
			cell.setAlignment(Alignment.CENTER);
			cell.setFont("Helvetica");
			cell.setCellWidth((int) ((pdfWriter.getPageWidth() - 40) * 0.02));
			cell.setBorderType(EnumSet.of(Border.RIGHT, Border.LEFT));
			inventoryItemsSection.addCell(cell);
			inventoryItemsSection.duplicateLastCell("DVR", (int) ((pdfWriter.getPageWidth() - 40) * 0.02));
			inventoryItemsSection.duplicateLastCell("WHS2", (int) ((pdfWriter.getPageWidth() - 40) * 0.02));
			inventoryItemsSection.duplicateLastCell("SPR", (int) ((pdfWriter.getPageWidth() - 40) * 0.02));
			inventoryItemsSection.duplicateLastCell("ItemNo",
					(int) ((pdfWriter.getPageWidth() - 40) * 0.05), Alignment.LEFT);
			inventoryItemsSection.duplicateLastCell("Articles",
					(int) ((pdfWriter.getPageWidth() - 40) * 0.3));
			inventoryItemsSection.duplicateLastCell("DescriptiveSymbols",
					(int) ((pdfWriter.getPageWidth() - 40) * 0.075), Alignment.CENTER);
			inventoryItemsSection.duplicateLastCell("OrigConditions",
					(int) ((pdfWriter.getPageWidth() - 40) * 0.25), Alignment.LEFT);
			inventoryItemsSection.duplicateLastCell("DestConditions",
					(int) ((pdfWriter.getPageWidth() - 40) * 0.25), Alignment.LEFT,
					EnumSet.of(Border.NONE));
			
			return inventoryItemsSection;
		}
		
		public TrackItemsSection getSection() {
			return _section;
		}
		
		/**
		 * Adds a text-only row: the first argument goes in the item number column and the second
		 * in the article column, nulls become a blank, the rest are blank. No item is mapped, so
		 * footers ignore these rows.
		 */
		public void addDescriptionColVals(String sbItem, String leftItem) {
			_whsColValues.add(" ");
			_dvrColValues.add(" ");
			_whs2ColValues.add(" ");
			_sprColValues.add(" ");
			_itemNoColValues.add((sbItem == null ? " " : sbItem));
			_articleColValues.add((leftItem == null ? " " : leftItem));
			_descSymbolColValues.add(" ");
			_origConditionColValues.add(" ");
			_destConditionColValues.add(" ");
		}
		
		/**
		 * Adds one full item row with origin and destination text and symbols. At destination a
		 * delivered row gets an x in the warehouse, driver or other-location column by its
		 * unload's location; undelivered rows get none. Voided rows have number and article
		 * wrapped in the [lt] markers, and the room, when set, is put before the description.
		 */
		public void addItemColVals(PVOInventoryItem pviItem, boolean fromDestination, PVOUnload pvoUnload,
				long customerId) {
			boolean isMissing = false;
			if (fromDestination && !pviItem.isItemIsDeliver()) {
				isMissing = true;
			}
			// Null lists make the condition builders fetch locations and damages again for every
			// row.
			String rtItem = getOrigConditions(pviItem, _driver, null, null, customerId);
			String atItem = getDescriptiveSymbols(pviItem, customerId);
			String ldItem = getDestConditions(pviItem, fromDestination, _driver, null, null, customerId);
			// Unload location 6 is the warehouse, 5 is the driver
			String whI = (fromDestination && !isMissing && pvoUnload != null && pvoUnload.getLocationId() == 6 ? "x"
					: " ");
			String dvI = (fromDestination && !isMissing && pvoUnload != null && pvoUnload.getLocationId() == 5 ? "x"
					: " ");
			// The second warehouse column is always left blank.
			String whI2 = " ";
			String spI = (fromDestination
					&& !isMissing
					&& (pvoUnload != null && pvoUnload.getLocationId() != 6
					&& pvoUnload.getLocationId() != 5) ? "x" : " ");

			boolean deletedItem = pviItem.isItemIsDeleted();

			_whsColValues.add(whI);
			_dvrColValues.add(dvI);
			_whs2ColValues.add(whI2);
			_sprColValues.add(spI);
			_itemNoColValues.add((deletedItem ? "[lt]" : "") + pviItem.getItemNumber() + (deletedItem ? "[/lt]" : ""));
			_articleColValues.add((!deletedItem ? "" : "[lt]")
					+ (pviItem.getRoomDescription() != null ? pviItem.getRoomDescription() + " - " : "")
					+ pviItem.getItemDescription() + (deletedItem ? "[/lt]" : ""));
			_descSymbolColValues.add(atItem);
			_origConditionColValues.add(rtItem);
			_destConditionColValues.add(ldItem);
			_section.insertItemForCurrentRow(pviItem);
		}
		
		/**
		 * Adds a row for the missing list: number, plain description without room, symbols and
		 * origin text, with no location marks and a blank destination cell; the item is mapped so
		 * footers include it.
		 */
		public void addMissingItemColVals(PVOInventoryItem pviItem) {
			String rtItem = getOrigConditions(pviItem, _driver, null, null, customerId);
			String atItem = getDescriptiveSymbols(pviItem, customerId);

			_whsColValues.add(" ");
			_dvrColValues.add(" ");
			_whs2ColValues.add(" ");
			_sprColValues.add(" ");
			_itemNoColValues.add(pviItem.getItemNumber());
			_articleColValues.add(pviItem.getItemDescription());
			_descSymbolColValues.add(atItem);
			_origConditionColValues.add(rtItem);
			_destConditionColValues.add(" ");
			_section.insertItemForCurrentRow(pviItem);
		}
	}
}
