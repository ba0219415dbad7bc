DELETE FROM pm_query_datachooser WHERE queryid = 'zatwierdzone_faktury';
INSERT INTO pm_query_datachooser (queryid, query) VALUES ('zatwierdzone_faktury',
  'SELECT nr, kwota, zatwierdzono, data_zatwierdzenia, licznik FROM (VALUES (''F/1/2024'', 1230.5, ''t'', ''2024-03-05 10:15:00'', 3)) AS v(nr, kwota, zatwierdzono, data_zatwierdzenia, licznik)');
