/*
 * Holds the pricing and weight inputs for one oversized surveyed item, such as a vehicle, boat or
 * piano, and turns them into a cost and a weight by scaling them with the getShipping() value
 * inherited from SurveyedItem. getTotal picks one of two pricing modes, a flat charge or an hourly
 * rate, and multiplies the result by multiplier, while getTotalWeight scales weightAdditive alone.
 * The nested BulkyIds class numbers the item kinds, and the static getBulkyItemName maps one of
 * those numbers back to its display label. Adding a kind therefore means editing both places.
 */
package com.syrario.igcmobilemover.datamodel;

/**
 * Extends SurveyedItem, which supplies getShipping() for both totals. With every pricing field at
 * its default, getTotal returns 0.0 because both charge and costPerHour start at 0.0 and neither
 * branch fires.
 */
public class BulkyItem extends SurveyedItem {
    /**
     * Starts at -1 and keeps that value until setBulkyID is called. It is a long, but
     * getBulkyItemName takes an int, so callers narrow it before looking up a label.
     */
    private long bulkyID = -1;
    /**
     * Weight per unit of getShipping() in getTotalWeight. At its 0.0 default the item adds no
     * weight.
     */
    private double weightAdditive = 0.0d;
    /**
     * Flat charge. When it is above zero it takes precedence over the hourly fields in getTotal,
     * whatever costPerHour and hours hold.
     */
    private double charge = 0.0d;
    /**
     * Hourly rate. getTotal uses it only when charge is zero or negative, and it must itself be
     * above zero to count.
     */
    private double costPerHour = 0.0d;
    /**
     * Hours billed at costPerHour. Left at 0.0, the hourly branch of getTotal yields 0.0 even when
     * a rate is set.
     */
    private double hours = 0.0d;
    /**
     * Defaults to 1 rather than 0, so an item whose multiplier is never set still prices at its
     * full charge instead of zero. getTotal applies it to both pricing modes; getTotalWeight does
     * not use it.
     */
    private int multiplier = 1;

    /**
     * Returns -1 until an id has been set.
     */
    public long getBulkyID() {
        return bulkyID;
    }

    /**
     * No range check is made, so any long is stored, including 0 and negatives.
     */
    public void setBulkyID(long bulkyID) {
        this.bulkyID = bulkyID;
    }

    public double getWeightAdditive() {
        return this.weightAdditive;
    }

    /**
     * Accepted without checks. A negative value makes getTotalWeight negative whenever
     * getShipping() is positive.
     */
    public void setWeightAdditive(double weightAdditive) {
        this.weightAdditive = weightAdditive;
    }

    public double getCharge() {
        return this.charge;
    }

    /**
     * A positive value switches getTotal to flat pricing. Setting it back to 0.0 or below restores
     * hourly pricing, provided costPerHour is above zero.
     */
    public void setCharge(double charge) {
        this.charge = charge;
    }

    public double getCostPerHour() {
        return this.costPerHour;
    }

    /**
     * Has no effect on getTotal while charge is above zero.
     */
    public void setCostPerHour(double costPerHour) {
        this.costPerHour = costPerHour;
    }

    public double getHours() {
        return this.hours;
    }

    /**
     * Only matters in the hourly branch of getTotal; fractional hours are kept as given.
     */
    public void setHours(double hours) {
        this.hours = hours;
    }

    public int getMultiplier() {
        return this.multiplier;
    }

    /**
     * Accepted without checks. A 0 makes getTotal return 0.0, and a negative value makes it
     * negative whenever a rate applies.
     */
    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    /**
     * Get total cost for bulky item
     */
    public double getTotal() {
        // Stays 0.0 when neither branch fires, as with the default charge 0.0 and costPerHour 0.0.
        double total = 0.0d;
        // Flat mode is tested first, so a positive charge hides any hourly rate. Example: charge
        // 50.0, getShipping() 2.0 and multiplier 3 give 50 × 2 × 3 = 300.0.
        if (charge > 0.0d) {
            total += charge * getShipping() * multiplier;
        } else if (costPerHour > 0.0d) {
            total += costPerHour * hours * getShipping() * multiplier;
        }

        // The two modes never add together: the += runs at most once, on a total that starts at
        // 0.0.
        return total;
    }

    /**
     * Get total weight for bulky item
     */
    public double getTotalWeight() {
        // Only weightAdditive and getShipping() enter the weight, so weightAdditive 100.0 with
        // getShipping() 2.0 gives 200.0 for any multiplier.
        return weightAdditive * getShipping();
    }

    /**
     * Maps a BulkyIds value to its display label through a switch on the int. The label is fixed
     * text that depends on no instance, so the method is static and can be called without a
     * BulkyItem.
     */
    public static String getBulkyItemName(int bulkyId) {
        // Starts as an empty string, so an id with no matching case returns "" rather than null.
        String itemName = "";
        // Each case assigns one label and breaks, so case order has no effect on the result. Java
        // requires case labels to be distinct constants, so two BulkyIds fields sharing a value
        // would stop this switch from compiling.
        switch (bulkyId) {
            // VEHICLE_4x4 is 1, so getBulkyItemName(1) returns "4x4 Vehicle".
            case BulkyIds.VEHICLE_4x4:
                itemName = "4x4 Vehicle";
                break;
            case BulkyIds.AirplanesGliders:
                itemName = "Airplanes, Gliders";
                break;
            case BulkyIds.Automobile:
                itemName = "Automobile";
                break;
            case BulkyIds.Bath:
                itemName = "Bath";
                break;
            case BulkyIds.BathGreater65CuFt:
                itemName = "Bath > 65 Cu Ft";
                break;
            case BulkyIds.BoatTrailers:
                itemName = "Boat Trailers";
                break;
            case BulkyIds.BoatsGreater14ft:
                itemName = "Boats > 14 ft.";
                break;
            case BulkyIds.BoatsLess14ft:
                itemName = "Boats < 14 ft.";
                break;
            case BulkyIds.CamperShell:
                itemName = "Camper Shell";
                break;
            // AllTerrainCycle is 3 but sits among the C labels here. Placement in the switch is
            // free because the lookup goes by value.
            case BulkyIds.AllTerrainCycle:
                itemName = "ALL Terrain Cycle";
                break;
            case BulkyIds.AnimalHouse:
                itemName = "Animal House";
                break;
            case BulkyIds.CamperTrailers:
                itemName = "Camper Trailers";
                break;
            // Size bands of the same craft are separate ids with separate labels. For example,
            // CanoeLess14ft is 14 and CanoeGreater14ft is 15.
            case BulkyIds.CanoeGreater14ft:
                itemName = "Canoe > 14 ft.";
                break;
            case BulkyIds.CanoeLess14ft:
                itemName = "Canoe < 14 ft.";
                break;
            case BulkyIds.CamperTruckless:
                itemName = "Camper (Truckless)";
                break;
            case BulkyIds.DinghyGreater14ft:
                itemName = "Dinghy > 14 ft.";
                break;
            case BulkyIds.DinghyLess14ft:
                itemName = "Dinghy < 14 ft.";
                break;
            case BulkyIds.DollHouse:
                itemName = "Doll House";
                break;
            case BulkyIds.FarmEquipment:
                itemName = "Farm Equipment";
                break;
            case BulkyIds.FarmImplement:
                itemName = "Farm Implement";
                break;
            case BulkyIds.FarmTrailer:
                itemName = "Farm Trailer";
                break;
            case BulkyIds.GoCart:
                itemName = "Go-Cart";
                break;
            case BulkyIds.GolfCart:
                itemName = "Golf Cart";
                break;
            case BulkyIds.HorseTrailers:
                itemName = "Horse Trailers";
                break;
            // HotTub (25) and HotTubGreater65CuFt (26) give "Hot Tub" and "Hot Tub > 65 Cu Ft".
            // Ids 89 and 90, further down, give the "< 65 Cu. Ft" and ">= 65 Cu. Ft" forms.
            case BulkyIds.HotTub:
                itemName = "Hot Tub";
                break;
            case BulkyIds.HotTubGreater65CuFt:
                itemName = "Hot Tub > 65 Cu Ft";
                break;
            case BulkyIds.Jacuzzi:
                itemName = "Jacuzzi";
                break;
            case BulkyIds.JacuzziGreater65CuFt:
                itemName = "Jacuzzi > 65 Cu Ft";
                break;
            case BulkyIds.JetSki:
                itemName = "Jet Ski";
                break;
            case BulkyIds.JetSkiGreater14ft:
                itemName = "Jet Ski > 14 ft.";
                break;
            case BulkyIds.KayakGreater14ft:
                itemName = "Kayak > 14 ft.";
                break;
            case BulkyIds.KayakLess14ft:
                itemName = "Kayak < 14 ft.";
                break;
            case BulkyIds.Kennel:
                itemName = "Kennel";
                break;
            case BulkyIds.LargeTVGreater40:
                itemName = "Large TV > 40";
                break;
            case BulkyIds.LightBulky:
                itemName = "Light/Bulky";
                break;
            case BulkyIds.Limousine:
                itemName = "Limousine";
                break;
            case BulkyIds.MiniMobileHomes:
                itemName = "Mini Mobile Homes";
                break;
            case BulkyIds.Motorbike:
                itemName = "Motorbike";
                break;
            case BulkyIds.Motorcycle:
                itemName = "Motorcycle";
                break;
            // Piano kinds span ids 40 to 45 here and 99 to 102 further down, and each id has its
            // own label.
            case BulkyIds.Piano:
                itemName = "Piano";
                break;
            case BulkyIds.PianoConcert:
                itemName = "Piano, Concert";
                break;
            case BulkyIds.PianoGrand:
                itemName = "Piano, Grand";
                break;
            case BulkyIds.PianoSpinet:
                itemName = "Piano, Spinet";
                break;
            case BulkyIds.PianoUpright:
                itemName = "Piano, Upright";
                break;
            case BulkyIds.PianoBabyGrand:
                itemName = "Piano,Baby Grand";
                break;
            case BulkyIds.PickupandCamper:
                itemName = "Pickup and Camper";
                break;
            case BulkyIds.PickupTruck:
                itemName = "Pickup Truck";
                break;
            case BulkyIds.Playhouse:
                itemName = "Playhouse";
                break;
            case BulkyIds.RidingMowerLess25hp:
                itemName = "Riding Mower < 25hp";
                break;
            case BulkyIds.RowboatLess14ft:
                itemName = "Rowboat < 14 ft.";
                break;
            case BulkyIds.RowboatGreater14ft:
                itemName = "Rowboat > 14 ft.";
                break;
            case BulkyIds.SatelliteDish:
                itemName = "Satellite Dish";
                break;
            case BulkyIds.ScullsGreater14ft:
                itemName = "Sculls > 14 ft.";
                break;
            case BulkyIds.SkiffLess14ft:
                itemName = "Skiff < 14 ft.";
                break;
            case BulkyIds.SkiffGreater14ft:
                itemName = "Skiff > 14 ft.";
                break;
            case BulkyIds.SnowMobile:
                itemName = "Snow Mobile";
                break;
            case BulkyIds.Spa:
                itemName = "Spa";
                break;
            case BulkyIds.SpaGreater65CuFt:
                itemName = "Spa > 65 Cu Ft";
                break;
            case BulkyIds.ToolShed:
                itemName = "Tool Shed";
                break;
            case BulkyIds.TractorLess25hp:
                itemName = "Tractor < 25hp";
                break;
            case BulkyIds.TractorGreater25hp:
                itemName = "Tractor > 25hp";
                break;
            // TrailerLess14ft (62) and TrailerGreater14ft (63) are separate from
            // TrailerLessEqual14Ft (120) further down, which carries the "<= 14 Ft." label.
            case BulkyIds.TrailerLess14ft:
                itemName = "Trailer < 14 ft.";
                break;
            case BulkyIds.TrailerGreater14ft:
                itemName = "Trailer >14 ft.";
                break;
            case BulkyIds.TVRadioDish:
                itemName = "TV/Radio Dish";
                break;
            case BulkyIds.UtilityShed:
                itemName = "Utility Shed";
                break;
            case BulkyIds.UtilityTruck:
                itemName = "Utility Truck";
                break;
            case BulkyIds.Van:
                itemName = "Van";
                break;
            case BulkyIds.WhirlpoolBath:
                itemName = "Whirlpool Bath";
                break;
            case BulkyIds.WhirlpoolBathGreater65Cu:
                itemName = "Whirlpool Bath > 65 Cu";
                break;
            case BulkyIds.Windsurfer:
                itemName = "Windsurfer";
                break;
            case BulkyIds.WindsurferGreater14ft:
                itemName = "Windsurfer > 14 ft.";
                break;
            // The cases from here on cover ids 72 to 126.
            case BulkyIds.BulkyArticleGreater400lbs:
                itemName = "Bulky Article > 400 lbs";
                break;
            case BulkyIds.HomeGymEquipment:
                itemName = "Home Gym Equipment";
                break;
            case BulkyIds.SailboatGreater14ft:
                itemName = "Sailboat > 14 ft.";
                break;
            case BulkyIds.AnimalKennel:
                itemName = "Animal Kennel";
                break;
            case BulkyIds.BathTubLess65CuFt:
                itemName = "Bath Tub < 65 Cu. Ft";
                break;
            case BulkyIds.BathTubGreaterEqual65CuFt:
                itemName = "Bath Tub >= 65 Cu. Ft";
                break;
            case BulkyIds.BoatLess14Ft:
                itemName = "Boat < 14 Ft";
                break;
            case BulkyIds.BoatGreaterEqual14Ft:
                itemName = "Boat >= 14 Ft";
                break;
            case BulkyIds.BoatTrailerAdd:
                itemName = "Boat Trailer Add";
                break;
            case BulkyIds.CamperShellUnmounted:
                itemName = "Camper Shell Unmounted";
                break;
            case BulkyIds.CamperUnmounted:
                itemName = "Camper Unmounted";
                break;
            // CanoeLess14Ft (83) differs from CanoeLess14ft (14) only in the case of its last
            // letters. Java treats them as two constants, and each returns its own label, so an
            // edit must target the right one.
            case BulkyIds.CanoeLess14Ft:
                itemName = "Canoe < 14 Ft";
                break;
            case BulkyIds.CanoeGreaterEqual14Ft:
                itemName = "Canoe >= 14 Ft";
                break;
            case BulkyIds.DinghieLess14Ft:
                itemName = "Dinghie < 14 Ft";
                break;
            case BulkyIds.DinghieGreaterEqual14Ft:
                itemName = "Dinghie >= 14 Ft";
                break;
            case BulkyIds.DuneBuggie:
                itemName = "Dune Buggie";
                break;
            case BulkyIds.HorseTrailer:
                itemName = "Horse Trailer";
                break;
            case BulkyIds.HotTubLess65CuFt:
                itemName = "Hot Tub < 65 Cu. Ft";
                break;
            case BulkyIds.HotTubGreaterEqual65CuFt:
                itemName = "Hot Tub >= 65 Cu. Ft";
                break;
            case BulkyIds.JacuzziLess65CuFt:
                itemName = "Jacuzzi < 65 Cu. Ft";
                break;
            case BulkyIds.JacuzziGreaterEqual65CuFt:
                itemName = "Jacuzzi >= 65 Cu. Ft";
                break;
            case BulkyIds.JetSkiLess14Ft:
                itemName = "Jet Ski < 14 Ft";
                break;
            case BulkyIds.JetSkiGreaterEqual14Ft:
                itemName = "Jet Ski >= 14 Ft";
                break;
            case BulkyIds.KayakLess14Ft:
                itemName = "Kayak < 14 Ft";
                break;
            case BulkyIds.KayakGreaterEqual14Ft:
                itemName = "Kayak >= 14 Ft";
                break;
            // Id 97. Its label uses ">= 40IN", while LargeTVGreater40 (34) returns "Large TV >
            // 40".
            case BulkyIds.LrgScreenProjTVGreaterEqual40IN:
                itemName = "Lrg Screen Proj. TV >= 40IN";
                break;
            case BulkyIds.MiniMobileHome:
                itemName = "Mini Mobile Home";
                break;
            case BulkyIds.PianoGrandGreater6Ft:
                itemName = "Piano, Grand,\ufffd > 6 Ft";
                break;
            case BulkyIds.PianoGrand5TO6FtLong:
                itemName = "Piano, Grand,\ufffd 5 TO 6 Ft Long";
                break;
            case BulkyIds.PianoOrganHarpshichordLessEqual45IN:
                itemName = "Piano, Organ, Harpshichord <= 45 IN";
                break;
            case BulkyIds.PianoOrganHarpshichordGreater45IN:
                itemName = "Piano, Organ, Harpshichord > 45 IN";
                break;
            case BulkyIds.RidingMower:
                itemName = "Riding Mower";
                break;
            case BulkyIds.RowboatLess14Ft:
                itemName = "Rowboat < 14 Ft";
                break;
            case BulkyIds.RowboatGreaterEqual14:
                itemName = "Rowboat >= 14";
                break;
            case BulkyIds.SailboatLess14Ft:
                itemName = "Sailboat < 14 Ft";
                break;
            case BulkyIds.SailboatGreaterEqual14Ft:
                itemName = "Sailboat >= 14 Ft";
                break;
            case BulkyIds.SailboatTrailer:
                itemName = "Sailboat Trailer";
                break;
            case BulkyIds.ScullLess14Ft:
                itemName = "Scull < 14 Ft";
                break;
            case BulkyIds.ScullGreaterEqual14Ft:
                itemName = "Scull >= 14 Ft";
                break;
            case BulkyIds.SkiffLess14Ft:
                itemName = "Skiff < 14 Ft";
                break;
            case BulkyIds.SkiffGreaterEqual14:
                itemName = "Skiff >= 14";
                break;
            // Snowmobile (113) and SnowMobile (56) are likewise two constants with two labels:
            // "Snowmobile" and "Snow Mobile".
            case BulkyIds.Snowmobile:
                itemName = "Snowmobile";
                break;
            case BulkyIds.SpaLess65CuFt:
                itemName = "Spa < 65 Cu. Ft";
                break;
            case BulkyIds.SpaGreaterEqual65CuFt:
                itemName = "Spa >= 65 Cu. Ft";
                break;
            case BulkyIds.SpecialtyMotorVehicle:
                itemName = "Specialty Motor Vehicle";
                break;
            case BulkyIds.SUV:
                itemName = "SUV";
                break;
            case BulkyIds.Tractor:
                itemName = "Tractor";
                break;
            case BulkyIds.TrailerNEC:
                itemName = "Trailer (NEC)";
                break;
            case BulkyIds.TrailerLessEqual14Ft:
                itemName = "Trailer <= 14 Ft.";
                break;
            case BulkyIds.TravelCamperTrailer:
                itemName = "Travel Camper Trailer";
                break;
            case BulkyIds.UtilityTrailer:
                itemName = "Utility Trailer";
                break;
            case BulkyIds.WhirlpoolBathLess65CuFt:
                itemName = "Whirlpool Bath < 65 Cu. Ft";
                break;
            case BulkyIds.WhirlpoolBathGreaterEqual65CuFt:
                itemName = "Whirlpool Bath >= 65 Cu. Ft";
                break;
            case BulkyIds.WindsurferLess14Ft:
                itemName = "Windsurfer < 14 Ft";
                break;
            case BulkyIds.WindsurferGreaterEqual14Ft:
                itemName = "Windsurfer >= 14 Ft";
                break;
            // Any value outside BulkyIds lands here, including 0 and a bulkyID still at -1 after
            // narrowing to int. In that case the method returns the empty string set above.
            default:
                break;
        }
        return itemName;
    }

    /**
     * Plain int constants, usable as case labels in getBulkyItemName. Values run from 1 to 126 in
     * declaration order, with no gaps or repeats. Changing a value changes the label that any
     * existing number maps to. A new kind needs both a constant here and a case in
     * getBulkyItemName, otherwise it resolves to the empty string.
     */
    public static class BulkyIds {
        /**
         * Lowest id. Zero is not assigned, so 0, like the -1 default of bulkyID, falls to the
         * default case.
         */
        public static final int VEHICLE_4x4 = 1;
        public static final int AirplanesGliders = 2;
        public static final int AllTerrainCycle = 3;
        public static final int AnimalHouse = 4;
        public static final int Automobile = 5;
        public static final int Bath = 6;
        public static final int BathGreater65CuFt = 7;
        public static final int BoatTrailers = 8;
        public static final int BoatsLess14ft = 9;
        public static final int BoatsGreater14ft = 10;
        public static final int CamperTruckless = 11;
        public static final int CamperShell = 12;
        public static final int CamperTrailers = 13;
        public static final int CanoeLess14ft = 14;
        public static final int CanoeGreater14ft = 15;
        public static final int DinghyLess14ft = 16;
        public static final int DinghyGreater14ft = 17;
        public static final int DollHouse = 18;
        public static final int FarmEquipment = 19;
        public static final int FarmImplement = 20;
        public static final int FarmTrailer = 21;
        public static final int GoCart = 22;
        public static final int GolfCart = 23;
        public static final int HorseTrailers = 24;
        public static final int HotTub = 25;
        public static final int HotTubGreater65CuFt = 26;
        public static final int Jacuzzi = 27;
        public static final int JacuzziGreater65CuFt = 28;
        public static final int JetSki = 29;
        public static final int JetSkiGreater14ft = 30;
        public static final int KayakLess14ft = 31;
        public static final int KayakGreater14ft = 32;
        public static final int Kennel = 33;
        public static final int LargeTVGreater40 = 34;
        public static final int LightBulky = 35;
        public static final int Limousine = 36;
        public static final int MiniMobileHomes = 37;
        public static final int Motorbike = 38;
        public static final int Motorcycle = 39;
        public static final int Piano = 40;
        public static final int PianoConcert = 41;
        public static final int PianoGrand = 42;
        public static final int PianoSpinet = 43;
        public static final int PianoUpright = 44;
        public static final int PianoBabyGrand = 45;
        public static final int PickupandCamper = 46;
        public static final int PickupTruck = 47;
        public static final int Playhouse = 48;
        public static final int RidingMowerLess25hp = 49;
        public static final int RowboatLess14ft = 50;
        public static final int RowboatGreater14ft = 51;
        public static final int SatelliteDish = 52;
        public static final int ScullsGreater14ft = 53;
        public static final int SkiffLess14ft = 54;
        public static final int SkiffGreater14ft = 55;
        public static final int SnowMobile = 56;
        public static final int Spa = 57;
        public static final int SpaGreater65CuFt = 58;
        public static final int ToolShed = 59;
        public static final int TractorLess25hp = 60;
        public static final int TractorGreater25hp = 61;
        public static final int TrailerLess14ft = 62;
        public static final int TrailerGreater14ft = 63;
        public static final int TVRadioDish = 64;
        public static final int UtilityShed = 65;
        public static final int UtilityTruck = 66;
        public static final int Van = 67;
        public static final int WhirlpoolBath = 68;
        public static final int WhirlpoolBathGreater65Cu = 69;
        public static final int Windsurfer = 70;
        public static final int WindsurferGreater14ft = 71;
        public static final int BulkyArticleGreater400lbs = 72;
        public static final int HomeGymEquipment = 73;
        public static final int SailboatGreater14ft = 74;
        public static final int AnimalKennel = 75;
        public static final int BathTubLess65CuFt = 76;
        public static final int BathTubGreaterEqual65CuFt = 77;
        /**
         * BoatLess14Ft (78) and BoatsLess14ft (9) are distinct ids. The block from 72 on often
         * restates a lower kind with ">=" bands: for example, BoatGreaterEqual14Ft (79) is
         * labelled "Boat >= 14 Ft", while BoatsGreater14ft (10) is labelled "Boats > 14 ft.".
         */
        public static final int BoatLess14Ft = 78;
        public static final int BoatGreaterEqual14Ft = 79;
        public static final int BoatTrailerAdd = 80;
        public static final int CamperShellUnmounted = 81;
        public static final int CamperUnmounted = 82;
        public static final int CanoeLess14Ft = 83;
        public static final int CanoeGreaterEqual14Ft = 84;
        public static final int DinghieLess14Ft = 85;
        public static final int DinghieGreaterEqual14Ft = 86;
        public static final int DuneBuggie = 87;
        public static final int HorseTrailer = 88;
        public static final int HotTubLess65CuFt = 89;
        public static final int HotTubGreaterEqual65CuFt = 90;
        public static final int JacuzziLess65CuFt = 91;
        public static final int JacuzziGreaterEqual65CuFt = 92;
        public static final int JetSkiLess14Ft = 93;
        public static final int JetSkiGreaterEqual14Ft = 94;
        public static final int KayakLess14Ft = 95;
        public static final int KayakGreaterEqual14Ft = 96;
        public static final int LrgScreenProjTVGreaterEqual40IN = 97;
        public static final int MiniMobileHome = 98;
        public static final int PianoGrandGreater6Ft = 99;
        public static final int PianoGrand5TO6FtLong = 100;
        public static final int PianoOrganHarpshichordLessEqual45IN = 101;
        public static final int PianoOrganHarpshichordGreater45IN = 102;
        public static final int RidingMower = 103;
        public static final int RowboatLess14Ft = 104;
        public static final int RowboatGreaterEqual14 = 105;
        public static final int SailboatLess14Ft = 106;
        public static final int SailboatGreaterEqual14Ft = 107;
        public static final int SailboatTrailer = 108;
        public static final int ScullLess14Ft = 109;
        public static final int ScullGreaterEqual14Ft = 110;
        public static final int SkiffLess14Ft = 111;
        public static final int SkiffGreaterEqual14 = 112;
        public static final int Snowmobile = 113;
        public static final int SpaLess65CuFt = 114;
        public static final int SpaGreaterEqual65CuFt = 115;
        public static final int SpecialtyMotorVehicle = 116;
        public static final int SUV = 117;
        public static final int Tractor = 118;
        public static final int TrailerNEC = 119;
        public static final int TrailerLessEqual14Ft = 120;
        public static final int TravelCamperTrailer = 121;
        public static final int UtilityTrailer = 122;
        public static final int WhirlpoolBathLess65CuFt = 123;
        public static final int WhirlpoolBathGreaterEqual65CuFt = 124;
        public static final int WindsurferLess14Ft = 125;
        /**
         * Highest id, 126. The next free number that keeps the run gap-free is 127.
         */
        public static final int WindsurferGreaterEqual14Ft = 126;
    }
}
