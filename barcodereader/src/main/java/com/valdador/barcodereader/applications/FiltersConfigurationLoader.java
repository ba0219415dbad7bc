/*
 * Reads the plugin's image-filter setup from the configuration file service and parses it as XML.
 * loadFilters is the entry point and uses a private helper that turns a blank id into no
 * configuration and turns XML parse errors into IOException.
 */
package com.valdador.barcodereader.applications;

import com.valdador.barcodereader.barcode.image.Filters;
import com.valdador.barcodereader.config.Configuration;
import com.valdador.barcodereader.config.xml.ConfigurationParser;
import com.valdador.barcodereader.config.xml.XmlConfigurationException;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.service.ConfigurationFileService;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FiltersConfigurationLoader {

    @Autowired
    private Plugin plugin;

    @Autowired
    private ConfigurationFileService configurationFileService;

    /**
     * Returns the image filters from the XML configuration referenced by
     * {@code configId}, or {@code null} when no filters should be applied
     * (no configuration selected, or the configuration defines no filters).
     */
    public Filters loadFilters(final String configId) throws IOException {
        final Configuration config = loadConfigurationFromPcmIfPresent(configId);
        if (config == null) {
            return null;
        }
        final Filters filters = config.getFilters();
        // A Filters object with no steps is treated the same as a missing one, so callers need
        // only one null check.
        return (filters != null && filters.haveSteps()) ? filters : null;
    }

    private Configuration loadConfigurationFromPcmIfPresent(final String configId) throws IOException {
        // Blank covers null, empty and whitespace-only ids, and none of these triggers a file
        // read.
        if (StringUtils.isBlank(configId)) {
            return null;
        }
        // The file is looked up under the plugin's own key, and try-with-resources closes the
        // stream even when parsing throws.
        try (final InputStream stream = configurationFileService.readFile(plugin.getKey(), configId)) {
            return new ConfigurationParser(stream).parse();
        } catch (final XmlConfigurationException e) {
            throw new IOException("Invalid filters configuration in PCM config [" + configId + "]", e);
        }
    }
}
