/*
 * Reads report data sections from the PVOReportDataSections table into PVOReportDataSections
 * objects for a given report, signature requirement type, nav item or report section. Each of the
 * three fetch methods selects the same six columns in the same order and copies them by position,
 * so the COLUMN_ index constants and every SELECT list must stay in step. Where columnExists,
 * inherited from BaseDao, finds a Hidden column, both list queries and the count query add a
 * Hidden = 0 filter. pvoNavItemHasReportSections only counts matching rows and reports whether
 * there are any.
 */
package com.syrario.igcmobilemover.dataaccess.pvo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.datamodel.pvo.PVOReportDataSections;

import java.util.ArrayList;
import java.util.List;

public class PVOReportDataSectionsDao extends BaseDao {
    public static final String TABLENAME = "PVOReportDataSections";
    public static final String COLUMNNAME_NAVITEMID = "NavItemId";
    public static final String COLUMNNAME_REPORTID = "ReportId";
    public static final String COLUMNNAME_REPORTSECTIONID = "ReportSectionId";
    public static final String COLUMNNAME_SECTIONNAME = "SectionName";
    public static final String COLUMNNAME_SORTKEY = "SortKey";
    public static final String COLUMNNAME_SIGNATUREID = "SignatureID";


    /**
     * These indices are positions in the SELECT lists below, not in the table itself; reordering a
     * SELECT without changing these would put values into the wrong setters.
     */
    public static final int COLUMN_NAVITEMID = 0;
    public static final int COLUMN_REPORTID = 1;
    public static final int COLUMN_REPORTSECTIONID = 2;
    public static final int COLUMN_SECTIONNAME = 3;
    public static final int COLUMN_SORTKEY = 4;
    public static final int COLUMN_SIGNATUREID = 5;

    /**
     * Retrieve all of a PVOReportDataSections.
     *
     * @param db the database
     * @return all of the PVOReportDataSections of the ReportID and of the SignatureRequirementType.
     */
    public static ArrayList<PVOReportDataSections> getPVOReportDataSections(SQLiteDatabase db, int reportID, int signatureRequirementType) {
        ArrayList<PVOReportDataSections> report = new ArrayList<PVOReportDataSections>();
        String hiddenString = "";
        // The Hidden filter is appended only when the column is present, so the same query runs on
        // schemas with and without it; for example reportID 5 and type 2 give "WHERE ReportID = 5
        // AND SignatureRequirementType = 2 AND Hidden = 0 ORDER BY SortKey".
        if (columnExists(db, TABLENAME, "Hidden")) {
            hiddenString = " AND Hidden = 0";
        }
        // The ids are written into the SQL text as decimal integers, and ORDER BY SortKey makes
        // the list order the section order.
        Cursor cursor = db.rawQuery("SELECT NavItemId, ReportId, ReportSectionId, SectionName, SortKey, SignatureID " +
                "FROM PVOReportDataSections " +
                "WHERE ReportID = " + Integer.toString(reportID) + " AND " +
                "SignatureRequirementType = " + Integer.toString(signatureRequirementType) + hiddenString + " ORDER BY SortKey", null);
        // The finally block closes the cursor even if a getter throws partway through a row.
        try {
            while (cursor.moveToNext()) {
                PVOReportDataSections data = new PVOReportDataSections();
                data.setNavItemId(cursor.getInt(COLUMN_NAVITEMID));
                data.setReportId(cursor.getInt(COLUMN_REPORTID));
                data.setReportSectionId(cursor.getInt(COLUMN_REPORTSECTIONID));
                data.setSectionName(cursor.getString(COLUMN_SECTIONNAME));
                data.setSortKey(cursor.getInt(COLUMN_SORTKEY));
                // SignatureID is read as a string, unlike the integer ids above.
                data.setSignatureID(cursor.getString(COLUMN_SIGNATUREID));
                report.add(data);
            }
        } finally {
            cursor.close();
        }

        return report;
    }

    /**
     * Same mapping as the report overload, filtered by nav item instead; it returns an empty list
     * when nothing matches.
     */
    public static List<PVOReportDataSections> getPVOReportDataSections(SQLiteDatabase db, int navItem) {
        List<PVOReportDataSections> report = new ArrayList<PVOReportDataSections>();
        String hiddenString = "";
        if (columnExists(db, TABLENAME, "Hidden")) {
            hiddenString = " AND Hidden = 0";
        }
        Cursor cursor = db.rawQuery("SELECT NavItemId, ReportId, ReportSectionId, SectionName, SortKey, SignatureID " +
                "FROM PVOReportDataSections " +
                "WHERE NavItemId = " + Integer.toString(navItem) + hiddenString + " ORDER BY SortKey", null);
        try {
            while (cursor.moveToNext()) {
                PVOReportDataSections data = new PVOReportDataSections();
                data.setNavItemId(cursor.getInt(COLUMN_NAVITEMID));
                data.setReportId(cursor.getInt(COLUMN_REPORTID));
                data.setReportSectionId(cursor.getInt(COLUMN_REPORTSECTIONID));
                data.setSectionName(cursor.getString(COLUMN_SECTIONNAME));
                data.setSortKey(cursor.getInt(COLUMN_SORTKEY));
                data.setSignatureID(cursor.getString(COLUMN_SIGNATUREID));
                report.add(data);
            }
        } finally {
            cursor.close();
        }

        return report;
    }

    /**
     * Get the first PVOReportDataSections row for a report and section.
     *
     * @param db the database.
     * @return the matching section, or an empty section if none found.
     */
    public static PVOReportDataSections getPVOReportDataSection(SQLiteDatabase db, int reportID, int reportDataID) {
        // This query has no Hidden filter, so it can return a row that the list queries leave out.
        String query = "SELECT NavItemID, ReportID, ReportSectionID, SectionName, SortKey, SignatureID " +
                "FROM PVOReportDataSections " +
                "WHERE ReportID = " + reportID + " AND ReportSectionID = " + reportDataID + " ORDER BY SortKey ASC";

        Cursor cursor = db.rawQuery("" + query, null);

        // Created before the query so that a miss returns this default object rather than null.
        PVOReportDataSections data = new PVOReportDataSections();

        try {
            // Only the first row is used, which is the lowest SortKey when several sections match.
            if (cursor.moveToNext()) {
                data.setNavItemId(cursor.getInt(COLUMN_NAVITEMID));
                data.setReportId(cursor.getInt(COLUMN_REPORTID));
                data.setReportSectionId(cursor.getInt(COLUMN_REPORTSECTIONID));
                data.setSectionName(cursor.getString(COLUMN_SECTIONNAME));
                data.setSortKey(cursor.getInt(COLUMN_SORTKEY));
                data.setSignatureID(cursor.getString(COLUMN_SIGNATUREID));
            }
        } finally {
            cursor.close();
        }

        return data;
    }

    public static boolean pvoNavItemHasReportSections(SQLiteDatabase db, int const_icon_id) {
        boolean hasSections = false;

        // Returns false without querying when the table or the NavItemID column is absent.
        if (!tableExists(db, TABLENAME) || !columnExists(db, TABLENAME, "NavItemID")) {
            return false;
        }
        String hiddenString = "";
        if (columnExists(db, TABLENAME, "Hidden")) {
            hiddenString = " AND Hidden = 0";
        }
        Cursor cursor = null;
        try {
            // The nav item id is passed as a bound argument rather than placed in the SQL text.
            cursor = db.rawQuery("SELECT COUNT(*) " +
                    "FROM " + TABLENAME + " "
                    + "WHERE NavItemID = ?" + hiddenString, new String[]{String.valueOf(const_icon_id)});
            if (cursor != null && cursor.moveToNext()) {
                // COUNT(*) yields one row, so three matching rows give 3 > 0 and true, and none
                // give false.
                hasSections = cursor.getInt(0) > 0;
            }
        } catch (SQLiteException e) {
            // A failed query is treated as having no sections.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hasSections;
    }
}
