/*
 * Drives the report screens end to end under Robolectric. The helpers inherited from CRTScreens
 * type, select, click and step to the next activity. The results are then read back from stored
 * rows through CRTItemDAO and CRTPhotoDAO, and from the intents the screens launched, not from
 * view state.
 */
package com.bridalor.crt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.bridalor.crt.R;
import com.bridalor.crt.data.access.CRTItemDAO;
import com.bridalor.crt.data.access.CRTPhotoDAO;
import com.bridalor.crt.data.model.CRTItem;
import com.bridalor.crt.data.model.CRTPhoto;
import com.bridalor.crt.data.model.CRTReport;
import com.bridalor.crt.data.model.CRTReportStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The report jobs: trailer inventory path, warehouse in, warehouse out, sign, photos. */
public class CRTReportPathsTest extends CRTScreens {

    @Test
    public void trailerInventoryPathSavesHeaderEightCountsAndFinishPrep() {
        CRTSignatureActivity signature = inventoryPath("Left door dented").get();

        CRTReport report = stored(signature);
        assertEquals("REG-7", report.getRegNum());
        assertEquals("T100", report.getTrailerNum());
        assertEquals("Unload", report.getLoadType());
        assertEquals("Yes", report.getPads());
        assertEquals("Yes", report.getDebris());
        assertEquals("S-1, S-2", report.getDoorSealNums());
        assertEquals("Left door dented", report.getRemarks());
        List<CRTItem> items = CRTItemDAO.getAllItemsByReportID(ctx, report.getId());
        // This path stores eight item rows. Two of them are read back by name: Spare Tires, with
        // count 8 from trailer F8, and Furniture Pads, with count 1.
        assertEquals(8, items.size());
        CRTItem spareTires = CRTItemDAO.getItemByNameAndReportID(ctx, "Spare Tires", report.getId());
        assertEquals(8, spareTires.getCount());
        assertEquals("F8", spareTires.getFromTrailerNum());
        assertEquals(1, CRTItemDAO.getItemByNameAndReportID(ctx, "Furniture Pads", report.getId()).getCount());
    }

    @Test
    public void warehouseInSavesSevenCountsSourceTrailerAndMisc() {
        CRTReport report = stored(warehouseInPath().get());
        assertEquals("No", report.getRecFromFreight());
        assertEquals("T200", report.getTrailerNum());
        assertEquals("2 dollies", report.getMisc());
        assertEquals(7, CRTItemDAO.getAllItemsByReportID(ctx, report.getId()).size());
        assertEquals(16, CRTItemDAO.getItemByNameAndReportID(ctx, "Auto Tie Downs", report.getId()).getCount());
        // Warehouse in saves seven items and no Spare Tires row, so a lookup by that name returns
        // null.
        assertNull(CRTItemDAO.getItemByNameAndReportID(ctx, "Spare Tires", report.getId()));
    }

    @Test
    public void warehouseOutPreppedForShipmentNeedsNoTrailerAndSavesDisposal() {
        CRTWarehouseOutActivity out = next(startReport(R.id.trk_whse_adj_rem_tv), CRTWarehouseOutActivity.class);
        int[] counts = {R.id.who_furniturepad_et, R.id.who_skinsaver_et, R.id.who_locks_et, R.id.who_plywood_et,
                R.id.who_beams_et, R.id.who_straps_et, R.id.who_atd_et};
        // Each of the seven count fields gets 3, matching the seven item rows checked at the end.
        for (int id : counts) type(out, id, "3");
        // Position 1 on both spinners is stored as "Yes", as the checks on prepForShip and
        // disposed show.
        select(out, R.id.who_ship_spinner, 1);
        select(out, R.id.who_dispose_spinner, 1);
        type(out, R.id.who_misc_et, "returned to vendor");
        click(out, R.id.who_next_button);

        CRTReport report = stored(next(out, CRTSignatureActivity.class));
        assertEquals("Yes", report.getPrepForShip());
        assertEquals("Yes", report.getDisposed());
        // No trailer was typed and the screen still moved on, so the trailer number is stored as
        // the empty string, not as null.
        assertEquals("", report.getTrailerNum());
        assertEquals("returned to vendor", report.getMisc());
        assertEquals(7, CRTItemDAO.getAllItemsByReportID(ctx, report.getId()).size());
    }

    /**
     * Native graphics mode draws and compresses bitmaps for real, so the signature file written on
     * save has bytes to check.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signSavesNamesAndSignatureCompletesAndOpensThePreview() {
        CRTSignatureActivity signature = sign(warehouseInPath());

        CRTReport report = stored(signature);
        assertEquals("Pat Sample", report.getPrintedName());
        assertEquals("psample", report.getUserName());
        assertTrue(new File(report.getSignaturePath()).length() > 0);
        assertEquals(CRTReportStatus.ReportStatus.kCRTComplete, report.getReportStatus());
        // The preview's ReportID extra must equal the saved id; the default of -1 makes a missing
        // extra fail.
        Intent preview = shadowOf(signature).getNextStartedActivity();
        assertEquals(CRTReportPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(report.getId(), preview.getIntExtra("ReportID", -1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editsOnASignedFinishPrepAreNotSavedByThePhotosButton() {
        CRTReport signed = stored(sign(inventoryPath("Left door dented")));
        CRTTrailerPadActivity pad = Robolectric.buildActivity(CRTTrailerPadActivity.class,
                new Intent().putExtra("ReportID", signed.getId())).setup().get();
        type(pad, R.id.tp_remarks_et, "Roof leaks");
        shadowOf(pad).clickMenuItem(R.id.action_photos);
        // Remarks typed after signing are not written when the photos menu is used, so the stored
        // text is still the text from before signing.
        assertEquals("Left door dented", stored(pad).getRemarks());
    }

    @Test
    public void photoTakenFromTheFinishPrepScreenIsSavedAndCommented() throws Exception {
        int reportId = inventoryPath("").get().report.getId();
        CRTTrailerPadActivity pad = Robolectric.buildActivity(CRTTrailerPadActivity.class,
                new Intent().putExtra("ReportID", reportId)).setup().get();
        shadowOf(pad).clickMenuItem(R.id.action_photos);
        ActivityController<CRTPhotoGalleryActivity> galleryController = nextController(pad, CRTPhotoGalleryActivity.class);
        CRTPhotoGalleryActivity gallery = galleryController.get();

        shadowOf(gallery).clickMenuItem(0);
        // Menu item 0 asks for a camera capture for result, and its output must be a content Uri.
        Intent camera = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // No camera runs. The test writes a 1280 by 960 JPEG into the first file in the report
        // image folder, which the gallery must already have created.
        File[] shot = new File(com.bridalor.crt.utils.CRTUtils.getExternalStorageImagePath(gallery)).listFiles();
        try (FileOutputStream out = new FileOutputStream(shot[0])) {
            Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, null);
        // Pausing and resuming the gallery lets it pick up the new photo row before the grid is
        // checked.
        galleryController.pause().resume();

        List<CRTPhoto> photos = CRTPhotoDAO.getAllPhotosByReportID(gallery, gallery.report.getId());
        assertEquals(1, photos.size());
        assertEquals(shot[0].getAbsolutePath(), photos.get(0).getFilePath());
        // A bounds-only decode reads the saved size without loading pixels. A width of 640 against
        // the 1280 written shows the file was shrunk in place to half width.
        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shot[0].getPath(), saved);
        assertEquals(640, saved.outWidth);
        GridView grid = (GridView) shadowOf(gallery).getContentView();
        assertEquals(1, grid.getAdapter().getCount());

        // Tapping the image in the first grid cell opens comments for that photo. Save stores the
        // text on the photo found by file path, then closes the screen.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageView1).performClick();
        CRTPhotoCommentsActivity comments = next(gallery, CRTPhotoCommentsActivity.class);
        type(comments, R.id.pc_comments_et, "Scuff on rear door");
        click(comments, R.id.pc_save_button);
        assertEquals("Scuff on rear door", CRTPhotoDAO.getPhoto(ctx, shot[0].getAbsolutePath()).getComments());
        assertTrue(comments.isFinishing());
    }
}
