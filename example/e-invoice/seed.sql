INSERT INTO pip_spolki (symbol_jorg, nazwa_pelna_spolki, nazwa_katalogu, nip, oznaczenie_serii, ef_adres_email)
  VALUES (7, 'Firma SA', 'firma', '1112223344', 'FS', 'faktury@firma.pl') ON CONFLICT DO NOTHING;
