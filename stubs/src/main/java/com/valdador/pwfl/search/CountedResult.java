// Stand-in: one page of search results.
package com.valdador.pwfl.search;

import java.util.List;

public class CountedResult<T> {

    private final List<T> data;

    public CountedResult(List<T> data) {
        this.data = data;
    }

    public List<T> getData() {
        return data;
    }
}
