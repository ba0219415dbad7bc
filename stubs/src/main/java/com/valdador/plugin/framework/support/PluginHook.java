// Stand-in: the host plugin framework's start/stop hook of a plugin.
package com.valdador.plugin.framework.support;

import com.valdador.plugin.framework.PluginsException;

public interface PluginHook {

    void start() throws PluginsException;

    void stop() throws PluginsException;
}
