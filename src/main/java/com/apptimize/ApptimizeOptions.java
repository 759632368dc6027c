package com.apptimize;

/**
 * The options a host app starts the SDK with.
 */
public class ApptimizeOptions {
    private String deviceName;

    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR;

        public String getTag() {
            return name();
        }
    }

    public String getDeviceName() {
        return deviceName;
    }

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }
}
