package com.apptimize;

/**
 * Three flags, each set when the matching option has its enabled value.
 */
class ConfigFlags {
    final boolean primaryEnabled;
    final boolean secondaryEnabled;
    final boolean extraEnabled;

    public ConfigFlags(PrimaryOption primary, SecondaryOption secondary, ExtraOption extra) {
        this.primaryEnabled = primary == PrimaryOption.ON;
        this.secondaryEnabled = secondary == SecondaryOption.ON;
        this.extraEnabled = extra == ExtraOption.ON;
    }

    public static ConfigFlags createDefault() {
        return new ConfigFlags(PrimaryOption.OFF, SecondaryOption.OFF, ExtraOption.OFF);
    }
}
