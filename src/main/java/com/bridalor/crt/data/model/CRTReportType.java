/*
 * Lists the three report types and maps each one to a display name and, in both directions, to the
 * integer codes 1 to 3.
 */
package com.bridalor.crt.data.model;

public enum CRTReportType
{
    kCRTInventory,
    kCRTWarehouseIn,
    kCRTWarehouseOut;

    /**
     * A null argument throws NullPointerException at the switch; the empty default string is never
     * returned for a real constant.
     */
    public static String getReportTypeString(CRTReportType reportType){
        String returnString = "";
        switch(reportType){
            case kCRTInventory:
                returnString = "Inventory";
                break;
            case kCRTWarehouseIn:
                returnString = "Warehouse In";
                break;
            case kCRTWarehouseOut:
                returnString = "Warehouse Out";
                break;
        }
        return returnString;
    }

    /**
     * Codes outside 1 to 3 yield null, which callers must handle.
     */
    public static CRTReportType getReportType(int id){
        switch(id){
            case 1:
                return kCRTInventory;
            case 2:
                return kCRTWarehouseIn;
            case 3:
                return kCRTWarehouseOut;
            default:
                return null;
        }
    }

    /**
     * Inverse of getReportType; a null argument throws.
     */
    public static int getReportTypeValue(CRTReportType reportType){
        switch(reportType){
            case kCRTInventory:
                return 1;
            case kCRTWarehouseIn:
                return 2;
            case kCRTWarehouseOut:
                return 3;
            default:
                return -1;
        }
    }
}
