package com.valdador.barcodereader.config.xml;

/**
 * The XML configuration cannot be read or does not describe a valid configuration.
 */
public class XmlConfigurationException extends RuntimeException {

    public XmlConfigurationException(String message) {
        super(message);
    }

    public XmlConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
