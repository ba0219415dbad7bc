// Stand-in: a condition of an SQLBuilder query; it writes SQL with ? and adds its values.
package com.valdador.pwfl.search.sql;

import java.util.List;

public interface SQLFilter {

    String toSql(List<Object> values);
}
