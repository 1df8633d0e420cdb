/*
 * Saves and reads comments tied to a stop in a SQLite table. saveComment checks for null and
 * inserts one row. getStopComments selects the rows for one stop id and turns each into a
 * QPDComment through populateComment, and deleteStopComments removes all comments of one stop. The
 * created date is written as milliseconds and read back as a long, so both directions must keep
 * that unit.
 */
package dataaccess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import datamodel.QPDComment;

import java.util.ArrayList;
import java.util.List;

public class QPDCommentDao
{

    // QPDComments table
    private static final String TABLENAME = "QPDComments";

    public static final String COLUMNNAME_ID = "Id";
    public static final String COLUMNNAME_STOPID = "StopId";
    public static final String COLUMNNAME_CONTEXTID = "ContextId";
    public static final String COLUMNNAME_USERNAME = "Username";
    public static final String COLUMNNAME_COMMENT = "Comment";
    public static final String COLUMNNAME_CREATEDDATE = "CreatedDate";

    // Column array
    private static final String[] ALLCOLUMNS = {COLUMNNAME_ID, COLUMNNAME_STOPID,
            COLUMNNAME_CONTEXTID, COLUMNNAME_USERNAME, COLUMNNAME_COMMENT,
            COLUMNNAME_CREATEDDATE};

    // Column numbers
    public static final int COLUMN_ID = 0;
    /**
     * COLUMN_ indices follow the order of ALLCOLUMNS; changing one without the other shifts every
     * field populateComment reads.
     */
    public static final int COLUMN_STOPID = 1;
    public static final int COLUMN_CONTEXTID = 2;
    public static final int COLUMN_USERNAME = 3;
    public static final int COLUMN_COMMENT = 4;
    public static final int COLUMN_CREATEDDATE = 5;

    public static List<QPDComment> getStopComments(SQLiteDatabase db, int stopId)
    {
        if (db == null)
            throw new NullPointerException();

        List<QPDComment> comments = new ArrayList<QPDComment>();
        // The stop id is bound as a string parameter. There is no ORDER BY, so comments come back
        // in whatever order SQLite returns them, and a stop with none gives an empty list.
        Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, COLUMNNAME_STOPID
                        + " = ?", new String[] { Integer.toString(stopId) }, null,
                null, null);

        try
        {
            while (cursor.moveToNext()) {
                QPDComment comment = populateComment(cursor);
                comments.add(comment);
            }
        } finally {
            cursor.close();
        }

        return comments;
    }

    public static int deleteStopComments(SQLiteDatabase db, int stopId)
    {
        if (db == null)
            throw new NullPointerException();
        String stopIdString = Integer.toString(stopId);

        int i = 0;

        // Removes every comment of the stop at once and returns how many rows went, 0 if the stop
        // had none.
        i = db.delete(TABLENAME, COLUMNNAME_STOPID + " = ?",
                new String[] { stopIdString });

        return i;
    }

    /**
     * Populates a new QPDComment object with values from
     * one given cursor position and returns the new comment object.
     *
     * @param cursor
     * @return
     */
    private static QPDComment populateComment(Cursor cursor)
    {
        if (cursor == null)
            throw new NullPointerException();

        QPDComment comment = new QPDComment();

        comment.setId(cursor.getInt(COLUMN_ID));
        comment.setStopId(cursor.getInt(COLUMN_STOPID));
        comment.setContextId(cursor.getInt(COLUMN_CONTEXTID));
        comment.setUsername(cursor.getString(COLUMN_USERNAME));
        comment.setComment(cursor.getString(COLUMN_COMMENT));
        // Read as a long because getCommentValues stores the date as milliseconds, with 0 standing
        // for a missing date.
        comment.setCreatedDate(cursor.getLong(COLUMN_CREATEDDATE));

        return comment;
    }

    public static long saveComment(SQLiteDatabase db, QPDComment comment)
    {
        long rowId = 0;
        if (comment == null) {
            // A null comment fails here before any database work is done.
            throw new IllegalArgumentException("comment can not be null.");
        }

        rowId = insertComment(db, comment);

        return rowId;
    }

    /**
     * Inserts a new comment.
     *
     * @param db
     * @param comment
     */
    private static long insertComment(SQLiteDatabase db, QPDComment comment)
    {
        long newid = 0;
        // insertOrThrow throws on failure, so a number returned here is a real row id.
        newid = db.insertOrThrow(TABLENAME, null, getCommentValues(comment));

        return newid;
    }
    /**
     * Fill in a comment ContentValues
     *
     * @param comment
     * @return
     */
    private static ContentValues getCommentValues(QPDComment comment) {
        ContentValues values = new ContentValues();

        values.put(COLUMNNAME_STOPID, comment.getStopId());
        values.put(COLUMNNAME_CONTEXTID, comment.getContextId());
        values.put(COLUMNNAME_USERNAME, comment.getUsername());
        values.put(COLUMNNAME_COMMENT, comment.getComment());
        // toMillis(false) turns the date into milliseconds. A null date is stored as 0, which
        // getStopComments later hands back as 0 rather than as null.
        values.put(COLUMNNAME_CREATEDDATE, comment.getCreatedDate() != null ? comment.getCreatedDate().toMillis(false) : 0);

        return values;
    }

}
