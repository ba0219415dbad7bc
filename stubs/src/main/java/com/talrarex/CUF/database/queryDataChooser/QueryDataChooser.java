// Stand-in: a named query of the host's query store.
package com.talrarex.CUF.database.queryDataChooser;

public class QueryDataChooser {

    private final String queryId;
    private final String query;

    public QueryDataChooser(String queryId, String query) {
        this.queryId = queryId;
        this.query = query;
    }

    public String getQueryId() { return queryId; }
    public String getQuery() { return query; }
}
