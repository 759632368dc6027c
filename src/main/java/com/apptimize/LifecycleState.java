/*
 * A plain enum with no fields; the moves between states are made by ActivityStateTracker, not
 * here.
 */
package com.apptimize;

/**
 * Where the app stands between foreground and background, as {@link ActivityStateTracker} sees it.
 */
enum LifecycleState {
    INITIAL, FOREGROUND, PAUSING, BACKGROUND
}
