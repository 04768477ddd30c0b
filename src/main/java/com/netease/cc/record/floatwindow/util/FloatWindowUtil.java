/*
 * Helpers for a floating overlay window. The screen size is read from the default display once and
 * kept in static fields for later calls. getParams builds LayoutParams for a wrap-content window
 * anchored at the top-left corner.
 */
package com.netease.cc.record.floatwindow.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class FloatWindowUtil {
	/**
	 * -1 means not read yet; either getter fills both fields, so after the first call the same
	 * size is returned for the life of the process.
	 */
	private static int mScreenWidth = -1;
	private static int mScreenHeight = -1;
	
	public static WindowManager getWindowManager(Context context) {
		return (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	}
	
	public static int getScreenWidth(Context context) {
		if (mScreenWidth < 0) {
			WindowManager windowManager = getWindowManager(context);
			mScreenWidth = windowManager.getDefaultDisplay().getWidth();
			mScreenHeight = windowManager.getDefaultDisplay().getHeight();
		}
		return mScreenWidth;
	}
	
	public static int getScreenHeight(Context context) {
		if (mScreenHeight < 0) {
			WindowManager windowManager = getWindowManager(context);
			mScreenWidth = windowManager.getDefaultDisplay().getWidth();
			mScreenHeight = windowManager.getDefaultDisplay().getHeight();
		}
		return mScreenHeight;
	}

	public static LayoutParams getParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		// 设置window type
		params.type = LayoutParams.TYPE_PHONE;
		// 设置图片格式，效果为背景透明
		params.format = PixelFormat.RGBA_8888;
		// 设置Window flag
		params.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;

		// 调整悬浮窗口至左上角
		params.gravity = Gravity.LEFT | Gravity.TOP;
		// The window is sized to its view; with LEFT|TOP gravity, x and y are offsets from the
		// top-left corner, so 0,0 puts it flush in that corner.
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// 设置悬浮窗口位置
		params.x = 0;
		params.y = 0;

		return params;
	}
}
