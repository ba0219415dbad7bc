// Stand-in: a process variable handed to an application; setValue stores into the process context.
package com.valdador.pwfl.workflow.variable;

import java.util.Map;

public class Variable {

    private final String id;
    private final Map<String, Object> context;

    public Variable(String id, Map<String, Object> context) {
        this.id = id;
        this.context = context;
    }

    public void setValue(Object value) { context.put(id, value); }
}
