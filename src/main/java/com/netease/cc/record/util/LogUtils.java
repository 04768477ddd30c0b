/*
 * Wraps android.util.Log behind one constant switch, IS_LOG_CONSOLE, that gates every logging
 * method. info and the two-argument error drop the call when the tag or message is null. The
 * three-argument error logs the message through String.valueOf, then logs a second entry holding
 * the stack trace between begin and end markers.
 */
package com.netease.cc.record.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtils {
	public static final String TAG = "CCRecordSDK";
	private static final boolean IS_LOG_CONSOLE = true;

	public static void info(String subTag, String msg) {
		if (IS_LOG_CONSOLE) {
			if (subTag != null && msg != null) {
				Log.i(subTag, msg);
			}
		}
	}

	public static void fastLog(String msg) {
		if (IS_LOG_CONSOLE) {
			if (msg != null) {
				Log.i(TAG, msg);
			}
		}
	}

	public static void error(String subTag, String msg) {
		if (IS_LOG_CONSOLE) {
			if (subTag != null && msg != null) {
				Log.e(subTag, msg);
			}
		}
	}

	public static void error(String subTag, String msg, Throwable ex) {
		if (IS_LOG_CONSOLE) {
			Log.e(subTag, String.valueOf(msg));

			String info = "";
			info += "\r\n  ######UnCatchedException begin######\r\n";
			info += getExceptionTrace(ex);
			info += "\r\n######UnCatchedException end######\r\n";
			Log.e(subTag, info);
		}
	}

	public static String getExceptionTrace(Throwable ex) {
		String info = "";
		if (ex != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);

			info = sw.toString();
		} else {
			// A null throwable yields the text No Exception rather than an empty trace.
			info = "No Exception";
		}
		return info;
	}
}
