package com.netease.cc.record.task;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread for small jobs (database writes, connection shutdown), run in order.
 */
public class TaskWorker {

	private static Handler sHandler = null;

	public static synchronized Handler getHandler() {
		if (sHandler == null) {
			HandlerThread thread = new HandlerThread("TaskWorker");
			thread.start();
			sHandler = new Handler(thread.getLooper());
		}
		return sHandler;
	}
}
