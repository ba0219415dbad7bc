// Stand-in: a file of an archive document.
package com.valdador.pwfl.archive;

public class WfFile {

    private final Long id;
    private final String fullPath;

    public WfFile(Long id, String fullPath) {
        this.id = id;
        this.fullPath = fullPath;
    }

    public Long getId() { return id; }
    public String getFullPath() { return fullPath; }
}
