/*
 * Central feature switches that screens and business rules ask what to show or allow. Each answer
 * is a fixed constant or depends on the van line ID from MMApplication, on the customer's pricing
 * mode read from the survey database, on the device's supported functionality, or on beta
 * passwords stored in shared preferences. The beta password preference is a space-separated string
 * parsed into password/value pairs and cached in static fields, so it is only reparsed when the
 * stored text changes. Public customer-ID overloads look up the pricing mode and delegate to
 * private pricing-mode overloads, which the rest of the class also calls directly.
 */
package com.syrario.igcmobilemover.businesslogic;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.SIRVASpecificClasses.SirvaEnvironment;
import com.syrario.igcmobilemover.dataaccess.pricing.PricingDao;
import com.syrario.igcmobilemover.dataaccess.pricing.PricingDatabaseHelper;
import com.syrario.igcmobilemover.dataaccess.survey.MMDatabaseHelper;
import com.syrario.igcmobilemover.datamodel.Item;
import com.syrario.igcmobilemover.datamodel.ItemTypes;
import com.syrario.igcmobilemover.datamodel.pvo.PVODriver;
import com.syrario.igcmobilemover.datamodel.pvo.PVOInventoryData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import com.syrario.igcmobilemover.datamodel.PricingMode;
import com.syrario.igcmobilemover.datamodel.pvo.PVOLoadTypes;
import com.syrario.igcmobilemover.datamodel.VanLine;

public class AppFunctionality {

    /**
     * Last preference string seen, already trimmed and lower-cased; getBetaPasswords compares the
     * current preference against it to decide whether currentBetaPasses can be reused.
     */
    private static String currentBetaPass;
    /**
     * Parsed entries for currentBetaPass, replaced together with it; may be an empty list when the
     * preference is blank.
     */
    private static List<BetaPassword> currentBetaPasses;

    public enum PVO_RECEIVE_TYPE {
        DOWNLOAD,
        SCREEN
    }

    public enum HV_DETAILS_TYPE {
        FLAG,
        COST
    }

    /**
     * Beta passwords that setSirvaEnvironment checks to pick the QA or DEV environment instead of
     * PROD.
     */
    private final static String SIRVAQA = "sirvaqa";
    private final static String SIRVADEV = "sirvadev";

    public final static String FORCE_CRASH_ON_SAVE_TO_SERVER = "crashOnSTS";
    public static final String TEST_ACTIVATION = "testactivation";

    private final static String VERBOSE_ERRORS = "verboseerrors";
    private final static String ALL_REPORTS = "allreports";

    final static String WEBDIR = "webdir";

    /**
     * Opens the pricing database read-only and asks whether the van line supports CRM.
     *
     * @return false if the pricing database is missing or cannot be read
     */
    public static boolean enableMoveHQSettings(int vanlineID) {
        if (!PricingDatabaseHelper.databaseFileExists()) {
            return false;
        }
        // The database is opened read-only and closed by try-with-resources after the query; any
        // exception from opening or querying yields false.
        try (SQLiteDatabase pricingDb = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS)) {
            return PricingDao.doesVanlineSupportCRM(pricingDb, vanlineID);
        } catch (Exception e) {
            return false;
        }
    }

    public static final boolean enableAutoBackup() {
        return true;
    }

    static boolean disableWeightTickets() {
        return false;
    }

    /**
     * The result reduces to !isAtlasFlavor(), which is true with the current flavor constants; the
     * suppressions silence the constant-expression warnings.
     */
    @SuppressWarnings({"PointlessBooleanExpression", "ConstantConditions"})
    public static final boolean lockFieldsOnSourcedFromServer() {
        return true && !isAtlasFlavor();
    }

    public static final boolean enableEmailFieldInShipperInfo() {
        return isSirvaFlavor();
    }

    public static boolean canDeleteInventoryItems() {
        return !isAtlasFlavor();
    }

    /**
     * The "allitems" beta password's value picks one category; for example, a stored
     * "allitems:gun" makes only flagAllItemsAsGun true. A bare "allitems" has a null value, so all
     * three of these methods return false.
     */
    public static boolean flagAllItemsAsVehicle() {
        BetaPassword pass = AppFunctionality.hasBetaPassword("allitems");
        return pass != null && pass.value() != null && pass.value().equalsIgnoreCase("vehicle");
    }

    public static boolean flagAllItemsAsGun() {
        BetaPassword pass = AppFunctionality.hasBetaPassword("allitems");
        return pass != null && pass.value() != null && pass.value().equalsIgnoreCase("gun");
    }

    public static boolean flagAllItemsAsElectronic() {
        BetaPassword pass = AppFunctionality.hasBetaPassword("allitems");
        return pass != null && pass.value() != null && pass.value().equalsIgnoreCase("electronic");
    }

    static boolean lockInventoryLoadTypeOnDownload(short pricingMode) {
        return pricingMode == PricingMode.INTERSTATE;
    }

    /**
     * One entry parsed from the beta password preference: the text before the first colon is the
     * password, and the text after it is the optional value.
     */
    public static class BetaPassword {

        private String password;
        private String value;

        public String password() {
            return password;
        }

        public String value() {
            return value;
        }

        private BetaPassword setPassword(String password) {
            this.password = password;
            return this;
        }

        private BetaPassword setValue(String value) {
            this.value = value;
            return this;
        }

        /**
         * Equality compares only the passwords, ignoring case and ignoring the value, so a probe
         * built with just a password finds the stored entry whatever its value is.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof BetaPassword)) {
                return false;
            }
            // A null password on the other object is compared as an empty string; if this entry's
            // own password is null, equalsIgnoreCase returns false.
            String objString = ((BetaPassword) obj).password() != null ? ((BetaPassword) obj).password() : "";
            return objString.equalsIgnoreCase(this.password());
        }
    }

    public static boolean disableRiderExceptions() {
        return hasBetaPassword("rider") != null;
    }

    static boolean includeEmptyRoomsInXML() {
        return true;
    }

    static boolean downloadExtraStops(short pricingMode) {
        return pricingMode != PricingMode.INTERSTATE;
    }

    public static boolean disableSynchronization() {
        return false;
    }

    public static boolean disableDocumentsLibrary() {
        return false;
    }

    public static boolean disableAskOnDamageView() {
        return false;
    }

    /**
     * Hidden reports stay disabled unless an "allreports" beta password is present.
     */
    public static boolean disableHiddenReport() {
        return hasBetaPassword("allreports") == null;
    }

    /**
     * When the stored text, trimmed and lower-cased, equals the cache, the cached list is
     * returned; otherwise the preference is reparsed into the cache. A missing preference returns
     * null and leaves the cache untouched, so a later matching string can reuse it.
     */
    private static List<BetaPassword> getBetaPasswords(Context appContext) {
        SharedPreferences prefs = appContext.getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE);
        String betaPass = prefs.getString(appContext.getString(R.string.prefs_beta_password), null);
        // If both are null, nothing has ever been parsed. If only the preference is null, the else
        // branch below returns null.
        if (betaPass == null && currentBetaPass == null) {
            return null;
        }
        if (currentBetaPass != null && betaPass != null && currentBetaPass.equals(betaPass.trim().toLowerCase())) {
            return currentBetaPasses;
        }
        if (betaPass != null) {
            currentBetaPass = betaPass.trim().toLowerCase();
            currentBetaPasses = new ArrayList<>();
            // A preference made only of spaces trims to "" and stays an empty list; parseBetaPass
            // would have returned null for it.
            if (currentBetaPass.length() > 0) {
                currentBetaPasses = parseBetaPass(currentBetaPass);
            }
            return currentBetaPasses;
        } else {
            return null;
        }
    }

    public static BetaPassword hasBetaPassword(String singlePass) {
        return AppFunctionality.hasBetaPassword(MMApplication.getAppContext(), singlePass);
    }

    /**
     * A null or blank name returns null without reading preferences. The name is trimmed but not
     * lower-cased, and matching is case-insensitive through BetaPassword.equals.
     */
    public static BetaPassword hasBetaPassword(Context appContext, String singlePass) {
        if (AndroidUtils.isStringNullOrEmpty(singlePass)) return null;
        String[] passwords = {singlePass.trim()};
        return AppFunctionality.hasBetaPasswords(appContext, passwords, false, null);
    }

    /**
     * The boolean is passed on as requireAllParams. True means every name must be present, and the
     * entry for the first listed name is returned.
     */
    public static BetaPassword hasBetaPasswords(String[] passwords, boolean nullPasswordReturnsFalse, ArrayList<BetaPassword> passes) {
        return AppFunctionality.hasBetaPasswords(MMApplication.getAppContext(), passwords, nullPasswordReturnsFalse, passes);
    }

    /**
     * @param passwords               password or params to check for a match of
     * @param requireAllParams        require all of the passed in passwords to match; null is returned as soon as one doesn't exist
     * @param optionallyPopulatedList optional parameter that receives the first matching password inc associated params
     * @return the first matching password found when not all params are required. can be null.
     */
    private static BetaPassword hasBetaPasswords(Context appContext, String[] passwords, boolean requireAllParams, ArrayList<BetaPassword> optionallyPopulatedList) {
        // Example with stored "rider packer:x" and names {"packer","rider"}: in any-mode the
        // packer entry is returned at once. In all-mode both are found and the packer entry is
        // returned, because it came first in the names array, not first in storage. In all-mode,
        // "nope" anywhere in the names gives null.
        if (passwords.length == 0) {
            return null;
        }
        List<BetaPassword> betaPasswords = getBetaPasswords(appContext);
        if (betaPasswords == null || betaPasswords.size() == 0) {
            return null;
        }
        BetaPassword first = null;
        for (String pwd : passwords) {
            // A blank name ends the search with null in either mode, even if earlier names already
            // matched in all-mode.
            if (AndroidUtils.isStringNullOrEmpty(pwd)) {
                return null;
            }
            // ArrayList.indexOf calls the probe's equals on each stored entry, so the first
            // case-insensitive password match wins when the preference repeats a password.
            int ind = betaPasswords.indexOf(new BetaPassword().setPassword(pwd));
            if (ind >= 0) {
                BetaPassword ret = betaPasswords.get(ind);
                if (!requireAllParams) {
                    if (optionallyPopulatedList != null) {
                        optionallyPopulatedList.add(ret);
                    }
                    return ret;
                }
                if (first == null) {
                    first = ret;
                }
            } else if (requireAllParams) {
                return null;
            }
        }
        // In all-mode the list receives only the first match, not every matched entry.
        if (first != null && optionallyPopulatedList != null) {
            optionallyPopulatedList.add(first);
        }
        return first;
    }

    /**
     * Splits on single spaces, and each token becomes one entry. For example, "allitems:gun rider"
     * gives [allitems/gun, rider/null], and "a:b:c" gives password "a" with value "b:c". Two
     * spaces in a row produce an entry with an empty password.
     */
    private static List<BetaPassword> parseBetaPass(String betaPass) {
        if (betaPass == null || AndroidUtils.isStringNullOrEmpty(betaPass)) {
            return null;
        }
        List<BetaPassword> ret = new ArrayList<>(betaPass.split(" ").length);
        for (String pass : betaPass.split(" ")) {
            if (pass.contains(":") && pass.indexOf(":") < pass.length()) {
                ret.add(new BetaPassword().setPassword(pass.substring(0, pass.indexOf(":"))).setValue(pass.substring(pass.indexOf(":") + 1)));
            } else {
                ret.add(new BetaPassword().setPassword(pass));
            }
        }
        return ret;
    }

    public static String defaultReportingServiceCustomReportPass() {
        return null;
    }

    /**
     * @param customerID id of the customer
     * @return 1 for pricing mode 0, otherwise -1
     */
    public static int totalLoadCount(long customerID) {
        // The pricing mode is reread from the survey database on every call.
        short pricingMode = BusinessRules.getCustomerPricingMode(MMDatabaseHelper.getSurveyDb(), customerID);
        return AppFunctionality.totalLoadCount(pricingMode);
    }

    private static int totalLoadCount(short pricingMode) {
        // Interstate is the only mode that yields a count of 1; every other mode falls through to
        // -1.
        switch (pricingMode) {
            case PricingMode.INTERSTATE:
                return 1;
        }
        return -1;
    }

    /**
     * @param customerID id of the customer
     * @return the max length of notes, always -1
     */
    public static int maxNotesLength(long customerID) {
        short pricingMode = BusinessRules.getCustomerPricingMode(MMDatabaseHelper.getSurveyDb(), customerID);
        return AppFunctionality.maxNotesLength(pricingMode);
    }

    private static int maxNotesLength(short pricingMode) {
        return -1;
    }

    /**
     * @param customerID id of the customer
     * @return whether blank dates should allow for individual (true) or container (false) date selection.
     */
    public static boolean supportIndividualBlankDates(long customerID) {
        return AppFunctionality.supportIndividualBlankDates(BusinessRules.getCustomerPricingMode(MMDatabaseHelper.getSurveyDb(), customerID));
    }

    /**
     * The pricing mode is ignored, so both overloads always answer true.
     */
    private static boolean supportIndividualBlankDates(short pricingMode) {
        return true;
    }

    public static boolean disableScanner(short pricingMode, int driverType) {
        return false;
    }

    /**
     * Without a pricing database, packer inventory is always disabled. Otherwise it stays enabled
     * for the van line IDs listed below, including 155, or for any van line with a "packer" beta
     * password.
     */
    public static boolean disablePackerInventory() {
        if (!PricingDatabaseHelper.databaseFileExists()) {
            return true;
        }
        int vanlineID = MMApplication.getVanlineID();
        return vanlineID != VanLine.ARPIN && vanlineID != VanLine.GRABEL && vanlineID != VanLine.SIRVA && vanlineID != VanLine.ALLIED && vanlineID != VanLine.NORTH_AMERICAN && vanlineID != 155 && AppFunctionality.hasBetaPassword("packer") == null;
    }

    public static boolean isSpecialProducts(long customerID, long productID) {
        return AppFunctionality.isSpecialProducts(BusinessRules.getCustomerPricingMode(MMDatabaseHelper.getSurveyDb(), customerID), productID);
    }

    /**
     * The pricing mode is ignored; only product IDs 1, 4 and 5 count.
     */
    private static boolean isSpecialProducts(short pricingMode, long productID) {
        return productID == 1 || productID == 4 || productID == 5;
    }

    public static boolean enableCanadianPricingModes(int vanlineID) {
        switch (vanlineID) {
            case 3:
            case 20:
                return true;
        }
        return false;
    }

    /**
     * Both flavor switches are constants. As a result, enableEmailFieldInShipperInfo is always
     * true, allowWaiveRightsOnDelivery and showReportUpload are always false, and
     * deliverAllPVOItemsSignatureLegal always returns the long waiver text.
     */
    public static boolean isSirvaFlavor() {
        return true;
    }

    public static boolean isAtlasFlavor() {
        return false;
    }

    public static boolean enableLanguageSelection(int vanlineID) {
        switch (vanlineID) {
            case 2:
            case 3:
                return true;
        }
        return false;
    }

    public static boolean disableTractorTrailer(short pricingMode, int driverType) {
        return pricingMode == PricingMode.INTERSTATE && driverType == PVODriver.DRIVER_TYPE_PACKER;
    }

    /**
     * This and showTractorTrailerOptional are complements, so for any van line exactly one of them
     * is true.
     */
    public static boolean showTractorTrailerAlways() {
        return MMApplication.getVanlineID() != 155;
    }

    public static boolean showTractorTrailerOptional() {
        return MMApplication.getVanlineID() == 155;
    }

    public static boolean allowNativeAndroidPrint() {
        return SupportedDevices.deviceSupportsFunctionality(SupportedDevices.Functionality.NATIVE_ANDROID_PRINT, MMApplication.getAppContext());
    }

    static boolean hasVerboseErrorsBetaPassword() {
        return AppFunctionality.hasBetaPassword(VERBOSE_ERRORS) != null;
    }

    public static boolean showTractorTrailerOnBeginInventory(short pricingMode, PVODriver driver) {
        if (MMApplication.getVanlineID() == VanLine.ARPIN) {
            return false;
        }
        if (AppFunctionality.disableTractorTrailer(pricingMode, driver.getDriverType())) {
            return false;
        }
        if (AppFunctionality.showTractorTrailerAlways()) {
            return true;
        }

        if (AppFunctionality.showTractorTrailerOptional()) {
            return driver.getShowTractorTrailer();
        }

        return false;
    }

    public static boolean showConfirmLotNumberOnBeginInventory() {
        return MMApplication.getVanlineID() == VanLine.ARPIN;
    }

    public static boolean requireSignatureForDeliverAll() {
        return MMApplication.getVanlineID() != VanLine.ARPIN;
    }

    /**
     * When false, an unload offers only the loads that are on no unload yet.
     */
    public static boolean allowAnyLoadOnAnyUnload() {
        return false;
    }

    public static boolean allowWaiveRightsOnDelivery() {
        return !isArpinFlavor() && !isAtlasFlavor() && !isSirvaFlavor();
    }

    public static String deliverAllPVOItemsSignatureLegal() {
        if (isSirvaFlavor()) {
            return "I acknowledge that I am being offered the opportunity to observe that my Inventoried articles have been delivered to me and to verify the condition of those articles upon delivery.  Despite this opportunity, I am voluntarily waiving my right to observe and verify these articles.  I understand that failure to document property or cargo damage and/or missing articles upon delivery may result in a denial of liability should I later file a claim for missing or damaged property.";
        }
        return "By signing this screen, I waived the right to check off items during the delivery process.";
    }

    public static String deliverAllPVOItemsAlertConfirm() {
        return "By tapping Continue and signing the screen, I waive the right to check off items during the delivery process.";
    }

    /**
     * Under Sirva flavor this is always false. Otherwise the prompt is hidden only for Arpin on
     * interstate moves.
     */
    public static boolean showReportUpload(short pricingMode) {
        if (AppFunctionality.isSirvaFlavor()) {
            return false;
        }
        int vanlineID = MMApplication.getVanlineID();
        return (vanlineID != VanLine.ARPIN || pricingMode != PricingMode.INTERSTATE);
    }

    public static boolean useExpandedCartonContents(long customerID) {
        return AppFunctionality.useExpandedCartonContents(BusinessRules.getCustomerPricingMode(MMDatabaseHelper.getSurveyDb(), customerID));
    }

    private static boolean useExpandedCartonContents(short pricingMode) {
        return true;
    }

    public static boolean showCrateDimensionsForCartonContent() {
        return false;
    }

    public static boolean allowNoConditionsInventory(long customerID, long productID) {
        return AppFunctionality.allowNoConditionsInventory(BusinessRules.getCustomerPricingMode(MMDatabaseHelper.getSurveyDb(), customerID), productID);
    }

    /**
     * Both arguments are ignored; the result depends only on the flavor.
     */
    public static boolean allowNoConditionsInventory(short pricingMode, long productID) {
        if (isAtlasFlavor()) {
            return false;
        }
        return true;
    }

    /**
     * Reads both the pricing mode and the PVO inventory data for the customer before choosing the
     * item types.
     */
    public static final ItemTypes getItemTypes(long customerID, int driverType) {
        short pricingMode = BusinessRules.getCustomerPricingMode(MMDatabaseHelper.getSurveyDb(), customerID);
        PVOInventoryData inv = BusinessRulesPVO.getPVOInventoryData(MMDatabaseHelper.getSurveyDb(), customerID);
        // Falls back to the household load type when there is no inventory data or no load type.
        long loadType = inv != null && inv.getLoadType() != null ? inv.getLoadType().getloadTypeID() : PVOLoadTypes.HOUSEHOLD;
        return getItemTypes(pricingMode, driverType, loadType);
    }

    private static ItemTypes getItemTypes(short pricingMode, int driverType, long loadType) {
        ItemTypes ret = new ItemTypes();
        // Interstate packers get only CP cartons and crates. That branch takes precedence over the
        // military load rule, which only hides PBO cartons.
        if (pricingMode == PricingMode.INTERSTATE && driverType == PVODriver.DRIVER_TYPE_PACKER) {
            ret.addAllowedItemTypes(new int[]{ItemTypes.CP, ItemTypes.CRATE});
        } else if (loadType == PVOLoadTypes.MILITARY) {
            ret.addHiddenItemType(ItemTypes.PBO);
        }

        return ret;
    }

    /**
     * Under Sirva flavor, an item gets ditto only if it is a CP or PBO carton, and a null item
     * never does. Under other flavors, only non-shipping items get it.
     */
    public static boolean showDittoFunctionOnExceptions(final Item it, final boolean isShippingItem) {
        if (isSirvaFlavor() && it != null) {
            return it.isCartonCP() || it.isCartonPBO();
        } else if (isSirvaFlavor() || isShippingItem) {
            return false;
        }
        return true;
    }

    public static boolean includeToteItemsInCPPBO() {
        return false;
    }

    public static boolean showCPProvided() {
        return MMApplication.getVanlineID() == 155;
    }

    public static boolean showCubeAndWeight(PVOInventoryData inv) {
        int vanLineID = MMApplication.getVanlineID();
        return vanLineID == 155
                || (vanLineID == VanLine.ARPIN
                && inv != null
                && inv.getLoadType() != null
                && inv.getLoadType().getloadTypeID() == PVOLoadTypes.MILITARY);
    }

    public static boolean showPackOptions() {
        return MMApplication.getVanlineID() == 155;
    }

    /**
     * Lists the demo order codes. The packer and with/without-inventory groupings appear only when
     * packer inventory is enabled.
     */
    public static String getDemoOrderDisplay() {
        if (AppFunctionality.disablePackerInventory()) {
            return "Driver:\n" + "DEMO1" + "\n"
                    + "DEMO2" + " (No Inventory)\n"
                    + "DEMOSURVEY1" + "\n"
                    + "DEMOSURVEY2" + " (No Inventory)";
        }
        return "Packer:\n"
                + "DEMOPACK1" + "\n"
                + "DEMOPACK2" + " (No Inventory)\n\n"
                + "Driver (With Inventory):\n"
                + "DEMO1" + "\n"
                + "DEMOPACK1" + "\n"
                + "DEMOSURVEY1" + "\n\n"
                + "Driver (No Inventory):\n"
                + "DEMO2" + "\n"
                + "DEMOPACK2" + "\n"
                + "DEMOSURVEY2";
    }

    /**
     * @return whether or not on navigate into the completed inventory from shortcuts or the home screen, the signature field on the capture signature controller will be blanked
     */
    public static boolean removeSignatureOnNavigateIntoCompletedInv() {
        // Because isSirvaFlavor is constant true, this always returns true.
        return MMApplication.getVanlineID() == VanLine.ARPIN || AppFunctionality.isSirvaFlavor();
    }

    public static boolean autoUploadPPIAfterInventory(long customerID) {
        return false;
    }

    public static boolean isArpinFlavor() {
        return BusinessRules.getVanLineId() == VanLine.ARPIN;
    }

    /**
     * Uses the single-argument pricing-mode lookup. It is true for every mode except local while
     * the Sirva flavor is active.
     */
    public static boolean checkEPA(long customerID) {
        short pricingMode = BusinessRules.getCustomerPricingMode(customerID);
        return isSirvaFlavor() && pricingMode != PricingMode.LOCAL;
    }

    public static String getHighValueDescription() {
        return MMApplication.getVanlineID() == VanLine.ARPIN ? "Extraordinary Value" : "High Value";
    }

    public static String getHighValueInitialsDescription() {
        return MMApplication.getVanlineID() == VanLine.ARPIN ? "EV" : "HVI";
    }

    /**
     * Only DOWNLOAD is ever included; SCREEN is never added.
     */
    public static EnumSet<PVO_RECEIVE_TYPE> getPVOReceiveType() {
        EnumSet<PVO_RECEIVE_TYPE> ret = EnumSet.noneOf(PVO_RECEIVE_TYPE.class);
        ret.add(PVO_RECEIVE_TYPE.DOWNLOAD);
        return ret;
    }

    public static boolean enableDestRoomConditions() {
        return true;
    }

    /**
     * Arpin tracks high value as a flag and every other van line as a cost, so
     * grabHighValueInitials is false only for Arpin.
     */
    public static HV_DETAILS_TYPE getHighValueType() {
        return MMApplication.getVanlineID() == VanLine.ARPIN ? HV_DETAILS_TYPE.FLAG : HV_DETAILS_TYPE.COST;
    }

    public static boolean grabHighValueInitials() {
        return getHighValueType() == HV_DETAILS_TYPE.COST;
    }

    static boolean isDemoOrder(Context mContext, String xmlName) {
        return AppFunctionality.getDemoOrderXml(mContext, xmlName) != null;
    }

    /**
     * Uses reflection to find a static field on R.raw named after the lower-cased xmlName, then
     * reads that raw resource as a string; for example, "DEMO1" looks for R.raw.demo1. A missing
     * field leaves null, so isDemoOrder returns false. A null xmlName throws from toLowerCase.
     */
    static String getDemoOrderXml(Context mContext, String xmlName) {

        String ret = null;
        try {
            Field f = R.raw.class.getField(xmlName.toLowerCase());
            if (f != null) {
                ret = AndroidUtils.getStringFromRawFile(mContext, f.getInt(null));
            }
        } catch (NoSuchFieldException ignored) {
        } catch (IllegalAccessException ignored) {
        }
        return ret;
    }

    public static boolean launchBackupScreenOnError() {
        return false;
    }

    /**
     * Only van line IDs 2 and 20 require a completed delivery before destination reports.
     */
    public static boolean mustCompleteDeliveryForDestReports() {
        switch (MMApplication.getVanlineID()) {
            case 2:
            case 20:
                return true;
        }
        return false;
    }

    /**
     * Because the landing-controller entry is enabled for every van line except Arpin, this is
     * true only for Arpin military loads.
     */
    public static boolean mustEnterMilitaryItemWeights(PVOInventoryData inventoryData) {
        return inventoryData != null && inventoryData.getLoadType() != null && inventoryData.getLoadType().getloadTypeID() == PVOLoadTypes.MILITARY && !AppFunctionality.enableMilitaryWeightEntryOnLandingController();
    }

    public static boolean enableMilitaryWeightEntryOnLandingController() {
        return MMApplication.getVanlineID() != VanLine.ARPIN;
    }

    public static boolean showPackerInitialsForDriver() {
        if (isSirvaFlavor()) {
            return false;
        }
        return !AppFunctionality.disablePackerInventory();
    }

    public static boolean showAgencyCodeOnDownload() {
        return !AppFunctionality.disablePackerInventory();
    }

    /**
     * Sets the shared MMApplication.sirvaEnvironment, with QA taking precedence when both beta
     * passwords exist and PROD as the default. Under any other flavor the field is left as it was.
     */
    public static void setSirvaEnvironment(Context context) {
        if (!isSirvaFlavor()) return;
        if (hasBetaPassword(context, SIRVAQA) != null) {
            MMApplication.sirvaEnvironment = SirvaEnvironment.QA;
        } else if (hasBetaPassword(context, SIRVADEV) != null) {
            MMApplication.sirvaEnvironment = SirvaEnvironment.DEV;
        } else {
            MMApplication.sirvaEnvironment = SirvaEnvironment.PROD;
        }
    }

    /**
     * The "HTMLOFF" check is case-insensitive, so a stored "htmloff" turns HTML reports off even
     * on supported devices.
     */
    public static boolean enableHTMLReports(Context context) {
        return SupportedDevices.deviceSupportsFunctionality(SupportedDevices.Functionality.HTML_REPORTS, context) && AppFunctionality.hasBetaPassword("HTMLOFF") == null;
    }

    public static boolean addImageLocationsToXML(Context context) {
        return SupportedDevices.deviceSupportsFunctionality(SupportedDevices.Functionality.HTML_REPORTS, context);
    }

    public static boolean enableValuationSelection() {
        return MMApplication.getVanlineID() == VanLine.ARPIN;
    }

    /**
     * With packer inventory disabled, only the title is set. Otherwise the subtitle also names the
     * current PVO driver's role, which requires BusinessRulesPVO.getPVODriver to return a driver.
     * Below Honeycomb nothing is set in that branch.
     */
    public static void setTitleForDriverOrPacker(AppCompatActivity activity, CharSequence title) {
        if (disablePackerInventory()) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    PVODriver sur = BusinessRulesPVO.getPVODriver();
                    actionBar.setTitle(title);
                    actionBar.setSubtitle(sur.getDriverType() == PVODriver.DRIVER_TYPE_PACKER ? "Packer" : "Driver");
                }
            }
        }
    }
}
