/*
 * Gathers the device and app facts of an ad request into one flat JSON object, read fresh from the
 * context, Build and SdkInitializer on each build call. The SDK version is whatever SdkInitializer
 * last stored; before init it is null, and a null put removes the key, so sdkv is then left out.
 */
package com.bridenia.sdk.ad.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bridenia.sdk.ad.internal.SdkInitializer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device and app parameters that every request to the ad network carries.
 */
public class JsonParamsBuilder {

	private Context context;

	public JsonParamsBuilder(Context context) {
		this.context = context;
	}

	public JSONObject build() {
		JSONObject params = new JSONObject();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		try {
			params.put("os", "Android");
			params.put("osv", Build.VERSION.RELEASE);
			params.put("model", Build.MODEL);
			params.put("pkg", context.getPackageName());
			params.put("appv", getAppVersion());
			params.put("sdkv", SdkInitializer.getSdkVersion());
			params.put("sw", metrics.widthPixels);
			params.put("sh", metrics.heightPixels);
			params.put("net", getNetworkType());
		} catch (JSONException e) {
			// Any fields put before the failure stay, and the partly filled object is still
			// returned.
			Log.d("PYSDK_V1.2", "JSONException when building the device params");
		}
		return params;
	}

	private String getAppVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty version instead of an exception, so build keeps
			// its other fields.
			return "";
		}
	}

	private String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network reports "NONE"; otherwise the system's type name, such as WIFI or
		// MOBILE.
		return info == null ? "NONE" : info.getTypeName();
	}
}
