package com.apptimize;

import com.apptimize.stubs.ResultsStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J4: the event store. Its database name and all its SQL are blank hidden strings: Android refuses the
 * blank name (Context.getDatabasePath("") and SQLiteOpenHelper's open throw StringIndexOutOfBounds), so
 * these tests show where each path stops.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsJ4Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    @Test
    public void j4_storeStopsAtTheBlankDatabaseName() {
        Store store = DatabaseHelper.getInstance(app, DatabaseKind.SECONDARY, executor);
        assertSame(store, DatabaseHelper.getInstance(app, DatabaseKind.SECONDARY, executor));
        DatabaseHelper helper = (DatabaseHelper) store.openSource();
        // reads (FallbackStore): the ready check looks for the file of the blank name
        assertThrows(StringIndexOutOfBoundsException.class, helper::getConfig);
        // writes (SyncStore): opening the database under the blank name
        List<EventBase> events = new ArrayList<>(List.of(CountEvent.create().setValue(1).toEvent()));
        assertThrows(StringIndexOutOfBoundsException.class, () -> helper.getState().onEvents(events));
        // while CreateTask runs, reads go to ReadyStore: nothing is stored yet
        helper.initInProgress.set(true);
        DataSource creating = helper.getConfig();
        assertTrue(creating instanceof ReadyStore);
        assertEquals(0, creating.getCount());
        assertTrue(creating.getEntries().isEmpty());
        // CreateTask fails to open the blank name, logs it and ends the creation
        new CreateTask(helper).run();
        assertFalse(helper.initInProgress.get());
        assertThrows(StringIndexOutOfBoundsException.class, helper::getConfig);
    }

    @Test
    public void startedControllerUploadsAndReadBackStopsAtTheStore() throws Exception {
        ResultsStub server = new ResultsStub();
        Apptimize.initializer = null;
        Apptimize.setup(app, "key", new ApptimizeOptions().setResultsServerUrl(server.url().toString()));
        TaskRunner.runAndWait(() -> { });
        ApptimizeController controller = Apptimize.getInitializer().controller;
        controller.start();
        TaskRunner.runAndWait(() -> { });
        controller.sendHeartbeat(); // DIRECT: uploaded at once to the address the options gave
        for (int i = 0; i < 100 && server.uploads().isEmpty(); i++) {
            Thread.sleep(50);
        }
        server.close();
        assertEquals(1, server.uploads().size());
        assertThrows(StringIndexOutOfBoundsException.class, () -> TaskRunner.runAndWait(controller::countPendingEvents));
        assertThrows(StringIndexOutOfBoundsException.class, () -> TaskRunner.runAndWait(controller::loadPendingEvents));
        assertThrows("read-back runs on the worker only", IllegalStateException.class, controller::countPendingEvents);
    }
}
