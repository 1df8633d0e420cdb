/*
 * Models one damage entry on a wireframe inventory item: a comma-joined string of alpha damage
 * codes, a point, the view it was marked on (location type), comments and two flags. Static
 * helpers supply damage catalogs, either from the read-only pricing database through PVOBulkyModel
 * or from a fixed list sorted by code. Other helpers map between damage names and codes, scale
 * points between view and image coordinates, and build wireframe drawable names from an item ID
 * and page. The alpha-code string is the shared state: addDamage, removeDamage and allDamages all
 * read or rewrite it, and each treats a bare comma as the only separator.
 */
package com.syrario.igcmobilemover.datamodel.pvo;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;

import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.datamodel.pricing.PVOBulkyModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PVOWireframeDamage {
	private long wireframeItemID;

    public String description;

    /**
     * Chooses the offset and axis swap used by getLocationOfDamageInAllView; the cases handled
     * there are 0 to 5 and -1.
     */
    private int locationType;

    private int damageID;

    /**
     * The catalog constructor sets this to -1; the no-argument constructor leaves it at 0.
     */
    private int imageID;

    /**
     * Must be non-null before getLocationOfDamageInAllView is called with location type 0 to 5 or
     * -1, since those cases read its x and y.
     */
    private PointF damageLocation;

    private String comments;
    /**
     * Comma-separated codes such as "S,D,CR"; an empty string means no damage is recorded.
     */
    private String damageAlphaCodes;
    private boolean isOriginDamage;
    private boolean isAutoInventory;


    public PVOWireframeDamage() {
        // Starting from "" instead of null lets addDamage's empty check and allDamages' split run
        // on a new instance.
        setDamageAlphaCodes("");
    }

    /**
     * Used for catalog entries; only the ID, code and description are set, and imageID is -1.
     */
    public PVOWireframeDamage(int alphaDamageID, String alphaCode, String description) {
        this.damageID = alphaDamageID;
        setDamageAlphaCodes(alphaCode);
        this.description = description;
        this.imageID = -1;
    }

    public int getDamageID() {
        return damageID;
    }

    public void setDamageID(int damageID) {
        this.damageID = damageID;
    }

    public long getWireframeItemID() {
        return wireframeItemID;
    }

    public void setWireframeItemID(long wireframeItemID) {
        this.wireframeItemID = wireframeItemID;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public int getImageID() {
        return imageID;
    }

    public void setImageID(int imageID) {
        this.imageID = imageID;
    }

    public boolean isOriginDamage() {
        return isOriginDamage;
    }

    public void setIsOriginDamage(boolean isOriginDamage) {
        this.isOriginDamage = isOriginDamage;
    }

    public boolean isAutoInventory() {
        return isAutoInventory;
    }

    public void setIsAutoInventory(boolean isAutoInventory) {
        this.isAutoInventory = isAutoInventory;
    }

    public PointF getDamageLocation() {
        return damageLocation;
    }

    public void setDamageLocation(PointF damageLocation) {
        this.damageLocation = damageLocation;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getDamageAlphaCodes() {
        return damageAlphaCodes;
    }

    public void setDamageAlphaCodes(String damageAlphaCodes) {
        this.damageAlphaCodes = damageAlphaCodes;
    }

    /**
     * Splits the code string on commas; String.split drops trailing empty strings but keeps a lone
     * one, so an empty code string yields a one-element array holding "".
     */
    public String[] allDamages() {

        String allDamagesSplitter = ",";
        return getDamageAlphaCodes().split(allDamagesSplitter);
    }

    /**
     * Appends without checking for duplicates, so adding "D" twice gives "S,D,D".
     */
    public void addDamage(String damage) {
        // The first code gets no leading comma; later ones are joined with a comma, e.g. "S" plus
        // "D" gives "S,D".
        if (getDamageAlphaCodes().equals("")) {
            setDamageAlphaCodes(getDamageAlphaCodes() + damage);
        } else {
            setDamageAlphaCodes(getDamageAlphaCodes() + "," + damage);
        }

    }

    /**
     * Removes only the rightmost whole-word match of the given code, so "S,D,S" minus "S" becomes
     * "S,D"; an empty or non-matching string is left as it was.
     */
    public void removeDamage(String damage) {

        String damageString = getDamageAlphaCodes();
        String[] damageStrings = damage.split(",");
        for (int i = 0; i < damageStrings.length; i++) {
            String singleDamageString = damageStrings[i];


        }
        String damageWord = "";
        // Walk the codes backwards, collecting one comma-separated word at a time
        for (int i = damageString.length() - 1; i >= 0; i--) {
            // At index 0 there is no comma to end the first word, so its first character is added
            // here and the else branch below then tests the finished word.
            if (i == 0) {
                damageWord = damageString.charAt(i) + damageWord;
            }
            if (i != 0 && damageString.charAt(i) != ',') {
                damageWord = damageString.charAt(i) + damageWord;
            } else {
                if (damageWord.equals(damage)) {
                    // The word spans the whole string, so everything is removed, e.g. "S" minus
                    // "S" gives "".
                    if (damageWord.length() == damageString.length()) {
                        damageString = damageString.substring(0, i)
                                + damageString.substring(i + damageWord.length());
                    } else {
                        // Otherwise the word and one adjacent comma are cut; for "S,D,CR" minus
                        // "D", i is 1 (the comma), so "S" plus substring(3) ",CR" gives "S,CR";
                        // for the first word, "S,D" minus "S" at i 0 gives substring(2), "D".
                        damageString = damageString.substring(0, i)
                                + damageString.substring(i + damageWord.length() + 1);
                    }
                    break;
                } else {
                    damageWord = "";
                }
            }
        }
        setDamageAlphaCodes(damageString);
    }

    /**
     * Matches exact upper-case names and returns "UNKNOWN" for anything else, including other
     * casings; it is not the exact inverse of getXMLDamageEnum, since "C" maps to "CHAFED" there
     * but "CHAFED" maps to "CF" here.
     */
    public String getAlphaCodeFromEnum(String damageEnum) {
        if(damageEnum.equals("SCRATCHED")){
            return "S";
        } else if(damageEnum.equals("GOUGED")){
            return "G";
        }  else if(damageEnum.equals("BROKEN")){
            return "BR";
        }  else if(damageEnum.equals("CUT")){
            return "C";
        }  else if(damageEnum.equals("CHIPPED")){
            return "CH";
        }  else if(damageEnum.equals("CHAFED")){
            return "CF";
        }  else if(damageEnum.equals("CRACKED")){
            return "CR";
        }  else if(damageEnum.equals("BADLY WORN")){
            return "BW";
        }  else if(damageEnum.equals("BENT")){
            return "B";
        }  else if(damageEnum.equals("BUFFER BURNED")){
            return "BB";
        }  else if(damageEnum.equals("DOOR DING")){
            return "DD";
        }  else if(damageEnum.equals("DENT")){
            return "D";
        }  else if(damageEnum.equals("FADED")){
            return "F";
        }  else if(damageEnum.equals("FOREIGN FLUID")){
            return "FF";
        }  else if(damageEnum.equals("GLASS CRACKED")){
            return "GC";
        }  else if(damageEnum.equals("HAIRLINE SCRATCH")){
            return "HS";
        }  else if(damageEnum.equals("LOOSE")){
            return "L";
        }  else if(damageEnum.equals("MISSING")){
            return "M";
        }  else if(damageEnum.equals("PITTED")){
            return "P";
        }  else if(damageEnum.equals("PAINT CHIP")){
            return "PC";
        }  else if(damageEnum.equals("PEELING PAINT")){
            return "PP";
        }  else if(damageEnum.equals("RUST")){
            return "RU";
        }  else if(damageEnum.equals("STAINED")){
            return "ST";
        }  else if(damageEnum.equals("SURFACE SCRATCH")){
            return "SS";
        }  else if(damageEnum.equals("TORN")){
            return "T";
        }  else if(damageEnum.equals("TOUCH UP PAINT")){
            return "TU";
        }  else if(damageEnum.equals("RUBBED")){
            return "R";
        }  else if(damageEnum.equals("SHORT")){
            return "SH";
        }  else if(damageEnum.equals("SOILED")){
            return "SO";
        }  else if(damageEnum.equals("PAINT SPOT")){
            return "PS";
        }  else if(damageEnum.equals("WATER MARK")){
            return "WM";
        }else{
            return "UNKNOWN";
        }
    }

    /**
     * Load and return all of the damages for the given inventory type
     */
    public static List<PVOWireframeDamage> getAllDamagesForInventoryType(int inventoryType) {
        // If openDatabase throws, the exception propagates and nothing is returned.
        List<PVOWireframeDamage> damages = null;

        SQLiteDatabase db = null;
        try {
            // Opens Pricing.db read-only under the application's database path;
            // NO_LOCALIZED_COLLATORS skips locale collator setup for the connection.
            db = SQLiteDatabase.openDatabase(MMApplication.dbPath + "Pricing.db", null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            damages = PVOBulkyModel.getAllDamagesForInventoryType(db, inventoryType);
        } finally {
            if (db != null)
                db.close();
        }

        return damages;
    }

    /**
     * Builds a fixed catalog in which several codes share one ID, e.g. 12 for S, SS and ST, and 2
     * for BR and BW.
     */
    public static List<PVOWireframeDamage> getAllDamages() {
        List<PVOWireframeDamage> damages = new ArrayList<>();

        damages.add(new PVOWireframeDamage(12, "S", "Scratch"));
        damages.add(new PVOWireframeDamage(7, "G", "Gouge"));
        damages.add(new PVOWireframeDamage(2, "BR", "Broken"));
        damages.add(new PVOWireframeDamage(2, "BW", "Badly Worn"));
        damages.add(new PVOWireframeDamage(3, "C", "Cut"));
        damages.add(new PVOWireframeDamage(5, "CH", "Chip"));
        damages.add(new PVOWireframeDamage(5, "CF", "Chafed"));
        damages.add(new PVOWireframeDamage(6, "CR", "Cracked"));
        damages.add(new PVOWireframeDamage(1, "B", "Bent"));
        damages.add(new PVOWireframeDamage(50, "BB", "Buffer Burn"));
        damages.add(new PVOWireframeDamage(51, "DD", "Door Ding"));
        damages.add(new PVOWireframeDamage(4, "D", "Dent"));
        damages.add(new PVOWireframeDamage(52, "F", "Faded"));
        damages.add(new PVOWireframeDamage(53, "FF", "Foreign Fluid"));
        damages.add(new PVOWireframeDamage(53, "GC", "Glass Cracked"));
        damages.add(new PVOWireframeDamage(38, "L", "Loose"));
        damages.add(new PVOWireframeDamage(8, "M", "Missing"));
        damages.add(new PVOWireframeDamage(54, "P", "Pitted"));
        damages.add(new PVOWireframeDamage(100, "PC", "Paint Chip"));
        damages.add(new PVOWireframeDamage(100, "PS", "Paint Spot"));
        damages.add(new PVOWireframeDamage(55, "PP", "Peeling Paint"));
        damages.add(new PVOWireframeDamage(56, "RU", "Rust"));
        damages.add(new PVOWireframeDamage(101, "R", "Rubbed"));
        damages.add(new PVOWireframeDamage(101, "SH", "Short"));
        damages.add(new PVOWireframeDamage(10, "SO", "Soiled"));
        damages.add(new PVOWireframeDamage(12, "SS", "Surface Scratches"));
        damages.add(new PVOWireframeDamage(12, "ST", "Stained"));
        damages.add(new PVOWireframeDamage(13, "T", "Torn"));
        damages.add(new PVOWireframeDamage(57, "TU", "Touch-Up Paint"));
        damages.add(new PVOWireframeDamage(57, "WM", "Water Mark"));

        // Sorts by plain String order of the code, so "B" comes before "BB", "BR" and "BW", which
        // all come before "C".
        Collections.sort(damages, new Comparator<PVOWireframeDamage>() {
            @Override
            public int compare(PVOWireframeDamage o1, PVOWireframeDamage o2) {
                return o1.getDamageAlphaCodes().compareTo(o2.getDamageAlphaCodes());
            }
        });

        return damages;
    }

    /**
     * Shifts a point marked on one view page into the combined all-view image; for example, type 1
     * point (10,20) becomes (220,205).
     */
    public PointF getLocationOfDamageInAllView(){
        switch(getLocationType()){
            // Switch label order does not affect matching, so this default covers only types
            // without a case and returns (0,0) without reading damageLocation.
            default: return new PointF(0,0);
            case 0:
                // Type 0 swaps the axes and flips the new x, so (30,50) becomes (160,30).
                return new PointF(210 - getDamageLocation().y, getDamageLocation().x);
            case 1:
                return new PointF(getDamageLocation().x + 210,getDamageLocation().y + 185);
            case 2:
                return new PointF(getDamageLocation().x + 210, getDamageLocation().y);
            case 3:
                return new PointF(getDamageLocation().x, getDamageLocation().y + 375);
            case 4:
                return new PointF(getDamageLocation().x + 325, getDamageLocation().y + 375);
            case 5:
                // Type 5 swaps x and y with no offset.
                return new PointF(getDamageLocation().y, getDamageLocation().x);
            // Type -1 returns a new point with the same coordinates.
            case -1: return new PointF(getDamageLocation().x,getDamageLocation().y);
        }
    }


    /**
     * A String switch compares with equals, so a null code throws NullPointerException; codes not
     * listed, including some used in getAllDamages such as "S", "B" and "BW", return "UNKNOWN".
     */
    public static String getXMLDamageEnum(String damageCode){
        switch(damageCode){
            case "SC": return "SCRATCHED";
            case "G": return "GOUGED";
            case "BR": return "BROKEN";
            case "CH": return "CHIPPED";
            case "CR": return "CRACKED";
            case "BE": return "BENT";
            case "BB": return "BUFFER BURNED";
            case "BU": return "BURN";
            case "DD": return "DOOR DING";
            case "D": return "DENTED";
            case "F": return "FADED";
            case "FF": return "FOREIGN FLUID";
            case "L": return "LOOSE";
            case "M": return "MISSING";
            case "MCU": return "MECHANICAL CONDITION UNKNOWN";
            case "P": return "PITTED";
            case "PP": return "PEELING PAINT";
            case "PC": return "PAINT CHIP";
            case "RU": return "RUST";
            case "ST": return "STAINED";
            case "SS": return "SURFACE SCRATCH";
            case "T": return "TORN";
            case "TU": return "TOUCH UP PAINT";
            case "W": return "BADLY WORN";
            case "C": return "CHAFED";
            case "GC": return "GLASS CRACKED";
            case "H": return "HAIRLINE SCRATCH";
            case "R": return "RUBBED";
            case "SH": return "SHORT";
            case "SO": return "SOILED";
            case "PS": return "PAINT SPOT";
            case "WM": return "WATER MARK";
            case "SM": return "SMASHED";
            default: return "UNKNOWN";
        }
    }

    /**
     * The x axis is scaled by the height ratio and y by the width ratio; with view 100 wide and
     * 200 high and image 400 by 800, point (50,25) becomes (200,100).
     */
    public static PointF translateLocationInViewToLocationInImage(PointF pointInView, int viewWidth, int viewHeight, int imageWidth, int imageHeight) {

        PointF pointInImage = new PointF();


        // PointF coordinates are floats, so a zero view dimension gives Infinity or NaN instead of
        // throwing.
        pointInImage.set((pointInView.x / viewHeight) * imageHeight, (pointInView.y / viewWidth) * imageWidth);
        return pointInImage;

    }

    /**
     * Uses the same x-with-height pairing as the method above, so (200,100) with the same sizes
     * returns (50,25), undoing that translation up to float rounding.
     */
    public static PointF translateLocationInImageToLocationInView(PointF pointInImage, int viewWidth, int viewHeight, int imageWidth, int imageHeight) {

        PointF pointInView = new PointF();


        pointInView.set((pointInImage.x / imageHeight) * viewHeight,
                (pointInImage.y / imageWidth) * viewWidth);

        return pointInView;
    }

    public static String getWireframeName(int itemID) {
        // Page -1 matches no page case, so the name carries no side suffix.
        return getWireframeName(itemID, -1, false);
    }

    public static String getWireframeName(int itemID, boolean returnAllViewString) {
        return getWireframeName(itemID, -1, returnAllViewString);
    }

    public static String getWireframeName(int itemID, int page) {
        return getWireframeName(itemID, page, false);
    }

    /**
     * Builds drawable base names; for example, item 1, page 2 with the all-view flag gives
     * "car_right_all".
     */
    public static String getWireframeName(int itemID, int page, boolean returnAllViewString) {
        StringBuilder fileNameBuilder = new StringBuilder();

        switch (itemID) {
            // An unknown item returns "" at once, before any page or "_all" suffix; item 4 is one
            // of these.
            default:
                return "";
            case 1:
                fileNameBuilder.append("car");
                break;
            case 2:
                fileNameBuilder.append("truck");
                break;
            case 3:
                fileNameBuilder.append("suv");
                break;
            case 5:
                fileNameBuilder.append("grand_piano");
                break;
            case 6:
                fileNameBuilder.append("motorcycle");
                break;
            case 7:
                fileNameBuilder.append("upright_piano");
                break;
            case 8:
                fileNameBuilder.append("organ");
                break;
        }

        // Pages outside 0 to 4 add nothing, leaving just the item name.
        switch (page) {
            case 0:
                fileNameBuilder.append("_top");
                break;
            case 1:
                fileNameBuilder.append("_left");
                break;
            case 2:
                fileNameBuilder.append("_right");
                break;
            case 3:
                fileNameBuilder.append("_front");
                break;
            case 4:
                fileNameBuilder.append("_rear");
                break;
        }

        // The "_all" suffix is appended after any page suffix.
        if (returnAllViewString) {
            fileNameBuilder.append("_all");
        }

        return fileNameBuilder.toString();
    }

    /**
     * If the wireframe type does not support a wireframe with all of the views, then return false.
     * True if the type does support one drawable image to represent all of the sides.
     */
    public static boolean wireframeTypeSupportsSingleImage(int itemID) {
        // Only items 1 to 3 return true, matching the car, truck and suv names built in
        // getWireframeName; every other ID returns false.
        switch (itemID) {
            default:
                return false;
            case 1:
                return true;
            case 2:
                return true;
            case 3:
                return true;
            case 5:
                return false;
            case 6:
                return false;
            case 7:
                return false;
            case 8:
                return false;
        }
    }

}
