-- H2 DDL of the hbss parameter white-list tables read by HRBdWhiteListServiceHelper.queryAllBanModifyBDNum
CREATE TABLE IF NOT EXISTS t_hbss_paramwhitelist (
    fid bigint PRIMARY KEY,
    fbasedata varchar(100)
);
CREATE TABLE IF NOT EXISTS t_hbss_paramwhitedet (
    fentryid bigint PRIMARY KEY,
    fid bigint,
    fmodifyenable char(1)
);
