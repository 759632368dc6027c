/*
 * Checks that Apptimize.setup builds its Initializer only once and that, after the queued start
 * has run, every part exists and is wired to the others. The second setup with a different key
 * must leave the first initializer in place. The empty runAndWait task lets the start finish
 * before finished and the fields are read.
 */
package com.apptimize;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One start from the host app's Context creates every part on the worker and joins them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void setupCreatesAndJoinsTheParts() {
        Application app = RuntimeEnvironment.getApplication();
        Apptimize.initializer = null;
        Apptimize.setup(app, "key");
        Initializer init = Apptimize.getInitializer();
        Apptimize.setup(app, "other");
        assertSame("the start runs once", init, Apptimize.getInitializer());
        TaskRunner.runAndWait(() -> { });

        assertTrue(init.finished);
        assertNotNull(init.deviceCache);
        assertNotNull(init.configManager);
        assertNotNull(init.keyValueStore);
        // The store must be the very instance DatabaseHelper returns for PRIMARY with the start's
        // storeExecutor, so other callers share one database.
        assertSame(init.store, DatabaseHelper.getInstance(app, DatabaseKind.PRIMARY, init.storeExecutor));
        assertSame(init.webSocketClient, init.syncManager.channel);
        assertNotNull(init.eventReporter);
        assertSame(init.metadataManager, init.dataProvider.metadata);
        assertSame(init.controller, init.dataProvider.results);
        assertSame(init.controller, init.sessionController.session);
        assertSame(app, init.appManager.application);
        // Only a lower bound is checked: the start registers at least two listeners on the
        // activity tracker.
        assertTrue(init.activityStateTracker.listeners.size() >= 2);
        assertSame(init.dataProvider, init.viewTreeTracker.dataProvider);
        assertSame(init.imageLoader, init.viewTreeTracker.imageLoader);
        assertNotNull(init.attributeRegistry);
    }
}
