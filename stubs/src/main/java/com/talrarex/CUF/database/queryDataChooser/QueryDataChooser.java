// Stand-in: a named query of the host's query store.
package com.talrarex.CUF.database.queryDataChooser;

public class QueryDataChooser {

    private final String query;

    public QueryDataChooser(String queryId, String query) {
        this.query = query;
    }

    public String getQuery() { return query; }
}
