-- Stand-in: the host's own tables in its internal database that the client code queries.
CREATE TABLE IF NOT EXISTS pm_query_datachooser (
  id SERIAL PRIMARY KEY,
  queryid VARCHAR(255) NOT NULL,
  query TEXT NOT NULL
);
-- Process index table of the process definition "proc_ob_fak".
CREATE TABLE IF NOT EXISTS pm_idx_proc_ob_fak (
  processid VARCHAR(255) PRIMARY KEY,
  status VARCHAR(255),
  kod_dokumentu VARCHAR(255)
);
