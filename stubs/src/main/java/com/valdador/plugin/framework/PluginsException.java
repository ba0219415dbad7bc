// Stand-in: the host plugin framework's exception (the framework itself is not here).
package com.valdador.plugin.framework;

public class PluginsException extends Exception {
}
