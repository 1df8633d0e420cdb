/*
 * Turns a SIRVA document list in JSON into document library entries for one customer. It starts
 * from the entries already stored for that customer and appends one new entry for each page ID not
 * yet present. Items with any exceptions get no entries, and any malformed item makes the whole
 * result null. New entries are returned but are not saved here.
 */
package com.syrario.igcmobilemover.businesslogic.SIRVASpecificClasses;

import com.syrario.igcmobilemover.dataaccess.survey.DocumentLibraryDao;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.DocLibraryEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.syrario.igcmobilemover.datamodel.DocEntryType;

public class SirvaParser {


    public static List<DocLibraryEntry> getSirvaDocListFromJSON(JSONArray jsonArray, long customerId) {

        // entry type 2 is a SIRVA document library entry
        List<DocLibraryEntry> existingEntries = DocumentLibraryDao.getDocLibraryEntries(MMDatabaseHelper.getSurveyDb(), DocEntryType.SIRVA, customerId);

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject json_data = jsonArray.getJSONObject(i);

                List<String> exceptions;

                JSONArray jsonExceptions = json_data.getJSONArray("exceptions");
                // A non-empty exceptions array means no entries are made for the item; its
                // messages are only collected into a local list.
                if (jsonExceptions.length() > 0) {
                    exceptions = new ArrayList<>();
                    for (int j = 0; j < jsonExceptions.length(); j++) {
                        exceptions.add(jsonExceptions.getString(j));
                    }
                } else {
                    List<String> pageIdList;

                    // Get page IDs of pages having to be downloaded separately
                    JSONArray pageIdsArr = json_data.getJSONArray("PageIds");

                    pageIdList = new ArrayList<>();
                    for (int j = 0; j < pageIdsArr.length(); j++) {
                        pageIdList.add(pageIdsArr.getString(j));
                    }
                    for(int p = 0; p < pageIdList.size(); p++) {
                        String pageId = pageIdList.get(p);

                        //only create a new doc library entry for page IDs that don't already have one in the list.
                        if (!entryAlreadyExists(existingEntries, pageId)) {

                            DocLibraryEntry sirvaReportToDl = new DocLibraryEntry();
                            sirvaReportToDl.setCustomerID(customerId);
                            sirvaReportToDl.setDocEntryType(DocEntryType.SIRVA);
                            // Type, Title and Date are required. A missing key throws, and the
                            // catch below then returns null for the whole call, dropping entries
                            // built for earlier items.
                            sirvaReportToDl.setSirvaDocType(json_data.getString("Type"));
                            sirvaReportToDl.setDocName(json_data.getString("Title"));
                            sirvaReportToDl.setSirvaDateUploaded(json_data.getString("Date"));
                            sirvaReportToDl.setSirvaPageID(pageId);
                            // The page number is the 1-based position in this item's PageIds, so
                            // the third ID gets 3.
                            sirvaReportToDl.setSirvaPageNumber(p+1);

                            //add the new entry to the list of existing entries so that
                            //we don't add duplicates to the list.
                            existingEntries.add(sirvaReportToDl);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return existingEntries;
    }

    /**
     * Scans the list linearly by page ID. Entries without a page ID never match, and an empty list
     * gives false.
     */
    private static boolean entryAlreadyExists(List<DocLibraryEntry> entriesToCheck, String pageIdToCheck) throws JSONException {

        if (!entriesToCheck.isEmpty()) {
            for (DocLibraryEntry entry : entriesToCheck) {
                String pageId = entry.getSirvaPageID();
                if (pageId != null && pageId.equals(pageIdToCheck)) {
                    return true;
                }
            }
        }
        return false;
    }
}
