-- The trip part's database (asset qpd.sqlite), copied into place by QPDDatabaseHelper on first use.
-- Tables and columns as the dataaccess DAOs read and write them.
PRAGMA user_version=15;

CREATE TABLE QPDTrip (
    ID INTEGER PRIMARY KEY,
    TripID INTEGER,
    Miles REAL,
    Weight REAL,
    Cubes REAL,
    RevenuePerMile REAL,
    RevenuePerDay REAL,
    AdditionalInfo TEXT,
    Status INTEGER,
    NoRegs INTEGER,
    StartActionID INTEGER,
    StartContextID INTEGER,
    EstRevenue REAL
);

CREATE TABLE QPDStop (
    Id INTEGER PRIMARY KEY AUTOINCREMENT,
    StopId INTEGER,
    RegId TEXT,
    TripId INTEGER,
    ShipmentType TEXT,
    StopType INTEGER,
    Address TEXT,
    City TEXT,
    State TEXT,
    Phone TEXT,
    OAName TEXT,
    OACode TEXT,
    OAPhone TEXT,
    OAAddress TEXT,
    OACity TEXT,
    OAState TEXT,
    OAZip TEXT,
    DAName TEXT,
    DACode TEXT,
    DAPhone TEXT,
    DAAddress TEXT,
    DACity TEXT,
    DAState TEXT,
    DAZip TEXT,
    BAName TEXT,
    BACode TEXT,
    BAPhone TEXT,
    BAAddress TEXT,
    BACity TEXT,
    BAState TEXT,
    BAZip TEXT,
    PUFrom INTEGER,
    PUTo INTEGER,
    DelFrom INTEGER,
    DelTo INTEGER,
    StartInstant INTEGER,
    FinishInstant INTEGER,
    ContactName TEXT,
    StopStatus INTEGER,
    ContextId INTEGER,
    AccountName TEXT,
    PaymentStatus TEXT,
    PriceType TEXT,
    EstWeight REAL,
    EstCubes REAL,
    SalesRepCode TEXT,
    PrimaryStopId INTEGER,
    PrimaryContextId INTEGER,
    ShipmentCode TEXT,
    GBLNumber TEXT,
    BindEstCode TEXT,
    Zip TEXT,
    Miles INTEGER,
    PLH INTEGER,
    SelfHaul INTEGER,
    BookBrand TEXT,
    BOLNum TEXT,
    ActWeight REAL,
    ActCube REAL,
    BAMilitaryApproved INTEGER,
    DAMilitaryApproved INTEGER,
    OAMilitaryApproved INTEGER,
    EstHaulerRev REAL,
    Cars TEXT,
    OtherBulkies TEXT,
    BulkyDescription TEXT,
    AutoDescription TEXT
);

CREATE TABLE QPDStopDates (
    Id INTEGER PRIMARY KEY AUTOINCREMENT,
    StopId INTEGER,
    ContextId INTEGER,
    StartDate INTEGER,
    EndDate INTEGER,
    ActualCube REAL,
    ActualWeight REAL
);

CREATE TABLE QPDComments (
    Id INTEGER PRIMARY KEY AUTOINCREMENT,
    StopId INTEGER,
    ContextId INTEGER,
    Username TEXT,
    Comment TEXT,
    CreatedDate INTEGER
);

CREATE TABLE QPDDriver (
    DriverId TEXT,
    Name TEXT,
    Brand TEXT,
    COS REAL,
    CSA REAL
);

CREATE TABLE QPDActionQueue (
    Id INTEGER PRIMARY KEY AUTOINCREMENT,
    ActionType INTEGER,
    ActionId TEXT,
    ActionValue1 TEXT,
    ActionValue2 TEXT
);

CREATE TABLE QPD_Device_Locations (
    Id INTEGER PRIMARY KEY AUTOINCREMENT,
    DriverName TEXT,
    Latitude TEXT,
    Longitude TEXT,
    Ping TEXT,
    EquipmentId TEXT,
    StreetAddress TEXT,
    City TEXT,
    StateProvince TEXT,
    PostalCode TEXT,
    Country TEXT
);
