-- Stand-in for the platform: the platform tables the module's SQL reads and writes.
CREATE TABLE IF NOT EXISTS t_meta_bizapp (
    fid VARCHAR(64) NOT NULL PRIMARY KEY,
    fbizcloudid VARCHAR(64),
    fmasterid VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS T_SCH_SCHEDULE (
    FID VARCHAR(64) NOT NULL PRIMARY KEY,
    FNUMBER VARCHAR(100),
    FSTATUS CHAR(1)
);
