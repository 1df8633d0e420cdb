/*
 * Keeps a queue of actions in a SQLite table. saveAction inserts one row per action. getAllActions
 * reads every row back in Id order, building each object through populateAction, and deleteAction
 * or deleteAllActions remove rows. Each method uses the database handle it is given and leaves it
 * open; only the cursors opened here are closed here. The action type is stored as an integer
 * through ActionType and turned back into a type when read.
 */
package dataaccess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import datamodel.ActionType;
import datamodel.QPDAction;

import java.util.ArrayList;
import java.util.List;

public class QPDActionQueueDao
{

    // QPDActionQueue table
    private static final String TABLENAME = "QPDActionQueue";

    public static final String COLUMNNAME_ID = "Id";
    public static final String COLUMNNAME_ACTIONTYPE = "ActionType";
    public static final String COLUMNNAME_ACTIONID = "ActionId";
    public static final String COLUMNNAME_ACTIONVALUE1 = "ActionValue1";
    public static final String COLUMNNAME_ACTIONVALUE2 = "ActionValue2";

    // Column array
    private static final String[] ALLCOLUMNS = {COLUMNNAME_ID, COLUMNNAME_ACTIONTYPE,
            COLUMNNAME_ACTIONID, COLUMNNAME_ACTIONVALUE1, COLUMNNAME_ACTIONVALUE2};

    // Column numbers
    public static final int COLUMN_ID = 0;
    /**
     * Each COLUMN_ index is a position in ALLCOLUMNS, so the two must keep the same order or
     * populateAction reads the wrong columns.
     */
    public static final int COLUMN_ACTIONTYPE = 1;
    public static final int COLUMN_ACTIONID = 2;
    public static final int COLUMN_ACTIONVALUE1 = 3;
    public static final int COLUMN_ACTIONVALUE2 = 4;

    /**
     * Returns all queued actions, ordered by Id.
     *
     * @param db
     * @return
     */
    public static List<QPDAction> getAllActions(SQLiteDatabase db) {
        if (db == null)
                throw new NullPointerException();

        List<QPDAction> actions = new ArrayList<QPDAction>();
        // Sorting by Id returns actions in ascending Id order; an empty table gives an empty list,
        // not null.
        Cursor cursor = db.query(TABLENAME, ALLCOLUMNS, null, null, null, null,
                COLUMNNAME_ID);

        try
        {
            while (cursor.moveToNext()) {
                QPDAction action = populateAction(cursor);
                actions.add(action);
            }
        } finally {
            // Closing in finally releases the cursor even if populateAction throws part way
            // through the rows.
            cursor.close();
        }

        return actions;
    }

    /**
     * Deletes all actions from the queue.
     *
     * @param db
     * @return
     */
    public static int deleteAllActions(SQLiteDatabase db) {
        if (db == null)
            throw new NullPointerException();

        int i = 0;

        // A null where clause deletes every row; the return is the number of rows removed, 0 for
        // an empty table.
        i = db.delete(TABLENAME, null, null);

        return i;
    }

    /**
     * Deletes a single action from the queue by its Id.
     *
     * @param db
     * @param action
     * @return
     */
    public static int deleteAction(SQLiteDatabase db, QPDAction action) {
        if (db == null)
            throw new NullPointerException();
        String idString = Integer.toString(action.getId());

        int i = 0;
        // Matches on Id alone and returns the number of rows removed, 0 when no row has that Id.
        i = db.delete(TABLENAME, COLUMNNAME_ID + " = ?", new String[]{idString});

        return i;
    }

    /**
     * Populates a new QPDAction object with values from
     * one given cursor position and returns the new action object.
     *
     * @param cursor
     * @return
     */
    private static QPDAction populateAction(Cursor cursor) {
        if (cursor == null)
            throw new NullPointerException();

        QPDAction action = new QPDAction();

        action.setId(cursor.getInt(COLUMN_ID));
        // The stored integer is turned back into an ActionType, the reverse of the mapping used in
        // getActionValues.
        action.setActionType(ActionType.getActionType(cursor.getInt(COLUMN_ACTIONTYPE)));
        action.setActionId(cursor.getString(COLUMN_ACTIONID));
        action.setActionValue1(cursor.getString(COLUMN_ACTIONVALUE1));
        action.setActionValue2(cursor.getString(COLUMN_ACTIONVALUE2));

        return action;
    }

    public static long saveAction(SQLiteDatabase db, QPDAction action) {
        long rowId = 0;
        if (action == null) {
            throw new IllegalArgumentException("action can not be null.");
        }

        rowId = insertAction(db, action);

        return rowId;
    }

    /**
     * Inserts a new action.
     *
     * @param db
     * @param action
     */
    private static long insertAction(SQLiteDatabase db, QPDAction action) {
        long newid = 0;
        // insertOrThrow raises an exception on a failed insert rather than returning a code, so a
        // value that comes back is the new row id.
        newid = db.insertOrThrow(TABLENAME, null, getActionValues(action));

        return newid;
    }
    /**
     * Fill in an action ContentValues
     *
     * @param act
     * @return
     */
    private static ContentValues getActionValues(QPDAction act) {
        ContentValues values = new ContentValues();

        // Id is not put, so its value comes from the table itself; the type is written as its
        // integer from ActionType.
        values.put(COLUMNNAME_ACTIONTYPE, ActionType.getIntValueForActionType(act.getActionType()));
        values.put(COLUMNNAME_ACTIONID, act.getActionId());
        values.put(COLUMNNAME_ACTIONVALUE1, act.getActionValue1());
        values.put(COLUMNNAME_ACTIONVALUE2, act.getActionValue2());

        return values;
    }

}
