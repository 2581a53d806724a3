/*
 * Runs short jobs on one shared cached pool that reuses idle threads and creates new ones when all
 * are busy.
 */
package com.obbedex.services.external.hex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background threads for short jobs.
 */
public class ThreadPool {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
