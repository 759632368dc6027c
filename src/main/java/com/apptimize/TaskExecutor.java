/*
 * Forwards each runnable to the injected ExecutorService, whose threads, queueing and rejection
 * policy decide how and when it runs.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;

/**
 * Runs tasks on its own executor, apart from the SDK's worker ({@link TaskRunner}).
 */
class TaskExecutor {
    private final ExecutorService service;

    TaskExecutor(ExecutorService service) {
        this.service = service;
    }

    void execute(Runnable task) {
        service.execute(task);
    }
}
