/*
 * Lays out a multi-page inventory exceptions report for one customer on a PDFWriter. Each page
 * gets a header, a three-column table of the inventory items from all of the customer's loads,
 * blank ruled spacer rows, a remarks block and a two-party signature footer. The constructor loads
 * the data and runs generateInventoryReport once with writeToPDF false, only to learn the page
 * total, and then resets the per-run state. A later call, with writeToPDF now true, draws the
 * pages with "Page n of total" from that count and writes the file once. All layout methods share
 * the running fields leftCurrentPageY, remainingHeight and drawnHeight, plus the ReportHelper
 * pager, which carries unfinished sections onto the next page and records document progress.
 */
package com.syrario.igcmobilemover.print;

import android.content.Context;
import android.graphics.Bitmap;

import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;
import com.syrario.igcmobilemover.datamodel.pvo.PVOReportNote;
import com.syrario.igcmobilemover.datamodel.pvo.PVOSignatures;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;
import com.syrario.igcmobilemover.datamodel.PricingMode;

/**
 * Holds the loaded report data and the mutable layout cursor. An instance is built for one
 * customer and one direction (origin or destination), so every field below describes that single
 * report. The layout methods are not reentrant: they read and write the same cursor fields, so
 * they must run in the order generateInventoryReport calls them.
 */
public class IERDrawer
{
    /************************** constants *********************************************/
    private static final int MPRO_ITEMS = 1;
    /**
     * Stages of document progress kept by the ReportHelper. They are compared numerically, as in
     * the check that the progress is below INVENTORY_ITEMS, so their order matters and a new stage
     * must keep that ordering. MPRO_ITEMS is stage 1, and the stages rise by one from there.
     */
    private static final int SPRO_ITEMS = 2;
    private static final int PACKER_INVENTORY_HV = 3;
    private static final int PACKER_INVENTORY = 4;
    private static final int PACKER_INVENTORY_COUNTS = 5;
    private static final int PACKER_INVENTORY_MISSING = 6;
    private static final int INVENTORY_ITEMS_HV = 7;
    private static final int INVENTORY_ITEMS  = 8;
    private static final int INVENTORY_ITEMS_MISSING = 9;
    private static final int ITEMS_ADDED_AFTER_SIG = 10;
    private static final int DELIVERY_SUMMARY_END = 11;
    private static final int DECLINE_CHECKOFF_WAIVER = 12;
    private static final int PRINT_BLANK_PAGE = 13;
    private static final int CARTON_SUMMARY = 14;
    
    /**
     * Inventory record for the customer; its customer ID is what the loads are fetched with.
     */
    private PVOInventoryData data;
    /**
     * Every load of the customer; printItems walks all of them to build one combined item table.
     * It is never null after construction, because a null result is replaced by an empty list.
     */
    private java.util.List<PVOLoad> loads;
    private Customer cust;
    private PVODriver driver;
    private Bitmap vanlineBmp;
    /**
     * Page count found by the counting pass; it stays 0 until that pass ends, so the header shows
     * "of 0" while counting and the real total on the drawing pass.
     */
    private int totalPages = 0;
    /**
     * Height of the signature footer, measured once by initializePage; 0 means it has not been
     * measured yet. It is reserved at the bottom of every page when remainingHeight is computed.
     */
    private int footerHeight = 0;
    /**
     * Customer whose data is printed; it also keys the remarks, signatures and high-value checks.
     */
    private long customerId = -1;
    /**
     * True for a destination report; it changes which stages fill the page with lines and whether
     * the decline-checkoff spacer fills the whole page.
     */
    private boolean isDestination = false;
    /**
     * Set after the item table finishes so that the next loop turn pads the rest of the page with
     * blank rows before the remarks; cleared before each content stage.
     */
    private boolean fillPageWithLines = false; // flag for spacers
    
    // Misc
    private int drawnHeight;
    private int currentPageY;
    
    /**
     * remainingHeight is the vertical space still free above the footer on the current page; every
     * drawn section subtracts its height from it.
     */
    private int remainingHeight, reportId;
    /**
     * Y of the next section to draw, measured from the top of the page with a 20-unit margin; kept
     * in step with the helper's page Y by updateCurrentPageY.
     */
    private int leftCurrentPageY;
    private boolean writeToPDF = false; // true if writing to pdf, false if doing pagination for the pdf writer.
    /**
     * Guards the file write so the PDF is written only once, even if generateInventoryReport runs
     * again with writeToPDF true.
     */
    private boolean pdfWritten = false;
    /**
     * When true, printFooter leaves out the origin customer signature image; it is never set to
     * true within this class.
     */
    private boolean printingItemsInventoriedAfterSig = false;

    private PVOSignatures origCustSig;  // orig cust signoff signature
    private Bitmap origCustSigBmp;  // orig cust signoff signature bitmap
    private Bitmap driverSigBmp; // driver signature bitmap
    private PVOSignatures destCustSig; // dest cust signoff signature
    private Bitmap destCustSigBmp; // dest cust signoff signature bitmap
    private PVOSignatures declineCheckOff; // decline checkoff signature object
    
    /**
     * Item lists loaded by the constructor; the layout code shown does not draw them.
     */
    private java.util.List<PVOInventoryItem> cpItems, pboItems, crateItems; // the Inventory item lists

    /**
     * True until the first page header is printed; the main loop prints that header at most once
     * through this flag, and the constructor sets it back to true after the counting pass.
     */
    private boolean printBlankPage = true; // prints the header before the first inventory items section
    /**
     * Keyed by room and specification per its name; loaded in the constructor for the packers'
     * inventory stages.
     */
    private HashMap<String, Integer> packersInvInitialCounts; // hash map of per room, per specification counts before packers inventory review signature

    // pager helper class
    private ReportHelper helper = new ReportHelper();
    
    /**
     * Item counts for the customer; allOtherItemCount above zero is what makes the main loop list
     * inventory items, and the other two feed shouldFillPageWithLines.
     */
    private int mproItemCount = 0, sproItemCount = 0, allOtherItemCount = 0;
	/**
	 * Item table sections drawn on the current page; endPage drops each one whose rows have all
	 * been printed, so only sections still continuing stay listed.
	 */
	private java.util.List<TrackItemsSection> footerTrackItemSections = new ArrayList<TrackItemsSection>(); // TrackItemsSection for the section on the page whose summary to print on same page. 
    /**
     * Last item placed in the item table, updated row by row in printItems.
     */
    private PVOInventoryItem lastPrintedItem;
    /**
     * Lists that shouldFillPageWithLines checks for missing items; null until filled, and set back
     * to null after the counting pass.
     */
    private java.util.List<PVOInventoryItem> missingPackerItems, missingInventoryItems, addedAfterSigItems; // missing packer's items, missing inventory items and items added after signature
    
    /**
     * Loads the report data and runs a first pass to count the pages.
     * 
     * @param customerId customer presently viewed, edited, printed, saved
     */
    public IERDrawer(Context context, long customerId, boolean isDestination) {
        // Loads everything the layout needs from the survey database before any drawing, because
        // the page-count pass below already draws full pages.
        this.customerId = customerId;
        this.isDestination = isDestination;
        cust = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), this.customerId);
        driver = BusinessRulesPVO.getPVODriver(MMDatabaseHelper.getSurveyDb());
        data = BusinessRulesPVO.getPVOInventoryData(MMDatabaseHelper.getSurveyDb(), this.customerId);
        loads = BusinessRulesPVO.getPVOLoads(MMDatabaseHelper.getSurveyDb(), data.getCustomerID());
        reportId = this.reportId;
        // An empty list lets printItems loop over loads without a null check.
        if(loads == null)
        	loads = new ArrayList<PVOLoad>();

        if (reportId == 25)
        {
            return;
        }
        // Scales the van line logo to fit a 200 by 100 box while keeping its aspect ratio. A 400
        // by 300 bitmap gives r = 0.5, but 300 × 0.5 = 150 exceeds 100, so r becomes 100 / 300 and
        // the result is 133 by 100.
        if(cust.getPricingMode() == PricingMode.INTERSTATE && vanlineBmp != null)
        {
	        double r = 200 * 1.0 / vanlineBmp.getWidth();
	        if(vanlineBmp.getHeight() * r > 100)
	        {
	            r = 100 * 1.0 / vanlineBmp.getHeight();
	        }
	        vanlineBmp = ReportHelper.prepareBitmapForReport(vanlineBmp, (int)(vanlineBmp.getWidth() * r), (int)(vanlineBmp.getHeight() * r));
        }

        // The origin signature image is loaded only when a record exists and has a non-empty file
        // name, then fitted to 300 by 150; printFooter draws it at 50 by 25 and prints this
        // signature's date in the first date line.
        origCustSig = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), PVONavItemsUtil.PVO_SIGNATURE_TYPE_RIDER_EXCEPTIONS, this.customerId);
        if (origCustSig != null && !origCustSig.getFileName().isEmpty()){
            origCustSigBmp = BusinessRulesPVO.getImageFromFile(origCustSig.getFileName());
            if (origCustSigBmp != null)
                origCustSigBmp = ReportHelper.prepareBitmapForReport(origCustSigBmp, 300, 150);
        }
        // The date of this signature fills the second date line of the footer; its bitmap is
        // prepared in the same way as the origin one.
        destCustSig = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), PVONavItemsUtil.PVO_SIGNATURE_TYPE_DRIVER, this.customerId);
        if (destCustSig != null && !destCustSig.getFileName().isEmpty()){
            destCustSigBmp = BusinessRulesPVO.getImageFromFile(destCustSig.getFileName());
            if (destCustSigBmp != null)
                destCustSigBmp = ReportHelper.prepareBitmapForReport(destCustSigBmp, 300, 150);
        }
        // Only its presence matters here: on a destination report at the decline-checkoff stage it
        // makes the spacer lines fill the whole page.
        declineCheckOff = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), PVONavItemsUtil.PVO_SIGNATURE_TYPE_DELIVER_ALL, this.customerId);

        // Driver signature drawn in the second signature row of every footer when available.
        driverSigBmp = BusinessRulesPVO.getDriverSignatureBitmap();
        if (driverSigBmp != null)
            driverSigBmp = ReportHelper.prepareBitmapForReport(driverSigBmp, 300, 150);

        cpItems = BusinessRulesPVO.getPVOInventoryCPItems(MMDatabaseHelper.getSurveyDb(), this.customerId);
        pboItems = BusinessRulesPVO.getPVOInventoryPBOItems(MMDatabaseHelper.getSurveyDb(), this.customerId);
        crateItems = BusinessRulesPVO.getPVOInventoryCrateItems(MMDatabaseHelper.getSurveyDb(), this.customerId);
		// These counts decide which stages print; with allOtherItemCount at 0 the item table is
		// skipped and the report goes straight to the remarks.
		mproItemCount = BusinessRulesPVO.getMproItemsCount(customerId);
		sproItemCount = BusinessRulesPVO.getSproItemsCount(customerId);
		allOtherItemCount = BusinessRulesPVO.getNonMproSproItemsCount(customerId);
		
		// get initial packers' inventory counts
		packersInvInitialCounts = BusinessRulesPVO.getPackersInventoryInitialCounts(customerId);

        // Counting pass: the whole report is laid out on a throwaway 595 by 842 writer with
        // writeToPDF false, so nothing is written and totalPages is set at the end of
        // generateInventoryReport.
        writeToPDF = false;
        generateInventoryReport(new PDFWriter(595,842));
        // From here on, generateInventoryReport draws for real; the fresh ReportHelper restarts
        // progress, page Y and the end-of-document flag so the second pass begins on page one.
        writeToPDF = true;
        helper = new ReportHelper();
        
        // clean up temp doc values
        addedAfterSigItems = null;
        lastPrintedItem = null;
        footerHeight = 0;
        footerTrackItemSections = new ArrayList<TrackItemsSection>();
        printBlankPage = true;
        missingPackerItems = null;
        missingInventoryItems = null;
    }
    
    /**
     * Generates the report by creating sections and keeping track of pages.
     *
     * @return always null
     */
    public String generateInventoryReport(PDFWriter pdf) {
        //loop through the report and create rows of info
        while(!helper.getEndOfDoc()){
        	// Each turn of the loop produces at most one page. First, any sections that overflowed
        	// the previous page get a fresh header before they continue.
        	boolean hasSectionsFromPreviousPage = helper.hasSectionsFromPreviousPage();
        	if(hasSectionsFromPreviousPage){
        		printHeaderSections(pdf);  // start with header of each new page
                updateCurrentPageY();
        	}
        	
        	// finish sections carried over from the previous page
        	if(!helper.finishSectionsFromPreviousPage(pdf, remainingHeight)){
        		
                // The carried sections did not fit on this page either; -1 records that nothing
                // new was drawn before the page is closed and the loop tries again on the next
                // page.
                drawnHeight = -1;
    			
    			// The page is padded with blank rows when a stage asked for it or when the last
    			// carried section stopped on a forced page break row. At the decline-checkoff
    			// stage on a destination report with a decline signature, the padding fills the
    			// entire page and leaves no room for remarks.
    			Section lastPrintedSection = helper.getLastPrintedSection();
    			if (fillPageWithLines ||
    				(lastPrintedSection != null && lastPrintedSection.rowWasPageBreakRow(lastPrintedSection.resumeRow - 1))){
        			// If there's a spot for more lines then fill it with lines!
                    printSpacerLines(pdf, isDestination && helper.getDocProgress() == DECLINE_CHECKOFF_WAIVER && declineCheckOff != null);
    			}

    			endPage(pdf);
        		continue;
        	} else {
        		// The carried sections all fit, so progress is committed and the free space is
        		// recomputed from the new Y. For a page height of 842, a footer of 60 and a Y of
        		// 300, that is 842 - 20 - 60 - 300 = 462.
        		if (hasSectionsFromPreviousPage) {
        			helper.setTempDocProgress(helper.getDocProgress());
        			updateCurrentPageY();
                    remainingHeight = pdf.getPageHeight() - 20 - footerHeight - leftCurrentPageY;
        			
        			// When the finished section ended on a forced break row, or padding was
        			// requested, the rest of the page is filled with blank rows and the page is
        			// closed here instead of starting the next stage.
        			Section lastPrintedSection = helper.getLastPrintedSection();
        			if (fillPageWithLines ||
        				(lastPrintedSection != null && lastPrintedSection.rowWasPageBreakRow(lastPrintedSection.resumeRow - 1))){
        				
        				// If there's a spot for more lines then fill it with lines!
                        printSpacerLines(pdf, isDestination && helper.getDocProgress() == DECLINE_CHECKOFF_WAIVER && declineCheckOff != null);
                        
    					endPage(pdf);
    					continue;
    				}
        		}
        	}
        	
        	// Cleared so that padding happens only on the turn right after the stage that asked
        	// for it.
        	fillPageWithLines = false;
        	
        	// The item table stage runs while progress is below INVENTORY_ITEMS and at least one
        	// item exists. It prints the first page header once and then tries to draw the whole
        	// table.
        	if (helper.getDocProgress() < INVENTORY_ITEMS && allOtherItemCount > 0){
		        if(printBlankPage)
		        	printHeaderSections(pdf);

            	printBlankPage = false;
            	helper.setTempDocProgress(INVENTORY_ITEMS);
    			// A result of -1 or -2 means the table overflowed and its rest was handed to the
    			// helper. The page is closed (padded first on -2), and the loop continues the
    			// table on the next page.
    			drawnHeight = printItems(pdf, true); // true to list the inventory items
		        // The table fit, so the stage is marked done and the next turn pads the page with
		        // blank rows before the remarks.
		        if (drawnHeight != -1 && drawnHeight != -2){
		            helper.setDocProgress(INVENTORY_ITEMS);
		            fillPageWithLines = true;
		        }
		        else {
		        	// -2 comes from a forced page break row; the space below it is filled with
		        	// blank rows before the page is closed.
		        	if(drawnHeight == -2)
		        		printSpacerLines(pdf);
		        	
		        	fillPageWithLines = false;
		            endPage(pdf);
		        }
		        continue;
        	}
        	
            // Covers the report with no items: the header still prints once before the remarks.
            if (printBlankPage){
                printHeaderSections(pdf);
                printBlankPage = false;
            }
            
            // The remarks are measured without drawing. If they do not fit below the current
            // content, the page is closed and a new header is started so they land on the next
            // page.
            if (remainingHeight < this.printRiderNotes(pdf, false)){
                endPage(pdf);
                printHeaderSections(pdf);
                continue;
            }
            else if (remainingHeight >= this.printRiderNotes(pdf, false)){
            	printSpacerLines(pdf);
            	printRiderNotes(pdf, true);            
            	endPage(pdf);
            	helper.setEndOfDoc(true);
            	continue;
            }
            else
            	helper.setEndOfDoc(true);
        }
        // The drawing pass writes the file once. The counting pass keeps only the number of pages
        // the throwaway writer received, and only if no count has been stored yet.
        if(writeToPDF && !pdfWritten){
        	pdf.writePDFToFile();
        	pdfWritten = true;
        }
        else if(!writeToPDF && totalPages == 0){
        	totalPages = pdf.getPages().getNumPages();
        }
    
        // Callers get nothing back from either pass; the result is the PDF file written on the
        // second pass, or totalPages on the first.
        return null;
    }
    
    /**
     * Decides whether a document stage should be followed by blank filler rows. It first maps a
     * high-value or missing-items stage onto the counts or items stage it belongs to and then
     * applies that stage's rule.
     */
    private boolean shouldFillPageWithLines(int documentPortion){
    	// Set for the missing-items stages so that the destination check for missing items below
    	// does not stop the very stage that prints them.
    	boolean missing = false; // true for the missing items portions
    	switch (documentPortion){
    	// A packers' high-value stage counts as the end of the packers' inventory only when no
    	// non-high-value packer items follow and, at destination, no missing packer items are left
    	// to print.
    	case PACKER_INVENTORY_HV:
    		if (packersInventoryHasNonHighValueItems())
    			return false;
    		if (isDestination && missingPackerItems != null && missingPackerItems.size() > 0)
    			return false;
    		documentPortion = PACKER_INVENTORY_COUNTS;
    		break;
    	case PACKER_INVENTORY_MISSING:
    		missing = true;
    		documentPortion = PACKER_INVENTORY_COUNTS;
    		break;
    	// Same rule for the load: origin with only high-value items maps to INVENTORY_ITEMS, where
    	// !isDestination returns true.
    	case INVENTORY_ITEMS_HV:
    		if (loadHasNonHighValueItems())
    			return false;
    		if (isDestination && missingInventoryItems != null && missingInventoryItems.size() > 0)
    			return false;
    		documentPortion = INVENTORY_ITEMS;
    		break;
    	case INVENTORY_ITEMS_MISSING:
    		missing = true;
    		documentPortion = INVENTORY_ITEMS;
    		break;
    	default:
    		break;
    	}

    	switch (documentPortion){
    	// At origin, the MPRO stage is the last item stage only when no SPRO and no other items
    	// follow.
    	case MPRO_ITEMS:
    		return !isDestination && sproItemCount == 0 && allOtherItemCount == 0;
    	case SPRO_ITEMS:
    		return !isDestination && allOtherItemCount == 0;
    	case PACKER_INVENTORY_COUNTS:
	        if (!missing && isDestination && missingPackerItems != null && missingPackerItems.size() > 0)
	        	return false;
    		// At destination, the packers' inventory page is padded only when load items follow
    		// it.
    		if (isDestination)
    			return loadHasHighValueItems() || loadHasNonHighValueItems();
    		return true;
    	case INVENTORY_ITEMS:
	        if (!missing && isDestination && missingInventoryItems != null && missingInventoryItems.size() > 0)
	        	return false;
    		return !isDestination;
    	default:
    		return false;
    	}
    }
    
    /**
     *  Closes the current page and starts a new page
     */
    private void endPage(PDFWriter pdf){
        // The footer is drawn first, while the current page is still the target writer page.
        printPageFooter(pdf);
    	// Item table sections whose rows have all been printed no longer continue onto later
    	// pages, so they are dropped from the per-page list.
    	if (footerTrackItemSections != null && footerTrackItemSections.size() > 0){
    		java.util.List<TrackItemsSection> trackItemSectionsFinished = new ArrayList<TrackItemsSection>();
    		for(TrackItemsSection section: footerTrackItemSections){
	    		if (section.donePrintingItems())
	    			trackItemSectionsFinished.add(section);
    		}
    		
    		if (trackItemSectionsFinished.size() > 0)
    			footerTrackItemSections.removeAll(trackItemSectionsFinished);
    	}

        // On the last page no new page is started, so the written PDF has no trailing blank page.
        if (!helper.getEndOfDoc()) helper.moveToNextPage();
    }

    /**
     *  Prepares a new page; the footer height is measured on first use
     */ 
    private void initializePage(PDFWriter pdf){
        // On first use it only measures the footer, which sets footerHeight, and no new page is
        // requested from the helper. Later calls open a new page. In both cases the cursor is
        // reset below, because measuring also moves leftCurrentPageY and remainingHeight.
        if(footerHeight == 0)
            footerHeight = printFooter(pdf, false);
        else{
        	helper.newPage(pdf);
        	helper.preparePage();
        }
        // Free height is the page height minus the 20-unit top and bottom margins and the footer,
        // for example 842 - 40 - 60 = 742 with a 60-unit footer.
        remainingHeight = pdf.getPageHeight() - 40 - footerHeight;
        leftCurrentPageY = 20;
    }

    /**
     *  Paints the header sections on a new report page
     */
    private void printHeaderSections(PDFWriter pdf){
        // Each page begins with a reset cursor and the header. A header that does not fit closes
        // the page, leaving the rest to the next one.
        initializePage(pdf);
        drawnHeight = printHeader(pdf);
        if (drawnHeight == -1 || drawnHeight == -2)
        	endPage(pdf); // if we couldn't fit the header or the section had a forced page break, end the page.
        return;
    }
    
    /************** section printing methods ***************************************************************************************/
    /**
     * Paints the page header. The vanline block, the title block and the check boxes are laid out side by side.
     *
     * @param pdf 
     * @return the height drawn for the column header row
     */
    private int printHeader(PDFWriter pdf){
    	// The header is three blocks placed side by side: the van line block on the left, the
    	// title in the middle and the transfer check boxes at x 470. Each block starts at the same
    	// top Y by moving leftCurrentPageY back up after it is drawn, and the page then advances
    	// by the tallest of them.
    	int sectHeight = 0; // height of the tallest side-by-side block
        updateCurrentPageY();

    	Section blankSection = new Section(); // blank section in order to give the first cell header a margin on the top (hackish)
    	Cell c = new Cell();
    	c.setCellName("BlankCell1");
    	c.setFontSize(8);
    	c.setAlignment(Cell.Alignment.CENTER);
    	// 25% of the content width (595 - 40 = 555), about 138 units.
    	c.setCellWidth((int)((pdf.getPageWidth()-40) * .25));
    	blankSection.addCell(c);
    	ArrayList<String> vals = new ArrayList<String>();
    	vals.add("");
    	vals.add("");
    	vals.add("");
    	blankSection.addColsWithVals("BlankCell1", vals);
    	// The logo is drawn only on the drawing pass, fitted into 80 by 40. A 400 by 300 bitmap
    	// gives r = 0.2, but 60 > 40, so r = 40 / 300 and the logo is 53 by 40, placed 7% of the
    	// content width (38 units) from the left.
    	if(writeToPDF && vanlineBmp != null){
    		double r = 80 * 1.0 / vanlineBmp.getWidth();
	        if(vanlineBmp.getHeight() * r > 40)
	            r = 40 * 1.0 / vanlineBmp.getHeight();
	    	pdf.addImage((int)((pdf.getPageWidth()-40) * .07), ReportHelper.convertYPosition(pdf, leftCurrentPageY+30), 
	    		(int)(vanlineBmp.getWidth() * r), (int)(vanlineBmp.getHeight() * r), vanlineBmp);	    	
	    }
    	// Any section that returns -1 from drawSection is handed to the helper to finish on the
    	// next page. The same pattern repeats for every header block below.
    	int blankSectionHeight = blankSection.drawSection(pdf, leftCurrentPageY, 20, remainingHeight);
        if (blankSectionHeight == -1)
        	helper.finishSectionOnNextPage(blankSection);
    	leftCurrentPageY += blankSectionHeight;
        remainingHeight -= blankSectionHeight;

        // The van line heading, which is three address lines, is only drawn when the pricing mode
        // is not LOCAL. Their heights are summed in sectHeight but not yet taken from
        // remainingHeight.
        if(cust.getPricingMode() != PricingMode.LOCAL){ // standard vanline
        	Section vanlineSection = new Section(); // Vanline cell 
        	c = new Cell();
        	c.setFont("Helvetica-Bold");
        	c.setCellName("Vanline");
        	c.setFontSize(10);
        	c.setAlignment(Cell.Alignment.LEFT);
        	c.setCellWidth((int)((pdf.getPageWidth()-40) * 1.0));
        	vanlineSection.addCell(c);
        	vals = new ArrayList<String>();
        	vals.add(" ");
        	vanlineSection.addColsWithVals("Vanline", vals);
        	int vanlineSectionHeight = vanlineSection.drawSection(pdf, leftCurrentPageY, 20, remainingHeight);
            if (vanlineSectionHeight == -1)
            	helper.finishSectionOnNextPage(vanlineSection);
        	leftCurrentPageY += vanlineSectionHeight;
        	sectHeight += vanlineSectionHeight;
        	
        	Section addressSection = new Section(); // Address Cell 
        	c = new Cell();
        	c.setFont("Helvetica");
        	c.setCellName("VanlineInfo");
        	c.setFontSize(10);
        	c.setAlignment(Cell.Alignment.LEFT);
        	c.setCellWidth((int)((pdf.getPageWidth()-40) * 1.0));
        	addressSection.addCell(c);
        	vals = new ArrayList<String>();
        	vals.add(" ");
        	vals.add(" ");
        	vals.add(" ");
        	addressSection.addColsWithVals("VanlineInfo", vals);
        	int addressSectionHeight = addressSection.drawSection(pdf, leftCurrentPageY, 20, remainingHeight);
            if (addressSectionHeight == -1)
            	helper.finishSectionOnNextPage(addressSection);
        	leftCurrentPageY += addressSectionHeight;
        	sectHeight += addressSectionHeight;
        	
        	Section addressSection1 = new Section(); // Address Cell 
        	c = new Cell();
        	c.setFont("Helvetica-Bold");
        	c.setCellName("VanlineInfo2");
        	c.setFontSize(10);
        	c.setAlignment(Cell.Alignment.LEFT);
        	c.setCellWidth((int)((pdf.getPageWidth()-40) * 1.0));
        	addressSection1.addCell(c);
        	vals = new ArrayList<String>();
        	vals.add(" ");
        	addressSection1.addColsWithVals("VanlineInfo2", vals);
        	int addressSection1Height = addressSection1.drawSection(pdf, leftCurrentPageY, 20, remainingHeight);
            if (addressSection1Height == -1)
            	helper.finishSectionOnNextPage(addressSection1);
        	leftCurrentPageY += addressSection1Height;
        	sectHeight += addressSection1Height;
        }
        
        Section hardcodedSection = new Section(); // Print Hardcoded text at the top
    	Cell hc = new Cell();
    	hc.setCellName("ReportTitle");
    	hc.setFont("Helvetica-Bold");
    	hc.setFontSize(13);
    	hc.setAlignment(Cell.Alignment.CENTER);
    	hc.setCellWidth((int)((pdf.getPageWidth()-40) * .9));
    	hardcodedSection.addCell(hc);
    	vals = new ArrayList<String>();
    	vals.add("INVENTORY EXCEPTIONS REPORT");
    	hardcodedSection.addColsWithVals("ReportTitle", vals);
    	// the title block starts at the same height as the vanline block
    	leftCurrentPageY -= sectHeight;
    	int hardcodedSectionHeight = hardcodedSection.drawSection(pdf, leftCurrentPageY, 20, remainingHeight);
        if (hardcodedSectionHeight == -1)
        	helper.finishSectionOnNextPage(hardcodedSection);
       	leftCurrentPageY += hardcodedSectionHeight;
       	int titleHeight = hardcodedSectionHeight;
        
        Section hardcodedSection2 = new Section(); // Print Hardcoded text at the top
        hc = new Cell();
        hc.setCellName("ReportTitle");
        hc.setFont("Helvetica");
        hc.setFontSize(10);
        hc.setAlignment(Cell.Alignment.CENTER);
        hc.setCellWidth((pdf.getPageWidth()-40) * 1);
        hardcodedSection2.addCell(hc);
        vals = new ArrayList<String>();
        vals.add("For carrier's use only -- (DO NOT GIVE TO CUSTOMER.)");
        hardcodedSection2.addColsWithVals("ReportTitle", vals);
        int hardcodedSection2Height = hardcodedSection2.drawSection(pdf, leftCurrentPageY, 20, remainingHeight);
        if (hardcodedSection2Height == -1)
        	helper.finishSectionOnNextPage(hardcodedSection2);
        leftCurrentPageY += hardcodedSection2Height;
        titleHeight += hardcodedSection2Height;
        // sectHeight now holds the taller of the van line block and the title block.
        if (titleHeight > sectHeight)
        	sectHeight = titleHeight;

        // the check boxes start at the same height as well
        leftCurrentPageY -= titleHeight;
        updateCurrentPageY();

    	Section checkBoxSection = new Section(); // print blank X column in order to start a section with a checkbox:
    	c = new Cell();
    	c.setCellName("CheckBoxes");
    	c.setFont("Helvetica");
    	c.setBorderType(EnumSet.of(Cell.Border.ALL));
    	c.setFontSize(10);
    	c.setAlignment(Cell.Alignment.LEFT);
    	c.setCellWidth((int)((pdf.getPageWidth()-40) * .03));
    	checkBoxSection.addCell(c);
    	vals = new ArrayList<String>();
    	vals.add(" ");
    	vals.add(" ");
    	vals.add(" ");
    	vals.add(" ");
    	checkBoxSection.addColsWithVals("CheckBoxes", vals);
    	c = new Cell();
    	c.setCellName("Checks");
    	c.setFont("Helvetica");
    	c.setFontSize(10);
    	c.setAlignment(Cell.Alignment.LEFT);
    	c.setCellWidth((int)((pdf.getPageWidth()-40) * .22));
    	checkBoxSection.addCell(c);
    	vals = new ArrayList<String>();
    	vals.add("Warehouse to Van");
    	vals.add("Van to Van");
    	vals.add("Van to Warehouse");
    	vals.add("Other: __________");
    	checkBoxSection.addColsWithVals("Checks", vals);
    	// The check boxes are drawn 470 units from the page's left edge, to the right of the
    	// title. The first column has bordered empty cells and the second holds their labels.
    	int checkBoxSectionHeight = checkBoxSection.drawSection(pdf, leftCurrentPageY, 470, remainingHeight);
        if (checkBoxSectionHeight == -1)
        	helper.finishSectionOnNextPage(checkBoxSection);
        if (checkBoxSectionHeight > sectHeight)
        	sectHeight = checkBoxSectionHeight;
       	// The cursor moves below the tallest of the three side-by-side blocks, and only now is
       	// their height taken from the free space.
       	leftCurrentPageY += sectHeight;
       	remainingHeight -= sectHeight;

    	Section orderNoSection = new Section(); // order number, customer and page numbers
     	c = new Cell();
    	c.setCellName("OrderNo");
    	c.setFont("Helvetica");
    	c.setFontSize(10);
    	c.setAlignment(Cell.Alignment.LEFT);
    	c.setCellWidth((int)((pdf.getPageWidth()-40) * .1));
    	orderNoSection.addCell(c);
    	// Each duplicated cell is a copy of the previous one with a new name, width, alignment and
    	// border. The bottom border on the value cells draws a fill-in line under them.
    	orderNoSection.duplicateLastCell("OrderNoVal", (int)((pdf.getPageWidth()-40) * .30), Cell.Alignment.LEFT, EnumSet.of(Cell.Border.BOTTOM));
    	orderNoSection.duplicateLastCell("Customer", (int)((pdf.getPageWidth()-40) * .11), Cell.Alignment.LEFT, EnumSet.of(Cell.Border.NONE));
    	orderNoSection.duplicateLastCell("CustomerVal", (int)((pdf.getPageWidth()-40) * .29), Cell.Alignment.LEFT, EnumSet.of(Cell.Border.BOTTOM));
    	orderNoSection.duplicateLastCell("Page", (int)((pdf.getPageWidth()-40) * .06), Cell.Alignment.LEFT, EnumSet.of(Cell.Border.NONE));
    	orderNoSection.duplicateLastCell("PageVal", (int)((pdf.getPageWidth()-40) * .05), Cell.Alignment.CENTER, EnumSet.of(Cell.Border.BOTTOM));
    	orderNoSection.duplicateLastCell("PageOf", (int)((pdf.getPageWidth()-40) * .03), Cell.Alignment.LEFT, EnumSet.of(Cell.Border.NONE));
    	orderNoSection.duplicateLastCell("PageOfVal", (int)((pdf.getPageWidth()-40) * .05), Cell.Alignment.CENTER, EnumSet.of(Cell.Border.BOTTOM));
    	vals = new ArrayList<String>();
    	vals.add("Order No.");
    	orderNoSection.addColsWithVals("OrderNo", vals);
    	vals = new ArrayList<String>();
    	vals.add((cust.getOrderNumber() != null) ? cust.getOrderNumber() : " ");
    	orderNoSection.addColsWithVals("OrderNoVal", vals);
    	vals = new ArrayList<String>();
    	vals.add("Customer:");
    	orderNoSection.addColsWithVals("Customer", vals);
    	vals = new ArrayList<String>();
    	vals.add("  " + cust.getFullName());
    	orderNoSection.addColsWithVals("CustomerVal", vals);
    	vals = new ArrayList<String>();
    	vals.add("Page");
    	orderNoSection.addColsWithVals("Page", vals);
    	vals = new ArrayList<String>();
    	// The current page number is the writer's page count at this moment. "Of" shows
    	// totalPages, which reads 0 during the counting pass and the counted total when drawing.
    	vals.add("" + pdf.getPages().getNumPages());
    	orderNoSection.addColsWithVals("PageVal", vals);
    	vals = new ArrayList<String>();
    	vals.add("of");
    	orderNoSection.addColsWithVals("PageOf", vals);
    	vals = new ArrayList<String>();
    	vals.add("" + Integer.toString(totalPages));
    	orderNoSection.addColsWithVals("PageOfVal", vals);
    	int orderNoSectionHeight = orderNoSection.drawSection(pdf, leftCurrentPageY, 20, remainingHeight);
        if (orderNoSectionHeight == -1)
        	helper.finishSectionOnNextPage(orderNoSection);
       	remainingHeight -= orderNoSectionHeight;
       	leftCurrentPageY += orderNoSectionHeight;

        updateCurrentPageY();

    	Section legalSection = new Section(); // Legal cell 
    	c = new Cell();
    	c.setCellName("Legal");
    	c.setFont("Helvetica");
    	c.setFontSize(8);
    	c.setAlignment(Cell.Alignment.LEFT);
    	c.setCellWidth((int)((pdf.getPageWidth()-40) * 1.35));
    	legalSection.addCell(c);
    	vals = new ArrayList<String>();
    	vals.add("This form is used to record damages or loss exceptions to the origin condition as noted on the Descriptive Inventory.  This form " +
    			"must be completed when a shipment transfers from one van line representative to another, such as van to van transfer, G11, set off, " +
    			"pick up from warehouse (including pick up from permanent storage) and delivery to warehouse.  Both delivering and receiving parties " +
    			"must sign this form.");
    	legalSection.addColsWithVals("Legal", vals);
    	int legalSectionHeight = legalSection.drawSection(pdf, leftCurrentPageY, 20, remainingHeight);
        if (legalSectionHeight == -1)
        	helper.finishSectionOnNextPage(legalSection);
       	remainingHeight -= legalSectionHeight;
       	leftCurrentPageY += legalSectionHeight;

       	updateCurrentPageY();
       	
         Section legalSection2 = new Section(); // Legal cell 
         c = new Cell();
         c.setCellName("Legal2");
         c.setFont("Helvetica-Bold");
         c.setSkipPaintWordWidthCalc(true);
         c.setFontSize(8);
         c.setAlignment(Cell.Alignment.CENTER);
         c.setCellWidth((int)((pdf.getPageWidth()-40) * 1.1));
         legalSection2.addCell(c);
         vals = new ArrayList<String>();
         vals.add("NOTE: If delivering party disagrees with exception(s) taken, give reason for disagreement in the Remarks section and sign the form.");
         legalSection2.addColsWithVals("Legal2", vals);
         int legalSection2Height = legalSection2.drawSection(pdf, leftCurrentPageY, 20, remainingHeight);
         if (legalSection2Height == -1)
          	helper.finishSectionOnNextPage(legalSection2);
         remainingHeight -= legalSection2Height;
         leftCurrentPageY += legalSection2Height;

         
         updateCurrentPageY();

         // Column titles for the item table. The widths 18%, 25% and 57% match the ones in
         // getNewPrintInventoryItemsSection, so the titles line up with the item rows (99, 138 and
         // 316 units of the 555-unit content width).
         Section colorTagSection = new Section(); // color tag section
         colorTagSection.setBorderType(EnumSet.of(Cell.Border.ALL));
         Cell colorTagCell = new Cell();
         colorTagCell.setCellName("ColorTag");
         colorTagCell.setFont("Helvetica-Bold");
         colorTagCell.setFontSize(8);
         colorTagCell.setBorderType(EnumSet.of(Cell.Border.RIGHT));
         colorTagCell.setAlignment(Cell.Alignment.CENTER);
         colorTagCell.setCellWidth((int)((pdf.getPageWidth()-40) * .18));
         colorTagSection.addCell(colorTagCell);
         colorTagSection.duplicateLastCell("Item", (int)((pdf.getPageWidth()-40) * .25));
         colorTagSection.duplicateLastCell("Exceptions", (int)((pdf.getPageWidth()-40) * .57));
         vals = new ArrayList<String>();
         vals.add("Color/Tag #");
         colorTagSection.addColsWithVals("ColorTag", vals);
         vals = new ArrayList<String>();
         vals.add("Item");
         colorTagSection.addColsWithVals("Item", vals);
         vals = new ArrayList<String>();
         vals.add("Exceptions to Origin Conditions");
         colorTagSection.addColsWithVals("Exceptions", vals);
         int colorTagSectionHeight = colorTagSection.drawSection(pdf, leftCurrentPageY, 20, remainingHeight);
         if (colorTagSectionHeight == -1)
          	helper.finishSectionOnNextPage(colorTagSection);
         remainingHeight -= colorTagSectionHeight;
         leftCurrentPageY += colorTagSectionHeight;
         
         // Only the height of the column title row is returned. printHeaderSections checks it for
         // -1 or -2 to decide whether to close the page.
         return colorTagSectionHeight;
    }
    
    /**
     * Builds one item table section and draws as much of it as fits. With listItems true it has
     * one row per item across every load, or a single "NONE" row when there are none; with
     * listItems false it is a single blank row used as a spacer.
     */
    private int printItems(PDFWriter pdf, boolean listItems){
        updateCurrentPageY();

        PrintInventoryItemsSection origDelReceipt = new PrintInventoryItemsSection(pdf, driver);
        
        if (listItems){
	        java.util.List<PVOInventoryItem> items = new ArrayList<PVOInventoryItem>();
	    	java.util.List<PVOInventoryItem> loadItems = null;
			// Items are collected load by load, in the order of the loads and then of the items
			// each load returns.
			for (PVOLoad load : loads) {
	    		loadItems = BusinessRulesPVO.getAllInventoryItems(MMDatabaseHelper.getSurveyDb(), load.getCustomerId(), load.getId());
	            for (PVOInventoryItem it : loadItems) {
	                BusinessRulesPVO.getPVOInventoryDamages(MMDatabaseHelper.getSurveyDb(), it.getPVOItemID(), PVOInventoryDamage.DamageType.RIDER);
	                items.add(it);
	            }
			}
	    	if (items.size() > 0){
	        	for (PVOInventoryItem item : items){
	        		origDelReceipt.addItemColVals(item, false);        
					lastPrintedItem = item;
	        	}
	    	}
	    	else
	    		origDelReceipt.addItemColVals(null, true);
        }
        else
        	origDelReceipt.addItemColVals(null, false); // blank spacer row
    	
    	// Registered before drawing so that endPage can later tell whether this table finished on
    	// the current page.
    	footerTrackItemSections.add(origDelReceipt.getSection());        
    	
    	drawnHeight = origDelReceipt.getSection().drawSection(pdf, leftCurrentPageY, 20, remainingHeight);
        // An overflowing table is passed to the helper, which prints the remaining rows on the
        // next page after the header.
        if (drawnHeight == -1 || drawnHeight == -2)
          	helper.finishSectionOnNextPage(origDelReceipt.getSection()); // the rest is printed on the next page
        leftCurrentPageY += drawnHeight;
        remainingHeight -= drawnHeight;

		return drawnHeight;
	}

	private void printSpacerLines(PDFWriter pdf){
		printSpacerLines(pdf, false);
	}
	
    /**
     * Fills the free space with blank item rows. When the remarks still fit on this page, their
     * height is kept free so they can follow; when they do not fit, the rows fill the whole
     * remaining height.
     */
    private void printSpacerLines(PDFWriter pdf, boolean fillEntirePage){
        updateCurrentPageY();
        if (remainingHeight <= 0) return;
        // leave room for the remarks if they still fit on this page
        int riderNotesHeight = printRiderNotes(pdf, false);

        if (remainingHeight < riderNotesHeight)
        	riderNotesHeight = 0;
        
        // Every printItems call takes its drawn height from remainingHeight. The loop adds blank
        // rows until the space left beyond the reserved remarks height is no larger than one row's
        // height, as measured by the first call.
        int itemHeight = printItems(pdf, false);
        while (itemHeight < (remainingHeight - riderNotesHeight)){
        	printItems(pdf, false);
        }
        return;
    }

    /**
     * Builds the remarks box from report note 1 of the customer. With printSection false it only
     * measures the box's height, so the main loop can test the fit first; with true it draws it at
     * the cursor and moves the cursor down, though remainingHeight is not reduced.
     */
    private int printRiderNotes(PDFWriter pdf, boolean printSection){
    	int riderNotesHeight = 0;
        Section remarks = new Section();
        remarks.setBorderType(EnumSet.of(Cell.Border.LEFT, Cell.Border.BOTTOM));
        Cell remarkCell = new Cell();
        remarkCell.setCellName("Remarks");
        remarkCell.setFontSize(8);
        remarkCell.setFont("Helvetica");
        remarkCell.setBorderType(EnumSet.of(Cell.Border.RIGHT));
        remarkCell.setCellWidth((int)((pdf.getPageWidth()-40) * .997));
        remarks.addCell(remarkCell);
        BusinessRules.getCustomerNotes(MMDatabaseHelper.getSurveyDb(), customerId);
        String riderNotes = null;
        PVOReportNote repNote = BusinessRulesPVO.getReportNotes(MMDatabaseHelper.getSurveyDb(), customerId, 1);
        ArrayList<String> addedRiderNotes = new ArrayList<String>();

    	if(repNote != null && repNote.getNote() != null && repNote.getNote().trim().length() > 0)
    	{
    		// Line breaks of every style become " / " so the note flows as one paragraph, for
    		// example "Box\r\nChair" becomes "Box  /  Chair".
    		riderNotes = repNote.getNote().replace("\r\n", "  /  ").replace("\r", "  /  ").replace("\n", "  /  ").trim();
    		addedRiderNotes.add("REMARKS:  " + riderNotes); // add rider notes (report notes)
    	}
    	else
    		addedRiderNotes.add("REMARKS:  -+"); // add rider notes (report notes)
    	
        remarks.addColsWithVals("Remarks", addedRiderNotes);
        
        if (!printSection){
        	riderNotesHeight = remarks.getSectionHeight();
        }
        else{
        	riderNotesHeight = remarks.drawSection(pdf, leftCurrentPageY, 20, remainingHeight);        	
            leftCurrentPageY += riderNotesHeight;
        }
        
    	return riderNotesHeight;
    }
    
    /**
     * The footer is pinned to the bottom of the page: it starts at pageHeight - 20 - footerHeight,
     * for example 842 - 20 - 60 = 762, regardless of where the page content ended.
     */
    private void printPageFooter(PDFWriter pdf)
    {
        leftCurrentPageY = pdf.getPageHeight() - 20 - footerHeight;
        remainingHeight = footerHeight;
        printFooter(pdf, true);
    }

    /**
     * This footer is the very bottom of every page
     * 
     * @param pdf the PDF writer
     * @return int the pixel height of the footer
     */
    private int printFooter(PDFWriter pdf, boolean drawFooter){
        // Builds two signature blocks, one for the person delivering the goods and one for the
        // person receiving them. Each block is a date line, a bold caption and a ruled signature
        // row. With drawFooter false nothing is drawn and only the summed height is returned,
        // which initializePage stores as footerHeight.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

        // Start painting cells
        int currentSectionHeight;
        int origFooterY = leftCurrentPageY;

        // driver ID and date line
        Section agentCorp = new Section();
        Cell orderCell = new Cell();
        
    	orderCell.setCellName("Blank1");
    	orderCell.setFontSize(8);
    	orderCell.setFont("Helvetica");
        orderCell.setCellWidth((int)((pdf.getPageWidth()-40) * .45));
        agentCorp.addCell(orderCell);
        
        ArrayList<String> vals = new ArrayList<String>();
        vals.add("");
        vals.add("");
        agentCorp.addColsWithVals("Blank1", vals);
 
        orderCell = new Cell();
        orderCell.setCellName("DriverID");
        orderCell.setFontSize(8);
    	orderCell.setFont("Helvetica");
        orderCell.setCellWidth((int)((pdf.getPageWidth()-40) * .35));
        agentCorp.addCell(orderCell);
        
        vals = new ArrayList<String>();    	
        vals.add("");
        vals.add("XXXXXX");
        agentCorp.addColsWithVals("DriverID", vals);

        orderCell = new Cell();
        orderCell.setCellName("DateValue");
        orderCell.setFontSize(8);
    	orderCell.setFont("Helvetica");
        orderCell.setCellWidth((int)((pdf.getPageWidth()-40) * .2));
        agentCorp.addCell(orderCell);
        
        vals = new ArrayList<String>();
        vals.add("");
        // The date of the origin signature; a blank is shown when there is no signature record.
        vals.add((origCustSig != null) ? sdf.format(origCustSig.getSignatureDate()) : " ");
        agentCorp.addColsWithVals("DateValue", vals);
                
        if (!drawFooter)
        	drawnHeight = agentCorp.getSectionHeight();
        else
        	drawnHeight = agentCorp.drawSection(pdf, leftCurrentPageY, 20, remainingHeight);
        
        // The origin customer signature image is drawn at 50 by 25, 5% of the content width from
        // the left, only on real draws and only when its bitmap was loaded.
        if (drawFooter && origCustSig != null && !origCustSig.getFileName().isEmpty() && origCustSigBmp != null && !printingItemsInventoriedAfterSig)
            pdf.addImage((int)((pdf.getPageWidth()-40) * .05), ReportHelper.convertYPosition(pdf, leftCurrentPageY + 25) , 50, 25, origCustSigBmp);
        
        leftCurrentPageY += drawnHeight;
        remainingHeight -= drawnHeight;

        // signature field headers
        if (drawFooter){
        	Section agentHeader = new Section();
	        orderCell = new Cell();
	        
	        orderCell.setCellName("Blank2");
	        orderCell.setFontSize(8);
	        orderCell.setFont("Helvetica-Bold");
	        orderCell.setCellWidth((int)((pdf.getPageWidth()-40) * .13));
	        agentHeader.addCell(orderCell);
	        
	        vals = new ArrayList<String>();
	        vals.add(" ");
	        agentHeader.addColsWithVals("Blank2", vals);
	 
	        orderCell = new Cell();
	        orderCell.setCellName("OriginCustomerSignatureText2");
	        orderCell.setFontSize(8);
	    	orderCell.setFont("Helvetica-Bold");
	        orderCell.setCellWidth((int)((pdf.getPageWidth()-40) * .4));
	        agentHeader.addCell(orderCell);
	        
	        vals = new ArrayList<String>();
	        vals.add("delivering goods:");
	        agentHeader.addColsWithVals("OriginCustomerSignatureText2", vals);
	
	        drawnHeight = agentHeader.drawSection(pdf, leftCurrentPageY, 20, remainingHeight);
        }

        // signature fields
        Section agentCust = new Section();
        agentCust.setBorderType(EnumSet.of(Cell.Border.TOP));
        orderCell = new Cell();
        
        orderCell.setCellName("OriginCustomerSignatureText");
        orderCell.setFontSize(8);
    	orderCell.setFont("Helvetica");
        orderCell.setCellWidth((int)((pdf.getPageWidth()-40) * .45));
        agentCust.addCell(orderCell);
        
        vals = new ArrayList<String>();
        vals.add("Signature of person");
        agentCust.addColsWithVals("OriginCustomerSignatureText", vals);
 
        orderCell = new Cell();
        orderCell.setCellName("OriginCustomerSignatureValue");
        orderCell.setFontSize(8);
    	orderCell.setFont("Helvetica");
        orderCell.setCellWidth((int)((pdf.getPageWidth()-40) * .35));
        agentCust.addCell(orderCell);
        
        vals = new ArrayList<String>();
        vals.add("Agency/Driver ID:");
        agentCust.addColsWithVals("OriginCustomerSignatureValue", vals);

        orderCell = new Cell();
        orderCell.setCellName("OriginCustomerDateValue");
        orderCell.setFontSize(8);
    	orderCell.setFont("Helvetica");
        orderCell.setCellWidth((int)((pdf.getPageWidth()-40) * .2));
        agentCust.addCell(orderCell);
        
        vals = new ArrayList<String>();
        vals.add("Date: ");
        agentCust.addColsWithVals("OriginCustomerDateValue", vals);
        
        if (!drawFooter)
        	drawnHeight = agentCust.getSectionHeight();
        else
        	drawnHeight = agentCust.drawSection(pdf, leftCurrentPageY, 20, remainingHeight);
        
        leftCurrentPageY += drawnHeight;
        remainingHeight -= drawnHeight;

        // driver ID and date line
        agentCorp = new Section();
        orderCell = new Cell();
        
    	orderCell.setCellName("Blank1");
    	orderCell.setFontSize(8);
    	orderCell.setFont("Helvetica");
        orderCell.setCellWidth((int)((pdf.getPageWidth()-40) * .45));
        agentCorp.addCell(orderCell);
        
        vals = new ArrayList<String>();
        vals.add("");
        vals.add("");
        agentCorp.addColsWithVals("Blank1", vals);
 
        orderCell = new Cell();
        orderCell.setCellName("DriverID");
        orderCell.setFontSize(8);
    	orderCell.setFont("Helvetica");
        orderCell.setCellWidth((int)((pdf.getPageWidth()-40) * .35));
        agentCorp.addCell(orderCell);
        
        vals = new ArrayList<String>();    	
        vals.add("");
        vals.add("XXXXXX");
        agentCorp.addColsWithVals("DriverID", vals);

        orderCell = new Cell();
        orderCell.setCellName("DateValue");
        orderCell.setFontSize(8);
    	orderCell.setFont("Helvetica");
        orderCell.setCellWidth((int)((pdf.getPageWidth()-40) * .2));
        agentCorp.addCell(orderCell);
        
        vals = new ArrayList<String>();
        vals.add("");
        // The date of the second signature record; a blank is shown when there is none.
        vals.add((destCustSig != null) ? sdf.format(destCustSig.getSignatureDate()) : " ");
        agentCorp.addColsWithVals("DateValue", vals);
                
        if (!drawFooter)
        	drawnHeight = agentCorp.getSectionHeight();
        else
        	drawnHeight = agentCorp.drawSection(pdf, leftCurrentPageY, 20, remainingHeight);

        // The driver signature is drawn at 25% of the content width, inside the receiving block's
        // date line.
        if (drawFooter && driverSigBmp != null)
            pdf.addImage((int)((pdf.getPageWidth()-40) * .25), ReportHelper.convertYPosition(pdf, leftCurrentPageY + 25) , 50, 25, driverSigBmp);
        leftCurrentPageY += drawnHeight;
        remainingHeight -= drawnHeight;
        
        // signature field headers
        if (drawFooter){
        	Section agentHeader = new Section();
	        orderCell = new Cell();
	        
	        orderCell.setCellName("Blank3");
	        orderCell.setFontSize(8);
	        orderCell.setFont("Helvetica-Bold");
	        orderCell.setCellWidth((int)((pdf.getPageWidth()-40) * .13));
	        agentHeader.addCell(orderCell);
	        
	        vals = new ArrayList<String>();
	        vals.add(" ");
	        agentHeader.addColsWithVals("Blank3", vals);
	 
	        orderCell = new Cell();
	        orderCell.setCellName("OriginCustomerSignatureText2");
	        orderCell.setFontSize(8);
	    	orderCell.setFont("Helvetica-Bold");
	        orderCell.setCellWidth((int)((pdf.getPageWidth()-40) * .4));
	        agentHeader.addCell(orderCell);
	        
	        vals = new ArrayList<String>();
	        vals.add("receiving goods:");
	        agentHeader.addColsWithVals("OriginCustomerSignatureText2", vals);
	
	        drawnHeight = agentHeader.drawSection(pdf, leftCurrentPageY, 20, remainingHeight);
        }

        // signature fields
        agentCust = new Section();
        agentCust.setBorderType(EnumSet.of(Cell.Border.TOP));
        orderCell = new Cell();
        
        orderCell.setCellName("OriginCustomerSignatureText");
        orderCell.setFontSize(8);
    	orderCell.setFont("Helvetica");
        orderCell.setCellWidth((int)((pdf.getPageWidth()-40) * .45));
        agentCust.addCell(orderCell);
        
        vals = new ArrayList<String>();
        vals.add("Signature of person");
        agentCust.addColsWithVals("OriginCustomerSignatureText", vals);
 
        orderCell = new Cell();
        orderCell.setCellName("OriginCustomerSignatureValue");
        orderCell.setFontSize(8);
    	orderCell.setFont("Helvetica");
        orderCell.setCellWidth((int)((pdf.getPageWidth()-40) * .35));
        agentCust.addCell(orderCell);
        
        vals = new ArrayList<String>();
        vals.add("Agency/Driver ID:");
        agentCust.addColsWithVals("OriginCustomerSignatureValue", vals);

        orderCell = new Cell();
        orderCell.setCellName("OriginCustomerDateValue");
        orderCell.setFontSize(8);
    	orderCell.setFont("Helvetica");
        orderCell.setCellWidth((int)((pdf.getPageWidth()-40) * .2));
        agentCust.addCell(orderCell);
        
        vals = new ArrayList<String>();
        vals.add("Date: ");
        agentCust.addColsWithVals("OriginCustomerDateValue", vals);
        
        if (!drawFooter)
        	drawnHeight = agentCust.getSectionHeight();
        else
        	drawnHeight = agentCust.drawSection(pdf, leftCurrentPageY, 20, remainingHeight);
        
        leftCurrentPageY += drawnHeight;
        remainingHeight -= drawnHeight;
       
        // The table has been progressively drawn onto the page
        currentSectionHeight = leftCurrentPageY - origFooterY;
        return currentSectionHeight;
    }

    /**
     * Returns the list with the item appended unless it is null or already present, where presence
     * is decided by equals. A null list is replaced by a new one, so callers must keep the
     * returned reference.
     */
    private java.util.List<PVOInventoryItem> addPVOInventoryItemToCollection(java.util.List<PVOInventoryItem> equipCol,
        PVOInventoryItem item){
        if (equipCol == null){
            equipCol = new ArrayList<PVOInventoryItem>();
        }
        
        if (item != null && !equipCol.contains(item)){
            equipCol.add(item);
        }
        
        return equipCol;
    }

    /**
     * Keeps the cursor and the helper's page Y in sync at the lower of the two positions. For a
     * cursor of 300 and a helper Y of 250, both become 300; for a cursor of 200 and a helper Y of
     * 250, the cursor becomes 250. Content that runs on never moves back above what is already
     * drawn.
     */
    private void updateCurrentPageY(){
        if (leftCurrentPageY > helper.getCurrentPageY())
            helper.setCurrentPageY(leftCurrentPageY);
        leftCurrentPageY = helper.getCurrentPageY();
    }
    
    private boolean packersInventoryHasHighValueItems(){
        // The packer checks differ from the load checks only in the final boolean passed to the
        // business rules.
        return BusinessRulesPVO.hasHighValueItems(customerId, 7L, false);
    }
    
    private boolean packersInventoryHasNonHighValueItems(){
        return BusinessRulesPVO.hasNonHighValueItems(customerId, 7L, false);
    }
    
    private boolean loadHasHighValueItems(){
        return BusinessRulesPVO.hasHighValueItems(customerId, 7L, true);
    }
    
    private boolean loadHasNonHighValueItems(){
        return BusinessRulesPVO.hasNonHighValueItems(customerId, 7L, true);
    }
    
    /**
     * Builds one item table as a TrackItemsSection with three columns (tag color, item description
     * and exceptions). It appends row values and records which item each row shows.
     */
    private class PrintInventoryItemsSection
    {
    	private TrackItemsSection _section;
    	private PDFWriter _pdfWriter;
    	private ArrayList<String> _colorTagValues, _itemDesc, _exceptions;
    	private PVODriver _driver;

    	public PrintInventoryItemsSection(PDFWriter pdfWriter, PVODriver driver){
    		_pdfWriter = pdfWriter;
    		_driver = driver;
    		// The value lists must be created before they are handed to the section, because the
    		// fields stay null until clearColumnValues runs. addItemColVals later appends to these
    		// same three lists.
    		_section = getNewPrintInventoryItemsSection(_pdfWriter);
            clearColumnValues();
            _section.addColsWithVals("COLOR", _colorTagValues);
            _section.addColsWithVals("ITEMDESC", _itemDesc);
            _section.addColsWithVals("EXCEPTIONS", _exceptions);
    	}
    	
        private void clearColumnValues() {
            _colorTagValues = new ArrayList<String>();
            _itemDesc = new ArrayList<String>();
            _exceptions = new ArrayList<String>();
        }

    	/**
    	 * The section's left border and each cell's right and bottom borders form the table grid,
    	 * one ruled row per value.
    	 */
    	private TrackItemsSection getNewPrintInventoryItemsSection(PDFWriter pdfWriter) {
            TrackItemsSection item = new TrackItemsSection();
            item.setBorderType(EnumSet.of(Cell.Border.LEFT));
            Cell c = new Cell();
            c.setCellName("COLOR");
            c.setFontSize(10);
            c.setAlignment(Cell.Alignment.LEFT);
            c.setFont("Helvetica");
            c.setCellWidth((int)((pdfWriter.getPageWidth()-40) * .18));
            c.setBorderType(EnumSet.of(Cell.Border.RIGHT, Cell.Border.BOTTOM));
            item.addCell(c);
            item.duplicateLastCell("ITEMDESC", (int)((pdfWriter.getPageWidth()-40) * .25));
            item.duplicateLastCell("EXCEPTIONS", (int)((pdfWriter.getPageWidth()-40) * .57));
            return item;
        }
    	
        public TrackItemsSection getSection(){
        	return _section;
        }
        
        /**
         * Adds exactly one value to each of the three columns, so the columns always have the same
         * row count. A real item shows its numeric tag color and description with a blank
         * exceptions cell. A null item gives a blank row, or a "NONE" row when printItemsNone is
         * true.
         */
        public void addItemColVals(PVOInventoryItem item, boolean printItemsNone){
            if(item != null){
                _colorTagValues.add(Long.toString(item.getTagColor()));
                _itemDesc.add(item.getItemDescription());
                _exceptions.add(" ");
            }
            else{
                _colorTagValues.add(" ");
                _itemDesc.add(" ");
                if (printItemsNone)
                	_exceptions.add("NONE"); // no items to list
                else
                	_exceptions.add(" ");
            }
            
            // Track item
            _section.insertItemForCurrentRow(item);
        }

    }
    
    /**
     * A Section that also remembers which inventory item each row shows. Together with the
     * resumeRow fields inherited from Section, this tells which items reached the page and whether
     * the table is finished.
     */
    private class TrackItemsSection extends Section{
        /**
         * Maps a row index to the item drawn in that row; rows for null items have no entry.
         */
        private HashMap<Integer, PVOInventoryItem> itemForRow;
        /**
         * c'tor
         */
        public TrackItemsSection(){
        	super();
			itemForRow = new HashMap<Integer, PVOInventoryItem>();
        }

        /**
         * Inserts the item for the current visual row
         * @param item
         */
        private void insertItemForCurrentRow(PVOInventoryItem item){
        	// Keys are row indexes counted from 0, so the item just added is stored at rowCount()
        	// - 1; after a third row, that is key 2. A row that is registered again replaces the
        	// earlier item.
        	if (rowCount() < 0 || item == null) return;
        	
        	Integer key = new Integer(rowCount() - 1);
        	if (itemForRow.containsKey(key)) itemForRow.remove(key);
        	itemForRow.put(key, item);
        }
        
        /**
         * Gets a list of items for currently printed rows
         * @return
         */
        private java.util.List<PVOInventoryItem> getPrintedItems(){
        	java.util.List<PVOInventoryItem> localItemList = new ArrayList<PVOInventoryItem>();
        	
        	// Returns the items in rows from prevResumeRow up to, but not including, resumeRow,
        	// which are the rows printed on the latest page. For example, prevResumeRow 10 and
        	// resumeRow 25 give rows 10 to 24 that have items. The Integer named resumeRow in the
        	// loop body shadows the field only inside the body; the loop bound reads the inherited
        	// field.
        	if (resumeRow > 0 && prevResumeRow < resumeRow && itemForRow.size() > 0){
            	for (int i = prevResumeRow; i < resumeRow; i++){
            		Integer resumeRow = new Integer(i);
            		if (itemForRow.containsKey(resumeRow))
            			localItemList.add(itemForRow.get(resumeRow));
            	}
        	}
        	
			return localItemList;
        }

        /**
         * True once printing has resumed at or past the last row. For example, a 30-row table with
         * resumeRow 30 is done, and endPage then removes it from the per-page list.
         */
        public boolean donePrintingItems(){
        	return resumeRow >= rowCount();
        }
    }
}
