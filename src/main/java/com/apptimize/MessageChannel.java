package com.apptimize;

import android.os.Message;
import android.os.Messenger;

abstract class MessageChannel
{
    abstract Messenger getMessenger();
    
    abstract void dispatch(final Message p0);
    
    abstract void send(final Message p0);
    
    abstract void sendTimed(final String p0, final long p1);
}
