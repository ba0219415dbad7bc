// Stand-in: the host's dynamic table of a form. A column variable holds its row values in one
// string separated by ';' (e.g. "10,50;2.25"); a table's rows are as many as its longest column.
package com.talrarex.CUF.util.extension;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DynamicTableFunctions {

    public static final String SEPARATOR = ";";

    public static List<String> columnValues(Object column) {
        List<String> values = new ArrayList<>();
        if (column != null && !column.toString().isEmpty()) {
            for (String value : column.toString().split(SEPARATOR, -1)) {
                values.add(value.trim());
            }
        }
        return values;
    }

    public static List<Map<String, String>> convertFromMapToListOfMaps(Map<String, Object> variables, String[] columnIds) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (String columnId : columnIds) {
            List<String> values = columnValues(variables.get(columnId));
            for (int i = 0; i < values.size(); i++) {
                if (rows.size() <= i) {
                    rows.add(new LinkedHashMap<>());
                }
                rows.get(i).put(columnId, values.get(i));
            }
        }
        return rows;
    }
}
