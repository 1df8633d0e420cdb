-- CRT.db: copied from assets/databases/ by CRTDBHelper (SQLiteAssetHelper, version 1).
-- Tables and columns as the DAOs in com.bridalor.crt.data.access read and write them.
PRAGMA user_version = 1;

CREATE TABLE CRTReports (
    Id INTEGER PRIMARY KEY,
    ReportType INTEGER,
    AgencyCode TEXT,
    Preparer TEXT,
    Status INTEGER,
    ReportDate TEXT,
    SubmitDate TEXT,
    RegistrationNumber TEXT,
    TrailerNumber TEXT,
    LoadType TEXT,
    DisposedFlag TEXT,
    PreppedForShipFlag TEXT,
    ReceivedFromFreightFlag TEXT,
    Misc TEXT,
    PadsFolded TEXT,
    DebrisRemoved TEXT,
    Remarks TEXT,
    DoorSealNumbers TEXT,
    SignaturePath TEXT,
    PrintedName TEXT,
    UserName TEXT
);

CREATE TABLE CRTItemTable (
    ID INTEGER PRIMARY KEY,
    ItemName TEXT,
    Count INTEGER,
    FromTrailerNumber TEXT,
    ReportID INTEGER
);

CREATE TABLE CRTPhotoData (
    Id INTEGER PRIMARY KEY,
    ReportID INTEGER,
    FilePath TEXT,
    Comments TEXT
);

-- HTMLReportID is the server's report id; as the row id, insertHTMLReport reads it back unchanged.
CREATE TABLE CRTHTMLReports (
    HTMLReportID INTEGER PRIMARY KEY,
    HTMLRevision INTEGER,
    HTMLBundleLocation TEXT,
    HTMLTargetFile TEXT,
    HTMLReportTypeID INTEGER,
    HTMLSupportsImages INTEGER,
    HTMLPageSize INTEGER
);
