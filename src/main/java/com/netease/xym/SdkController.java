package com.netease.xym;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.netease.ntunisdk.base.SdkMgr;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Joins the game to the SDK: sets it up and hands it the activity's lifecycle calls. Before
 * initSdk (an expansion file still unpacking) there is no SDK to hand them to.
 */
public class SdkController {

	public enum Channel {
		unisdk
	}

	private static SdkController inst = null;

	public static SdkController getInst() {
		if (inst == null) inst = new SdkController();
		return inst;
	}

	public static void initSdk(boolean sdkMode, String productInfo) {
		if (!sdkMode) {
			return;
		}
		XymMobile activity = (XymMobile) XymMobile.getContext();
		SdkMgr.init(activity);
		SdkMgr.getInst().setPropStr("product_info", productInfo);
		SdkMgr.getInst().setShareListener(activity);
	}

	public static void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		if (SdkMgr.getInst() != null) SdkMgr.getInst().handleOnActivityResult(requestCode, resultCode, data);
	}

	public static void handleOnWindowFocusChanged(boolean hasFocus) {
		if (SdkMgr.getInst() != null) SdkMgr.getInst().handleOnWindowFocusChanged(hasFocus);
	}

	public static void handleOnConfigurationChanged(Configuration newConfig) {
		if (SdkMgr.getInst() != null) SdkMgr.getInst().handleOnConfigurationChanged(newConfig);
	}

	public static void handleOnPause() {
		if (SdkMgr.getInst() != null) SdkMgr.getInst().handleOnPause();
	}

	public static void handleOnResume() {
		if (SdkMgr.getInst() != null) SdkMgr.getInst().handleOnResume();
	}

	public static void handleOnRestart() {
		if (SdkMgr.getInst() != null) SdkMgr.getInst().handleOnRestart();
	}

	public static void handleOnStart() {
		if (SdkMgr.getInst() != null) SdkMgr.getInst().handleOnStart();
	}

	public static void handleOnStop() {
		if (SdkMgr.getInst() != null) SdkMgr.getInst().handleOnStop();
	}

	public static void handleOnNewIntent(Intent intent) {
		if (SdkMgr.getInst() != null) SdkMgr.getInst().handleOnNewIntent(intent);
	}

	public static void handleOnSaveInstanceState(Bundle outState) {
		if (SdkMgr.getInst() != null) SdkMgr.getInst().handleOnSaveInstanceState(outState);
	}

	public static void handleOnBackPressed() {
		if (SdkMgr.getInst() != null) SdkMgr.getInst().handleOnBackPressed();
	}

	/** True only where the SDK has its own exit view. */
	public static boolean hasExitView() {
		return SdkMgr.getInst() != null && SdkMgr.getInst().hasFeature("exit_view");
	}

	/** Opens the SDK's exit view where it has one; false leaves the back key to the game. */
	public static boolean openExitView() {
		if (!hasExitView()) {
			return false;
		}
		SdkMgr.getInst().ntOpenExitView();
		return true;
	}

	public static void openPauseView() {
		if (SdkMgr.getInst() != null) SdkMgr.getInst().ntOpenPauseView();
	}

	/** Hands the script to the engine on the engine's thread. */
	public void executeLuaString(final String code) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.evalLuaString(code);
			}
		});
	}

	public void exitApp() {
		((Activity) XymMobile.getContext()).finish();
	}

	public void on_request_permissions_result(int requestCode, String[] permissions, int[] grantResults) {
		if (SdkMgr.getInst() != null) SdkMgr.getInst().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
