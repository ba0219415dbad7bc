INSERT INTO pip_spolki (symbol_jorg, nazwa_pelna_spolki, nazwa_katalogu, nip, oznaczenie_serii, ef_adres_email)
  VALUES (7, 'Firma SA', 'firma', '1112223344', 'FS', 'faktury@firma.pl') ON CONFLICT DO NOTHING;
INSERT INTO pm_cust_kursy_walut VALUES ('EUR', '2024-03-01', 4.2950), ('EUR', '2024-03-04', 4.3215), ('EUR', '2024-03-05', 4.3400)
  ON CONFLICT DO NOTHING;
CREATE TABLE IF NOT EXISTS dostawcy (nip VARCHAR(20), symbol_spolki VARCHAR(10), akronim VARCHAR(20), id INTEGER, nazwa VARCHAR(100),
  adres VARCHAR(200), platnosc INTEGER, dod_platnosc INTEGER, forma_platnosci VARCHAR(20), id_formy_platnosci INTEGER,
  PRIMARY KEY (nip, symbol_spolki));
INSERT INTO dostawcy VALUES ('5213000111', '7', 'PAPIER', 42, 'Papier Sp. z o.o.', 'ul. Polna 1, Warszawa', 14, 7, 'przelew', 3)
  ON CONFLICT DO NOTHING;
CREATE TABLE IF NOT EXISTS supremis (procesid VARCHAR(20), nr_pozycji_z_faktury INTEGER, mpk VARCHAR(10), kwota_netto_dla_mpk NUMERIC,
  rodzaj_kosztu VARCHAR(20), konto VARCHAR(20), rodzaj_wydatku_inwestyc VARCHAR(20), ilosc_litrow NUMERIC,
  PRIMARY KEY (procesid, nr_pozycji_z_faktury));
INSERT INTO supremis VALUES ('P1', 1, 'MPK-10', 300.00, 'materialy', '401-01', 'brak', 0), ('P1', 2, 'MPK-20', 132.15, 'paliwo', '401-02', 'brak', 25.5)
  ON CONFLICT DO NOTHING;
DELETE FROM pm_query_datachooser WHERE queryid IN ('dostawca', 'dostawca_akronim', 'Supremis_import');
INSERT INTO pm_query_datachooser (queryid, query) VALUES
  ('dostawca', 'SELECT nip, symbol_spolki, akronim, id, nazwa, adres, platnosc, dod_platnosc, forma_platnosci, id_formy_platnosci FROM dostawcy'),
  ('dostawca_akronim', 'SELECT nip, symbol_spolki, akronim, id, nazwa, adres, platnosc, dod_platnosc, forma_platnosci, id_formy_platnosci FROM dostawcy'),
  ('Supremis_import', 'SELECT * FROM supremis ORDER BY nr_pozycji_z_faktury');
DELETE FROM pm_idx_proc_ob_fak WHERE processid IN ('P0', 'P2', 'P3');
INSERT INTO pm_idx_proc_ob_fak VALUES ('P0', 'Zarejestrowano', 'K-2024-001'), ('P2', 'Nowy', 'K-2024-001'), ('P3', 'Nowy', 'Brak kodu dokumentu');
