-- Pricing.db (rating database), the part the mover reads: the PVO action list, bulky items and
-- their wireframes, exception damages, signature types, dynamic report sections, van line agents.
-- tools/android-res.sh builds this file into R.raw.pricing. PricingDatabaseHelper copies that
-- raw file to databases/Pricing.db, and the download zip (Pricing.zip) carries the same file as
-- its entry Pricing.sqlite3.
PRAGMA user_version = 1;

-- Data version read by PricingDatabaseHelper (a copy below 12 is replaced).
CREATE TABLE Version (Major INT);
INSERT INTO Version VALUES (12);

-- The van line this rating database belongs to (MMApplication.getVanlineID).
CREATE TABLE DBVersion (VanLineID INTEGER, Major INTEGER);
INSERT INTO DBVersion VALUES (3, 12);

-- PVO action list. A row of PVOVanlines_Dynamic puts nav item IncludedPVOItem in category
-- ItemCategory for van line VanlineID (0 = every van line). NULL PricingMode, LoadType and
-- IntraState match every customer. RequiredSignatures lists the PVOSignatureTypes a nav item
-- needs before it shows as complete.
CREATE TABLE PVONavCategories (ID INTEGER PRIMARY KEY, CategoryName TEXT, SortKey INTEGER);
INSERT INTO PVONavCategories VALUES
    (1, 'Origin', 1),
    (2, 'Destination', 2),
    (3, 'Documents', 3);

-- A nav item with ReportID > 0 opens that report (preview, signature, upload), except the
-- vehicle reports 31 and 32, which open the vehicle signatures, and the BOL (18), which View
-- BOL opens once the driver and order are known. Nav items with rows in
-- PVOReportDataSections open those sections. The others open their own screen by NavItemID.
-- SignatureID lists the signature types the report is signed with.
CREATE TABLE PVONavItems (
    NavItemID INTEGER PRIMARY KEY,
    NavDescription TEXT,
    ReportID INTEGER DEFAULT 0,
    SignatureID TEXT,
    ReportNotesType INTEGER DEFAULT 0,
    SortKey INTEGER,
    DriverType INTEGER DEFAULT 0);
INSERT INTO PVONavItems (NavItemID, NavDescription, ReportID, SignatureID, ReportNotesType, SortKey) VALUES
    (4,   'Inventory',                     0,   NULL,  0, 1),
    (37,  'Inventory Report',              1,   '2',   1, 2),
    (32,  'High Value Report',             8,   '4',   0, 3),
    (62,  'Vehicle Inventory',             0,   NULL,  0, 4),
    (63,  'Vehicle Inventory Report',      31,  '26',  0, 5),
    (153, 'Bulky Inventory',               0,   NULL,  0, 6),
    (154, 'Bulky Inventory Report',        410, '251', 0, 7),
    (45,  'ASPOD Origin Details',          0,   '12',  0, 8),
    (46,  'ASPOD Origin Report',           22,  '12',  0, 9),
    (25,  'Deliver Shipment',              0,   NULL,  0, 10),
    (38,  'Delivery Report',               6,   '3',   2, 11),
    (64,  'Vehicle Delivery',              0,   NULL,  0, 12),
    (65,  'Vehicle Delivery Report',       32,  '31',  0, 13),
    (155, 'Bulky Delivery',                0,   NULL,  0, 14),
    (156, 'Bulky Delivery Report',         411, '252', 0, 15),
    (39,  'Weight Tickets',                0,   NULL,  0, 16),
    (43,  'Upload Origin Documents',       0,   NULL,  0, 17),
    (44,  'Upload Destination Documents',  0,   NULL,  0, 18),
    (173, 'Origin Bill of Lading',         173, '17',  0, 19),
    (132, 'Texas Bill of Lading (Non-Agent)', 132, '17', 0, 20),
    (133, 'Texas Bill of Lading (Agent)',  133, '17',  0, 21),
    (183, 'California Bill of Lading (Non-Agent)', 183, '17', 0, 22),
    (134, 'California Bill of Lading (Agent)', 134, '17', 0, 23),
    (195, 'Origin Forms',                  0,   NULL,  0, 24),
    (47,  'ASPOD Destination Details',     0,   '13',  0, 25),
    (192, 'Destination Bill of Lading',    192, '19',  0, 26),
    (196, 'Destination Forms',             0,   NULL,  0, 27),
    (40,  'View BOL',                      18,  NULL,  0, 28);

CREATE TABLE PVOVanlines_Dynamic (
    VanlineID INTEGER,
    IncludedPVOItem INTEGER,
    ItemCategory INTEGER,
    Hidden INTEGER DEFAULT 0,
    PricingMode INTEGER,
    LoadType INTEGER,
    IntraState TEXT,
    HaulingAgentCode TEXT,
    MinApplicationVersion TEXT,
    RequiredSignatures TEXT,
    AdditionalSignatures TEXT);
INSERT INTO PVOVanlines_Dynamic (VanlineID, IncludedPVOItem, ItemCategory, RequiredSignatures) VALUES
    (3, 4,   1, NULL),
    (3, 37,  1, '2'),
    (3, 32,  1, '4'),
    (3, 62,  1, NULL),
    (3, 63,  1, '26'),
    (3, 153, 1, NULL),
    (3, 154, 1, '251'),
    (3, 45,  1, NULL),
    (3, 46,  1, '12'),
    (3, 25,  2, NULL),
    (3, 38,  2, '3'),
    (3, 64,  2, NULL),
    (3, 65,  2, '31'),
    (3, 155, 2, NULL),
    (3, 156, 2, '252'),
    (3, 39,  3, NULL),
    (3, 43,  3, NULL),
    (3, 44,  3, NULL),
    (3, 173, 1, '17'),
    (3, 195, 1, NULL),
    (3, 47,  2, NULL),
    (3, 192, 2, '19'),
    (3, 196, 2, NULL),
    (3, 40,  3, NULL);
-- The state bills of lading, for moves within that state.
INSERT INTO PVOVanlines_Dynamic (VanlineID, IncludedPVOItem, ItemCategory, IntraState, RequiredSignatures) VALUES
    (3, 132, 1, 'TX', '17'),
    (3, 133, 1, 'TX', '17'),
    (3, 183, 1, 'CA', '17'),
    (3, 134, 1, 'CA', '17');

-- The list before PVOVanlines_Dynamic, still read for the e-sign agreement (nav item 34).
CREATE TABLE PVOVanlines (VanlineID INTEGER, IncludedPVOItem INTEGER, ItemCategory INTEGER);

-- Extra nav items for drivers of a hauling agent (PVODriverData.HaulingAgent).
CREATE TABLE PVOHaulingAgents (VanlineID INTEGER, HaulingAgentCode TEXT, IncludedPVOItem INTEGER, ItemCategory INTEGER);
INSERT INTO PVOHaulingAgents VALUES (3, 'HA100', 36, 1);
INSERT INTO PVONavItems (NavItemID, NavDescription, ReportID, SignatureID, ReportNotesType, SortKey) VALUES
    (36, 'Room Conditions Report', 15, '8', 0, 3);

CREATE TABLE PVONavItemsOverride (
    NavItemID INTEGER,
    VanlineID INTEGER,
    NavDescription TEXT,
    HaulingAgentOverrideNavItemID INTEGER,
    HaulingAgentCode TEXT,
    PricingMode INTEGER,
    ReportID INTEGER,
    SignatureID TEXT);

CREATE TABLE PVOESign (VanlineID INTEGER, ESignText TEXT);

-- Asked before a nav item opens.
CREATE TABLE PVOConfirmPrompts (NavItemID INTEGER, ConfirmationText TEXT, ContinueButton TEXT, CancelButton TEXT);
INSERT INTO PVOConfirmPrompts VALUES
    (38, 'Have all items been delivered or marked as exceptions?', 'Continue', 'Cancel');

CREATE TABLE PVOSignatureTypes (PVOSignatureID INTEGER PRIMARY KEY, Description TEXT);
INSERT INTO PVOSignatureTypes VALUES
    (1, 'Driver'),
    (2, 'Origin Inventory'),
    (3, 'Destination Inventory'),
    (4, 'Origin High Value'),
    (5, 'Destination High Value'),
    (8, 'Room Conditions'),
    (12, 'Origin ASPOD'),
    (13, 'Destination ASPOD'),
    (14, 'Deliver All'),
    (17, 'BOL Origin'),
    (19, 'BOL Destination'),
    (26, 'Vehicle Inventory Origin'),
    (31, 'Vehicle Inventory Destination'),
    (251, 'Bulky Inventory Origin'),
    (252, 'Bulky Inventory Destination');

-- Dynamic report data: nav item 45 (47) opens the sections of report 22 (23), the origin
-- (destination) ASPOD, whose entries are filled in and stored in Survey.db PVODynamicReportData.
-- EntryType: 1 text, 2 date, 3 time, 4 date and time, 5 on/off, 6 integer, 7 decimal,
-- 8 multiple choice, 9 notes.
CREATE TABLE PVOReportDataSections (
    NavItemID INTEGER,
    ReportID INTEGER,
    ReportSectionID INTEGER,
    SectionName TEXT,
    SortKey INTEGER,
    SignatureID TEXT,
    SignatureRequirementType INTEGER DEFAULT 0,
    Hidden INTEGER DEFAULT 0);
INSERT INTO PVOReportDataSections (NavItemID, ReportID, ReportSectionID, SectionName, SortKey, SignatureID) VALUES
    (45, 22, 1, 'Shipment', 1, NULL),
    (45, 22, 2, 'Extra Labor', 2, NULL),
    (47, 23, 1, 'Shipment', 1, NULL),
    (47, 23, 2, 'Extra Labor', 2, NULL);

CREATE TABLE PVOReportDataEntries (
    ID INTEGER PRIMARY KEY,
    ReportID INTEGER,
    DataSectionID INTEGER,
    DataEntryID INTEGER,
    SortKey INTEGER,
    EntryType INTEGER,
    EntryName TEXT,
    DefaultValue TEXT,
    DateTimeGroup INTEGER DEFAULT 0);
INSERT INTO PVOReportDataEntries (ReportID, DataSectionID, DataEntryID, SortKey, EntryType, EntryName, DefaultValue) VALUES
    (22, 1, 1, 1, 4, 'Shipment Load Begin', NULL),
    (22, 1, 2, 2, 4, 'Shipment Load End', NULL),
    (22, 1, 5, 3, 5, 'Single Family Dwelling', '0'),
    (22, 1, 6, 4, 8, 'Access', NULL),
    (22, 2, 1, 1, 6, 'Extra Labor Men', '0'),
    (22, 2, 2, 2, 7, 'Extra Labor Hours', '0'),
    (22, 2, 3, 3, 9, 'Extra Labor Notes', NULL),
    (23, 1, 3, 1, 4, 'Shipment Unload Begin', NULL),
    (23, 1, 4, 2, 4, 'Shipment Unload End', NULL),
    (23, 1, 5, 3, 5, 'Single Family Dwelling', '0'),
    (23, 2, 1, 1, 6, 'Extra Labor Men', '0'),
    (23, 2, 2, 2, 7, 'Extra Labor Hours', '0'),
    (23, 2, 3, 3, 9, 'Extra Labor Notes', NULL);

-- Choices of the multiple choice entries, by (ReportID, DataSectionID, DataEntryID). Bulky
-- details use ReportID 410 (origin) or 411 (destination) and the inventory type as section.
CREATE TABLE PVOMultipleChoiceOptions (ReportID INTEGER, DataSectionID INTEGER, DataEntryID INTEGER, SortKey INTEGER, OptionText TEXT);
INSERT INTO PVOMultipleChoiceOptions VALUES
    (22, 1, 6, 1, 'Stairs'), (22, 1, 6, 2, 'Elevator'), (22, 1, 6, 3, 'Ground Level'),
    (410, 1, 4, 1, 'Black'), (410, 1, 4, 2, 'White'), (410, 1, 4, 3, 'Silver'), (410, 1, 4, 4, 'Red'),
    (411, 1, 4, 1, 'Black'), (411, 1, 4, 2, 'White'), (411, 1, 4, 3, 'Silver'), (411, 1, 4, 4, 'Red');

-- Bulky items. PVOInventoryTypes names the kinds, PVOBulkyTypes offers a kind under a bulky nav
-- item (with the report it prints in), PVOBulkyEntries are the detail fields asked per kind.
CREATE TABLE PVOInventoryTypes (InventoryTypeID INTEGER PRIMARY KEY, InventoryTypeName TEXT);
INSERT INTO PVOInventoryTypes VALUES (1, 'Automobile'), (2, 'Motorcycle'), (3, 'Piano');

CREATE TABLE PVOBulkyTypes (
    InventoryTypeID INTEGER,
    PVOBulkyDescription TEXT,
    NavItemID INTEGER,
    AdditionalSignatureID TEXT,
    ReportID INTEGER);
INSERT INTO PVOBulkyTypes VALUES
    (1, 'Automobile', 153, NULL, 410), (2, 'Motorcycle', 153, NULL, 410), (3, 'Piano', 153, NULL, 410),
    (1, 'Automobile', 155, NULL, 411), (2, 'Motorcycle', 155, NULL, 411), (3, 'Piano', 155, NULL, 411);

CREATE TABLE PVOBulkyEntries (PVOBulkyEntryID INTEGER PRIMARY KEY, PVOBulkyEntryTypeID INTEGER, PVOBulkyEntryName TEXT, SortKey INTEGER);
INSERT INTO PVOBulkyEntries VALUES
    (1, 6, 'Year', 1),
    (2, 1, 'Make', 2),
    (3, 1, 'Model', 3),
    (4, 8, 'Color', 4),
    (5, 1, 'Serial Number / VIN', 5),
    (6, 9, 'Condition Notes', 6);

CREATE TABLE PVOBulkyEntriesXref (PVOBulkyEntryID INTEGER, InventoryTypeID INTEGER, NavItemID INTEGER);
INSERT INTO PVOBulkyEntriesXref VALUES
    (1, 1, 153), (2, 1, 153), (3, 1, 153), (4, 1, 153), (5, 1, 153), (6, 1, 153),
    (1, 2, 153), (2, 2, 153), (3, 2, 153), (5, 2, 153), (6, 2, 153),
    (2, 3, 153), (5, 3, 153), (6, 3, 153),
    (1, 1, 155), (2, 1, 155), (3, 1, 155), (4, 1, 155), (5, 1, 155), (6, 1, 155),
    (1, 2, 155), (2, 2, 155), (3, 2, 155), (5, 2, 155), (6, 2, 155),
    (2, 3, 155), (5, 3, 155), (6, 3, 155);

-- Wireframes a bulky kind is drawn on. The ids match the drawables of
-- PVOWireframeDamage.getWireframeName (1 car, 2 truck, 3 suv, 5 grand piano, 6 motorcycle,
-- 7 upright piano). Type 4 marks damages on photos.
CREATE TABLE PVOWireframeTypes (PVOWireframeTypeID INTEGER PRIMARY KEY, PVOWireframeDescription TEXT, SortKey INTEGER);
INSERT INTO PVOWireframeTypes VALUES
    (1, 'Car', 1), (2, 'Truck', 2), (3, 'SUV', 3), (4, 'Photo', 9),
    (5, 'Grand Piano', 5), (6, 'Motorcycle', 4), (7, 'Upright Piano', 6);

CREATE TABLE PVOBulkyWireframeTypesXref (InventoryTypeID INTEGER, PVOWireframeTypeID INTEGER);
INSERT INTO PVOBulkyWireframeTypesXref VALUES
    (1, 1), (1, 2), (1, 3), (1, 4),
    (2, 6), (2, 4),
    (3, 5), (3, 7), (3, 4);

-- Damage codes marked on a bulky item, by van line and kind.
CREATE TABLE PVOInventoryExceptionDamages (InventoryExceptionDamageId INTEGER PRIMARY KEY, ExceptionDamageCode TEXT, ExceptionDamageDescription TEXT);
INSERT INTO PVOInventoryExceptionDamages VALUES
    (1, 'S', 'Scratch'), (2, 'D', 'Dent'), (3, 'CH', 'Chip'), (4, 'BR', 'Broken'),
    (5, 'CR', 'Cracked'), (6, 'M', 'Missing'), (7, 'R', 'Rubbed');

CREATE TABLE PVOInventoryExceptionDamagesXRef (InventoryExceptionDamageId INTEGER, VanlineID INTEGER, InventoryTypeID INTEGER);
INSERT INTO PVOInventoryExceptionDamagesXRef VALUES
    (1, 3, 1), (2, 3, 1), (3, 3, 1), (4, 3, 1), (5, 3, 1), (6, 3, 1),
    (1, 3, 2), (2, 3, 2), (4, 3, 2), (6, 3, 2),
    (1, 3, 3), (3, 3, 3), (5, 3, 3), (7, 3, 3);

-- Agents of the van line (agent directory, agent selection).
CREATE TABLE VanLineAgents (
    ID INTEGER PRIMARY KEY,
    Name TEXT,
    Address TEXT,
    City TEXT,
    State TEXT,
    Zip TEXT,
    Phone TEXT,
    Fax TEXT,
    Email TEXT,
    Code TEXT,
    VanLineID INTEGER);
INSERT INTO VanLineAgents VALUES
    (1, 'Lakeside Moving and Storage', '100 Harbor Rd', 'Chicago', 'IL', '60601', '312-555-0100', '312-555-0101', 'ops@lakeside.example', 'HA100', 3),
    (2, 'Prairie Van Lines', '22 Depot St', 'Springfield', 'IL', '62701', '217-555-0120', NULL, 'dispatch@prairie.example', 'A2200', 3),
    (3, 'Gateway Relocation', '5 Arch Ave', 'St. Louis', 'MO', '63101', '314-555-0130', NULL, 'moves@gateway.example', 'A3300', 3),
    (4, 'Hill Country Movers', '77 Ranch Rd', 'Austin', 'TX', '78701', '512-555-0140', '512-555-0141', 'info@hillcountry.example', 'A4400', 3);

-- CRM account of the van line: the driver screen's CRM settings (EnterCredentialsActivity) and
-- the reloSettings the order upload sends. The addresses are the CRM's, by environment.
CREATE TABLE CRMSystemTypes (TypeID INTEGER PRIMARY KEY, SystemDescription TEXT);
INSERT INTO CRMSystemTypes VALUES (1, 'CRM');
CREATE TABLE CRMSettings (VanlineID INTEGER, CRMSystemType INTEGER, DevSyncAddress TEXT, QASyncAddress TEXT, ProdSyncAddress TEXT);
INSERT INTO CRMSettings VALUES (3, 1, 'https://dev.crm.example/sync', 'https://qa.crm.example/sync', 'https://crm.example/sync');
