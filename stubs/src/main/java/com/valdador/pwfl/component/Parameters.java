// Stand-in: the parameter values the host hands to an application, by parameter id.
package com.valdador.pwfl.component;

import java.util.HashMap;
import java.util.Map;

public class Parameters {

    private final Map<String, Object> values = new HashMap<>();

    public void put(String id, Object value) {
        values.put(id, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String id) {
        return (T) values.get(id);
    }
}
