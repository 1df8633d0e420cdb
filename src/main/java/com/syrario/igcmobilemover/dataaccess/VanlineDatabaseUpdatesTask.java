/*
 * Applies, on a background thread, the numbered data updates for one van line that are newer than
 * the given version. It steps one number at a time up to the count MMApplication reports as
 * available. Only ARPIN has update code here. Update 2 registers 23 reference documents. Update 3
 * renames an entry and then falls through into update 4, which registers one more document. An
 * entry is added only when no library row has the same URL, and each gets a local PDF path made
 * unique against files already on disk. The first exception stops the remaining updates, and its
 * localized message goes to the optional listener.
 */
package com.syrario.igcmobilemover.dataaccess;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.format.Time;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.dataaccess.survey.DocumentLibraryDao;
import com.syrario.igcmobilemover.datamodel.DocLibraryEntry;

import java.io.File;
import com.syrario.igcmobilemover.datamodel.DocEntryType;
import com.syrario.igcmobilemover.datamodel.VanLine;

public class VanlineDatabaseUpdatesTask extends AsyncTask<Void, Integer, String>
{
    public static interface OnFinishedListener
    {
        /**
         * Receives null when every update ran without an exception; otherwise it receives the
         * exception's localized message.
         */
        public void onFinished(final String exceptionMessage);
    }

    private final Context context;

    private final SQLiteDatabase db;

    private final int vanLineId;

    /**
     * The last update already applied; only higher numbers are run.
     */
    private final int currentVersion;

    private final ProgressBar progressBar;

    private final TextView textView;

    private final String message;

    private final OnFinishedListener onFinishedListener;

    public VanlineDatabaseUpdatesTask(final Context context, final SQLiteDatabase db, final int vanLineID, final int currentVersion, final OnFinishedListener onFinishedListener)
    {
        this(context, db, vanLineID, currentVersion, null, null, null, onFinishedListener);
    }

    public VanlineDatabaseUpdatesTask(final Context context, final SQLiteDatabase db, final int vanLineID, final int currentVersion, final ProgressBar progressBar, final TextView textView, final String message, final OnFinishedListener onFinishedListener)
    {
        this.context = context;
        this.db = db;
        this.vanLineId = vanLineID;
        this.currentVersion = currentVersion;
        this.progressBar = progressBar;
        this.textView = textView;
        this.message = message;
        this.onFinishedListener = onFinishedListener;
    }

    @Override
    protected String doInBackground(final Void... params)
    {
        String exceptionMessage = null;

        try
        {
            // With currentVersion 1 and a maximum of 4, updates 2, 3 and 4 run in order. With
            // currentVersion 2, update 3 runs case 4 through the fall-through and then update 4
            // runs it again. The URL check stops the second pass from adding a duplicate.
            int updateNumberAux = this.currentVersion;
            int updateNumberMax = MMApplication.getVanLineAvailableUpdates(this.vanLineId);

            while (updateNumberAux < updateNumberMax)
            {
                updateNumberAux++;

                // For any other van line the counter still climbs to the maximum but nothing is
                // executed.
                if (this.vanLineId == VanLine.ARPIN)
                {
                    switch (updateNumberAux)
                    {
                        case 2:
                        {
                            // Both directories are created before any path inside them is used.
                            // mkdirs also creates missing parents.
                            final File mdSdCard = new File(MMApplication.sd_Card_Location);

                            if (!mdSdCard.exists())
                            {
                                mdSdCard.mkdirs();
                            }

                            final File mdDocLibrary = new File(MMApplication.doc_library_location);

                            if (!mdDocLibrary.exists())
                            {
                                mdDocLibrary.mkdirs();
                            }

                            // The count of 23 matches cases 0 to 22, so every entry gets a name.
                            // If the count and the switch drift apart, getDocName below would be
                            // null and the resulting exception would end all updates.
                            for (int i = 0; i < 23; i++)
                            {
                                final DocLibraryEntry docLibraryEntry = new DocLibraryEntry();

                                docLibraryEntry.setDocEntryType(DocEntryType.REFERENCE);

                                switch (i)
                                {
                                    case 0:
                                    {
                                        docLibraryEntry.setDocName("Extraordinary Value Inventory");
                                        break;
                                    }
                                    case 1:
                                    {
                                        docLibraryEntry.setDocName("MIL DD Form 619-1");
                                        break;
                                    }
                                    case 2:
                                    {
                                        docLibraryEntry.setDocName("MIL DD Form 619");
                                        break;
                                    }
                                    case 3:
                                    {
                                        docLibraryEntry.setDocName("MIL High Risk/HVI");
                                        break;
                                    }
                                    case 4:
                                    {
                                        docLibraryEntry.setDocName("MIL Loss/Damage after Delivery");
                                        break;
                                    }
                                    case 5:
                                    {
                                        docLibraryEntry.setDocName("MIL Loss/Damage at Delivery");
                                        break;
                                    }
                                    case 6:
                                    {
                                        docLibraryEntry.setDocName("Packing Damage Report");
                                        break;
                                    }
                                    case 7:
                                    {
                                        docLibraryEntry.setDocName("Parts/Hardware Inventory");
                                        break;
                                    }
                                    case 8:
                                    {
                                        docLibraryEntry.setDocName("Piano Condition Report");
                                        break;
                                    }
                                    case 9:
                                    {
                                        docLibraryEntry.setDocName("Priority/Items Of Concern");
                                        break;
                                    }
                                    case 10:
                                    {
                                        docLibraryEntry.setDocName("Inventory Bingo Sheet");
                                        break;
                                    }
                                    case 11:
                                    {
                                        docLibraryEntry.setDocName("Accessorial Services Performed");
                                        break;
                                    }
                                    case 12:
                                    {
                                        docLibraryEntry.setDocName("Pre Existing Conditions");
                                        break;
                                    }
                                    case 13:
                                    {
                                        docLibraryEntry.setDocName("Gypsy Moth Checklist");
                                        break;
                                    }
                                    case 14:
                                    {
                                        docLibraryEntry.setDocName("Final Walkthrough Packing Confirmation");
                                        break;
                                    }
                                    case 15:
                                    {
                                        docLibraryEntry.setDocName("Final Walkthrough Loading Confirmation");
                                        break;
                                    }
                                    case 16:
                                    {
                                        docLibraryEntry.setDocName("Final Walkthrough Delivery Confirmation");
                                        break;
                                    }
                                    case 17:
                                    {
                                        docLibraryEntry.setDocName("Motor Vehicle Inventory");
                                        break;
                                    }
                                    case 18:
                                    {
                                        docLibraryEntry.setDocName("Contract Labor Receipt");
                                        break;
                                    }
                                    case 19:
                                    {
                                        docLibraryEntry.setDocName("Delivery Report");
                                        break;
                                    }
                                    case 20:
                                    {
                                        docLibraryEntry.setDocName("Driver Stmnt Services Performed");
                                        break;
                                    }
                                    case 21:
                                    {
                                        docLibraryEntry.setDocName("Rider To Inventory");
                                        break;
                                    }
                                    case 22:
                                    {
                                        docLibraryEntry.setDocName("VO Quick Claim Settlement");
                                        break;
                                    }
                                }

                                // Spaces and slashes are removed to make the base name. For
                                // example, Parts/Hardware Inventory becomes
                                // PartsHardwareInventory, which is used for both the URL and the
                                // local file name.
                                String fileName = String.format("%s", docLibraryEntry.getDocName().replace(" ", "").replace("/", ""));
                                docLibraryEntry.setDocURL(String.format("http://docs.example/library/%s.pdf", fileName));

                                // Matching on the URL lets this update run again without adding
                                // duplicate entries.
                                if (!DocumentLibraryDao.docLibraryEntryExistsWithUrl(this.db, docLibraryEntry.getDocURL()))
                                {
                                    File docFileName = new File(MMApplication.doc_library_location + String.format("%s.pdf", fileName));

                                    int repeat = 1;

                                    // Each clash appends (n) to the name as it stands, so the
                                    // suffixes pile up. Foo becomes Foo(2), then Foo(2)(3). Only a
                                    // name with no existing file leaves the loop.
                                    while (docFileName.exists())
                                    {
                                        repeat++;

                                        fileName = String.format("%s(%s)", fileName, String.valueOf(repeat));

                                        docFileName = new File(MMApplication.doc_library_location + String.format("%s.pdf", fileName));
                                    }

                                    docLibraryEntry.setDocPath(MMApplication.doc_library_location + String.format("%s.pdf", fileName));

                                    // The saved date is set to the current moment before the entry
                                    // is stored.
                                    docLibraryEntry.setSavedDate(new Time());
                                    docLibraryEntry.getSavedDate().setToNow();

                                    DocumentLibraryDao.saveDocLibraryEntry(this.db, docLibraryEntry);
                                }
                            }

                            break;
                        }
                        case 3:
                        {
                            // The rename runs in its own transaction. An exception rolls it back
                            // in endTransaction and then reaches the outer catch. LIKE without
                            // wildcards matches the exact old name, ignoring ASCII case.
                            this.db.beginTransaction();

                            try
                            {
                                this.db.execSQL("UPDATE DocumentLibrary SET DocName = 'Extraordinary Value Inventory' WHERE DocName LIKE 'High Value Inventory'");
                                this.db.setTransactionSuccessful();
                            }
                            finally
                            {
                                this.db.endTransaction();
                            }

                            // Falls through: update 3 also adds the document of update 4
                        }
                        // Reached both directly for update 4 and by falling through from update 3.
                        // It repeats the document-adding steps of update 2 for a single name.
                        case 4:
                        {
                            final File mdSdCard = new File(MMApplication.sd_Card_Location);

                            if (!mdSdCard.exists())
                            {
                                mdSdCard.mkdirs();
                            }

                            final File mdDocLibrary = new File(MMApplication.doc_library_location);

                            if (!mdDocLibrary.exists())
                            {
                                mdDocLibrary.mkdirs();
                            }

                            final DocLibraryEntry docLibraryEntry = new DocLibraryEntry();

                            docLibraryEntry.setDocEntryType(DocEntryType.REFERENCE);
                            docLibraryEntry.setDocName("MIL Government Shipping Order");

                            String fileName = String.format("%s", docLibraryEntry.getDocName().replace(" ", "").replace("/", ""));
                            docLibraryEntry.setDocURL(String.format("http://docs.example/library/%s.pdf", fileName));

                            if (!DocumentLibraryDao.docLibraryEntryExistsWithUrl(this.db, docLibraryEntry.getDocURL()))
                            {
                                File docFileName = new File(MMApplication.doc_library_location + String.format("%s.pdf", fileName));

                                int repeat = 1;

                                while (docFileName.exists())
                                {
                                    repeat++;

                                    fileName = String.format("%s(%s)", fileName, String.valueOf(repeat));

                                    docFileName = new File(MMApplication.doc_library_location + String.format("%s.pdf", fileName));
                                }

                                docLibraryEntry.setDocPath(MMApplication.doc_library_location + String.format("%s.pdf", fileName));

                                docLibraryEntry.setSavedDate(new Time());
                                docLibraryEntry.getSavedDate().setToNow();

                                DocumentLibraryDao.saveDocLibraryEntry(this.db, docLibraryEntry);
                            }

                            break;
                        }
                    }
                }
            }
        }
        catch (Exception exception)
        {
            // An exception with no message gives a null here, which the listener cannot tell apart
            // from success.
            exceptionMessage = exception.getLocalizedMessage();
        }

        return exceptionMessage;
    }

    @Override
    protected void onProgressUpdate(final Integer... values)
    {
        super.onProgressUpdate(values);

        if (this.progressBar != null)
        {
            // Expects (progress, max) pairs, the same as ExecuteDatabaseScriptTask.
            this.progressBar.setMax(values[1]);
            this.progressBar.setProgress(values[0]);
        }

        if (this.textView != null)
        {
            this.textView.setText(this.message == null ? "" : this.message);
        }
    }

    @Override
    protected void onPostExecute(final String message)
    {
        super.onPostExecute(message);

        if (this.onFinishedListener != null)
        {
            // Runs on the UI thread with the value doInBackground returned.
            this.onFinishedListener.onFinished(message);
        }
    }
}
