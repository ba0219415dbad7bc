// Stand-in: a parameter the workflow engine hands to an automatic task; the task reads and sets
// the_value.
package org.enhydra.shark.api.internal.toolagent;

public class AppParameter {

    public Object the_value;

    public AppParameter(Object value) {
        this.the_value = value;
    }
}
