/*
 * Compares the installed versionCode with the one saved in private preferences on each register
 * call and, when they differ, deletes the files/patch tree.
 */
package com.netease.xym;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

/**
 * A new install (another versionCode than the one stored last) drops the patches the old version
 * downloaded (files/patch).
 */
public class CleanPatchController {

	private static CleanPatchController inst = null;

	public static CleanPatchController getInst() {
		if (inst == null) inst = new CleanPatchController();
		return inst;
	}

	public void register(Activity activity) {
		int versionCode;
		try {
			versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Without a version to compare, nothing is deleted.
			return;
		}
		SharedPreferences prefs = activity.getSharedPreferences("clean_patch", Activity.MODE_PRIVATE);
		if (prefs.getInt("version_code", -1) != versionCode) {
			deleteAll(new File(activity.getFilesDir(), "patch"));
			// Saved after deleting: stored 5 and installed 6 deletes and saves 6, so later calls
			// with 6 do nothing; a first run reads -1 and cleans too.
			prefs.edit().putInt("version_code", versionCode).apply();
			Log.i("CleanPatchController", "patches cleaned for versionCode " + versionCode);
		}
	}

	/**
	 * Children go before their folder, since delete fails on a non-empty folder; a missing path
	 * lists null and its delete just returns false.
	 */
	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		f.delete();
	}
}
