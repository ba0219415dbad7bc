// Stand-in: the types of process indexes.
package com.valdador.pwfl.workflow.process;

public enum IndexType {
    BOOLEAN, DATE, DOUBLE, INTEGER, STRING, LIST
}
