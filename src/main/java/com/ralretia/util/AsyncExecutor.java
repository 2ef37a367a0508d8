/*
 * One shared instance owns a fixed pool of four daemon threads named AsyncExecutor; jobs beyond
 * four wait in the pool's queue, and the daemon threads do not keep the JVM running.
 */
package com.ralretia.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs jobs on a small pool of daemon threads and hands the result, or the failure, to a handler on
 * the worker thread.
 */
public class AsyncExecutor {

	public interface AsyncRunnable {
		Object run(String method) throws Exception;
	}

	public interface AsyncHandler {
		void handleResult(String method, Object result);

		void handleException(String method, Throwable t);
	}

	private static final AsyncExecutor fInstance = new AsyncExecutor();

	private final ExecutorService fExecutor = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "AsyncExecutor");
		t.setDaemon(true);
		return t;
	});

	public static AsyncExecutor getInstance() {
		return fInstance;
	}

	public void execute(final String method, final AsyncRunnable job, final AsyncHandler handler) {
		fExecutor.execute(() -> {
			Object result;
			try {
				// Any Throwable, Errors included, goes to handleException; handleResult runs
				// outside the try, so its own failure is not reported there.
				result = job.run(method);
			} catch (Throwable t) {
				handler.handleException(method, t);
				return;
			}
			handler.handleResult(method, result);
		});
	}

}
