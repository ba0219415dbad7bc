// Stand-in: a process index (variable) definition of a process definition.
package com.valdador.pwfl.workflow.process;

public class ProcessIndex {

    private final String id;
    private final IndexType type;

    public ProcessIndex(String id, IndexType type) {
        this.id = id;
        this.type = type;
    }

    public String getId() { return id; }
    public IndexType getType() { return type; }
}
