/*
 * Lays out a table-like block of a printed report: cells define the columns from left to right,
 * and colsWithVals supplies each column's row values, keyed by cell name. A row's height comes
 * from loading that row's text into the shared Cell objects, so a row must be measured by
 * rowHeight before it is drawn. drawSection draws rows starting at resumeRow until space runs out
 * or a forced break row is reached. It advances resumeRow so a later call continues with the next
 * row, and drawBorders then frames what was drawn and gives the result code.
 */
package com.syrario.igcmobilemover.print;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class Section {

    /**
     * Column templates in left-to-right order; each one is reused for every row, and its text is
     * overwritten for each row.
     */
    ArrayList<Cell> cells = new ArrayList<Cell>();
    /**
     * Maps a column name to its row values; columns may differ in length, and the longest one sets
     * the row count.
     */
    HashMap<String, ArrayList<String>> colsWithVals = new HashMap<String, ArrayList<String>>();
    /**
     * x position of the last draw that had an explicit position; it is reused when drawSection
     * gets -1.
     */
    int myXPosition;
    /**
     * Index of the first row not yet drawn; drawing starts here, and the value is kept between
     * calls.
     */
    int resumeRow = 0;
    /**
     * resumeRow as it was when the latest drawSection call began.
     */
    int prevResumeRow = 0;
    boolean forcePageBreakAfterSection = false;
    /**
     * Template copied by duplicateLastCell; null until addCell or duplicateLastCell sets it.
     */
    Cell lastCell = null;
    private EnumSet<Cell.Border> borderType = EnumSet.of(Cell.Border.NONE);
    /**
     * Row indexes after which drawSection stops and reports a page break.
     */
    private ArrayList<Integer> forcePageBreakAfterRow = new ArrayList<Integer>();

    public void setBorderType(final EnumSet<Cell.Border> _borderType) {
        this.borderType = _borderType;
    }

    public EnumSet<Cell.Border> getBorderType() {
        return this.borderType;
    }

    public int rowCount() {
        if (this.colsWithVals.size() == 0) {
            return 0;
        }
        int count = 0;
        for (final Map.Entry<String, ArrayList<String>> s : this.colsWithVals.entrySet()) {
            final ArrayList<String> rows = s.getValue();
            if (rows.size() > count) {
                count = rows.size();
            }
        }
        return count;
    }

    public void insertPageBreakAfterCurrentRow() {
        // Uses the last row added so far, so call it after filling that row's values; with no
        // values it stores -1, which matches no drawn row.
        final int currentRow = this.rowCount() - 1;
        if (this.forcePageBreakAfterRow == null) {
            this.forcePageBreakAfterRow = new ArrayList<Integer>();
        }
        if (!this.forcePageBreakAfterRow.contains(currentRow)) {
            this.forcePageBreakAfterRow.add(currentRow);
        }
    }

    public boolean rowWasPageBreakRow(final int row) {
        return this.forcePageBreakAfterRow != null && this.forcePageBreakAfterRow.contains(row);
    }

    public int rowHeight(final int row) {
        int rowHeight = 0;
        for (int i = 0; i < this.cells.size(); i++) {
            final Cell c = this.cells.get(i);
            final ArrayList<String> cellValues = this.getValuesByName(c.getCellName());
            // A column shorter than row leaves the cell's previous text in place for measuring.
            if (row < cellValues.size()) {
                String cellVal = cellValues.get(row);
                if (cellVal == null) {
                    cellVal = "";
                }

                // values wrapped in [lt]...[/lt] are drawn with a line through
                if (cellVal.startsWith("[lt]") && cellVal.endsWith("[/lt]")) {
                    cellVal = cellVal.replace("[lt]", "").replace("[/lt]", "");
                    c.setOneCellLineThrough(true);
                } else {
                    c.setOneCellLineThrough(false);
                }

                // The text set here is what drawSection draws, since it calls rowHeight just
                // before drawing each row.
                c.setCellText(cellVal);

            }
            // Text height plus padding and border padding on both sides, for example text 12,
            // padding 2 and border 1 give 18; the tallest cell sets the row height.
            final int tempHeight = c.getTextHeight() + c.getCellPadding() * 2 + c.getBorderPadding() * 2;
            if (tempHeight > rowHeight) {
                rowHeight = tempHeight;
            }
        }
        return rowHeight;
    }

    public int getSectionHeight() {
        final int numRows = this.rowCount();
        int sectionHeight = 0;

        // Counts only rows still to draw, so after a partial draw it gives the height of the rest.
        for (int i = this.resumeRow; i < numRows; i++) {
            sectionHeight += this.rowHeight(i);
        }

        return sectionHeight;
    }

    /**
     * Returns the stored list itself, or a new empty list when no column has this name.
     */
    public ArrayList<String> getValuesByName(final String name) {
        ArrayList<String> mapValues = new ArrayList<String>();

        for (final Map.Entry<String, ArrayList<String>> s : this.colsWithVals.entrySet()) {

            if (s.getKey().equals(name)) {

                mapValues = s.getValue();
            }

        }

        return mapValues;
    }

    public void addCell(final Cell _cell) {
        this.lastCell = _cell;

        this.cells.add(_cell);

    }

    public void addColsWithVals(final String key, final ArrayList<String> _value) {
        this.colsWithVals.put(key, _value);
    }

    /**
     * Returns the drawn height when every remaining row fits, or -1 when the next row does not
     * fit. It returns -2 at a forced page break, or after a complete section marked
     * forcePageBreakAfterSection. Example: heights 20, 30 and 25 with 60 remaining draw rows 0 and
     * 1. Row 2 stops the loop because 25 > 10, so the call returns -1 and leaves resumeRow at 2.
     */
    public int drawSection(final PDFWriter writer, final int _previousLayerBottom, final int _fixedPosition, final int sectionRemainingLegacy) {

        boolean needToAdjustResumeRow = false;
        int startX, startY;
        Cell drawCell = new Cell();
        int drawX;
        int totalSectionHeight = 0;

        int sectionRemaining = sectionRemainingLegacy;
        // -1 means reuse the previous x position and restore the resume row afterwards
        if (_fixedPosition == -1) {
            needToAdjustResumeRow = true;
        }
        if(needToAdjustResumeRow) {
            startX = this.myXPosition;
        } else {
            this.myXPosition = _fixedPosition;
            startX = _fixedPosition;
        }
        startY = _previousLayerBottom;
        drawX = startX;
        final int numRows = this.rowCount();
        // Saved so that a call with position -1 can restore both resume markers once it finishes.
        final int origResumeRow = this.prevResumeRow;
        this.prevResumeRow = this.resumeRow;
        int i = this.resumeRow;
        while (i < numRows) {
            final int height = this.rowHeight(i);
            // A row is never split; the rows drawn so far are framed, and the rest wait for the
            // next call.
            if (height > sectionRemaining) {
                return this.drawBorders(false, totalSectionHeight, writer, drawCell, startY, drawX, _previousLayerBottom, startX);
            }
            totalSectionHeight += height;
            sectionRemaining -= height;
            // startY advances before the cells are drawn, so each cell gets the y of the row's
            // bottom edge.
            startY += height;
            drawX = startX;
            for (int j = 0; j < this.cells.size(); j++) {
                drawCell = this.cells.get(j);

                drawCell.draw(writer, drawX, startY, height);
                drawX += drawCell.getCellWidth();
            }
            // resumeRow still equals i here, so this tests the row just drawn.
            if (this.forcePageBreakAfterRow != null && this.forcePageBreakAfterRow.contains(this.resumeRow)) {
                this.resumeRow++;
                // The frame is stretched by the unused space so it reaches the bottom of the
                // available area.
                this.drawBorders(false, totalSectionHeight + sectionRemaining, writer, drawCell, startY + sectionRemaining,
                        drawX, _previousLayerBottom, startX);
                return -2;
            }
            this.resumeRow++;
            i++;
        }
        // Only a complete pass restores the markers; the early returns keep the advanced
        // resumeRow.
        if (needToAdjustResumeRow) {
            this.resumeRow = this.prevResumeRow;
            this.prevResumeRow = origResumeRow;
        }
        return this.drawBorders(true, totalSectionHeight, writer, drawCell, startY, drawX, _previousLayerBottom, startX);

    }

    /**
     * drawX is the right edge after the last drawn row's cells and startY is that row's bottom, so
     * with no rows drawn the frame has zero width and height.
     */
    public int drawBorders(final boolean isSectionComplete, final int totalSectionHeight, final PDFWriter writer, final Cell drawCell, final int startY,
            final int drawX, final int _previousLayerBottom, final int _fixedPosition) {
        //draw borders
        if (this.borderType.contains(Cell.Border.ALL)) {
            // ALL takes precedence over the single-side flags and draws one rectangle.
            writer.addRectangle(_fixedPosition, ReportHelper.convertYPosition(writer, startY), drawX - _fixedPosition, totalSectionHeight);
        } else {
            if (this.borderType.contains(Cell.Border.RIGHT)) {
                writer.addLine(drawX, ReportHelper.convertYPosition(writer, _previousLayerBottom), drawX, ReportHelper.convertYPosition(writer, startY));
            }
            if (this.borderType.contains(Cell.Border.LEFT)) {
                writer.addLine(_fixedPosition, ReportHelper.convertYPosition(writer, _previousLayerBottom), _fixedPosition, ReportHelper.convertYPosition(writer, startY));
            }
            if (this.borderType.contains(Cell.Border.TOP)) {
                writer.addLine(_fixedPosition, ReportHelper.convertYPosition(writer, _previousLayerBottom), drawX, ReportHelper.convertYPosition(writer,
                        _previousLayerBottom));
            }
            if (this.borderType.contains(Cell.Border.BOTTOM)) {
                writer.addLine(_fixedPosition, ReportHelper.convertYPosition(writer, startY), drawX, ReportHelper.convertYPosition(writer, startY));
            }
        }
        if (this.borderType.contains(Cell.Border.NONE)) {
        }
        // A page break request replaces the height as the return value, but only once all rows are
        // drawn.
        if (this.forcePageBreakAfterSection && isSectionComplete) {
            return -2;
        }

        if (!isSectionComplete) {
            return -1;
        }
        return totalSectionHeight;
    }

    /**
     * Each overload takes the missing attribute from lastCell, so a cell must have been added
     * first.
     */
    public void duplicateLastCell(final String _cellName, final int _xPosition) {
        this.duplicateLastCell(_cellName, _xPosition, this.lastCell.getAlignment());
    }

    public void duplicateLastCell(final String _cellName, final int _xPosition, final Cell.Alignment _alignment) {
        this.duplicateLastCell(_cellName, _xPosition, _alignment, this.lastCell.getBorderType());
    }

    public void duplicateLastCell(final String _cellName, final int _xPosition, final Cell.Alignment _alignment, final EnumSet<Cell.Border> _border) {
        final Cell newCell = new Cell(this.lastCell);
        newCell.setCellName(_cellName);
        // _xPosition is stored as the new cell's width.
        newCell.setCellWidth(_xPosition);
        newCell.setAlignment(_alignment);
        newCell.setBorderType(_border);
        this.cells.add(newCell);
        this.lastCell = newCell;
    }
}
