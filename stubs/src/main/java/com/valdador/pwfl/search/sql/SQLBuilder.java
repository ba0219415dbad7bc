// Stand-in: a query on the host's internal database, its filters (joined with AND) and the
// scalar columns to return with their types.
package com.valdador.pwfl.search.sql;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.type.Type;

public class SQLBuilder {

    private String query;
    private final List<SQLFilter> filters = new ArrayList<>();
    private final Map<String, Type> scalars = new LinkedHashMap<>();

    public void setQuery(String query) { this.query = query; }
    public String getQuery() { return query; }
    public void addFilter(SQLFilter filter) { filters.add(filter); }
    public List<SQLFilter> getFilters() { return filters; }
    public void addScalar(String column, Type type) { scalars.put(column, type); }
    public Map<String, Type> getScalars() { return scalars; }
}
