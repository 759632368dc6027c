/*
 * ServiceConnection that stores the bound service's messenger on the client and sends the
 * handshake at once. On disconnect it resets the client's connection first and then tells the
 * client.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * The connection of a {@link RemoteServiceClient} to {@link ApptimizeService}: handshakes once bound.
 */
class ClientServiceConnection implements ServiceConnection {
    final RemoteServiceClient owner;

    ClientServiceConnection(RemoteServiceClient owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Stored before the handshake is sent, so the client already holds the new messenger when
        // sendHandshake runs.
        owner.remote = new Messenger(service);
        owner.sendHandshake();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The reset comes first, so the client's callback runs after the connection state is
        // cleared.
        owner.resetConnection();
        owner.onServiceDisconnected();
    }
}
