/*
 * Scheduled task that works through the activities assigned to the buffer user named in the Shark
 * properties. It handles only those whose activity and process definition ids match the
 * parameters, ignoring case. For each match it opens the activity, builds query criteria from the
 * input JSON and the activity context, and runs the stored query through DBToolsV2. If rows come
 * back, it maps them through the output JSON to process variables, converts each to the type of
 * its process index, and accepts the activity with the given action. progress is updated per
 * activity for getProgress, and any exception ends the whole run.
 */
package com.valdador.client.scheduledtask;

import com.talrarex.util.scheduledTasks.AbstractAdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.AdvancedTask;
import com.talrarex.util.scheduledTasks.annotation.TaskParam;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;
import com.valdador.pwfl.workflow.process.ProcessIndex;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class AcceptActivityWithSQL extends AbstractAdvancedTask{
	/**
	 * Fraction of activities already begun, written in the loop and read by getProgress; volatile
	 * so a reader on another thread sees the latest value. With 4 activities it takes 0, 0.25, 0.5
	 * and 0.75.
	 */
	private volatile double progress = 0;
	public static Logger log = Logger.getLogger(AcceptActivityWithSQL.class);

	@AdvancedTask(
		name = "Akceptacja zadania za pomocą zapytania SQL",
		description = "Funkcja wykonuje zpaytanie z tabeli pm_query_datachooser i jeżeli ono zwróci jakiś wynik to ustawia zmienne procesu i akceptuje zadanie")
	public void acceptTheAcctivityWithAQuery(
		@TaskParam(name = "queryId") String queryId,
		@TaskParam(name = "id definicji procesu") String sProcessDefId,
		@TaskParam(name = "id definicji zadania") String sActivityDefId,
		@TaskParam(name = "nazwa wykonywanej akcji") String sAction,
		@TaskParam(name = "JSON do pobierania danych z procesu {\"id_zmienej\":\"value\",..\"id_zmienej\":\"value\"} - słowo value musi pozostać") String inputJSONParams,
		@TaskParam(name = "JSON do zapisywania danych do procesu {\"id_zmienej\":\"value\",..\"id_zmienej\":\"value\"} - słowo value musi pozostać") String outputJSONParams
	) {
		log.info("******************* acceptTheAcctivityWithAQuery ********************");
		try {	
				
			ActivityFinder activityFinder = FinderFactory.getActivityFinder();
			ActivityService activityService = ServiceFactory.getActivityService();
			
			//Logowanie uzytkownika buffora
			log.debug("Pobieranie danych użytkownika o roli 'Bufor'");
			Shark s = Shark.getInstance();  
			// These credentials are later passed to openActivity, and the username also goes into
			// each acceptation.
			String userName = s.getProperties().getProperty("Bufor.username");
			String userPwd = s.getProperties().getProperty("Bufor.password");
			
			//Pobieranie zadan przypisanych do buforow
			List<Activity> activities = activityFinder.findActivitiesAssignedToUser(userName, new String[] { "process", "process.processDefinition" });
			log.info("Number task for user:" + userName + " is:" + activities.size());
			taskLog.info("Number task for user:" + userName + " is:" + activities.size());
			
			double counter = 0;
			//Przechodze po kolei po liscie zadan lezacych w buforze. 
			for (Activity activity : activities) {
				// Computed before the increment, so it counts activities finished, not the current
				// one.
				progress = (1.0d * counter)/(1.0d * activities.size());
				counter = counter +1;
				
				System.out.println(activity.getProcess().getProcessDefinition().getProcessDefinitionId()+ " : " +sProcessDefId + " -> "+ 
						activity.getActivityDefinitionId() + " :" +sActivityDefId );
				//Jezeli to aktywnosc, ktora intreesuje mnie to wykonuje dalej
				if(activity.getActivityDefinitionId().compareToIgnoreCase(sActivityDefId)==0 && 
				  activity.getProcess().getProcessDefinition().getProcessDefinitionId().compareToIgnoreCase(sProcessDefId) == 0)
				{
				
					String activityId = activity.getActivityId();
					String processId = activity.getProcessId();		
					
					ProcessService procesService = ServiceFactory.getProcessService();
					com.valdador.pwfl.workflow.process.Process proces = procesService.getProcess(processId, new String[]{"processDefinition"});
					System.out.println(proces.getProcessDefinition().getProcessDefinitionId());
					List<ProcessIndex> listProcessIdx = procesService.getProcessIndexes(proces.getProcessDefinition().getProcessDefinitionId());
					// Process indexes keyed by variable id; convertVariable uses this to find each
					// variable's type and drops ids that are not in it.
					Map<String, ProcessIndex> idsProcessIndex = new HashMap<String, ProcessIndex>();
					for (ProcessIndex processIndex : listProcessIdx) {
						idsProcessIndex.put(processIndex.getId(), processIndex);
					}
					
					// The activity is opened as the buffer user before its context is read and
					// before it can be accepted.
					activityService.openActivity(userName, userPwd, processId, activityId);
					Map<String, Object> activityContext = activityService.getActivityContext(processId, activityId);
					taskLog.info("Akceptuje zadanie o id:" + activityId);
					log.info("Akceptuje zadanie o id:" + activityId);
					Map<String, Object> map = new HashMap<String, Object>();
				
					//1. wybieram dane do zapytania na podstawie zmiennych JSON
					Map<String, String> criteria = DBToolsV2.GetCriteriaFromJSON(inputJSONParams, activityContext);
					//2. Wykonuje zapytanie
					List<Map<String, String>> lResult = DBToolsV2.GetDataFromDB(queryId, criteria);
					//3.Akceptuje, tylko wtedy jeżeli zostały zwrócone jakieś rekordy
					taskLog.info("Result for task:" + activityId+ " is " + lResult.size()) ;
					
					// With no rows the activity stays open and unaccepted, and the loop moves on.
					if (lResult.size() > 0){
						Map<String, String> hmResult = DBToolsV2.GetResultsFromJSON(outputJSONParams, lResult);
						taskLog.info("Set context for task:" + activityId+ " :" + hmResult.toString());
						
						Map<String, Object> result = convertVariable(idsProcessIndex, hmResult);
						
						AcceptationDefinition acceptation = new AcceptationDefinition(processId, activityId, userName, sAction);
						// map is still empty here, so the context holds only the converted
						// variables.
						map.putAll(result);
						acceptation.setContextMap(map);
						
						activityService.acceptActivity(acceptation);
					}
				}
			}
		} catch (Exception ex) {
			// Reaching this catch means no later activity in the list is processed in this run.
			log.error("Error in shelduedTask 'acceptTheAcctivityWithAQuery': " + ex.getLocalizedMessage(), ex);
			taskLog.error("Error :" + ex.getLocalizedMessage(), ex);
		}
	}
	
	/**
	 * Converts only keys that have a process index and a non-null value, and a failed conversion
	 * skips only that key. For BOOLEAN, "t" gives true, "F" gives false and "yes" gives false
	 * through parseBoolean. For INTEGER, "42" gives 42L, while "4.5" throws and is skipped. DATE
	 * values must match "yyyy-MM-dd HH:mm:ss" exactly.
	 */
	private Map<String, Object> convertVariable(Map<String, ProcessIndex> idsProcessIndex, Map<String, String> hmResult) {
		Map<String, Object> result = new HashMap<String, Object>();
		for (String key : hmResult.keySet()) {
			if(idsProcessIndex.containsKey(key)){
				if(hmResult.get(key)!=null)
					try {
						switch (idsProcessIndex.get(key).getType()) {
							case BOOLEAN:
								// "t" and "f" are checked first because Boolean.parseBoolean
								// returns true only for "true" in any case, so "t" would otherwise
								// become false.
								if(hmResult.get(key).equalsIgnoreCase("t")){
									result.put(key, true);
								}
								else if (hmResult.get(key).equalsIgnoreCase("f")){
									result.put(key, false);
								} 
								else{
									result.put(key, Boolean.parseBoolean(hmResult.get(key)));
								}
								break;
							case DATE:
								DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
								result.put(key, DateTime.parse(hmResult.get(key), fmt).toDate());
								break;
							case DOUBLE:
								result.put(key, Double.parseDouble(hmResult.get(key)));
								break;
							case INTEGER:
								result.put(key, Long.parseLong(hmResult.get(key)));
								break;
							case STRING:
								result.put(key, hmResult.get(key));
								break;
							default:
								// Keys of any other index type are left out of the result.
								log.debug("Nieobsługiwany typ zmiennej" + key);
								taskLog.info("Nieobsługiwany typ zmiennej " + key);
								break;
						}
					}catch (Exception e) { //problem z rzutowaniem na typ
						taskLog.info(e.getLocalizedMessage());
						log.debug(e.getLocalizedMessage());
						System.out.println(e.getClass().getName() + " : " + e.getMessage());
					}	
			}
		}
		return result;
	}
	
	/* 
	 * Funkcja zwracania postępu exekwecji
	 */
	public Double getProgress() {
		// Gives the value last written in the loop; it stays at (n-1)/n after the last activity
		// and never reaches 1.
		return progress;
	}
}
