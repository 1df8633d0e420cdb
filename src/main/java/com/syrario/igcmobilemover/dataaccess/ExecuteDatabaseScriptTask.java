/*
 * Runs SQL scripts stored as raw resources against a database on a background thread, one
 * transaction per resource ID given to execute(). Each script's text is split on semicolons and
 * every nonblank statement is executed. A failing statement is swallowed, so the rest of the
 * script still runs and the transaction still commits. Per-statement progress goes to an optional
 * ProgressBar and TextView on the UI thread. The optional listener is called once after all
 * scripts are done.
 */
package com.syrario.igcmobilemover.dataaccess;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrario.igcmobilemover.AndroidUtils;

public class ExecuteDatabaseScriptTask extends AsyncTask<Integer, Integer, Void>
{
    private final Context context;

    private final SQLiteDatabase db;

    private final ProgressBar progressBar;

    private final TextView textView;

    private final String message;

    private final OnFinishedListener onFinishedListener;

    /**
     * Without a progress bar, text view or message, progress updates change nothing on screen.
     */
    public ExecuteDatabaseScriptTask(final Context context, final SQLiteDatabase db, final OnFinishedListener onFinishedListener)
    {
        this(context, db, null, null, null, onFinishedListener);
    }

    public ExecuteDatabaseScriptTask(final Context context, final SQLiteDatabase db, final ProgressBar progressBar, final TextView textView, final String message, final OnFinishedListener onFinishedListener)
    {
        this.progressBar = progressBar;
        this.textView = textView;
        this.onFinishedListener = onFinishedListener;
        this.db = db;
        this.context = context;
        this.message = message;
    }

    @Override
    protected Void doInBackground(final Integer... scriptID)
    {
        System.currentTimeMillis();

        for (final Integer next : scriptID)
        {
            // Null IDs in the varargs are skipped.
            if (next == null)
            {
                continue;
            }

            this.db.beginTransaction();

            try
            {
                // Every semicolon splits the text, including one inside a string literal or
                // trigger body, so statements must not contain semicolons. A trailing semicolon
                // leaves an empty last piece, which counts in the total but is skipped below.
                final String[] arrSQL = AndroidUtils.getStringFromRawFile(this.context, next).split(";");

                int tempContador = 1;

                // The first update resets the bar to 0. Each statement then reports its 1-based
                // number before it runs, so three pieces publish (0,3), (1,3), (2,3) and (3,3).
                publishProgress(0, arrSQL.length);

                for (String sql : arrSQL)
                {
                    publishProgress(tempContador, arrSQL.length);
                    tempContador++;

                    sql = sql.trim();

                    if (!AndroidUtils.isStringNullOrEmpty(sql))
                    {
                        try
                        {
                            this.db.execSQL(sql);
                        }
                        catch (Throwable throwable)
                        {
                            // Un error en un script SQL no debe parar la ejecución del programa
                        }
                    }
                }

                // This still runs when single statements failed, because their errors are caught
                // inside the loop. Only a failure while reading or splitting the script skips it,
                // and endTransaction then rolls that script back.
                this.db.setTransactionSuccessful();
            }
            catch (Exception exception)
            {
                // Un error en un script SQL no debe parar la ejecución del programa
            }
            finally
            {
                this.db.endTransaction();
            }
        }

        return null;
    }

    /**
     * Returns true when SELECT * on the table lists the column. Any exception, such as a missing
     * table, gives false.
     */
    private boolean columnExists(final SQLiteDatabase db, final String tableName, final String columnName)
    {
        boolean result = false;

        Cursor cursor = null;

        try
        {
            cursor = db.rawQuery("SELECT * FROM " + tableName, null);

            if (cursor.getColumnIndex(columnName) >= 0)
            {
                result = true;
            }
        }
        catch (Exception exception)
        {
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(final Void result)
    {
        super.onPostExecute(result);

        if (this.onFinishedListener != null)
        {
            this.onFinishedListener.onFinished();
        }
    }

    @Override
    protected void onProgressUpdate(final Integer... values)
    {
        super.onProgressUpdate(values);

        if (this.progressBar != null)
        {
            // Updates are expected as (progress, max) pairs, with max at index 1.
            this.progressBar.setMax(values[1]);
            this.progressBar.setProgress(values[0]);
        }

        if (this.textView != null)
        {
            this.textView.setText(this.message == null ? "" : this.message);
        }
    }

    public static interface OnFinishedListener
    {
        void onFinished();
    }
}
