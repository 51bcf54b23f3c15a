/*
 * Holds one set of thread pools shared by the whole process. The pools are built when the class
 * loads and handed out through getters, so callers share threads by kind of work instead of making
 * their own. There are fixed pools of 2, 4 and 16 threads, a cached pool and a single-thread
 * executor.
 */
package com.taltalia.eye.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorManager {
    private static ExecutorManager instance = new ExecutorManager();

    private ExecutorService cachedExecutor;      //无限制、60s自动回收
    private ExecutorService networkExecutor;
    private ExecutorService socketExecutor;
    private ExecutorService taskExecutor;
    private ExecutorService ioExecutor;
    private ExecutorService decodeExecutor;
    private ExecutorService playExecutor;
    private ExecutorService serialExecutor;

    /**
     * Network, socket, task and io get two threads each, decode gets four and play sixteen; sizes
     * are fixed at construction.
     */
    private ExecutorManager() {
        cachedExecutor = Executors.newCachedThreadPool();
        networkExecutor = createPool(2);
        socketExecutor = createPool(2);
        taskExecutor = createPool(2);
        ioExecutor = createPool(2);
        decodeExecutor = createPool(4);
        playExecutor = createPool(16);

        // Runs one task at a time in the order tasks are submitted.
        serialExecutor = Executors.newSingleThreadExecutor();
    }

    public static ExecutorManager getInstance() {
        return instance;
    }

    public ExecutorService getCachedExecutor() {
        return cachedExecutor;
    }

    public ExecutorService getNetworkExecutor() {
        return networkExecutor;
    }

    public ExecutorService getSocketExecutor() {
        return socketExecutor;
    }

    public ExecutorService getTaskExecutor() {
        return taskExecutor;
    }

    public ExecutorService getIoExecutor() {
        return ioExecutor;
    }

    public ExecutorService getDecodeExecutor() {
        return decodeExecutor;
    }

    public ExecutorService getPlayExecutor() {
        return playExecutor;
    }

    public ExecutorService getSerialExecutor() {
        return serialExecutor;
    }

    /**
     * Core and maximum are both size and the queue is unbounded, so the pool never grows past size
     * threads and extra tasks wait. With core timeout allowed, a thread idle for 60 seconds ends,
     * letting an idle pool drop to zero threads and start new ones on demand.
     */
    private static ExecutorService createPool(int size) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
