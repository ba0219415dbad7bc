/*
 * Workflow tool step that runs the named query "Supremis_import" through DBToolsV2, using the
 * process id as the "procesid" criterion. It copies the invoice-line columns of the result into
 * the seven output parameters. When there is no row, every output is set to "".
 */
package com.valdador.client.invoices.automatictasks;

import com.valdador.client.scheduledtask.DBToolsV2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class AImportDataFromDatabaseSupremis {
  private static Logger log = Logger.getLogger(AImportDataFromDatabaseSupremis.class);

  public static void execute(AppParameter ProcessId, AppParameter ActivityId, AppParameter nr_pozycji_z_faktury, AppParameter mpk, AppParameter kwota_netto_dla_mpk, AppParameter rodzaj_kosztu,
      AppParameter konto, AppParameter rodzaj_wydatku_inwestyc, AppParameter ilosc_litrow) {
    log.debug("******* com.valdador.client.invoices.automatictasks.AImportDataFromDatabaseSupremis *******");

    String sProcessId = (String) ProcessId.the_value;
    String sActivityId = (String) ActivityId.the_value;
    
    String queryId = "Supremis_import";
    
    Map<String, String> criteria = new HashMap<String, String>();
    criteria.put("procesid", sProcessId);

    List<Map<String, String>> lResult = null;
    try {
      // A failing query is only logged; lResult stays null and the empty-string branch below runs.
      lResult = DBToolsV2.GetDataFromDB(queryId, criteria);
    } catch (Exception e) {
      log.error(e.getMessage(), e);
    }
    if (lResult != null && lResult.size() > 0) {
      // Each row overwrites all outputs, so only the last row's values remain; a column missing
      // from a row sets its output to null.
      for (Map<String, String> wiersz : lResult) {
        nr_pozycji_z_faktury.the_value = wiersz.get("nr_pozycji_z_faktury");
        mpk.the_value = wiersz.get("mpk");
        kwota_netto_dla_mpk.the_value = wiersz.get("kwota_netto_dla_mpk");
        rodzaj_kosztu.the_value = wiersz.get("rodzaj_kosztu");
        konto.the_value = wiersz.get("konto");
        rodzaj_wydatku_inwestyc.the_value = wiersz.get("rodzaj_wydatku_inwestyc");
        ilosc_litrow.the_value = wiersz.get("ilosc_litrow");
      }
    } else {
      // Reached when the query fails or returns no rows, so the process gets empty strings instead
      // of unset values.
      nr_pozycji_z_faktury.the_value = "";
      mpk.the_value = "";
      kwota_netto_dla_mpk.the_value = "";
      rodzaj_kosztu.the_value = "";
      konto.the_value = "";
      rodzaj_wydatku_inwestyc.the_value = "";
      ilosc_litrow.the_value = "";
    }
  }
}
