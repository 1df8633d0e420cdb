/*
 * Checks the rules the report screens enforce and the XML a report writes. The screen tests step
 * through activities with the CRTScreens helpers and check field errors, toasts, dialogs and
 * stored rows. The XML test builds reports directly through the DAOs, writes them with writeToXML
 * and parses the text with the JDK DOM parser, so a malformed document fails the test. The private
 * helpers report, xml and at serve only that test.
 */
package com.bridalor.crt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.bridalor.crt.R;
import com.bridalor.crt.data.access.CRTItemDAO;
import com.bridalor.crt.data.access.CRTReportDAO;
import com.bridalor.crt.data.model.CRTItem;
import com.bridalor.crt.data.model.CRTReport;
import com.bridalor.crt.data.model.CRTReportStatus.ReportStatus;
import com.bridalor.crt.data.model.CRTReportType;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/** The rules the report jobs rest on: required fields, the status steps, the report XML of each type. */
public class CRTReportRulesTest extends CRTScreens {

    @Test
    public void requiredFieldsHoldEachScreenUntilFilled() {
        CRTTrackingActivity tracking = Robolectric.buildActivity(CRTTrackingActivity.class).setup().get();
        type(tracking, R.id.trk_date_tv, "6/15/2024");
        click(tracking, R.id.trk_trailerinv_tv);
        // The error sits on the TextInputLayout two levels up, past the inner frame it puts around
        // its edit text.
        TextInputLayout preparer = (TextInputLayout) tracking.findViewById(R.id.trk_preparer_et).getParent().getParent();
        assertEquals("Preparer is required.", preparer.getError().toString());
        // A failed check keeps the tracking screen open and saves no report.
        assertNull(shadowOf(tracking).getNextStartedActivity());
        assertEquals(0, CRTReportDAO.getAllReports(ctx).size());

        CRTTrailerHeaderActivity header = next(startReport(R.id.trk_trailerinv_tv), CRTTrailerHeaderActivity.class);
        type(header, R.id.th_regnum_et, "REG-7");
        click(header, R.id.th_next_button);
        // Here the error is set on the edit text itself, unlike the preparer field above.
        assertEquals("Trailer Number is required.", ((TextView) header.findViewById(R.id.th_trailernum_et)).getError().toString());
        assertNull(shadowOf(header).getNextStartedActivity());

        // Warehouse In: the source trailer is required unless the goods came from freight.
        CRTWarehouseInActivity in = next(startReport(R.id.trk_whse_adj_add_tv), CRTWarehouseInActivity.class);
        // Every count is filled, so the source trailer is the only empty field left.
        for (int id : WAREHOUSE_IN_COUNTS) type(in, id, "1");
        click(in, R.id.whi_next_button);
        assertEquals("Trailer Number is required.", ((TextView) in.findViewById(R.id.whi_receive_et)).getError().toString());
        assertNull(shadowOf(in).getNextStartedActivity());
        // Spinner position 1 lifts the trailer rule, and Next then opens the signature screen.
        select(in, R.id.whi_receive_spinner, 1);
        click(in, R.id.whi_next_button);
        assertEquals(CRTSignatureActivity.class.getName(), shadowOf(in).getNextStartedActivity().getComponent().getClassName());

        // Sign: Save needs a signature.
        CRTSignatureActivity signature = warehouseInPath().get();
        type(signature, R.id.sig_printed_et, "Pat Sample");
        type(signature, R.id.sig_user_et, "psample");
        click(signature, R.id.sig_save_button);
        // Printed and user names are not enough: Save shows a toast and starts nothing.
        assertEquals("A signature is required to complete this report.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signature).getNextStartedActivity());
    }

    @Test
    public void statusStaysStartedUntilSignedAndReturnsToStartedWhenASignedReportChanges() {
        ActivityController<CRTSignatureActivity> controller = warehouseInPath();
        CRTSignatureActivity signature = controller.get();
        assertEquals(ReportStatus.kCRTStarted, stored(signature).getReportStatus());
        type(signature, R.id.sig_printed_et, "Pat Sample");
        type(signature, R.id.sig_user_et, "psample");
        click(signature, R.id.sig_sign_button);
        // Back from the capture screen without signing.
        next(signature, CRTCaptureSignatureActivity.class).onBackPressed();
        // Coming back from the capture screen without a signature must neither complete the report
        // nor record a signature path.
        controller.pause().resume();
        assertEquals(ReportStatus.kCRTStarted, stored(signature).getReportStatus());
        assertNull(stored(signature).getSignaturePath());

        sign(controller);
        assertEquals(ReportStatus.kCRTComplete, stored(signature).getReportStatus());

        // Reopened with the signature screen's intent, the screen edits the same report.
        CRTWarehouseInActivity edit = Robolectric.buildActivity(CRTWarehouseInActivity.class,
                signature.getIntent()).setup().get();
        type(edit, R.id.whi_misc_et, "3 dollies");
        click(edit, R.id.whi_next_button);
        // Changing a signed report asks for confirmation. Accepting it, followed by idle, saves
        // the edit, sets the status back to Started and clears the signature path.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        CRTReport changed = stored(signature);
        assertEquals(ReportStatus.kCRTStarted, changed.getReportStatus());
        assertNull(changed.getSignaturePath());
        assertEquals("3 dollies", changed.getMisc());
    }

    /**
     * Builds a stored, completed report with the fields of every type filled in, so each type's
     * XML shows which fields it leaves out. Preparer and remarks hold & and <, so the values must
     * be escaped.
     */
    private CRTReport report(CRTReportType type, String signaturePath) {
        CRTReport report = new CRTReport();
        report.setReportType(type);
        report.setReportStatus(ReportStatus.kCRTComplete);
        report.setReportDate("6/15/2024");
        report.setPreparer("Pat & Sons");
        report.setAgencyCode("A12");
        report.setTrailerNum("T300");
        report.setRemarks("Dent <rear>");
        report.setPads("Yes");
        report.setRecFromFreight("Yes");
        report.setPrepForShip("No");
        report.setDisposed("Yes");
        report.setMisc("misc");
        report.setPrintedName("Pat Sample");
        report.setUserName("psample");
        report.setSignaturePath(signaturePath);
        // The id from insertReport is set before the item is built, so the Locks row with count 4
        // belongs to this report.
        report.setID(CRTReportDAO.insertReport(ctx, report));
        CRTItem item = new CRTItem("Locks", report.getId());
        item.setCount(4);
        CRTItemDAO.insertItem(ctx, item);
        return report;
    }

    private Element xml(CRTReport report) throws Exception {
        // An unescaped & or < in the written text would make parse throw and fail the test.
        byte[] bytes = report.writeToXML(ctx).getBytes(StandardCharsets.UTF_8);
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
        return doc.getDocumentElement();
    }

    private static String at(Element root, String name) {
        // Returns the text of the first element with that tag at any depth under root, or null
        // when none was written.
        return root.getElementsByTagName(name).getLength() == 0 ? null : root.getElementsByTagName(name).item(0).getTextContent();
    }

    @Test
    public void reportXmlOfEachTypeCarriesItsOwnBlocksAndEscapedValues() throws Exception {
        // A real 40 by 20 black PNG is written to a temp file and used as each report's signature
        // path.
        File png = File.createTempFile("signature", ".png");
        Bitmap ink = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        ink.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(png)) {
            ink.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Element inventory = xml(report(CRTReportType.kCRTInventory, png.getPath()));
        assertEquals("Inventory", ((Element) inventory.getElementsByTagName("Header").item(0)).getAttribute("reportType"));
        // Preparer and Remarks come back with & and < intact after parsing, so the writer escaped
        // them.
        assertEquals("Pat & Sons", at(inventory, "Preparer"));
        assertEquals("T300", at(inventory, "TrailerNumber"));
        assertEquals("Dent <rear>", at(inventory, "Remarks"));
        assertEquals("Yes", at(inventory, "PadsFolded"));
        // Count 4 comes from the single Locks item that report() adds.
        assertEquals("4", at(inventory, "Count"));
        assertEquals(1, inventory.getElementsByTagName("Photos").getLength());
        assertTrue(at(inventory, "File").length() > 0);
        assertEquals("Pat Sample", at(inventory, "PrintedName"));

        Element in = xml(report(CRTReportType.kCRTWarehouseIn, png.getPath()));
        assertEquals("WarehouseIn", ((Element) in.getElementsByTagName("Header").item(0)).getAttribute("reportType"));
        assertEquals("Yes", at(in, "Source"));
        // Warehouse in writes no trailer number and no trailer header, even with T300 set.
        assertNull(at(in, "TrailerNumber"));
        assertNull(at(in, "TrailerHeader"));
        assertEquals("misc", at(in, "MiscItems"));

        Element out = xml(report(CRTReportType.kCRTWarehouseOut, png.getPath()));
        assertEquals("WarehouseOut", ((Element) out.getElementsByTagName("Header").item(0)).getAttribute("reportType"));
        assertEquals("Yes", at(out, "Disposed"));
        assertEquals("No", at(out, "PreppedForShipment"));
        assertEquals("T300", at(out, "TrailerNumber"));
        // Warehouse out keeps the trailer number but writes no Photos block.
        assertFalse(out.getElementsByTagName("Photos").getLength() > 0);
        assertEquals("4", at(out, "Count"));
    }
}
