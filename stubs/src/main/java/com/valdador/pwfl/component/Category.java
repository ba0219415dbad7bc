// Stand-in: the host's category of a workflow component.
package com.valdador.pwfl.component;

public class Category {

    private final String id;

    public Category(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
