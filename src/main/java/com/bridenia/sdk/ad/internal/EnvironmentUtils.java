/*
 * Answers two device questions through system services: whether an active network is connected,
 * and which packages are installed, as one comma-joined text.
 */
package com.bridenia.sdk.ad.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class EnvironmentUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The installed apps' package names, joined with commas.
	 */
	public static String getAppList(Context context) {
		StringBuilder list = new StringBuilder();
		for (PackageInfo app : context.getPackageManager().getInstalledPackages(0)) {
			// The comma goes before every name but the first, so apps a and b give "a,b" and no
			// apps give an empty string.
			if (list.length() > 0) {
				list.append(',');
			}
			list.append(app.packageName);
		}
		return list.toString();
	}
}
