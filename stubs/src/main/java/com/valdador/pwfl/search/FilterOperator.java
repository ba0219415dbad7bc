// Stand-in: the host's filter operators.
package com.valdador.pwfl.search;

public enum FilterOperator {
    EQ, NOTEQ, NOTIN
}
