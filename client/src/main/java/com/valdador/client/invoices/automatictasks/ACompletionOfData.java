/*
 * Workflow tool step that copies the incoming process id to an output parameter and finds the
 * documents attached to that process. It builds a ShowFile.do link from the configured HTTPLink
 * base and the Base64-encoded document id, and returns it in o_link.
 */
package com.valdador.client.invoices.automatictasks;

import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.util.FinderFactory;

import java.util.List;

import org.apache.axis.encoding.Base64;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.internal.toolagent.AppParameter;

public class ACompletionOfData {
  private static Logger log = Logger.getLogger(ACompletionOfData.class);

  public static DocumentFinder df = FinderFactory.getDocumentFinder();
  /**
   * Read once when the class loads, from the Shark engine properties.
   */
  public static String HTTPLink = Shark.getInstance().getProperties().getProperty("HTTPLink");

  public static void execute(AppParameter ProcessId, AppParameter o_procesId, AppParameter o_link) {
    log.debug("******* com.valdador.client.invoices.automatictasks.ACompletionOfData *******");

    String sProcessId = (String) ProcessId.the_value;
    o_procesId.the_value = sProcessId;

    List<WfDocument> document = df.getDocumentsFromProcess(sProcessId, new String[0]);

    Long documentId = null;
    // Each iteration overwrites documentId, so the last document wins; with no documents it stays
    // null and the text "null" is encoded.
    for (WfDocument wfDocument : document) {
      documentId = wfDocument.getId();
      log.debug("documentId: " + documentId);
    }
    String encoded = Base64.encode(String.valueOf(documentId).getBytes());
    log.debug("documentId encode: " + encoded);
    String link = HTTPLink + "/ShowFile.do?fileName=" + encoded;
    log.debug("link: " + link);

    o_link.the_value = link;
  }
}
