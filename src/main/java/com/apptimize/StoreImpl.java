/*
 * Backs Store with one DatabaseHelper, which serves as the StoreAccess itself. reload queues the
 * helper's reset on the executor and returns at once.
 */
package com.apptimize;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The {@link Store} over a {@link DatabaseHelper}; disk work it starts itself runs on the given executor.
 */
class StoreImpl implements Store {
    private final DatabaseHelper helper;
    private final ThreadPoolExecutor executor;

    StoreImpl(Context context, DatabaseKind databaseKind, ThreadPoolExecutor executor) {
        this.helper = new DatabaseHelper(context, databaseKind, executor);
        this.executor = executor;
    }

    @Override
    public StoreAccess openSource() {
        return helper;
    }

    @Override
    public void reload() {
        // The reset runs later on an executor thread, so reads right after reload may still see
        // the old data.
        executor.execute(helper::reset);
    }
}
