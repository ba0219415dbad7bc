/*
 * Runs a stored named query as a filtered subquery. The first query registered under the name is
 * wrapped as q, and one equality condition is appended for each criteria entry. Values are bound
 * as untyped parameters, and each result row comes back as a map from column label to text, kept
 * in column order. Each call opens and closes its own connection.
 */
package com.valdador.client;

import com.talrarex.CUF.database.queryDataChooser.QueryDataChooser;
import com.talrarex.CUF.database.queryDataChooser.QueryDataChooserManager;
import com.talrarex.CUF.util.extension.InternalDataBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Runs the named queries of the host's query store on the internal database.
 */
public class DBTools {

	private static Logger log = Logger.getLogger(DBTools.class);

	/**
	 * Rows of the named query whose columns equal every criteria value (bound as parameters that the
	 * database converts to the column's own type); each row maps column names to their text.
	 */
	public static List<Map<String, String>> GetDataFromDB(String queryId, Map<String, String> criteria) throws Exception {
		List<QueryDataChooser> queries = QueryDataChooserManager.getQueryDataChooserForName(queryId);
		// An unknown name stops here. When several queries share a name, only the first is used.
		if (queries == null || queries.isEmpty()) {
			throw new IllegalArgumentException("Nie znaleziono zapytania o queryId: " + queryId);
		}
		StringBuilder sql = new StringBuilder("SELECT * FROM (" + queries.get(0).getQuery() + ") q");
		List<String> values = new ArrayList<String>();
		String joiner = " WHERE ";
		for (Map.Entry<String, String> criterion : criteria.entrySet()) {
			// The key goes into the SQL text as a quoted identifier, so only letters, digits and
			// underscores pass. The quoting also makes the column match case-sensitive.
			if (!criterion.getKey().matches("[A-Za-z_][A-Za-z0-9_]*")) {
				throw new IllegalArgumentException("Niepoprawna nazwa kolumny: " + criterion.getKey());
			}
			// With criteria {procesid=P1} this appends WHERE q."procesid" = ?. An empty map adds
			// no WHERE and returns every row.
			sql.append(joiner).append("q.\"").append(criterion.getKey()).append("\" = ?");
			values.add(criterion.getValue());
			joiner = " AND ";
		}
		log.debug("Zapytanie: " + sql);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try (Connection connection = InternalDataBase.connect();
				PreparedStatement statement = connection.prepareStatement(sql.toString())) {
			for (int i = 0; i < values.size(); i++) {
				// Types.OTHER leaves the type to the database, so text such as 42 can match a
				// numeric column. A null value matches no row, because a comparison with SQL NULL
				// is never true.
				statement.setObject(i + 1, values.get(i), Types.OTHER);
			}
			try (ResultSet rs = statement.executeQuery()) {
				ResultSetMetaData meta = rs.getMetaData();
				while (rs.next()) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						row.put(meta.getColumnLabel(i), rs.getString(i));
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}
}
