/*
 * Unpacks the main expansion zip into the files folder on a background thread and reports a result
 * code on the main thread. isNeedExpansionFile tells whether the work is due,
 * processApkExpansionFile starts it, and onHandleDestroy interrupts it. The marker, made only
 * after every entry is written, makes later checks skip the unpack.
 */
package com.netease.xym;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The main expansion file (main.<versionCode>.<package>.obb in the app's OBB folder, a zip) is
 * unpacked into the files folder once; a marker file there tells that it was.
 */
public class ApkExpansionFileHelper {

	private static final String TAG = "ApkExpansionFileHelper";

	private final Activity activity;
	/**
	 * The running unpack thread, kept so onHandleDestroy can interrupt it; each
	 * processApkExpansionFile call replaces it.
	 */
	private Thread unpackThread;

	public ApkExpansionFileHelper(Activity activity) {
		this.activity = activity;
	}

	private PackageInfo packageInfo() {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private File mainFile() {
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + activity.getPackageName());
		// Example: versionCode 12 for package a.b gives main.12.a.b.obb under Android/obb/a.b, so
		// a new versionCode looks for a new file.
		return new File(obbDir, "main." + packageInfo().versionCode + "." + activity.getPackageName() + ".obb");
	}

	private File doneMarker() {
		// The marker name follows the obb name, so each versionCode needs its own unpack.
		return new File(activity.getFilesDir(), mainFile().getName() + ".unpacked");
	}

	public boolean isNeedExpansionFile() {
		return mainFile().isFile() && !doneMarker().exists();
	}

	public void processApkExpansionFile(final ApkExtProcessCallback cb) {
		final Handler main = new Handler(Looper.getMainLooper());
		unpackThread = new Thread(new Runnable() {
			@Override
			public void run() {
				final int ret = unpack();
				// An interrupted thread posts nothing, so the callback never arrives after
				// onHandleDestroy; this also covers result 2.
				if (!Thread.currentThread().isInterrupted()) {
					main.post(new Runnable() {
						@Override
						public void run() {
							cb.processDone(ret);
						}
					});
				}
			}
		}, "ApkExpansionFile");
		unpackThread.start();
	}

	private int unpack() {
		File dir = activity.getFilesDir();
		try (ZipFile zip = new ZipFile(mainFile())) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte[] buffer = new byte[65536];
			while (entries.hasMoreElements()) {
				if (Thread.currentThread().isInterrupted()) {
					// Interrupts are checked only between entries, so a large entry finishes
					// first; returning 2 leaves no marker, and the next start unpacks again.
					return 2;
				}
				ZipEntry entry = entries.nextElement();
				File out = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// An entry may name a file inside folders that have no entry of their own, so
				// parents are made first.
				out.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
					int n;
					while ((n = in.read(buffer)) > 0) {
						os.write(buffer, 0, n);
					}
				}
			}
			// 0 only when the marker is newly made; a marker that already exists makes
			// createNewFile false and gives 1.
			return doneMarker().createNewFile() ? 0 : 1;
		} catch (IOException e) {
			Log.e(TAG, "unpack failed", e);
			return 1;
		}
	}

	public String getProductInfo() {
		return activity.getPackageName() + " " + packageInfo().versionName;
	}

	public void onHandleStart() {
	}

	public void onHandleStop() {
	}

	public void onHandleDestroy() {
		if (unpackThread != null) {
			unpackThread.interrupt();
		}
	}
}
