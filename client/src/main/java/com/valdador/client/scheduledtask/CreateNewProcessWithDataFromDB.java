/*
 * Runs as a scheduled task that reads rows from an external database and starts one workflow
 * process for each row not yet handled. Each row becomes a map of lowercased column names to
 * strings, and chosen columns form a key that is recorded in a result table in the internal
 * database with an execute_process flag. A row whose key is already marked true is skipped.
 * Otherwise the row's columns that match process index ids become typed variables, a process is
 * created, and the key is marked true with the process id. The internal connection is opened by
 * createResultTable, shared by the per-row helpers and closed by the task method.
 */
package com.valdador.client.scheduledtask;

import com.talrarex.CUF.database.queryDataChooser.QueryDataChooser;
import com.talrarex.CUF.database.queryDataChooser.QueryDataChooserManager;
import com.talrarex.CUF.util.extension.CUFException;
import com.talrarex.CUF.util.extension.InternalDataBase;
import com.talrarex.util.scheduledTasks.AbstractAdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.AdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.TaskParam;
import com.valdador.client.ExternalDBIntegration;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.ProcessIndex;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CreateNewProcessWithDataFromDB extends AbstractAdvancedTask {

	public static Logger log = Logger.getLogger(CreateNewProcessWithDataFromDB.class);

	/**
	 * Entry point of the task, run in a fixed order: result table, query lookup, external read,
	 * then process creation. Any exception from these steps, including the IllegalStateException
	 * thrown by the helpers, ends the run and is logged here rather than passed to the caller.
	 * keyTable must name columns in lowercase, because row keys are lowercased when they are read.
	 */
	@AdvancedTask(
			name = "Tworzy nowy proces z danymi z bazdy danych", 
			description = "Dane zwrócone za pomocą zaptyania SQL są użyte do tworzenia nowego procesu")
	public static void createNewProcessWithDataFromDB(
			@TaskParam(name = "Nazwa konfiguracji połączenia z bazą danych (externaldbconfigname)") String externalDBConfigName,
			@TaskParam(name = "Query Name") String queryId,
			@TaskParam(name = "Nazwa pakietu") String packageId,
			@TaskParam(name = "Nazwa definnicji procesu") String processDefId,
			@TaskParam(name = "Nazwa tabeli do podsumowania") String tableNameForResult,
			@TaskParam(name = "Klucz w tabeli (nazwy kolumn rozdzielone znakiem separatora)") String keyTable,
			@TaskParam(name = "Separator (regex) dla klucza, domyślnie ','") String separator){
		
		// An empty separator becomes a comma. The separator is used as a regex to split keyTable
		// and also as literal text between key values.
		if (separator.isEmpty()) {
			separator= ",";
		}
			
		// Variables
		Connection conInternal = null;
		String query = "";
		
		try{
			
			// Opened first so the result table exists before any row is inserted. The connection
			// is closed in the finally block below.
			conInternal = createResultTable(tableNameForResult);
			
			// Prepare query String fr external db
			List<QueryDataChooser> listOfQueries =  QueryDataChooserManager.getQueryDataChooserForName(queryId);
			// Only the first query registered under queryId is used. When none is found, the query
			// stays empty and is still sent to the external database.
			if( listOfQueries != null && listOfQueries.size() > 0){
				query = listOfQueries.get(0).getQuery();
			} else {
				log.debug("NIe znaleziono zapytania w pm_querydatachooser o queryId:" + queryId);
				taskLog.info("NIe znaleziono zapytania w pm_querydatachooser o queryId:" + queryId);
			}
						
			// get data from external DB
			List<HashMap<String,String>> results = executeQueryForExternalDB(externalDBConfigName, query);
			
			// create new processes
			if (!results.isEmpty()) {
				
				// Returns one copy per failed createProcess call. Only their count is logged.
				List<ProcessBuilderDefinition> errorCreateProcess = createNewProcesses(packageId, processDefId,
						tableNameForResult, keyTable, separator, conInternal, results);
				log.debug("End scheduled task");
				log.debug("Can not created number of new process:\t" + errorCreateProcess.size());
			}
			
		} catch (Exception e){
			log.error(e);
			log.debug(e.getClass().getName() + " : " + e.getMessage());
			e.printStackTrace();
			taskLog.error(e);
		} finally {
			log.debug("Close conections");
			if (conInternal != null) {
				try {
					conInternal.close();
				} catch (SQLException e) {
					log.error(e);
					log.debug(e.getClass().getName() + " : " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Prints each definition to standard output with a running index from 0, followed by one line
	 * per variable in the form name, arrow, value.
	 */
	private static void showProcessDefinitionInfo(List<ProcessBuilderDefinition> errorCreateProcess) {
		if (!errorCreateProcess.isEmpty()) {
			int procesNumber=0;
			for (ProcessBuilderDefinition processBuilderDefinition : errorCreateProcess) {
				System.out.println(procesNumber + ":");
				Map<String,Object> var = processBuilderDefinition.getVariables();
				for(String keyMap : new ArrayList<String>(var.keySet())){
					System.out.println( keyMap  + "\t->\t" + var.get(keyMap));
				}
				procesNumber++;
			}
		}
	}

	/**
	 * Builds a single ProcessBuilderDefinition and reuses it for every row, replacing only its
	 * variables each time. Rows are handled one after another: insert the key, check its flag,
	 * then create the process and mark the key.
	 */
	private static List<ProcessBuilderDefinition> createNewProcesses(String packageId, String processDefId,
			String tableNameForResult, String keyTable, String separator, Connection conInternal,
			List<HashMap<String, String>> results) {
		// create blank ProcessDefinition
		
		log.debug("Prepare to create new proces");

		String settingCreator[] =  getCreatorSettings();
		String creator = settingCreator[0];
		String creatorPassword = settingCreator[1];
		
		
		ProcessService processService = ServiceFactory.getProcessService();
		ProcessBuilderDefinition definition = new ProcessBuilderDefinition();
		definition.setPackageId(packageId);
		definition.setCreator(creator);
		definition.setCreatorPassword(creatorPassword);
		definition.setProcessDefId(processDefId);
		
		log.debug("PackageId:\t" + packageId);
		log.debug("ProcessDefId:\t" + processDefId);
		log.debug("User:\t" + creator);
		log.debug("Password:\t************");
		
		
		// define Process Indexes for ProcessDefinition
		List<ProcessIndex> listProcessIdx = processService.getProcessIndexes(processDefId);
		// Indexes are keyed by id, and a later index with the same id replaces an earlier one.
		// Only row columns whose lowercased name equals an index id become variables.
		Map<String, ProcessIndex> idsProcessIndex = new HashMap<String, ProcessIndex>();
		for( ProcessIndex processIndex: listProcessIdx){
			idsProcessIndex.put(processIndex.getId(), processIndex);
		}
		
		// Variables
		List<ProcessBuilderDefinition> errorCreateProcess = new ArrayList<>();
		// Used only for logging and starts at 1, so three rows log 1/3, 2/3 and 3/3.
		int numberOfResult=1;
		// for new process definition create new process
		for (HashMap<String, String> dataFromDB : results) {
			
			log.debug("number result" + numberOfResult + "/" + results.size());
			
			// prepare key data_value for Result Table
			String keyDataValue = prepareKeyDataValue(dataFromDB, keyTable, separator);
			// A key that already exists breaks the UNIQUE constraint on key_data. That
			// SQLException is swallowed, so re-inserting a known key has no effect and keeps its
			// execute_process value; any other failure stops the run.
			addToTableResult(keyDataValue, conInternal, tableNameForResult);	

			
			// The row was inserted just above, so this lookup always has a row. A key already
			// marked true, or one whose lookup fails, is skipped. A key whose earlier
			// createProcess failed is still false, so it is retried on every run.
			Boolean existNewProcess =  checkItUse(keyDataValue, conInternal, tableNameForResult);
			log.debug("check 'was process created?' key: " + keyDataValue + " answer:  " + existNewProcess);
			if (!existNewProcess) {
				log.debug("If answer was 'false'");
				// prepare ProcessDefinition context variable
				Map<String,Object> contextVar = convertVariable(idsProcessIndex, dataFromDB);
				 
				
				// set converted row data as process variables in definition
				definition.setVariables(contextVar);
				
				log.debug("Context value for new process");
				log.debug("key:\t" + new ArrayList<>(contextVar.entrySet()));
				log.debug("value:\t" + new ArrayList<>(contextVar.values()));
				// create new process
				try {
					log.debug("create new process");
					String processId = processService.createProcess(definition);
					log.debug("success:\t" + processId);
					// Runs only after createProcess returns, so a key is marked true only for a
					// process that was created. If this update fails it is only logged; the row
					// stays false, and checkItUse will report the key as not created on a later
					// run.
					updateToTableResult(keyDataValue, conInternal, tableNameForResult,processId);
				} catch (Exception e) {
					log.error(e);
					log.debug("Error created new process");
					log.debug(e.getClass().getName() + " : " + e.getMessage());
					// The definition is shared by all rows, so a new object is built from its
					// current values. This keeps the failed row's creator, package and variables
					// in the list.
					errorCreateProcess.add(new ProcessBuilderDefinition(definition.getProcessDefId(), definition.getCreator(), definition.getCreatorPassword(), definition.getPackageId(), definition.getVariables()));
				}
			} else {
				log.debug("Skip data");
			}
						
			numberOfResult ++;
		}
		return errorCreateProcess;
	}

	/**
	 * Reads the whole result into memory as a list of row maps. The connection comes from the
	 * named external configuration and is closed here together with the statement.
	 */
	private static List<HashMap<String, String>> executeQueryForExternalDB(String externalDBConfigName, String query) {
		log.debug("Get Data From external DB");
		
		// Variables
		PreparedStatement pStatement = null;
		ExternalDBIntegration extDB = new ExternalDBIntegration();
		Connection conExternal = extDB.GetExternalDBConnection(externalDBConfigName);
		List<HashMap<String,String>> results = new ArrayList<>();
		
		try {
			// Prepare Prepared Statemnt
			log.debug("Using query\t" + query);
			pStatement = conExternal.prepareStatement(query);
			
			// Execute sql query result
			ResultSet rs = pStatement.executeQuery();
			
			// prepare result for tasks
			ResultSetMetaData rsmd = rs.getMetaData();
			int numColumns = rsmd.getColumnCount();
						
			while(rs.next()){
				HashMap<String,String> oneRow = new HashMap<String,String>();
        
				
				// JDBC columns are numbered from 1, so i runs from 1 through numColumns.
				for (int i = 1; i < numColumns+1 ; i++) { 
					String columnName = rsmd.getColumnName(i);  // Name columns
					// The value is read by the column's original label before it is lowercased.
					// Labels that differ only in case, such as ID and id, end up under one key,
					// and the later column overwrites the earlier one.
					String oneValue = rs.getString(columnName); // Value columns
					columnName = columnName.toLowerCase();
					// Every value in the map is non-null after this. An empty string later
					// converts to false for BOOLEAN, stays empty for STRING, and fails to parse
					// for DATE, DOUBLE and INTEGER, so those variables are left out.
					if (oneValue == null){
						log.debug("change null to emptyString ('')");
						oneValue = "";
					}
					oneRow.put(columnName, oneValue );
				}
        
		       results.add(oneRow);
			}
			
			log.debug("Get number of result:\t" + results.size());
		} catch (SQLException e) {
			log.error(e);
			log.debug(e.getClass().getName() + " : " + e.getMessage());
			e.printStackTrace();
			// A partial result is not processed as if it were complete.
			throw new IllegalStateException(e);
		}  
		finally {
			log.debug("Close conections");
			if (pStatement != null) {
				try {
					pStatement.close();
				} catch (SQLException e) {
					log.error(e);					
					log.debug(e.getClass().getName() + " : " + e.getMessage());
					e.printStackTrace();
				}
			}
			if (conExternal != null) {
				try {
					conExternal.close();
				} catch (SQLException e) {
					log.error(e);					
					log.debug(e.getClass().getName() + " : " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		return results;
	}

	/**
	 * The returned connection is owned by the caller, which closes it in its finally block. A
	 * failing CREATE TABLE is only logged, and the connection is still returned. When preparing or
	 * closing the statement fails, the connection is closed here and the error is thrown.
	 */
	private static Connection createResultTable(String tableNameForResult) throws NamingException, SQLException, CUFException {
		Connection conInternal  = InternalDataBase.connect();
		if (conInternal == null || conInternal.isClosed()){
			throw new CUFException("Brak polaczania z wewnetrzna baza danych");
		}

		
		// create table if not exist
		StringBuilder  sbCreateTable = new StringBuilder();
		// The table name is inserted as plain text, so it must be a valid SQL identifier.
		// BIGSERIAL is a PostgreSQL type. The UNIQUE constraint on key_data is what lets
		// addToTableResult treat a repeated key as already recorded.
		sbCreateTable.append( " CREATE TABLE IF NOT EXISTS " + tableNameForResult + " ( ")
						 .append("id BIGSERIAL PRIMARY KEY, ")
						 .append("key_data VARCHAR(8000) UNIQUE,  ")
						 .append("execute_process BOOLEAN,  ")
						 .append("process_name VARCHAR(1024) ")
						 .append("); ");
		log.debug("create table query\t" + sbCreateTable.toString());		
		try {
			PreparedStatement pStatement = conInternal.prepareStatement(sbCreateTable.toString());		
			try  {			pStatement.execute();	} 		catch (Exception e) { 			log.error(e);						log.debug(e.getClass().getName() + " : " + e.getMessage()); 		} 
			finally {   			if (pStatement != null) { pStatement.close(); } 	}
		} catch (SQLException e) {
			conInternal.close();
			throw e;
		}
		return conInternal;
	}
	
	/**
	 * Records the key with execute_process false. The UNIQUE constraint on key_data means each key
	 * can be recorded only once.
	 */
	private static void addToTableResult(String keyDataValue, Connection conn, String tableName) {
		
		log.debug("Add new row in Table result:\t" + tableName);
		
		// INSERT INTO tableName ( key_data , execute_process ) VALUES ( ?, false )
	
		StringBuilder  sbQuery = new StringBuilder();
		sbQuery.append(" INSERT INTO ").append(tableName)
			   .append(" ( key_data , execute_process ) VALUES ( ?, ").append(false)
			   .append(" );");

		log.debug("INSERT Query");
		log.debug(sbQuery.toString());
		
		PreparedStatement pStatement = null;
		try {
			pStatement = conn.prepareStatement(sbQuery.toString());
			pStatement.setString(1, keyDataValue);
			pStatement.execute();
			
			log.debug("Add success");
			
		} catch (SQLException e) {
			// Only a unique violation (SQL state 23505) means the row exists.
			if (!"23505".equals(e.getSQLState())) {
				throw new IllegalStateException(e);
			}
			log.debug("This row is existing");
			log.debug(e.getClass().getName() + " : " + e.getMessage());		

		} finally {
			if (pStatement != null){
				try {
					pStatement.close();
				} catch (SQLException e) {
					log.debug(e.getClass().getName() + " : " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sets execute_process to true and stores the created process id in process_name for the row
	 * that matches the key.
	 */
	private static void updateToTableResult(String keyDataValue, Connection conn, String tableName, String processName) {
		
		log.debug("Update row in Table Results:\t" + tableName);
		StringBuilder  sbQuery = new StringBuilder();
		sbQuery.append(" UPDATE ").append(tableName).append(" SET execute_process = ").append(true).append(" , process_name = ?")
			   .append(" WHERE key_data = ? ;");

		log.debug("UPDATE Query");
		log.debug(sbQuery.toString());		
		PreparedStatement pStatement = null;
		try {
			pStatement = conn.prepareStatement(sbQuery.toString());
			pStatement.setString(1, processName);
			pStatement.setString(2, keyDataValue);
			pStatement.execute();
			log.debug("UPDATE success");
		} catch (SQLException e) {
			log.debug("UPDATE ERROR");
			log.error(e);
			log.debug(e.getClass().getName() + " : " + e.getMessage());

		} finally {
			if (pStatement != null){
				try {
					pStatement.close();
				} catch (SQLException e) {
					log.debug(e.getClass().getName() + " : " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * True means the key's process was already created, or the lookup failed. False means the
	 * caller should create the process.
	 */
	private static Boolean checkItUse(String keyDataValue, Connection conn, String tableName) {
		Boolean result = false;
		log.debug("Check existing \t" + keyDataValue + "in key_data column and status of execute_process column ");
		
		StringBuilder  sbQuery = new StringBuilder();
		sbQuery.append(" SELECT  execute_process FROM ").append(tableName).append(" WHERE key_data = ? ;");
	
		
		log.debug("Check Query");
		log.debug(sbQuery.toString());
		
		PreparedStatement pStatement = null;
		
		
		try{
			pStatement = conn.prepareStatement(sbQuery.toString());
			pStatement.setString(1, keyDataValue);
			ResultSet resultSet = pStatement.executeQuery();
			// With no matching row no process was created for the key yet.
			result = resultSet.next() && resultSet.getBoolean("execute_process");
			
			log.debug("Check success");
		} catch (SQLException e) {
			log.debug("Check error");
			log.error(e);
			log.debug(e.getClass().getName() + " : " + e.getMessage());
			// The state is unknown, so the key is skipped in this run rather than created twice.
			result = true;
		} finally {
			if (pStatement != null){
				try {
					pStatement.close();
				} catch (SQLException e) {
					log.debug(e.getClass().getName() + " : " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		log.debug("Status:\t" + result);
		return result;
	}
	
	/**
	 * Builds the key from the columns named in keyTable, in the order they are listed there. For
	 * example, keyTable "id,nr" with separator "," and row {id=5, nr=A} gives "5,A,", with the
	 * separator also appended after the last value.
	 */
	private static String prepareKeyDataValue(HashMap<String, String> dataFromDB, String keyTable, String separator) {
		log.debug("prepare key value for Table results");
		String[] keys = keyTable.split(separator);
		StringBuilder sb = new StringBuilder();
		for (String stringKey : keys) {			
			// Named columns that are missing from the row are skipped without notice. If none of
			// them match, the key is empty, so all such rows share one key and only the first row
			// that succeeds creates a process.
			if ( dataFromDB.containsKey(stringKey) ) {				
				// The separator is appended as it was written, not as the regex match. A separator
				// of \| therefore puts those two characters between values.
				sb.append( dataFromDB.get(stringKey) ).append(separator);
			}
		}
		String keyDataValue = sb.toString();
		log.debug("separator:\t" + separator);
		log.debug("key Foramt:\t" + keyTable);
		log.debug("key value:\t" + keyDataValue);
		return keyDataValue;
	}
	
	/**
	 * Returns the username at index 0 and the password at index 1, both read from the Shark engine
	 * properties.
	 */
	private static String[] getCreatorSettings(){
		log.debug("Get system data from Plusworkflow.config");
		String settingsCreator[] =new String[2];
		settingsCreator[0] =Shark.getInstance().getProperties().getProperty("Bufor.username");
		settingsCreator[1] = Shark.getInstance().getProperties().getProperty("Bufor.password");
		
		// If either Bufor value is missing, both are replaced, so the username and password always
		// come from the same pair of properties.
		if (settingsCreator[0] == null || settingsCreator[1] == null) {
			settingsCreator[0] = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_USERNAME");
			settingsCreator[1] = Shark.getInstance().getProperties().getProperty("DEFAULT_ADMINISTRATOR_PASSWORD");
		} 
		
		return  settingsCreator;
	}
	
	/**
	 * Converts a row into process variables, typed by the matching process index. The resulting
	 * map holds only the columns that converted successfully.
	 */
	private static  Map<String,Object> convertVariable(Map<String, ProcessIndex> idsProcessIndex, Map<String, String> hmResult  ){
		Map<String,Object> result = new HashMap<String,Object>();
		// cast variables to String, Boolean, Date, Long, Double
		for (String key : hmResult.keySet()){
			// Columns with no index of the same id are left out of the variables.
			if (idsProcessIndex.containsKey(key)) {
				if (hmResult.get(key) != null){
			 		try {		
			 			switch (idsProcessIndex.get(key).getType()) {
							// "t" and "f" are matched ignoring case. Any other value goes to
							// Boolean.parseBoolean, so "TRUE" gives true and "yes" gives false.
							case  BOOLEAN : { if (hmResult.get(key).equalsIgnoreCase("t")) {result.put(key, true);} else if(hmResult.get(key).equalsIgnoreCase("f")) {result.put(key, false);} else {result.put(key, Boolean.parseBoolean(hmResult.get(key))); } } break;
							// The value must match the year-month-day hour:minute:second pattern
							// exactly. A value without a time part throws and is dropped in the
							// catch below.
							case  DATE : { DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"); result.put(key,DateTime.parse(hmResult.get(key), fmt).toDate()); } break;								
							case  DOUBLE : { result.put(key, Double.parseDouble(hmResult.get(key))); } break;					
							// INTEGER indexes are stored as Long values.
							case  INTEGER : { result.put(key, Long.parseLong(hmResult.get(key))); } break;					
							case  STRING : { result.put(key, hmResult.get(key)); } break;						
							// Index types not handled above are logged, and the variable is left
							// out.
							default : log.debug("Nieobsługiwany typ zmiennej" + key); taskLog.info("Nieobsługiwany typ zmiennej " + key);	break;
						}	 			
				 	} catch (Exception e) {
				 		taskLog.info(e.getLocalizedMessage()); 
				 		log.debug(e.getLocalizedMessage());
				 		System.out.println(e.getClass().getName() + " : " + e.getMessage());
	 		
				 	} 
				}
			}
			
		}
		return result;
	}
}
