// Stand-in for the sign-in/share SDK (com.netease.ntunisdk.base.SdkMgr), which can't be had here.
// Its channel and features come from the setting the app ships (assets/sdk.properties); shares go to
// the channel's app when it is installed; the float button, pause view and exit view are plain views
// on the game's activity; the lifecycle calls it is handed are written to its log.
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SdkMgr {

	private static final String TAG = "UniSDK";
	private static SdkMgr sInst;

	private final Activity activity;
	private final Properties setting = new Properties();
	private OnShareListener shareListener;
	private Button floatBtn;

	private SdkMgr(Activity activity) {
		this.activity = activity;
		try (InputStream in = activity.getAssets().open("sdk.properties")) {
			setting.load(in);
		} catch (IOException e) {
			Log.e(TAG, "no sdk.properties", e);
		}
	}

	public static void init(Activity activity) {
		sInst = new SdkMgr(activity);
		Log.i(TAG, "init channel=" + sInst.getChannel());
	}

	public static SdkMgr getInst() {
		return sInst;
	}

	public static void destroyInst() {
		sInst = null;
	}

	public void setPropStr(String key, String value) {
		setting.setProperty(key, value);
		Log.i(TAG, key + "=" + value);
	}

	public void setShareListener(OnShareListener listener) {
		shareListener = listener;
	}

	public String getChannel() {
		return setting.getProperty("channel");
	}

	public String getUdid() {
		return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public boolean hasFeature(String name) {
		return Boolean.parseBoolean(setting.getProperty(name));
	}

	private static String appOf(String platform) {
		switch (platform) {
		case "Weibo":
			return "com.sina.weibo";
		case "Weixin":
			return "com.tencent.mm";
		case "Yixin":
			return "im.yixin";
		default:
			return null;
		}
	}

	private static String appOf(int channel) {
		switch (channel) {
		case 100:
			return appOf("Weibo");
		case 101:
		case 102:
			return appOf("Weixin");
		case 103:
		case 104:
			return appOf("Yixin");
		default:
			return null;
		}
	}

	private boolean isInstalled(String pkg) {
		try {
			activity.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean ntHasPlatform(String platform) {
		String pkg = appOf(platform);
		return pkg != null && isInstalled(pkg);
	}

	public void ntShare(ShareInfo info) {
		String pkg = appOf(info.shareChannel);
		boolean sent = false;
		if (pkg != null && isInstalled(pkg)) {
			Intent send = new Intent(Intent.ACTION_SEND).setPackage(pkg).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			send.putExtra("channel", info.shareChannel).putExtra(Intent.EXTRA_SUBJECT, info.title);
			if (info.shareThumb != null) {
				send.putExtra("thumb", info.shareThumb);
			}
			File image = "TYPE_IMAGE".equals(info.type) ? imageFile(info) : null;
			if (image != null) {
				send.setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image)).putExtra(Intent.EXTRA_TEXT, info.desc);
			} else if (!"TYPE_IMAGE".equals(info.type)) {
				send.setType("text/plain").putExtra(Intent.EXTRA_TEXT, info.link == null ? info.text : info.text + " " + info.link);
			}
			sent = send.getType() != null;
			if (sent) {
				activity.startActivity(send);
			}
		}
		Log.i(TAG, "ntShare channel=" + info.shareChannel + " type=" + info.type + " sent=" + sent);
		if (shareListener != null) {
			shareListener.onShareFinished(sent);
		}
	}

	// The image file to send: the given path, or the given bitmap written to the cache folder.
	private File imageFile(ShareInfo info) {
		if (info.image != null) {
			return new File(info.image);
		}
		if (info.shareBitmap == null) {
			return null;
		}
		File file = new File(activity.getCacheDir(), "share_image.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			info.shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file;
		} catch (IOException e) {
			Log.e(TAG, "share image not written", e);
			return null;
		}
	}

	// Whether the player has notices not yet seen: the app's notifications still showing.
	public boolean ntIsDarenUpdated() {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		boolean updated = nm.getActiveNotifications().length > 0;
		Log.i(TAG, "ntIsDarenUpdated " + updated);
		return updated;
	}

	public void ntSetFloatBtnVisible(final boolean visible) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (floatBtn == null) {
					floatBtn = new Button(activity);
					floatBtn.setText("SDK");
					activity.addContentView(floatBtn, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				floatBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		});
	}

	public void ntOpenPauseView() {
		new AlertDialog.Builder(activity).setTitle("游戏已暂停").setPositiveButton("继续游戏", null).show();
	}

	public void ntOpenExitView() {
		new AlertDialog.Builder(activity).setTitle("退出游戏？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).setNegativeButton("取消", null).show();
	}

	private void handled(String call) {
		Log.d(TAG, call);
	}

	public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		handled("handleOnActivityResult " + requestCode + " " + resultCode);
	}

	public void handleOnWindowFocusChanged(boolean hasFocus) {
		handled("handleOnWindowFocusChanged " + hasFocus);
	}

	public void handleOnConfigurationChanged(Configuration newConfig) {
		handled("handleOnConfigurationChanged " + newConfig.orientation);
	}

	public void handleOnPause() {
		handled("handleOnPause");
	}

	public void handleOnResume() {
		handled("handleOnResume");
	}

	public void handleOnRestart() {
		handled("handleOnRestart");
	}

	public void handleOnStart() {
		handled("handleOnStart");
	}

	public void handleOnStop() {
		handled("handleOnStop");
	}

	public void handleOnNewIntent(Intent intent) {
		handled("handleOnNewIntent " + intent.getAction());
	}

	public void handleOnSaveInstanceState(Bundle outState) {
		handled("handleOnSaveInstanceState");
	}

	public void handleOnBackPressed() {
		handled("handleOnBackPressed");
	}

	public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		handled("handleOnRequestPermissionsResult " + requestCode);
	}
}
