/*
 * Stand-in for CommonsWare's cwac-loaderex com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader
 * (not served by any registry here). Written from its caller: an androidx Loader that runs a raw
 * query with its arguments on the given SQLiteOpenHelper's database in the background and
 * delivers the Cursor. The loader owns the cursors: it closes one when a newer one replaces it,
 * when a load is cancelled and when it is reset.
 */
package com.commonsware.cwac.loaderex.acl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.loader.content.AsyncTaskLoader;

public class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {
    private final SQLiteOpenHelper db;
    private final String rawQuery;
    private final String[] args;
    private Cursor cursor;

    public SQLiteCursorLoader(Context context, SQLiteOpenHelper db, String rawQuery, String[] args) {
        super(context);
        this.db = db;
        this.rawQuery = rawQuery;
        this.args = args;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor result = db.getReadableDatabase().rawQuery(rawQuery, args);
        // Runs the query here, off the main thread, and fills the cursor window.
        result.getCount();
        return result;
    }

    @Override
    public void deliverResult(Cursor result) {
        if (isReset()) {
            if (result != null) {
                result.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
        if (old != null && old != result && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor result) {
        if (result != null && !result.isClosed()) {
            result.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
