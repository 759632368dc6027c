/*
 * Dispatches reply messages by their what code on the given looper's thread to the owning client:
 * scheduling a refresh, checking a recorded value, reporting a finished flush, or setting the
 * stopped flag.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives what {@link ApptimizeService} sends back to a {@link RemoteServiceClient}: 1 a registry's new
 * count, 2 a recorded value, 3 the answer to a flush, 4 registered, 5 stopped.
 */
class ReplyHandler extends Handler {
    final RemoteServiceClient owner;

    ReplyHandler(RemoteServiceClient owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
                case 1:
                    owner.scheduleRefresh(msg);
                    break;
                case 2:
                    owner.verifyRecordedValue(msg);
                    break;
                case 3:
                    // A flush reply notifies the listener only when arg1 is 1 and a listener is
                    // set; any other arg1 value is dropped silently.
                    if (msg.arg1 == 1 && owner.listener != null) {
                        owner.listener.onFlushed();
                    }
                    break;
                case 5:
                    owner.stopped = true;
                    break;
                // Codes with no case, 4 among them, are only logged at debug level.
                default:
                    ApptimizeLogger.debugQuiet(RemoteServiceClient.TAG, String.valueOf(msg.what));
                    break;
            }
        } catch (RuntimeException e) {
            // A runtime failure in any branch is logged with the code and swallowed, so it does
            // not propagate out of handleMessage into the looper.
            ApptimizeLogger.errorTagged(RemoteServiceClient.TAG, String.valueOf(msg.what), e);
        }
    }
}
