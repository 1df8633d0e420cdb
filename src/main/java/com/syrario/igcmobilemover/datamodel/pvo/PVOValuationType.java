/*
 * Pairs a valuation type number with a display text. NONE, FVP and RELEASED name the numbers 0, 1
 * and 2 that valuationTypeID can be compared against.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

public class PVOValuationType
{ 
    public static final int NONE = 0;
    public static final int FVP = 1;
    public static final int RELEASED = 2;
    
    private int valuationTypeID;  
    private String valuationTypeDescription;

    public PVOValuationType()
    {
        
    }
    
    public int getValuationTypeID()
    {
        return valuationTypeID;
    }

    public void setValuationTypeID(int valuationTypeID)
    {
        this.valuationTypeID = valuationTypeID;
    }

    public String getValuationTypeDescription()
    {
        return valuationTypeDescription;
    }

    public void setValuationTypeDescription(String valuationTypeDescription)
    {
        this.valuationTypeDescription = valuationTypeDescription;
    }

    /**
     * Returns the description unchanged, which is null until setValuationTypeDescription is
     * called.
     */
    @Override
    public String toString()
    {
    	return valuationTypeDescription;
    }
    
}
