/*
 * One cached thread pool that background work shares: addRunnable queues work on it and shutdown
 * stops it from taking more.
 */
package com.melmenia.ycb.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共用的后台线程池。
 */
public class ThreadUtil {
	public static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

	public static void addRunnable(Runnable runnable) {
		THREAD_POOL.execute(runnable);
	}

	/**
	 * 退出应用时停止线程池
	 */
	public static void shutdown() {
		THREAD_POOL.shutdown();
	}
}
