-- The "external" ERP table lives in the same PostgreSQL database here.
CREATE TABLE IF NOT EXISTS erp_faktury (nr VARCHAR(20) PRIMARY KEY, kwota NUMERIC, data_wplywu VARCHAR(20));
INSERT INTO erp_faktury VALUES ('F/10/2024', 99.99, '2024-03-01 08:00:00'), ('F/11/2024', 250, '2024-03-02 09:30:00') ON CONFLICT DO NOTHING;
INSERT INTO pm_cust_externaldb_config VALUES ('erp', 'jdbc:postgresql://127.0.0.1:5432/host', 'postgres', '') ON CONFLICT DO NOTHING;
DELETE FROM pm_query_datachooser WHERE queryid = 'erp_nowe_faktury';
INSERT INTO pm_query_datachooser (queryid, query) VALUES ('erp_nowe_faktury', 'SELECT nr, kwota, data_wplywu FROM erp_faktury ORDER BY nr');
