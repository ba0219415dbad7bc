// Stand-in: filters joined with one logic operator.
package com.valdador.pwfl.search.sql;

import com.valdador.pwfl.search.LogicOperator;

import java.util.ArrayList;
import java.util.List;

public class GroupSQLFilter implements SQLFilter {

    private final LogicOperator operator;
    private final List<SQLFilter> filters = new ArrayList<>();

    public GroupSQLFilter(LogicOperator operator) {
        this.operator = operator;
    }

    public void addFilter(SQLFilter filter) {
        filters.add(filter);
    }

    @Override
    public String toSql(List<Object> values) {
        List<String> parts = new ArrayList<>();
        for (SQLFilter filter : filters) {
            parts.add("(" + filter.toSql(values) + ")");
        }
        return String.join(" " + operator + " ", parts);
    }
}
