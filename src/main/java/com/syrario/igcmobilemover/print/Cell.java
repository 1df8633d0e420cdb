package com.syrario.igcmobilemover.print;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Class Cell
 */
public class Cell {
	
	//
	// Fields
	//
	
	private String cellName;	//Name of the cell
	private String cellText;	//Text for the individual cell
	private String[] textLines = {};	//Text of the cell split into lines
	private int fontSize = 8;	//Font size for the text inside a cell
	private int cellWidth;	//Width of the cell
	private int cellHeight;	//Height of the cell
	private int xPosition;	//Starting X position of the cell
	private int yPosition;	//Starting Y position of the cell
	private Alignment align = Alignment.LEFT;	//Alignment of the text inside the cell
	/**
	 * NONE is never checked in draw, so the default draws no border.
	 */
	private EnumSet<Border> borderType = EnumSet.of(Border.NONE);	//Type of Border of the cell
	private boolean underline = false;	//Indicates if the text in the cell should be underlined
	private boolean lineThrough = false;//Prints each cell in the group with a through-strike line
	boolean oneCellLineThrough = false;//Prints through-strike line only for one cell
	private boolean overrideHeight = false;	//Indicates if the height of the cell is set by programmer
	private Paint paintText;	//Paint used to measure text inside the cell
	private String font;	//Font used in the cell
	private int cellPadding = 0;	//Padding around the text in the cell
	private int borderPadding = 2;	//Padding between the border and the text in the cell
	private int underlinePadding = 1;
	private boolean skipPaintWordWidthCalc = false;
	
	//
	// Enums
	//
	enum Alignment { LEFT, CENTER, RIGHT }
	enum Border { NONE, ALL, LEFT, RIGHT, TOP, BOTTOM }

	//
	// Constructors
	//
	public Cell () { 
		paintText = new Paint();
		paintText.setColor(Color.BLACK);
		paintText.setStyle(Paint.Style.STROKE);
		font = "Helvetica";
	};
	
	/**
	 * Copies layout and style only; text, name, position, both line-through flags and
	 * overrideHeight keep their defaults. borderType is the same EnumSet instance, so changing one
	 * cell's set also changes the other's.
	 */
	public Cell (Cell cell) {
		paintText = new Paint();
		paintText.setColor(Color.BLACK);
		paintText.setStyle(Paint.Style.STROKE);
		font = "Helvetica";

		align = cell.getAlignment();
		borderPadding = cell.getBorderPadding();
		borderType = cell.getBorderType();
		cellHeight = cell.getCellHeight();
		cellPadding = cell.getCellPadding();
		cellWidth = cell.getCellWidth();
		font = cell.getFont();
		underline = cell.getIsTextUnderline();
		fontSize = cell.getFontSize();
		skipPaintWordWidthCalc = cell.getSkipPaintWordWidthCalc();
	};

	//
	// Accessor methods
	//

	/**
	 * Set the value of cellName
	 * @param newVar the new value of cellName
	 */
	public void setCellName ( String newVar ) {
		cellName = newVar;
	}

	/**
	 * Get the value of cellName
	 * @return the value of cellName
	 */
	public String getCellName ( ) {
		return cellName;
	}

	/**
	 * Set the value of cellText
	 * @param newVar the new value of cellText
	 */
	public void setCellText ( String newVar ) {
		cellText = newVar;
		// The lines are split here using the current fontSize, cellWidth and
		// skipPaintWordWidthCalc, so set those before the text; changing them later does not
		// re-split textLines.
		textLines = ReportHelper.splitTextIntoLines(cellText, fontSize, cellWidth, skipPaintWordWidthCalc);
	}

	/**
	 * Get the value of cellText
	 * @return the value of cellText
	 */
	public String getCellText ( ) {
		return cellText;
	}

	/**
	 * Set the value of cellWidth
	 * @param newVar the new value of cellWidth
	 */
	public void setCellWidth ( int newVar ) {
		cellWidth = newVar;
	}

	/**
	 * Get the value of cellWidth
	 * @return the value of cellWidth
	 */
	public int getCellWidth ( ) {
		return cellWidth;
	}

	/**
	 * Set the value of cellHeight
	 * @param newVar the new value of cellHeight
	 */
	public void setCellHeight ( int newVar ) {
		cellHeight = newVar;
	}

	/**
	 * Get the value of cellHeight
	 * @return the value of cellHeight
	 */
	public int getCellHeight ( ) {
		return cellHeight;
	}

	/**
	 * Set the value of xPosition
	 * @param newVar the new value of xPosition
	 */
	public void setX ( int newVar ) {
		xPosition = newVar;
	}

	/**
	 * Get the value of xPosition
	 * @return the value of xPosition
	 */
	public int getX ( ) {
		return xPosition;
	}

	/**
	 * Set the value of yPosition
	 * @param newVar the new value of yPosition
	 */
	public void setY ( int newVar ) {
		yPosition = newVar;
	}

	/**
	 * Get the value of yPosition
	 * @return the value of yPosition
	 */
	public int getY ( ) {
		return yPosition;
	}

	/**
	 * Set the value of fontSize
	 * @param newVar the new value of fontSize
	 */
	public void setFontSize ( int newVar ) {
		fontSize = newVar;
	}

	/**
	 * Get the value of fontSize
	 * @return the value of fontSize
	 */
	public int getFontSize ( ) {
		return fontSize;
	}

	/**
	 * Get the value of textHeight
	 * @return the value of textHeight
	 */
	public int getTextHeight ( ) {
		if (textLines != null && textLines.length > 0){
			// Height is one fontSize per wrapped line, e.g. 3 lines at size 8 give 24; with no
			// lines it is a single fontSize.
			return textLines.length * fontSize;
		}
		return fontSize;
	}

	/**
	 * Set the value of align
	 * @param newVar the new value of align
	 */
	public void setAlignment ( Alignment newVar ) {
		align = newVar;
	}

	/**
	 * Get the value of align
	 * @return the value of align
	 */
	public Alignment getAlignment ( ) {
		return align;
	}

	/**
	 * Set the value of borderType
	 * @param newVar the new value of borderType
	 */
	public void setBorderType ( EnumSet<Border> newVar ) {
		borderType = newVar;
	}

	/**
	 * Get the value of borderType
	 * @return the value of borderType
	 */
	public EnumSet<Border> getBorderType ( ) {
		return borderType;
	}

	/**
	 * Set the value of isTextUnderline
	 * @param newVar the new value of underline
	 */
	public void setIsTextUnderline ( boolean newVar ) {
		underline = newVar;
	}

	/**
	 * Get the value of isTextUnderline
	 * @return the value of isTextUnderline
	 */
	public boolean getIsTextUnderline ( ) {
		return underline;
	}

        /**
	 * Set the value of lineThrough
	 * @param newVar the new value of lineThrough
	 */
	public void setLineThrough ( boolean newVar ) {
            lineThrough = newVar;
	}
	/**
	 * Get the value of lineThrough
	 * @return the value of lineThrough
	 */
	public boolean getIsLineThrough ( ) {
            return lineThrough;
	}

        /**
	 * Set the value of oneCellLineThrough
         * It is a temporary flag that is set back to default
         * false at the bottom of the Cell.draw().
	 * @param newVar the new value of oneCellLineThrough
	 */
	public void setOneCellLineThrough ( boolean newVar ) {
            oneCellLineThrough = newVar;
	}
	/**
	 * Get the value of oneCellLineThrough
	 * @return the value of oneCellLineThrough
	 */
	public boolean getOneCellLineThrough( ) {
            return oneCellLineThrough;
	}
	/**
	 * Set the value of overrideHeight
	 * @param newVar the new value of overrideHeight
	 */
	public void setOverrideHeight ( boolean newVar ) {
		overrideHeight = newVar;
	}

	/**
	 * Get the value of overrideHeight
	 * @return the value of overrideHeight
	 */
	public boolean getOverrideHeight ( ) {
		return overrideHeight;
	}

	/**
	 * Set the value of font
	 * @param newVar the new value of font
	 */
	public void setFont ( String newVar ) {
		font = newVar;
	}

	/**
	 * Get the value of font
	 * @return the value of font
	 */
	public String getFont ( ) {
		return font;
	}

	/**
	 * Set the value of cellPadding
	 * @param newVar the new value of cellPadding
	 */
	public void setCellPadding ( int newVar ) {
		cellPadding = newVar;
	}

	/**
	 * Get the value of cellPadding
	 * @return the value of cellPadding
	 */
	public int getCellPadding ( ) {
		return cellPadding;
	}

	/**
	 * Set the value of borderPadding
	 * @param newVar the new value of borderPadding
	 */
	public void setBorderPadding ( int newVar ) {
		borderPadding = newVar;
	}

	/**
	 * Get the value of borderPadding
	 * @return the value of borderPadding
	 */
	public int getBorderPadding ( ) {
		return borderPadding;
	}
	/**
	 * Set the value of skipPaintWordWidthCalc
	 * @param newVar the new value of skipPaintWordWidthCalc
	 */
	public void setSkipPaintWordWidthCalc ( boolean newVar ) {
		skipPaintWordWidthCalc = newVar;
	}

	/**
	 * Get the value of skipPaintWordWidthCalc
	 * @return the value of skipPaintWordWidthCalc
	 */
	public boolean getSkipPaintWordWidthCalc ( ) {
		return skipPaintWordWidthCalc;
	}

		
	//
	// Helper methods
	// 
	
	/**
	 * Draws the cell using Writer object
	 * @param writer - Writer object used to write the pdf text
	 * @param xPos - Starting X position of the cell
	 * @param yPos - Starting Y position of the cell
	 * @param height - Height of the cell
	 */
	public void draw(PDFWriter writer, int xPos, int yPos, int height){
		

		getTextHeight();
		
		int cellBorderPadding = borderPadding;
		int cellPaddingties = cellPadding;
		
		// The text size must be set before any measureText call below, or widths would not match
		// fontSize.
		paintText.setTextSize(fontSize);
		writer.setFont("Type1", font);

		if((oneCellLineThrough || lineThrough || underline) && textLines != null && textLines.length > 0) {
			HelveticaGlyphs.getWordWidth(textLines[0], fontSize,
                            skipPaintWordWidthCalc);
                }

		
		List<Integer> cellXPositions = new ArrayList<Integer>();
		String[] cellLines = ReportHelper.splitTextIntoLines(this.cellText, this.fontSize, this.cellWidth, skipPaintWordWidthCalc);

		//Calculates the X position for the lines inside the cell
		switch(this.align){

			case LEFT:
				//Add border padding
				cellXPositions.add(xPos + borderPadding);
				int diffY = 0;
				// Below this height (8 + 2*2 + 0 = 12 with the defaults) the text is not shifted.
				if (height > (fontSize + (cellBorderPadding * 2) + (cellPaddingties * 2))){
					// Shifts by whole rows: one less than the number of fontSize rows that fit in
					// height. For example, height 30 and fontSize 8 give 30 / 8 = 3 and (3 - 1) *
					// 8 = 16.
					diffY = (height / fontSize - 1) * fontSize;
				}

				//Write to writer
				int xLeft = cellXPositions.get(0);
				int yLeft = ReportHelper.convertYPosition(writer, yPos - diffY - cellPaddingties - borderPadding);
				writer.addText(xLeft, yLeft, fontSize, textLines, (lineThrough||oneCellLineThrough), paintText);

				//Add line under the text
				if (this.underline){
					int underlineXStart = (xPos + borderPadding);
					// The underline sits fontSize + underlinePadding below the converted top,
					// under the first line only. Its length is the width of the whole cellText.
					int underlineYStart = ReportHelper.convertYPosition(writer, yPos) - this.fontSize - underlinePadding;
					int underlineXEnd = underlineXStart + (int)(paintText.measureText(cellText));
					int underlineYEnd = ReportHelper.convertYPosition(writer, yPos) - this.fontSize - underlinePadding;
					writer.addLine(underlineXStart, underlineYStart, underlineXEnd, underlineYEnd);
				}				
				break;
		   
			case RIGHT:
				//Align text to the right edge of the cell
				int rightEnd = cellWidth + xPos;
				// The width of the whole cellText, not of each line, sets the start, and no border
				// padding is applied. For example, xPos 100, width 50 and text measuring 20 start
				// at 130.
				cellXPositions.add((int)(rightEnd - paintText.measureText(this.cellText)));

				//Write to writer
				int xRight = cellXPositions.get(0);
				int yRight = ReportHelper.convertYPosition(writer, yPos) - this.fontSize;
				writer.addText(xRight, yRight, fontSize, textLines, (lineThrough||oneCellLineThrough), paintText);

				//Add line under the text
				if (this.underline){
					int underlineXStart = (int)(xPos + cellWidth - paintText.measureText(cellText));
					int underlineYStart = ReportHelper.convertYPosition(writer, yPos) - this.fontSize - underlinePadding;
					int underlineXEnd = xPos + cellWidth;
					int underlineYEnd = ReportHelper.convertYPosition(writer, yPos) - this.fontSize - underlinePadding;
					writer.addLine(underlineXStart, underlineYStart, underlineXEnd, underlineYEnd);
				}				
				break;

			case CENTER:
				//Calculate longest text line for proper cell centering
				String longestText = "";
				
				// The longest line is judged by character count, not measured width. Each new
				// longest line is inserted at index 0, so get(0) below is the last and longest
				// one.
				for (String cellLine : cellLines){
					if (cellLine.length() > longestText.length()){
						longestText = cellLine;
						//Center the longest line so far in the cell
						cellXPositions.add(0, cellWidth / 2 + xPos - (int)(paintText.measureText(cellLine) / 2));
					}
				}
				
				//In case there are no text lines in the cell
				if (cellXPositions.isEmpty()){
					// Falls back to centering the whole text when the split produced no lines.
					cellXPositions.add(cellWidth / 2 + xPos - (int)(paintText.measureText(this.cellText) / 2));
				}

				//Write to writer
				int diffYCenter = 0;
				// The same downward shift as in the LEFT case, so multi-row cells line up alike.
				if (height > (fontSize + (cellBorderPadding * 2) + (cellPaddingties * 2))){
					diffYCenter = (height / fontSize - 1) * fontSize;
				}
				int xCenter = cellXPositions.get(0);
				int yCenter = ReportHelper.convertYPosition(writer, yPos - diffYCenter - cellPaddingties - borderPadding);
				writer.addText(xCenter, yCenter, fontSize, textLines, (lineThrough||oneCellLineThrough), paintText);

				//Add line under the text
				if (this.underline){
					int underlineXStart = (int)(xPos + cellWidth / 2 - paintText.measureText(cellText) / 2);
					int underlineYStart = ReportHelper.convertYPosition(writer, yPos) - this.fontSize - underlinePadding;
					int underlineXEnd = (int)(xPos + cellWidth / 2 + paintText.measureText(cellText) / 2);
					int underlineYEnd = ReportHelper.convertYPosition(writer, yPos) - this.fontSize - underlinePadding;
					writer.addLine(underlineXStart, underlineYStart, underlineXEnd, underlineYEnd);
				}
				break;
		}
		
		// ALL takes precedence, and any single-side flags in the same set are ignored.
		if (this.borderType.contains(Border.ALL)){
			writer.addRectangle(xPos, ReportHelper.convertYPosition(writer, yPos), cellWidth, height);
		} else {
			if (this.borderType.contains(Border.RIGHT)){
				// Vertical edges run from yPos - height to yPos, both converted to writer
				// coordinates.
				writer.addLine(cellWidth + xPos, ReportHelper.convertYPosition(writer, yPos - height), cellWidth + xPos, ReportHelper.convertYPosition(writer, yPos));
			}

			if (this.borderType.contains(Border.LEFT)){
				writer.addLine(xPos, ReportHelper.convertYPosition(writer, yPos - height), xPos, ReportHelper.convertYPosition(writer, yPos));
			}

			if (this.borderType.contains(Border.TOP)){
				writer.addLine(xPos, ReportHelper.convertYPosition(writer, yPos - height), cellWidth + xPos, ReportHelper.convertYPosition(writer, yPos - height));
			}

			if (this.borderType.contains(Border.BOTTOM)){
				writer.addLine(xPos, ReportHelper.convertYPosition(writer, yPos), cellWidth + xPos, ReportHelper.convertYPosition(writer, yPos));
			}
		}
                // Resetting here makes the one-cell strike apply to a single draw call only.
                oneCellLineThrough = false;
	}
		
}
