// Stand-in: one parameter that a component's definition declares, as the host records it.
package com.valdador.pwfl.component;

import com.valdador.pwfl.core.type.Types;

public class ParameterDefinition<B> {

    private final B owner;
    private String id;
    private Types type;
    private boolean optional;
    private Object defaultValue;

    public ParameterDefinition(B owner) {
        this.owner = owner;
    }

    public ParameterDefinition<B> id(String id) { this.id = id; return this; }
    public ParameterDefinition<B> name(String name) { return this; }
    public ParameterDefinition<B> description(String description) { return this; }
    public ParameterDefinition<B> type(Types type) { this.type = type; return this; }
    public ParameterDefinition<B> optional() { this.optional = true; return this; }
    public ParameterDefinition<B> defaultValue(Object value) { this.defaultValue = value; return this; }

    public B create() {
        return owner;
    }

    public String getId() { return id; }
    public Types getType() { return type; }
    public boolean isOptional() { return optional; }
    public Object getDefaultValue() { return defaultValue; }
}
