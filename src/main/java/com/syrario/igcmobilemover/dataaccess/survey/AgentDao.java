/*
 * Reads and writes agent records in two SQLite tables: per-customer rows in CustAgents, keyed by
 * CustAgentID, and default rows in DefaultAgents, keyed by AgentId (the agent type). Reads query
 * ALLCOLUMNS and map each row through populateAgent. That method lets populateDefaultAgent fill
 * the eleven columns both tables share, then adds the customer id and the key. saveAgent looks up
 * an existing row by customer and agent type and then inserts or updates, while saveDefaultAgent
 * tries an update first and inserts only when nothing changed. All members are static, so no state
 * is kept between calls, and each query closes its cursor in a finally block.
 */
package com.syrario.igcmobilemover.dataaccess.survey;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.dataaccess.exceptions.NotFoundException;
import com.syrario.igcmobilemover.datamodel.Agent;

import java.util.ArrayList;
import java.util.List;

public class AgentDao {
    /**
     * Per-customer agents; each row carries CustomerId and its own CustAgentID key.
     */
    private static final String       TABLENAME              = "CustAgents";        //$NON-NLS-1$
    /**
     * Defaults with no customer columns; a row is found only by AgentId.
     */
    private static final String       DEFAULT_AGENT_TABLE    = "DefaultAgents";     //$NON-NLS-1$

    public static final String        COLUMNNAME_CONTACT     = "Contact";           //$NON-NLS-1$
    public static final String        COLUMNNAME_AGENTID     = "AgentId";           //$NON-NLS-1$
    public static final String        COLUMNNAME_NAME        = "Name";              //$NON-NLS-1$
    public static final String        COLUMNNAME_ADDRESS     = "Address";           //$NON-NLS-1$
    public static final String        COLUMNNAME_CITY        = "City";              //$NON-NLS-1$
    public static final String        COLUMNNAME_STATE       = "State";             //$NON-NLS-1$
    public static final String        COLUMNNAME_ZIP         = "Zip";               //$NON-NLS-1$
    public static final String        COLUMNNAME_PHONE       = "Phone";             //$NON-NLS-1$
    public static final String        COLUMNNAME_FAX         = "Fax";               //$NON-NLS-1$
    public static final String        COLUMNNAME_EMAIL       = "Email";             //$NON-NLS-1$
    public static final String        COLUMNNAME_CODE        = "Code";              //$NON-NLS-1$
    public static final String        COLUMNNAME_CUSTOMERID  = "CustomerId";        //$NON-NLS-1$
    /**
     * Private because callers address rows by this key only through getAgent and saveAgent.
     */
    private static final String       COLUMNNAME_CUSTAGENTID = "CustAgentID";       //$NON-NLS-1$

    /**
     * These indices are the positions of the names in ALLCOLUMNS, so reordering that array without
     * renumbering these breaks every read; populateDefaultAgent and populateAgent use the bare
     * numbers, not these constants.
     */
    public static final int           COLUMN_CONTACT         = 0;
    public static final int           COLUMN_AGENTID         = 1;
    public static final int           COLUMN_NAME            = 2;
    public static final int           COLUMN_ADDRESS         = 3;
    public static final int           COLUMN_CITY            = 4;
    public static final int           COLUMN_STATE           = 5;
    public static final int           COLUMN_ZIP             = 6;
    public static final int           COLUMN_PHONE           = 7;
    public static final int           COLUMN_FAX             = 8;
    public static final int           COLUMN_EMAIL           = 9;
    public static final int           COLUMN_CODE            = 10;
    public static final int           COLUMN_CUSTOMERID      = 11;
    public static final int           COLUMN_CUSTAGENTID     = 12;

    /**
     * Lowercase "Id" here versus "ID" in the column constant still matches, because SQLite
     * compares identifiers without regard to case.
     */
    private static final String       primaryKeyWhereClause  = "CustAgentId = ?"; //$NON-NLS-1$
    /**
     * The first eleven names follow the same order as DEFAULT_AGENT_TABLE_COLUMNS, and CustomerId
     * and CustAgentID are appended at 11 and 12; populateAgent depends on that shared prefix.
     */
    private static final String[]     ALLCOLUMNS             = new String[] { 
                                                             COLUMNNAME_CONTACT, 
                                                             COLUMNNAME_AGENTID, 
                                                             COLUMNNAME_NAME, 
                                                             COLUMNNAME_ADDRESS, 
                                                             COLUMNNAME_CITY, 
                                                             COLUMNNAME_STATE, 
                                                             COLUMNNAME_ZIP, 
                                                             COLUMNNAME_PHONE, 
                                                             COLUMNNAME_FAX, 
                                                             COLUMNNAME_EMAIL, 
                                                             COLUMNNAME_CODE, 
                                                             COLUMNNAME_CUSTOMERID, 
                                                             COLUMNNAME_CUSTAGENTID, 
                                                            };
    /**
     * Must stay an exact prefix of ALLCOLUMNS, because populateDefaultAgent reads indices 0 to 10
     * from cursors built from either array.
     */
    private static final String[]     DEFAULT_AGENT_TABLE_COLUMNS = new String[] { 
                                                             COLUMNNAME_CONTACT, 
                                                             COLUMNNAME_AGENTID, 
                                                             COLUMNNAME_NAME, 
                                                             COLUMNNAME_ADDRESS, 
                                                             COLUMNNAME_CITY, 
                                                             COLUMNNAME_STATE, 
                                                             COLUMNNAME_ZIP, 
                                                             COLUMNNAME_PHONE, 
                                                             COLUMNNAME_FAX, 
                                                             COLUMNNAME_EMAIL, 
                                                             COLUMNNAME_CODE 
                                                            };

    /**
     * Get the agent with the given CustAgentId.
     * @return May return null if no agent found.
     */
    public static Agent getAgent(final SQLiteDatabase db, final long custAgentID) throws NotFoundException {
        Cursor c = null;
        
        try {
            // The key lookup can match at most one row, so only the first result is mapped, and no
            // match yields null rather than an exception.
            c = db.query( TABLENAME, ALLCOLUMNS, primaryKeyWhereClause, new String[] { Long.toString( custAgentID )}, null, null, null);
            if( c.moveToNext() ) return populateAgent(c);
            else return null;
        } finally {
            // The return value is built before this runs, so the cursor is closed on both the
            // found and the not-found paths, and also when mapping throws.
            if( c != null ) c.close();
        }
    }
    
    
    /**
     * Get list of agents associated with a customer.
     */
    public static List<Agent> getAgents(final SQLiteDatabase db, final long customerId) {
        Cursor c = null;
        try {
            // The last argument is the ORDER BY clause, so callers get agent types in ascending
            // order.
            c = db.query( TABLENAME, ALLCOLUMNS, "CustomerId = ?", new String[] { Long.toString( customerId )}, null, null, "AgentId" ); // Get agents in AgentId order.
            
            // A customer with no agents yields an empty list, never null.
            List<Agent> agents = new ArrayList<>();
            while( c.moveToNext() ) agents.add( populateAgent(c) );
            return agents;
        }
        finally {
            if( c != null ) c.close();
        }
    }


    /**
     * Get the Agent for a customer with an AgentId (or type) Agent.AGENT_MOVING, for example.
     * @return May return null if no agent found.
     */
    public static Agent getAgent(final SQLiteDatabase db, final long aCustomerId, final short aAgentType) {
        Cursor c = null;

        try {
            // If several rows share this customer and type, only the first one the query returns
            // is used.
            c = db.query( TABLENAME, ALLCOLUMNS, "CustomerId = ? AND AgentId = ?", new String[] { Long.toString( aCustomerId ), Short.toString( aAgentType )}, null, null, null);

            if( c.moveToNext() )
                return populateAgent(c);
            else
                return null;
        } finally {
            if( c != null ) c.close();
        }
    }

    public static Agent getDefaultAgent(final SQLiteDatabase db, final short aAgentType) {
        Cursor c = null;

        try {
            // Only the eleven shared columns are read, so the result's customer id and CustAgentId
            // stay at whatever the Agent constructor sets.
            c = db.query( DEFAULT_AGENT_TABLE, DEFAULT_AGENT_TABLE_COLUMNS, "AgentId = ?", new String[] { Short.toString( aAgentType )}, null, null, null);

            if( c.moveToNext() )
                return populateDefaultAgent(c);
            else
                return null;
        } finally {
            if( c != null ) c.close();
        }
    }

    public static long saveAgent(final SQLiteDatabase db, final Agent aAgent) {
        Cursor c = null;

        try {
            // Finds the key of an existing row for the same customer and agent type, so one save
            // per pair updates rather than duplicates.
            String sql = "SELECT " + COLUMNNAME_CUSTAGENTID + " FROM " + TABLENAME + " WHERE " + COLUMNNAME_CUSTOMERID + " = ? AND " + COLUMNNAME_AGENTID + " = ?"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            c = db.rawQuery( sql, new String[] { Long.toString( aAgent.getCustomerId() ), Integer.toString( aAgent.getAgentType() ) } );

            // No match: the new row's id from insertOrThrow is returned, and aAgent's CustAgentId
            // is left unchanged.
            if( c.getCount() == 0 ) {
                return insertAgent( db, aAgent );
            }
            else {
                // With one or more matches, the first row's key is copied into aAgent before the
                // update, so the caller's object ends up holding the stored key.
                c.moveToNext();
                aAgent.setCustAgentId( c.getLong( 0 ) );
                updateAgent( db, aAgent );
                // The update's row count is ignored, and the key just found is returned; both
                // branches thus return a row id.
                return aAgent.getCustAgentId();
            }
        }
        finally {
            if( c != null ) c.close();
        }
    }
    

    /**
     * Update-then-insert works because AgentId is the only filter, e.g. a second save of type 2
     * changes the row that the first save inserted.
     */
    public static void saveDefaultAgent(final SQLiteDatabase db, final Agent aAgent) {

        // Try to update first
        int updateCount = updateDefaultAgent( db, aAgent );

        // If no rows were updated because it did not exist then insert it
        if( updateCount == 0 ) {
            insertDefaultAgent( db, aAgent );
        }
    }

    /**
     * Reads by fixed index, which matches both the DefaultAgents and CustAgents column arrays; a
     * null cursor fails at once with a NullPointerException.
     */
    private static Agent populateDefaultAgent(final Cursor c) {

        if( c == null ) {
            throw new NullPointerException();
        }

        final Agent agent = new Agent();

        agent.setAgentType( c.getInt( 1 ) );

        agent.setName( c.getString( 2 ) );

        agent.setAddress( c.getString( 3 ) );

        agent.setCity( c.getString( 4 ) );

        agent.setState( c.getString( 5 ) );

        agent.setZip( c.getString( 6 ) );

        agent.setPhone( c.getString( 7 ) );

        agent.setFax( c.getString( 8 ) );

        agent.setEmail( c.getString( 9 ) );

        agent.setCode( c.getString( 10 ) );

        // Contact is at index 0, not last, following the column arrays' order.
        agent.setContact( c.getString( 0 ) );

        return agent;

    }

    /**
     * insertOrThrow raises an SQLException on failure instead of returning -1.
     */
    private static long insertDefaultAgent(final SQLiteDatabase db, final Agent aAgent) {
        return db.insertOrThrow( DEFAULT_AGENT_TABLE, null, createDefaultAgentContentValues( aAgent ) );
    }

    private static int updateDefaultAgent(final SQLiteDatabase db, final Agent aAgent) {

        // Returns the number of rows changed; saveDefaultAgent reads 0 as "no row for this type
        // yet".
        return db.update( DEFAULT_AGENT_TABLE, createDefaultAgentContentValues( aAgent ), "AgentId = ?", new String[] { Long.toString( aAgent.getAgentType() ) } );

    }

    private static ContentValues createDefaultAgentContentValues(final Agent aAgent) {

        final ContentValues cv = new ContentValues();
        
        // No CustomerId or CustAgentID is written, since DefaultAgents has neither column.
        cv.put( COLUMNNAME_AGENTID, aAgent.getAgentType());
        cv.put( COLUMNNAME_NAME, aAgent.getName());
        cv.put( COLUMNNAME_ADDRESS, aAgent.getAddress());
        cv.put( COLUMNNAME_CITY, aAgent.getCity());
        cv.put( COLUMNNAME_STATE, aAgent.getState());
        cv.put( COLUMNNAME_ZIP, aAgent.getZip());
        cv.put( COLUMNNAME_PHONE, aAgent.getPhone());
        cv.put( COLUMNNAME_FAX, aAgent.getFax());
        cv.put( COLUMNNAME_EMAIL, aAgent.getEmail());
        cv.put( COLUMNNAME_CODE, aAgent.getCode());
        cv.put( COLUMNNAME_CONTACT, aAgent.getContact());
        
        return cv;
    }
    
    /**
     * The values do not include the CustAgentID.
     */
    private static ContentValues createContentValues(final Agent agent) {

    	final ContentValues cv = new ContentValues();
        
        // CustomerId is written on both insert and update, so an update can move a row to another
        // customer.
        cv.put( COLUMNNAME_CUSTOMERID, agent.getCustomerId());
        cv.put( COLUMNNAME_AGENTID, agent.getAgentType());
        cv.put( COLUMNNAME_NAME, agent.getName());
        cv.put( COLUMNNAME_ADDRESS, agent.getAddress());
        cv.put( COLUMNNAME_CITY, agent.getCity());
        cv.put( COLUMNNAME_STATE, agent.getState());
        cv.put( COLUMNNAME_ZIP, agent.getZip());
        cv.put( COLUMNNAME_PHONE, agent.getPhone());
        cv.put( COLUMNNAME_FAX, agent.getFax());
        cv.put( COLUMNNAME_EMAIL, agent.getEmail());
        cv.put( COLUMNNAME_CODE, agent.getCode());
        cv.put( COLUMNNAME_CONTACT, agent.getContact());
        
        return cv;
    }
    
    private static long insertAgent(final SQLiteDatabase aDB, final Agent aAgent) {

        // Checked here because saveAgent has already used the database before reaching this point.
        if( aDB == null ) {
            throw new NullPointerException( "db can not be null." ); //$NON-NLS-1$
        }

        return aDB.insertOrThrow( TABLENAME, null, createContentValues( aAgent ) );
    }

    private static Agent populateAgent(final Cursor c) {

        if( c == null ) {
            throw new NullPointerException();
        }

        // Relies on ALLCOLUMNS sharing the first eleven positions with the default-agent columns.
        final Agent agent = populateDefaultAgent( c );

        agent.setCustomerId( c.getLong( 11 ) );
        agent.setCustAgentId( c.getLong( 12 ) );

        return agent;

    }

    private static void updateAgent(final SQLiteDatabase aDB, final Agent aAgent) {

        // The key set by saveAgent picks the row; the values carry no key, so the key itself is
        // never rewritten.
        aDB.update( TABLENAME, createContentValues( aAgent ), primaryKeyWhereClause, new String[] { Long.toString( aAgent.getCustAgentId() ) } );
    }
}
