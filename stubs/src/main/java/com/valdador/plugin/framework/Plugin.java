// Stand-in: the host's description of a loaded plugin; only its key is read.
package com.valdador.plugin.framework;

public class Plugin {

    private final String key;

    public Plugin(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
