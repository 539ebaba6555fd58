package com.tencent.open.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads.
 */
public class ThreadPool {
	private static final ExecutorService shared = Executors.newCachedThreadPool();

	/** A new executor that runs its tasks one after another on its own background thread. */
	public static Executor newExecutor() {
		return Executors.newSingleThreadExecutor();
	}

	/** Runs the task on the shared background pool. */
	public static void execute(Runnable task) {
		shared.execute(task);
	}
}
