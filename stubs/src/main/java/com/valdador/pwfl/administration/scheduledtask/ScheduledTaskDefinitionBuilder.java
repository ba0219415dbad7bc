// Stand-in: the host's builder that records a scheduled task's definition.
package com.valdador.pwfl.administration.scheduledtask;

import com.valdador.pwfl.component.ParameterDefinition;

import java.util.ArrayList;
import java.util.List;

public class ScheduledTaskDefinitionBuilder {

    private final List<ParameterDefinition<ScheduledTaskDefinitionBuilder>> parameters = new ArrayList<>();

    public ScheduledTaskDefinitionBuilder id(String id) { return this; }
    public ScheduledTaskDefinitionBuilder name(String name) { return this; }
    public ScheduledTaskDefinitionBuilder description(String description) { return this; }
    public ScheduledTaskDefinitionBuilder cancelable() { return this; }

    public ParameterDefinition<ScheduledTaskDefinitionBuilder> parameter() {
        ParameterDefinition<ScheduledTaskDefinitionBuilder> parameter = new ParameterDefinition<>(this);
        parameters.add(parameter);
        return parameter;
    }

    public List<ParameterDefinition<ScheduledTaskDefinitionBuilder>> getParameters() { return parameters; }
}
