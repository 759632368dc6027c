/*
 * Dispatches each message on the handler's looper to a fresh MessageRouter, which picks the action
 * by the message's code and reaches the ProcessMessenger held here. handleDefault is the fallback
 * for codes that nothing handles. A RuntimeException from one message is logged with that
 * message's code, so the looper's thread goes on to the next message.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the messages sent to {@link ApptimizeService} and routes each by its code
 * ({@link MessageRouter}) to the {@link ProcessMessenger}.
 */
class IncomingHandler extends Handler {
    final ProcessMessenger messenger;

    /**
     * The looper decides which thread handleMessage runs on.
     */
    IncomingHandler(ProcessMessenger owner, Looper looper) {
        super(looper);
        this.messenger = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            new MessageRouter(this, msg).run();
        } catch (RuntimeException e) {
            ApptimizeLogger.errorTagged(ProcessMessenger.TAG, String.valueOf(msg.what), e);
        }
    }

    void handleDefault(Message msg) {
        ApptimizeLogger.warning(ProcessMessenger.TAG, String.valueOf(msg.what));
    }
}
