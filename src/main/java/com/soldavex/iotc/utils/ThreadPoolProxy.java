package com.soldavex.iotc.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A worker pool for one screen (submit) and one shared timer for delayed jobs (schedule, whose
 * future the caller may cancel). The threads are daemons, so they never keep the process alive.
 */
public class ThreadPoolProxy {

	private static final ThreadFactory DAEMON = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ThreadPoolProxy");
			t.setDaemon(true);
			return t;
		}
	};

	private static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(2, DAEMON);

	private final ThreadPoolExecutor mExecutor;

	/**
	 * The queue is unbounded, so a task is never refused: corePoolSize threads run the tasks and
	 * the rest wait. Idle threads end after keepAliveTime ms.
	 */
	public ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
		mExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), DAEMON);
		mExecutor.allowCoreThreadTimeOut(true);
	}

	public Future<?> submit(Runnable task) {
		return mExecutor.submit(task);
	}

	public static ScheduledFuture<?> schedule(Runnable task, long delayMillis) {
		return SCHEDULER.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
	}
}
