/*
 * Static helpers for a report-collection app: validating form fields, handling photo files,
 * cropping bitmaps, building storage paths, checking connectivity, escaping text for XML, showing
 * dialogs, and emailing or deleting reports. Photos follow a fixed path. takePhoto makes an empty
 * timestamped file and hands it to the camera. savePhoto records that path in the database, then
 * scaleImageToSize shrinks, rotates and rewrites the JPEG, and addTextToSavedImage stamps the
 * caption. A report's PDF is always addressed as "<id>.pdf" under getHTMLReportFileDirectory; the
 * upload dialog, getNewFileForHTMLReport and deleteReport must all agree on that name. Uploads run
 * from showConfirmReportUploadDialog through submitHTMLReport into EmailReportAsyncTask, whose
 * success callback marks the report uploaded.
 */
package com.bridalor.crt.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.bridalor.crt.R;
import com.bridalor.crt.data.access.CRTHTMLReportDao;
import com.bridalor.crt.data.access.CRTItemDAO;
import com.bridalor.crt.data.access.CRTPhotoDAO;
import com.bridalor.crt.data.access.CRTReportDAO;
import com.bridalor.crt.data.model.CRTPhoto;
import com.bridalor.crt.data.model.CRTReport;
import com.bridalor.crt.data.model.CRTReportStatus;
import com.bridalor.crt.data.model.CRTReportType;
import com.bridalor.crt.data.model.ReportOption;
import com.bridalor.crt.ui.CRTReportsActivity;
import com.bridalor.crt.ui.CRTSettingsActivity;
import com.bridalor.crt.ui.baseActivites.CRTUIActivity;
import com.bridalor.crt.utils.nonCRTutils.EmailReportAsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All members are static; the only shared state is the image size limit and the view-id counter
 * below.
 */
@SuppressWarnings("unused")
public class CRTUtils {

    // Longest side, in pixels, of saved and uploaded images
    private static final int MAX_IMAGE_SIZE = 640;

    /**
     * The size bits of screenLayout are masked out and compared with two size classes, one written
     * as a literal and one as the LARGE constant; a match on either one counts as a tablet.
     */
    public static boolean isTablet(Context context) {
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == 4);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * getCRTImagesLocation returns an absolute data-directory path, so the result nests that whole
     * path under the external files directory. External storage must be available, since the
     * toString call dereferences getExternalFilesDir directly.
     */
    public static final String getExternalStorageImagePath(Context context) {

        String imgPath = context.getExternalFilesDir(null).toString();
        return imgPath + getCRTImagesLocation(context);
    }

    /**
     * True only for null or zero length; a string of spaces counts as non-empty, so callers trim
     * first (see getStringFromField).
     */
    public static boolean isStringNullOrEmpty(String s) {
        return (s == null || s.length() == 0 || s.contentEquals("") || s.isEmpty());
    }

    /**
     * Leading and trailing whitespace is dropped, so a field holding only spaces yields "" and
     * fails the populated check.
     */
    public static String getStringFromField(TextView textView) {
        return textView.getText().toString().trim();
    }

    /**
     * Fields are checked in argument order and the method stops at the first empty one: it shows
     * the error, moves focus there and returns false, leaving later fields unchecked. Null entries
     * are skipped, and with no fields at all the result is true.
     */
    public static boolean checkIfFieldsArePopulated(TextView... fieldsToCheck) {
        for (TextView field : fieldsToCheck) {
            if (field != null) {
                String textViewContent = getStringFromField(field);
                // Each non-null field needs a tag, because its text builds the message, e.g. tag
                // "Trailer" gives "Trailer is required."
                String fieldName = field.getTag().toString();
                StringBuilder sb = new StringBuilder();
                sb.append(fieldName);
                sb.append(" is required.");
                if (isStringNullOrEmpty(textViewContent)) {
                    // The TextInputLayout is looked for two levels up, on the grandparent rather
                    // than the direct parent; plain fields without one get the error on the view
                    // itself.
                    ViewParent parentTextInputLayout = field.getParent().getParent();
                    if (parentTextInputLayout instanceof TextInputLayout) {
                        ((TextInputLayout) parentTextInputLayout).setError(sb.toString());
                        // The watcher only exists in this branch, which is what lets it cast the
                        // parent to TextInputLayout without a check.
                        field.addTextChangedListener(getTextWatcher(parentTextInputLayout));
                    }
                    else {
                        field.setError(sb.toString());
                    }
                    // Focus lands on the offending field so the user can type straight into it.
                    field.requestFocus();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The watcher turns the layout's error off as soon as the text becomes non-empty. Clearing the
     * field again does not bring the error back until the next validation pass.
     */
    private static TextWatcher getTextWatcher(final ViewParent parentTextInputLayout) {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 0) {
                    ((TextInputLayout) parentTextInputLayout).setErrorEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }
        };
    }

    /**
     * Inserts one fixed sample report in the started state with the inventory type, using
     * hard-coded date, agency and preparer strings.
     */
    public static void insertTestReport(Context context) {
        CRTReport report = new CRTReport();
        report.setReportDate("6/15/16");
        report.setAgencyCode("Agency");
        report.setPreparer("Pat Sample");
        report.setReportStatus(CRTReportStatus.ReportStatus.kCRTStarted);
        report.setReportType(CRTReportType.kCRTInventory);
        CRTReportDAO.insertReport(context, report);
    }

    /**
     * A selection must exist; getSelectedItem returns null when there is none, and toString would
     * then throw.
     */
    public static String getStringFromSpinner(Spinner spinner) {
        return spinner.getSelectedItem().toString();
    }

    /**
     * Null arguments throw at once, but every IOException during the copy is turned into a false
     * return. On success dst holds a byte-for-byte copy; opening it with FileOutputStream
     * truncates any earlier content.
     */
    public static boolean copyFile(File src, File dst) {
        if (src == null) {
            throw new NullPointerException("src cannot be null.");
        }

        if (dst == null) {
            throw new NullPointerException("dest cannot be null.");
        }

        try {
            dst.createNewFile();

            // Both ends are buffered at 8 KB while bytes move through a 1 KB array.
            BufferedInputStream srcStream = new BufferedInputStream(new FileInputStream(src), 8 * 1024);
            BufferedOutputStream dstStream;
            try {
                dstStream = new BufferedOutputStream(new FileOutputStream(dst), 8 * 1024);
            } catch (IOException e) {
                // If the output side cannot be opened, the already opened input is closed before
                // rethrowing. The outer catch then turns the error into false.
                srcStream.close();
                throw e;
            }

            try {
                byte buffer[] = new byte[1024];
                int read;

                // read returns -1 at end of file, which ends the loop; an empty source writes
                // nothing and still returns true.
                while ((read = srcStream.read(buffer)) > 0) {
                    dstStream.write(buffer, 0, read);
                }

                dstStream.flush();

            } finally {
                srcStream.close();
                dstStream.close();
            }
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Depth-first: a directory's children are deleted before the directory itself, since a
     * directory can only be deleted once it is empty. Only the final delete decides the result, so
     * a child that cannot be removed shows up as the parent's delete returning false.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            // listFiles returns null on an I/O error, in which case no children are visited and
            // the parent delete is simply attempted.
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (int i = 0, l = files.length; i < l; i++) {
                    if (files[i] != null) {
                        deleteRecursive(files[i]);
                    }
                }
            }

        }
        return fileOrDirectory.delete();
    }

    /**
     * Starts at 1 and is shared by all callers; being atomic, concurrent callers on older
     * platforms never receive the same value.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@see setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    @SuppressWarnings("WeakerAccess")
    public static int generateUniqueViewId() {
        // From API 17 the platform generator is used, and the local counter is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //Use API to generate a view id
            return View.generateViewId();
        }
        else {
            //Manually generate view id in the same manner as API 17 View.generateViewId()
            for (; ; ) {
                // The compare-and-set loop retries whenever another thread moved the counter
                // between the read and the write. For example, with the counter at 0x00FFFFFF the
                // caller gets 0x00FFFFFF and the counter becomes 1.
                int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
    }

    /**
     * Attempts to connect to an external site if an Internet connection can be established.
     *
     * @param context       the activity context
     * @param checkExternal Checks connectivity to an external site
     * @return true if an Internet connection is established
     */

    public static boolean haveNetworkConnection(Context context, boolean checkExternal, boolean runAsync) {
        // With runAsync the check runs on an AsyncTask worker, but get() makes the calling thread
        // wait for the answer. The network request therefore leaves the calling thread while the
        // result still comes back synchronously. An interrupt or a failure inside the task yields
        // false.
        boolean haveConn;
        if (runAsync) {
            try {
                // The local task class copies the arguments into its own fields so doInBackground
                // can pass them on.
                class DoInternetCheck extends AsyncTask<Void, Void, Boolean> {

                    private final Context context;
                    private final boolean checkExternal;

                    DoInternetCheck(Context context, boolean checkExternal) {
                        this.context = context;
                        this.checkExternal = checkExternal;
                    }

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        return doInternetCheckLogic(context, checkExternal);
                    }
                }

                DoInternetCheck task = new DoInternetCheck(context, checkExternal);
                haveConn = task.execute().get();
            } catch (InterruptedException | ExecutionException e) {
                haveConn = false;
            }
        }
        else {
            haveConn = doInternetCheckLogic(context, checkExternal);
        }
        return haveConn;
    }

    /**
     * First scans every network the ConnectivityManager reports and notes whether a link typed
     * WIFI or MOBILE is connected; other link types are ignored. Without checkExternal a connected
     * link is enough. With it, the result also needs a successful fetch of a fixed page.
     */
    private static boolean doInternetCheckLogic(Context context, boolean checkExternal) {
        boolean haveConn = false;
        boolean WIFI = false;
        boolean MOBILE = false;

        boolean Reachable = false;

        // We need to use the deprecated code.
        @SuppressWarnings({"deprecation", "MissingPermission"})
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getAllNetworkInfo is deprecated but still lists every network with its type name, which
        // the loop below matches on.
        @SuppressWarnings("deprecation")
        NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();

        for (NetworkInfo ni : netInfo) {
            // Type names are compared case-insensitively, so "wifi" and "WIFI" both match.
            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected()) {
                    WIFI = true;
                }
            }

            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    MOBILE = true;
                }
            }
        }

        // The external request is only made when a link is up; with no link the method returns
        // false without any network I/O.
        if (checkExternal && (WIFI || MOBILE)) {
            try {
                // The site counts as reachable when it answers with a non-empty page.
                URL url;
                String strURL = "https://connectivity-check.example/";
                url = new URL(com.syrario.igcmobilemover.businesslogic.ServerAddress.of(strURL));

                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // Both timeouts are 10 seconds, so a stalled connect or read fails with an
                // IOException, which ends up as false.
                con.setReadTimeout(10 * 1000); // milliseconds
                con.setConnectTimeout(10 * 1000); // milliseconds
                con.setRequestMethod("GET");
                con.setDoInput(true);

                // Start the query
                con.connect();

                // Only HTTP 200 is read; any other status, including redirects, leaves Reachable
                // false.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = con.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    try {
                        while ((line = br.readLine()) != null) {
                            // A newline is appended per line, so even a single blank line gives a
                            // non-empty body: readLine returns "" and the builder holds "\n".
                            stringBuilder.append(line).append("\n");
                        }
                    } catch (IOException ignored) { } finally {
                        try {
                            is.close();
                        } catch (IOException ignored) { }
                    }
                    // StringBuilder.toString never returns null, so this comes down to whether any
                    // line was read.
                    Reachable = (stringBuilder.toString() != null && !stringBuilder.toString().isEmpty());
                }

                // Inside this branch a link is already known to be up, so Reachable alone decides
                // the result.
                if ((WIFI || MOBILE) && Reachable) {
                    haveConn = true;
                }
            } catch (IOException ignored) { }
        }
        else {
            if (WIFI || MOBILE) {
                haveConn = true;
            }
        }
        return haveConn;
    }

    /**
     * Null comes back as null. A string with nothing to encode is returned unchanged as the same
     * instance, without building a new one. The first loop only decides whether encoding is
     * needed; the second does the work.
     */
    public static String formatStringForXML(String inString) {
        /**
         * The method makes a HTML entity for the different characters that may cause a problem in the XML.
         *
         * @param inString
         *        Original, unaltered string that may contain unwanted characters.
         *
         * @return String
         *        HTML entity-encoded String.
         *
         */
        StringBuffer buf = null;
        char c;
        if (inString == null) {
            return null;
        }
        boolean needEncoding = false;
        for (int i = 0; i < inString.length(); i++) {
            c = inString.charAt(i);
            if (c == '<' || c == '&' || c == '>' || c == '\"' || c == '\'') {
                needEncoding = true;
                break;
            }
            // Anything above 126 is flagged, which covers DEL and all non-ASCII text; for instance
            // "é" becomes "&#233;".
            if (c > 126) {
                needEncoding = true;
                break;
            }
            // Control characters below 32 are flagged too, including tab, newline and carriage
            // return.
            if (c < 32) {
                needEncoding = true;
                break;
            }
        }
        if (!needEncoding) {
            return inString;
        }
        buf = new StringBuffer();
        String str = null;
        // Each flagged character becomes a decimal reference to its code point, e.g. "a<b" gives
        // "a&#60;b" and a tab gives "&#9;".
        for (int i = 0; i < inString.length(); i++) {
            c = inString.charAt(i);
            if (c == '<' || c == '&' || c == '>' || c == '\"' || c == '\'' || c > 126 || c < 32) {

                // codePointAt joins a surrogate pair into one code point, and the index then skips
                // the low half so it is not encoded a second time. An emoji such as U+1F600
                // therefore comes out as the single reference "&#128512;".
                int tempINT = inString.codePointAt(i);
                i += Character.charCount(tempINT) - 1;
                str = "&#" + tempINT + ";";
                buf.append(str);

            }
            else {
                buf.append(c);
            }

        }
        return buf.toString();
    }

    /**
     * The parser is namespace-aware and reads from the given reader; the caller then drives it
     * with next() and closes the reader.
     */
    public static XmlPullParser getXPPFromInputStream(StringReader reader) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        xpp.setInput(reader);
        return xpp;
    }

    /**
     * "OK" just closes the dialog. The other button stores true under "Ignore Help" in the default
     * shared preferences before dismissing; apply writes that asynchronously.
     */
    public static void showInventoryHelpDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SlideAnimation);
        builder.setTitle("Help");
        builder.setMessage(R.string.help_dialog);
        builder.setPositiveButton("Do not show this message again.", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putBoolean("Ignore Help", true)
                        .apply();
                dialog.dismiss();
            }
        }).setNegativeButton("OK", null);
        builder.show();
    }

    /**
     * Only reports whose status is complete are counted, and the dialog is shown only when at
     * least one exists. For example, 3 complete reports give "There are 3 reports available for
     * upload…".
     */
    public static void showConfirmReportUploadDialog(final Context context, final List<CRTReport> reports) {
        int reportCount = 0;
        for (CRTReport report : reports) {
            if (report.getReportStatus().equals(CRTReportStatus.ReportStatus.kCRTComplete)) {
                reportCount += 1;
            }
        }

        if (reportCount > 0) {
            String message;
            if (reportCount == 1) {
                message = "There is 1 report available for upload.  Would you like to send it now?";
            }
            else {
                // Locale.US keeps the %d count in ASCII digits whatever the device locale.
                message = String.format(Locale.US, "There are %d reports available for upload.  Would you like to send them now?", reportCount);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.SlideAnimation);
            builder.setTitle("Reports Available for Upload");
            builder.setMessage(message);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                    for (CRTReport report : reports) {
                        if (report.getReportStatus().equals(CRTReportStatus.ReportStatus.kCRTComplete)) {
                            // The attachment path follows the same "<directory>/<id>.pdf" naming
                            // that getNewFileForHTMLReport uses when the file is written.
                            String report_name = CRTUtils.getHTMLReportFileDirectory(context).toString() + "/" + report.getId() + ".pdf";
                            ReportOption reportOption = CRTHTMLReportDao.getHTMLReportDataForReportType(context, 1042L);
                            // submitHTMLReport runs once per complete report, so its email checks,
                            // and any prompt they raise, also happen once per report. Preferences
                            // come from the shared static field on CRTUIActivity.
                            submitHTMLReport(context, CRTUIActivity.preferences, reportOption, report, new String[]{report_name});
                        }
                    }
                    dialog.dismiss();
                }
            }).setNegativeButton("No", null);
            builder.show();
        }
    }

    public static void showNeedsEmailDialog(final Context context, String sender) {
        // Only "sender", in any letter case, gives the "Sender" label; every other value falls
        // back to "Agent", e.g. the title "Agent Email Required".
        String userText = sender.equalsIgnoreCase("sender") ? "Sender" : "Agent";
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(userText + " Email Required");
        builder.setMessage("Would you like to enter it now?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                // "Yes" opens the settings screen where the missing address can be entered; "No"
                // just closes the dialog.
                context.startActivity(new Intent(context, CRTSettingsActivity.class));
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    public static void showMessageBox(final Context context, String title, String message) {
        // Both shorter overloads end in the four-argument version with a null listener.
        showMessageBoxFromActivity(context, title, message);
    }

    public static void showMessageBoxFromActivity(final Context context, String title, String message) {
        showMessageBoxFromActivity(context, title, message, null);
    }

    public static void showMessageBoxFromActivity(Context context, String title, String message, DialogInterface.OnClickListener onClickListener) {
        // A null context shows nothing and fails silently.
        if (context == null) {
            return;
        }

        // A null listener leaves the OK button with the dialog's default handling, which closes
        // it.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setPositiveButton("OK", onClickListener)
                .create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.show();
    }

    /**
     * Reads the EXIF orientation stored in the file at path and builds a matrix that undoes it.
     * Normal, undefined or unrecognised orientations return the input bitmap unchanged. Otherwise
     * a transformed copy is returned and the input is recycled, so callers must stop using b once
     * a new bitmap comes back.
     */
    public static Bitmap rotateBitmap(Bitmap b, String path) {
        Bitmap bitmap = b;

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        Matrix matrix = new Matrix();

        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return bitmap;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: {
                matrix.setRotate(180);
                // The mirrored orientations pair a rotation with postScale(-1, 1), which flips
                // horizontally after the rotation has been applied.
                matrix.postScale(-1, 1);
                break;
            }
            case ExifInterface.ORIENTATION_TRANSPOSE: {
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE: {
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }

        try {
            // filter=true smooths the pixels while the matrix is applied.
            Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return bmRotated;
        } catch (OutOfMemoryError e) {
            Log.d("Rotate: Out of Memory: ", e.getMessage());
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            Log.d("Rotate Bitmap Failed: ", e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Makes the images directory if needed and creates an empty file named from the current
     * milliseconds. It then starts the camera with a FileProvider URI for that file, using the
     * authority "<package>.provider", with request code 0. The returned absolute path is what the
     * caller later processes when the camera result arrives; null means the file could not be
     * created.
     */
    static public String takePhoto(final Activity activity) {
        File photo = new File(CRTUtils.getExternalStorageImagePath(activity));
        if (!photo.exists()) {
            //noinspection ResultOfMethodCallIgnored
            photo.mkdirs();
        }
        String imgName = System.currentTimeMillis() + ".jpg";
        photo = new File(photo, imgName);
        try {
            //noinspection ResultOfMethodCallIgnored
            photo.createNewFile();
        } catch (IOException e) {
            return null;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photo))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 0);
        return photo.getAbsolutePath();
    }

    /**
     * Resolves a content URI to a file path by reading the DATA column of the first row returned
     * by the query.
     */
    static public String getPath(Activity activity, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        @SuppressWarnings({"deprecation", "RedundantSuppression"})
        Cursor cursor = activity.managedQuery(uri, projection, null, null, null);
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            // The cursor was opened with managedQuery, so it is detached from the activity before
            // being closed.
            activity.stopManagingCursor(cursor);
            cursor.close();
        }
    }

    /**
     * An external photo is first copied into a new timestamped file in the app's image directory;
     * otherwise the file at photoPath is processed in place. The returned path is the one recorded
     * in the database and rewritten on disk.
     */
    public static String savePhoto(Context context,
                                   int reportId,
                                   String caption,
                                   String photoPath,
                                   boolean isExternal) {

        // 1. save filepath to database as photo

        if (isStringNullOrEmpty(photoPath)) {
            // Both null and empty paths raise NullPointerException.
            throw new NullPointerException();
        }

        // check to see if we need to create a new file
        File tempFile;
        if (isExternal) {
            tempFile = getNewSysTimeFilePathForImages(context);
            File src = new File(photoPath);
            // A failed copy saves nothing and returns null.
            if (!copyFile(src, tempFile)) {
                return null;
            }
        }
        else {
            tempFile = new File(photoPath);
        }

        // Scaling and captioning sit in the finally block, so they run even if the database insert
        // throws; the exception still propagates afterwards.
        try {
            // Create database object
            CRTPhotoDAO.savePhoto(context, reportId, tempFile.getAbsolutePath());
        } finally {
            // 2. Scale the photo
            scaleImageToSize(tempFile.getAbsolutePath(), MAX_IMAGE_SIZE);
            if (caption != null && caption.length() > 0) {
                addTextToSavedImage(tempFile.getAbsolutePath(), caption, true);
            }
        }
        return tempFile.getAbsolutePath();
    }

    /**
     * Uses the same directory and millisecond naming as takePhoto. The directory is created here,
     * but the file itself is not.
     */
    public static File getNewSysTimeFilePathForImages(Context context) {
        File sysTimeFile = new File(CRTUtils.getExternalStorageImagePath(context));
        if (!sysTimeFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            sysTimeFile.mkdirs();
        }
        String imgName = System.currentTimeMillis() + ".jpg";
        return new File(sysTimeFile, imgName);
    }


    /**
     * Null, blank or missing paths return without doing anything. Otherwise the file is replaced
     * by a downsampled, orientation-corrected JPEG that keeps only the GPS EXIF tags from the
     * original.
     */
    public static void scaleImageToSize(String filePath, int maxSize) {
        Bitmap bitmap = null;
        if (filePath == null) {
            return;
        }
        try {
            if (filePath.trim().length() == 0) {
                return;
            }
            File f = new File(filePath);
            if (!f.exists()) {
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixel memory.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(filePath, options);

            int scale = 1;
            if (options.outWidth > maxSize || options.outHeight > maxSize) {
                // The scale is 2 raised to the rounded base-2 log of longest side over maxSize.
                // For 3000x2000 and 640: 640/3000 = 0.213, log base 0.5 is about 2.23, which
                // rounds to 2, so scale is 4 and the decode gives 750x500. Because of the
                // rounding, the result can remain larger than maxSize.
                scale = (int) Math.pow(2,
                        (int) Math.round(Math.log(maxSize / (double) Math.max(options.outWidth, options.outHeight)) / Math.log(0.5)));
            }

            //Decode with inSampleSize
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;

            try {
                // If orientation handling throws, the image is decoded again without rotation. A
                // null from rotateBitmap ends the method through the check below, leaving the file
                // untouched.
                bitmap = rotateBitmap(BitmapFactory.decodeFile(filePath, options2), filePath);
            } catch (Exception ignored) {
                bitmap = BitmapFactory.decodeFile(filePath, options2);
            }
            if (bitmap == null) {
                return;
            }
            try {
                // The old EXIF is read before the file is deleted, because the freshly compressed
                // JPEG carries no metadata. Since the orientation tag is not copied, pixels that
                // were already rotated are not rotated a second time by viewers.
                ExifInterface localExifInterface1 = new ExifInterface(filePath);
                f.delete();
                FileOutputStream localFileOutputStream = new FileOutputStream(f);
                // JPEG quality 100 keeps recompression loss as small as the format allows.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, localFileOutputStream);
                localFileOutputStream.flush();
                localFileOutputStream.close();
                ExifInterface localExifInterface2 = new ExifInterface(filePath);
                localExifInterface2.setAttribute(ExifInterface.TAG_GPS_LATITUDE, localExifInterface1.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
                localExifInterface2.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, localExifInterface1.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
                localExifInterface2.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, localExifInterface1.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
                localExifInterface2.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, localExifInterface1.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF));
                localExifInterface2.saveAttributes();
            } catch (Exception ignored) { }
        } finally {
            // The bitmap is recycled on every path that decoded one.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * With isBottom the caption gains today's date as " (MM/dd/yyyy)"; in every case the text is
     * drawn at the bottom-left. Empty or null inputs and missing files return without changes.
     */
    public static void addTextToSavedImage(String filePath, String caption, boolean isBottom) {
        Bitmap bitmap = null;
        Bitmap workingBitmap = null;
        if (filePath == null) {
            return;
        }
        try {
            if (filePath.trim().length() == 0) {
                return;
            }
            if (caption == null || caption.length() == 0) {
                return;
            }
            File f = new File(filePath);
            if (!f.exists()) {
                return;
            }

            if (isBottom) {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                caption += " (" + sdf.format(Calendar.getInstance().getTime()) + ")";
            }

            workingBitmap = BitmapFactory.decodeFile(filePath);
            // decodeFile gives an immutable bitmap, and Canvas needs a mutable one, so a mutable
            // copy is made. ARGB_8888 is used when the decoded config is unknown.
            Bitmap.Config config = workingBitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : workingBitmap.getConfig();
            bitmap = workingBitmap.copy(config, true);
            workingBitmap.recycle();

            Canvas canvas = new Canvas(bitmap);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.WHITE);
            // The size is a fixed pixel value, not scaled to the image, so on a 640-pixel image
            // produced by scaleImageToSize the text takes up a larger share than on a full-size
            // photo.
            p.setTextSize(25.199999f);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

            Rect bounds = new Rect();
            p.getTextBounds(caption, 0, caption.length(), bounds);
            // x=5 and a baseline 5 pixels above the bottom edge place the text just inside the
            // bottom-left corner.
            canvas.drawText(caption, 5, bitmap.getHeight() - 5, p);

            try {
                // The captioned image replaces the file as a quality-100 JPEG; any write error is
                // swallowed.
                f.delete();
                FileOutputStream localFileOutputStream = new FileOutputStream(f);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, localFileOutputStream);
                localFileOutputStream.flush();
                localFileOutputStream.close();
            } catch (Exception ignored) { }
        } finally {
            if (workingBitmap != null && !workingBitmap.isRecycled()) {
                workingBitmap.recycle();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Returns null for a missing file or any decode error. scale is passed through as
     * inSampleSize, so 2 halves each dimension and 4 quarters it.
     */
    public static Bitmap getImageFromFile(String path, int scale) {
        try {
            File file = new File(path);
            if (file.exists() == false) {
                return null;
            }

            file = new File(path);
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = scale;
                return BitmapFactory.decodeFile(path, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Bitmaps with a side over MAX_IMAGE_SIZE are scaled so the longer side becomes 640 while the
     * aspect ratio is kept, and the result is returned as PNG bytes.
     */
    public static byte[] scaleImageForUpload(String filePath) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath);
            double width = bitmap.getWidth();
            double height = bitmap.getHeight();
            if ((width > MAX_IMAGE_SIZE) || (height > MAX_IMAGE_SIZE)) {
                int newWidth;
                int newHeight;
                // 1280x960 becomes 640x480 and 960x1280 becomes 480x640. A square such as
                // 1000x1000 takes the else branch and becomes 640x640.
                if (width > height) {
                    newWidth = MAX_IMAGE_SIZE;
                    newHeight = (int) (height * (MAX_IMAGE_SIZE / width));
                }
                else {
                    newWidth = (int) (width * (MAX_IMAGE_SIZE / height));
                    newHeight = MAX_IMAGE_SIZE;
                }

                bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect on the bytes produced.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            return outputStream.toByteArray();
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * A null bitmap gives null; otherwise the output is the trimmed image from cropIt, encoded as
     * PNG.
     */
    public static byte[] cropAllBlackContent(Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap croppedBitmap = cropIt(bitmap);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            return outputStream.toByteArray();
        }
        return null;
    }

    /**
     * Trims whole border rows and columns whose pixels all equal Color.TRANSPARENT (value 0).
     * Opaque black is 0xFF000000 and therefore counts as content. Rows are found first, and
     * columns are then compared only across the kept rows.
     */
    public static Bitmap cropIt(Bitmap bitmap) {
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        int[] colorSample = new int[width];
        int[] comparison = new int[width];
        Arrays.fill(colorSample, Color.TRANSPARENT);
        int lastRow = height - 1;
        int lastColumn = width - 1;
        int xCrop;
        int yCrop;
        int yMin;
        int yMax;
        int xMin;
        int xMax;

        // Look for first row (Y-axis) from the top with something in it; falls back to 0 if none
        for (yMin = 0; yMin < height; yMin++) {
            bitmap.getPixels(comparison, 0, width, 0, yMin, width, 1);
            if (!Arrays.equals(colorSample, comparison)) {
                break;
            }
        }
        // A bitmap with no content at all keeps its full height through these fallbacks, and the
        // column fallbacks below keep its full width.
        if (yMin >= height) {
            yMin = 0;
        }

        // Look for last row (Y-axis) from the bottom with something in it; falls back to the last row if none
        for (yMax = lastRow; yMax > yMin; yMax--) {
            bitmap.getPixels(comparison, 0, width, 0, yMax, width, 1);
            if (!Arrays.equals(colorSample, comparison)) {
                break;
            }
        }
        if (yMax <= yMin) {
            yMax = lastRow;
        }
        yCrop = yMax - yMin; //Height of Cropped Image minus one

        // Empty vertical column spanning the found rows, used to compare column slices
        int[] columnSample = new int[yCrop + 1];
        int[] columnComparison = new int[yCrop + 1];
        Arrays.fill(columnSample, Color.TRANSPARENT);

        // Look for first column (X-axis) from the left with something in it; falls back to 0 if none
        for (xMin = 0; xMin < width; xMin++) {
            // A stride of 1 with width 1 reads one column top to bottom into the buffer.
            bitmap.getPixels(columnComparison, 0, 1, xMin, yMin, 1, yCrop + 1);
            if (!Arrays.equals(columnSample, columnComparison)) {
                break;
            }
        }
        if (xMin >= width) {
            xMin = 0;
        }

        // Look for last column (X-axis) from the right with something in it; falls back to the last column if none
        for (xMax = lastColumn; xMax > xMin; xMax--) {
            bitmap.getPixels(columnComparison, 0, 1, xMax, yMin, 1, yCrop + 1);
            if (!Arrays.equals(columnSample, columnComparison)) {
                break;
            }
        }
        if (xMax <= xMin) {
            xMax = lastColumn;
        }
        xCrop = xMax - xMin + 1; //Width of Cropped Image

        Bitmap newBitmap = Bitmap.createBitmap(bitmap, xMin, yMin, xCrop, yCrop + 1); //new sized bitmap is created
        return newBitmap;
    }

    /**
     * Returns the inclusive box around pixels that exactly equal opaque Color.BLACK, or null for a
     * null bitmap. All pixels are copied into one array, so memory grows with width times height.
     */
    public static BlackBounds getBlackBounds(Bitmap bitmap) {

        if (bitmap != null) {
            int width = bitmap.getWidth();   //width of bitmap
            int height = bitmap.getHeight(); //height of bitmap
            int pix = width * height;
            int pixels[] = new int[pix];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height); //get the pixels in the bitmap
            BlackBounds bounds = new BlackBounds();
            // left and top start past the last index, and right and bottom start at 0. With no
            // black pixels they stay that way, and BlackBounds reports a size of 0.
            bounds.setLeft(width);
            bounds.setTop(height);
            // Check for left, top, right, and bottom boundaries
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row, so (x, y) sits at x + y * width.
                    int color = pixels[x + y * width];
                    // A single black pixel at (3,7) gives left = right = 3 and top = bottom = 7, a
                    // 1x1 box.
                    if (color == Color.BLACK) {
                        // Look for left bound
                        if (x < bounds.getLeft()) {
                            bounds.setLeft(x);
                        }
                        // Look for right bound
                        if (x > bounds.getRight()) {
                            bounds.setRight(x);
                        }
                        // Look for top bound
                        if (y < bounds.getTop()) {
                            bounds.setTop(y);
                        }
                        // Look for bottom bound
                        if (y > bounds.getBottom()) {
                            bounds.setBottom(y);
                        }
                    }
                }
            }
            return bounds;
        }
        return null;
    }

    @SuppressWarnings("WeakerAccess")
    public static String getCRTImagesLocation(Context context) {
        // Only the package name of this component is used, so the lookup always targets the app's
        // own package.
        ComponentName comp = new ComponentName(context, context.getClass());
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            // Suffixes differ between these location helpers: images and HTML report files sit
            // under "/files/crt/…" with no trailing slash, while signatures, working HTML and
            // report bundles sit under "/crt/…" ending in "/". Callers have to add or leave out
            // the separator to match. None of them create the directory.
            return pinfo.applicationInfo.dataDir + "/files/crt/images";

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


    @SuppressWarnings("WeakerAccess")
    public static String getCRTSignaturesLocation(Context context) {
        ComponentName comp = new ComponentName(context, context.getClass());
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            return pinfo.applicationInfo.dataDir + "/crt/signatures/";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("WeakerAccess")
    public static String getCRTHTMLLocation(Context context) {
        ComponentName comp = new ComponentName(context, context.getClass());
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            return pinfo.applicationInfo.dataDir + "/crt/workingHTML/";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("WeakerAccess")
    public static String getCRTReportBundleLocation(Context context) {
        ComponentName comp = new ComponentName(context, context.getClass());
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            return pinfo.applicationInfo.dataDir + "/crt/report_bundles/";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("WeakerAccess")
    public static String getCRTHTMLReportFileLocation(Context context) {
        ComponentName comp = new ComponentName(context, context.getClass());
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            return pinfo.applicationInfo.dataDir + "/files/crt/htmlReportFiles";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean isValidEmailAddress(String email) {
        String EMAIL_REGEX = "^[_a-z0-9-]+(\\.[_a-z0-9-]+)*(\\+[a-z0-9-]+)?@[a-z0-9-]+(\\.[a-z0-9-]+)*$";
        // The pattern is compiled on each call, with case-insensitive matching.
        Pattern EMAIL_PATTERN = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);
        return !isStringNullOrEmpty(email) && EMAIL_PATTERN.matcher(email).matches();
    }


    /**
     * Emails the report files, asking for the sender or agent email first if either is missing.
     *
     * @param context     for this Activity
     * @param preferences application preferences
     * @param option      report option passed to the email task
     * @param report      the report being sent
     * @param selection   paths of the report files to attach
     */
    public static void submitHTMLReport(final Context context, SharedPreferences preferences, ReportOption option, final CRTReport report, String[] selection) {
        // The sender address is checked before the agent address; if either is missing, a prompt
        // is shown and nothing is sent.
        final Context C = context;
        String userEmail = preferences.getString("User Email", null);
        String agentEmail = preferences.getString("Agent Email", null);

        if (isStringNullOrEmpty(userEmail)) {
            showNeedsEmailDialog(context, "sender");
        }
        else if (isStringNullOrEmpty(agentEmail)) {
            showNeedsEmailDialog(context, "agent");
        }
        else {
            // Format the Subject
            boolean isForCustomerSubmission = (report.getReportType() == CRTReportType.kCRTInventory);
            String subjectLabel = isForCustomerSubmission ? "Trailer #" + report.getTrailerNum() : "Warehouse #" + report.getAgencyCode();
            String subject = "CRT Inventory " + subjectLabel;

            EmailReportAsyncTask.Options options = new EmailReportAsyncTask.Options.Builder()
                    .setSenderEmail(userEmail)
                    .setSenderName(preferences.getString("User Name", null))
                    .setHqEmail(agentEmail)
                    .setHqName("HQ")
                    .setIsHTML(true)
                    .setReportsToUpload(selection)
                    .setSubject(subject)
                    .setBody("Attached is your documentation. ")
                    .build();

            EmailReportAsyncTask.OnCompletion completion = new EmailReportAsyncTask.OnCompletion() {

                @Override
                public void onSuccess(String result) {
                    Toast.makeText(C, "Email sent successfully", Toast.LENGTH_SHORT).show();
                    // Only a successful send changes the status, saving the report as uploaded
                    // before the list screen is reopened with the activities above it cleared.
                    report.setReportStatus(CRTReportStatus.ReportStatus.kCRTUploaded);
                    CRTReportDAO.updateReport(C, report);

                    C.startActivity(new Intent(C, CRTReportsActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }

                @Override
                public void onError(String errorMessage) {
                    // On failure only a toast appears, and the report keeps its current status, so
                    // it can be offered for upload again.
                    Toast.makeText(C, "Email failed to send", Toast.LENGTH_SHORT).show();
                }
            };

            // The report XML is built by writeToXML on the calling thread, before the task starts.
            EmailReportAsyncTask task = new EmailReportAsyncTask(context, options, option, report.getId(), report.writeToXML(context), completion);
            task.execute();
        }
    }

    /**
     * Creates the report directory if needed and returns "<directory>/<id>.pdf" without creating
     * the file itself.
     */
    public static File getNewFileForHTMLReport(Context context, CRTReport report) {
        File fileDirectory = getHTMLReportFileDirectory(context);
        if (!fileDirectory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            fileDirectory.mkdirs();
        }
        String fileName = report.getId() + ".pdf";
        return new File(fileDirectory, fileName);
    }

    public static File getHTMLReportFileDirectory(Context context) {
        // The absolute location from getCRTHTMLReportFileLocation is nested under the external
        // files directory, the same way image paths are built.
        return new File((context.getExternalFilesDir(null)).toString() + CRTUtils.getCRTHTMLReportFileLocation(context));
    }

    /**
     * Child data goes before the report row, which is deleted last. Photo paths are read from the
     * photo rows before those rows are removed, since afterwards the files could no longer be
     * found.
     */
    public static void deleteReport(Context context, final CRTReport report) {
        CRTItemDAO.deleteAllItemsForReport(context, report);

        List<CRTPhoto> allPhotos = CRTPhotoDAO.getAllPhotosByReportID(context, report.getId());
        for (CRTPhoto photo : allPhotos) {
            File photoFile = new File(photo.getFilePath());
            if (photoFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                photoFile.delete();
            }
        }

        CRTPhotoDAO.deleteAllPhotosForReport(context, report);

        String signatureFilePath = report.getSignaturePath();
        // A report without a signature has a null path and skips this step.
        if (signatureFilePath != null) {
            File signature = new File(signatureFilePath);
            if (signature.exists()) {
                //noinspection ResultOfMethodCallIgnored
                signature.delete();
            }
        }

        String htmlReportFileDirectory = CRTUtils.getHTMLReportFileDirectory(context).getPath();
        // The PDF name uses the same "<id>.pdf" scheme as getNewFileForHTMLReport.
        String pdffileName = htmlReportFileDirectory + "/" + report.getId() + ".pdf";
        File pdf = new File(pdffileName);
        if (pdf.exists()) {
            pdf.delete();
        }

        CRTReportDAO.deleteReport(context, report);
    }

    /**
     * Holds an inclusive pixel box filled by getBlackBounds; all four fields default to 0.
     */
    public static class BlackBounds {
        private int left;
        private int top;
        private int right;
        private int bottom;

        @SuppressWarnings("WeakerAccess")
        public int getWidth() {
            // Bounds are inclusive pixel indices, so width is right minus left plus one, clamped at 0. With
            // no black pixels, getBlackBounds leaves left at the bitmap width and right at 0,
            // which clamps to 0 here.
            int width = right - left + 1;
            if (width < 0) {
                width = 0;
            }
            return width;
        }

        @SuppressWarnings("WeakerAccess")
        public int getHeight() {
            // Height follows the same rule as getWidth: bottom minus top plus one, clamped at 0
            // when no black pixel was found.
            int height = bottom - top + 1;
            if (height < 0) {
                height = 0;
            }
            return height;
        }

        public int getLeft() {
            return left;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public int getRight() {
            return right;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public int getBottom() {
            return bottom;
        }

        public void setBottom(int bottom) {
            this.bottom = bottom;
        }
    }
}
