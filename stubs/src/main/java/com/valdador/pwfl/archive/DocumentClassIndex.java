// Stand-in: an index of an archive document class.
package com.valdador.pwfl.archive;

public class DocumentClassIndex {

    private final Long id;
    private final String name;

    public DocumentClassIndex(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() { return id; }
    public String getName() { return name; }
}
