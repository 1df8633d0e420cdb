-- Miles.db (mileage database). tools/android-res.sh builds this file into R.raw.miles, which
-- MilesDatabaseHelper copies to databases/Miles.db. The download zip (Miles.zip) carries the
-- same file as its first entry.
PRAGMA user_version = 1;

-- Data version read by MilesDatabaseHelper (a copy below 1 is replaced).
CREATE TABLE Version (Major INT);
INSERT INTO Version VALUES (1);

-- One row per zone (Place). Zip3 lists the three digit zip prefixes of the zone. Miles lists,
-- comma separated, the distance from this zone to the next zones: its n-th value is the
-- distance to zone Place + n (MilesRules reads the lower zone's row at level = zone difference).
CREATE TABLE ZipMiles (Place INTEGER PRIMARY KEY, Zip3 TEXT, Miles TEXT);
INSERT INTO ZipMiles VALUES
    (1, '100,101,102,103,104', '95,790,920,1720'),
    (2, '190,191,193,194', '700,830,1630'),
    (3, '606,607,608', '300,1000'),
    (4, '631,633', '830'),
    (5, '787,786', NULL);
