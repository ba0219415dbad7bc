// Stand-in: the host's parameter types of applications and scheduled tasks.
package com.valdador.pwfl.core.type;

public enum Types {
    STRING, STRING_ARRAY, INTEGER, INTEGER_ARRAY, BOOLEAN, VARIABLE
}
