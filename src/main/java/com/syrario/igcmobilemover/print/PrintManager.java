package com.syrario.igcmobilemover.print;

/**
 * All position state here is static, so every layout in the process shares one cursor and values
 * carry over from one report to the next unless they are set again.
 */
public class PrintManager {
	public static float currentPageX;
	public static float currentPageY;
	public static float currentSectionStartX;
	public static float currentSectionStartY;
	public static float previousTextHeight;

	// Output resolution in dpi
	public static float resolution = 300; 
	/**
	 * Same values as the constants in ReportHelper, so return codes compare the same in either
	 * class.
	 */
	public static final int FORCE_PAGE_BREAK = -2;
    public static final int DIDNT_FIT_ON_PAGE = -1;
	public PrintManager() {
	}

	public static void setCurrentPageX(float currentPageX){
		PrintManager.currentPageX = currentPageX;
	}
	public static void setCurrentPageY(float currentPageY){
		PrintManager.currentPageY = currentPageY;
	}
	public static void setCurrentSectionStartX(float currentSectionStartX){
		PrintManager.currentSectionStartX = currentSectionStartX;
		// Updating current page to the correct location when the section start x is changed
		PrintManager.currentPageX = currentSectionStartX;
	}
	public static void setCurrentSectionStartY(float currentSectionStartY){
		PrintManager.currentSectionStartY = currentSectionStartY;
		// Updating current page to the correct location when the section start y is changed
		PrintManager.currentPageY = currentSectionStartY;
	}
	public static void setPreviousTextHeight(float previousTextHeight){
		PrintManager.previousTextHeight = previousTextHeight;
	}
	public static float getCurrentPageX() {
		return PrintManager.currentPageX;
	}
	public static float getCurrentPageY() {
		return PrintManager.currentPageY;
	}
	public static float getCurrentSectionStartX() {
		return currentSectionStartX;
	}
	public static float getCurrentSectionStartY() {
		return currentSectionStartY;
	}
	public static float getPreviousTextHeight() {
		return previousTextHeight;
	}

	/**
	 * At 300 dpi, 36.7 points floors to 36 and gives 36 / 72 * 300 = 150 dots. The fraction is
	 * dropped before scaling, so results step by resolution/72 dots.
	 */
	public static int TO_PRINTER(double points){
		// Converts whole points (1/72 inch) to printer dots at the current resolution.
		return (int)(Math.floor(points)/(72) * resolution);
	}
}
