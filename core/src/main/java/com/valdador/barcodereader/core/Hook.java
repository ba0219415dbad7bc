/*
 * Plugin lifecycle hook that loads the OpenCV native library when the plugin starts and does
 * nothing when it stops.
 */
package com.valdador.barcodereader.core;

import com.valdador.plugin.framework.PluginsException;
import com.valdador.plugin.framework.support.PluginHook;

import nu.pattern.OpenCV;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Hook implements PluginHook {

	private static final Logger log = LoggerFactory.getLogger(Hook.class);

	@Override
	public void start() throws PluginsException {
		log.info("OpenCV loadLocally start");
		// Loads OpenCV's native library into this JVM, which OpenCV classes need before use.
		OpenCV.loadLocally();
		log.info("OpenCV loadLocally finish");

	}

	@Override
	public void stop() throws PluginsException {

	}

}
