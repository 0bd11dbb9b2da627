/*
 * AsyncTask-style base class. execute calls onPreExecute on the caller's thread and runs
 * doInBackground on a shared pool of five threads. It then posts the result to the main thread,
 * where onPostExecute runs, or onCancelled if cancel was called. Each instance keeps the future of
 * its last execute for cancel to use.
 */
package org.app.net.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 与AsyncTask用法相同，但在自己的线程池中执行，结果回到主线程
 */
public abstract class CustomPoolAsyncTask<Params, Progress, Result> {

	/**
	 * Shared by every subclass: at most five tasks run at once and the rest wait in the queue.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(5);

	/**
	 * volatile so a flag set by cancel on one thread is seen by the main-thread callback.
	 */
	private volatile boolean cancelled;
	private Future<?> future;

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	public final CustomPoolAsyncTask<Params, Progress, Result> execute(final Params... params) {
		// Bound to the main looper, so results reach the UI thread whatever thread called execute.
		final Handler handler = new Handler(Looper.getMainLooper());
		onPreExecute();
		future = POOL.submit(new Runnable() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Read on the main thread after doInBackground finishes, so a cancel that
						// lands before this point drops the result and calls onCancelled.
						if (cancelled) {
							onCancelled();
						} else {
							onPostExecute(result);
						}
					}
				});
			}
		});
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		// Gives false if execute was never called.
		return future != null && future.cancel(mayInterruptIfRunning);
	}
}
