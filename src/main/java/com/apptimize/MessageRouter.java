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
        toStop: {
            toFatalFailure: {
                toHasMetadata: {
                    toDeviceId: {
                        switch (msg.what) {
                            case 1:
                                owner.messenger.dispatch(msg);
                                if (yes) {
                                    break;
                                }
                                return;
                            case 2:
                                break;
                            case 3:
                                break toDeviceId;
                            case 4:
                                break toHasMetadata;
                            case 5:
                                break toFatalFailure;
                            case 6:
                                break toStop;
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
