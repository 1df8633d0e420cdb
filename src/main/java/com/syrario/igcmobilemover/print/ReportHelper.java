package com.syrario.igcmobilemover.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryItem;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * 
 * This represents Utiltiy classes required for Report generation.
 * These are helper to Report generation algorithms.
 *
 */

public class ReportHelper {

	/**
	 * Defines the Y coordinate where the page begins printing
	 */
	public int currentPageY = 0;
	
	/**
	 * The iterator to denote number of inventory items or text breaks
	 * Which are necessary for report creation.
	 */
	public int docProgress = 0;
	
	/**
	 * Used to hold the temporary doc progress which will be 
	 * referenced on page break.
	 */
	public int tempDocProgress = 0;
	
	/**
	 * Define the boundary of report pages. Can set both top
	 * and bottom with this.
	 */
	public static final int PAGE_MARGIN = 20;
	
	/**
	 * Whether or not we're currently on a new page
	 */
    private boolean newPage;
 
    
    /**
     *	List of sections being excluded from current page
     */
    private ArrayList<Section> previousPageSections;
    
    /**
     * List of sections being shifted to next page
     */
    private ArrayList<Section> nextPageSections;
    
    /**
     * Defines when the report generation completes
     */
    private boolean endOfDoc = false;
    
    /**
     * Constant value of number which defines the page break without any leftover space 
     * which should be added properly without any warning like page content will not fit in the page
     * height available.
     */
    public static final int FORCE_PAGE_BREAK = -2;
    
    
    /**
     * Constant value of number defining that Content did not fit into
     * page and it needs to be shifted to next page.
     */
    public static final int DIDNT_FIT_ON_PAGE = -1;

    /**
     * Set to each carried-over section as it is drawn, including one that then did not fit and was
     * queued again.
     */
    private Section lastPrintedSection;
    
    /**
     * Simple helper function to flip PDF cordinate system for us.
     * PDF puts the 0,0 coordinate in the oposite corner, so anyone
     * familiar with 0,0 in the top left of the page will get confused
     * easily.  Using this helper, we can keep the cordinate system
     * consistent with our drawing functions.   
     */
    public static int convertYPosition(PDFWriter pdfDoc, int y){
    	//PDF cordinate system is flipped. 0,0 
    	//is the bottom left
    	return pdfDoc.getPageHeight() - y;
    }
    
    /**
     * Finding out the number of lines that needs to get adjusted in current page.
     * This will check of padding provided for report generation.
     * Also break line function will take words into account rather than characters.
     * @param str
     * @param fontSize
     * @param pageContentWidth
     */
    public static String[] splitTextIntoLines(String str, int fontSize, int pageContentWidth, boolean embolden){
    	ArrayList<String> lines = new ArrayList<String>();
    	// Measured once and added only between words, never before the first word of a line.
    	float spaceWidth = HelveticaGlyphs.getWordWidth(" ", fontSize, embolden); 
    	
    	//Get the width of each word
    	String[] temp = str.split(" ");
    	
    	boolean hasIndent = (!stringIsNullOrWhiteSpace(str) && str.startsWith("    "));
    	
    	String line = "";
    	float width = 0;
    	for(String s : temp){
    		
    		//Checking if the line will fit in the width
    		if(width > pageContentWidth){
    			// Add to list
    			// Start new string
    			// Point the current string at the new one
    			String temp1 = "" + line;
    			int tempIndex = 0;
    			while (width > pageContentWidth) {
    				temp1 = temp1.substring(0,temp1.length()-1);
    				width = HelveticaGlyphs.getWordWidth(temp1,fontSize,embolden);
    				if (width <= pageContentWidth) {
    					lines.add(temp1);
    					tempIndex += temp1.length();
	    				temp1 = line.substring(tempIndex);
	    				width = HelveticaGlyphs.getWordWidth(temp1,fontSize,embolden);
    				}
    			}
    			line = "";
    			line += temp1;
    			//Line was too long, now we are (width is currently in the part that will be put on the new line)
    		}
    		
    		//Check if the actual word is less than the width by itself (IE: force in new line, or just remove space?)
    		float sWidth = HelveticaGlyphs.getWordWidth(s,fontSize,embolden);
    		// This is a single word at least as wide as the page. It is cut into pieces that fill
    		// what remains of the current line, then whole lines, and the last piece starts the
    		// next line.
    		if(sWidth >= pageContentWidth){
    			// Add to list
    			// Start new string
    			// Point the current string at the new one
    			// Adjust width
    			if (!line.equals("") && width + spaceWidth > pageContentWidth) {
    				lines.add(line);
    				line = "";
    				width = 0;
    			}
    			String temp1 = "" + s;
    			int tempIndex = 0;
    			while (width + (line.equals("") ? 0 : spaceWidth) + sWidth > pageContentWidth) {
    				temp1 = temp1.substring(0,temp1.length()-1);
    				sWidth = HelveticaGlyphs.getWordWidth(temp1,fontSize,embolden);
    				if (width + (line.equals("") ? 0 : spaceWidth) + sWidth <= pageContentWidth) {
    					if (!line.equals("")) {
    						line += " ";
    					}
    					lines.add(line + temp1);
    					tempIndex += temp1.length();
	    				temp1 = s.substring(tempIndex);
	    				sWidth = HelveticaGlyphs.getWordWidth(temp1,fontSize,embolden);
	    				width = 0;
	    				line = "";
    				}
    			}
    			if (!line.equals("")) {
    				line += " ";
    			}
    			line += s.substring(tempIndex);
    			// Remeasured as one string, because the leftover piece may already join earlier
    			// text.
    			width = HelveticaGlyphs.getWordWidth(line,fontSize,embolden);
    		}
    		else {
    			// This is ordinary wrapping. If the space plus the word would overflow, the
    			// current line is emitted and the word opens the next one.
    			if(width + (line.equals("") ? 0 : spaceWidth) + sWidth > pageContentWidth){
        			lines.add(line);
        			line = "";
        			line += s;
        			width = sWidth;
        		}
        		else{
        			if(!line.equals("")){
        				line += " ";
        				width += spaceWidth;
        			}
        			line += s;
        			width += sWidth;
        		}
    		}
    	}
    	
    	//This is coming in as a new paragraph
    	//Pad to front
    	if(hasIndent && lines.isEmpty()){
    		lines.add(str);
    	}
    	else{
    		// A trailing empty line is never emitted.
    		if(!line.equals("")){
		    	lines.add(line);
	    	}
    	}
    	
    	return lines.toArray(new String[lines.size()]);
    }

    public int getCurrentPageY() {
    	return this.currentPageY;
    }
    
    public void setCurrentPageY(int newPageY) {
    	this.currentPageY = newPageY;
    }
    
    public int getDocProgress() {
    	return this.docProgress;
    }
    
    public void setDocProgress(int newProgress) {
    	this.docProgress = newProgress;
    }
    
    public void setTempDocProgress(int newDocProgress){
        this.tempDocProgress = newDocProgress;
    }
    
    public boolean getEndOfDoc() {
    	return this.endOfDoc;
    }
    
    public void setEndOfDoc(boolean isEndOfDoc) {
    	this.endOfDoc = isEndOfDoc;
    }
    
    /**
     * -1 doubles as "nothing queued", so it cannot be told apart from a section that reports
     * DIDNT_FIT_ON_PAGE.
     */
    public int getResumeRowForNextPageSection(){
    	if(this.nextPageSections != null && this.nextPageSections.size() > 0){
    		return this.nextPageSections.get(0).resumeRow;
    	}else{
    		return DIDNT_FIT_ON_PAGE;
    	}
    }
    
    public boolean hasSectionsFromPreviousPage(){
    	if(this.previousPageSections != null && this.previousPageSections.size() > 0)
    		return true;
    	else
    		return false;
    }
    
    /**
     * The flag makes preparePage rewind docProgress to the value saved when content did not fit.
     */
    public void newPage(PDFWriter ppDoc){
        ppDoc.newPage();
        newPage = true;
        currentPageY = PAGE_MARGIN;
    }
    
    /**
     * This runs before drawing a page. It drops sections queued for a later page and puts the
     * cursor back at the top margin.
     */
    public void preparePage(){
        if(newPage){
            docProgress = tempDocProgress;
            newPage = false;
        }
        
        if(nextPageSections != null && !nextPageSections.isEmpty()){
            nextPageSections.clear();
        }
        
        tempDocProgress = 0;
        currentPageY = PAGE_MARGIN;
    }

    /**
     * The order matters. The old carried list is emptied, then the queued sections move into it,
     * and only then is the queue cleared. Clearing the queue first would lose them.
     */
    public void moveToNextPage(){
    	if(previousPageSections != null && !previousPageSections.isEmpty()){
    		previousPageSections.clear();
    	}
    	
    	if(nextPageSections != null && !nextPageSections.isEmpty()){
    		if(previousPageSections == null){
    			previousPageSections = new ArrayList<Section>();
    		}
    		
    		for(Section s : nextPageSections){
    			previousPageSections.add(s);
    		}
    	}
    	
    	if(nextPageSections != null && !nextPageSections.isEmpty()){
    		nextPageSections.clear();
    	}
    }

    public void finishSectionOnNextPage(Section section){
    	// An existing empty list is replaced too. Only a non-empty queue is kept and appended to.
    	if(nextPageSections == null || nextPageSections.isEmpty()){
    		nextPageSections = new ArrayList<Section>();
    	}
    	nextPageSections.add(section);
    }

    /**
     * Carried-over sections are all drawn from the same currentPageY, side by side. This returns
     * false and stops at the first one that still does not fit, with that section queued again for
     * the next page. It returns true when all fit, or when nothing was carried.
     */
    public boolean finishSectionsFromPreviousPage(PDFWriter ppDoc, int docIndex){
    	if(previousPageSections != null && !previousPageSections.isEmpty()){
	    	int maxHeight = 0;
	    	int temp;
	    	int i = 0;
	    	for (i=0; i < previousPageSections.size(); i++) {
	    		Section prevS = previousPageSections.get(i);
	    		temp = prevS.getSectionHeight();
	    		// The height is taken before drawing, so it counts even for a section that then
	    		// fails to draw.
	    		if(maxHeight < temp && maxHeight != DIDNT_FIT_ON_PAGE){
	    			maxHeight = temp;
	    		}
	    		int ret = prevS.drawSection(ppDoc, currentPageY, PAGE_MARGIN, docIndex);
	    		lastPrintedSection = prevS;
	    		// If the section returns FORCE_PAGE_BREAK or DIDNT_FIT_ON_PAGE, let's just set it to DIDNT_FIT_ON_PAGE
	    		// to indicate a page break was requested
	    		if(ret == FORCE_PAGE_BREAK || ret == DIDNT_FIT_ON_PAGE){
	    			if(nextPageSections == null || nextPageSections.isEmpty()){
	    	    		nextPageSections = new ArrayList<Section>();
	    	    	}
	    	    	nextPageSections.add(prevS);
	    			maxHeight = DIDNT_FIT_ON_PAGE;
	    			break;
	    		}
	    	}
	    	
	    	//If next page has not been requested, heights will carry down
	    	if(maxHeight == DIDNT_FIT_ON_PAGE){
	    		// This saves progress so preparePage can rewind to it after newPage.
	    		tempDocProgress = docProgress;
	    		if (i > 0) {
	    			// Remove earlier sections from the list
	    			previousPageSections.removeAll(previousPageSections.subList(0, i));
	    		}
	    		return false;
	    	}
	    	else{
	    		// The sections start at the same Y, so the cursor advances by the tallest. Heights
	    		// of 40 and 65 move it by 65.
	    		currentPageY = currentPageY + maxHeight;
	    	}
    	}
    	// The list is cleared on every true return, so nothing is drawn twice on later pages.
    	if (previousPageSections != null) {
    		previousPageSections.clear();
    	}
    	return true;
    }
    

    public Section getLastPrintedSection() {
    	return lastPrintedSection;
    }
    
    
    public class VanLineInformation {
    	private String name;
    	private String address;
    	private String cityStateZip;
    	private String phone;
    	private String dotNumber;
    	
    	public VanLineInformation() {
    		this.name = "";
    		this.address = "";
    		this.cityStateZip = "";
    		this.phone = "";
    		this.dotNumber = "";
    	}
    	
    	public void setName(String value){
    		this.name = value;
    	}
    	public String getName(){
    		return this.name;
    	}
    	
    	public void setAddress(String value){
    		this.address = value;
    	}
    	public String getAddress(){
    		return this.address;
    	}
    	
    	public void setCityStateZip(String value){
    		this.cityStateZip = value;
    	}
    	public String getCityStateZip(){
    		return this.cityStateZip;
    	}
    	
    	public void setPhone(String value){
    		this.phone = value;
    	}
    	public String getPhone(){
    		return this.phone;
    	}
    	
    	public void setDotNumber(String value){
    		this.dotNumber = value;
    	}
    	public String getDotNumber(){
    		return this.dotNumber;
    	}
    }
    
    public VanLineInformation getVanLineInfo(){
    	return null;
    }
   
    
    /**
     * bmpToProcess is recycled here, so callers must not use it afterwards. The output is
     * stretched to exactly reportWidth by reportHeight, ignoring aspect ratio. Filtering is off,
     * so pixels are not smoothed.
     */
    public static Bitmap prepareBitmapForReport(Bitmap bmpToProcess, int reportWidth, int reportHeight){
    	Bitmap workingBitmap = Bitmap.createBitmap(bmpToProcess.getWidth(), bmpToProcess.getHeight(), bmpToProcess.getConfig());
        workingBitmap.eraseColor(Color.WHITE);// Without this transparent areas are replaced with black. This is because Alpha channel is NOT preserved and it copies only Color channels
        //To change the color we need to work with a mutable instance. Copy the bitmap into a mutable instance.
        Canvas c = new Canvas(workingBitmap);
        c.drawBitmap(bmpToProcess, 0, 0, null);
        
        // Clear scaled bitmap from memory. For currently selected inventory item.
        bmpToProcess.recycle();
        
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(workingBitmap, reportWidth , reportHeight, false);

        return resizedBitmap;
    }
    
    /**
     *  This is a <code>Comparator</code> that orders
     *  <code>PVOInventoryItem</code> objects, with null items first.
     *  
     *  If <code>accountForInvAfterCustSig</code> is true and the two items
     *  differ in their inventoriedAfterSignature value, they are ordered by
     *  <code>Boolean.toString()</code> of that value.
     *  
     *  Otherwise, if both items have a lot number, they are ordered by the
     *  <code>lotNumber</code> property using <code>String.compareTo()</code>,
     *  and by item number if the lot numbers are identical. If either lot
     *  number is null or whitespace, they are ordered by item number.
     * 
     * @param accountForInvAfterCustSig Boolean flag used to determine if the comparator's compare function should consider if 
     * 											one of the items is "inventoried after signature" and the other is not. If this is 
     * 											true then items of differing inventoriedAfterSignature values are ordered by
     * 											that value and lot and item numbers are ignored.
     */
    public static Comparator<PVOInventoryItem> getComparatorForPVOInventoryItems(final boolean accountForInvAfterCustSig) {
    	return new Comparator<PVOInventoryItem>() {
    		@Override
    		public int compare(PVOInventoryItem item1, PVOInventoryItem item2) {          				
    			       				
				if (item1 == null && item2 == null) {
					return 0;
				}
				else if (item1 == null) {
					return -1;
				}
				else if (item2 == null) {
					return 1;
				}
				
				// If accountForInvAfterCustSig is true AND if item1's value of inventoriedAfterSignature is not the
				// same as item2's inventoriedAfterSignature then we'll compare the two by comparing the
				// result of the Boolean.toString of each field.
				if (accountForInvAfterCustSig && item1.getInventoriedAfterSignature() != item2.getInventoriedAfterSignature()) {
					// "false" sorts before "true", so items not inventoried after signature come
					// first.
					return (Boolean.toString(item1.getInventoriedAfterSignature())).compareTo((Boolean.toString(item2.getInventoriedAfterSignature())));
				} 
				else if (!stringIsNullOrWhiteSpace(item1.getLotNumber()) && !stringIsNullOrWhiteSpace(item2.getLotNumber()) ) {
					// Lot numbers compare as text, so "10" sorts before "9".
					if (item1.getLotNumber().compareTo(item2.getLotNumber()) != 0) {
						return item1.getLotNumber().compareTo(item2.getLotNumber());
					} else {
						return compareItemNumbers(item1.getItemNumber(), item2.getItemNumber());
					}
				}
				
				return compareItemNumbers(item1.getItemNumber(), item2.getItemNumber());
			} 
    	}; 
    }
    
    /**
     * Strings holding only spaces count as empty.
     */
    private static boolean stringIsNullOrWhiteSpace(String s) {
    	if (s == null) {
    		return true;
    	} else {
    		return s.trim().isEmpty();
    	}
    }
    
    private static int compareItemNumbers(String first, String second) {
    	
    	// Blank item numbers sort before any non-blank one, and two blanks are equal.
    	if (stringIsNullOrWhiteSpace(first) || stringIsNullOrWhiteSpace(second)) {
			if (!stringIsNullOrWhiteSpace(first)) {
				return 1;
			} else if (!stringIsNullOrWhiteSpace(second)) {
				return -1;
			} else {
				return 0;
			}
		} else {    					    					
			if (first.contains(".") && second.contains(".")) {					
				String[] splitVersionFirst = first.split(".");
				String[] splitVersionSecond = second.split(".");
				// Only compare up to minLoop level subitem
				for (int i=0;(i<splitVersionFirst.length && i<splitVersionSecond.length); i++) {
					// If subItems are different, then return
					if (!splitVersionFirst[i].equals(splitVersionSecond[i])) {
						return 0;
					}
				}
			}
			
			// Plain text order, so "10" sorts before "2".
			return first.compareTo(second);					
		}
    }
    
}
