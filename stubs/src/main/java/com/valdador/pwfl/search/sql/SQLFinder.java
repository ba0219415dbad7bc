// Stand-in: runs an SQLBuilder on the internal database (PostgreSQL): the filters are appended
// as a WHERE clause with bound values; only the scalar columns come back, each converted to its
// scalar's type.
package com.valdador.pwfl.search.sql;

import com.talrarex.CUF.util.extension.InternalDataBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.type.Type;

public class SQLFinder {

    public List<Map<String, Object>> find(SQLBuilder builder) {
        List<Object> values = new ArrayList<>();
        List<String> conditions = new ArrayList<>();
        for (SQLFilter filter : builder.getFilters()) {
            conditions.add("(" + filter.toSql(values) + ")");
        }
        String sql = builder.getQuery();
        if (!conditions.isEmpty()) {
            sql += (sql.toLowerCase().contains(" where ") ? " AND " : " WHERE ") + String.join(" AND ", conditions);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        try (Connection connection = InternalDataBase.connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.size(); i++) {
                statement.setObject(i + 1, values.get(i));
            }
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (Map.Entry<String, Type> scalar : builder.getScalars().entrySet()) {
                        row.put(scalar.getKey(), convert(rs.getString(scalar.getKey()), scalar.getValue().getReturnedClass()));
                    }
                    rows.add(row);
                }
            }
        } catch (SQLException | javax.naming.NamingException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    private Object convert(String text, Class<?> type) {
        if (text == null || type == String.class) {
            return text;
        } else if (type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == Long.class) {
            return Long.valueOf(text);
        } else if (type == Double.class) {
            return Double.valueOf(text);
        } else if (type == Boolean.class) {
            return "t".equals(text) || Boolean.parseBoolean(text);
        }
        throw new IllegalArgumentException("Unsupported scalar type " + type);
    }
}
