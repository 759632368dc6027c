/*
 * Follows the event store that the start creates from first use to failed creation. The
 * Initializer's store must be the same PRIMARY DatabaseHelper that getInstance returns for its
 * executor. The test then opens it and drives the read path, the write path and CreateTask. The
 * initInProgress flag picks what getReader returns, so the flag is set before the NotReadyStore
 * read is checked. It is cleared again by CreateTask even though opening fails.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The event store the start makes. Its database name and all its SQL are blank hidden strings: Android
 * refuses the blank name (Context.getDatabasePath("") and SQLiteOpenHelper's open throw
 * StringIndexOutOfBounds), so this test shows where each path stops.
 */
@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storeStopsAtTheBlankDatabaseName() {
        Apptimize.initializer = null;
        Apptimize.setup(app, "key");
        TaskRunner.runAndWait(() -> { });
        Initializer started = Apptimize.getInitializer();
        // assertSame shows that getInstance returns the singleton the start built for this
        // executor, not a new helper.
        assertSame(started.store, DatabaseHelper.getInstance(app, DatabaseKind.PRIMARY, started.storeExecutor));
        DatabaseHelper helper = (DatabaseHelper) started.store.openSource();
        // reads (TransactionStore): the ready check looks for the file of the blank name
        assertThrows(StringIndexOutOfBoundsException.class, helper::getReader);
        // writes (SyncStore): opening the database under the blank name
        List<EventBase> events = new ArrayList<>(List.of(CountEvent.create().setValue(1).toEvent()));
        assertThrows(StringIndexOutOfBoundsException.class, () -> helper.getWriter().onEvents(events));
        // while CreateTask runs, reads go to NotReadyStore: nothing is stored yet
        helper.initInProgress.set(true);
        DataSource creating = helper.getReader();
        assertTrue(creating instanceof NotReadyStore);
        assertEquals(0, creating.getCount());
        assertTrue(creating.getEntries().isEmpty());
        // CreateTask fails to open the blank name, logs it and ends the creation
        new CreateTask(helper).run();
        // The flag is cleared on failure as well, so readers do not keep getting the empty store.
        assertFalse(helper.initInProgress.get());
        assertThrows(StringIndexOutOfBoundsException.class, helper::getReader);
    }
}
