/*
 * Fills in the starting data of an invoice workflow process; a workflow tool agent calls it with
 * the activity id and the process id. execute reads the process and activity context maps and
 * takes the electronic path (supplier lookup, currency conversion, attaching e-mail documents) or
 * the scanned path (barcode duplicate check, received date, scanning persons). It then fills
 * company data and writes the shared fields. Its finally block always sets action and status and
 * saves both maps when they were loaded, then fires change actions on the activity's documents.
 * Most values are written to both maps in parallel, so a new field usually needs two puts.
 */
package com.valdador.client.invoices.automatictasks;

import com.talrarex.util.documents.DocumentEventTypes;
import com.valdador.client.ClientTools;
import com.valdador.client.DBTools;
import com.valdador.client.ProcessCreatedTimeComparator;
import com.valdador.cuf.math.MathFunctions;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentClassIndex;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentFinder;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.archive.search.IndexFilter;
import com.valdador.pwfl.archive.search.SimpleIndexFilter;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.LogicOperator;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.search.sql.GroupSQLFilter;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.search.sql.SimpleSQLFilter;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.Process;
import com.valdador.pwfl.workflow.process.ProcessFinder;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.ProcessState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.api.internal.toolagent.AppParameter;
import org.hibernate.type.StandardBasicTypes;

/**
 * Holds only static members and no per-call state; every helper takes the maps or ids it needs as
 * arguments.
 */
public class AdditionalData {

	/**
	 * Name of the document class whose documents attachElectronicDocuments searches by e-mail id.
	 */
	private static final String ATTACHMENTS_CLASS_NAME = "Za\u0142\u0105czniki dokument\u00f3w kosztowych";
	/**
	 * Index name in that class, matched ignoring case against each index's name.
	 */
	private static final String EMAIL_INDEX_NAME = "Id maila";
	private static Logger log = Logger.getLogger(AdditionalData.class);

	/**
	 * Metoda uzupelnia poczatkowe dane procesu
	 * 
	 * @param ActivityId
	 *            id zadania
	 * @param ProcessId
	 *            id procesu
	 */
	@SuppressWarnings("unchecked")
	public static void execute(AppParameter ActivityId,
			AppParameter ProcessId) {

		log.debug("*** AdditionalData application ***");
		// Default action and status, which are kept unless the scanned path finds a duplicate or
		// unreadable barcode; comment stays null except for an unreadable scan, and only a
		// non-blank comment is added in finally.
		String sActionName = "rejestracja";
		String status = "Oczekuje na wprowadzenie danych";
		String sProcessId = (String) ProcessId.the_value;
		String sActivityId = (String) ActivityId.the_value;
		String comment = null;

		log.debug("Processid: " + sProcessId + ", activityid: " + sActivityId);

		ProcessService processService = ServiceFactory.getProcessService();
		ActivityService activityService = ServiceFactory.getActivityService();

		Map<String, Object> mProcessContext = null;
		Map<String, Object> mActivityContext = null;

		// Any exception from loading the maps or from a helper that does not catch its own ends up
		// in the catch below, and the finally block still saves whatever was put before the
		// failure.
		try {
			mProcessContext = processService.getProcessContext(sProcessId);
			mActivityContext = activityService.getActivityContext(sProcessId,
					sActivityId);

			// If either map is missing nothing is filled, and the finally block also skips saving
			// and document actions.
			if (mActivityContext != null && mProcessContext != null) {

				String companySymbol = (String) mProcessContext
						.get("symbol_spolki");
				String nip = (String) mProcessContext.get("nip");
				String currency = (String) mProcessContext.get("waluta");
				String documentType = (String) mProcessContext
						.get("rodzaj_dokumentu");
				// The rate and its comma-decimal text stay at 1.00 and "1,00" for scanned invoices
				// and for PLN invoices; only a foreign currency replaces them.
				Double exchangeRate = 1.00;
				String sExchangeRate = "1,00";
				String electronicInvoice = (String) mProcessContext
						.get("faktura_elektroniczna");
				String barcode = (String) mProcessContext.get("kod_dokumentu");
				String receivedDate = (String) mProcessContext
						.get("data_otrzymania_dokumen");

				// uzupelnienie danych dla dokumentu elektronicznego
				if (!StringUtils.isBlank(electronicInvoice)
						&& electronicInvoice.compareToIgnoreCase("Tak") == 0) {

					// This path runs only when faktura_elektroniczna equals "Tak" ignoring case; a
					// blank or any other value takes the scanned path.
					log.debug("Ustawienie danych poczatkowych dla faktury elektronicznej");

					Double netAmount = (Double) mProcessContext
							.get("kwota_netto_w_walucie");
					Double groussAmount = (Double) mProcessContext
							.get("kwota_brutto_w_walucie");
					Double netAmountPLN = (Double) mProcessContext
							.get("kwota_netto_w_pln");
					Double groussAmountPLN = (Double) mProcessContext
							.get("kwota_brutto_w_pln");
					Double vatAmount = (Double) mProcessContext
							.get("kwota_vat_w_pln");

					// Ustawienie daty otrzymania
					Calendar calendar = Calendar.getInstance();
					// The received date is set to today as yyyy-MM-dd and put into the process map
					// before setSupplierData runs, because that method reads
					// data_otrzymania_dokumen to compute the payment dates.
					receivedDate = ClientTools.getDate(calendar.getTime(),
							"yyyy-MM-dd");
					mProcessContext.put("data_otrzymania_dokumen", receivedDate);

					// The supplier lookup runs only with a NIP present; without one the supplier
					// fields are left as they were.
					if (StringUtils.isNotBlank(nip)) {
						setSupplierData(nip, companySymbol, mProcessContext,
								mActivityContext);
					}

					if (StringUtils.isNotBlank(currency)
							&& !currency.equalsIgnoreCase("PLN")) {

						// Pobranie kursu waluty z dnia poprzedzajacego podana w
						// dokumencie
						String issueDate = (String) mProcessContext
								.get("data_wystawienia_dokume");
						exchangeRate = ClientTools.getExchangeRateByDayBefore(
								currency, issueDate);

						// The PLN amounts are derived from the currency amounts and the fetched
						// rate, with 2 as the scale argument, and they replace any PLN amounts
						// already in the map.
						netAmountPLN = MathFunctions.multiply(netAmount,
								exchangeRate, 2);
						groussAmountPLN = MathFunctions.multiply(groussAmount,
								exchangeRate, 2);
						// The rate text uses a comma decimal like the default, so a rate of 4.2153
						// is stored as "4,2153".
						sExchangeRate = String.valueOf(exchangeRate).replace(
								".", ",");
					} else {
						// A blank currency is normalised to PLN, and the PLN amounts are the
						// currency amounts as they are.
						currency = "PLN";
						netAmountPLN = netAmount;
						groussAmountPLN = groussAmount;
					}

					// VAT is always recomputed from the PLN gross and net, so the value read from
					// the map is discarded; gross 123.00 and net 100.00 give 23.00.
					vatAmount = MathFunctions.subtract(groussAmountPLN,
							netAmountPLN, 2);
					mProcessContext.put("kwota_vat_w_pln", vatAmount);
					mProcessContext.put("kwota_netto_w_pln", netAmountPLN);
					mProcessContext.put("kwota_brutto_w_pln", groussAmountPLN);
					mActivityContext.put("kwota_vat_w_pln", vatAmount);
					mActivityContext.put("kwota_netto_w_pln", netAmountPLN);
					mActivityContext.put("kwota_brutto_w_pln", groussAmountPLN);

					// Szukanie zalacznikow do procesu po ID Maila
					String emailId = (String) mProcessContext.get("id_maila");
					// Documents are attached only when the message id is present; otherwise the
					// process keeps only the documents it already has.
					if (StringUtils.isNotBlank(emailId)) {
						log.debug("Wyszukuje zalaczniki z wiadomosci o id: "
								+ emailId);
						attachElectronicDocuments(emailId, sProcessId,
								sActivityId);

					}

				}
				// uzupelnienie danych dla faktury skanowanej
				else {

					log.debug("Ustawienie danych poczatkowych dla dokumentu skanowanego");

					// Scanned invoices are always booked in PLN, so the rate remains "1,00".
					currency = "PLN";

					// A barcode counts as usable unless it is blank or equals the placeholder
					// "Brak kodu dokumentu", ignoring case.
					if (!StringUtils.isBlank(barcode)
							&& barcode.compareToIgnoreCase("Brak kodu dokumentu") != 0) {

						// A duplicate switches the action and status to cancellation; both
						// outcomes still replace the received date with the one from an earlier
						// process with the same barcode, if one exists.
						if (isBarcodeDuplicate(barcode, sProcessId)) {

							sActionName = "anuluj_zdubl_kod";
							status = "Anulowano - zdublowany kod";
							receivedDate = getReceivedDate(sProcessId,
									barcode, receivedDate);
						} else {
							receivedDate = getReceivedDate(sProcessId,
									barcode, receivedDate);
						}

					} else {

						// Without a usable barcode the process is routed to rescanning, and the
						// comment set here is added as an admin comment in the finally block.
						status = "Skan nieczytelny";
						sActionName = "ponowne_skanowanie";
						comment = "Brak kodu kreskowego lub kod kreskowy jest nieczytelny.";
					}

					// Ustawienie osob skanujacych

					String scanningGroupName = (String) mProcessContext
							.get("miejsce_skanowania");
					// The scanning persons come from the group named in miejsce_skanowania;
					// osoby_skanujace is written only to the process map, while the invoice flag
					// "Nie" goes to both.
					String scanningPersons = ClientTools
							.getMembersOfGroup(scanningGroupName);
					mProcessContext.put("faktura_elektroniczna", "Nie");
					mProcessContext.put("osoby_skanujace", scanningPersons);
					mActivityContext.put("faktura_elektroniczna", "Nie");

				}

				// A missing document type defaults to "Faktura" in both maps.
				if (StringUtils.isBlank(documentType)) {
					documentType = "Faktura";
				}

				// Pobranie i ustawienie danych spółki
				setCompanyData(companySymbol, electronicInvoice,
						mProcessContext, mActivityContext);

				// These shared fields are written after either path, so the currency, rate text
				// and received date chosen above end up in both maps.
				mProcessContext.put("waluta", currency);
				mProcessContext.put("rodzaj_dokumentu", documentType);
				mProcessContext.put("kurs_waluty", sExchangeRate);
				mProcessContext.put("data_otrzymania_dokumen", receivedDate);

				mActivityContext.put("waluta", currency);
				mActivityContext.put("rodzaj_dokumentu", documentType);
				mActivityContext.put("kurs_waluty", sExchangeRate);
				mActivityContext.put("data_otrzymania_dokumen", receivedDate);

			} else {

				log.error("Nie udalo sie pobrac mapy procesu lub zadania");
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);

		} finally {

			// The finally block runs after success and after an exception alike; a failure to add
			// the comment is only logged and does not stop the maps from being saved.
			if (StringUtils.isNotBlank(comment)) {
				try {
					ClientTools.addCommentAsAdmin(comment, sActivityId,
							sProcessId);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}

			if (mActivityContext != null && mProcessContext != null) {

				// Action and status are put into both maps just before saving, so the defaults or
				// the values set in the scanned path are stored even when filling failed partway.
				mProcessContext.put("Action", sActionName);
				mProcessContext.put("status", status);

				mActivityContext.put("Action", sActionName);
				mActivityContext.put("status", status);

				log.debug("Zapis mapy");
				processService.setProcessContext(sProcessId, mProcessContext);
				activityService.setActivityContext(sProcessId, sActivityId,
						mActivityContext);

				log.debug("Synchronizacja indeks\u00f3w po zmianie danych w procesie");

				// After both maps are saved, each document of the activity gets the
				// CHANGE_PROCESS_DATA event so that its document class actions run against the new
				// process data.
				DocumentFinder documentFinder = FinderFactory
						.getDocumentFinder();
				List<WfDocument> docs = documentFinder.getDocumentsFromActivity(
						sProcessId, sActivityId,
						new String[] {});

				DocumentClassActionService as = ServiceFactory
						.getDocumentClassActionService();
				for (WfDocument wfDocument : docs) {
					as.executeProcessActions(wfDocument,
							DocumentEventTypes.CHANGE_PROCESS_DATA,
							sProcessId, sActivityId);
				}
			}
		}
	}

	/**
	 * Metoda ustawia dane dla spółki przypisanej do procesu
	 * 
	 * @param companySymbol
	 *            symbol spółki
	 * @param electronicInvoice
	 *            czy podpieto fakture elektroniczna (Tak/Nie)
	 * @param processContext
	 *            mapa kontekstu procesu
	 * @param activityContext
	 *            mapa kontekstu activity
	 */
	private static void setCompanyData(String companySymbol,
			String electronicInvoice, Map<String, Object> processContext,
			Map<String, Object> activityContext) {

		// Exceptions here are not caught and propagate to execute, which logs them and still
		// saves.
		log.debug("Pobranie danych dla spolki");

		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder();

		// Four columns are read from pip_spolki as string scalars; the company key column chosen
		// below is only filtered on, not read.
		builder.setQuery("select * from pip_spolki");
		builder.addScalar("nip", StandardBasicTypes.STRING);
		builder.addScalar("oznaczenie_serii", StandardBasicTypes.STRING);
		builder.addScalar("nazwa_pelna_spolki", StandardBasicTypes.STRING);
		builder.addScalar("symbol_jorg", StandardBasicTypes.STRING);

		// Electronic invoices match the company by numeric symbol_jorg. Scanned ones, and those
		// without the flag, match by nazwa_katalogu. Only the first matching row is used, and its
		// symbol_jorg replaces the symbol stored in both maps.
		if (!StringUtils.isBlank(electronicInvoice)
				&& electronicInvoice.compareToIgnoreCase("Tak") == 0) {
			// The symbol is converted with ClientTools.changeStringToInteger before comparing with
			// symbol_jorg.
			builder.addFilter(new SimpleSQLFilter("symbol_jorg",
					ClientTools.changeStringToInteger(companySymbol),
					FilterOperator.EQ));
		} else {
			builder.addFilter(new SimpleSQLFilter("nazwa_katalogu",
					companySymbol, FilterOperator.EQ));
		}

		Map<String, Object> mSpolka = null;
		List<Map<String, Object>> data = finder.find(builder);
		// When no company row matches, neither map is changed and the original symbol stays in
		// place.
		if (data != null && !data.isEmpty()) {

			log.debug("Ustawienie danych dla sp\u00f3lki");
			mSpolka = data.get(0);
			companySymbol = (String) mSpolka.get("symbol_jorg");

			// The same row's NIP becomes the buyer NIP, and its full name is stored as both
			// spolka_grupy_pip and spolka_pierwotna.
			processContext.put("nip_nabywcy", mSpolka.get("nip"));
			processContext
					.put("oznaczenie_serii", mSpolka.get("oznaczenie_serii"));
			processContext.put("spolka", companySymbol);
			processContext.put("symbol_spolki", companySymbol);
			processContext.put("spolka_grupy_pip",
					mSpolka.get("nazwa_pelna_spolki"));
			processContext.put("spolka_pierwotna",
					mSpolka.get("nazwa_pelna_spolki"));

			activityContext.put("nip_nabywcy", mSpolka.get("nip"));
			activityContext.put("oznaczenie_serii",
					mSpolka.get("oznaczenie_serii"));
			activityContext.put("spolka", companySymbol);
			activityContext.put("symbol_spolki", companySymbol);
			activityContext.put("spolka_grupy_pip",
					mSpolka.get("nazwa_pelna_spolki"));
			activityContext.put("spolka_pierwotna",
					mSpolka.get("nazwa_pelna_spolki"));
		}
	}

	/**
	 * Metoda pobiera i ustawia dane dla dostawcy, szukając go po NIP
	 * 
	 * @param nip
	 *            nip dostawcy
	 * @param companySymbol
	 *            symbol spółki
	 * @param processContext
	 *            mapa kontekstu procesu
	 * @param activityContext
	 *            mapa kontekstu activity
	 */
	@SuppressWarnings("unchecked")
	private static void setSupplierData(String nip, String companySymbol,
			Map<String, Object> processContext,
			Map<String, Object> activityContext) {

		// All exceptions are logged and swallowed here, so a failed supplier lookup never stops
		// execute from continuing.
		try {

			// Named query ids passed to DBTools.GetDataFromDB; "dostawca" uses NIP and company
			// symbol, and "dostawca_akronim" adds the acronym.
			String queryId = "dostawca";

			if (StringUtils.isNotBlank(nip)) {

				String akronim = (String) processContext.get("akronim");

				Map<String, String> mCriteria = new HashMap<String, String>();
				// Dashes are stripped before querying, so "123-456-32-18" is searched as
				// "1234563218".
				nip = nip.replace("-", "");
				mCriteria.put("nip", nip);
				mCriteria.put("symbol_spolki", companySymbol);

				// With an acronym already in the process map, the first search uses the stricter
				// three-criteria query.
				if (StringUtils.isNotBlank(akronim)) {
					queryId = "dostawca_akronim";
					mCriteria.put("akronim", akronim);

					log.debug("Akronim nie jest pusty. Wyszukuje dane po NIPie i akronimie: "
							+ akronim);
				}

				log.debug("Wyszukuje dane dostawcy o NIPie: " + nip);
				List<Map<String, String>> lResult = DBTools.GetDataFromDB(
						queryId, mCriteria);

				log.debug("W bazie sp\u00f3lki o symbolu " + companySymbol
						+ " znaleziono liczbe dostawcow: + " + " "
						+ lResult.size());

				// The fallback query searches by NIP and company only, so the acronym is removed
				// from the criteria.
				if (StringUtils.isNotBlank(akronim)
						&& (lResult == null || lResult.isEmpty())) {
					log.debug("Po NIPie i akronimie nie odnaleziono dostawcy. Szukam tylko po NIPie.");
					queryId = "dostawca";
					mCriteria.remove("akronim");
					lResult = DBTools.GetDataFromDB(queryId, mCriteria);
				}

				// When several suppliers match, only the first row is used.
				if (lResult != null && !lResult.isEmpty()) {

					Map<String, String> oneResult = lResult.get(0);

					// dodanie liczby dni platnosci do daty otrzymania dokumentu
					int paymentDaysNumber = ClientTools
							.changeStringToInteger(oneResult.get("platnosc"));

					int extraPaymentDaysNumber = ClientTools
							.changeStringToInteger(oneResult
									.get("dod_platnosc"));

					String issueDate = (String) processContext
							.get("data_otrzymania_dokumen");

					// The payment date is the received date plus the supplier's payment days, and
					// the expected date is counted from that payment date; 14 and 7 days give
					// dates 14 and 21 days after receipt.
					String paymentDate = ClientTools.getPaymentDate(issueDate,
							paymentDaysNumber);
					String extraPaymentDate = ClientTools.getPaymentDate(
							paymentDate, extraPaymentDaysNumber);

					// Day counts and the contractor id are stored as Long. Long.valueOf throws
					// NumberFormatException for a missing or non-numeric payment form id; the
					// catch below then leaves the process map filled but the activity map without
					// these fields.
					processContext.put("nip", oneResult.get("nip"));
					processContext.put("adres_dostawcy",
							oneResult.get("adres"));
					processContext.put("nazwa_dostawcy",
							oneResult.get("nazwa"));
					processContext.put(
							"identyfikator_kontrahen",
							new Long(ClientTools.changeStringToInteger(oneResult
									.get("id"))));
					processContext.put("liczba_dni_na_platnosc", new Long(
							paymentDaysNumber));
					processContext.put("termin_platnosci", paymentDate);
					processContext.put("dodatkowa_liczba_dni_na", new Long(
							extraPaymentDaysNumber));
					processContext.put("spodziewany_termin_plat",
							extraPaymentDate);
					processContext.put("akronim", oneResult.get("akronim"));
					processContext.put("forma_platnosci",
							oneResult.get("forma_platnosci"));
					processContext.put("id_formy_platnosci", Long
							.valueOf(oneResult.get("id_formy_platnosci")));

					activityContext.put("nip", oneResult.get("nip"));
					activityContext.put("adres_dostawcy",
							oneResult.get("adres"));
					activityContext.put("nazwa_dostawcy",
							oneResult.get("nazwa"));
					activityContext.put(
							"identyfikator_kontrahen",
							new Long(ClientTools.changeStringToInteger(oneResult
									.get("id"))));
					activityContext.put("liczba_dni_na_platnosc", new Long(
							paymentDaysNumber));
					activityContext.put("termin_platnosci", paymentDate);
					activityContext.put("dodatkowa_liczba_dni_na", new Long(
							extraPaymentDaysNumber));
					activityContext.put("spodziewany_termin_plat",
							extraPaymentDate);
					activityContext.put("akronim", oneResult.get("akronim"));
					activityContext.put("forma_platnosci",
							oneResult.get("forma_platnosci"));
					activityContext.put("id_formy_platnosci", Long
							.valueOf(oneResult.get("id_formy_platnosci")));
				}
			}

		} catch (Exception e) {
			log.error(e.getMessage(), e);

		}
	}

	/**
	 * Metoda weryfikuje czy kod dokumentu nie jest juz zapisany w bazie danych
	 * 
	 * @param barcodeToVerify
	 *            kod dokumentu
	 * @param excludedProcessId
	 *            id procesu, ktory sprawdzamy
	 * @return true/false
	 */
	private static boolean isBarcodeDuplicate(String barcodeToVerify,
			String excludedProcessId) {

		// Looks for other processes in the pm_idx_proc_ob_fak index table with the same barcode,
		// skipping those whose status marks them as cancelled or unreadable.
		String query = "Select distinct processid from pm_idx_proc_ob_fak ";
		SQLFinder finder = FinderFactory.getSQLFinder();
		SQLBuilder builder = new SQLBuilder();
		boolean isDuplcate = false;

		builder.setQuery(query);

		GroupSQLFilter group = new GroupSQLFilter(LogicOperator.AND);

		group.addFilter(new SimpleSQLFilter(
				"status",
				Arrays.asList("Anulowano-skan nieczytelny",
						"Anulowano - skan nieczytelny",
						"Anulowano - dokument niezasadny",
						"Anulowano - dokument zdublowany",
						"Anulowano - zdublowany kod", "Skan nieczytelny"),
				FilterOperator.NOTIN));

		// Excluding the current process keeps it from matching its own barcode.
		group.addFilter(new SimpleSQLFilter("processid", excludedProcessId,
				FilterOperator.NOTEQ));

		group.addFilter(new SimpleSQLFilter("kod_dokumentu", barcodeToVerify,
				FilterOperator.EQ));
		builder.addFilter(group);

		builder.addScalar("processid", StandardBasicTypes.STRING);

		// No rows means no duplicate, and false is returned without loading any process.
		List<Map<String, Object>> data = finder.find(builder);

		if (data != null && !data.isEmpty()) {
			ProcessService processService = ServiceFactory.getProcessService();
			Process process = null;

			log.debug("Znaleziono procesy o tym samym kodzie: "
					+ barcodeToVerify + ". Sprawdzam status procesow.");
			String id = null;

			// Anulowane procesy nie sa traktowane jako duplikaty
			for (Map<String, Object> oneResult : data) {

				id = (String) oneResult.get("processid");
				process = processService.getProcess(id);
				// The first matching process that is not ABORTED makes the result true and ends
				// the loop; if all matches are aborted, the result stays false.
				if (!process.getState().equals(ProcessState.ABORTED)) {
					isDuplcate = true;
					log.debug("Id procesu o tym samym kodzie dokumentu: " + id);
					break;
				}
			}
		}

		return isDuplcate;
	}

	/**
	 * Metoda wyszukuje dokumenty dla procesu po wiadomosci z zalacznikami i
	 * podpina je do procesu i zadania
	 * 
	 * @param emailId
	 *            id wiadomosci
	 * @param processId
	 *            id procesu
	 * @param activityId
	 *            id zadania
	 */
	private static void attachElectronicDocuments(String emailId,
			String processId, String activityId) {

		DocumentService documentService = ServiceFactory.getDocumentService();
		DocumentFinder finder = FinderFactory.getDocumentFinder();
		DocumentClassService docClassService = ServiceFactory
				.getDocumentClassService();

		// Loads the attachments class together with its indexes; if no index carries the e-mail id
		// name, nothing is searched or attached.
		DocumentClass documentClass = docClassService.getDocumentClass(
				ATTACHMENTS_CLASS_NAME, "indexes");

		Set<DocumentClassIndex> indexes = documentClass.getIndexes();
		DocumentClassIndex mailIdIndex = null;
		for (DocumentClassIndex oneIndex : indexes) {
			if (oneIndex.getName().equalsIgnoreCase(EMAIL_INDEX_NAME)) {
				mailIdIndex = oneIndex;
				break;
			}
		}

		if (mailIdIndex != null) {
			log.debug("Wyszukuje dokumenty");
			List<IndexFilter> indexFilters = new ArrayList<IndexFilter>();
			List<Sorter> sorters = new ArrayList<Sorter>();

			indexFilters.add(new SimpleIndexFilter(mailIdIndex.getId(), emailId,
					FilterOperator.EQ));

			// Searches with a single equality filter on the message id, no sorters, 0 and 0 as
			// paging arguments and an empty array.
			CountedResult<WfDocument> cDocumentsToAttach = finder
					.findByIndexes(documentClass.getId(), indexFilters, sorters,
							0, 0, new String[] {});

			List<WfDocument> documentsToAttach = cDocumentsToAttach.getData();

			if (documentsToAttach != null && !documentsToAttach.isEmpty()) {

				log.debug("Liczba dokument\u00f3w do podpiecia: "
						+ documentsToAttach.size());

				for (WfDocument document : documentsToAttach) {
					// Each found document is attached as "admin" to both the process and the
					// activity; exceptions propagate to execute.
					documentService.attachDocumentToProcess(document, "admin",
							processId, activityId);
				}

			}
		}

	}

	/**
	 * Metoda pobiera date otrzymania z procesu utworzonego jako pierwszy
	 * 
	 * @param currentProcessId
	 *            id procesu
	 * @param barcodeToVerify
	 *            kod dokumentu
	 * @param receivedDate
	 *            data otrzymania dokumentu
	 * @return data otrzymania dokumentu
	 */
	private static String getReceivedDate(String currentProcessId,
			String barcodeToVerify, String receivedDate) {

		log.debug("Wyszukuje wszystkie procesy o kodzie " + barcodeToVerify
				+ " w celu pobrania daty otrzymania z procesu utworzonego jako pierwszy");

		ProcessService processService = ServiceFactory.getProcessService();
		// The current process is loaded outside the try, so a failure here propagates to execute
		// instead of returning the given date.
		Process currentProcess = processService.getProcess(currentProcessId);
		Date dCurrentProcessCreatedTime = currentProcess.getCreatedTime();

		ProcessFinder finder;

		try {
			finder = FinderFactory.getProcessFinder();
			// These are the process search filter types, fully qualified because the archive
			// IndexFilter and SimpleIndexFilter imports share the same simple names.
			List<com.valdador.pwfl.workflow.process.search.IndexFilter> filters = new ArrayList<com.valdador.pwfl.workflow.process.search.IndexFilter>();

			filters.add(new com.valdador.pwfl.workflow.process.search.SimpleIndexFilter(
					"kod_dokumentu", barcodeToVerify, FilterOperator.EQ));
			filters.add(new com.valdador.pwfl.workflow.process.search.SimpleIndexFilter(
					"processid", currentProcessId, FilterOperator.NOTEQ));

			// Unlike isBarcodeDuplicate, this search does not filter on status, so a cancelled
			// process can still supply the date.
			List<Process> lProcesses = finder.findByIndexes("proc_ob_fak",
					filters);

			if (lProcesses.size() > 0) {

				log.debug("Znaleziono inn eprocesy o tym samym kodzie");

				ProcessCreatedTimeComparator comparator = new ProcessCreatedTimeComparator();

				// After sorting with ProcessCreatedTimeComparator, only the first process is
				// compared with the current one.
				Collections.sort(lProcesses, comparator);

				Process comparedProcess = lProcesses.get(0);
				Date comparedProcessCreatedTime = comparedProcess
						.getCreatedTime();

				// Data otrzymania jest pobierana z innego procesu tylko wtedy,
				// gdy zostal on utworzony przed biezacym
				if (dCurrentProcessCreatedTime.getTime() > comparedProcessCreatedTime
						.getTime()) {

					Map<String, Object> processContext = processService
							.getProcessContext(comparedProcess.getProcessId());
					receivedDate = (String) processContext
							.get("data_otrzymania_dokumen");
				}

			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return receivedDate;

	}
}
