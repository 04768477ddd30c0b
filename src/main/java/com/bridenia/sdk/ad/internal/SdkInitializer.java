package com.bridenia.sdk.ad.internal;

import android.content.Context;

/**
 * Starts the SDK for a caller: keeps the SDK version that the request parameters carry.
 */
public class SdkInitializer {

	private static String sdkVersion;

	/**
	 * @param options unused: every caller passes null
	 */
	public void init(Context context, String version, Object options) {
		sdkVersion = version;
	}

	public static String getSdkVersion() {
		return sdkVersion;
	}
}
