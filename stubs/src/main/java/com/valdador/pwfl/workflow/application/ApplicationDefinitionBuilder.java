// Stand-in: the host's builder that records a workflow application's definition.
package com.valdador.pwfl.workflow.application;

import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.component.ParameterDefinition;
import com.valdador.pwfl.web.ui.SilkIconPack;

import java.util.ArrayList;
import java.util.List;

public class ApplicationDefinitionBuilder {

    private final List<ParameterDefinition<ApplicationDefinitionBuilder>> parameters = new ArrayList<>();

    public ApplicationDefinitionBuilder id(String id) { return this; }
    public ApplicationDefinitionBuilder name(String name) { return this; }
    public ApplicationDefinitionBuilder description(String description) { return this; }
    public ApplicationDefinitionBuilder category(Category... categories) { return this; }
    public ApplicationDefinitionBuilder documentationLink(String link) { return this; }
    public ApplicationDefinitionBuilder icon(SilkIconPack icon) { return this; }

    public ParameterDefinition<ApplicationDefinitionBuilder> parameter() {
        ParameterDefinition<ApplicationDefinitionBuilder> parameter = new ParameterDefinition<>(this);
        parameters.add(parameter);
        return parameter;
    }

    public List<ParameterDefinition<ApplicationDefinitionBuilder>> getParameters() { return parameters; }
}
