// Stand-in: the host's logic operators joining filters.
package com.valdador.pwfl.search;

public enum LogicOperator {
    AND, OR
}
