package com.netease.cc.gamevideo.message;

/**
 * Called by CCNotificationMgr when the recorder has written a capture image.
 */
public interface OnScreenCaptureListener {
	void OnFinished(String path);
}
