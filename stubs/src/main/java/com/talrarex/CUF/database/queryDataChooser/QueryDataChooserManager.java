// Stand-in: the host's named-query store, the table pm_query_datachooser (queryid, query) of the
// internal database (schema: stubs/src/main/resources/host-schema.sql).
package com.talrarex.CUF.database.queryDataChooser;

import com.talrarex.CUF.util.extension.InternalDataBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class QueryDataChooserManager {

    public static List<QueryDataChooser> getQueryDataChooserForName(String queryId) throws Exception {
        List<QueryDataChooser> queries = new ArrayList<>();
        try (Connection connection = InternalDataBase.connect();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT queryid, query FROM pm_query_datachooser WHERE queryid = ? ORDER BY id")) {
            statement.setString(1, queryId);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    queries.add(new QueryDataChooser(rs.getString(1), rs.getString(2)));
                }
            }
        }
        return queries;
    }
}
