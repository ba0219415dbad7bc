package com.valdador.barcodereader.support;

import com.valdador.plugin.framework.PluginsException;
import com.valdador.plugin.framework.support.PluginHook;

import nu.pattern.OpenCV;

public class Hook implements PluginHook {
    /**
     * Loads the OpenCV native library when the plugin starts.
     */
    @Override
    public void start() throws PluginsException {
        // Must run before any OpenCV class is used, or native calls throw UnsatisfiedLinkError.
        OpenCV.loadLocally();
    }

    @Override
    public void stop() throws PluginsException {

    }
}
