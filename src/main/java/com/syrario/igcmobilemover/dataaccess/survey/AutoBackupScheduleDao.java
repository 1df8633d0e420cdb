/*
 * Keeps the automatic backup settings in the AutoBackupSchedule table, which the code treats as
 * holding a single row. getAutoBackupSchedule maps the first row, or returns null when the table
 * is empty. saveAutoBackupSchedule either replaces the table contents when the retain count is -1,
 * or inserts into an empty table, or otherwise updates every existing row. Booleans are read back
 * as true only when the stored integer is 1.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.survey.AutoBackupSchedule;

public class AutoBackupScheduleDao extends BaseDao {
    private static final String   TABLENAME              = "AutoBackupSchedule";                //$NON-NLS-1$

    private static final String   COLUMNNAME_LASTBACKUP  = "LastBackup";                        //$NON-NLS-1$
    private static final String   COLUMNNAME_BACKUPFREQUENCY = "BackupFrequency";               //$NON-NLS-1$
    private static final String   COLUMNNAME_NUMBACKUPSTORETAIN = "NumBackupsToRetain";         //$NON-NLS-1$
    private static final String   COLUMNNAME_ENABLEBACKUP  = "EnableBackup";                    //$NON-NLS-1$
    private static final String   COLUMNNAME_INCLUDEIMAGES  = "IncludeImages";                  //$NON-NLS-1$

    /**
     * These are the positions of the names in ALLCOLUMNS, which is the order
     * populateAutoBackupSchedule reads them in.
     */
    public static final int       COLUMN_LASTBACKUP      = 0;
    public static final int       COLUMN_BACKUPFREQUENCY = 1;
    public static final int       COLUMN_NUMBACKUPSTORETAIN = 2;
    public static final int       COLUMN_ENABLEBACKUP     = 3;
    public static final int       COLUMN_INCLUDEIMAGES       = 4;

    private static final String[] ALLCOLUMNS             = new String[] { 
                                                             COLUMNNAME_LASTBACKUP, 
                                                             COLUMNNAME_BACKUPFREQUENCY, 
                                                             COLUMNNAME_NUMBACKUPSTORETAIN, 
                                                             COLUMNNAME_ENABLEBACKUP, 
                                                             COLUMNNAME_INCLUDEIMAGES 
                                                            };
   

    /**
     * Used only by insertAutoBackupSchedule; the two flags are put as Boolean values here, while
     * getAutoBackupScheduleValues stores them as 1 or 0.
     */
    private static ContentValues createContentValues( final AutoBackupSchedule aBackupSchedule ) {

        final ContentValues cv = new ContentValues();

        // The last backup time is stored as a long from toMillis(false) and is read back with
        // getLong into setLastBackup.
        cv.put( COLUMNNAME_LASTBACKUP, aBackupSchedule.getLastBackup().toMillis( false ) );
        cv.put( COLUMNNAME_BACKUPFREQUENCY, aBackupSchedule.getBackupFrequency() );
        cv.put( COLUMNNAME_NUMBACKUPSTORETAIN, aBackupSchedule.getNumBackupsToRetain() );
        cv.put( COLUMNNAME_ENABLEBACKUP, aBackupSchedule.getEnableBackup() );
        cv.put( COLUMNNAME_INCLUDEIMAGES, aBackupSchedule.getIncludeImages() );

        return cv;
    }

    public static void insertAutoBackupSchedule( final SQLiteDatabase db, final AutoBackupSchedule aBackupSchedule ) {

    	// insertOrThrow raises an SQLException on failure, so a failed insert after a delete in
    	// saveAutoBackupSchedule leaves the table empty.
    	db.insertOrThrow( TABLENAME, null, createContentValues( aBackupSchedule ) );
    }

    public static void deleteAllAutoBackupSchedule( final SQLiteDatabase db ) {
        if(db == null){
            throw new NullPointerException();
        }
        // Null where-arguments delete every row, which empties the table.
        db.delete( TABLENAME, null, null );
    }

    public static AutoBackupSchedule getAutoBackupSchedule( final SQLiteDatabase db ) {
        if( db == null ) {
            throw new NullPointerException();
        }

        AutoBackupSchedule backupSchedule = null;

        Cursor c = null;
        try {

            // No filter or ordering is used, so if several rows exist the result is whichever row
            // the query returns first.
            c = db.query( TABLENAME, ALLCOLUMNS, null, null, null, null, null );

            if( c.moveToNext() ) {
                backupSchedule = populateAutoBackupSchedule( c );
            }
            else {
                backupSchedule = null;
            }
        }
        finally {
            if( c != null ) {
                c.close();
            }
        }

        return backupSchedule;
    }

    public static void saveAutoBackupSchedule( final SQLiteDatabase db, final AutoBackupSchedule aBackupSchedule ) {
        if(db == null){
            throw new NullPointerException();
        }

        if(aBackupSchedule == null){
            throw new NullPointerException();
        }

        // A retain count of -1 replaces any existing row with a newly inserted one.
        if(aBackupSchedule.getNumBackupsToRetain() == -1){
            deleteAllAutoBackupSchedule(db);
            insertAutoBackupSchedule(db, aBackupSchedule);
        }
        else{
            Cursor c = null;
            try{
                // Columns are null because only the row count is used to choose between insert and
                // update.
                c = db.query( TABLENAME, null, null, null, null, null, null );

                if( c.getCount() == 0 ) {
                    insertAutoBackupSchedule( db, aBackupSchedule );
                }
                else {
                    // For a non-empty table the update covers every row, so any duplicate rows all
                    // take the same values.
                    updateAutoBackupSchedule( db, aBackupSchedule );
                }
            }
            finally{
                if(c != null){
                    c.close();
                }
            }
        }
    }

    private static void updateAutoBackupSchedule( final SQLiteDatabase db, final AutoBackupSchedule aBackupSchedule ) {
        if(db == null){
            throw new NullPointerException();
        }
        
        // A null where clause applies the values to every row in the table.
        db.update( TABLENAME, getAutoBackupScheduleValues( aBackupSchedule ), null, null );
    }

    private static ContentValues getAutoBackupScheduleValues( final AutoBackupSchedule aBackupSchedule ) {

        final ContentValues values = new ContentValues();

        values.put( COLUMNNAME_LASTBACKUP, aBackupSchedule.getLastBackup().toMillis( false ) );
        values.put( COLUMNNAME_BACKUPFREQUENCY, aBackupSchedule.getBackupFrequency() );
        values.put( COLUMNNAME_NUMBACKUPSTORETAIN, aBackupSchedule.getNumBackupsToRetain() );
        values.put( COLUMNNAME_ENABLEBACKUP, aBackupSchedule.getEnableBackup() ? 1 : 0 );
        values.put( COLUMNNAME_INCLUDEIMAGES, aBackupSchedule.getIncludeImages() ? 1 : 0 );

        return values;
    }


    private static AutoBackupSchedule populateAutoBackupSchedule( final Cursor c ) {

        if( c == null ) {
            throw new NullPointerException();
        }

        AutoBackupSchedule backupSchedule = new AutoBackupSchedule();

        backupSchedule.setLastBackup( c.getLong( COLUMN_LASTBACKUP ) );

        backupSchedule.setBackupFrequency( c.getLong( COLUMN_BACKUPFREQUENCY ) );

        backupSchedule.setNumBackupsToRetain( c.getInt( COLUMN_NUMBACKUPSTORETAIN ) );

        // Any stored value other than 1, including 0, maps to false.
        backupSchedule.setEnableBackup( c.getInt( COLUMN_ENABLEBACKUP ) == 1 ? true : false );

        backupSchedule.setIncludeImages( c.getInt( COLUMN_INCLUDEIMAGES ) == 1 ? true : false );

        return backupSchedule;
    }
}
