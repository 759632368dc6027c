/*
 * Holds a single Android Message until the task runs, then calls the client's processMessage with
 * it.
 */
package com.apptimize;

import android.os.Message;

class QueuedMessageTask extends BackgroundTask {
    final Message msg;
    final RemoteServiceClient owner;

    QueuedMessageTask(RemoteServiceClient owner, Message msg) {

        this.owner = owner;
        this.msg = msg;
    }

    @Override public void run() {
        owner.processMessage(msg);
    }
}
