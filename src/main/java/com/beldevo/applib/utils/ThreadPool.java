/*
 * Runs submitted tasks off the caller's thread on one shared cached pool that reuses idle threads.
 */
package com.beldevo.applib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class ThreadPool {

	private static ExecutorService executor = Executors.newCachedThreadPool();

	public static void execTask(Runnable task) {
		executor.execute(task);
	}
}
