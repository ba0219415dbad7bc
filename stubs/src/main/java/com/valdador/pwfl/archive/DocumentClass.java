// Stand-in: an archive document class with its indexes.
package com.valdador.pwfl.archive;

import java.util.LinkedHashSet;
import java.util.Set;

public class DocumentClass {

    private final Long id;
    private final String name;
    private final Set<DocumentClassIndex> indexes = new LinkedHashSet<>();

    public DocumentClass(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() { return id; }
    public String getName() { return name; }
    public Set<DocumentClassIndex> getIndexes() { return indexes; }
}
