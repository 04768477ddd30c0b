/*
 * Stand-in for the push client's PushManager (com.netease.pushclient), with the members the app calls:
 * init reports success, startService starts the app's push service (com.netease.push.NotificationService)
 * through its action, getDevId gives a device id kept in the client's preferences across starts,
 * the enable* switches are kept; the lifecycle and permission hooks have nothing to do here.
 */
package com.netease.pushclient;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.netease.push.NotificationService;

import java.util.UUID;

public class PushManager {

	public interface PushManagerCallback {
		void onInitSuccess();

		void onInitFailed(String errMsg);
	}

	private static Context context;
	private static boolean sound = true;
	private static boolean vibrate = true;
	private static boolean repeatProtect = true;

	public static void init(Context ctx, PushManagerCallback callback) {
		context = ctx.getApplicationContext();
		callback.onInitSuccess();
	}

	public static void startService() {
		Intent intent = new Intent(NotificationService.SERVICE_NAME);
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}

	public static void applicationLifeListen(Application application) {
	}

	public static void enableSound(boolean enable) {
		sound = enable;
	}

	public static void enableVibrate(boolean enable) {
		vibrate = enable;
	}

	public static void enableRepeatProtect(boolean enable) {
		repeatProtect = enable;
	}

	public static String getDevId() {
		SharedPreferences prefs = context.getSharedPreferences("pushclient", Context.MODE_PRIVATE);
		String devId = prefs.getString("devId", null);
		if (devId == null) {
			devId = UUID.randomUUID().toString();
			prefs.edit().putString("devId", devId).apply();
		}
		return devId;
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
