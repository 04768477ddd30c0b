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

	private static boolean installed = false;

	public static void init(Activity activity) {
		if (installed) {
			return;
		}
		installed = true;
		final File dir = new File(activity.getApplicationContext().getFilesDir(), "dump");
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				dir.mkdirs();
				try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".txt")))) {
					out.println("thread " + t.getName());
					e.printStackTrace(out);
				} catch (IOException io) {
					Log.e("AppDumpController", "dump not written", io);
				}
				if (previous != null) {
					previous.uncaughtException(t, e);
				}
			}
		});
	}
}
