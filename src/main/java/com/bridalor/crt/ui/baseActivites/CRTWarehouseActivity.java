/*
 * Saves and restores inventory counts for the current report. Each quantity field is paired with
 * an item-name constant: updateOrCreateItem looks that name up through CRTItemDAO under
 * report.getId(), updating the row if found and inserting a new CRTItem otherwise, so repeated
 * saves update rather than add rows. setItemText does the reverse, filling a field from a stored
 * row. All of these rely on report having been loaded by CRTUIActivity.onResume and on subclasses
 * binding the public view fields first.
 */
package com.bridalor.crt.ui.baseActivites;

import android.widget.EditText;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bridalor.crt.data.access.CRTItemDAO;
import com.bridalor.crt.data.model.CRTItem;

public abstract class CRTWarehouseActivity extends CRTUIActivity
{
    /**
     * View fields a subclass binds; they are null in this class, so saveBaseItems and the setters
     * must run after binding.
     */
    public EditText atdQty;
    public EditText locksQty;
    public EditText strapsQty;
    public EditText skinSaversQty;
    public EditText furnPadsQty;
    public EditText plywoodQty;
    public EditText beamsQty;
    public EditText trailerNum;
    public EditText misc;
    public FloatingActionButton nextButton;

    /**
     * Saves seven counts in this order; trailerNum, misc and the spare-tire name are not written
     * by this method.
     */
    public void saveBaseItems()
    {
        updateOrCreateItem(FURNITURE_PADS,
                furnPadsQty);

        updateOrCreateItem(SKIN_SAVERS,
                skinSaversQty);

        updateOrCreateItem(LOCKS,
                locksQty);

        updateOrCreateItem(PLYWOOD,
                plywoodQty);

        updateOrCreateItem(BEAMS,
                beamsQty);

        updateOrCreateItem(STRAPS,
                strapsQty);

        updateOrCreateItem(ATD,
                atdQty);
    }

    public void updateOrCreateItem(String description, EditText count)
    {
        int reportId = report.getId();
        // parseInt throws NumberFormatException on blank or non-numeric text, for example an empty
        // plywood field; in saveBaseItems the items before it are already saved and the ones after
        // are skipped.
        int numToSet = Integer.parseInt(getStringFromField(count));
        // Whether this finds a row for this name and report decides between update and insert.
        CRTItem item = CRTItemDAO.getItemByNameAndReportID(this, description, reportId);
        if(item != null)
        {
            item.setCount(numToSet);
            CRTItemDAO.updateItem(this, item);
        }
        else
        {
            item = new CRTItem(description, reportId);
            item.setCount(numToSet);
            CRTItemDAO.insertItem(this, item);
        }
    }

    /**
     * Same update-or-insert as the two-argument form, also storing the source trailer text.
     */
    public void updateOrCreateItem(String description, EditText count, EditText trailerNum)
    {
        int reportId = report.getId();
        int numToSet = Integer.parseInt(getStringFromField(count));
        // Trailer text is stored as typed with no parsing, so a blank value is accepted while a
        // blank count is not.
        String trailerNumStr = getStringFromField(trailerNum);
        CRTItem item = CRTItemDAO.getItemByNameAndReportID(this, description, reportId);
        if(item != null)
        {
            item.setCount(numToSet);
            item.setFromTrailerNum(trailerNumStr);
            CRTItemDAO.updateItem(this, item);
        }
        else
        {
            item = new CRTItem(description, reportId);
            item.setCount(numToSet);
            item.setFromTrailerNum(trailerNumStr);
            CRTItemDAO.insertItem(this, item);
        }
    }

    /**
     * Leaves the field unchanged when no row exists for this name and report.
     */
    public void setItemText(String description, EditText count)
    {
        int reportId = report.getId();
        CRTItem item = CRTItemDAO.getItemByNameAndReportID(this, description, reportId);
        if(item != null)
            count.setText(String.valueOf(item.getCount()));
    }

    /**
     * Fills both count and trailer fields from the stored row, or neither when no row exists.
     */
    public void setItemText(String description, EditText count, EditText trailerNum)
    {
        int reportId = report.getId();
        CRTItem item = CRTItemDAO.getItemByNameAndReportID(this, description, reportId);
        if(item != null)
        {
            count.setText(String.valueOf(item.getCount()));
            trailerNum.setText(item.getFromTrailerNum());
        }
    }
}
