/*
 * Wraps two SharedPreferences files behind static getters and setters. CONFIGURATION_PREF holds
 * account and session data such as user name, uid, token and game credentials.
 * CONFIGURATION_RECORD holds recording and network settings. Every setter writes with commit(), so
 * the value is on disk before it returns, and every getter supplies a default when the key is
 * absent. Two helpers outside preferences read a system property through the getprop command and
 * return the device model.
 */
package com.netease.cc.record.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CCRecordConfig {

	/**
	 * Preferences file for user and game account data, and the only file clearUserInformation
	 * empties.
	 */
	public static final String CONFIGURATION_PREF = "configuration_pref";

	/**
	 * Preferences file for frame rate, sharpness, audio source and mobile-network choices. No
	 * method in this class clears it.
	 */
	private static final String CONFIGURATION_RECORD = "configuration_record";

	// 用户信息
	private static final String CONFIG_USERNAME = "username";

	private static final String CONFIG_USER_NICKNAME = "nickname";

	private static final String CONFIG_GAME_TYPE = "gametype";

	private static final String CONFIG_GAME_ACCOUNT = "gameaccount";

	private static final String CONFIG_GAME_PWD = "gamepwd";

	private static final String CONFIG_PASSWORD = "password";

	private static final String CONFIG_LOGINSTATE = "loginstate";

	private static final String CONFIG_UID = "uid";

	private static final String CONFIG_TOKEN = "token";

	private static final String CONFIG_SRC = "src";

	// 一般
	private static final String CONFIG_FPS = "fps";

	private static final String CONFIG_SHARPNESS = "sharpness";

	private static final String CONFIG_RECORD_AUDIO = "audio";

	private static final String CONFIG_PLAY_MOBILE_NETWORK = "play_mobile";

	private static final String CONFIG_UPLOAD_MOBILE_NETWORK = "upload_mobile";

	// 其他
	private static final String CONFIG_SHOW_FPS_SETTING = "show_fps_setting";

	/**
	 * Opens the named preferences file on each call, and every accessor below goes through here
	 * with one of the two file names.
	 */
	public static SharedPreferences getSharedPref(Context context, String configurationPref) {
		return context.getSharedPreferences(configurationPref, Context.MODE_APPEND);
	}

	/**
	 * 保存游戏类型.
	 */
	public static void setGameType(Context context, int gameType) {
		// commit() writes synchronously and returns whether it succeeded, and every setter here
		// ignores that result.
		getSharedPref(context, CONFIGURATION_PREF).edit().putInt(CONFIG_GAME_TYPE, gameType).commit();
	}

	public static int getGameType(Context context) {
		// 0 when no game type has been saved.
		return getSharedPref(context, CONFIGURATION_PREF).getInt(CONFIG_GAME_TYPE, 0);
	}

	/**
	 * 保存游戏登錄用户uid
	 */
	public static void saveUserUID(Context context, String uid) {
		getSharedPref(context, CONFIGURATION_PREF).edit().putString(CONFIG_UID, uid).commit();
	}

	public static String getUserUID(Context context) {
		// Empty string when no uid has been saved, the same default the other string getters here
		// use.
		return getSharedPref(context, CONFIGURATION_PREF).getString(CONFIG_UID, "");
	}

	/**
	 * 用户登录状态
	 */
	public static void saveLoginState(Context context, boolean loginstate) {
		getSharedPref(context, CONFIGURATION_PREF).edit().putBoolean(CONFIG_LOGINSTATE, loginstate).commit();
	}

	public static boolean getLoginState(Context context) {
		// A fresh install or a cleared account file reads as logged out.
		return getSharedPref(context, CONFIGURATION_PREF).getBoolean(CONFIG_LOGINSTATE, false);
	}

	/**
	 * 保存用户名
	 */
	public static void saveUserName(Context context, String userName) {
		getSharedPref(context, CONFIGURATION_PREF).edit().putString(CONFIG_USERNAME, userName).commit();
	}

	public static String getUserName(Context context) {
		return getSharedPref(context, CONFIGURATION_PREF).getString(CONFIG_USERNAME, "");
	}

	public static void saveUserNickName(Context context, String nickname) {
		getSharedPref(context, CONFIGURATION_PREF).edit().putString(CONFIG_USER_NICKNAME, nickname).commit();
	}

	public static String getUserNickName(Context context) {
		return getSharedPref(context, CONFIGURATION_PREF).getString(CONFIG_USER_NICKNAME, "");
	}

	public static String getPassword(Context context) {
		return getSharedPref(context, CONFIGURATION_PREF).getString(CONFIG_PASSWORD, "");
	}

	public static void savePassword(Context context, String userPassWord) {
		getSharedPref(context, CONFIGURATION_PREF).edit().putString(CONFIG_PASSWORD, userPassWord).commit();
	}

	public static String getToken(Context context) {
		return getSharedPref(context, CONFIGURATION_PREF).getString(CONFIG_TOKEN, "");
	}

	public static void saveToken(Context context, String token) {
		getSharedPref(context, CONFIGURATION_PREF).edit().putString(CONFIG_TOKEN, token).commit();
	}

	public static String getSrc(Context context) {
		return getSharedPref(context, CONFIGURATION_PREF).getString(CONFIG_SRC, "");
	}

	public static void saveSrc(Context context, String src) {
		getSharedPref(context, CONFIGURATION_PREF).edit().putString(CONFIG_SRC, src).commit();
	}

	/**
	 * 清空用户信息
	 */
	public static void clearUserInformation(Context context) {
		// Removes every key in CONFIGURATION_PREF, including game account, game password, token
		// and src, not only the user fields. CONFIGURATION_RECORD is not touched.
		getSharedPref(context, CONFIGURATION_PREF).edit().clear().commit();
	}

	// 视频帧率
	public static void saveVideoFPS(Context context, int fps) {
		getSharedPref(context, CONFIGURATION_RECORD).edit().putInt(CONFIG_FPS, fps).commit();
	}

	public static int getVideoFPS(Context context) {
		// 0 when no rate has been saved, and 0 is not one of the AppConstants frame-rate values.
		return getSharedPref(context, CONFIGURATION_RECORD).getInt(CONFIG_FPS, 0);
	}

	// 是否显示帧率设置
	public static void setShowVideoFPSSetting(Context context, boolean flag) {
		getSharedPref(context, CONFIGURATION_RECORD).edit().putBoolean(CONFIG_SHOW_FPS_SETTING, flag).commit();
	}

	public static boolean isShowVideoFPSSetting(Context context) {
		return getSharedPref(context, CONFIGURATION_RECORD).getBoolean(CONFIG_SHOW_FPS_SETTING, false);
	}

	// 视频清晰度
	public static void saveSharpness(Context context, int sharpness) {
		getSharedPref(context, CONFIGURATION_RECORD).edit().putInt(CONFIG_SHARPNESS, sharpness).commit();
	}

	public static int getSharpness(Context context) {
		// Defaults to 1 rather than 0 when nothing has been saved.
		return getSharedPref(context, CONFIGURATION_RECORD).getInt(CONFIG_SHARPNESS, 1);
	}

	// 上传视频时使用移动网络
	public static void saveUploadUsingMobileNetwork(Context context, boolean b) {
		getSharedPref(context, CONFIGURATION_RECORD).edit().putBoolean(CONFIG_UPLOAD_MOBILE_NETWORK, b).commit();
	}

	public static boolean getUploadUsingMobileNetwork(Context context) {
		// Both mobile-network flags default to false until saved as true.
		return getSharedPref(context, CONFIGURATION_RECORD).getBoolean(CONFIG_UPLOAD_MOBILE_NETWORK, false);
	}

	// 播放视频时使用移动网络
	public static void savePlayUsingMobileNetwork(Context context, boolean b) {
		getSharedPref(context, CONFIGURATION_RECORD).edit().putBoolean(CONFIG_PLAY_MOBILE_NETWORK, b).commit();
	}

	public static boolean getPlayUsingMobileNetwork(Context context) {
		return getSharedPref(context, CONFIGURATION_RECORD).getBoolean(CONFIG_PLAY_MOBILE_NETWORK, false);
	}

	public static int getRecordAudioSrc(Context context) {
		// Falls back to the microphone source when no audio source has been saved.
		return getSharedPref(context, CONFIGURATION_RECORD).getInt(CONFIG_RECORD_AUDIO, MediaRecorder.AudioSource.MIC);
	}

	public static void saveRecordAudioSrc(Context context, int audioSrc) {
		getSharedPref(context, CONFIGURATION_RECORD).edit().putInt(CONFIG_RECORD_AUDIO, audioSrc).commit();
	}

	/**
	 * Stored in the account file, so clearUserInformation erases the game account and game
	 * password as well.
	 */
	public static void saveGameAccount(Context context, String account) {
		getSharedPref(context, CONFIGURATION_PREF).edit().putString(CONFIG_GAME_ACCOUNT, account).commit();
	}

	public static String getGameAccount(Context context) {
		return getSharedPref(context, CONFIGURATION_PREF).getString(CONFIG_GAME_ACCOUNT, "");
	}

	public static void saveGamePwd(Context context, String password) {
		getSharedPref(context, CONFIGURATION_PREF).edit().putString(CONFIG_GAME_PWD, password).commit();
	}

	public static String getGamePwd(Context context) {
		return getSharedPref(context, CONFIGURATION_PREF).getString(CONFIG_GAME_PWD, "");
	}

	/**
	 * Runs the getprop shell command and returns the first line of its output. It returns null
	 * when the command prints nothing or when starting it fails with IOException.
	 */
	public static String getSystemProperty(String property) {
		BufferedReader bufferReader = null;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("getprop " + property);
			bufferReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
			return bufferReader.readLine();
		} catch (IOException e) {
			Log.e("ccRecordSDK", "Unable to read sysprop " + property, e);
		} finally {
			if (bufferReader != null) {
				try {
					bufferReader.close();
				} catch (IOException e) {
					Log.e("ccRecordSDK", "Exception while closing InputStream", e);
				}
			}
			if (process != null) {
				process.destroy();
			}
		}

		return null;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

}
