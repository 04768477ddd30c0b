// Stand-in for the cocos2d-x game engine's helper (org.cocos2dx.lib): the folders and results the
// engine reads.
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {

	private static String sCacheDirectory;
	private static String sScannerResult;

	static void init(Context context) {
		sCacheDirectory = context.getCacheDir().getAbsolutePath();
	}

	public static String getCocos2dxCacheDirectory() {
		return sCacheDirectory;
	}

	// Kept for the game, which reads it on its next frame.
	public static void setScannerResult(String result) {
		sScannerResult = result;
	}
}
