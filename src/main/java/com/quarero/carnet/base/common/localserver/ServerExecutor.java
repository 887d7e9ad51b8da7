/*
 * Shares one thread pool across the whole process through a static getter.
 */
package com.quarero.carnet.base.common.localserver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pool the local server's connections are handled on.
 */
public class ServerExecutor {
    /**
     * A cached pool makes a new thread when none is idle and reuses idle ones, so connections
     * never wait in a queue.
     */
    private static final ExecutorService INSTANCE = Executors.newCachedThreadPool();

    public static ExecutorService getInstance() {
        return INSTANCE;
    }
}
