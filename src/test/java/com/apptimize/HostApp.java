/*
 * Host Application for the tests: onCreate builds a real ApptimizeService and registers its binder
 * with Robolectric, so binding the service's ComponentName returns that binder. EventRelayTest
 * then reads the service field to see what was relayed.
 */
package com.apptimize;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.robolectric.Robolectric;

/**
 * The tests' host app. Robolectric finds no activities in its package, so the start picks the
 * cross-process event reporter, and it binds declared services only when told their binder: this
 * app hands it the real ApptimizeService, as a device binds the service the library's manifest declares.
 */
public class HostApp extends Application {
    ApptimizeService service;

    @Override
    public void onCreate() {
        super.onCreate();
        // create() runs the service's onCreate before onBind hands out the binder.
        service = Robolectric.buildService(ApptimizeService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, ApptimizeService.class), service.onBind(null));
    }
}
