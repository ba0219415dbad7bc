// Stand-in: a validator parameter's value as the form gives it.
package com.valdador.pwfl.form.util.object;

public class CustomParameter {

    private final String value;

    public CustomParameter(String value) {
        this.value = value;
    }

    public String getValue() { return value; }
}
