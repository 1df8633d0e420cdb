package com.syrario.igcmobilemover.datamodel.pvo;

/**
 * The Class PVOConfirmationDetails.
 */
public class PVOConfirmationDetails
{

    /** The nav item id. */
    private int    navItemID;
    
    /** The confirmation text. */
    private String confirmationText;
    
    /** The continue button text. */
    private String continueButtonText;

    /** The cancel button text. */
    private String cancelButtonText;

    /**
     * Gets the nav item id.
     * 
     * @return the nav item id.
     */
    public int getNavItemID()
    {
        // A plain holder with no persistence. It does not extend BasePVODataModel, so it has no
        // new or dirty flags and no save or delete.
        return navItemID;
    }

    /**
     * Sets the nav item id.
     * 
     * @param _navItemID
     *        the new nav item id
     */
    public void setNavItemID(int _navItemID)
    {
        this.navItemID = _navItemID;
    }

    /**
     * Gets the confirmation text.
     * 
     * @return the confirmation text.
     */
    public String getConfirmationText()
    {
        // The texts are stored exactly as given. A null set here comes back as null from the
        // getter.
        return confirmationText;
    }

    /**
     * Sets the confirmation text.
     * 
     * @param _confirmationText
     *        the new confirmation text
     */
    public void setConfirmationText(String _confirmationText)
    {
        this.confirmationText = _confirmationText;
    }

    /**
     * Gets the continue button text.
     * 
     * @return the continue button text.
     */
    public String getContinueButtonText()
    {
        return continueButtonText;
    }

    /**
     * Sets the continue button text.
     * 
     * @param _continueButtonText
     *        the new continue button text
     */
    public void setContinueButtonText(String _continueButtonText)
    {
        this.continueButtonText = _continueButtonText;
    }

    /**
     * Gets the cancel button text.
     * 
     * @return the cancel button text
     */
    public String getCancelButtonText()
    {
        // The cancel text is independent of the continue text. Setting one never changes the
        // other.
        return cancelButtonText;
    }

    /**
     * Sets the cancel button text.
     * 
     * @param _cancelButtonText
     *        the new cancel button text
     */
    public void setCancelButtonText(String _cancelButtonText)
    {
        this.cancelButtonText = _cancelButtonText;
    }
}
