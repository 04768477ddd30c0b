/*
 * Static relay from the recorder to app-supplied callbacks. There is one screen-capture slot and
 * one recorder slot, each replaced by its setter. Each `On...` method calls whichever listener is
 * set and does nothing when the slot is null.
 */
package com.netease.cc.gamevideo;

import com.netease.cc.gamevideo.message.OnRecorderListener;
import com.netease.cc.gamevideo.message.OnScreenCaptureListener;

public class CCNotificationMgr{
	
	private static OnScreenCaptureListener screenCaptureListener = null;
	private static OnRecorderListener recorderListener = null;

	public static void setScreenCaptureListener(
			OnScreenCaptureListener listener) {
		screenCaptureListener = listener;
	}
	
	public static void setRecorderListener(
			OnRecorderListener listener) {
		recorderListener = listener;
	}
	
	public static void OnScreenCaptureListenerFinished(String path){
		if(screenCaptureListener != null){
			screenCaptureListener.OnFinished(path);
		}
	}
	
	public static void OnRecorderFinished(String path){
		if(recorderListener != null){
			recorderListener.OnFinished();
		}
	}
	
}
