// Stand-in: column compared with a value (EQ by default, NOTEQ, NOTIN with a list), bound as
// parameters.
package com.valdador.pwfl.search.sql;

import com.valdador.pwfl.search.FilterOperator;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SimpleSQLFilter implements SQLFilter {

    private final String column;
    private final Object value;
    private final FilterOperator operator;

    public SimpleSQLFilter(String column, Object value) {
        this(column, value, FilterOperator.EQ);
    }

    public SimpleSQLFilter(String column, Object value, FilterOperator operator) {
        if (!column.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("Bad column name " + column);
        }
        this.column = column;
        this.value = value;
        this.operator = operator;
    }

    @Override
    public String toSql(List<Object> values) {
        if (operator == FilterOperator.NOTIN) {
            Collection<?> items = (Collection<?>) value;
            values.addAll(items);
            return column + " NOT IN (" + String.join(", ", Collections.nCopies(items.size(), "?")) + ")";
        }
        values.add(value);
        return column + (operator == FilterOperator.NOTEQ ? " <> ?" : " = ?");
    }
}
