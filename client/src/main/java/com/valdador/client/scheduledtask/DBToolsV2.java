package com.valdador.client.scheduledtask;

import com.valdador.client.DBTools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Named queries for the advanced tasks, with their JSON parameters of the form
 * {"variable_id":"value",...}, where the word value stays.
 */
public class DBToolsV2 {

	private static final Pattern JSON_KEY = Pattern.compile("\"([^\"]+)\"\\s*:");

	public static List<Map<String, String>> GetDataFromDB(String queryId, Map<String, String> criteria) throws Exception {
		return DBTools.GetDataFromDB(queryId, criteria);
	}

	/**
	 * Criteria: each named variable with its value from the context.
	 */
	public static Map<String, String> GetCriteriaFromJSON(String json, Map<String, Object> context) {
		Map<String, String> criteria = new LinkedHashMap<String, String>();
		for (String variable : keys(json)) {
			Object value = context.get(variable);
			criteria.put(variable, value == null ? null : String.valueOf(value));
		}
		return criteria;
	}

	/**
	 * Results: each named variable with the value of the column of that name in the first row.
	 */
	public static Map<String, String> GetResultsFromJSON(String json, List<Map<String, String>> rows) {
		Map<String, String> results = new LinkedHashMap<String, String>();
		for (String variable : keys(json)) {
			results.put(variable, rows.get(0).get(variable));
		}
		return results;
	}

	private static List<String> keys(String json) {
		List<String> keys = new ArrayList<String>();
		Matcher matcher = JSON_KEY.matcher(json == null ? "" : json);
		while (matcher.find()) {
			keys.add(matcher.group(1));
		}
		return keys;
	}
}
