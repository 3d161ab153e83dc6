package com.bradalin.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work such as compressing pictures. Idle threads end after a
 * minute.
 */
public class ThreadPoolUtil {

    private static final ThreadPoolUtil instance = new ThreadPoolUtil();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPoolUtil getInstance() {
        return instance;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
