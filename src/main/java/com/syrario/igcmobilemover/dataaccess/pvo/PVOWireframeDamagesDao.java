package com.syrario.igcmobilemover.dataaccess.pvo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOWireframeDamage;

import java.util.ArrayList;
import java.util.List;

/**
 * Static data access for the PVOWireframeDamages table. Each row is one damage mark on a wireframe
 * item's image, with a point location and origin and vehicle flags.
 */
public class PVOWireframeDamagesDao extends BaseDao {

    public static final String    TABLENAME                     = "PVOWireframeDamages";               //$NON-NLS-1$
    public static final String    COLUMNNAME_DAMAGEID           = "DamageID";                          //$NON-NLS-1$
    public static final String    COLUMNNAME_WIREFRAMEITEMID    = "WireframeItemID";                   //$NON-NLS-1$
    public static final String    COLUMNNAME_LOCATIONTYPE       = "LocationType";                      //$NON-NLS-1$
    public static final String    COLUMNNAME_IMAGEID            = "ImageID";                           //$NON-NLS-1$
    public static final String    COLUMNNAME_COMMENTS           = "Comments";                          //$NON-NLS-1$
    public static final String    COLUMNNAME_DAMAGEALPHACODES   = "AlphaCodes";                        //$NON-NLS-1$
    public static final String    COLUMNNAME_DAMAGELOCATIONX    = "DamageLocationX";                   //$NON-NLS-1$
    public static final String    COLUMNNAME_DAMAGELOCATIONY    = "DamageLocationY";                   //$NON-NLS-1$
    public static final String    COLUMNNAME_ORIGINDAMAGE       = "OriginDamage";                      //$NON-NLS-1$
    public static final String    COLUMNNAME_VEHICLEDAMAGE      = "VehicleDamage";                     //$NON-NLS-1$
    /**
     * Order matters: getPVOWireframeDamageFromCursor reads by the COLUMN_ positions below, so any
     * column added or moved here must be mirrored there.
     */
    public static final String[]  ALLCOLUMNS                    = { COLUMNNAME_DAMAGEID, COLUMNNAME_WIREFRAMEITEMID, COLUMNNAME_LOCATIONTYPE, COLUMNNAME_IMAGEID,
            COLUMNNAME_COMMENTS, COLUMNNAME_DAMAGEALPHACODES, COLUMNNAME_DAMAGELOCATIONX, COLUMNNAME_DAMAGELOCATIONY, COLUMNNAME_ORIGINDAMAGE, COLUMNNAME_VEHICLEDAMAGE };

    /**
     * These are positions into ALLCOLUMNS and are valid only for cursors queried with that array.
     */
    public static final int    COLUMN_DAMAGEID                  = 0;
    public static final int    COLUMN_WIREFRAMEITEMID           = 1;
    public static final int    COLUMN_LOCATIONTYPE              = 2;
    public static final int    COLUMN_IMAGEID                   = 3;
    public static final int    COLUMN_COMMENTS                  = 4;
    public static final int    COLUMN_DAMAGEALPHACODES          = 5;
    public static final int    COLUMN_DAMAGELOCATIONX           = 6;
    public static final int    COLUMN_DAMAGELOCATIONY           = 7;
    public static final int    COLUMN_ORIGINDAMAGE              = 8;
    public static final int    COLUMN_VEHICLEDAMAGE             = 9;

    /**
     * Gets all damages associated with the wireframe item
     * 
     * @param db
     * @param wireframeItemId
     *            To get the wireframe item damages for.
     * @return A list of the {@link PVOWireframeDamage}s found,
     *         or an empty list if there are none.
     */
    public static List<PVOWireframeDamage> getWireframeDamages( final SQLiteDatabase db, final long wireframeItemId ) {
        // This returns damages of both kinds for the item, vehicle and non-vehicle alike; the
        // overload with a flag narrows to one kind. The list is never null and is empty when
        // nothing matches.
        List<PVOWireframeDamage> damages = new ArrayList<PVOWireframeDamage>();
        Cursor cursor = null;

        try {
            cursor = db.query( TABLENAME, ALLCOLUMNS, "WireframeItemID = ?", //$NON-NLS-1$
                new String[] { String.valueOf( wireframeItemId ) }, null, null, null );

            // Rows come back in no set order, since the query passes no ORDER BY.
            while( cursor.moveToNext() ) {
                damages.add( getPVOWireframeDamageFromCursor( cursor ) );
            }

        }
        finally {
            if( cursor != null ) {
                cursor.close();
            }
        }

        return damages;
    }
    
    /**
     * Gets all damages associated with the wireframe item on the given image
     * 
     * @param db
     * @param wireframeItemId
     *            To get the wireframe item damages for.
     * @param anImageId
     * @return A list of the {@link PVOWireframeDamage}s found,
     *         or an empty list if there are none.
     */
    public static List<PVOWireframeDamage> getWireframeDamagesByImageId( final SQLiteDatabase db, final long wireframeItemId, long anImageId ) {
        List<PVOWireframeDamage> damages = new ArrayList<PVOWireframeDamage>();
        Cursor cursor = null;

        try {
            cursor = db.query( TABLENAME, ALLCOLUMNS, "WireframeItemID = ? AND ImageID = ?", //$NON-NLS-1$
                new String[] { String.valueOf( wireframeItemId ), String.valueOf( anImageId ) }, null, null, null );

            while( cursor.moveToNext() ) {
                damages.add( getPVOWireframeDamageFromCursor( cursor ) );
            }

        }
        finally {
            if( cursor != null ) {
                cursor.close();
            }
        }

        return damages;
    }
    
    /**
     * Gets all damages associated with the wireframe item
     * 
     * @param db
     * @param wireframeItemId
     *            To get the wireframe item damages for.
     * @param vehicleDamages - pass true for auto inventory items
     * @return A list of the {@link PVOWireframeDamage}s found,
     *         or an empty list if there are none.
     */
    public static List<PVOWireframeDamage> getWireframeDamages( final SQLiteDatabase db, final long wireframeItemId, boolean vehicleDamages ) {
        List<PVOWireframeDamage> damages = new ArrayList<PVOWireframeDamage>();
        
        // The flag column holds the 1 or 0 written by getPVOVehicleValues, so it is matched as the
        // text "1" or "0".
        String booleanValue = vehicleDamages ? "1" : "0"; //$NON-NLS-1$ //$NON-NLS-2$
        
        Cursor cursor = null;

        try {
            cursor = db.query( TABLENAME, ALLCOLUMNS, "WireframeItemID = ? AND VehicleDamage = ?", //$NON-NLS-1$
                new String[] { String.valueOf( wireframeItemId ), booleanValue }, null, null, null );

            while( cursor.moveToNext() ) {
                damages.add( getPVOWireframeDamageFromCursor( cursor ) );
            }

        }
        finally {
            if( cursor != null ) {
                cursor.close();
            }
        }

        return damages;
    }
    
    /**
     * Gets all damages associated with the wireframe item for a location type
     * 
     * @param db
     * @param wireframeItemId
     *            To get the wireframe item damage for.
     * @param locationType
     * @param vehicleDamages - pass true for auto inventory items
     * @return A list of the {@link PVOWireframeDamage}s found,
     *         or an empty list if there are none.
     */
    public static List<PVOWireframeDamage> getWireframeDamagesForLocationType( final SQLiteDatabase db, final long wireframeItemId, int locationType, boolean vehicleDamages ) {
        List<PVOWireframeDamage> damages = new ArrayList<PVOWireframeDamage>();
        
        String booleanValue = vehicleDamages ? "1" : "0"; //$NON-NLS-1$ //$NON-NLS-2$
        
        Cursor cursor = null;

        try {
            // All three filters must match; a damage with the other flag value is excluded even at
            // the same location type.
            cursor = db.query( TABLENAME, ALLCOLUMNS, "WireframeItemID = ? AND LocationType = ? AND VehicleDamage = ?", //$NON-NLS-1$
                new String[] { String.valueOf( wireframeItemId ), String.valueOf( locationType ), booleanValue }, null, null, null );

            while( cursor.moveToNext() ) {
                damages.add( getPVOWireframeDamageFromCursor( cursor ) );
            }

        }
        finally {
            if( cursor != null ) {
                cursor.close();
            }
        }

        return damages;
    }
    
    /**
     * Gets all damages associated with the wireframe item on the given image
     * 
     * @param db
     * @param wireframeItemId
     * @param vehicleDamages - pass true for auto inventory items
     * @param imageId 
     *            To get the wireframe item damage for.
     * @return A list of the {@link PVOWireframeDamage}s found,
     *         or an empty list if there are none.
     */
    public static List<PVOWireframeDamage> getWireframeDamagesForAutoByImageID( final SQLiteDatabase db, final long wireframeItemId, boolean vehicleDamages, int imageId ) {
        List<PVOWireframeDamage> damages = new ArrayList<PVOWireframeDamage>();
        
        String booleanValue = vehicleDamages ? "1" : "0"; //$NON-NLS-1$ //$NON-NLS-2$
        
        Cursor cursor = null;

        try {
            cursor = db.query( TABLENAME, ALLCOLUMNS, "WireframeItemID = ? AND VehicleDamage = ? AND ImageID = ?", //$NON-NLS-1$
                new String[] { String.valueOf( wireframeItemId ), booleanValue, String.valueOf( imageId ) }, null, null, null );

            while( cursor.moveToNext() ) {
                damages.add( getPVOWireframeDamageFromCursor( cursor ) );
            }

        }
        finally {
            if( cursor != null ) {
                cursor.close();
            }
        }

        return damages;
    }

    public static PVOWireframeDamage getPVOWireframeDamageForID( final SQLiteDatabase db, final long wireframeItemId, final int damageID ) {
        Cursor cursor = null;

        // This starts as an empty object, so a missing row yields a blank damage rather than null,
        // and callers cannot test for null to detect absence.
        PVOWireframeDamage damage = new PVOWireframeDamage();

        try {
            // Both the item id and the damage id must match, so a damage id under a different item
            // is not found.
            cursor = db.query( TABLENAME, ALLCOLUMNS, "WireframeItemID = ? AND DamageID = ?", //$NON-NLS-1$
                new String[] { String.valueOf( wireframeItemId ), String.valueOf( damageID ) }, null, null, null );

            // Only the first matching row is used.
            if( cursor.moveToNext() ) {
                damage = getPVOWireframeDamageFromCursor( cursor );

            }

        }
        finally {
            if( cursor != null ) {
                cursor.close();
            }
        }

        return damage;
    }

    public static long savePVOWireframeDamage( final SQLiteDatabase db, PVOWireframeDamage damage ) {

        // A DamageID above zero means the row exists and is updated in place. Zero or below means
        // new, and the database assigns the id on insert. The two branches return different
        // things: the number of rows changed, or the new row id (-1 if the insert fails).
        if( damage.getDamageID() > 0 ) {
            return updatePVOWireframeDamage( db, damage );
        }

        return insertPVOVehicleDamage( db, damage );
    }

    public static PVOWireframeDamage getPVOWireframeDamageFromCursor( final Cursor cursor ) {

        PVOWireframeDamage damage = new PVOWireframeDamage();

        damage.setDamageID( cursor.getInt( COLUMN_DAMAGEID ) );
        damage.setWireframeItemID( cursor.getLong( COLUMN_WIREFRAMEITEMID ) );

        damage.setLocationType( cursor.getInt( COLUMN_LOCATIONTYPE ) );

        damage.setImageID( cursor.getInt( COLUMN_IMAGEID ) );

        damage.setComments( cursor.getString( COLUMN_COMMENTS ) );

        damage.setDamageAlphaCodes( cursor.getString( COLUMN_DAMAGEALPHACODES ) );

        PointF damageLocation = new PointF();

        // The location is stored as two float columns and rebuilt into a new PointF on each read.
        damageLocation.x = cursor.getFloat( COLUMN_DAMAGELOCATIONX );
        damageLocation.y = cursor.getFloat( COLUMN_DAMAGELOCATIONY );

        damage.setDamageLocation( damageLocation );

        // Only a stored value of exactly 1 reads as true; any other value gives false.
        damage.setIsOriginDamage( cursor.getInt( COLUMN_ORIGINDAMAGE ) == 1 );

        damage.setIsAutoInventory( cursor.getInt( COLUMN_VEHICLEDAMAGE ) == 1 );

        return damage;
    }

    public static long insertPVOVehicleDamage( final SQLiteDatabase db, final PVOWireframeDamage damage ) {

        // This returns the new row id, or -1 on failure; SQLiteDatabase.insert reports failure
        // that way rather than throwing.
        final long returnValue = db.insert( TABLENAME, null, getPVOVehicleValues( damage ) );

        return returnValue;
    }

    public static int updatePVOWireframeDamage( final SQLiteDatabase db, final PVOWireframeDamage damage ) {

        // This matches on DamageID alone, unlike getPVOWireframeDamageForID, which also needs the
        // item id. Every column but DamageID is rewritten, WireframeItemID included.
        final int returnValue = db.update( TABLENAME, getPVOVehicleValues( damage ), "DamageID = ?", //$NON-NLS-1$
            new String[] { Long.toString( damage.getDamageID() ) } );

        return returnValue;
    }

    public static void deletePVOWireframeDamage( final SQLiteDatabase db, int damageID ) {

        db.delete( TABLENAME, "DamageID = ?", new String[] { String.valueOf( damageID ) } );
    }

    public static void deletePVOWireframeDamagesForWireframeItemID( final SQLiteDatabase db, long wireframeItemID ) {

        db.delete( TABLENAME, "WireframeItemID = ?", new String[] { String.valueOf( wireframeItemID ) } );
    }
    
    /**
     * This removes only the damages with the given flag and leaves the other kind for the same
     * item in place.
     */
    public static void deletePVOWireframeDamagesForWireframeItemID( final SQLiteDatabase db, long wireframeItemID, boolean vehicleDamages ) {

        db.delete( TABLENAME, "WireframeItemID = ? AND VehicleDamage = ?", //$NON-NLS-1$
            new String[] { String.valueOf( wireframeItemID ), vehicleDamages ? "1" : "0" } ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public static void deleteAllPVOWireframeDamagesForCustomer( final SQLiteDatabase db, long customerID, boolean autoInventory ) {
        String stmt;

        if( autoInventory ) {
            // The item ids come from PVOVehicles here, so in this branch damages are keyed by
            // vehicle id.
            stmt = "DELETE FROM PVOWireframeDamages WHERE WireframeItemID IN(SELECT VehicleID FROM PVOVehicles WHERE CustomerID = " + String.valueOf( customerID ) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        else {
            // Here the ids come from PVOBulkyInventoryItems instead. Which table supplies the ids
            // depends solely on the flag, so the flag must match the kind of item the damages
            // belong to.
            stmt = "DELETE FROM PVOWireframeDamages WHERE WireframeItemID IN(SELECT PVOBulkyInventoryItemID FROM PVOBulkyInventoryItems WHERE CustomerID = " + String.valueOf( customerID ) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        }

        db.execSQL( stmt );

    }

    // Private Methods
    private static ContentValues getPVOVehicleValues( final PVOWireframeDamage damage ) {

        // DamageID is left out, so an insert gets a new id from the database and an update never
        // changes it. getDamageLocation() must not be null.
        final ContentValues values = new ContentValues();

        values.put( COLUMNNAME_WIREFRAMEITEMID, damage.getWireframeItemID() );
        values.put( COLUMNNAME_LOCATIONTYPE, damage.getLocationType() );
        values.put( COLUMNNAME_IMAGEID, damage.getImageID() );
        values.put( COLUMNNAME_COMMENTS, damage.getComments() );
        values.put( COLUMNNAME_DAMAGEALPHACODES, damage.getDamageAlphaCodes() );
        values.put( COLUMNNAME_DAMAGELOCATIONX, damage.getDamageLocation().x );
        values.put( COLUMNNAME_DAMAGELOCATIONY, damage.getDamageLocation().y );
        // Flags go in as 1 or 0, the form the query filters and getPVOWireframeDamageFromCursor
        // expect.
        values.put( COLUMNNAME_ORIGINDAMAGE, damage.isOriginDamage() ? 1 : 0 );
        values.put( COLUMNNAME_VEHICLEDAMAGE, damage.isAutoInventory() ? 1 : 0 );

        return values;
    }

}
