// Stand-in: compares one index value of an archive document (EQ or NOTEQ).
package com.valdador.pwfl.archive.search;

import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.search.FilterOperator;

import java.util.Objects;

public class SimpleIndexFilter implements IndexFilter {

    private final Long indexId;
    private final Object value;
    private final FilterOperator operator;

    public SimpleIndexFilter(Long indexId, Object value, FilterOperator operator) {
        this.indexId = indexId;
        this.value = value;
        this.operator = operator;
    }

    @Override
    public boolean accepts(WfDocument document) {
        boolean equal = Objects.equals(document.getIndexes().get(indexId), String.valueOf(value));
        return operator == FilterOperator.NOTEQ ? !equal : equal;
    }
}
