// Stand-in: the host's plugin configuration store. A stored file lies at
// <dir>/<pluginKey>/<configId>, where <dir> is the system property or environment
// variable "pcm.dir" (default: ./pcm).
package com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.service;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ConfigurationFileService {

    public static Path directory() {
        String dir = System.getProperty("pcm.dir", System.getenv().getOrDefault("pcm.dir", "pcm"));
        return Paths.get(dir);
    }

    public InputStream readFile(String pluginKey, String configId) throws IOException {
        return new FileInputStream(directory().resolve(pluginKey).resolve(configId).toFile());
    }
}
