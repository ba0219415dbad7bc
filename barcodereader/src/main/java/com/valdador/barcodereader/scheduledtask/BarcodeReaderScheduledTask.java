/*
 * Registers a cancelable scheduled task with two optional string parameters and, when it runs,
 * passes a barcode-reading configuration to BarcodeReaderTask. execute prefers configId: when it
 * is not blank, the file is read through ConfigurationFileService under the injected plugin's key
 * and handed over as a stream; otherwise configPath is passed on. Both services come from Spring
 * autowiring, so execute depends on injection having happened.
 */
package com.valdador.barcodereader.scheduledtask;

import com.valdador.barcodereader.integration.BarcodeReaderTask;
import com.valdador.plugin.framework.Plugin;
import com.valdador.plugin.pluginconfigurationmanager.configuration.definition.file.service.ConfigurationFileService;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskDefinitionBuilder;
import com.valdador.pwfl.administration.scheduledtask.annotation.ScheduledTask;
import com.valdador.pwfl.administration.scheduledtask.annotation.ScheduledTaskScript;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

@ScheduledTask
@ScheduledTaskScript("scripts/scheduletasks/pwe_dynamic_form.js")
public class BarcodeReaderScheduledTask {

    /**
     * Serves as the task id and as the prefix of every message key for its name, description and
     * parameter labels.
     */
    private static final String ID = "scheduledtask-barcode-reader";

    @Autowired
    private Plugin plugin;
    @Autowired
    private ConfigurationFileService configurationFileService;

    @Define
    public void definition(ScheduledTaskDefinitionBuilder builder) {
        // Each parameter() through create() chain declares one optional STRING parameter.
        builder
            .id(ID)
            .name(ID + ".name")
            .description(ID + ".desc")
            .cancelable()
            .parameter()
            .id("configPath")
            .name(ID + ".param.config-path.name")
            .description(ID + ".param.config-path.desc")
            .type(Types.STRING)
            .optional()
            .create()
                .parameter()
            .id("configId")
            .name(ID + ".param.configId.name")
            .description(ID + ".param.configId.desc")
            .type(Types.STRING)
            .optional()
            .create();
    }

    public void execute(@Param String configPath, @Param String configId, Logger logger) throws IOException {
        if (StringUtils.isNotBlank(configId)) {
            // Try-with-resources closes the stream whether readBarcodes returns or throws.
            try (InputStream stream = configurationFileService.readFile(plugin.getKey(), configId)) {
                logger.info("Parsing BarcodeReader configuration from PCM config " + configId);
                BarcodeReaderTask.readBarcodes(stream);
            } catch (IOException e) {
                // Catches IOExceptions from opening, parsing or closing, logs only the config id
                // and rethrows the same exception.
                logger.error("Parsing BarcodeReader configuration from PCM config " + configId + " error");
                throw e;
            }

        } else {
            // Reached for a null, empty or whitespace configId; configPath is passed unchecked,
            // even when blank.
            BarcodeReaderTask.readBarcodes(configPath);
        }
    }
}
