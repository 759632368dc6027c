/*
 * Routes one Android Message to its IncomingHandler's messenger by msg.what: 1 dispatch, 2
 * register, 3 send, 4 sync, 5 unregister, 6 stop notification, and anything else goes to the
 * handler's default path. The labelled blocks place these steps in a chain, and each case enters
 * that chain at its own step.
 */
package com.apptimize;

import android.os.Message;

class MessageRouter extends BackgroundTask {
    final Message msg;
    final IncomingHandler owner;

    MessageRouter(IncomingHandler owner, Message msg) {

        this.owner = owner;
        this.msg = msg;
    }

    @Override public void run() {
        final boolean yes = DebugFlags.enabled;
        // Each handled message returns right away unless the flag is set,
        // in which case handling falls through to the following steps.
        toNotifyStopped: {
            toUnregister: {
                toSync: {
                    toSend: {
                        // Example with the flag set: what 4 breaks out of toSync, so handleSync,
                        // handleUnregister, notifyStopped and handleDefault run in turn. With the
                        // flag clear, only handleSync runs.
                        switch (msg.what) {
                            case 1:
                                owner.messenger.dispatch(msg);
                                if (yes) {
                                    // This break leaves only the switch, so case 1 continues into
                                    // handleRegister when the flag is set.
                                    break;
                                }
                                return;
                            case 2:
                                break;
                            case 3:
                                break toSend;
                            case 4:
                                break toSync;
                            case 5:
                                break toUnregister;
                            case 6:
                                break toNotifyStopped;
                            // Unknown codes call handleDefault and return whatever the flag holds.
                            default:
                                owner.handleDefault(msg);
                                return;
                        }
                        owner.messenger.handleRegister(msg);
                        if (!yes) {
                            return;
                        }
                    }
                    owner.messenger.send(msg);
                    if (!yes) {
                        return;
                    }
                }
                owner.messenger.handleSync(msg);
                if (!yes) {
                    return;
                }
            }
            owner.messenger.handleUnregister(msg);
            if (!yes) {
                return;
            }
        }
        owner.messenger.notifyStopped();
        if (!yes) {
            return;
        }
        owner.handleDefault(msg);
    }
}
