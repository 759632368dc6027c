/*
 * Checked exception that carries only a message string.
 */
package com.apptimize;

public class ConfigException extends Exception {
    private static final long serialVersionUID = -2067110583615592536L;

    public ConfigException(String message) {
        super(message);
    }
}
