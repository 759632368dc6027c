/*
 * Maps each LogLevel ordinal to a case number from 1 to 5, so DEBUG gives 2 and ERROR gives 5. The
 * array is sized by the number of levels, so a level not listed stays 0 and matches no numbered
 * case.
 */
package com.apptimize;

/**
 * The case of DeviceCache.log's switch for each log level, by the level's ordinal.
 */
final class LogLevelSwitchMap {
    static final int[] switchMap = new int[ApptimizeOptions.LogLevel.values().length];

    static {
        switchMap[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1;
        switchMap[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2;
        switchMap[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3;
        switchMap[ApptimizeOptions.LogLevel.WARNING.ordinal()] = 4;
        switchMap[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5;
    }

    private LogLevelSwitchMap() {
    }
}
