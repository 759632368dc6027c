/*
 * A TimerTask whose run only calls DebugLogger.sendState, so the timer that schedules it sets the
 * rate.
 */
package com.apptimize;

import java.util.TimerTask;

/**
 * DebugLogger's timer task: every second it writes the state (session once, then the profile).
 */
class LogFlushTask extends TimerTask {
    @Override
    public void run() {
        DebugLogger.sendState();
    }
}
