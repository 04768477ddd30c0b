/*
 * Registers the game with the recorder manager under its package name, key and engine type,
 * through a lazily made single instance, and starts the manager's service only when registration
 * succeeds.
 */
package com.netease.xym;

import android.app.Activity;

import com.netease.cc.CCRecordManager;
import com.netease.cc.gamevideo.CCRecorder;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/** Joins the game to the screen recorder. */
public class CcrecorderController {

	private static final String APP_KEY = "YOUR_APP_KEY";
	private static CcrecorderController inst = null;

	public static CcrecorderController getInst() {
		if (inst == null) inst = new CcrecorderController();
		return inst;
	}

	public void init(Activity activity, Cocos2dxGLSurfaceView surfaceView) {
		if (CCRecordManager.regist(activity.getPackageName(), APP_KEY, CCRecorder.CCVIDEO_GAMEENGINE_COCOA)) {
			CCRecordManager.startService(activity, CCRecordManager.GAME_UNKNOWN);
		}
	}
}
