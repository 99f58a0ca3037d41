/*
 * A single eagerly created instance behind getInstance. execute hands work to a cached pool, which
 * reuses idle threads and creates new ones without a fixed limit.
 */
package com.sysavan.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 请求线程池（单例）
 */
public class ThreadPoolManager {
    private static ThreadPoolManager instance = new ThreadPoolManager();
    private ExecutorService executorService = Executors.newCachedThreadPool();

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    private ThreadPoolManager() {

    }

    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }
}
