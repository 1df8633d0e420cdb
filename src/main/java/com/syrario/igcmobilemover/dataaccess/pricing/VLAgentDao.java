/*
 * Reads and writes van line agent rows in the pricing database and turns each row into an Agent
 * through one shared mapper. Every row query projects ALLCOLUMNS, so cursor columns line up with
 * the COLUMN_ index constants that both the mapper and the value builder rely on. Lookups go by
 * van line and ID, by ID alone, by agent code or by state, and rows are ordered by name. Writes
 * only ever insert, one method clears the whole table, and the code lookup closes the database it
 * is given.
 */
package com.syrario.igcmobilemover.dataaccess.pricing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrario.igcmobilemover.datamodel.Agent;

import java.util.ArrayList;
import java.util.List;

public class VLAgentDao {

  private static final String TABLENAME = "VanLineAgents";
  
  public static final String COLUMNNAME_ID = "ID";
  public static final String COLUMNNAME_NAME = "Name";
  public static final String COLUMNNAME_ADDRESS = "Address";
  public static final String COLUMNNAME_CITY = "City";
  public static final String COLUMNNAME_STATE = "State";
  public static final String COLUMNNAME_ZIP = "Zip";
  public static final String COLUMNNAME_PHONE = "Phone";
  public static final String COLUMNNAME_FAX = "Fax";
  public static final String COLUMNNAME_EMAIL = "Email";
  public static final String COLUMNNAME_CODE = "Code";
  public static final String COLUMNNAME_VANLINEID = "VanLineID";
  
  /**
   * Projection for every row query. Its order must match the COLUMN_ constants below, because
   * populateAgent reads by position and createContentValues looks up column names by those same
   * indexes.
   */
  private static final String[] ALLCOLUMNS = new String[] {
    COLUMNNAME_ID,
    COLUMNNAME_NAME,
    COLUMNNAME_ADDRESS,
    COLUMNNAME_CITY,
    COLUMNNAME_STATE,
    COLUMNNAME_ZIP,
    COLUMNNAME_PHONE,
    COLUMNNAME_FAX,
    COLUMNNAME_EMAIL,
    COLUMNNAME_CODE,
    COLUMNNAME_VANLINEID
  };  
  
  /**
   * Positions into ALLCOLUMNS and into cursors built from it. Changing one side without the other
   * mismatches fields: swapping CITY and STATE here would store each value in the other column.
   */
  public static final int COLUMN_ID = 0;
  public static final int COLUMN_NAME = 1;  
  public static final int COLUMN_ADDRESS = 2;
  public static final int COLUMN_CITY  = 3;
  public static final int COLUMN_STATE = 4;
  public static final int COLUMN_ZIP = 5; 
  public static final int COLUMN_PHONE = 6;  
  public static final int COLUMN_FAX = 7;
  public static final int COLUMN_EMAIL = 8;   
  public static final int COLUMN_CODE = 9;
  public static final int COLUMN_VANLINEID = 10;
    
  public static Agent getVLAgent(SQLiteDatabase db, int vanLineId, long id) {
    
    // Filters on both the van line and the agent ID. Ordering by name only decides which row is
    // read when more than one matches.
    Cursor agentCursor  = db.query(TABLENAME, ALLCOLUMNS, "VanLineID = ? AND ID = ?", new String[] {Integer.toString(vanLineId), Long.toString(id)}, null, null, COLUMNNAME_NAME);
    try {      
      agentCursor.moveToNext();
      return populateAgent(agentCursor);
      
    } finally {
      agentCursor.close();
    }
  }
  
  public static Agent getVLAgent(SQLiteDatabase db, long id) {
    
    // Same lookup as above, but without the van line filter, so an ID from any van line is found.
    Cursor agentCursor  = db.query(TABLENAME, ALLCOLUMNS, "ID = ?", new String[] {Long.toString(id)}, null, null, COLUMNNAME_NAME);
    try {      
      agentCursor.moveToNext();
      return populateAgent(agentCursor);
      
    } finally {
      agentCursor.close();
    }
  }
  
  public static Agent getVLAgent(Context c, String agentCode) {
    // Opens a new readable database from the helper. The overload it calls closes that database,
    // so nothing opened here stays open.
    return getVLAgent(new PricingDatabaseHelper(c).getReadableDatabase(), agentCode);
  }
  
  // Closes the given database when done.
  public static Agent getVLAgent(SQLiteDatabase db, String agentCode) {
    Cursor agentCursor  = db.query(TABLENAME, ALLCOLUMNS, "Code = ?", new String[] {agentCode}, null, null, COLUMNNAME_NAME);
    try {      
      // An unknown code gives null instead of an agent.
      if (agentCursor.moveToNext()) {
        return populateAgent(agentCursor);
      }
      else {
        return null;
      }
    } finally {
      agentCursor.close();
      // This runs even when no row matches, so a caller that passes a shared handle cannot use it
      // after this call.
      db.close();
    }
  }
  
  public static List<Agent> getVLAgentsByState(SQLiteDatabase db, int vanLineId, String state) {    
    List<Agent> agents = null;
    Cursor agentCursor  = db.query(TABLENAME, ALLCOLUMNS, "VanLineID = ? AND State = ?", new String[] {Integer.toString(vanLineId), state}, null, null, COLUMNNAME_NAME);
    
    try {
      // No match gives an empty list rather than null.
      agents = new ArrayList<Agent>();
      while (agentCursor.moveToNext()) {
        agents.add(populateAgent(agentCursor));
      }
      
    } finally {
      agentCursor.close();
    }
    
    return agents;
  }
  
  public static List<Agent> getVLAgentsByState(SQLiteDatabase db, String state) {
    
    List<Agent> agents = null;
    // Same as the van line version, but across all van lines.
    Cursor agentCursor  = db.query(TABLENAME, ALLCOLUMNS, "State = ?", new String[] {state}, null, null, COLUMNNAME_NAME);
    
    try {
      agents = new ArrayList<Agent>();
      while (agentCursor.moveToNext()) {
        agents.add(populateAgent(agentCursor));
      }
    } finally {
      agentCursor.close();
    }
    
    return agents;
  }
  
  public static List<String> getVLAgentStateList(SQLiteDatabase db) {    
    List<String> agentStates = new ArrayList<String>();
    // COALESCE turns a null state into two spaces. Agents without a state therefore collapse into
    // a single blank entry under DISTINCT instead of producing a null string.
    Cursor stateCursor = db.query(TABLENAME, new String[] {"DISTINCT COALESCE(state, '  ')"}, null, null, null, null, "STATE");
    try {
      while (stateCursor.moveToNext()) {
        agentStates.add(stateCursor.getString(0));
      }
    } finally {
      stateCursor.close();
    }
    
    return agentStates;
  }
  
  
  public static void deleteAllVanLineAgents(SQLiteDatabase db) {
    // A null where clause removes every row. The empty argument array binds nothing.
    db.delete(TABLENAME, null, new String[0]);
  }
  
  public static void saveAgent(SQLiteDatabase db, Agent a) {
    // Always inserts and never updates, so saving the same agent twice writes two rows unless a
    // table constraint refuses it. In that case insertOrThrow raises an SQLException.
    insertAgent(db, a);
  }
  
  private static ContentValues createContentValues(Agent agent) 
  { 
    // The ID column is not written, so its value is left to the database.
    ContentValues values = new ContentValues();
    values.put(ALLCOLUMNS[COLUMN_NAME], agent.getName());
    values.put(ALLCOLUMNS[COLUMN_ADDRESS], agent.getAddress());                
    values.put(ALLCOLUMNS[COLUMN_CITY], agent.getCity());
    values.put(ALLCOLUMNS[COLUMN_STATE], agent.getState());
    values.put(ALLCOLUMNS[COLUMN_ZIP], agent.getZip());
    values.put(ALLCOLUMNS[COLUMN_PHONE], agent.getPhone());
    values.put(ALLCOLUMNS[COLUMN_FAX], agent.getFax());
    values.put(ALLCOLUMNS[COLUMN_EMAIL], agent.getEmail());
    values.put(ALLCOLUMNS[COLUMN_CODE], agent.getCode());
    values.put(ALLCOLUMNS[COLUMN_VANLINEID], agent.getVanlineId());    
    return values; 
  }
  
  private static long insertAgent(SQLiteDatabase db, Agent c) {
    return db.insertOrThrow(TABLENAME, null, createContentValues(c));
  }
  
  private static Agent populateAgent(Cursor agentCursor) {
    // Reads by position, so the cursor must come from a query that projects ALLCOLUMNS in order.
    Agent a = new Agent();
    
    a.setAgentType(agentCursor.getInt(COLUMN_ID));
    a.setName(agentCursor.getString(COLUMN_NAME));
    a.setAddress(agentCursor.getString(COLUMN_ADDRESS));
    a.setCity(agentCursor.getString(COLUMN_CITY));
    a.setState(agentCursor.getString(COLUMN_STATE));
    a.setZip(agentCursor.getString(COLUMN_ZIP));
    a.setPhone(agentCursor.getString(COLUMN_PHONE));
    a.setFax(agentCursor.getString(COLUMN_FAX));
    a.setEmail(agentCursor.getString(COLUMN_EMAIL));
    a.setCode(agentCursor.getString(COLUMN_CODE));
    a.setVanlineId(agentCursor.getInt(COLUMN_VANLINEID));
    
    return a;
  }

  public static int getVLAgentsCount(SQLiteDatabase db) {
    // COUNT(*) always yields exactly one row, so the first moveToNext lands on it and an empty
    // table reads as 0.
    Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM VanLineAgents", null);

    try{
      cursor.moveToNext();
      return cursor.getInt(0);
    } finally {
      cursor.close();
    }
  }    
}
