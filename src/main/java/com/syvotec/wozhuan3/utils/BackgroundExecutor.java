/*
 * Runs Runnables off the calling thread, either on a freshly started PriorityThread or on one
 * shared single-thread executor. Tasks given to submitToSinglePool therefore run one at a time, in
 * the order submitted. That executor is created again whenever it has been shut down or has
 * terminated.
 */
package com.syvotec.wozhuan3.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class BackgroundExecutor {

    private static ExecutorService cachedPool = Executors.newCachedThreadPool();
    private static ExecutorService singlePool = Executors.newSingleThreadExecutor();
    private static Map<Class<?>, ExecutorService> classPools = new ConcurrentHashMap<Class<?>, ExecutorService>();
    private static BackgroundExecutor instance = null;

    private Object lock = new Object();

    private BackgroundExecutor() {
    }

    public static BackgroundExecutor getInstance() {
        if (instance == null) {
            instance = new BackgroundExecutor();
        }
        return instance;
    }

    /**
     * Returns null rather than a Future, so the caller gets no handle to wait on or cancel the
     * started thread.
     */
    public Future<?> runInNewThread(Runnable r) {
        new PriorityThread(r).start();
        return null;
    }

    private void ensureSinglePool() {
        if (singlePool == null || singlePool.isShutdown() || singlePool.isTerminated()) {
            singlePool = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Recreating the pool first keeps submit from being rejected after a shutdown.
     */
    public Future<?> submitToSinglePool(Runnable r) {
        ensureSinglePool();
        return singlePool.submit(r);
    }
}
