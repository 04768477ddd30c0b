package com.netease.cc.gamevideo.message;

/**
 * Called by CCNotificationMgr when the recorder has finished.
 */
public interface OnRecorderListener {
	void OnFinished();
}
