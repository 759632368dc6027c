/*
 * Declares what a message channel subclass must supply: its Messenger, dispatching or sending a
 * Message, and a timed send keyed by a registry name.
 */
package com.apptimize;

import android.os.Message;
import android.os.Messenger;

abstract class MessageChannel
{
    abstract Messenger getMessenger();
    
    abstract void dispatch(final Message message);
    
    abstract void send(final Message message);
    
    abstract void sendTimed(final String registryName, final long elapsedRealtime);
}
