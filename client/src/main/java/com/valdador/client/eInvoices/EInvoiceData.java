/*
 * Adds index entries to a mail attachment's index set, where each entry is a string
 * "indexId;value". For a PDF it parses the current entries into a map and looks up the index ids
 * of the "Dokumenty kosztowe" document class by name. It then rewrites the issue and sale dates to
 * yyyy-MM-dd, finds a company symbol from the TO recipients through a pip_spolki query, and adds
 * company, generated barcode and "Tak" electronic-document entries. Any exception makes the method
 * return an unchanged copy of the input set.
 */
package com.valdador.client.eInvoices;

import com.talrarex.PlusEFaktura.util.form.PlusEFaktura;
import com.valdador.client.ClientTools;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.search.sql.SimpleSQLFilter;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

public class EInvoiceData implements PlusEFaktura {

  public static Logger log = Logger.getLogger(EInvoiceData.class);

  public static final String COST_DOCUMENTS_MAILS_CLASS = "Maile - dokumenty kosztowe";
  public static final String COST_DOCUMENTS_CLASS = "Dokumenty kosztowe";
  public static final String MESSAGE_ID_INDEX_NAME = "Id maila";

  @Override
  public String analyzeMailContent(Message message, Set<String> indexes, File file) throws MessagingException {
    return null;
  }

  @Override
  public Set<String> setMoreIndexesForFile(Message message, Set<String> indexes, File file) throws MessagingException {
    log.trace("************************* setMoreIndexesForInvoice() ********************");
    Set<String> newIndexes = null;
    try {
      // Work on a copy so the caller's set is never modified; removals and additions below touch
      // only this copy.
      newIndexes = new HashSet<String>();
      newIndexes.addAll(indexes);
      String fileName = file.getName();
      // Only names ending in "pdf" in any letter case, such as "faktura.PDF", get new indexes.
      if (fileName != null && fileName.toLowerCase().endsWith("pdf")) {
        log.debug("Ustawienie indeksow dla faktury pobranej z wiadomo\u015bci: " + message.getMessageNumber());
        // Index ids stay empty if the class or a named index is missing, so entries such as ";Tak"
        // are then added with an empty id.
        String companyCodeIndex = "";
        String barcodeIndex = "";
        String electronicDocumentIndex = "";
        String dateOfIssueIndex = "";
        String dateOfSaleIndex = "";
        String companySymbol = "";
        String sBarcode = "";
        log.trace("Pobranie obecnych indeksow");
        Map<String, String> indexesMap = new HashMap<String, String>();
        for (String index : indexes) {
          // An entry without a semicolon makes sIndexes[1] throw, and the outer catch then returns
          // the unchanged copy; only the text between the first and second semicolon becomes the
          // value, and a repeated id keeps its last value.
          String[] sIndexes = index.split(";");
          log.trace("key: " + sIndexes[0] + ", value: " + sIndexes[1]);
          indexesMap.put(sIndexes[0], sIndexes[1]);
          
        }
        DocumentClassService dcs = ServiceFactory.getDocumentClassService();
        // Loads the cost-document class with its indexes so that each needed index id can be found
        // by a case-insensitive name match.
        DocumentClass costDocumentsClass = dcs.getDocumentClass(COST_DOCUMENTS_CLASS, new String[] { "indexes" });
        if (costDocumentsClass != null) {
          Set<DocumentClassIndex> costDocumentIndexes = costDocumentsClass.getIndexes();
          for (DocumentClassIndex dci : costDocumentIndexes) {
            String name = dci.getName();
            if (name.compareToIgnoreCase("Indeks techniczny") == 0) {
              companyCodeIndex = dci.getId().toString();
            } else if (name.compareToIgnoreCase("Kod dokumentu") == 0) {
              barcodeIndex = dci.getId().toString();
            } else if (name.compareToIgnoreCase("Dokument elektroniczny") == 0) {
              electronicDocumentIndex = dci.getId().toString();
            } else if (name.compareToIgnoreCase("Data wystawienia dokumentu") == 0) {
              dateOfIssueIndex = dci.getId().toString();
            } else if (name.compareToIgnoreCase("Data sprzeda\u017cy") == 0) {
              dateOfSaleIndex = dci.getId().toString();
            }
          }
        }
        // The date entry is replaced rather than added beside the old one: the exact "id;oldValue"
        // string is removed and "id;newValue" is added.
        String sDateOfIssuenBeforChange = indexesMap.get(dateOfIssueIndex);
        if (StringUtils.isNotBlank(sDateOfIssuenBeforChange)) {
          String sDateOfIssueAfterChange = changeDateFormat(sDateOfIssuenBeforChange);
          newIndexes.remove(dateOfIssueIndex + ";" + sDateOfIssuenBeforChange);
          newIndexes.add(dateOfIssueIndex + ";" + sDateOfIssueAfterChange);
        }
        String sDateOfSaleBeforChange = indexesMap.get(dateOfSaleIndex);
        if (StringUtils.isNotBlank(sDateOfSaleBeforChange)) {
          String sDateOfSaleAfterChange = changeDateFormat(sDateOfSaleBeforChange);
          newIndexes.remove(dateOfSaleIndex + ";" + sDateOfSaleBeforChange);
          newIndexes.add(dateOfSaleIndex + ";" + sDateOfSaleAfterChange);
        }
        // Pobranie adresow odbiorcow
        Address[] recipients = message.getRecipients(Message.RecipientType.TO);
        if (recipients != null && recipients.length > 0) {
          for (Address recipient : recipients) {
            if (recipient != null) {
              log.debug("recipient=" + recipient.toString());
              // Takes the first e-mail-like substring, so a display form such as "Name <addr>"
              // yields just the address; if nothing matches, group() throws and the outer catch
              // returns the input unchanged.
              Matcher m = Pattern.compile("[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+").matcher(recipient.toString());
              m.find();
              String recipientAddress = m.group();
              recipientAddress = recipientAddress.toLowerCase();
              log.debug("recipientAddress toLowerCase=" + recipientAddress);
              if (StringUtils.isNotBlank(recipientAddress)) {
                // The address is lowercased before lookup, so the stored ef_adres_email values
                // must match in lowercase.
                companySymbol = getCompanieByEmail(recipientAddress);
              }
            }
            // Stops at the first recipient whose lookup gives a non-blank symbol; if none does,
            // companySymbol stays "" and an "id;" entry is added.
            if (StringUtils.isNotBlank(companySymbol)) {
              break;
            }
          }
        }
        sBarcode = ClientTools.genetareBarcode("pm_cust_ebarcode", "E", 8);
        newIndexes.add(companyCodeIndex + ";" + companySymbol);
        newIndexes.add(barcodeIndex + ";" + sBarcode);
        newIndexes.add(electronicDocumentIndex + ";Tak");
      }
      // Mail files (.eml, .msg) are only logged; their indexes pass through unchanged.
      if (fileName.toLowerCase().endsWith("eml") || fileName.toLowerCase().endsWith("msg")) {
        log.debug("Ustawienie indeksow dla wiadomosci: " + message.getMessageNumber());
      }
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      // Discards any partial changes and falls back to a plain copy of the original entries.
      newIndexes = new HashSet<String>();
      newIndexes.addAll(indexes);
    }
    return newIndexes;
  }

  /**
   * Returns the symbol_jorg value of the first pip_spolki row matching the address on
   * ef_adres_email, read as an INTEGER scalar and turned into a String. It returns "" when there
   * is no result; a null column value becomes the text "null", which is non-blank and so also ends
   * the recipient loop.
   */
  public String getCompanieByEmail(String recipientAddress) {
    List<Map<String, Object>> data = null;
    String sSymbol = "";
    String sColumnName = "symbol";
    String sQuery = "select symbol_jorg as " + sColumnName + " from pip_spolki";

    SQLFinder finder = FinderFactory.getSQLFinder();
    SQLBuilder builder = new SQLBuilder();

    builder.setQuery(sQuery);
    builder.addFilter(new SimpleSQLFilter("ef_adres_email", recipientAddress));
    builder.addScalar(sColumnName, StandardBasicTypes.INTEGER);

    data = finder.find(builder);
    if (data != null) {
      if (!data.isEmpty()) {
        sSymbol = String.valueOf(data.get(0).get(sColumnName));
      }
    }
    log.debug("sSymbol: " + sSymbol);
    return sSymbol;
  }

  /**
   * Reformats a date string to yyyy-MM-dd using the format that ClientTools.getDateFormat detects.
   * If no format is detected or parsing fails, the input is returned unchanged.
   */
  public static String changeDateFormat(String sDate) {
    String format = ClientTools.getDateFormat(sDate);
    String sDateToSet = sDate;
    if (format != null && !format.isEmpty()) {
      SimpleDateFormat dateFormat = new SimpleDateFormat(format);
      Date date = null;
      try {
        date = dateFormat.parse(sDate);
      } catch (ParseException e) {
        e.printStackTrace();
      }
      SimpleDateFormat dateFormatToSet = new SimpleDateFormat("yyyy-MM-dd");
      if (date != null) {
        sDateToSet = dateFormatToSet.format(date);
      }
    }
    return sDateToSet;
  }

}
