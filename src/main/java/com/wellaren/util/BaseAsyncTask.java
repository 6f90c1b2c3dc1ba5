/*
 * Runs a task in three steps: onPreExecute on the calling thread, doInBackground on a new thread,
 * and onPostExecute on the main looper through a Handler. execute must be called on the main
 * thread if onPreExecute touches views. An exception thrown from doInBackground ends the thread,
 * so onPostExecute never runs, and subclasses catch their own.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground() on its own thread between onPreExecute() and onPostExecute(result), which
 * run on the main thread. status follows the task.
 */
public abstract class BaseAsyncTask {
	public enum AsyncTaskStatusType {
		PENDING, RUNNING, FINISHED
	}

	public volatile AsyncTaskStatusType status = AsyncTaskStatusType.PENDING;

	protected abstract void onPreExecute();

	protected abstract Object doInBackground();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();

	public final void execute(Void... params) {
		status = AsyncTaskStatusType.RUNNING;
		onPreExecute();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Object result = doInBackground();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// status becomes FINISHED on the main thread just before onPostExecute;
						// nothing in this class calls onCancelled.
						status = AsyncTaskStatusType.FINISHED;
						onPostExecute(result);
					}
				});
			}
		}).start();
	}
}
