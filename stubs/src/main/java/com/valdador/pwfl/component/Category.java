// Stand-in: the host's category of a workflow component.
package com.valdador.pwfl.component;

public class Category {

    public Category(String id) {
    }
}
