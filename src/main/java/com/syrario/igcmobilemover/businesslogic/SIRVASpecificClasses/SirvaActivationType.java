package com.syrario.igcmobilemover.businesslogic.SIRVASpecificClasses;

/**
 * A class enumerating the Activation Types given to a device.  This class contains currently
 * only the three Activation Types for a device.
 *
 */
public class SirvaActivationType {

    /**
     * The MM Access String.
     */
    public static final String  MM_ACCESS     = "MM Access";

    /**
     * The QPD Access String
     */
    public static final String  QPD_ACCESS    = "QPD Access";

    /**
     * The MM user type String.
     */
    public static final String MM_USER_TYPE   = "MM User Type";

}
