/*
 * Runs background Runnables on one shared pool of three threads; callers get the single instance
 * and hand work to executeTask, which queues it while all three are busy.
 */
package com.rennemex.hangzhou.cooperative.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池 (单例)
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance;
    private ExecutorService executor = Executors.newFixedThreadPool(3);

    private ThreadPoolManager() {
    }

    /**
     * Synchronized so two first callers cannot each build an instance with its own pool.
     */
    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void executeTask(Runnable runnable) {
        executor.execute(runnable);
    }
}
