// Stand-in: compares one process index (or "processid") with a value, EQ or NOTEQ.
package com.valdador.pwfl.workflow.process.search;

import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.workflow.process.Process;

import java.util.Objects;

public class SimpleIndexFilter implements IndexFilter {

    private final String indexId;
    private final Object value;
    private final FilterOperator operator;

    public SimpleIndexFilter(String indexId, Object value, FilterOperator operator) {
        this.indexId = indexId;
        this.value = value;
        this.operator = operator;
    }

    @Override
    public boolean accepts(Process process) {
        Object actual = "processid".equals(indexId) ? process.getProcessId() : process.getContext().get(indexId);
        boolean equal = Objects.equals(actual, value);
        return operator == FilterOperator.NOTEQ ? !equal : equal;
    }
}
