/*
 * Lays out a printable PDF inventory of a customer's high-value items: a titled header with notice
 * text, a two-column numbered item table, and a liability statement with customer and carrier
 * signature blocks. The constructor loads the customer, driver, inventory, loads and signature
 * images, then runs generateHVIReport once on a throwaway A4 PDFWriter with writeToPDF false to
 * count pages, and resets the ReportHelper so that a later call with a real writer draws and
 * writes the file. The drawing methods share leftCurrentPageY and remainingHeight, advancing and
 * shrinking them by each section's drawn height. A section whose drawSection returns -1 is handed
 * to the helper to finish on the next page. Page breaks run through endPage, which prints the
 * footer and re-enters generateHVIReport until the helper reports the end of the document.
 */
package com.syrario.igcmobilemover.print;

import android.content.Context;
import android.graphics.Bitmap;

import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.Location;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemDamage;
import com.syrario.igcmobilemover.datamodel.pvo.PVOItemLocations;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoad;
import com.syrario.igcmobilemover.datamodel.pvo.PVORoomSummary;
import com.syrario.igcmobilemover.datamodel.pvo.PVOSignatures;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import com.syrario.igcmobilemover.ui.utils.PVONavItemsUtil;
import com.syrario.igcmobilemover.datamodel.PricingMode;

/**
 * Layout position, pagination state and loaded data all live in instance fields, so one instance
 * serves one customer's report, and the constructor's measuring pass runs before the drawing pass.
 */
public class HVIDrawer {

    /**
     * Public identifiers for the report's parts, numbered 1 to 5.
     */
    public static final int HEADER = 1;
    public static final int HIGH_VALUE_ITEMS = 2;
    public static final int LEGAL_TEXT = 3;
    public static final int SIGNATURES = 4;
    public static final int FOOTER = 5;

    private Context context;
    /**
     * Page count from the measuring pass; it is recorded only while it is still 0, so later passes
     * leave it unchanged.
     */
    private int totalPages = 0;
    /**
     * Vertical space left on the current page in points; reduced by every drawn section and gap,
     * and set to page height minus 40 minus footerHeight when a page starts (842 − 40 − 0 = 802 on
     * A4).
     */
    private int remainingHeight;
    /**
     * Height returned by the latest drawSection in the item table; -1 means that section did not
     * fit, which endPage reads to choose how the next resume row is found.
     */
    private int drawnHeight;
    /**
     * Height reserved at the page bottom for the footer; 0 means not yet measured, which makes
     * initializePage call printFooter.
     */
    private int footerHeight = 0;
    private List<PVOInventoryItem> highValueItems;

    private PVOSignatures origCustSig, destCustSig;
    private Bitmap origCustSigBmp, destCustSigBmp, driverSigBmp;
    private Bitmap vanlineBmp;
    private ReportHelper.VanLineInformation vlInfo;

    /**
     * Running y position measured down from the page top in points; kept in step with the helper's
     * own page y by updateCurrentPageY.
     */
    private int leftCurrentPageY;
    private long customerId = -1;

    /**
     * Item-table row bookkeeping across pages: endPage shifts nextResumeRow into previousResumeRow
     * and computes a new next value, and generateHVIReport resets both to 0 before drawing the
     * table.
     */
    private int previousResumeRow = 0;
    private int nextResumeRow = 0;

	/**
	 * Only when true are the destination customer date and image and the second carrier signature
	 * image and date filled in.
	 */
	private boolean isDestination = false;

    /**
     * False during the constructor's measuring pass, which skips signature lines, signature images
     * and the van-line bitmap and records the page count instead of writing a file.
     */
    private boolean writeToPDF = false;
    /**
     * Set once the file is written, so nested passes started from endPage do not write it a second
     * time.
     */
    private boolean pdfWritten = false;

    private PVOInventoryData data;
    private List<PVOItemLocations> locs;
    private List<PVOItemDamage> dmgs;
    private PVODriver driver;
    private Customer cust;

    /**
     * Owns the cross-page state: queued overflowing sections, document progress and the current
     * page y. Replaced after the measuring pass so the drawing pass starts from an empty state.
     */
    private ReportHelper helper = new ReportHelper();

    private List<PVOLoad> loads;

    /**
     * Loads everything from the survey database, prepares the signature bitmaps, then runs a full
     * measuring pass; afterwards the object is ready for one generateHVIReport call with the real
     * writer.
     */
    public HVIDrawer(Context context, long customerId, boolean isDestination) {
        this.context = context;
        this.customerId = customerId;
        this.isDestination = isDestination;

        cust = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), customerId);
        driver = BusinessRulesPVO.getPVODriver(MMDatabaseHelper.getSurveyDb());
        data = BusinessRulesPVO.getPVOInventoryData(MMDatabaseHelper.getSurveyDb(), customerId);
        locs = BusinessRulesPVO.getPVOItemLocations(MMDatabaseHelper.getSurveyDb(), true, customerId);
        dmgs = BusinessRulesPVO.getPVOItemDamages(MMDatabaseHelper.getSurveyDb(), true, customerId);
        // Loads are looked up by the inventory data's own customer ID; populateHighValueItemList
        // walks them on every pass.
        loads = BusinessRulesPVO.getPVOLoads(MMDatabaseHelper.getSurveyDb(), data.getCustomerID());

        cust.getPricingMode();

        origCustSig = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), PVONavItemsUtil.PVO_SIGNATURE_TYPE_ORG_HIGH_VALUE, customerId);

        // A signature record with an empty file name leaves the bitmap null, so no image is drawn,
        // although the record's date is still printed in printLegalText.
        if (origCustSig != null && !origCustSig.getFileName().isEmpty()) {
            origCustSigBmp = BusinessRulesPVO.getImageFromFile(origCustSig.getFileName());
            // A failed image load also leaves the bitmap null; only a loaded image is passed to
            // prepareBitmapForReport with 300 and 150.
            if (origCustSigBmp != null)
                origCustSigBmp = ReportHelper.prepareBitmapForReport(origCustSigBmp, 300, 150);
        }

        destCustSig = BusinessRulesPVO.getPVOSignature(MMDatabaseHelper.getSurveyDb(), PVONavItemsUtil.PVO_SIGNATURE_TYPE_DEST_HIGH_VALUE, customerId);

        if (destCustSig != null && !destCustSig.getFileName().isEmpty()) {
            destCustSigBmp = BusinessRulesPVO.getImageFromFile(destCustSig.getFileName());
            if (destCustSigBmp != null)
                destCustSigBmp = ReportHelper.prepareBitmapForReport(destCustSigBmp, 300, 150);
        }

        // This one driver bitmap fills both carrier signature slots in printLegalText.
        driverSigBmp = BusinessRulesPVO.getDriverSignatureBitmap();

        if (driverSigBmp != null) {
            driverSigBmp = ReportHelper.prepareBitmapForReport(driverSigBmp, 300, 150);
        }

        //Create Temporary PDF to determine number of pages
        writeToPDF = false;
        // 595 × 842 points is an A4 portrait page. With writeToPDF false the whole layout runs so
        // pagination and totalPages are worked out without writing a file.
        generateHVIReport(new PDFWriter(595, 842));

        // Switches to drawing mode; the fresh helper and zero footerHeight discard the measuring
        // pass's pagination state, while totalPages is kept.
        writeToPDF = true;
        helper = new ReportHelper();
		footerHeight = 0;
    }

    /**
     * Draws one page run: finishes sections carried from the previous page, then the header, item
     * table and legal text, then records the page count or writes the file depending on
     * writeToPDF.
     */
    public void generateHVIReport(PDFWriter writer ) {

        // The list is rebuilt from the database on every call, including each nested call made
        // through endPage.
        populateHighValueItemList();

        // Carried-over sections need a fresh page with a header drawn before they can be finished.
        boolean needsSectionsFromPreviousPage = helper.hasSectionsFromPreviousPage();
        if (needsSectionsFromPreviousPage) {
            printHeader(writer);
            updateCurrentPageY();
        }

        // false means the carried sections still do not fit; drawnHeight -1 makes endPage take the
        // resume row from the helper before ending this page.
        if (!helper.finishSectionsFromPreviousPage(writer, remainingHeight)) {
            drawnHeight = -1;
            endPage(writer);
        } else {
            if (needsSectionsFromPreviousPage) {
                //A section was completed - we need to set the current page kept by ReportHelper to be the
                //value kept in this helper and recalculate everything else before drawing again
                helper.setTempDocProgress(helper.getDocProgress());
                updateCurrentPageY();

                // Space left below the finished sections: page height minus the 20-point bottom
                // margin, the footer and the current y, e.g. 842 − 20 − 0 − 300 = 522.
                remainingHeight = writer.getPageHeight() - 20 - footerHeight;
                remainingHeight -= leftCurrentPageY;

                endPage(writer);
            }
        }

        // printHeader calls initializePage, so the header always opens a page with y reset to 20.
        printHeader(writer);

        // Resume rows start from zero before the table is drawn.
        nextResumeRow = 0;
        previousResumeRow = 0;

        printHighValueItems(writer);

        printLegalText(writer);

        // Only the first pass reaching this point records the page count; in drawing mode the
        // pdfWritten guard keeps nested passes from writing the file twice.
        if (!writeToPDF) {
            if (totalPages == 0)
                totalPages  = writer.getPages().getNumPages();
        }
        else if(!pdfWritten) {
            writer.writePDFToFile();
            pdfWritten = true;
        }
    }

    /**
     * Closes the current page: updates the resume rows, prints the footer and, unless the helper
     * marks the end of the document, starts the next page through generateHVIReport, which can
     * call back here in turn.
     */
    public void endPage(PDFWriter writer) {

        // drawnHeight -1 comes from an overflowing section, so the helper knows which row the
        // carried section resumes at.
        if (drawnHeight == -1) {
            previousResumeRow = nextResumeRow;
            nextResumeRow = helper.getResumeRowForNextPageSection();
        }
        else {
            previousResumeRow = nextResumeRow;
            // Without an overflow the next resume row is the count of items past the previous one,
            // e.g. 20 items with previous 0 gives 20; a null or empty list gives 0.
            nextResumeRow = highValueItems!=null && highValueItems.size() > 0 ? highValueItems.size() - previousResumeRow :0;
        }

        printPageFooter(writer);

        if (!helper.getEndOfDoc())
            generateHVIReport(writer);
    }



    /**
     * Resets page geometry: y returns to the 20-point top margin and remainingHeight leaves 20
     * points at top and bottom plus the footer.
     */
    public void initializePage(PDFWriter writer) {

        // An unmeasured footer (0) is measured through printFooter; a known footer height makes
        // helper.newPage start the page instead.
        if (footerHeight == 0)
            footerHeight = printFooter(writer, false);
        else
            helper.newPage(writer);

        remainingHeight = writer.getPageHeight() - 40 - footerHeight;
        helper.preparePage();

        leftCurrentPageY = 20;
    }

    /**
     * Starts a page and draws the header blocks top-down, each advancing leftCurrentPageY and
     * shrinking remainingHeight by its height; returns the height of the last block only.
     */
    public int printHeader(PDFWriter writer) {

        initializePage(writer);
        updateCurrentPageY();

        if (writeToPDF) {
            //Bitmap Section
            if (vanlineBmp != null && cust.getPricingMode() == PricingMode.INTERSTATE) {
                double imageScaling;
                // Target width is a quarter of the printable width, with height capped at 65
                // points. Example on A4: (595 − 40) × 0.25 = 138.75; a 400 × 200 bitmap scales by
                // 0.347 to 69.4 high, over 65, so the scale becomes 65 / 200 = 0.325, giving 130 ×
                // 65.
                imageScaling = (((double)writer.getPageWidth() - 40) *0.25 )/((double) vanlineBmp.getWidth());
                if ((vanlineBmp.getHeight())*(imageScaling) > 65)
                    imageScaling = 65 / ((double)vanlineBmp.getHeight());

                // x is three quarters of the printable width (416 on A4); the y handed to
                // convertYPosition is the image's lower edge measured from the top,
                // leftCurrentPageY plus the scaled height.
                writer.addImage((int)((writer.getPageWidth() - 40) * 0.75), ReportHelper.convertYPosition(writer, leftCurrentPageY + (int)((double)vanlineBmp.getHeight() * imageScaling)), (int)(imageScaling*(double)vanlineBmp.getWidth()), (int)(imageScaling*(double)vanlineBmp.getHeight()), vanlineBmp);
            }
        }

        int titleSectionHeight;

        // Van-line name in bold, then address, city line and phone, then the DOT number in bold,
        // drawn as three stacked sections, each queued for the next page when drawSection returns
        // -1.
        if (vlInfo != null && cust.getPricingMode() == PricingMode.INTERSTATE) {
            // Van line details are laid out on local copies; the page position is not advanced by them
            int vlInfoPageY = leftCurrentPageY;
            int vlInfoRemainingHeight = remainingHeight;

            Section section = new Section();

            section.setBorderType(EnumSet.of(Cell.Border.NONE));

            Cell cell = new Cell();
            cell.setCellName("VLInfo");
            cell.setFont("Helvetica-Bold");
            cell.setFontSize(10);
            cell.setBorderPadding(4);
            cell.setCellWidth((writer.getPageWidth() - 40));
            cell.setAlignment(Cell.Alignment.LEFT);
            section.addCell(cell);

            ArrayList<String> values = new ArrayList<String>();
            values.add(vlInfo.getName());
            section.addColsWithVals("VLInfo", values);

            titleSectionHeight = section.drawSection(writer, vlInfoPageY, 20, vlInfoRemainingHeight);

            if (titleSectionHeight == -1)
                helper.finishSectionOnNextPage(section);

            // Only the local copies advance, stacking the three van-line sections under each
            // other.
            vlInfoPageY += titleSectionHeight;
            vlInfoRemainingHeight -= titleSectionHeight;

            section = new Section();

            section.setBorderType(EnumSet.of(Cell.Border.NONE));

            cell = new Cell();
            cell.setCellName("VLInfo");
            cell.setFont("Helvetica");
            cell.setFontSize(10);
            cell.setBorderPadding(4);
            cell.setCellWidth((writer.getPageWidth() - 40));
            cell.setAlignment(Cell.Alignment.LEFT);
            section.addCell(cell);

            values = new ArrayList<String>();
            values.add(vlInfo.getAddress());
            values.add(vlInfo.getCityStateZip());
            values.add(vlInfo.getPhone());


            section.addColsWithVals("VLInfo", values);
            titleSectionHeight = section.drawSection(writer, vlInfoPageY, 20, vlInfoRemainingHeight);

            if (titleSectionHeight == -1)
                helper.finishSectionOnNextPage(section);

            vlInfoPageY += titleSectionHeight;
            vlInfoRemainingHeight -= titleSectionHeight;

            section = new Section();

            section.setBorderType(EnumSet.of(Cell.Border.NONE));

            cell = new Cell();
            cell.setCellName("VLInfo");
            cell.setFont("Helvetica-Bold");
            cell.setFontSize(10);
            cell.setBorderPadding(4);
            cell.setCellWidth((writer.getPageWidth() - 40));
            cell.setAlignment(Cell.Alignment.LEFT);
            section.addCell(cell);

            values = new ArrayList<String>();
            values.add(vlInfo.getDotNumber());


            section.addColsWithVals("VLInfo", values);
            titleSectionHeight = section.drawSection(writer, vlInfoPageY, 20, vlInfoRemainingHeight);

            if (titleSectionHeight == -1)
                helper.finishSectionOnNextPage(section);
        }

        // Centered four-line title; the first line is the high-value description uppercased with "
        // INVENTORY" appended.
        Section section = new Section();

        section.setBorderType(EnumSet.of(Cell.Border.NONE));

        Cell cell = new Cell();
        cell.setCellName("Title");
        cell.setFont("Helvetica-Bold");
        cell.setFontSize(11);
        cell.setBorderPadding(4);
        cell.setCellWidth((writer.getPageWidth() - 40));
        cell.setAlignment(Cell.Alignment.CENTER);
        section.addCell(cell);

        ArrayList<String> values = new ArrayList<String>();
        values.add(String.format("%s INVENTORY", AppFunctionality.getHighValueDescription().toUpperCase()));
        values.add("INVENTORY OF ITEMS VALUED");
        values.add("IN EXCESS OF $100 PER POUND");
        values.add("PER ARTICLE");

        section.addColsWithVals("Title", values);

        // drawSection returns the height it used, or -1 when the section does not fit in
        // remainingHeight; on -1 the section is queued so the helper draws it on the next page.
        titleSectionHeight = section.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

        if (titleSectionHeight == -1)
            helper.finishSectionOnNextPage(section);

        leftCurrentPageY += titleSectionHeight;
        remainingHeight -= titleSectionHeight;

        // Two cells: an empty spacer of 35% of the printable width and a bordered 30% box with the
        // order-number label, leaving the right 35% empty.
        section = new Section();
        section.setBorderType(EnumSet.of(Cell.Border.NONE));
        cell = new Cell();
        cell.setCellName("dummy");
        cell.setFont("Helvetica-Bold");
        cell.setAlignment(Cell.Alignment.CENTER);
        cell.setFontSize(9);
        cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.35));
        section.addCell(cell);
        cell = new Cell();
        cell.setCellName("orderNumber");
        cell.setFont("Helvetica-Bold");
        cell.setAlignment(Cell.Alignment.CENTER);
        cell.setFontSize(9);
        cell.setBorderType(EnumSet.of(Cell.Border.ALL));
        cell.setCellWidth((int) ((writer.getPageWidth() - 40) * 0.30));
        section.addCell(cell);

        values = new ArrayList<String>();
        values.add("ORDER FOR SERVICE NO.");
        // Either pricing mode adds a single space as the second line, so the box shows the label
        // over an empty row.
        if (cust.getPricingMode() == PricingMode.INTERSTATE) {
            values.add(" ");
        } else {
            values.add(" ");
        }

        section.addColsWithVals("orderNumber", values);

        // Two empty strings give the spacer column as many rows as the box.
        values = new ArrayList<String>();
        values.add("");
        values.add("");

        section.addColsWithVals("dummy", values);

        int orderNumberSectionHeight = section.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

        if (orderNumberSectionHeight == -1)
            helper.finishSectionOnNextPage(section);

        leftCurrentPageY += orderNumberSectionHeight;
        remainingHeight -= orderNumberSectionHeight;

        // Full-width bold notice paragraph explaining which items count as extraordinary value.
        section = new Section();
        section.setBorderType(EnumSet.of(Cell.Border.NONE));
        cell = new Cell();
        cell.setCellName("header");
        cell.setFont("Helvetica-Bold");
        cell.setAlignment(Cell.Alignment.LEFT);
        cell.setFontSize(10);
        cell.setCellWidth(writer.getPageWidth() - 40);
        section.addCell(cell);

        values = new ArrayList<String>();
        values.add("All items included in your shipment that are considered to be of extraordinary (unusual) value must be specifically identified and the carrier must be advised that they are included in the shipment. Items of extraordinary value are defined as those having a value greater than $100 per pound. Typical household goods items that frequently have a value in excess of $100 per pound per article are: currency, coins, jewelry, precious metals, precious or semi-precious stones or gems, gold, silver or platinum articles including silverware and service sets, china sets, crystal or figurines, fur or fur garments, antiques, oriental rugs or tapestries, rare collectible items or objects of art, computer software programs, manuscripts or other rare documents. Of course, other items may also fall into this category and must be identified as well.");


        section.addColsWithVals("header", values);

        int headerSectionHeight = section.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

        if (headerSectionHeight == -1)
            helper.finishSectionOnNextPage(section);

        leftCurrentPageY += headerSectionHeight;
        remainingHeight -= headerSectionHeight;

        // Indented box whose widths are fractions of the full page width rather than the printable
        // width: on A4, 595 × 0.10 = 59 for the spacer and 595 × 0.80 = 476 for the bordered box.
        section = new Section();
        section.setBorderType(EnumSet.of(Cell.Border.NONE));
        cell = new Cell();
        cell.setCellName("spacing");
        cell.setFont("Helvetica-Bold");
        cell.setAlignment(Cell.Alignment.LEFT);
        cell.setFontSize(10);
        cell.setCellWidth((int)((double)writer.getPageWidth() *.10));
        section.addCell(cell);
        cell = new Cell();
        cell.setCellName("header");
        cell.setFont("Helvetica-Bold");
        cell.setAlignment(Cell.Alignment.LEFT);
        cell.setFontSize(10);
        cell.setCellWidth((int)((double)writer.getPageWidth() *.80));
        cell.setBorderPadding(2);
        cell.setBorderType(EnumSet.of(Cell.Border.ALL));
        section.addCell(cell);

        values = new ArrayList<String>();
        values.add("");

        section.addColsWithVals("spacing", values);

        values = new ArrayList<String>();

        // The lowercased description fills both %s slots in the purpose text.
        String highValueDescription = AppFunctionality.getHighValueDescription().toLowerCase();
        values.add(String.format("The purpose of this inventory is to assist you in identifying articles of extraordinary or unusual value so that the carrier will be aware of those items that require special handling and protection. Failure to identify such articles will result in limited carrier liability. This form must be presented to the lead packer before packing begins for carrier packed %s items and to the van operator before loading begins for non-packed or owner packed items. Owner packed cartons containing %s items must be left over for the van operator to view and seal.", highValueDescription, highValueDescription));

        section.addColsWithVals("header", values);

        headerSectionHeight = section.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

        if (headerSectionHeight == -1)
            helper.finishSectionOnNextPage(section);

        leftCurrentPageY += headerSectionHeight;
        remainingHeight -= headerSectionHeight;
        // Syncs y with the helper before returning so the next block starts below whichever
        // position is further down the page.
        updateCurrentPageY();
        return headerSectionHeight;
    }

    /**
     * Draws the column-heading row, then a grid of numbered rows split into two side-by-side
     * halves; each row is its own section, so a row that does not fit is carried to the next page
     * alone. Returns the last row's drawn height.
     */
    private int printHighValueItems(PDFWriter writer) {
        Section section;

        // 10-point gap between the header and the table.
        leftCurrentPageY += 10;
        remainingHeight -= 10;
        section = new Section();
        section.setBorderType(EnumSet.of(Cell.Border.ALL));
        Cell cell = new Cell();
        cell.setCellName("ListNo");
        cell.setFont("Helvetica");
        cell.setAlignment(Cell.Alignment.CENTER);
        cell.setFontSize(8);
        cell.setBorderType(EnumSet.of(Cell.Border.RIGHT));
        cell.setCellPadding(0);
        cell.setBorderPadding(2);
        // Six columns in two mirrored groups of 4%, 10% and 36% of the printable width, 100% in
        // all; on A4, 555 × 0.04 = 22, × 0.1 = 55 and × 0.36 = 199 points after truncation.
        cell.setCellWidth((int)((double)(writer.getPageWidth() - 40) * 0.04));
        section.addCell(cell);

        // Each further column gets its name and width here; the names must match those passed to
        // addColsWithVals below.
        section.duplicateLastCell("ItemNum", (int)((double)(writer.getPageWidth() - 40) * 0.1));
        section.duplicateLastCell("ItemDescrip", (int)((double)(writer.getPageWidth() - 40) * 0.36));
        section.duplicateLastCell("ListNo2", (int)((double)(writer.getPageWidth() - 40) * 0.04));
        section.duplicateLastCell("ItemNum2", (int)((double)(writer.getPageWidth() - 40) * 0.1));
        section.duplicateLastCell("ItemDescrip2", (int)((double)(writer.getPageWidth() - 40) * 0.36));

        ArrayList<String> listNo = new ArrayList<String>();
        ArrayList<String> itemNo = new ArrayList<String>();
        ArrayList<String> itemDesc = new ArrayList<String>();

        // Two-line headings, the same lists reused for both halves.
        listNo.add("List");
        listNo.add("No.");
        itemNo.add("Inventory");
        itemNo.add("Number");
        itemDesc.add("Description of Articles Exceeding");
        itemDesc.add("$100 Per Pound Per Article");

        section.addColsWithVals("ListNo", listNo);
        section.addColsWithVals("ItemNum", itemNo);
        section.addColsWithVals("ItemDescrip", itemDesc);
        section.addColsWithVals("ListNo2", listNo);
        section.addColsWithVals("ItemNum2", itemNo);
        section.addColsWithVals("ItemDescrip2", itemDesc);

        drawnHeight = section.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

        if (drawnHeight == -1)
            helper.finishSectionOnNextPage(section);

        leftCurrentPageY += drawnHeight;
        remainingHeight -= drawnHeight;
        section = new Section();
        section.setBorderType(EnumSet.of(Cell.Border.ALL));
        cell = new Cell();
        cell.setCellName("ListNo");
        cell.setFont("Helvetica");
        cell.setAlignment(Cell.Alignment.CENTER);
        cell.setFontSize(8);
        cell.setBorderType(EnumSet.of(Cell.Border.RIGHT));
        cell.setCellPadding(0);
        cell.setBorderPadding(2);
        cell.setCellWidth((int)((double)(writer.getPageWidth() - 40) * 0.04));
        section.addCell(cell);

        section.duplicateLastCell("ItemNum", (int)((double)(writer.getPageWidth() - 40) * 0.1));
        section.duplicateLastCell("ItemDescrip", (int)((double)(writer.getPageWidth() - 40) * 0.36));
        section.duplicateLastCell("ListNo2", (int)((double)(writer.getPageWidth() - 40) * 0.04));
        section.duplicateLastCell("ItemNum2", (int)((double)(writer.getPageWidth() - 40) * 0.1));
        section.duplicateLastCell("ItemDescrip2", (int)((double)(writer.getPageWidth() - 40) * 0.36));

        // Lists allocated here are the ones the first loop row fills; later rows allocate their
        // own.
        listNo = new ArrayList<String>();
        itemNo = new ArrayList<String>();
        itemDesc = new ArrayList<String>();

        ArrayList<String> listNo2 = new ArrayList<String>();
        ArrayList<String> itemNo2 = new ArrayList<String>();
        ArrayList<String> itemDesc2 = new ArrayList<String>();


        // At least 15 rows per half, so 30 numbered slots always print. Above 30 items the row
        // count is half the item count rounded up: 33 items give 33 / 2 = 16 by integer division
        // plus 1 for the odd count, 17 rows numbered 1–17 left and 18–34 right with slot 34 blank.
        // Exactly 30 items give 15, which is not greater, so 15 rows.
        int numberOfRows = 15;
        if (((double)highValueItems.size() / 2.0) > numberOfRows) {
            numberOfRows = Math.round(highValueItems.size() / 2);

            if (highValueItems.size() % 2 == 1)
                numberOfRows += 1;
        }

        // first is 1 on the first pass only and 0 afterwards, deciding whether the lists are
        // reused or replaced.
        for (int a=0,first = 1;a < numberOfRows;a++,first =0) {
            section = new Section();
            // Rows carry left and bottom borders, and every cell has a right border.
            section.setBorderType(EnumSet.of(Cell.Border.LEFT, Cell.Border.BOTTOM));
            cell = new Cell();
            cell.setCellName("ListNo");
            cell.setFont("Helvetica");
            cell.setAlignment(Cell.Alignment.CENTER);
            cell.setFontSize(8);
            cell.setBorderType(EnumSet.of(Cell.Border.RIGHT));
            cell.setCellPadding(0);
            cell.setBorderPadding(2);
            cell.setCellWidth((int)((double)(writer.getPageWidth() - 40) * 0.04));
            section.addCell(cell);

            section.duplicateLastCell("ItemNum", (int)((double)(writer.getPageWidth() - 40) * 0.1));
            section.duplicateLastCell("ItemDescrip", (int)((double)(writer.getPageWidth() - 40) * 0.36));
            section.duplicateLastCell("ListNo2", (int)((double)(writer.getPageWidth() - 40) * 0.04));
            section.duplicateLastCell("ItemNum2", (int)((double)(writer.getPageWidth() - 40) * 0.1));
            section.duplicateLastCell("ItemDescrip2", (int)((double)(writer.getPageWidth() - 40) * 0.36));

            // Fresh lists after the first row keep each row section to its own values.
            if (first == 0) {
                listNo = new ArrayList<String>();
                itemNo = new ArrayList<String>();
                itemDesc = new ArrayList<String>();

                listNo2 = new ArrayList<String>();
                itemNo2 = new ArrayList<String>();
                itemDesc2 = new ArrayList<String>();
            }

            // Left half: slot a + 1 shows item a; slots past the end of the list get a single
            // space, printing an empty numbered row.
            listNo.add("" + (a + 1));
            if (a < highValueItems.size())
            {

                PVOInventoryItem invItem = highValueItems.get(a);
                itemNo.add(invItem.getItemNumber().trim());
                String itemDescription = invItem.getItemDescription();
                String itemConditions = getItemConditions(invItem);
                // Description and conditions are joined by " - " only when the conditions are
                // non-empty, e.g. "Painting - 1 SC", otherwise just "Painting".
                itemDesc.add(String.format("%s%s%s", itemDescription.trim(), itemConditions.trim().length() > 0 ? " - " : "",itemConditions.trim()));
            }
            else {
                itemNo.add(" ");
                itemDesc.add(" ");
            }
            // Right half: slot a + 1 + numberOfRows shows item a + numberOfRows, so items fill the
            // left column top to bottom before the right.
            listNo2.add("" + (a + 1 + numberOfRows));
            if (a+numberOfRows < highValueItems.size())
            {

                PVOInventoryItem invItem = highValueItems.get(a+numberOfRows);
                itemNo2.add(invItem.getItemNumber().trim());
                String itemDescription = invItem.getItemDescription();
                String itemConditions = getItemConditions(invItem);
                itemDesc2.add(String.format("%s%s%s", itemDescription.trim(), itemConditions.trim().length() > 0 ? " - " : "",itemConditions.trim()));
            }
            else {
                itemNo2.add(" ");
                itemDesc2.add(" ");
            }



            section.addColsWithVals("ListNo", listNo);
            section.addColsWithVals("ItemNum", itemNo);
            section.addColsWithVals("ItemDescrip", itemDesc);
            section.addColsWithVals("ListNo2", listNo2);
            section.addColsWithVals("ItemNum2", itemNo2);
            section.addColsWithVals("ItemDescrip2", itemDesc2);

            drawnHeight = section.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

            if (drawnHeight == -1)
                helper.finishSectionOnNextPage(section);

            leftCurrentPageY += drawnHeight;
            remainingHeight -= drawnHeight;
        }

        updateCurrentPageY();

        return drawnHeight;
    }

    /**
     * Builds a condition string from the item's damage record: location and damage codes are
     * grouped by ';', paired by group index, split by ',' within a group, and groups are joined
     * with ", ". Returns "" when there is no damage record.
     */
    private String getItemConditions(PVOInventoryItem item) {
        PVOInventoryDamage invDmg = BusinessRulesPVO.getPVOInventoryDamages(item.getPVOItemID());

        String itemConditions = "";

        if (invDmg != null) {
            // String.split on an empty code string gives one empty group, which adds nothing.
            String[] itemLocationCodes = invDmg.getLocationCodes().split(";");

            String[] itemDamageCodes = invDmg.getDamageCodes().split(";");

            // Starts true so no separator precedes the first group; set false after each group.
            boolean firstConditionDone = true;
            for (int a = 0; a < itemLocationCodes.length; a++) {
                if (!firstConditionDone)
                    itemConditions += ", ";

                String[] locSplit = itemLocationCodes[a].split(",");
                for (String c : locSplit) {
                    if (c != null && c.length() > 0)
                    {
                        // The driver setting chooses raw codes or descriptions looked up in the
                        // locations loaded by the constructor.
                        if (driver.getUseCodesInDamageReport())
                            itemConditions += c + " ";
                        else
                            itemConditions += PVOItemLocations.getItemLocationByCode(locs, c) + " ";
                    }
                }

                // Damage group a is paired with location group a; damage groups beyond the
                // location groups are never read, and missing ones leave only the locations.
                if (itemDamageCodes != null && itemDamageCodes.length > a) {
                    String[] dmgSplit = itemDamageCodes[a].split(",");
                    for (String c : dmgSplit) {
                        if (c != null && c.length() > 0)
                        {
                            if (driver.getUseCodesInDamageReport())
                                itemConditions += c + " ";
                            else
                                itemConditions += PVOItemDamage.getItemDamageByCode(dmgs, c) + " ";
                        }
                    }
                }
                firstConditionDone = false;
                // Trimming after each group drops the trailing space. With raw codes, locations
                // "1,2;5" and damages "SC;BE,D": group 0 gives "1 2 SC", group 1 adds ", 5 BE D",
                // result "1 2 SC, 5 BE D".
                itemConditions = itemConditions.trim();
            }
        }
        return itemConditions;
    }

    /**
     * Draws the liability statement, a customer signature block and a carrier signature block,
     * each with origin on the left and destination on the right, then the shipment origin; returns
     * the last section's height.
     */
    private int printLegalText(PDFWriter writer) {

        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");

        Section section;
        // 4-point gap below the item table.
        leftCurrentPageY += 4;
        remainingHeight -= 4;

        section = new Section();
        Cell cell = new Cell();
        cell.setCellName("LegalText");
        cell.setFont("Helvetica");
        cell.setFontSize(8);
        cell.setBorderType(EnumSet.of(Cell.Border.NONE));
        cell.setCellWidth((writer.getPageWidth() - 40));
        section.addCell(cell);

        ArrayList<String> values = new ArrayList<String>();
        values.add("Owner (Shipper) agrees that any claim for loss or damage must be supported by proof of value and understands settlement will be based upon the information furnished on this inventory form and the declaration of value contained on the accompanying Bill of Lading, the Bill of Lading terms and conditions, the tariff in effect at the time of shipment, the Household Goods Descriptive Inventory, and all other pertinent information available to the carrier. If you have not listed articles having a value in excess of $100 per pound per article on this inventory, your signature below attests to the fact that such articles are not included in your shipment. If through inadvertence or any other cause, items having a value in excess of $100 per pound per article are included in your shipment and you fail to list those items on this inventory, or fail to sign this inventory, you expressly agree that the carrier's liability for loss or damage to those items will be limited to no more than $100 per pound per article (based upon the actual article weight).");

        section.addColsWithVals("LegalText", values);

        int itemListSectionHeight = section.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

        if (itemListSectionHeight == -1)
            helper.finishSectionOnNextPage(section);

        leftCurrentPageY += itemListSectionHeight;
        remainingHeight -= itemListSectionHeight;

        // 5-point gap before the origin and destination columns.
        leftCurrentPageY += 5;
        remainingHeight -= 5;

        section = new Section();
        cell = new Cell();
        cell.setCellName("Column1");
        cell.setFont("Helvetica-Bold");
        cell.setFontSize(6);
        cell.setBorderType(EnumSet.of(Cell.Border.NONE));
        // Origin and destination columns split the printable width 55% to 45%.
        cell.setCellWidth((int)((double)(writer.getPageWidth() - 40) * 0.55));
        section.addCell(cell);

        section.duplicateLastCell("Column2", (int)((double)(writer.getPageWidth() - 40) * 0.45));

        values = new ArrayList<String>();
        values.add("AT ORIGIN");
        section.addColsWithVals("Column1", values);

        values = new ArrayList<String>();
        values.add("AT DESTINATION");
        section.addColsWithVals("Column2", values);

        int destinationSectionHeight = section.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

        if (destinationSectionHeight == -1)
           helper.finishSectionOnNextPage(section);

        leftCurrentPageY += destinationSectionHeight;
        remainingHeight -= destinationSectionHeight;

        section = new Section();
        cell = new Cell();
        cell.setCellName("Column1");
        cell.setFont("Helvetica");
        cell.setFontSize(5);
        cell.setCellPadding(0);
        cell.setBorderType(EnumSet.of(Cell.Border.NONE));
        cell.setCellWidth((int)((double)(writer.getPageWidth() - 40) * 0.55));
        section.addCell(cell);

        section.duplicateLastCell("Column2", (int)((double)(writer.getPageWidth() - 40) * 0.45));

        values = new ArrayList<String>();
        values.add("I certify the above listed information");
        values.add("to be true, correct and complete.");
        section.addColsWithVals("Column1", values);

        values = new ArrayList<String>();
        values.add("I acknowledge receipt of the above listed items with exception");
        values.add("only as noted on the carrier's descriptive inventory.");
        section.addColsWithVals("Column2", values);

        int text2SectionHeight = section.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

        if (text2SectionHeight == -1)
            helper.finishSectionOnNextPage(section);

        leftCurrentPageY += text2SectionHeight;
        remainingHeight -= text2SectionHeight;

        // Reuses the last Cell, renamed and widened to the full width; an 18-point blank line
        // reserves vertical room for signature images, and its drawn height later caps their
        // height.
        section = new Section();
        cell.setCellName("SigHeight");
        cell.setFont("Helvetica");
        cell.setFontSize(18);
        cell.setBorderType(EnumSet.of(Cell.Border.NONE));
        cell.setCellWidth((writer.getPageWidth() - 40) * 1);
        section.addCell(cell);

        values = new ArrayList<String>();
        values.add(" ");
        section.addColsWithVals("SigHeight", values);
        // signature height
        int sigSectionHeight = section.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

        if (sigSectionHeight == -1)
            helper.finishSectionOnNextPage(section);

        leftCurrentPageY += sigSectionHeight;
        remainingHeight -= sigSectionHeight;

        // The x marks and dates, widths 35%, 10%, 10%, 35% and 10%, adding to 100%.
        section = new Section();
        cell = new Cell();
        cell.setCellName("x1");
        cell.setFont("Helvetica");
        cell.setFontSize(8);
        cell.setBorderType(EnumSet.of(Cell.Border.NONE));
        cell.setCellWidth((int)((double)(writer.getPageWidth() - 40) * 0.35));
        section.addCell(cell);
        section.duplicateLastCell("date1", (int)((double)(writer.getPageWidth() - 40) * 0.1));
        section.duplicateLastCell("spacer", (int)((double)(writer.getPageWidth() - 40) * 0.1));
        section.duplicateLastCell("x2", (int)((double)(writer.getPageWidth() - 40) * 0.35));
        section.duplicateLastCell("date2", (int)((double)(writer.getPageWidth() - 40) * 0.1));

        values = new ArrayList<String>();
        values.add("x");
        section.addColsWithVals("x1", values);

        values = new ArrayList<String>();
        // The origin date shows whenever an origin high-value signature record exists, even
        // without an image.
        values.add((origCustSig != null) ? sdf.format(origCustSig.getSignatureDate()) : " ");
        section.addColsWithVals("date1", values);

        values = new ArrayList<String>();
        values.add(" ");
        section.addColsWithVals("spacer", values);

        values = new ArrayList<String>();
        values.add("x");
        section.addColsWithVals("x2", values);

        values = new ArrayList<String>();
        // The destination date needs both destination mode and an existing destination record.
        values.add((destCustSig != null && isDestination) ? sdf.format(destCustSig.getSignatureDate()) : " ");
        section.addColsWithVals("date2", values);

        // Drawn at leftCurrentPageY minus its own height, with that height added back to the
        // space, so it overlays the bottom of the reserved signature band and y does not move; a
        // 12-point row at y 300 is drawn at 288.
        if (section.drawSection(writer, leftCurrentPageY - section.getSectionHeight(), 20, remainingHeight + section.getSectionHeight()) == -1) {
            helper.finishSectionOnNextPage(section);
        }

        // Signature lines overlay the same band without moving y, so leaving them out of the
        // measuring pass does not change pagination.
        if (writeToPDF)
        {
            section = new Section();
            cell = new Cell();
            cell.setCellName("line1");
            cell.setFont("Helvetica");
            cell.setFontSize(6);
            cell.setBorderType(EnumSet.of(Cell.Border.BOTTOM));
            cell.setCellWidth((int)((double)(writer.getPageWidth() - 40) * 0.45));
            section.addCell(cell);
            section.duplicateLastCell("spacer", (int)((double)(writer.getPageWidth() - 40) * 0.1), Cell.Alignment.LEFT, EnumSet.of(Cell.Border.NONE));
            section.duplicateLastCell("line2", (int)((double)(writer.getPageWidth() - 40) * 0.45), Cell.Alignment.LEFT, EnumSet.of(Cell.Border.BOTTOM));

            values = new ArrayList<String>();
            values.add(" ");
            section.addColsWithVals("line1", values);

            values = new ArrayList<String>();
            values.add(" ");
            section.addColsWithVals("spacer", values);

            values = new ArrayList<String>();
            values.add(" ");
            section.addColsWithVals("line2", values);

            if (section.drawSection(writer, leftCurrentPageY - section.getSectionHeight(), 20, remainingHeight + section.getSectionHeight()) == -1) {
                helper.finishSectionOnNextPage(section);
            }
        }

        if (writeToPDF && origCustSigBmp != null)
        {
            // Image width aims at 30% of the printable width, with height capped one point below
            // the signature band. On A4, 555 × 0.3 = 166.5; a 300 × 150 bitmap scales by 0.555 to
            // 83 high, and with a 25-point band the scale drops to 24 / 150 = 0.16, giving 48 ×
            // 24.
            double imageScaling = ((((double)writer.getPageWidth() - 40) *0.3 )/((double) origCustSigBmp.getWidth()));
            if ((origCustSigBmp.getHeight())*(imageScaling) > (sigSectionHeight - 1))
                imageScaling = (sigSectionHeight - 1) / ((double)origCustSigBmp.getHeight());
            // x is 5% of the printable width (27 on A4); the y given is one point above the band's
            // bottom, as the image's lower edge.
            writer.addImage((int) ((writer.getPageWidth() - 40) * 0.05), ReportHelper.convertYPosition(writer, leftCurrentPageY - 1), (int) (imageScaling * (double) origCustSigBmp.getWidth()), (int) (imageScaling * (double) origCustSigBmp.getHeight()), origCustSigBmp);
        }

        if (writeToPDF && destCustSigBmp != null && isDestination)
        {
            double imageScaling = ((((double)writer.getPageWidth() - 40) *0.3 )/((double) destCustSigBmp.getWidth()));
            if ((destCustSigBmp.getHeight())*(imageScaling) > (sigSectionHeight - 1))
                imageScaling = (sigSectionHeight - 1) / ((double)destCustSigBmp.getHeight());
            // The destination customer image starts at 60% of the printable width, inside the
            // right column.
            writer.addImage((int) ((writer.getPageWidth() - 40) * 0.60), ReportHelper.convertYPosition(writer, leftCurrentPageY - 1), (int) (imageScaling * (double) destCustSigBmp.getWidth()), (int) (imageScaling * (double) destCustSigBmp.getHeight()), destCustSigBmp);
        }

        // Captions under the customer signature lines, reusing the last Cell with the same five
        // widths.
        section = new Section();
        cell.setCellName("sig1");
        cell.setFont("Helvetica");
        cell.setFontSize(5);
        cell.setCellPadding(0);
        cell.setBorderType(EnumSet.of(Cell.Border.NONE));
        cell.setCellWidth((int)((double)(writer.getPageWidth() - 40) * 0.35));
        section.addCell(cell);
        section.duplicateLastCell("date1", (int)((double)(writer.getPageWidth() - 40) * 0.1));
        section.duplicateLastCell("spacer", (int)((double)(writer.getPageWidth() - 40) * 0.1));
        section.duplicateLastCell("sig2", (int)((double)(writer.getPageWidth() - 40) * 0.35));
        section.duplicateLastCell("date2", (int)((double)(writer.getPageWidth() - 40) * 0.1));

        values = new ArrayList<String>();
        values.add("Signature of Owner (Shipper) or");
        values.add("Owner's (Shipper's) Representative");
        section.addColsWithVals("sig1", values);

        values = new ArrayList<String>();
        values.add("Date");
        values.add(" ");
        section.addColsWithVals("date1", values);

        values = new ArrayList<String>();
        values.add(" ");
        values.add(" ");
        section.addColsWithVals("spacer", values);

        values = new ArrayList<String>();
        values.add("Signature of Owner (Shipper) or");
        values.add("Owner's (Shipper's) Representative");
        section.addColsWithVals("sig2", values);

        values = new ArrayList<String>();
        values.add("Date");
        values.add(" ");
        section.addColsWithVals("date2", values);

        int textSectionHeight = section.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

        if (textSectionHeight == -1)
            helper.finishSectionOnNextPage(section);

        leftCurrentPageY += textSectionHeight;
        remainingHeight -= textSectionHeight;

        // 10-point gap before the carrier block.
        leftCurrentPageY += 10;
        remainingHeight -= 10;

        section = new Section();
        cell = new Cell();
        cell.setCellName("Column1");
        cell.setFont("Helvetica");
        cell.setFontSize(5);
        cell.setCellPadding(0);
        cell.setBorderType(EnumSet.of(Cell.Border.NONE));
        cell.setCellWidth((int)((double)(writer.getPageWidth() - 40) * 0.55));
        section.addCell(cell);

        section.duplicateLastCell("Column2", (int)((double)(writer.getPageWidth() - 40) * 0.45));

        // Carrier acknowledgments, origin in the left column and destination in the right.
        values = new ArrayList<String>();
        values.add("Carrier's representative acknowledges receipt of listed");
        values.add("items and of an executed copy of this inventory.");
        section.addColsWithVals("Column1", values);

        values = new ArrayList<String>();
        values.add("Carrier's representative acknowledges delivery");
        values.add("of the above listed items");
        section.addColsWithVals("Column2", values);

        int itemListSectionHeight2 = section.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

        if (itemListSectionHeight2 == -1)
            helper.finishSectionOnNextPage(section);

        leftCurrentPageY += itemListSectionHeight2;
        remainingHeight -= itemListSectionHeight2;

        // Carrier signature band with the same 18-point reservation; sigSectionHeight now holds
        // this band's height for scaling the carrier images.
        section = new Section();
        cell.setCellName("SigHeight");
        cell.setFont("Helvetica");
        cell.setFontSize(18);
        cell.setBorderType(EnumSet.of(Cell.Border.NONE));
        cell.setCellWidth((writer.getPageWidth() - 40) * 1);
        section.addCell(cell);

        values = new ArrayList<String>();
        values.add(" ");
        section.addColsWithVals("SigHeight", values);
        // signature height
        sigSectionHeight = section.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

        if (sigSectionHeight == -1)
            helper.finishSectionOnNextPage(section);

        leftCurrentPageY += sigSectionHeight;
        remainingHeight -= sigSectionHeight;

        section = new Section();
        cell = new Cell();
        cell.setCellName("x1");
        cell.setFont("Helvetica");
        cell.setFontSize(8);
        cell.setBorderType(EnumSet.of(Cell.Border.NONE));
        cell.setCellWidth((int)((double)(writer.getPageWidth() - 40) * 0.35));
        section.addCell(cell);
        section.duplicateLastCell("date1", (int)((double)(writer.getPageWidth() - 40) * 0.1));
        section.duplicateLastCell("spacer", (int)((double)(writer.getPageWidth() - 40) * 0.1));
        section.duplicateLastCell("x2", (int)((double)(writer.getPageWidth() - 40) * 0.35));
        section.duplicateLastCell("date2", (int)((double)(writer.getPageWidth() - 40) * 0.1));

        values = new ArrayList<String>();
        values.add("x");
        section.addColsWithVals("x1", values);

        values = new ArrayList<String>();
        // The carrier origin date appears only when a driver signature image exists; it uses the
        // origin customer's signature date, or today when there is no origin record.
        values.add((driverSigBmp != null) ? sdf.format(origCustSig != null ? origCustSig.getSignatureDate() : new Date()) : " ");
        section.addColsWithVals("date1", values);

        values = new ArrayList<String>();
        values.add(" ");
        section.addColsWithVals("spacer", values);

        values = new ArrayList<String>();
        values.add("x");
        section.addColsWithVals("x2", values);

        values = new ArrayList<String>();
        // The carrier destination date also needs destination mode, using the destination
        // signature date or today.
        values.add((driverSigBmp != null && isDestination) ? sdf.format(destCustSig != null ? destCustSig.getSignatureDate() : new Date()) : " ");
        section.addColsWithVals("date2", values);

        if (section.drawSection(writer, leftCurrentPageY - section.getSectionHeight(), 20, remainingHeight + section.getSectionHeight()) == -1) {
            helper.finishSectionOnNextPage(section);
        }

        if (writeToPDF)
        {
            section = new Section();
            cell = new Cell();
            cell.setCellName("line1");
            cell.setFont("Helvetica");
            cell.setFontSize(6);
            cell.setBorderType(EnumSet.of(Cell.Border.BOTTOM));
            cell.setCellWidth((int)((double)(writer.getPageWidth() - 40) * 0.45));
            section.addCell(cell);
            section.duplicateLastCell("spacer", (int)((double)(writer.getPageWidth() - 40) * 0.1), Cell.Alignment.LEFT, EnumSet.of(Cell.Border.NONE));
            section.duplicateLastCell("line2", (int)((double)(writer.getPageWidth() - 40) * 0.45), Cell.Alignment.LEFT, EnumSet.of(Cell.Border.BOTTOM));

            values = new ArrayList<String>();
            values.add(" ");
            section.addColsWithVals("line1", values);

            values = new ArrayList<String>();
            values.add(" ");
            section.addColsWithVals("spacer", values);

            values = new ArrayList<String>();
            values.add(" ");
            section.addColsWithVals("line2", values);

            if (section.drawSection(writer, leftCurrentPageY - section.getSectionHeight(), 20, remainingHeight + section.getSectionHeight()) == -1) {
                helper.finishSectionOnNextPage(section);
            }
        }

        // The driver bitmap goes at 5% for origin and, in destination mode, again at 55% for
        // destination, each scaled like the customer images against the carrier band.
        if (writeToPDF && driverSigBmp != null)
        {
            double imageScaling = ((((double)writer.getPageWidth() - 40) * 0.3)/((double) driverSigBmp.getWidth()));
            if ((driverSigBmp.getHeight())*(imageScaling) > (sigSectionHeight - 1))
                imageScaling = (sigSectionHeight - 1) / ((double)driverSigBmp.getHeight());
            writer.addImage((int) ((writer.getPageWidth() - 40) * 0.05), ReportHelper.convertYPosition(writer, leftCurrentPageY - 1), (int) (imageScaling * (double) driverSigBmp.getWidth()), (int) (imageScaling * (double) driverSigBmp.getHeight()), driverSigBmp);
        }

        if (writeToPDF && driverSigBmp != null && isDestination)
        {
            double imageScaling = ((((double)writer.getPageWidth() - 40) * 0.3)/((double) driverSigBmp.getWidth()));
            if ((driverSigBmp.getHeight())*(imageScaling) > (sigSectionHeight - 1))
                imageScaling = (sigSectionHeight - 1) / ((double)driverSigBmp.getHeight());
            writer.addImage((int) ((writer.getPageWidth() - 40) * 0.55), ReportHelper.convertYPosition(writer, leftCurrentPageY - 1), (int) (imageScaling * (double) driverSigBmp.getWidth()), (int) (imageScaling * (double) driverSigBmp.getHeight()), driverSigBmp);
        }

        // Captions under the carrier signature lines, again reusing the last Cell with the same
        // five widths.
        section = new Section();
        cell.setCellName("sig1");
        cell.setFont("Helvetica");
        cell.setFontSize(5);
        cell.setCellPadding(0);
        cell.setBorderType(EnumSet.of(Cell.Border.NONE));
        cell.setCellWidth((int)((double)(writer.getPageWidth() - 40) * 0.35));
        section.addCell(cell);
        section.duplicateLastCell("date1", (int)((double)(writer.getPageWidth() - 40) * 0.1));
        section.duplicateLastCell("spacer", (int)((double)(writer.getPageWidth() - 40) * 0.1));
        section.duplicateLastCell("sig2", (int)((double)(writer.getPageWidth() - 40) * 0.35));
        section.duplicateLastCell("date2", (int)((double)(writer.getPageWidth() - 40) * 0.1));


        values = new ArrayList<String>();
        values.add("Signature of Carrier's");
        values.add("Representative");
        section.addColsWithVals("sig1", values);

        values = new ArrayList<String>();
        values.add("Date");
        values.add(" ");
        section.addColsWithVals("date1", values);

        values = new ArrayList<String>();
        values.add(" ");
        values.add(" ");
        section.addColsWithVals("spacer", values);

        values = new ArrayList<String>();
        values.add("Signature of Carrier's");
        values.add("Representative");
        section.addColsWithVals("sig2", values);

        values = new ArrayList<String>();
        values.add("Date");
        values.add(" ");
        section.addColsWithVals("date2", values);

        int textSectionHeight2 = section.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

        if (textSectionHeight2 == -1)
            helper.finishSectionOnNextPage(section);

        leftCurrentPageY += textSectionHeight2;
        remainingHeight -= textSectionHeight2;

        // 10-point gap before the shipment origin.
        leftCurrentPageY += 10;
        remainingHeight -= 10;

        section = new Section();
        cell = new Cell();
        cell.setCellName("Column");
        cell.setFont("Helvetica");
        cell.setFontSize(8);
        cell.setCellWidth((int)((double)(writer.getPageWidth() - 40) * 0.45));
        cell.setBorderType(EnumSet.of(Cell.Border.BOTTOM));
        section.addCell(cell);

        // City and state come from the customer location fetched with 1; a missing location or
        // null fields become empty strings.
        Location origin = BusinessRules.getLocation(MMDatabaseHelper.getSurveyDb(), customerId, 1);

        String city = "";
        String state = "";

        if (origin != null)
            city = origin.getCity();
        if (origin != null)
            state = origin.getState();

        if (city==null)
            city= "";
        if (state == null)
            state = "";
        values = new ArrayList<String>();
        // A comma appears only when both parts exist: "Austin" and "TX" give "Austin, TX", a city
        // alone gives "Austin".
        values.add(String.format("%s%s%s", city, city.length() > 0 && state.length() > 0 ? ", " : "", state));
        section.addColsWithVals("Column", values);

        int shipmentSectionHeight = section.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

        if (shipmentSectionHeight == -1)
            helper.finishSectionOnNextPage(section);

        leftCurrentPageY += shipmentSectionHeight;
        remainingHeight -= shipmentSectionHeight;

        // Captions under the origin line; the right column gets two blank lines.
        section = new Section();
        cell.setCellName("CityState");
        cell.setFont("Helvetica");
        cell.setFontSize(5);
        cell.setCellPadding(0);
        cell.setBorderType(EnumSet.of(Cell.Border.NONE));
        cell.setCellWidth((int)((double)(writer.getPageWidth() - 40) * 0.55));
        section.addCell(cell);

        section.duplicateLastCell("VLInfo", (int)((double)(writer.getPageWidth() - 40) * 0.45));

        values = new ArrayList<String>();
        values.add("Shipment Origin");
        values.add("(City and State)");
        section.addColsWithVals("CityState", values);

        values = new ArrayList<String>();

        // Either pricing mode adds a single space, so the right column stays blank.
        if (cust.getPricingMode() == PricingMode.INTERSTATE) {
            values.add(" ");
        } else {
            values.add(" ");

        }
        values.add(" ");

        section.addColsWithVals("VLInfo", values);

        int orgInfoSectionHeight = section.drawSection(writer, leftCurrentPageY, 20, remainingHeight);

        if (orgInfoSectionHeight == -1)
            helper.finishSectionOnNextPage(section);

        leftCurrentPageY += orgInfoSectionHeight;
        remainingHeight -= orgInfoSectionHeight;

        // Leaves the helper's page y at the bottom of the legal text for the next pass.
        updateCurrentPageY();

        return orgInfoSectionHeight;
    }

    /**
     * Keeps this class and the helper at the same page y by taking whichever is further down: the
     * helper is moved forward when the local y is larger, then the local y is read back. Local 300
     * with helper 280 gives both 300; local 20 with helper 280 gives both 280.
     */
    public void updateCurrentPageY() {
        if (leftCurrentPageY > helper.getCurrentPageY())
            helper.setCurrentPageY(leftCurrentPageY);
        leftCurrentPageY = helper.getCurrentPageY();
    }

    /**
     * Moves y to the top of the footer area, page height minus 20 minus footerHeight (822 on A4
     * with no footer), and gives the footer exactly its reserved height.
     */
    public void printPageFooter(PDFWriter writer) {
        leftCurrentPageY = writer.getPageHeight() - 20 - footerHeight;
        remainingHeight = footerHeight;
        printFooter(writer,true);
    }

    /**
     * Rebuilds the list from every load, each room summary of that load and every item in each
     * room, keeping items whose high-value cost is above zero, in that traversal order.
     */
    public void populateHighValueItemList() {
        highValueItems = new ArrayList<PVOInventoryItem>();
        for (PVOLoad load: loads) {
            List<PVORoomSummary> rooms = BusinessRulesPVO.getAllItemSummary(MMDatabaseHelper.getSurveyDb(), load.getCustomerId(), load.getId(), true);
            for (PVORoomSummary room:rooms) {
                List<PVOInventoryItem> itemList = BusinessRulesPVO.getInventoryItemsByRoom(MMDatabaseHelper.getSurveyDb(), load.getId(), room.getRoomId(), customerId);
                for (PVOInventoryItem item:itemList) {
                    if (item.getHighValueCost() > 0)
                        highValueItems.add(item);
                }
            }
        }

        // An empty result gets one placeholder item with an empty number and ID -1, so the table's
        // first row shows the placeholder text; its wording depends on whether
        // BusinessRulesPVO.hviValType is 0.
        if (highValueItems.size() == 0) {
            PVOInventoryItem none = new PVOInventoryItem();
            none.setItemNumber("");
            none.setPVOItemID(-1L);
            none.setItemDescription(BusinessRulesPVO.hviValType == 0 ? "None" : "Not Applicable $0.60/lb per Article");
            highValueItems.add(none);
        }
    }

    /**
     * Draws nothing and returns 0 whatever pageEnd is, so footerHeight stays 0 and pages reserve
     * no footer space.
     */
    private int printFooter(PDFWriter writer, boolean pageEnd)
    {
        return 0;
    }
}
