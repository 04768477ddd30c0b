/*
 * Works out which advertising-conversion SDK is bundled in the host app by scanning the class
 * names in the app's own dex file, then notifies that SDK. `init` stores the context and runs
 * `checkCurrentPlatform`. The first marker class found sets the channel. For "pinyou",
 * `readConfig` loads the asset `<channel>_data` into `propDict`, and `pinyouNotice` then reads
 * `PARAM_A` and `CONVERSION_TYPE` from it and calls the SDK by reflection. For "zyz", a broadcast
 * carries the `SID` property. All configuration is kept as strings in the single shared
 * `propDict`.
 */
package com.netease.advertSdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AdvertMgr {


	private static final String TAG = "AdvertMgr";

	/**
	 * Set by `init`. `readConfig` and both notice methods use it, so `init` must run before them.
	 */
	protected Context myCtx;
	// 存储字符串化的配置项
	private Hashtable propDict = new Hashtable();

	private static AdvertMgr inst;

	private String channel;

	private AdvertMgr() {
	}

	/**
	 * Only one caller can be inside at a time, and the null check here stops a second caller from
	 * creating another instance.
	 */
	private synchronized static void syncInit() {
		if (inst == null) {
			inst = new AdvertMgr();
		}
	}

	public static AdvertMgr getInst() {
		if (inst == null) {
			syncInit();
		}
		return inst;
	}

	/**
	 * 初始化SDK及平台
	 * 
	 * @param myCtx 上下文
	 */
	public void init(Context myCtx) {

		this.myCtx = myCtx;
		
		checkCurrentPlatform(this.myCtx);
	}

	/**
	 * A value is stored only if the key exists, reads as a string, and nothing is stored yet. So a
	 * value set earlier with `setPropStr` wins over the asset file.
	 */
	protected void doConfigVal(JSONObject json, String strTag) {
		String strVal = null;
		if (json.has(strTag)) {
			try {
				strVal = json.getString(strTag);
			} catch (JSONException e) {
				Log.d(TAG, "no tag:" + strTag);
			}
			if (strVal != null && getPropStr(strTag) == null) {
				Log.d(TAG, "doConfigVal:" + strTag + "->" + strVal);
				setPropStr(strTag, strVal);
			}
		}
	}

	protected void readConfig() {
		String strData4Chk = null;
		try {
			// For example, channel "pinyou" opens the asset named "pinyou_data".
			String strAssetsFile = getChannel() + "_data";
			InputStream is = myCtx.getAssets().open(strAssetsFile,
					AssetManager.ACCESS_BUFFER);
			int length = is.available();
			byte[] fileBuf = new byte[length];
			is.read(fileBuf);
			is.close();
			// 仅接受以 {" 开头的 JSON 内容
			if (fileBuf.length > 1 && fileBuf[0] == '{' && fileBuf[1] == '\"') {
				strData4Chk = new String(fileBuf, "UTF-8");
			}
		} catch (IOException e) {
			Log.i(TAG, getChannel() + "_data config not found");
		}
		if (strData4Chk != null) {
			JSONTokener jsonParser = new JSONTokener(strData4Chk);
			try {
				// The `{` prefix check above means the top-level value starts as an object, so
				// this cast matches what the tokener returns.
				JSONObject configJson = (JSONObject) jsonParser.nextValue();
				doConfigVal(configJson, AdvertConstProp.PARAM_A);
				doConfigVal(configJson, AdvertConstProp.CONVERSION_TYPE);
			} catch (JSONException e) {
				Log.i(TAG, getChannel() + "_data config parse to json error");
			}
		}
	}

	/**
	 * Returns null for a key that was never set or was cleared.
	 */
	public String getPropStr(String strKey) {
		if (propDict.containsKey(strKey)) {
			return (String) propDict.get(strKey);
		}
		return null;
	}

	public void setPropStr(String strKey, String strVal) {
		// Hashtable rejects null values, so null clears the key instead. A cleared key can then be
		// filled again by `doConfigVal`.
		if (strVal == null) {
			propDict.remove(strKey);
		} else {
			propDict.put(strKey, strVal);
		}
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	private void checkCurrentPlatform(Context context) {
		DexFile df = null;
		PackageManager pm = context.getPackageManager();
		Enumeration<String> enumStr = null;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			// Opens the installed APK of this app so that every class name in its dex can be
			// listed.
			df = new DexFile(packageInfo.applicationInfo.sourceDir);
			enumStr = df.entries();
			try {
				df.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
			// Any failure here stops detection with no channel set and nothing notified.
			e.printStackTrace();
			return;
		}
		// The first matching class wins. If neither is found, the channel stays null and no SDK is
		// notified.
		while (enumStr != null && enumStr.hasMoreElements()) {
			String name = enumStr.nextElement();
			if ("com.bridenia.sdk.ad.factories.AdConversionFactory".equals(name)) {
				setChannel("pinyou");
				// Config must be loaded before `pinyouNotice`, which reads `PARAM_A` and
				// `CONVERSION_TYPE` from `propDict`.
				readConfig();
				pinyouNotice(name);
				break;
			} else if ("com.optaim.receiver.AppInstallReceiver".equals(name)) {
				setChannel("zyz");
				zyzNotice(name);
				break;
			}
		}
	}
	
	/**
	 * 拼右
	 */
	private void pinyouNotice(String className) {
		try {
			Class<?> clazz = Class.forName(className);
			Method method = clazz.getMethod("createAdConversion", Context.class, String.class, String.class);
			String param_a = getPropStr(AdvertConstProp.PARAM_A);
			String conversion_type = getPropStr(AdvertConstProp.CONVERSION_TYPE);
			// A null receiver requires `createAdConversion` to be static. Either parameter is null
			// if the config did not supply it.
			Object obj = method.invoke(null, myCtx.getApplicationContext(), param_a, conversion_type);
			Class<?> clazz2 = obj.getClass();
			Method method2 = clazz2.getMethod("noticeToPinyou");
			method2.invoke(obj);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 智游赚
	 */
	private void zyzNotice(String className){
		// `readConfig` is not run for this channel, so `SID` is present only if a caller set it
		// with `setPropStr`. Otherwise the extra is null.
		Intent i = new Intent("com.optaim.zyzservice.SETUP");
		i.putExtra("com.optaim.zyzservice.SID", getPropStr(AdvertConstProp.SID));
		myCtx.sendBroadcast(i);
	}


}
