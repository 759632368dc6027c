/*
 * onCreate builds the registry store, and the messenger over it, once for each service instance.
 * Every bind returns that messenger's binder, so all bound clients talk to the same messenger.
 */
package com.apptimize;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that the app's processes bind ({@link RemoteServiceClient}) to relay their events and registry
 * values through one {@link ProcessMessenger}.
 */
public class ApptimizeService extends Service {
    RegistryStore registries;
    ProcessMessenger messenger;

    @Override
    public void onCreate() {
        super.onCreate();
        registries = new RegistryStore(this);
        messenger = new ProcessMessenger(registries, this, new EventRouter());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getMessenger().getBinder();
    }
}
