/*
 * init records the dump folder and wraps the current default handler unless it is already a
 * DumpHandler, so a second init does not dump each crash twice. Every crash writes one file named
 * by its time in milliseconds.
 */
package com.netease.xym;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Keeps a crash dump: an uncaught exception's stack trace goes to files/dump/crash_<time>.txt,
 * then to the handler that was there before.
 */
public class AppDumpController {

	private static File dumpDir;

	public static void init(Activity activity) {
		// Static and overwritten by each init, so the latest caller's files folder is used.
		dumpDir = new File(activity.getFilesDir(), "dump");
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (!(previous instanceof DumpHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new DumpHandler(previous));
		}
	}

	private static class DumpHandler implements Thread.UncaughtExceptionHandler {
		private final Thread.UncaughtExceptionHandler previous;

		DumpHandler(Thread.UncaughtExceptionHandler previous) {
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread t, Throwable e) {
			// The folder is made at crash time; a failed write is only logged, and the crash still
			// goes on to the previous handler.
			dumpDir.mkdirs();
			try (PrintWriter out = new PrintWriter(new FileWriter(new File(dumpDir, "crash_" + System.currentTimeMillis() + ".txt")))) {
				out.println("thread " + t.getName());
				e.printStackTrace(out);
			} catch (IOException io) {
				Log.e("AppDumpController", "dump not written", io);
			}
			if (previous != null) {
				previous.uncaughtException(t, e);
			}
		}
	}
}
