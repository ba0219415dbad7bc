-- Tables the client customizations read that the customer's deployment owns (internal database).
CREATE TABLE IF NOT EXISTS pip_spolki (
  symbol_jorg INTEGER PRIMARY KEY,
  nazwa_pelna_spolki VARCHAR(255),
  nazwa_katalogu VARCHAR(255),
  nip VARCHAR(20),
  oznaczenie_serii VARCHAR(50),
  ef_adres_email VARCHAR(255)
);
CREATE SEQUENCE IF NOT EXISTS pm_cust_ebarcode;
-- Exchange rates: one row a currency and day.
CREATE TABLE IF NOT EXISTS pm_cust_kursy_walut (
  waluta VARCHAR(3) NOT NULL,
  data DATE NOT NULL,
  kurs NUMERIC(12, 6) NOT NULL,
  PRIMARY KEY (waluta, data)
);
-- External databases by configuration name (CreateNewProcessWithDataFromDB).
CREATE TABLE IF NOT EXISTS pm_cust_externaldb_config (
  name VARCHAR(255) PRIMARY KEY,
  url VARCHAR(1024) NOT NULL,
  username VARCHAR(255),
  password VARCHAR(255)
);
