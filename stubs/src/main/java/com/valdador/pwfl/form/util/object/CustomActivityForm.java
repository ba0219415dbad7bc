// Stand-in: the submitted form with its variables.
package com.valdador.pwfl.form.util.object;

import java.util.Map;

public class CustomActivityForm {

    private final Map<String, Object> variables;

    public CustomActivityForm(Map<String, Object> variables) {
        this.variables = variables;
    }

    public Map<String, Object> getVariables() { return variables; }
}
