package com.valdador.barcodereader.integration;

import com.valdador.barcodereader.BarcodeReader;
import com.valdador.barcodereader.config.Configuration;
import com.valdador.barcodereader.config.xml.ConfigurationParser;

import java.io.File;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BarcodeReaderTask {
    private static final Logger logger = LoggerFactory.getLogger(BarcodeReaderTask.class);

    /**
     * Parses the XML configuration at the given path and runs the barcode reader with it.
     *
     * @param configPath path to XML configuration
     */
    public static void readBarcodes(String configPath) {
        logger.info("Parsing BarcodeReader configuration from [{}]", configPath);
        // A relative configPath resolves against the process working directory.
        ConfigurationParser parser = new ConfigurationParser(new File(configPath));
        run(parser);
    }

    /**
     * Parses the XML configuration from the given stream and runs the barcode reader with it.
     *
     * @param configStream XML configuration
     */
    public static void readBarcodes(InputStream configStream) {
        logger.info("Parsing BarcodeReader configuration from stream");
        run(new ConfigurationParser(configStream));
    }

    private static void run(ConfigurationParser parser) {
        Configuration configuration = parser.parse();

        logger.info("Starting BarcodeReader...");
        BarcodeReader barcodeReader = new BarcodeReader(configuration);
        barcodeReader.start();

        // stop() runs as soon as start() returns, so the reader runs only while start() blocks.
        barcodeReader.stop();
    }
}
