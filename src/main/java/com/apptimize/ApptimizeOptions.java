/*
 * Holds plain settings, and each setter returns the same object so options can be set in one
 * expression. Only the log level has a default, INFO; the server addresses and the device name
 * stay null until they are set. The setters do not check the address forms named in their
 * comments.
 */
package com.apptimize;

/**
 * The options a host app starts the SDK with.
 */
public class ApptimizeOptions {
    private String deviceName;

    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR;

        public String getTag() {
            // The tag is the constant's name, so DEBUG gives "DEBUG".
            return name();
        }
    }

    private String liveServerUrl;
    private String metadataServerUrl;

    /** The addresses of the live connection (ws:// or wss://) and of the metadata (http:// or https://). */
    public ApptimizeOptions setServerUrls(String liveServerUrl, String metadataServerUrl) {
        // Both addresses are set together, so passing null for one of them clears it.
        this.liveServerUrl = liveServerUrl;
        this.metadataServerUrl = metadataServerUrl;
        return this;
    }

    public String getLiveServerUrl() {
        return liveServerUrl;
    }

    public String getMetadataServerUrl() {
        return metadataServerUrl;
    }

    private String resultsServerUrl;

    /** The address that takes the SDK's event uploads (http:// or https://). */
    public ApptimizeOptions setResultsServerUrl(String resultsServerUrl) {
        this.resultsServerUrl = resultsServerUrl;
        return this;
    }

    public String getResultsServerUrl() {
        return resultsServerUrl;
    }

    private LogLevel logLevel = LogLevel.INFO;

    /** The lowest level the SDK logs at (set on the logger when the SDK starts). */
    public ApptimizeOptions setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }
}
