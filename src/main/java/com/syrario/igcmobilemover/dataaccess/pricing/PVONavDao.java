/*
 * Reads navigation items for a vanline from the app's SQLite database and turns them into
 * PVONavItems, each holding a report id, a description and a parsed list of signature ids.
 * getNavItems uses getNavItemsNew when the PVOVanlines_Dynamic table exists and the legacy
 * PVOVanlines query otherwise. In both paths each row can have its description, report id and
 * signatures replaced from PVONavItemsOverride, per vanline and per hauling agent and pricing
 * mode. The e-signature item is kept only when requiresESign finds both that item and a non-empty
 * text for the vanline. Other helpers answer hide checks, compare dotted version strings, list
 * report ids to download and read extra signature lists.
 */
package com.syrario.igcmobilemover.dataaccess.pricing;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.businesslogic.AppFunctionality;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;
import com.syrario.igcmobilemover.businesslogic.BusinessRulesPVO;
import com.syrario.igcmobilemover.dataaccess.BaseDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Customer;
import com.syrario.igcmobilemover.datamodel.Location;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.datamodel.pvo.PVONavItems;

import java.util.ArrayList;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.PricingMode;

/**
 * Nav Items. Stored in the app database are PVO reports. This DAO retrieves the available
 * reports, as well as the signatures required by a given report.
 */
public class PVONavDao extends BaseDao
{
    /**
     * One query is built against PVOVanlines_Dynamic, filtered by vanline, pricing mode, load
     * type, intrastate, driver type, category and brand, and joined by UNION to hauling-agent rows
     * when the driver has an agent code. Each row is then mapped and overridden. Any exception is
     * printed and the list built so far is returned, so a failing query yields a partial or empty
     * list rather than an error.
     */
    public static List<PVONavItems> getNavItemsNew(SQLiteDatabase db, PVODriver driver, int vanlineid, long localCustomerId, int navItemCategoryFilter)
    {
        List<PVONavItems> navItems = new ArrayList<>();
        // With no customer these stay -1, so the COALESCE filters below keep only rows whose
        // PricingMode and LoadType are NULL or -1.
        long loadTypeId = -1;
        short pricingMode = -1;
        // Stays empty when there is no customer, which leaves IntraState unfiltered.
        String intraStateQuery = "";
        String intraStateArg = null;

        if (localCustomerId > 0)
        {
            Customer cust = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), localCustomerId);
            if (cust != null)
            {
                pricingMode = cust.getPricingMode();

                cust.getIsSourcedFromServer();
                loadTypeId = BusinessRulesPVO.getPVOInventoryData(localCustomerId).getLoadType().getloadTypeID();

                Location locationA = BusinessRules.getLocation(MMDatabaseHelper.getSurveyDb(), localCustomerId, 1);
                Location locationB = BusinessRules.getLocation(MMDatabaseHelper.getSurveyDb(), localCustomerId, 3);

                // The customer's type 1 and type 3 locations are compared. If both are in the same
                // non-empty state, for example "TX" and "TX", rows with no IntraState or
                // IntraState "TX" are kept. Otherwise only rows with no IntraState value are kept.
                if (locationA.getState() != null && locationB.getState() != null
                        && locationA.getState().length() > 0 && locationB.getState().length() > 0
                        && locationA.getState().equals(locationB.getState()))
                {
                    intraStateQuery = " AND (vpm.IntraState IS NULL OR vpm.IntraState = ?)";
                    intraStateArg = locationA.getState();
                }
                else
                    intraStateQuery = " AND vpm.IntraState IS NULL";
            }
        }

        // Computed once before the loop, so each row only checks a flag.
        boolean eSignRequired = requiresESign(db, vanlineid);

        String query;
        String haulingAgent = "";

        // An empty hauling agent turns off both the UNION and the hauling-agent overrides further
        // down.
        if (driver != null
                && driver.getHaulingAgent() != null
                && driver.getHaulingAgent().length() > 0)
            haulingAgent = driver.getHaulingAgent();

        Cursor c = null;
        try
        {
            StringBuilder queryBuilder = new StringBuilder();
            List<String> queryArgs = new ArrayList<>();

            // Rows are read by column position later: 0 id, 1 description, 2 report, 3 signatures,
            // 4 notes type, 5 category and 6 category name. This order must not change.
            queryBuilder.append(" SELECT PNI.NavItemID, PNI.NavDescription, PNI.ReportID, PNI.SignatureID, PNI.ReportNotesType, vpm" +
                    ".ItemCategory AS Category, PNC.CategoryName,PNC.SortKey, PNI.SortKey");
            queryBuilder.append(" FROM PVOVanlines_Dynamic vpm ");
            queryBuilder.append(" INNER JOIN PVONavItems PNI ON PNI.NavItemID = vpm.IncludedPVOItem");
            queryBuilder.append(" INNER JOIN PVONavCategories PNC ON PNC.ID = vpm.ItemCategory");
            // VanlineID 0 rows apply to every vanline. The id is an int, so it is appended
            // directly rather than bound.
            queryBuilder.append(" WHERE vpm.VanlineID IN(0,")
                    .append(vanlineid)
                    .append(") ");
            queryBuilder.append(AppFunctionality.disableHiddenReport() ?  " AND vpm.Hidden = 0" : "");
            // Example: with pricing mode 2 this appends "COALESCE(vpm.PricingMode, 2) = 2", which
            // keeps rows whose PricingMode is 2 or NULL.
            queryBuilder.append(" AND COALESCE(vpm.PricingMode, ")
                    .append(pricingMode)
                    .append(") = ")
                    .append(pricingMode);
            queryBuilder.append(" AND COALESCE(vpm.LoadType,")
                    .append(loadTypeId)
                    .append(") = ")
                    .append(loadTypeId)
                    .append(intraStateQuery);
            // Bound arguments must follow the order of the ? placeholders. The intrastate state
            // comes before the hauling agent code because its SQL is appended first.
            if (intraStateArg != null)
                queryArgs.add(intraStateArg);
            if (driver != null)
                queryBuilder.append(" AND PNI.DriverType IN(0,").append(Integer.toString(driver.getDriverType())).append(")");
            // A filter value of 4 leaves categories unrestricted. Any other value keeps only that
            // ItemCategory.
            if(navItemCategoryFilter != 4)
            {
                queryBuilder.append(" AND vpm.ItemCategory = ").append(navItemCategoryFilter);
            }

            // The brand filter applies only when isSirvaFlavor() is true and the Brand column
            // exists. A QPD brand of 1 or 9 keeps brand-0 rows plus that brand. Any other value,
            // including 0 when no customer is found, adds no brand condition.
            if(AppFunctionality.isSirvaFlavor() && columnExists(
                    db, "PVOVanlines_Dynamic", "Brand"))
            {
                Customer qpdCustomer = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), localCustomerId);
                int qpdCompany = qpdCustomer != null ? qpdCustomer.getQpdBrand() : 0;

                if(qpdCompany == 1)
                {
                    queryBuilder.append(" AND vpm.Brand IN (0, 1)");
                }
                else if(qpdCompany == 9)
                {
                    queryBuilder.append(" AND vpm.Brand IN (0, 9)");
                }
            }

            if (haulingAgent.length() > 0)
            {
                // The filters above belong only to the first SELECT. Hauling-agent rows are
                // limited by vanline, agent code and driver type alone, and UNION drops rows that
                // are identical in both parts.
                queryBuilder.append(" UNION SELECT PNI.NavItemID, PNI.NavDescription, PNI.ReportID, PNI.SignatureID, PNI.ReportNotesType, " +
                        "h.ItemCategory AS Category, PNC.CategoryName,PNC.SortKey, PNI.SortKey FROM PVOHaulingAgents h INNER JOIN PVONavItems " +
                        "PNI ON PNI.NavItemID = h.IncludedPVOItem INNER JOIN PVONavCategories PNC ON PNC.ID = h.ItemCategory WHERE h.VanlineID " +
                        "IN(0,")
                        .append(Integer.toString(vanlineid))
                        .append(") AND h.HaulingAgentCode = ?");
                queryArgs.add(haulingAgent);

                // driver is non-null here because haulingAgent can only be non-empty when it came
                // from the driver.
                queryBuilder.append(" AND (PNI.DriverType IN(0,").append(driver.getDriverType()).append("))");
            }

            // Sorting by category keeps each category's rows together, ordered by the item's own
            // SortKey.
            query = queryBuilder.append(" ORDER BY Category, PNI.SortKey").toString();

            // queryArgs may be empty, which gives an empty argument array when there is no
            // intrastate or agent placeholder.
            c = db.rawQuery(query, queryArgs.toArray(new String[0]));
            int lastCategory = 0;
            while (c.moveToNext())
            {
                // Skip the e-signature item unless e-signing is required for this vanline:
                if (c.getInt(0) == 34 && !eSignRequired)
                    continue;

                int currCategory = c.getInt(5);
                if (currCategory != lastCategory)
                {
                    lastCategory = currCategory;
                    PVONavItems ni = new PVONavItems();
                    ni.setNavItemID(-1);
                    ni.setIsCategory(true);
                    ni.setNavDescription(c.getString(6) + " Actions:");
                }

                PVONavItems navItem = new PVONavItems();
                navItem.setNavItemID(c.getInt(0));
                navItem.setNavDescription(c.getString(1));
                navItem.setReportId(c.getInt(2));
                navItem.setItemCategory(c.getInt(5));
                try
                {
                    // SignatureID holds a comma-separated list, so "3, 7" becomes {3, 7}, and NULL
                    // leaves the signature ids unset. Any piece that fails to parse sets {-1}.
                    // That includes an empty string, because "".split(",") yields one empty piece.
                    String[] signatures = c.getString(3) != null ? c.getString(3).split(",") : null;

                    if (signatures != null
                            && signatures.length > 0)
                    {
                        int[] sigs = new int[signatures.length];
                        for (int i = 0; i < signatures.length; i++)
                        {
                            sigs[i] = Integer.parseInt(signatures[i].trim());
                        }

                        navItem.setSignatureIds(sigs);
                    }
                } catch (NumberFormatException ex)
                {
                    navItem.setSignatureIds(new int[]{-1});
                }

                navItem.setReportNoteType(c.getInt(4));

                // A description override is looked up for each row, keyed by item and vanline. A
                // null or empty result keeps the description from the main query.
                String overrideDesc = getStringValueFromQuery(db,
                        "SELECT NavDescription FROM PVONavItemsOverride WHERE NavItemID = ? AND VanlineID = ?",
                        new String[]{String.valueOf(navItem.getNavItemID()), String.valueOf(vanlineid)});
                if (!AndroidUtils.isStringNullOrEmpty(overrideDesc))
                {
                    navItem.setNavDescription(overrideDesc);
                }

                // The agent override needs a hauling agent and a known pricing mode (0 or more).
                // Each matching override row replaces only its non-null columns, so when several
                // rows match, the last one wins for each column.
                if (haulingAgent.length() > 0
                        && pricingMode >= 0)
                {
                    /*
                     * Some more overrides for this pricing mode and this hauling agent:
                     */
                    query = "SELECT NavDescription, ReportID, SignatureID FROM PVONavItemsOverride "
                            + "WHERE HaulingAgentOverrideNavItemID = "
                            + String.valueOf(navItem.getNavItemID())
                            + " AND HaulingAgentCode = ? AND PricingMode = "
                            + Integer.toString((int) pricingMode);
                    Cursor c3 = null;
                    try
                    {
                        c3 = db.rawQuery(query, new String[]{haulingAgent});

                        while (c3.moveToNext())
                        {
                            if (!c3.isNull(0))
                                navItem.setNavDescription(c3.getString(0));

                            if (!c3.isNull(1))
                                navItem.setReportId(c3.getInt(1));

                            if (!c3.isNull(2))
                            {
                                try
                                {
                                    String[] signatures = null;

                                    if (c3.getString(2) != null)
                                        signatures = c3.getString(2).split(",");

                                    if (signatures != null
                                            && signatures.length > 0)
                                    {
                                        int[] sigs = new int[signatures.length];
                                        for (int i = 0; i < signatures.length; i++)
                                        {
                                            sigs[i] = Integer.parseInt(signatures[i].trim());
                                        }

                                        navItem.setSignatureIds(sigs);
                                    }
                                } catch (NumberFormatException ex)
                                {
                                    navItem.setSignatureIds(new int[]{-1});
                                }
                            }
                        }
                    } finally
                    {
                        if (c3 != null)
                            c3.close();
                    }
                }

                // The item is added only after every override has been applied.
                navItems.add(navItem);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
                c.close();
        }

        return navItems;
    }

    /**
     * Returns true only when the Hidden value read for this item and vanline equals 1. For
     * INTERSTATE no PricingMode condition is added, so a row of any pricing mode can decide. An
     * exception is printed and gives false.
     */
    public static boolean getShouldHideForPricingMode(SQLiteDatabase db, PVONavItems navItem, long pricingMode, long vanLineId)
    {
        String query = "SELECT Hidden FROM PVOVanlines_Dynamic WHERE IncludedPVOItem = "
                + String.valueOf(navItem.getNavItemID()) + " AND VanlineID = "
                + String.valueOf(vanLineId);

        if(pricingMode != PricingMode.INTERSTATE)
        {
            query += "  AND PricingMode = " + String.valueOf(pricingMode);
        }

        try
        {
            return getIntValueFromQuery(db, query, null) == 1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only non-hidden rows are checked. A non-empty MinApplicationVersion above "1.1.9" hides the
     * item: "1.2.0" compares as 1, so it is hidden, while "1.1.9" gives 0 and stays shown. A
     * non-numeric part throws inside versionCompare, which is caught here and leaves the item
     * shown.
     */
    public static boolean getShouldHideForMinApplicationVersion(SQLiteDatabase db, PVONavItems navItem, long vanLineId)
    {
        boolean hide = false;

        String query = "SELECT MinApplicationVersion FROM PVOVanlines_Dynamic WHERE IncludedPVOItem = "
                + String.valueOf(navItem.getNavItemID()) + " AND VanlineID = "
                + String.valueOf(vanLineId) + "  AND Hidden = 0";

        try
        {
            String minAppVersion = getStringValueFromQuery(db, query, null);
            if(minAppVersion != null && minAppVersion.length() > 0)
            {
                int version = versionCompare(minAppVersion,"1.1.9");
                if (version > 0)
                    hide = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return hide;
    }



    /**
     * Reads the available nav items from the PVONavItems table, or from the
     * PVOVanlines_Dynamic structure when that table exists.
     *
     * @param db The database to read from.
     * @return The list of available PVO items based on the database configuration.
     */
    public static List<PVONavItems> getNavItems(SQLiteDatabase db, PVODriver driver, int vanlineid, long localCustomerId, int navItemCategoryFilter)
    {
        //If Table exists, use new structure.
        if(tableExists(db, "PVOVanlines_Dynamic"))
        {
            // The dynamic table takes precedence, and the legacy path below runs only on databases
            // without it.
            return getNavItemsNew(db, driver, vanlineid, localCustomerId, navItemCategoryFilter);
        }

        String query;
        String[] queryArgs = null;
        Cursor c = null;

        // The schema is checked once before the loop, so databases without the override column or
        // the hauling-agent table skip those steps instead of failing.
        boolean hasOverrideColumns = columnExists(db, "PVONavItemsOverride", "NavDescription");
        boolean hasHaulingAgentTable = tableExists(db, "PVOHaulingAgents");
        List<PVONavItems> navItems = new ArrayList<>();

        short pricingMode = -1;
        // Stays false when there is no customer. Customers not sourced from the server get the
        // incidentalPropertyONLY conditions, which drop ReportID 26 and NavItemID 56.
        boolean isFromServer = false;

        if (localCustomerId > 0)
        {
            Customer cust = BusinessRules.getCustomer(MMDatabaseHelper.getSurveyDb(), localCustomerId);
            if (cust != null)
            {
                isFromServer = cust.getIsSourcedFromServer();

                pricingMode = cust.getPricingMode();
            }
        }

        // Without a PVONavItems table nothing is queried and an empty list is returned.
        if (tableExists(db, "PVONavItems"))
        {
            boolean eSignRequired = requiresESign(db, vanlineid);
            String incidentalPropertyONLY = " AND PNI.ReportID <> 26"
                    + " AND PNI.NavItemID <> 56 ";

            // This branch selects nine columns from both parts of the UNION and filters by driver
            // type without checking that the column exists. The disableRiderExceptions condition
            // is not applied here.
            if (hasHaulingAgentTable && driver != null
                    && driver.getHaulingAgent() != null
                    && driver.getHaulingAgent().length() > 0)
            {
                query = "SELECT PNI.NavItemID, PNI.NavDescription, PNI.ReportID, PNI.SignatureID, PNI.ReportNotesType, PVL.ItemCategory, PNC" +
                        ".CategoryName,PNC.SortKey, PNI.SortKey FROM PVOVanlines PVL INNER JOIN PVONavItems PNI ON PNI.NavItemID = " +
                        "PVL.IncludedPVOItem INNER JOIN PVONavCategories PNC ON PNC.ID = PVL.ItemCategory WHERE PVL.VanlineID IN (0, "
                        + Integer.toString(vanlineid) + ")  AND (PNI.DriverType IN(0,"
                        + Integer.toString(driver.getDriverType()) + "))";

                // The incidental filter is attached only to the PVOVanlines half, not to the
                // hauling-agent half.
                query += (isFromServer ? "" : incidentalPropertyONLY);

                query += " UNION ";
                query += " SELECT PNI.NavItemID, PNI.NavDescription, PNI.ReportID, PNI.SignatureID, PNI.ReportNotesType, " +
                        "h.ItemCategory, PNC.CategoryName,PNC.SortKey, PNI.SortKey FROM PVOHaulingAgents h "
                        + " INNER JOIN PVONavItems PNI ON PNI.NavItemID = h"
                        + ".IncludedPVOItem INNER JOIN PVONavCategories PNC ON PNC.ID = h.ItemCategory WHERE h.VanlineID IN(0,";

                query += Integer.toString(vanlineid)
                        + ") AND h.HaulingAgentCode = ?";
                queryArgs = new String[]{driver.getHaulingAgent()};

                query += " AND (PNI.DriverType IN(0," + Integer.toString(driver.getDriverType()) + "))";

                query += " ORDER BY PNC.SortKey, PNI.SortKey";
            }
            else
            {
                // This branch selects seven columns. The loop reads only columns 0 to 6, so both
                // query shapes fit it.
                query = "SELECT PNI.NavItemID, PNI.NavDescription, PNI.ReportID, PNI.SignatureID, PNI.ReportNotesType, PVL"
                        + ".ItemCategory, PNC.CategoryName FROM PVOVanlines PVL INNER JOIN PVONavItems PNI ON PNI.NavItemID = PVL" +
                        ".IncludedPVOItem INNER JOIN PVONavCategories PNC ON PNC.ID = PVL.ItemCategory WHERE PVL.VanlineID IN (0, ?)";

                // When disableRiderExceptions() is true, items whose SignatureID is 16 are left
                // out.
                if(AppFunctionality.disableRiderExceptions())
                {
                    query += " AND PNI.SignatureID <> 16";
                }

                // The driver-type filter is used only with a driver and an existing DriverType
                // column. The bound arguments are then the vanline id followed by the driver type,
                // matching the two placeholders.
                boolean filterDriverType = driver != null && columnExists(db, "PVONavItems", "DriverType");
                if (filterDriverType)
                    query += " AND (PNI.DriverType IN(0, ?))";

                query += (isFromServer ? "" : incidentalPropertyONLY) +  " ORDER BY PNC.SortKey, PNI.SortKey";

                queryArgs = filterDriverType
                        ? new String[]{String.valueOf(vanlineid), String.valueOf(driver.getDriverType())}
                        : new String[]{String.valueOf(vanlineid)};
            }

            try
            {
                c = db.rawQuery(
                        query,
                        queryArgs
                );

                // A header item (id -1, isCategory, "<CategoryName> Actions:") is inserted
                // whenever ItemCategory differs from the previous kept row. Starting from 0 gives
                // the first row a header. Categories 2, 2, 5 become header, item, item, header,
                // item. Skipped e-sign rows are checked before this, so a category made up only of
                // skipped rows gets no header.
                int lastCategory = 0;
                while (c.moveToNext())
                {
                    // Skip the e-signature item unless e-signing is required for this vanline:
                    if (c.getInt(0) == 34 && !eSignRequired)
                        continue;

                    int currCategory = c.getInt(5);
                    if (currCategory != lastCategory)
                    {
                        lastCategory = currCategory;
                        PVONavItems ni = new PVONavItems();
                        ni.setNavItemID(-1);
                        ni.setIsCategory(true);
                        ni.setNavDescription(c.getString(6) + " Actions:");
                        navItems.add(ni);
                    }

                    PVONavItems navItem = new PVONavItems();
                    navItem.setNavItemID(c.getInt(0));
                    navItem.setNavDescription(c.getString(1));
                    navItem.setReportId(c.getInt(2));
                    navItem.setItemCategory(c.getInt(5));
                    try
                    {
                        String[] signatures = null;

                        // Parsed the same way as in getNavItemsNew: "3, 7" gives {3, 7}, NULL
                        // leaves the ids unset, and any unparsable piece gives {-1}.
                        if (c.getString(3) != null)
                            signatures = c.getString(3).split(",");

                        if (signatures != null
                                && signatures.length > 0)
                        {
                            int[] sigs = new int[signatures.length];
                            for (int i = 0; i < signatures.length; i++)
                            {
                                sigs[i] = Integer.parseInt(signatures[i].trim());
                            }

                            navItem.setSignatureIds(sigs);
                        }
                    } catch (NumberFormatException ex)
                    {
                        navItem.setSignatureIds(new int[]{-1});
                    }

                    navItem.setReportNoteType(c.getInt(4));

                    // Runs only when PVONavItemsOverride has a NavDescription column. A null or
                    // empty override keeps the original text.
                    if (hasOverrideColumns)
                    {
                        String overrideDesc = getStringValueFromQuery(db,
                                "SELECT NavDescription FROM PVONavItemsOverride WHERE NavItemID = ? AND VanlineID = ?",
                                new String[]{String.valueOf(navItem.getNavItemID()), String.valueOf(vanlineid)});
                        if (!AndroidUtils.isStringNullOrEmpty(overrideDesc))
                        {
                            navItem.setNavDescription(overrideDesc);
                        }
                    }

                    // The same agent and pricing-mode override as in getNavItemsNew, guarded here
                    // by the schema check as well. With several matching rows, the last non-null
                    // value of each column wins.
                    if (driver != null
                            && driver.getHaulingAgent() != null
                            && driver.getHaulingAgent().length() > 0
                            && hasHaulingAgentTable
                            && pricingMode >= 0)
                    {
                        /*
                         * Some more overrides for this pricing mode and this hauling
						 * agent:
						 */
                        query = "SELECT NavDescription, ReportID, SignatureID FROM PVONavItemsOverride "
                                + "WHERE HaulingAgentOverrideNavItemID = "
                                + String.valueOf(navItem.getNavItemID())
                                + " AND HaulingAgentCode = ? AND PricingMode = "
                                + Integer.toString((int) pricingMode);
                        Cursor c3 = null;
                        try
                        {
                            c3 = db.rawQuery(query, new String[]{driver.getHaulingAgent()});

                            while (c3.moveToNext())
                            {
                                if (!c3.isNull(0))
                                    navItem.setNavDescription(c3.getString(0));

                                if (!c3.isNull(1))
                                    navItem.setReportId(c3.getInt(1));

                                if (!c3.isNull(2))
                                {
                                    try
                                    {
                                        String[] signatures = null;

                                        if (c3.getString(2) != null)
                                            signatures = c3.getString(2).split(",");

                                        if (signatures != null
                                                && signatures.length > 0)
                                        {
                                            int[] sigs = new int[signatures.length];
                                            for (int i = 0; i < signatures.length; i++)
                                            {
                                                sigs[i] = Integer.parseInt(signatures[i].trim());
                                            }

                                            navItem.setSignatureIds(sigs);
                                        }
                                    } catch (NumberFormatException ex)
                                    {
                                        navItem.setSignatureIds(new int[]{-1});
                                    }
                                }
                            }
                        } finally
                        {
                            if (c3 != null)
                                c3.close();
                        }
                    }

                    navItems.add(navItem);
                }
            } finally
            {
                if (c != null)
                    c.close();
            }
        }

        return navItems;
    }

    /**
     * Counts rows in the legacy PVOVanlines table for exactly this vanline. VanlineID 0 rows are
     * not included here, unlike in the list queries.
     */
    static public boolean hasNavItem(SQLiteDatabase db, int navItemId, int vanlineid)
    {
        Cursor c = null;
        try
        {
            String query = "SELECT COUNT(*) FROM PVOVanlines PVL "
                    + " INNER JOIN PVONavItems PNI ON PNI.NavItemID = PVL.IncludedPVOItem "
                    + " WHERE PNI.NavItemID = ? AND PVL.VanlineID = ?";
            c = db.rawQuery(query, new String[]{String.valueOf(navItemId), String.valueOf(vanlineid)});
            if (c != null
                    && c.moveToNext()
                    && c.getInt(0) > 0)
                return true;
        } finally
        {
            if (c != null)
                c.close();
        }

        return false;
    }

    /**
     * Both conditions must hold: item 34 is assigned to the vanline in PVOVanlines, and
     * getESignText returns a non-null, non-empty string.
     */
    static public boolean requiresESign(SQLiteDatabase db, int vanlineid)
    {
        if(hasNavItem((db), 34, vanlineid))
        {
            String text = getESignText(db, vanlineid);
            if(!AndroidUtils.isStringNullOrEmpty(text)){
                return true;
            }
        }

        // If no record return false.
        return false;
    }

    /**
     * Returns null when the ESignText column is missing, when there is no row for the vanline, or
     * when the query throws SQLiteException. Otherwise it returns the text from the first row.
     */
    static public String getESignText(SQLiteDatabase db, int vanlineId)
    {
        boolean dbHasESignTextColumn = columnExists(db, "PVOESign", "ESignText");
        if (!dbHasESignTextColumn) {
            return null;
        }

        String eSignText = null;
        Cursor cursor = null;
        try
        {
            String query = "SELECT ESignText FROM PVOESign WHERE VanlineID = ?";
            cursor = db.rawQuery(query, new String[]{String.valueOf(vanlineId)});
            if (cursor != null && cursor.moveToNext())
            {
                eSignText = cursor.getString(0);
            }
        }
        catch (SQLiteException sqle)
        {
            eSignText = null;
        }
        finally {
            if (cursor != null) cursor.close();
        }
        return eSignText;
    }

    /**
     * Returns -1, 0 or 1. Parts are compared as text until one differs, and the differing parts
     * are then compared as integers, so "1.2" against "1.10" gives -1. When one string runs out
     * first, the longer wins, so "1.2" against "1.2.0" gives -1. "1.02" against "1.2" gives 0,
     * because the two parts differ as text but parse to the same number. A non-numeric differing
     * part throws NumberFormatException.
     */
    static public Integer versionCompare(String str1, String str2)//Compares dotted version strings
    {
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        int i = 0;
        // set index to first non-equal ordinal or length of shortest version string
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i]))
        {
            i++;
        }
        // compare first non-equal ordinal number
        if (i < vals1.length && i < vals2.length)
        {
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff);
        }
        else
        {
            // the strings are equal or one string is a substring of the other
            // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
            return Integer.signum(vals1.length - vals2.length);
        }
    }

    /**
     * DISTINCT covers both reportid and navdescription, so one report id can be listed more than
     * once when its descriptions differ. Only non-hidden rows with ReportID above 0 for this
     * vanline or vanline 0 are included. If reading the cursor throws, it is not closed.
     */
    public static List<Integer> getReportIdsForDownload(SQLiteDatabase database, int vanlineId)
    {
        List<Integer> reportCodes = new ArrayList<>();
        Cursor c = database.rawQuery("Select DISTINCT(reportid), navdescription FROM PVONavItems pni INNER JOIN  PVOVanlines_Dynamic pvd ON " +
                "pni" +
                ".navitemid = pvd.includedpvoitem WHERE VanlineID IN (0, " +
                vanlineId +") AND Hidden = 0 AND ReportID > 0", null);
        while(c.moveToNext())
        {
            reportCodes.add(c.getInt(0));
        }
        c.close();

        return reportCodes;
    }

    /**
     * Never returns null. With no matching row it returns a fresh PVONavItems with nothing set,
     * and with several it uses the first. A malformed signature list throws from the helper, after
     * the finally block has closed the cursor.
     */
    public static PVONavItems getNavItemForReportId(SQLiteDatabase db, int reportId)
    {
        PVONavItems navItem = new PVONavItems();
        String query;
        Cursor c = null;
        query = "SELECT NavItemID, NavDescription, ReportID, SignatureID, ReportNotesType FROM PVONavItems WHERE ReportID = " + reportId;
        c = db.rawQuery(query, null);

        try
        {
            if(c.moveToNext())
            {
                navItem.setNavItemID(c.getInt(0));
                navItem.setNavDescription(c.getString(1));
                navItem.setReportId(c.getInt(2));


                setSignatureIdsOnNavItem(navItem, c, 3);

                navItem.setReportNoteType(c.getInt(4));
            }
        }
        finally
        {
            c.close();
        }
        return navItem;
    }

    /**
     * Splits the comma-separated column into trimmed ints, so "4,9" gives {4, 9}. NULL leaves the
     * ids unset. Unlike the inline copies above, a NumberFormatException is not caught and reaches
     * the caller.
     */
    private static void setSignatureIdsOnNavItem(PVONavItems navItem, Cursor c, int columnToGet)
    {
        String[] signatures = null;

        if (c.getString(columnToGet) != null)
            signatures = c.getString(columnToGet).split(",");

        if (signatures != null
                && signatures.length > 0)
        {
            int[] sigs = new int[signatures.length];
            for (int i = 0; i < signatures.length; i++)
            {
                sigs[i] = Integer.parseInt(signatures[i].trim());
            }

            navItem.setSignatureIds(sigs);
        }
    }

    /**
     * The vanline comes from MMApplication.getVanlineID() rather than from a parameter. SQL TRIM
     * strips only the ends of the whole string, so each entry is parsed as it stands. "3,7" gives
     * {3, 7}, but "3, 7" fails on " 7" and returns null. The result is also null when there is no
     * row, the value is empty, or the query throws SQLiteException.
     */
    public static int[] getAdditionalNavItemSignatures(SQLiteDatabase db, int navItemId)
    {
        int[] signatures = null;

        String query = "SELECT TRIM(AdditionalSignatures) FROM PVOVanlines_Dynamic WHERE IncludedPVOItem = "
                + Integer.toString(navItemId) + " AND VanlineID = " + MMApplication.getVanlineID();
        Cursor c = null;
        try
        {
            c = db.rawQuery(query, null);

            String sigStr = null;
            if (c.moveToNext())
            {
                sigStr = c.getString(0);
            }

            if (!AndroidUtils.isStringNullOrEmpty(sigStr))
            {
                String[] vals = sigStr.split(",");

                signatures = new int[vals.length];
                for (int i = 0; i < vals.length; i++)
                {
                    try
                    {
                        signatures[i] = Integer.parseInt(vals[i]);
                    }
                    catch (NumberFormatException nfe)
                    {
                        // Malformed signature list:
                        signatures = null;
                        break;
                    }
                }
            }
        }
        catch (SQLiteException sqle)
        {
            // No signatures available.
        }
        finally
        {
            if (c != null) c.close();
        }

        return signatures;
    }
}
